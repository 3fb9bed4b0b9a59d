/*
 * Reads only the error flag; it is a Boolean, so a missing key leaves null, not false, and other
 * keys are ignored.
 */
package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of groups/updateGroupProfile.
 */
public class ResponseEditGroup {

    @SerializedName("error")
    @Expose
    private Boolean error;

    public Boolean getError() {
        return error;
    }
}
