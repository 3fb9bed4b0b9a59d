/*
 * Posts to personals/changeProfilePic with or without a file part and returns the raw
 * ResponseBody, which the caller must read and close.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface PersonalProfileEditInterface {

    /**
     * accountId, clientId and accessToken go as plain form parts; the file part carries its own
     * part name and file name, set by the caller.
     */
    @Multipart
    @POST("personals/changeProfilePic")
    Call<ResponseBody> uploadWithFile(
            @Part("accountId") RequestBody accountId,
            @Part("clientId") RequestBody clientId,
            @Part("accessToken") RequestBody accessToken,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("personals/changeProfilePic")
    Call<ResponseBody> uploadWithOutFile(
            @Part("accountId") RequestBody accountId,
            @Part("clientId") RequestBody clientId,
            @Part("accessToken") RequestBody accessToken
    );
}
