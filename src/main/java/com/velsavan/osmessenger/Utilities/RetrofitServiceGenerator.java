package com.velsavan.osmessenger.Utilities;

import com.velsavan.osmessenger.Networks.Url;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit interfaces of Networks.RetrofitInterfaces on Url.baseUrl, with JSON through
 * Gson; all of them share one HTTP client.
 */
public class RetrofitServiceGenerator {
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Url.baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
