/*
 * Stand-in for Sinch's CallClientListener (Sinch RTC SDK 3.x), which no registry here serves: hears, on
 * the main thread, of each incoming call (one per relayed call push, see SinchHelpers).
 */
package com.sinch.android.rtc.calling;

public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call call);
}
