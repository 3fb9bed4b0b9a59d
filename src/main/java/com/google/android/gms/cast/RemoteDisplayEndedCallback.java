/*
 * Session callback that, when the cast remote display ends, logs the status code through
 * CastRemoteDisplayLocalService's static logger field and calls its static accessor with false.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

final class RemoteDisplayEndedCallback implements CastRemoteDisplay.CastRemoteDisplaySessionCallbacks {
    RemoteDisplayEndedCallback(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
    }

    @Override
    public final void onRemoteDisplayEnded(Status status) {
        CastRemoteDisplayLocalService.zzapq.zzb(String.format("Cast screen has ended: %d", status.getStatusCode()));
        CastRemoteDisplayLocalService.access$5800(false);
    }
}
