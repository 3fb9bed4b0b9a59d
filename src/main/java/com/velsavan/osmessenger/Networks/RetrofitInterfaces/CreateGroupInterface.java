/*
 * Declares two Retrofit calls to the same groups/createGroup endpoint, one with a file part and
 * one without. Both return a Call that sends nothing until it is executed or enqueued, and they
 * leave the raw ResponseBody for the caller to read and close.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CreateGroupInterface {

    @Multipart
    @POST("groups/createGroup")
    Call<ResponseBody> upload(
            @Part("groupName") RequestBody groupName,
            @Part ("accountId") RequestBody accountId,
            @Part("memberId") RequestBody memberId,
            @Part("clientId") RequestBody clientId,
            @Part("accessToken") RequestBody accessToken,
            @Part MultipartBody.Part file
    );

    /**
     * Takes the same five named parts in the same order as upload, so the server receives the same
     * form minus the file.
     */
    @Multipart
    @POST("groups/createGroup")
    Call<ResponseBody> uploadWithOutFile(
            @Part("groupName") RequestBody groupName,
            @Part ("accountId") RequestBody accountId,
            @Part("memberId") RequestBody memberId,
            @Part("clientId") RequestBody clientId,
            @Part("accessToken") RequestBody accessToken
    );
}
