/*
 * Updates a group through groups/updateGroupProfile and decodes the reply into ResponseEditGroup.
 * uploadWithFile adds a file part, while uploadWithOutFile sends only the five named parts.
 * Url.updateProfileGroup holds this same relative path.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import com.velsavan.osmessenger.Networks.GsonModel.ResponseEditGroup;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface GroupProfileEditInterface {

    @Multipart
    @POST("groups/updateGroupProfile")
    Call<ResponseEditGroup> uploadWithFile(
            @Part("groupName") RequestBody groupName,
            @Part("groupId") RequestBody groupId,
            @Part ("accountId") RequestBody accountId,
            @Part("clientId") RequestBody clientId,
            @Part("accessToken") RequestBody accessToken,
            @Part MultipartBody.Part file
    );

    /**
     * Parameters come in the same order as in uploadWithFile, so a caller switches between the two
     * by dropping only the last argument.
     */
    @Multipart
    @POST("groups/updateGroupProfile")
    Call<ResponseEditGroup> uploadWithOutFile(
            @Part("groupName") RequestBody groupName,
            @Part("groupId") RequestBody groupId,
            @Part ("accountId") RequestBody accountId,
            @Part("clientId") RequestBody clientId,
            @Part("accessToken") RequestBody accessToken
    );
}
