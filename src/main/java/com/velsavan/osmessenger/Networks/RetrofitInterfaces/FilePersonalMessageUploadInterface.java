/*
 * Declares the multipart upload that posts a personal message to personalmessages/saveMessage,
 * with location, reply, burn, forward and map fields and a file. The reply is decoded into
 * ResponseUploadPersonal, and Url.sendPersonalMessage holds the same path.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import com.velsavan.osmessenger.Networks.GsonModel.ResponseUploadPersonal;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FilePersonalMessageUploadInterface {

    @Multipart
    @POST("personalmessages/saveMessage")
    Call<ResponseUploadPersonal> upload(
            @Part("mnc") RequestBody mnc,
            @Part("mcc") RequestBody mcc,
            @Part("lac") RequestBody lac,
            @Part("cid") RequestBody cid,
            @Part("lng") RequestBody lng,
            @Part("lat") RequestBody lat,
            @Part("messageText") RequestBody message,
            @Part("accountId") RequestBody sender_id,
            @Part("profileId") RequestBody receiver_id,
            @Part("fileType") RequestBody file_tyype,
            @Part("containtFile") RequestBody hasFile,
            @Part ("iv") RequestBody iv,
            @Part("clientId") RequestBody clientId,
            @Part ("accessToken") RequestBody accessToken,
            @Part ("isReply") RequestBody isReply,
            @Part ("replayId") RequestBody replayId,
            @Part ("isBurn") RequestBody isBurn,
            @Part ("burnTime") RequestBody burnTime,
            @Part ("isForward") RequestBody isForward,
            @Part ("forwardedFrom") RequestBody forwardedFrom,

            @Part ("isMap") RequestBody isMap,
            @Part ("latitudeForMap") RequestBody latitudeForMap,
            @Part ("longitudeForMap") RequestBody longitudeForMap,
            @Part MultipartBody.Part file
    );

}
