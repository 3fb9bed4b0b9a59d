package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velsavan.osmessenger.Models.Contact;
import java.util.List;

/**
 * The answer of contacts/syncContacts: error, and the contacts that match the posted numbers.
 */
public class ResponseContacts {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("contacts")
    @Expose
    private List<Contact> contacts;

    public Boolean getError() {
        return error;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
