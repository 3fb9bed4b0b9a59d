/*
 * Stand-in for Sinch's SinchClientBuilder (Sinch RTC SDK 3.x), which no registry here serves: collects the
 * client's settings and builds a SinchClient. The key, secret and host are kept but never used: the
 * stand-in has no network.
 */
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {
    private Context context;
    private String userId;
    private String applicationKey;
    private String applicationSecret;
    private String environmentHost;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        this.applicationSecret = applicationSecret;
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        this.environmentHost = environmentHost;
        return this;
    }

    public SinchClient build() {
        if (context == null) {
            throw new IllegalStateException("SinchClientBuilder: context is not set");
        }
        return new SinchClient(context, userId);
    }
}
