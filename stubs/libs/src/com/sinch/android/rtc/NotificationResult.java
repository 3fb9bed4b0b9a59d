/*
 * Stand-in for Sinch's NotificationResult (Sinch RTC SDK 3.x), which no registry here serves: what
 * SinchClient.relayRemotePushNotificationPayload made of a push payload.
 */
package com.sinch.android.rtc;

public class NotificationResult {
    private final boolean valid;
    private final String callId;

    NotificationResult(boolean valid, String callId) {
        this.valid = valid;
        this.callId = callId;
    }

    /** True when the payload was a call push of the stand-in's format (see SinchHelpers). */
    public boolean isValid() {
        return valid;
    }

    public boolean isCall() {
        return valid && callId != null;
    }

    public String getCallId() {
        return callId;
    }
}
