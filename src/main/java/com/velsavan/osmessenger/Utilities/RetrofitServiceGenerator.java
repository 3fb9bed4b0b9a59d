package com.velsavan.osmessenger.Utilities;

import android.os.Handler;
import android.os.Looper;

import com.velsavan.osmessenger.Networks.Url;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit interfaces of Networks.RetrofitInterfaces on Url.baseUrl, with JSON through
 * Gson; all of them share one HTTP client. Callbacks run on the main thread, as Retrofit does on
 * a device, also where it cannot tell that it runs on Android.
 */
public class RetrofitServiceGenerator {
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Url.baseUrl)
                .client(httpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
