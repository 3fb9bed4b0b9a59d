/*
 * Fetches a file from a URL given by the caller; @Streaming leaves the body unbuffered, so the
 * caller must read and close it.
 */
package com.velsavan.osmessenger.Networks.RetrofitInterfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileMessageDownloadInterface {

    @Streaming
    @GET
    Call<ResponseBody> downloadStream(@Url String fileUrl);
}
