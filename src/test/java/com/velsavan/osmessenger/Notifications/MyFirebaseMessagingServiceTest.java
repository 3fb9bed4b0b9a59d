/*
 * Feeds data pushes straight into MyFirebaseMessagingService, as Firebase would deliver them, for
 * messages first created on the stub server. setUp resets the server, logs in and starts the
 * service. Each push runs on the test thread and then drains the main looper. The tests then check
 * the local database, the chat list, the notification tray, an open group chat, and a logout
 * caused by ending this device's session. inBackground fakes the process importance the service
 * reads.
 */
package com.velsavan.osmessenger.Notifications;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.velsavan.osmessenger.Activities.GroupChatActivity;
import com.velsavan.osmessenger.Activities.LoginActivity;
import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.Crypto;
import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.openGroupChat;
import static com.velsavan.osmessenger.Activities.ChatScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data pushes, with the keys the service reads, for messages the replacement server stored. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private StubServer server;
    private LocalDBHandler db;
    /**
     * Login result of this device; its "access_token" is the one whose termination push must log
     * the app out.
     */
    private HashMap<String, String> me;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        server.state.reset();
        me = TestSupport.login("6281200000001", "secret01");
        db = new LocalDBHandler(app);
        // setupService runs the service's onCreate before any push reaches onMessageReceived.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void newMessagesAreStoredCountedAndShownInTheTrayOrTheOpenChat() {
        State.Message first;
        State.Message second;
        State.Group group;
        // Server-side messages and a group are created first, so the ids, time keys and texts
        // pushed below match what the server holds.
        synchronized (server.state) {
            first = server.state.newPersonalMessage(BUDI, ALICE, "Halo Alice");
            second = server.state.newPersonalMessage(BUDI, ALICE, "Apa kabar?");
            group = server.state.newGroup("Keluarga", ALICE);
            server.state.addMember(group, BUDI, "0");
        }
        // the app in the background: stored, counted in the chat list, shown in the tray
        inBackground(true);
        push(message(first));
        Cursor stored = db.getPersonalMessageById(first.id);
        assertEquals(first.message, stored.getString(stored.getColumnIndex("textMessage")));
        stored.close();
        Cursor row = chatRow(BUDI);
        assertEquals(first.chatId, row.getString(row.getColumnIndex("chat_list_id")));
        assertEquals("Budi Santoso", row.getString(row.getColumnIndex("recipient_name")));
        // The first push creates Budi's chat row with a new-message count of 1; the second push
        // below raises the same row to 2.
        assertEquals(1, row.getInt(row.getColumnIndex("new_message_count")));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("You got a new message", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        push(message(second));
        row = chatRow(BUDI);
        assertEquals(2, row.getInt(row.getColumnIndex("new_message_count")));
        // No row follows Budi's in the chat list.
        assertFalse(row.moveToNext());

        // in the foreground: the open group chat shows the new message, then its edit and its removal
        inBackground(false);
        // In the foreground with the group chat open, the message lands in the chat's list.
        GroupChatActivity chat = openGroupChat(group);
        RecyclerView messages = chat.findViewById(R.id.group_chat_recycler_view);
        State.Message news;
        synchronized (server.state) {
            news = server.state.newGroupMessage(BUDI, group, "Makan malam jam tujuh");
        }
        push(message(news));
        // row searches the chat's list for the text; the UI updates after the push, so the test
        // polls.
        TestSupport.waitFor(() -> row(messages, "Makan malam jam tujuh") != null);
        assertTrue(db.isGroupMessageExist(news.id));

        // The edit push carries a new time key, 60 more than the message's, for example "1000"
        // becoming "1060".
        String timeKey = String.valueOf(Long.parseLong(news.timeKey) + 60);
        // The edited text is encrypted with two strings built from the first six characters of the
        // sender id and of the group id, each followed by the new time key; the chat showing the
        // plain text proves the service decrypts it with the same pair.
        String edited = Crypto.encrypt("Makan malam jam delapan", BUDI.substring(0, 6) + timeKey, group.id.substring(0, 6) + timeKey);
        push("type", "7", "is_group", "1", "msgFromUserId", BUDI, "id", group.id, "msgId", news.id, "msgMessage", edited, "timeKey", timeKey);
        TestSupport.waitFor(() -> row(messages, "Makan malam jam delapan") != null);
        stored = db.getGroupMessageById(news.id);
        // The database keeps the edited text as received, still encrypted, while the chat shows it
        // decrypted.
        assertEquals(edited, stored.getString(stored.getColumnIndex("textMessage")));
        stored.close();

        // Type 8 removes the message: it leaves the open chat, and its row stays stored with
        // deleteMessage set to 1.
        push("type", "8", "is_group", "1", "msgFromUserId", BUDI, "id", group.id, "msgId", news.id);
        TestSupport.waitFor(() -> row(messages, "Makan malam jam delapan") == null);
        stored = db.getGroupMessageById(news.id);
        assertEquals(1, stored.getInt(stored.getColumnIndex("deleteMessage")));
        stored.close();
        assertEquals(1, shown.size());
    }

    @Test
    public void pushedChangesReachTheChatListAndATerminatedSessionLogsOut() {
        State.Group group;
        State.Message fromBudi;
        State.Message mine;
        synchronized (server.state) {
            group = server.state.newGroup("Arisan", BUDI);
            server.state.addMember(group, ALICE, "0");
            fromBudi = server.state.newPersonalMessage(BUDI, ALICE, "Pesan rahasia");
            mine = server.state.newGroupMessage(ALICE, group, "Saya ikut");
        }
        // Type 6 adds the group to the chat list; its "id" is the group's chat id, which becomes
        // the row's chat_list_id.
        push("type", "6", "groupId", group.id, "groupName", "Arisan", "profilePic", "tofile/viewImageGroupProfilePic/" + group.id,
                "dateCreated", group.createdAt, "id", group.chatId);
        Cursor row = chatRow(group.id);
        assertEquals(group.chatId, row.getString(row.getColumnIndex("chat_list_id")));
        assertEquals(1, row.getInt(row.getColumnIndex("is_group")));
        // Type 10 renames the group in its chat-list row.
        push("type", "10", "groupId", group.id, "name", "Arisan RT 5");
        row = chatRow(group.id);
        assertEquals("Arisan RT 5", row.getString(row.getColumnIndex("recipient_name")));

        // my message (pushed to all my devices) read by the group
        push(message(mine));
        // Type 5 carries the read ids as a JSON array; afterwards the group message has status 2
        // and a non-empty read time.
        push("type", "5", "isGroup", "true", "messages", "[{\"id\":\"" + mine.id + "\"}]", "recipient", group.id);
        assertEquals(2, db.getStatusReadGroup(mine.id));
        Cursor stored = db.getGroupMessageById(mine.id);
        assertNotEquals("", stored.getString(stored.getColumnIndex("readTime")));
        stored.close();

        push(message(fromBudi));
        // Unlike the read receipt, this type 11 delete push names the message by its plain id, not
        // a JSON array; the stored message then has deleteMessage set to 1.
        push("type", "11", "isGroup", "false", "messages", fromBudi.id);
        stored = db.getPersonalMessageById(fromBudi.id);
        assertEquals(1, stored.getInt(stored.getColumnIndex("deleteMessage")));
        stored.close();

        // Type 12 removes the personal chat's row from the chat list.
        push("type", "12", "id", fromBudi.chatId, "recipient", BUDI, "sender", ALICE);
        assertNull(chatRow(BUDI));

        // only the termination of this device's own session logs it out
        push("type", "0", "accessToken", "another-device", "terminated", "true");
        assertTrue(new SessionLoginSharedPref(app).checkLogin());
        // With the stored token, the session is cleared and LoginActivity is started. The local
        // chat list and the stored group and personal messages are wiped.
        push("type", "0", "accessToken", me.get("access_token"), "terminated", "true");
        assertFalse(new SessionLoginSharedPref(app).checkLogin());
        assertNull(new SessionLoginSharedPref(app).getUserDetails().get("access_token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(chatRow(group.id));
        assertFalse(db.isGroupMessageExist(mine.id));
        assertFalse(db.isPersonalMessageIdExist(fromBudi.id));
    }

    /** Delivers a data push (key, value, ...) to the service as Firebase would. */
    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("fcm");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The new-message push (type 9) for a message stored on the server; "id" is the chat's id, or the group's. */
    private static String[] message(State.Message m) {
        boolean group = m.groupId != null;
        return new String[]{"type", "9", "is_group", group ? "1" : "0", "id", group ? m.groupId : m.chatId,
                "accountId", group ? "" : m.recipientId, "msg", m.message, "msgMessage", m.message, "msgDate", m.createdAt,
                "msgFromUserId", m.senderId, "msgFromUserFullname", m.senderName,
                "msgFromUserPhotoUrl", "tofile/viewImageProfilePic/" + m.senderId, "msgId", m.id, "is_file", m.hasFile,
                "file", m.fileName, "file_path", m.filePath, "timeKey", m.timeKey, "is_reply", m.isReply, "reply", m.replyId,
                "is_forward", m.isForward, "forward", m.forwardFrom, "forward_name", m.forwardName, "is_burn", m.isBurn,
                "burn", m.burnTime, "is_map", m.isMap, "map_latitude", m.mapLatitude, "map_longitude", m.mapLongitude};
    }

    /** The shown chat list row of this person or group, or null. */
    private Cursor chatRow(String recipientId) {
        Cursor rows = db.getChatList();
        while (rows.moveToNext()) {
            if (recipientId.equals(rows.getString(rows.getColumnIndex("recipient_id")))) {
                return rows;
            }
        }
        rows.close();
        return null;
    }

    /**
     * Replaces the process list with a single entry for this package, marked cached for the
     * background or foreground otherwise.
     */
    private void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
                new String[]{app.getPackageName()});
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
