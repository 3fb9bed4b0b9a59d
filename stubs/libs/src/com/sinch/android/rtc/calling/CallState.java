/*
 * Stand-in for Sinch's CallState (Sinch RTC SDK 3.x), which no registry here serves: where a Call stands.
 * An outgoing call goes INITIATING, PROGRESSING (ringing), ENDED; an incoming one INITIATING, then
 * ESTABLISHED once answered, then ENDED.
 */
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING,
    PROGRESSING,
    ESTABLISHED,
    ENDED
}
