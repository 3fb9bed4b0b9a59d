/*
 * Runs GroupChatActivity against the stub server for a two-member group. setUp resets the server
 * state, creates the group with ALICE as creator and BUDI as member, and logs in. Each test then
 * seeds messages, or a local row, and calls open(). The tests cover loading, sending, replying and
 * editing; searching, copying, deleting and leaving; resending a failed file; and sending a file
 * without location permission. ChatScreen helpers do the taps and dialogs. Results are checked on
 * the server's state under its lock and in LocalDBHandler.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.CopyRecordService;
import com.velsavan.osmessenger.Services.UploadService;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Ui.ViewAdapter.GroupChatViewAdapter;
import com.velsavan.osmessenger.Utilities.AESHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.chooseAction;
import static com.velsavan.osmessenger.Activities.ChatScreen.chooseFromDialog;
import static com.velsavan.osmessenger.Activities.ChatScreen.dateRows;
import static com.velsavan.osmessenger.Activities.ChatScreen.longPress;
import static com.velsavan.osmessenger.Activities.ChatScreen.openGroupChat;
import static com.velsavan.osmessenger.Activities.ChatScreen.row;
import static com.velsavan.osmessenger.Activities.ChatScreen.runService;
import static com.velsavan.osmessenger.Activities.ChatScreen.send;
import static com.velsavan.osmessenger.Activities.ChatScreen.stored;
import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static com.velsavan.osmessenger.Activities.ChatScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group chat against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    private Application app;
    private StubServer server;
    private State.Group group;
    /**
     * Replaced by each open() together with messages, so assertions after a reopen read the new
     * screen.
     */
    private GroupChatActivity chat;
    private RecyclerView messages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        TestSupport.forgetFileProviderRoots();
        synchronized (server.state) {
            // Reset inside the lock, before the group is created, so the group and its two members
            // are the only server state a test starts from.
            server.state.reset();
            group = server.state.newGroup("Keluarga", ALICE);
            server.state.addMember(group, BUDI, "0");
        }
        TestSupport.login("6281200000001", "secret01");
    }

    @Test
    public void theChatLoadsAndSendsRepliesAndEdits() {
        State.Message fromBudi;
        synchronized (server.state) {
            fromBudi = server.state.newGroupMessage(BUDI, group, "Halo semua");
        }
        open();
        TestSupport.waitFor(() -> row(messages, "Halo semua") != null);
        // Loading the chat marks BUDI's message as read in the local table (status 1).
        assertEquals(1, new LocalDBHandler(app).getStatusReadGroup(fromBudi.id));
        // reopened, the chat loads its one message from the local history; a send on the same day adds no date row
        open();
        TestSupport.waitFor(() -> row(messages, "Halo semua") != null);

        send(chat, R.id.group_content_message, "Siap");
        // stored returns the server's copy of ALICE's message with this text, which later
        // assertions compare against.
        State.Message mine = stored(ALICE, "Siap");
        assertEquals(1, dateRows(messages));
        // The local copy is written asynchronously and keyed by the server id, so the test waits
        // for it before checking its read status.
        TestSupport.waitFor(() -> new LocalDBHandler(app).isGroupMessageExist(mine.id));
        assertEquals(1, new LocalDBHandler(app).getStatusReadGroup(mine.id));

        // reply to Budi's message (its context menu)
        tap(messages, row(messages, "Halo semua"));
        // Tapping a message opens its context dialog; Reply fills the reply bar with the tapped
        // text.
        chooseFromDialog("Reply");
        assertEquals("Halo semua", ((TextView) chat.findViewById(R.id.reply_text)).getText().toString());
        send(chat, R.id.group_content_message, "Oke");
        State.Message reply = stored(ALICE, "Oke");
        assertEquals("1", reply.isReply);
        assertEquals(fromBudi.id, reply.replyId);
        // The reply bar is hidden once the reply has been sent.
        assertEquals(View.GONE, chat.findViewById(R.id.reply_text_group).getVisibility());

        // edit the message sent first
        tap(messages, row(messages, "Siap"));
        chooseFromDialog("Edit");
        EditText field = chat.findViewById(R.id.group_content_message);
        assertEquals("Siap", field.getText().toString());
        // Edit loads the old text into the input field; the send button then submits an edit
        // instead of a new message.
        field.setText("Siap, berangkat");
        chat.findViewById(R.id.send_message_group_button).performClick();
        TestSupport.waitFor(() -> row(messages, "Siap, berangkat") != null);
        synchronized (server.state) {
            assertEquals("Siap, berangkat", text(mine));
        }
        Cursor row = new LocalDBHandler(app).getGroupMessageById(mine.id);
        // The local row must hold the same stored form of the text as the server's message field
        // after the edit.
        assertEquals(mine.message, row.getString(row.getColumnIndex("textMessage")));
        row.close();
    }

    @Test
    public void selectedMessagesAreCopiedAndDeletedTheChatIsSearchedAndLeft() throws Exception {
        State.Message fromBudi;
        State.Message mine;
        synchronized (server.state) {
            fromBudi = server.state.newGroupMessage(BUDI, group, "Halo semua");
            mine = server.state.newGroupMessage(ALICE, group, "Rapat jam tiga");
        }
        open();
        TestSupport.waitFor(() -> row(messages, "Rapat jam tiga") != null);

        SearchView search = (SearchView) ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_to_search_group_chat).getActionView();
        search.setIconified(false);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.search_result_group).getVisibility());
        // Matching is case-insensitive: JAM finds the lowercase word in one message.
        search.setQuery("JAM", true);
        assertEquals("Founds 1", ((TextView) chat.findViewById(R.id.text_search_group)).getText().toString());
        // two hits: the last is selected, previous and next step between them
        search.setQuery("A", true);
        assertEquals("Founds 2", ((TextView) chat.findViewById(R.id.text_search_group)).getText().toString());
        int last = GroupChatViewAdapter.getSelectedIds().keyAt(0);
        chat.findViewById(R.id.search_result_previous_group).performClick();
        assertNotEquals(last, GroupChatViewAdapter.getSelectedIds().keyAt(0));
        chat.findViewById(R.id.search_result_next_group).performClick();
        assertEquals(last, GroupChatViewAdapter.getSelectedIds().keyAt(0));
        search.setQuery("malam", true);
        assertEquals("Founds 0", ((TextView) chat.findViewById(R.id.text_search_group)).getText().toString());
        // Closing the search before the next steps keeps its selection from mixing with the
        // long-press selection.
        search.setIconified(true);

        longPress(messages, row(messages, "Halo semua"));
        tap(messages, row(messages, "Rapat jam tiga"));
        chooseAction(chat, R.id.item_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied text is joined with newlines, and the later message comes first even though it
        // was selected second.
        assertEquals("Rapat jam tiga\nHalo semua", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // CopyRecordService reports the copy to the server: one record per copied message, marked
        // as a group copy.
        runService(CopyRecordService.class);
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                return server.state.copyRecords.size() == 2 && "1".equals(server.state.copyRecords.get(0).isGroup);
            }
        });

        longPress(messages, row(messages, "Rapat jam tiga"));
        chooseAction(chat, R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> row(messages, "Rapat jam tiga") == null);
        synchronized (server.state) {
            assertTrue(mine.deleted);
            assertFalse(fromBudi.deleted);
        }

        shadowOf(chat).clickMenuItem(R.id.action_out_member_group);
        // the chat asked for the location permission on opening: wait for a screen started after that request
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null
                && shadowOf(chat).peekNextStartedActivity().getComponent() != null);
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Leaving clears the task, so the group chat cannot be returned to with back. Afterwards
        // only BUDI remains a member.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        synchronized (server.state) {
            assertNull(group.member(ALICE));
            assertEquals(1, group.members.size());
        }
    }

    @Test
    public void aFailedGroupFileIsResentFromTheChat() throws Exception {
        // Location is granted and enabled along with storage, so the resend can read the file and
        // the device location without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        File file = new File(app.getFilesDir(), "catatan.txt");
        Files.write(file.toPath(), "isi catatan".getBytes(StandardCharsets.UTF_8));
        // a file message as sendGroupFile stores it, after UploadService's failure path marked it (-1)
        String text = new AESHelper(group.id.substring(0, 16), "1234567890abcdef").encryptAES("catatan.txt");
        // A local-only row with a temporary id and status -1, pointing at the written file, which
        // the chat offers to resend.
        new LocalDBHandler(app).setGroupMessage(ALICE, "Alice Wibowo", group.id, "temp-1", text, "", 1, "", file.getAbsolutePath(),
                "", "", "", -1, 0, "", 0, "", "", 0, "0.0", "0.0", 0, "", -1, "", State.now(), 0);
        open();
        TestSupport.waitFor(() -> row(messages, "catatan.txt") != null);

        tap(messages, row(messages, "catatan.txt"));
        chooseFromDialog("Resend message");
        // The resend queues work for UploadService, which this helper runs so the file reaches the
        // server.
        runService(UploadService.class);

        State.Message[] sent = new State.Message[1];
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                for (State.Message m : server.state.messages.values()) {
                    // Keeps the last group message on the server that carries file bytes; polling
                    // repeats until one exists.
                    sent[0] = group.id.equals(m.groupId) && m.fileBytes != null ? m : sent[0];
                }
            }
            return sent[0] != null;
        });
        synchronized (server.state) {
            assertEquals("catatan.txt", sent[0].fileName);
            assertEquals("isi catatan", new String(sent[0].fileBytes, StandardCharsets.UTF_8));
            assertEquals("catatan.txt", text(sent[0]));
        }
        // The local row is re-keyed to the server's id once the upload succeeds, with read status
        // 1.
        TestSupport.waitFor(() -> new LocalDBHandler(app).isGroupMessageExist(sent[0].id));
        assertEquals(1, new LocalDBHandler(app).getStatusReadGroup(sent[0].id));
    }

    @Test
    public void aFileIsSentWithoutTheLocationPermission() throws Exception {
        // Only storage is granted, so the send path has to go ahead without location.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(app.getCacheDir(), "notulen.pdf");
        Files.write(file.toPath(), "pdf bytes".getBytes(StandardCharsets.UTF_8));
        open();
        chat.findViewById(R.id.group_attachment).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.document_button).performClick();
        // Returns the picker's result directly to the chat, with the path list under
        // SELECTED_DOCS.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Collections.singletonList(file.getAbsolutePath()))));
        runService(UploadService.class);
        assertEquals("pdf bytes", new String(stored(ALICE, "notulen.pdf").fileBytes, StandardCharsets.UTF_8));
    }

    private void open() {
        // Builds a new activity on each call, so a second open() loads the chat again from the
        // local history.
        chat = openGroupChat(group);
        messages = chat.findViewById(R.id.group_chat_recycler_view);
    }
}
