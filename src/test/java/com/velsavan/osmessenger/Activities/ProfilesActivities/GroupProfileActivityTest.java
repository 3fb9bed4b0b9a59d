/*
 * Walks an admin through the group profile reached from the group chat. The test promotes, demotes
 * and removes members through long-press dialogs and is refused when it tries to remove its own
 * row. It then sets the burn time through the menu. Each step waits for a visible change on screen
 * before it reads the group's state on the stub server under its lock. Two small helpers read one
 * row's admin icon and one member's stored type.
 */
package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.Activities.GroupChatActivity;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.CITRA;
import static com.velsavan.osmessenger.Activities.ChatScreen.chooseFromDialog;
import static com.velsavan.osmessenger.Activities.ChatScreen.longPress;
import static com.velsavan.osmessenger.Activities.ChatScreen.openGroupChat;
import static com.velsavan.osmessenger.Activities.ChatScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The group profile opened from the group chat; members promoted, demoted and removed, the burn time set. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileActivityTest {

    @Test
    public void anAdminPromotesDemotesAndRemovesMembersAndSetsTheBurnTime() {
        StubServer server = TestSupport.server();
        State.Group group;
        synchronized (server.state) {
            // Reset comes before seeding, so state left by other tests cannot change the counts
            // asserted below.
            server.state.reset();
            group = server.state.newGroup("Arisan", ALICE);
            server.state.addMember(group, BUDI, "0");
            server.state.addMember(group, CITRA, "0");
        }
        TestSupport.login("6281200000001", "secret01");
        // The profile is opened by clicking the picture in the chat, and it is built from the
        // intent the chat started.
        GroupChatActivity chat = openGroupChat(group);
        chat.findViewById(R.id.group_chat_pic).performClick();
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        RecyclerView members = profile.findViewById(R.id.recycelerViewGroupMemberEditGroup);
        TextView size = profile.findViewById(R.id.profileGroupCountMember);
        TestSupport.waitFor(() -> size.length() > 0);
        // "3 Member" counts the creator plus BUDI and CITRA.
        assertEquals("3 Member", size.getText().toString());
        assertEquals("Arisan", ((TextView) profile.findViewById(R.id.profileGroupName)).getText().toString());

        longPress(members, row(members, "Budi Santoso"));
        chooseFromDialog("Make admin");
        // The icon changes only once the server has answered, so the test waits for it; type "1"
        // then marks an admin on the server.
        TestSupport.waitFor(() -> adminIcon(members, "Budi Santoso") == View.VISIBLE);
        assertEquals("1", type(server, group, BUDI));
        longPress(members, row(members, "Budi Santoso"));
        chooseFromDialog("Make regular member");
        // Demotion hides the icon as GONE, not INVISIBLE, and sets the stored type back to "0".
        TestSupport.waitFor(() -> adminIcon(members, "Budi Santoso") == View.GONE);
        assertEquals("0", type(server, group, BUDI));

        longPress(members, row(members, "Citra Lestari"));
        chooseFromDialog("Remove from group");
        // The removal is confirmed twice: the row leaves the list, and the member leaves the
        // server's group.
        TestSupport.waitFor(() -> row(members, "Citra Lestari") == null);
        synchronized (server.state) {
            assertNull(group.member(CITRA));
        }
        // the code's own check: an admin leaves through the menu, not by removing the own row
        longPress(members, row(members, "Alice Wibowo"));
        chooseFromDialog("Remove from group");
        // No wait is needed here because the refusal toast appears at once, and the member count
        // later shows nothing was removed.
        assertEquals("Please use leave 'group menu' if you want to leave this group", ShadowToast.getTextOfLatestToast());

        shadowOf(profile).clickMenuItem(R.id.action_set_to_burn_group);
        chooseFromDialog("30 Minute");
        // The toast text is the sign that the burn-time change has been answered.
        TestSupport.waitFor(() -> "Burn message on".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            // Choosing "30 Minute" is stored as "30". Two members remain because CITRA was removed
            // and the own removal was refused.
            assertEquals("30", group.burnTime);
            assertEquals(2, group.members.size());
        }
    }

    private static int adminIcon(RecyclerView members, String name) {
        // The row must exist; a name with no row would throw here.
        return row(members, name).findViewById(R.id.icon_admin).getVisibility();
    }

    private static String type(StubServer server, State.Group group, String userId) {
        synchronized (server.state) {
            // Throws if the user is not a member, and it holds the state lock while reading.
            return group.member(userId).type;
        }
    }
}
