/*
 * Stand-in for Sinch's SinchClient (Sinch RTC SDK 3.x), which no registry here serves: a client for one
 * user that starts and stops and tells its SinchClientListeners so on the main thread, owns the
 * CallClient, and turns a relayed push payload (format in SinchHelpers) into an incoming call. No audio,
 * no network: calls live in this process only.
 */
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sinch.android.rtc.calling.CallClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SinchClient {
    private final String userId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private final CallClient callClient;
    private boolean started;
    private boolean starting;

    SinchClient(Context context, String userId) {
        this.userId = userId;
        this.callClient = new CallClient(context.getApplicationContext(), mainHandler);
    }

    public String getLocalUserId() {
        return userId;
    }

    public void setSupportCalling(boolean supportCalling) {
        callClient.setSupported(supportCalling);
    }

    // Managed push registers the device with Sinch's servers. The stand-in has none: the app's own
    // relay (relayRemotePushNotificationPayload) is its only push path, so these do nothing.
    public void setSupportManagedPush(boolean supportManagedPush) {
    }

    public void unregisterManagedPush() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public void removeSinchClientListener(SinchClientListener listener) {
        listeners.remove(listener);
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts asynchronously: isStarted() turns true just before the listeners hear onClientStarted.
     * A client without a user id fails instead. Starting a started (or starting) client does nothing.
     */
    public void start() {
        if (started || starting) {
            return;
        }
        starting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!starting) {
                    return;
                }
                starting = false;
                if (userId == null || userId.isEmpty()) {
                    SinchError error = new SinchError("No user id to start the client with");
                    for (SinchClientListener listener : new ArrayList<>(listeners)) {
                        listener.onClientFailed(SinchClient.this, error);
                    }
                    return;
                }
                started = true;
                log(Log.INFO, "Client started for user " + userId);
                for (SinchClientListener listener : new ArrayList<>(listeners)) {
                    listener.onClientStarted(SinchClient.this);
                }
                callClient.setActive(true);
            }
        });
    }

    /** Stops the client: its live calls end and the listeners hear onClientStopped. */
    public void terminate() {
        boolean wasStarted = started;
        starting = false;
        started = false;
        callClient.setActive(false);
        if (wasStarted) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (SinchClientListener listener : new ArrayList<>(listeners)) {
                        listener.onClientStopped(SinchClient.this);
                    }
                }
            });
        }
    }

    /**
     * Takes a push data map. A call payload becomes an incoming call that reaches the CallClientListeners'
     * onIncomingCall, at once when the client is started, else when it starts.
     */
    public NotificationResult relayRemotePushNotificationPayload(Map<String, String> payload) {
        if (!SinchHelpers.isSinchPushPayload(payload)) {
            return new NotificationResult(false, null);
        }
        try {
            JSONObject json = new JSONObject(String.valueOf(payload.get(SinchHelpers.PAYLOAD_KEY)));
            String callId = json.getString(SinchHelpers.CALL_ID);
            String from = json.getString(SinchHelpers.FROM);
            log(Log.INFO, "Relayed call " + callId + " from " + from);
            callClient.receiveCall(callId, from);
            return new NotificationResult(true, callId);
        } catch (JSONException e) {
            log(Log.WARN, "Payload is not a call: " + e.getMessage());
            return new NotificationResult(false, null);
        }
    }

    private void log(final int level, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener listener : new ArrayList<>(listeners)) {
                    listener.onLogMessage(level, "SinchClient", message);
                }
            }
        });
    }
}
