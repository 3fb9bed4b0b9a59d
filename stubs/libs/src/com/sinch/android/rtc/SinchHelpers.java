/*
 * Stand-in for Sinch's SinchHelpers (Sinch RTC SDK 3.x), which no registry here serves. The stand-in's
 * push format: a data map (as FCM delivers it) that holds the key "sinch", whose value is a JSON object
 * {"callId": "<call id>", "from": "<caller's user id>"}. SinchClient.relayRemotePushNotificationPayload
 * turns such a map into an incoming call.
 */
package com.sinch.android.rtc;

import java.util.Map;

public final class SinchHelpers {
    public static final String PAYLOAD_KEY = "sinch";
    public static final String CALL_ID = "callId";
    public static final String FROM = "from";

    private SinchHelpers() {
    }

    public static boolean isSinchPushPayload(Map payload) {
        return payload != null && payload.get(PAYLOAD_KEY) != null;
    }
}
