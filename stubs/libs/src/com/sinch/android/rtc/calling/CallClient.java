/*
 * Stand-in for Sinch's CallClient (Sinch RTC SDK 3.x), which no registry here serves: places outgoing
 * calls, keeps the live calls by id and hands incoming ones (from relayed push payloads, see
 * SinchHelpers) to its CallClientListeners on the main thread. Created by SinchClient, which makes it
 * active while the client is started.
 */
package com.sinch.android.rtc.calling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;

import com.sinch.android.rtc.MissingPermissionException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CallClient {
    private final Context context;
    private final Handler mainHandler;
    private final List<CallClientListener> listeners = new ArrayList<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final List<Call> waiting = new ArrayList<>();
    private boolean supported;
    private boolean active;

    public CallClient(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    public void removeCallClientListener(CallClientListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls a user: the Call rings (PROGRESSING) until it is hung up. Returns null while the client is
     * not started; throws MissingPermissionException without the microphone permission.
     */
    public Call callUser(String userId) {
        if (!supported) {
            throw new IllegalStateException("Calling is not supported by this client");
        }
        if (!active) {
            return null;
        }
        checkCallPermission();
        final Call call = new Call(this, mainHandler, UUID.randomUUID().toString(), userId, false);
        calls.put(call.getCallId(), call);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                call.progress();
            }
        });
        return call;
    }

    /** The live call with this id, or null once it has ended (or if there never was one). */
    public Call getCall(String callId) {
        return calls.get(callId);
    }

    /** Used by SinchClient: whether calls may be placed at all. */
    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * Used by SinchClient: active while the client is started. Turning active hands over the incoming
     * calls that came while it was not; turning inactive ends every live call.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            for (Call call : waiting) {
                deliver(call);
            }
            waiting.clear();
        } else {
            for (Call call : new ArrayList<>(calls.values())) {
                call.end(CallEndCause.FAILURE);
            }
            waiting.clear();
        }
    }

    /** Used by SinchClient for a relayed call push: a second push of the same call is ignored. */
    public void receiveCall(String callId, String fromUserId) {
        if (calls.containsKey(callId)) {
            return;
        }
        Call call = new Call(this, mainHandler, callId, fromUserId, true);
        calls.put(callId, call);
        if (active) {
            deliver(call);
        } else {
            waiting.add(call);
        }
    }

    void checkCallPermission() {
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionException(Manifest.permission.RECORD_AUDIO);
        }
    }

    void forget(Call call) {
        calls.remove(call.getCallId());
        waiting.remove(call);
    }

    private void deliver(final Call call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (call.getState() == CallState.ENDED) {
                    return;
                }
                for (CallClientListener listener : new ArrayList<>(listeners)) {
                    listener.onIncomingCall(CallClient.this, call);
                }
            }
        });
    }
}
