package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: members picked in SelectMemberGroupActivity, the group named in CreateGroupActivity. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {
    private static final String BUDI = "b2c3d4e5f6g7h8i9";
    private static final String CITRA = "c3d4e5f6g7h8i9j0";

    @Test
    public void theGroupIsMadeWithThePickedMembersAndItsChatOpens() throws Exception {
        StubServer server = TestSupport.server();
        HashMap<String, String> me = TestSupport.login("6281200000001", "secret01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        LocalDBHandler db = new LocalDBHandler(RuntimeEnvironment.getApplication());
        AESHelper aes = new AESHelper("PLACEHOLDER_KEY1", "PLACEHOLDER_IV_1");
        db.setContacts(BUDI, aes.encryptAES("budi santoso"), aes.encryptAES("budi@example.com"), aes.encryptAES("6281200000002"));
        db.setContacts(CITRA, aes.encryptAES("citra lestari"), aes.encryptAES("citra@example.com"), aes.encryptAES("6281200000003"));

        SelectMemberGroupActivity select = Robolectric.setupActivity(SelectMemberGroupActivity.class);
        RecyclerView contacts = select.findViewById(R.id.set_member_recyclerview);
        TestSupport.waitFor(() -> contacts.getAdapter().getItemCount() == 2);
        tap(contacts, 0);
        tap(contacts, 1);
        Field mode = SelectMemberGroupActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(select)).getMenu().performIdentifierAction(R.id.item_set_member, 0);
        Intent next = shadowOf(select).getNextStartedActivity();

        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.create_group_member_recyclerview)).getAdapter().getItemCount());
        EditText name = create.findViewById(R.id.create_group_name);
        create.findViewById(R.id.create_group_button).performClick();
        assertEquals(create.getString(R.string.group_name_error_text), name.getError().toString());
        assertNull(shadowOf(create).getNextStartedActivity());

        name.setText("Weekend Trip");
        create.findViewById(R.id.create_group_button).performClick();
        TestSupport.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Weekend Trip", chat.getStringExtra("recipient_name"));
        String groupId = chat.getStringExtra("recipient_id");

        synchronized (server.state) {
            State.Group group = server.state.groups.get(groupId);
            assertEquals("Weekend Trip", group.name);
            List<String> members = new ArrayList<>();
            for (State.Member member : group.members) {
                members.add(member.userId + ":" + member.type);
            }
            assertEquals(3, members.size());
            assertTrue(members.contains(me.get("user_id") + ":1"));
            assertTrue(members.contains(BUDI + ":0"));
            assertTrue(members.contains(CITRA + ":0"));
        }
        Cursor row = db.getChatList();
        assertTrue(row.moveToFirst());
        assertEquals(groupId, row.getString(row.getColumnIndex("recipient_id")));
        assertEquals("Weekend Trip", row.getString(row.getColumnIndex("recipient_name")));
        assertEquals(1, row.getInt(row.getColumnIndex("is_group")));
        row.close();
    }

    /** A finger's tap on the row at this position, as RecyclerItemClickListener reads it. */
    public static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
