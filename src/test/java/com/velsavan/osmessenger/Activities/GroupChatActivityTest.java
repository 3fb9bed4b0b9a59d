package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.CopyRecordService;
import com.velsavan.osmessenger.Services.SendTextService;
import com.velsavan.osmessenger.Services.UploadService;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.AESHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.Crypto;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the group chat against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    static final String ALICE = "a1b2c3d4e5f6g7h8";
    static final String BUDI = "b2c3d4e5f6g7h8i9";

    private Application app;
    private StubServer server;
    private State.Group group;
    private GroupChatActivity chat;
    private RecyclerView messages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        TestSupport.forgetFileProviderRoots();
        synchronized (server.state) {
            server.state.reset();
            group = server.state.newGroup("Keluarga", ALICE);
            server.state.addMember(group, BUDI, "0");
        }
    }

    @Test
    public void theChatLoadsAndSendsRepliesAndEdits() {
        State.Message fromBudi;
        synchronized (server.state) {
            fromBudi = server.state.newGroupMessage(BUDI, group, "Halo semua");
        }
        TestSupport.login("6281200000001", "secret01");
        open();
        TestSupport.waitFor(() -> bubble(messages, "Halo semua") != null);
        assertEquals(1, new LocalDBHandler(app).getStatusReadGroup(fromBudi.id));

        send("Siap");
        State.Message mine = stored("Siap");
        TestSupport.waitFor(() -> new LocalDBHandler(app).isGroupMessageExist(mine.id));
        assertEquals(1, new LocalDBHandler(app).getStatusReadGroup(mine.id));

        // reply to Budi's message (its context menu)
        tap(bubble(messages, "Halo semua"));
        chooseFromDialog("Reply");
        assertEquals("Halo semua", ((TextView) chat.findViewById(R.id.reply_text)).getText().toString());
        send("Oke");
        State.Message reply = stored("Oke");
        assertEquals("1", reply.isReply);
        assertEquals(fromBudi.id, reply.replyId);
        assertEquals(View.GONE, chat.findViewById(R.id.reply_text_group).getVisibility());

        // edit the message sent first
        tap(bubble(messages, "Siap"));
        chooseFromDialog("Edit");
        EditText field = chat.findViewById(R.id.group_content_message);
        assertEquals("Siap", field.getText().toString());
        field.setText("Siap, berangkat");
        chat.findViewById(R.id.send_message_group_button).performClick();
        TestSupport.waitFor(() -> bubble(messages, "Siap, berangkat") != null);
        synchronized (server.state) {
            assertEquals("Siap, berangkat", text(mine));
        }
        Cursor row = new LocalDBHandler(app).getGroupMessageById(mine.id);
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
        TestSupport.login("6281200000001", "secret01");
        open();
        TestSupport.waitFor(() -> bubble(messages, "Rapat jam tiga") != null);

        SearchView search = (SearchView) ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_to_search_group_chat).getActionView();
        search.setIconified(false);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.search_result_group).getVisibility());
        search.setQuery("JAM", true);
        assertEquals("Founds 1", ((TextView) chat.findViewById(R.id.text_search_group)).getText().toString());
        search.setQuery("malam", true);
        assertEquals("Founds 0", ((TextView) chat.findViewById(R.id.text_search_group)).getText().toString());
        search.setIconified(true);

        longPress(bubble(messages, "Halo semua"));
        tap(bubble(messages, "Rapat jam tiga"));
        cab(R.id.item_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Rapat jam tiga\nHalo semua", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        runService(CopyRecordService.class);
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                return server.state.copyRecords.size() == 2 && "1".equals(server.state.copyRecords.get(0).isGroup);
            }
        });

        longPress(bubble(messages, "Rapat jam tiga"));
        cab(R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> bubble(messages, "Rapat jam tiga") == null);
        synchronized (server.state) {
            assertTrue(mine.deleted);
            assertFalse(fromBudi.deleted);
        }

        shadowOf(chat).clickMenuItem(R.id.action_out_member_group);
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        synchronized (server.state) {
            assertNull(group.member(ALICE));
            assertEquals(1, group.members.size());
        }
    }

    @Test
    public void aFailedGroupFileIsResentFromTheChat() throws Exception {
        TestSupport.login("6281200000001", "secret01");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        File file = new File(app.getFilesDir(), "catatan.txt");
        Files.write(file.toPath(), "isi catatan".getBytes(StandardCharsets.UTF_8));
        // a file message as sendGroupFile stores it, after UploadService's failure path marked it (-1)
        String text = new AESHelper(group.id.substring(0, 16), "1234567890abcdef").encryptAES("catatan.txt");
        new LocalDBHandler(app).setGroupMessage(ALICE, "Alice Wibowo", group.id, "temp-1", text, "", 1, "", file.getAbsolutePath(),
                "", "", "", -1, 0, "", 0, "", "", 0, "0.0", "0.0", 0, "", -1, "", State.now(), 0);
        open();
        TestSupport.waitFor(() -> bubble(messages, "catatan.txt") != null);

        tap(bubble(messages, "catatan.txt"));
        chooseFromDialog("Resend message");
        runService(UploadService.class);

        State.Message[] sent = new State.Message[1];
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                for (State.Message m : server.state.messages.values()) {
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
        TestSupport.waitFor(() -> new LocalDBHandler(app).isGroupMessageExist(sent[0].id));
        assertEquals(1, new LocalDBHandler(app).getStatusReadGroup(sent[0].id));
    }

    /** Opens the group's chat with the extras the chat list adapter gives it. */
    private void open() {
        Intent intent = new Intent(app, GroupChatActivity.class).putExtra("recipient_id", group.id).putExtra("recipient_name", "Keluarga");
        chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        messages = chat.findViewById(R.id.group_chat_recycler_view);
    }

    /** Types the text, presses send and runs the SendTextService it starts. */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.group_content_message)).setText(text);
        chat.findViewById(R.id.send_message_group_button).performClick();
        runService(SendTextService.class);
    }

    /** Chooses this item of the selection's action bar (the item may sit in its overflow on a narrow screen). */
    private void cab(int itemId) throws Exception {
        Field mode = GroupChatActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(chat)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runService(Class<? extends android.app.IntentService> service) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!service.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(service, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Alice's message in the group with this text, once it reached the server. */
    private State.Message stored(String plainText) {
        State.Message[] found = new State.Message[1];
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                for (State.Message m : server.state.messages.values()) {
                    found[0] = m.senderId.equals(ALICE) && plainText.equals(text(m)) ? m : found[0];
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The plain text of a stored group message (kept under the sender's and group's time key). */
    static String text(State.Message m) {
        return Crypto.decrypt(m.message, m.senderId.substring(0, 6) + m.timeKey, m.groupId.substring(0, 6) + m.timeKey);
    }

    /** The row of the list on the screen that shows this text, or null. */
    public static View bubble(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void tap(View row) {
        touch(row, 50);
    }

    private void longPress(View row) {
        touch(row, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger on the middle of the row for this long (a second after the last touch), as RecyclerItemClickListener reads it. */
    private void touch(View row, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        messages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        messages.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry with this text from the list of the dialog shown last (a context menu or the app's options). */
    public static void chooseFromDialog(String entry) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((AlertDialog) dialog).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(String.valueOf(items.getItem(i)))) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }
}
