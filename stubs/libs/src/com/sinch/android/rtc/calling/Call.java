/*
 * Stand-in for Sinch's Call (Sinch RTC SDK 3.x), which no registry here serves: one call between the local
 * user and a remote user id. answer() establishes an incoming call, hangup() ends any call; each change is
 * told to the CallListeners on the main thread. No audio flows.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one call's state, timings and end cause, and posts each change to its CallListeners on the
 * main handler. Unlike a real Sinch call, where an outgoing call turns ESTABLISHED once the callee
 * answers, here an outgoing call only rings and then ends, because answer() acts only on incoming
 * calls.
 */
public class Call {
    private final CallClient callClient;
    private final Handler mainHandler;
    private final String callId;
    private final String remoteUserId;
    private final boolean incoming;
    private final List<CallListener> listeners = new ArrayList<>();
    private final CallDetails details = new CallDetails(this);
    private CallState state = CallState.INITIATING;
    long establishedAt;
    long endedAt;
    CallEndCause endCause = CallEndCause.NONE;

    Call(CallClient callClient, Handler mainHandler, String callId, String remoteUserId, boolean incoming) {
        this.callClient = callClient;
        this.mainHandler = mainHandler;
        this.callId = callId;
        this.remoteUserId = remoteUserId;
        this.incoming = incoming;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void removeCallListener(CallListener listener) {
        listeners.remove(listener);
    }

    /** Answers an incoming call that is still ringing; needs the microphone permission. */
    public void answer() {
        if (!incoming || state != CallState.INITIATING) {
            return;
        }
        callClient.checkCallPermission();
        state = CallState.ESTABLISHED;
        establishedAt = SystemClock.elapsedRealtime();
        notifyListeners(CallState.ESTABLISHED);
    }

    public void hangup() {
        if (state == CallState.ESTABLISHED) {
            end(CallEndCause.HUNG_UP);
        } else {
            end(incoming ? CallEndCause.DENIED : CallEndCause.CANCELED);
        }
    }

    void progress() {
        if (state == CallState.INITIATING) {
            state = CallState.PROGRESSING;
            notifyListeners(CallState.PROGRESSING);
        }
    }

    void end(CallEndCause cause) {
        if (state == CallState.ENDED) {
            return;
        }
        state = CallState.ENDED;
        endCause = cause;
        endedAt = SystemClock.elapsedRealtime();
        callClient.forget(this);
        notifyListeners(CallState.ENDED);
    }

    private void notifyListeners(final CallState reached) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<>(listeners)) {
                    if (reached == CallState.PROGRESSING) {
                        listener.onCallProgressing(Call.this);
                    } else if (reached == CallState.ESTABLISHED) {
                        listener.onCallEstablished(Call.this);
                    } else {
                        listener.onCallEnded(Call.this);
                    }
                }
            }
        });
    }
}
