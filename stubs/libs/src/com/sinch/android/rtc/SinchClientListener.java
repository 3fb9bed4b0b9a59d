/*
 * Stand-in for Sinch's SinchClientListener (Sinch RTC SDK 3.x), which no registry here serves: what a
 * SinchClient tells its listeners, always on the main thread.
 */
package com.sinch.android.rtc;

public interface SinchClientListener {

    void onClientStarted(SinchClient client);

    void onClientStopped(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);

    void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration);

    void onLogMessage(int level, String area, String message);
}
