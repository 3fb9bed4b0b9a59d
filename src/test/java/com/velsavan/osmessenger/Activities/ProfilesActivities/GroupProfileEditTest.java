package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import droidninja.filepicker.FilePickerConst;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17, edit: from the group profile's menu the group gets a new name and picture. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileEditTest {

    @Test
    public void theGroupIsRenamedOnTheServerAndInTheChatList() throws Exception {
        StubServer server = TestSupport.server();
        HashMap<String, String> me = TestSupport.login("6281200000001", "secret01");
        State.Group group;
        synchronized (server.state) {
            group = server.state.newGroup("Family", me.get("user_id"));
        }
        LocalDBHandler db = new LocalDBHandler(RuntimeEnvironment.getApplication());
        db.setChatList(group.chatId, me.get("user_id"), group.id, "Family", "", 1, "", group.createdAt, 0, "", 0, 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("groupId", group.id);
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, open).setup().get();
        TextView size = profile.findViewById(R.id.profileGroupCountMember);
        TestSupport.waitFor(() -> size.length() > 0);
        shadowOf(profile).clickMenuItem(R.id.action_to_edit_group);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(GroupProfileEdit.class.getName(), next.getComponent().getClassName());

        GroupProfileEdit edit = Robolectric.buildActivity(GroupProfileEdit.class, next).setup().get();
        EditText name = edit.findViewById(R.id.edit_group_name);
        assertEquals("Family", name.getText().toString());
        edit.findViewById(R.id.edit_group_pic).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        File picture = new File(edit.getCacheDir(), "group.png");
        Files.write(picture.toPath(), png);
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, new ArrayList<>(Arrays.asList(picture.getPath()))));
        name.setText("Family Trip");
        edit.findViewById(R.id.edit_group_save).performClick();
        TestSupport.waitFor(edit::isFinishing);

        synchronized (server.state) {
            assertEquals("Family Trip", group.name);
            assertArrayEquals(png, group.picture);
        }
        Cursor row = db.getChatList();
        assertTrue(row.moveToFirst());
        assertEquals("Family Trip", row.getString(row.getColumnIndex("recipient_name")));
        row.close();
    }
}
