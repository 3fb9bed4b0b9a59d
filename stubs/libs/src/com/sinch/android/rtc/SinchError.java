/*
 * Stand-in for Sinch's SinchError (Sinch RTC SDK 3.x), which no registry here serves: why a client failed
 * to start.
 */
package com.sinch.android.rtc;

public class SinchError {
    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SinchError: " + message;
    }
}
