/*
 * Stand-in for Sinch's CallDetails (Sinch RTC SDK 3.x), which no registry here serves: how long a Call
 * has been (or was) established and why it ended.
 */
package com.sinch.android.rtc.calling;

import android.os.SystemClock;

public class CallDetails {
    private final Call call;

    CallDetails(Call call) {
        this.call = call;
    }

    /** Seconds from the answer to the end (or to now while the call lasts); 0 if never answered. */
    public int getDuration() {
        if (call.establishedAt == 0) {
            return 0;
        }
        long end = call.endedAt != 0 ? call.endedAt : SystemClock.elapsedRealtime();
        return (int) ((end - call.establishedAt) / 1000);
    }

    public CallEndCause getEndCause() {
        return call.endCause;
    }
}
