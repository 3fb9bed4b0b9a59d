/*
 * Holds one contact that Gson fills from the sync answer, each field read under the JSON key named
 * in its annotation. Only getters exist, so in this class the values come from deserialization
 * alone.
 */
package com.velsavan.osmessenger.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One contact of the contacts/syncContacts answer (ResponseContacts.contacts).
 */
public class Contact {

    /**
     * A key missing from the answer leaves its field null rather than empty.
     */
    @SerializedName("userid")
    @Expose
    private String userid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
