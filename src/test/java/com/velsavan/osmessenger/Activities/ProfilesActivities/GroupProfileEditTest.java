package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import droidninja.filepicker.FilePickerActivity;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a group: from the group profile's menu the group gets a new name and a picture picked as a content:// uri. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileEditTest {

    @Test
    public void theGroupIsRenamedOnTheServerAndInTheChatList() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.forgetFileProviderRoots();
        HashMap<String, String> me = TestSupport.login("6281200000001", "secret01");
        State.Group group;
        synchronized (server.state) {
            group = server.state.newGroup("Family", me.get("user_id"));
        }
        LocalDBHandler db = new LocalDBHandler(RuntimeEnvironment.getApplication());
        // This local row holds the old name, so the later read can show whether the rename reached
        // the local chat list as well.
        db.setChatList(group.chatId, me.get("user_id"), group.id, "Family", "", 1, "", group.createdAt, 0, "", 0, 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("groupId", group.id);
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, open).setup().get();
        TextView size = profile.findViewById(R.id.profileGroupCountMember);
        // The edit menu is used only after the profile's member count has loaded.
        TestSupport.waitFor(() -> size.length() > 0);
        shadowOf(profile).clickMenuItem(R.id.action_to_edit_group);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(GroupProfileEdit.class.getName(), next.getComponent().getClassName());

        GroupProfileEdit edit = Robolectric.buildActivity(GroupProfileEdit.class, next).setup().get();
        EditText name = edit.findViewById(R.id.edit_group_name);
        // The edit screen opens with the group's current name already filled in.
        assertEquals("Family", name.getText().toString());
        edit.findViewById(R.id.edit_group_pic).performClick();
        // The picker's intent is kept twice over: it starts the file picker, and it is the request
        // that the edit screen's result is delivered against.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // the platform's picker hands the file picker the picture as a content:// uri
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The bytes are kept for the
        // exact comparison at the end.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File shared = new File(edit.getFilesDir(), "group.png");
        Files.write(shared.toPath(), png.toByteArray());
        // The uri's authority is read from the profidence string resource. The file sits under the
        // app's files directory so that FileProvider can share it.
        Uri chosen = FileProvider.getUriForFile(edit, edit.getString(R.string.profidence), shared);
        FilePickerActivity files = Robolectric.buildActivity(FilePickerActivity.class, picker).setup().get();
        Intent gallery = shadowOf(files).getNextStartedActivityForResult().intent;
        // The file picker's own request to the gallery is answered with the content uri, as the
        // platform picker would answer it.
        shadowOf(files).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        TestSupport.waitFor(files::isFinishing);
        // The file picker's result code and data are passed back to the edit screen as the answer
        // to its original request.
        shadowOf(edit).receiveResult(picker, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        name.setText("Family Trip");
        edit.findViewById(R.id.edit_group_save).performClick();
        TestSupport.waitFor(edit::isFinishing);

        synchronized (server.state) {
            assertEquals("Family Trip", group.name);
            // An exact byte match shows that the picture read through the content uri reached the
            // server unchanged.
            assertArrayEquals(png.toByteArray(), group.picture);
        }
        Cursor row = db.getChatList();
        assertTrue(row.moveToFirst());
        // Only one chat-list row exists, so the first row is the group's, and its recipient_name
        // must show the new name.
        assertEquals("Family Trip", row.getString(row.getColumnIndex("recipient_name")));
        row.close();
    }
}
