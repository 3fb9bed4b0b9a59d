/*
 * Stand-in for play-services-cast's CastRemoteDisplayLocalService (com.google.android.gms.cast), which no
 * served version offers in the form the app's RemoteDisplayEndedCallback names: a service that shows a
 * remote display, with just the members that file calls: its logger (zzapq, whose zzb logs a debug line)
 * and access$5800(boolean), which stops the running instance.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.util.Log;

public abstract class CastRemoteDisplayLocalService extends Service {
    static final Logger zzapq = new Logger("CastRemoteDisplayLocalService");

    private static CastRemoteDisplayLocalService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Stops the running service, if any; the flag says whether the remote display is stopped with it. */
    static void access$5800(boolean stopRemoteDisplay) {
        zzapq.zzb("Stopping the service, remote display stopped: " + stopRemoteDisplay);
        if (instance != null) {
            instance.stopSelf();
        }
    }

    static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        void zzb(String message) {
            Log.d(tag, message);
        }
    }
}
