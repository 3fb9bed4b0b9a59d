/*
 * Logs the same number in three times so that two other sessions exist besides the current one,
 * then drives ActiveSessionsActivity to end one of them and then all of them. After each step it
 * checks both the list on screen and the session flags in the stub server's state. The state is
 * reset and read only while its lock is held.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The other sessions listed, one ended, then all ended (no "regId" stored on this device). */
@RunWith(RobolectricTestRunner.class)
public class ActiveSessionsActivityTest {

    @Test
    public void theOtherSessionsAreListedAndEndedOneThenAll() {
        // The reset and each later read of the server state hold the state's own lock, so no
        // change to it is seen half done.
        StubServer server = TestSupport.server();
        synchronized (server.state) {
            server.state.reset();
        }
        // Three logins with the same number give three tokens; the last one is the session that
        // must still be open at the end, and the first two are the others the list should hold.
        String first = TestSupport.login("6281200000002", "secret02").get("access_token");
        String second = TestSupport.login("6281200000002", "secret02").get("access_token");
        String current = TestSupport.login("6281200000002", "secret02").get("access_token");

        ActiveSessionsActivity sessions = Robolectric.setupActivity(ActiveSessionsActivity.class);
        RecyclerView list = sessions.findViewById(R.id.recyclerViewActiveSessions);
        // The list is filled from a server reply, not during setup, so the test polls until the
        // adapter holds exactly the two other sessions.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the current session fills the header, not the list
        assertEquals("127.0.0.1", ((TextView) sessions.findViewById(R.id.active_session_ip_current)).getText().toString());

        // Tapping the first row asks for confirmation in a dialog; only its positive button ends
        // that session.
        tap(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        synchronized (server.state) {
            // Exclusive or: exactly one of the two other sessions ended, without fixing which one
            // sat at row 0, because the list order is not asserted.
            assertTrue(server.state.sessions.get(first).ended ^ server.state.sessions.get(second).ended);
        }

        // Ending all sessions empties the list, yet the current session, shown in the header and
        // not in the list, must stay open.
        sessions.findViewById(R.id.terminateAllSession).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        synchronized (server.state) {
            assertTrue(server.state.sessions.get(first).ended && server.state.sessions.get(second).ended);
            assertFalse(server.state.sessions.get(current).ended);
        }
    }
}
