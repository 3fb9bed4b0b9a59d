/*
 * Stand-in for Sinch's CallListener (Sinch RTC SDK 3.x), which no registry here serves: what a Call tells
 * its listeners, on the main thread, as it changes state.
 */
package com.sinch.android.rtc.calling;

public interface CallListener {

    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
