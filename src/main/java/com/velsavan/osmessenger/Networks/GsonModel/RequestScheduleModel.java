/*
 * Holds one scheduled message as a Gson-mapped object, and ScheduleInterface.scheduleMessage sends
 * a list of these as its JSON body. Each field's JSON key comes from its @SerializedName value,
 * not from the Java field name. @Expose only has an effect when Gson is built to exclude fields
 * that lack it.
 */
package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestScheduleModel {

    @SerializedName("recipient")
    @Expose
    private String recipient;
    @SerializedName("sender")
    @Expose
    private String sender;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Boxed Integer, so it stays null until set; under Gson's default settings a null field is
     * left out of the JSON instead of being sent as null.
     */
    @SerializedName("isGroup")
    @Expose
    private Integer isGroup;
    @SerializedName("iv")
    @Expose
    private String iv;
    @SerializedName("dateTime")
    @Expose
    private String dateTime;

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(Integer isGroup) {
        this.isGroup = isGroup;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
