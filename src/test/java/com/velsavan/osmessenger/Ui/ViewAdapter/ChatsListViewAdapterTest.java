/*
 * Seeds the shared stub server with a personal message from CITRA to BUDI and a group that CITRA
 * created with BUDI added, then logs in through that server. It starts MainActivity and runs its
 * looper until the group's row is shown. Each tap finds a laid-out row by the text in its name
 * view, clicks it and reads the Intent the activity started. row and tap are package-visible, and
 * ContactViewAdapterTest reuses them.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.Activities.GroupChatActivity;
import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.Activities.PersonalChatActivity;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity lists the chats from the server, and a tap opens the personal or the group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatsListViewAdapterTest {
    private static final String BUDI = "b2c3d4e5f6g7h8i9";
    private static final String CITRA = "c3d4e5f6g7h8i9j0";

    @Test
    public void aTapOnARowOpensThePersonalOrTheGroupChat() {
        StubServer server = TestSupport.server();
        String chatId;
        String groupId;
        // The state belongs to a server started once per JVM and shared by every test, so it is
        // changed under its own lock.
        synchronized (server.state) {
            chatId = server.state.newPersonalMessage(CITRA, BUDI, "halo").chatId;
            State.Group group = server.state.newGroup("Arisan Keluarga", CITRA);
            server.state.addMember(group, BUDI, "0");
            groupId = group.id;
        }
        // The login runs after seeding; the session it saves is the one MainActivity starts with.
        TestSupport.login("6281200000002", "secret02");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_list_recyclerview);
        // other tests may have left Budi more chats on the shared server
        TestSupport.waitFor(() -> row(list, R.id.chat_list_name, "Arisan Keluarga") != null);

        // The personal row is named after CITRA and passes the chat id from newPersonalMessage as
        // chatListID.
        Intent personal = tap(activity, list, R.id.chat_list_name, "Citra Lestari");
        assertEquals(PersonalChatActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals(CITRA, personal.getStringExtra("recipient_id"));
        assertEquals("Citra Lestari", personal.getStringExtra("recipient_name"));
        assertEquals(chatId, personal.getStringExtra("chatListID"));

        Intent group = tap(activity, list, R.id.chat_list_name, "Arisan Keluarga");
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        // A group row passes the group id as recipient_id, the same extra that holds a person's id
        // for a personal row.
        assertEquals(groupId, group.getStringExtra("recipient_id"));
        assertEquals("Arisan Keluarga", group.getStringExtra("recipient_name"));
    }

    /** Lays the list out, clicks the row showing this name, and returns the activity it started. */
    static Intent tap(Activity activity, RecyclerView list, int nameId, String name) {
        // If the name is not among the laid-out rows, row returns null and this line throws
        // NullPointerException. If the click starts nothing, the returned Intent is null.
        row(list, nameId, name).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The laid-out row whose nameId view shows this name, or null. */
    static View row(RecyclerView list, int nameId, String name) {
        // A RecyclerView adds child views only during a layout pass, so the list is laid out at a
        // fixed 1080 by 1920 first. Rows that fall below that height are not children and cannot
        // be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is expected to have a nameId view; a child without one throws here.
            TextView shown = list.getChildAt(i).findViewById(nameId);
            if (shown.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
