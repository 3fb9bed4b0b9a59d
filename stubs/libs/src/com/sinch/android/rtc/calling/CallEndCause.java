/*
 * Stand-in for Sinch's CallEndCause (Sinch RTC SDK 3.x), which no registry here serves: why a Call ended.
 * NONE while it lives; HUNG_UP for an established call that was hung up; DENIED for an incoming call hung
 * up before it was answered; CANCELED for an outgoing call hung up before it was answered; FAILURE for a
 * call whose client was stopped under it.
 */
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE,
    HUNG_UP,
    DENIED,
    CANCELED,
    FAILURE
}
