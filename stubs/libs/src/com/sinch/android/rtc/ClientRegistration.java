/*
 * Stand-in for Sinch's ClientRegistration (Sinch RTC SDK 3.x), which no registry here serves. The app only
 * names the type in SinchClientListener; the stand-in client is built with an application secret, so it
 * never asks for registration credentials.
 */
package com.sinch.android.rtc;

public interface ClientRegistration {
}
