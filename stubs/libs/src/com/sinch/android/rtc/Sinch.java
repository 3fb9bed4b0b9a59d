/*
 * Stand-in for the Sinch RTC SDK 3.x (com.sinch.android.rtc), which no registry here serves: the entry
 * point that hands out a SinchClientBuilder.
 */
package com.sinch.android.rtc;

public final class Sinch {

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
