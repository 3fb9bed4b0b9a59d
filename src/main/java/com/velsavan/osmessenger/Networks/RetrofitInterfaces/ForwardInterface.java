/*
 * Posts a batch of forwarded messages as one JSON array, to the group or the personal forward
 * endpoint depending on which method is called; both methods decode the reply into
 * ResponseForward.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import com.velsavan.osmessenger.Networks.GsonModel.RequestForwardGroupModel;
import com.velsavan.osmessenger.Networks.GsonModel.RequestForwardPersonalModel;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseForward;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ForwardInterface {

    /**
     * Each list element becomes one entry of the array, in list order.
     */
    @Headers({"Content-Type: application/json"})
    @POST("groupmessages/forwardMultipleMessage")
    Call<ResponseForward> forwardToGroup(
            @Body List<RequestForwardGroupModel> groupForwardList
    );

    @Headers({"Content-Type: application/json"})
    @POST("personalmessages/forwardMultipleMessage")
    Call<ResponseForward> forwardToPersonal(
            @Body List<RequestForwardPersonalModel> personalForwardList
    );

}
