package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the other sessions listed, one ended, then all ended (no "regId" stored on this device). */
@RunWith(RobolectricTestRunner.class)
public class ActiveSessionsActivityTest {

    @Test
    public void theOtherSessionsAreListedAndEndedOneThenAll() {
        StubServer server = TestSupport.server();
        synchronized (server.state) {
            server.state.reset();
        }
        String first = TestSupport.login("6281200000002", "secret02").get("access_token");
        String second = TestSupport.login("6281200000002", "secret02").get("access_token");
        String current = TestSupport.login("6281200000002", "secret02").get("access_token");

        ActiveSessionsActivity sessions = Robolectric.setupActivity(ActiveSessionsActivity.class);
        RecyclerView list = sessions.findViewById(R.id.recyclerViewActiveSessions);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the current session fills the header, not the list
        assertEquals("127.0.0.1", ((TextView) sessions.findViewById(R.id.active_session_ip_current)).getText().toString());

        tap(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        synchronized (server.state) {
            assertTrue(server.state.sessions.get(first).ended ^ server.state.sessions.get(second).ended);
        }

        sessions.findViewById(R.id.terminateAllSession).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        synchronized (server.state) {
            assertTrue(server.state.sessions.get(first).ended && server.state.sessions.get(second).ended);
            assertFalse(server.state.sessions.get(current).ended);
        }
    }

    /** A finger's tap on the row at this position, as RecyclerItemClickListener reads it. */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
