/*
 * Walks group creation end to end. Contacts are written straight into the local database, and two
 * are ticked in SelectMemberGroupActivity. The intent that screen starts opens
 * CreateGroupActivity. The finished group is then checked on the stub server and in the local chat
 * list. An empty group name must block creation before any screen starts.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.CITRA;
import static com.velsavan.osmessenger.Activities.ChatScreen.chooseAction;
import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Members picked in SelectMemberGroupActivity, the group named in CreateGroupActivity. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    @Test
    public void theGroupIsMadeWithThePickedMembersAndItsChatOpens() throws Exception {
        StubServer server = TestSupport.server();
        // The returned session map supplies user_id, which is later matched against the creator's
        // membership.
        HashMap<String, String> me = TestSupport.login("6281200000001", "secret01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        LocalDBHandler db = new LocalDBHandler(RuntimeEnvironment.getApplication());
        AESHelper aes = new AESHelper("PLACEHOLDER_KEY1", "PLACEHOLDER_IV_1");
        // Rows are written already encrypted, so SelectMemberGroupActivity has stored contacts to
        // list without any sync.
        db.setContacts(BUDI, aes.encryptAES("budi santoso"), aes.encryptAES("budi@example.com"), aes.encryptAES("6281200000002"));
        db.setContacts(CITRA, aes.encryptAES("citra lestari"), aes.encryptAES("citra@example.com"), aes.encryptAES("6281200000003"));

        SelectMemberGroupActivity select = Robolectric.setupActivity(SelectMemberGroupActivity.class);
        RecyclerView contacts = select.findViewById(R.id.set_member_recyclerview);
        TestSupport.waitFor(() -> contacts.getAdapter().getItemCount() == 2);
        tap(contacts, 0);
        tap(contacts, 1);
        // Both rows are ticked before the action item, so the intent it starts carries two
        // members.
        chooseAction(select, R.id.item_set_member);
        Intent next = shadowOf(select).getNextStartedActivity();

        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.create_group_member_recyclerview)).getAdapter().getItemCount());
        EditText name = create.findViewById(R.id.create_group_name);
        create.findViewById(R.id.create_group_button).performClick();
        // An empty name only sets the field error, and no activity may start.
        assertEquals(create.getString(R.string.group_name_error_text), name.getError().toString());
        assertNull(shadowOf(create).getNextStartedActivity());

        name.setText("Weekend Trip");
        create.findViewById(R.id.create_group_button).performClick();
        // Creation completes asynchronously. peek waits without consuming the intent that is read
        // on the next line.
        TestSupport.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Weekend Trip", chat.getStringExtra("recipient_name"));
        String groupId = chat.getStringExtra("recipient_id");

        // Read under the server.state lock, as the other tests here do when they read the stub
        // state.
        synchronized (server.state) {
            State.Group group = server.state.groups.get(groupId);
            assertEquals("Weekend Trip", group.name);
            List<String> members = new ArrayList<>();
            for (State.Member member : group.members) {
                members.add(member.userId + ":" + member.type);
            }
            // Three entries in userId:type form: the creator with type 1 and both picked contacts
            // with type 0.
            assertEquals(3, members.size());
            assertTrue(members.contains(me.get("user_id") + ":1"));
            assertTrue(members.contains(BUDI + ":0"));
            assertTrue(members.contains(CITRA + ":0"));
        }
        Cursor row = db.getChatList();
        // The new group must be the first chat-list row, carrying the server's id and is_group 1.
        assertTrue(row.moveToFirst());
        assertEquals(groupId, row.getString(row.getColumnIndex("recipient_id")));
        assertEquals("Weekend Trip", row.getString(row.getColumnIndex("recipient_name")));
        assertEquals(1, row.getInt(row.getColumnIndex("is_group")));
        row.close();
    }
}
