/*
 * Sends a list of RequestScheduleModel entries as one JSON array to schedule/saveSchedule and
 * returns the raw ResponseBody for the caller to read and close.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import com.velsavan.osmessenger.Networks.GsonModel.RequestScheduleModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ScheduleInterface {

    @Headers({"Content-Type: application/json"})
    @POST("schedule/saveSchedule")
    Call<ResponseBody> scheduleMessage(
            @Body List<RequestScheduleModel> scheduleList
    );

}
