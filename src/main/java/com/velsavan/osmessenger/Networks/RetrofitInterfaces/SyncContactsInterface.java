/*
 * Uploads a list of RequestContactsModel entries as one JSON array to contacts/syncContacts and
 * decodes the reply into ResponseContacts; nothing is sent until the Call runs.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import com.velsavan.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseContacts;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SyncContactsInterface {

    @Headers({"Content-Type: application/json"})
    @POST("contacts/syncContacts")
    Call<ResponseContacts> syncContact(
            @Body List<RequestContactsModel> contacts
    );
}
