/*
 * Stand-in for play-services-cast's CastRemoteDisplay (com.google.android.gms.cast), which no served
 * version offers in the form the app's RemoteDisplayEndedCallback names: only the session callbacks
 * interface that file implements.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

public final class CastRemoteDisplay {

    private CastRemoteDisplay() {
    }

    public interface CastRemoteDisplaySessionCallbacks {

        void onRemoteDisplayEnded(Status status);
    }
}
