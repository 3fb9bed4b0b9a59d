/*
 * Checks MainActivity's chat list and logout against both the server from TestSupport and the
 * app's LocalDBHandler database. The list test seeds two chats on the server and one chat only in
 * the local DB. It checks that all three rows show and that the toolbar search filters them. It
 * then checks that Delete from a long press hides the chat on the server and drops it from the DB.
 * The logout test fills the session, lock setting, contacts and chat list, taps logout in the
 * drawer, and checks that the server session is ended and every local store is empty. Rows are
 * read through names, which idles the main looper first.
 */
package com.velsavan.osmessenger.Activities;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.LockSharedPref;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list (rows from the server and the local DB, search, remove a chat) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the chat partners' user ids, stored as recipient_id in chat rows; DEWI's chat
     * exists only in the local DB.
     */
    private static final String BUDI = "b2c3d4e5f6g7h8i9";
    private static final String CITRA = "c3d4e5f6g7h8i9j0";
    private static final String DEWI = "d4e5f6g7h8i9j0k1";

    @Test
    public void theListJoinsServerAndLocalRowsIsSearchedAndALongPressRemovesAChat() {
        StubServer server = TestSupport.server();
        String budiChat;
        // Server state is changed while holding its monitor. reset comes first, so chats left by
        // other tests cannot add rows to the list.
        synchronized (server.state) {
            server.state.reset();
            budiChat = server.state.newPersonalMessage(BUDI, "a1b2c3d4e5f6g7h8", "halo").chatId;
            server.state.newPersonalMessage(CITRA, "a1b2c3d4e5f6g7h8", "apa kabar");
        }
        // Logs in as the user both seeded messages were sent to, so both server chats belong to
        // this user.
        HashMap<String, String> me = TestSupport.login("6281200000001", "secret01");
        LocalDBHandler db = new LocalDBHandler(RuntimeEnvironment.getApplication());
        // a chat the server no longer lists, kept in the local DB
        db.setChatList("localchat", me.get("user_id"), DEWI, "Dewi Kusuma", "", 0, "", "2020-01-01 10:00:00", 0, DEWI, 0, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.chat_list_recyclerview);
        // Three rows means two from the server plus the local-only row, so the list merges both
        // sources.
        TestSupport.waitFor(() -> names(list).size() == 3);
        assertTrue(names(list).containsAll(Arrays.asList("Budi Santoso", "Citra Lestari", "Dewi Kusuma")));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search_main).getActionView();
        // The upper-case fragment SANTO matches the middle of the BUDI row's name, so the filter
        // ignores case and is not limited to prefixes. Passing false filters on text change
        // without submitting.
        search.setQuery("SANTO", false);
        assertEquals(Arrays.asList("Budi Santoso"), names(list));

        // After filtering only one row is left, so position 0 is the BUDI chat.
        longPress(list, 0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", options.getListView().getAdapter().getItem(0));
        options.getListView().performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> names(list).isEmpty());
        synchronized (server.state) {
            // On the server the chat is hidden for this user rather than removed: the user id is
            // added to the chat's hiddenFor set.
            assertTrue(server.state.chats.get(budiChat).hiddenFor.contains(me.get("user_id")));
        }
        Cursor rows = db.getChatList();
        List<String> stored = new ArrayList<>();
        while (rows.moveToNext()) {
            stored.add(rows.getString(rows.getColumnIndex("recipient_id")));
        }
        rows.close();
        assertFalse(stored.contains(BUDI));
        // Two rows are left: the CITRA chat from the server and the local-only DEWI chat.
        assertEquals(2, stored.size());
        // once the search is cleared the removed chat stays out and the rest come back newest first
        search.setQuery("", false);
        assertEquals(Arrays.asList("Citra Lestari", "Dewi Kusuma"), names(list));
    }

    @Test
    public void logoutEndsTheServerSessionWipesLocalDataAndOpensTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID (sent as deviceId); Robolectric's is unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        StubServer server = TestSupport.server();
        HashMap<String, String> me = TestSupport.login("6281200000003", "secret03");
        LocalDBHandler db = new LocalDBHandler(app);
        db.setContacts(BUDI, "x", "y", "z");
        db.setChatList("c1", me.get("user_id"), BUDI, "Budi Santoso", "", 0, "", "2020-01-01 10:00:00", 0, BUDI, 0, 0);
        // The lock duration is set to a non-zero value, so reading 0 after logout proves the
        // setting was reset.
        new LockSharedPref(app).setLockTimeDurationSetting(5);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigation_drawer_bottom);
        // performIdentifierAction runs the drawer item's handler just as a tap on the logout entry
        // would.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        synchronized (server.state) {
            // The server keys its sessions by the access token that was saved at login.
            assertTrue(server.state.sessions.get(me.get("access_token")).ended);
        }
        assertFalse(new SessionLoginSharedPref(app).checkLogin());
        assertEquals(0, new LockSharedPref(app).getLockTimeDuration());
        assertEquals(0, TestSupport.count(db.getChatList()));
        assertEquals(0, TestSupport.count(db.getContacts()));
    }

    /** The names the rows show once the window has laid them out. */
    private static List<String> names(RecyclerView list) {
        // Idling runs pending adapter updates and layout first. Only laid-out children are
        // counted, so a row off screen would be missing from the result.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.chat_list_name)).getText().toString());
        }
        return names;
    }

    /** A finger held on the row at this position until the long press fires, as RecyclerItemClickListener reads it. */
    private static void longPress(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // getX and getY are relative to the parent, so this is the centre of the row in the list's
        // own coordinates, which is where the events are sent.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock on by one second, longer than the platform's long-press timeout,
        // lets the delayed long-press fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the down event's downTime, so the two events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
