package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The answer of the forwardMultipleMessage endpoints: error, and one row per stored copy.
 */
public class ResponseForward {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("data")
    @Expose
    private List<ResponseForwardDataList> data;

    public Boolean getError() {
        return error;
    }

    public List<ResponseForwardDataList> getData() {
        return data;
    }
}
