/*
 * Checks that contacts picked on the add-member screen end up in the group on the stub server. The
 * test seeds a two-member group while holding the server state's lock, then logs in and opens the
 * group profile. It waits for the member count, opens the add screen through the profile's menu
 * and taps both listed contacts. After confirming, it waits for the screen to finish and reads the
 * group back under the same lock.
 */
package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Adding members: from the group profile's menu, two contacts not yet in the group are added. */
@RunWith(RobolectricTestRunner.class)
public class AddNewMemberActivityTest {

    @Test
    public void theChosenContactsJoinTheGroup() {
        StubServer server = TestSupport.server();
        HashMap<String, String> me = TestSupport.login("6281200000001", "secret01");
        State.Group group;
        synchronized (server.state) {
            // The group starts with two members: the logged-in creator and one member added with
            // type "0".
            group = server.state.newGroup("Family", me.get("user_id"));
            server.state.addMember(group, "b2c3d4e5f6g7h8i9", "0");
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("groupId", group.id);
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, open).setup().get();
        TextView size = profile.findViewById(R.id.profileGroupCountMember);
        // The menu is used only after the count text is filled, that is, after the profile's data
        // has arrived.
        TestSupport.waitFor(() -> size.length() > 0);
        shadowOf(profile).clickMenuItem(R.id.action_add_member_group);
        // The add screen is built from the intent the profile actually started, so it gets
        // whatever extras the profile put there.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddNewMemberActivity.class.getName(), next.getComponent().getClassName());

        AddNewMemberActivity add = Robolectric.buildActivity(AddNewMemberActivity.class, next).setup().get();
        RecyclerView contacts = add.findViewById(R.id.add_member_recyclerview);
        // Citra and Dewi: the others are in the group already.
        TestSupport.waitFor(() -> contacts.getAdapter().getItemCount() == 2);
        // Positions 0 and 1 are the only two rows, since the wait above required exactly two
        // items.
        tap(contacts, 0);
        tap(contacts, 1);
        shadowOf(add).clickMenuItem(R.id.item_set_member);
        // Finishing is the sign that the save went through, so the server state is checked only
        // after this.
        TestSupport.waitFor(add::isFinishing);

        synchronized (server.state) {
            // Four is the two seeded members plus the two contacts just chosen.
            assertEquals(4, group.members.size());
            assertNotNull(group.member("c3d4e5f6g7h8i9j0"));
            // A newly added member gets type "0", the same type used when seeding a regular
            // member.
            assertEquals("0", group.member("d4e5f6g7h8i9j0k1").type);
        }
    }
}
