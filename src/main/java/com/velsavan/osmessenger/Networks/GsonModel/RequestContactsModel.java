package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One phone number of the JSON list that SyncContactsInterface posts.
 */
public class RequestContactsModel {

    @SerializedName("phone")
    @Expose
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
