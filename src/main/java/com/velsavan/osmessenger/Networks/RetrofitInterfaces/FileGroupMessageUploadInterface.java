/*
 * Declares the multipart upload that posts a group message to groupmessages/saveGroupMessage, with
 * its mnc, mcc, lac and cid values, location, reply, burn, forward and map fields and an attached
 * file. The reply is decoded into ResponseUploadGroup. Url.sendGroupMessages names the same path
 * as an absolute string, so a path change must be made in both places.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import com.velsavan.osmessenger.Networks.GsonModel.ResponseUploadGroup;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileGroupMessageUploadInterface {

    @Multipart
    @POST("groupmessages/saveGroupMessage")
    Call<ResponseUploadGroup> upload(
            @Part("mnc") RequestBody mnc,
            @Part("mcc") RequestBody mcc,
            @Part("lac") RequestBody lac,
            @Part("cid") RequestBody cid,
            @Part("longitude") RequestBody longitude,
            @Part("latitude") RequestBody latitude,
            @Part("sender_name") RequestBody sender_name,
            @Part("message") RequestBody message,
            @Part("sender_id") RequestBody sender_id,
            @Part("group_chat_id") RequestBody group_chat_id,
            @Part("file_type") RequestBody file_type,
            @Part("has_file") RequestBody has_file,
            @Part("iv") RequestBody iv,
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
