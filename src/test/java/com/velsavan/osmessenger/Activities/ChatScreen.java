package com.velsavan.osmessenger.Activities;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SendTextService;
import com.velsavan.osmessenger.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Crypto;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The personal chat screen as the chat and forward tests drive it: opened, its rows found, tapped and pressed. */
final class ChatScreen {
    static final String ALICE = "a1b2c3d4e5f6g7h8";
    static final String BUDI = "b2c3d4e5f6g7h8i9";
    static final String CITRA = "c3d4e5f6g7h8i9j0";

    final ActivityController<PersonalChatActivity> controller;
    final PersonalChatActivity activity;
    private final RecyclerView messages;

    /** Opens the logged-in user's chat with Budi with the extras the chat list adapter gives it. */
    ChatScreen(String me) {
        this(new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class).putExtra("recipient_name", "Budi Santoso")
                .putExtra("recipient_id", BUDI).putExtra("chatListID", chatId(me)));
    }

    ChatScreen(Intent intent) {
        controller = Robolectric.buildActivity(PersonalChatActivity.class, intent).setup();
        activity = controller.get();
        messages = activity.findViewById(R.id.personal_chat_recycler_view);
    }

    /** Types the text, presses send and runs the SendTextService the chat starts. */
    void send(String text) {
        ((EditText) activity.findViewById(R.id.content_message)).setText(text);
        activity.findViewById(R.id.send_message_group_button).performClick();
        runService(SendTextService.class);
    }

    private static String chatId(String me) {
        StubServer server = TestSupport.server();
        synchronized (server.state) {
            return server.state.chatBetween(me, BUDI).id;
        }
    }

    /** The row on screen that shows this text, or null. */
    View bubble(String text) {
        return row(messages, text);
    }

    /** The row of the list on screen that shows this text, or null. */
    static View row(RecyclerView list, String text) {
        // lets the screen's pending layout pass run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** The last row on screen (a place's bubble shows no text). */
    View lastBubble() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return messages.getChildAt(messages.getChildCount() - 1);
    }

    /** The drawable that the row's send mark holds. */
    static int mark(View row, int markId) {
        return shadowOf(((ImageView) row.findViewById(markId)).getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap on the row, as RecyclerItemClickListener reads it. */
    void tap(View row) {
        touch(messages, row, 50);
    }

    /** A finger held on the row past the long-press timeout. */
    void longPress(View row) {
        touch(messages, row, ViewConfiguration.getLongPressTimeout() + 100);
    }

    static void touch(RecyclerView list, View row, long millis) {
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button of the selection's action bar. */
    View actionItem(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(id);
    }

    /** Picks the entry with this text from the list of the dialog shown last (a context menu or the app's options). */
    static void chooseFromDialog(String entry) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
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

    /** Runs the last started intent of this service through the real service; returns the intent. */
    static <T extends IntentService> Intent runService(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            // AppController's job manager starts services of its own
            started = shadowOf(app).getNextStartedService();
            assertNotNull(service.getSimpleName() + " was not started", started);
        } while (!service.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(service, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The message on the server from this sender with this text, once it arrived. */
    static State.Message stored(String sender, String plainText) {
        StubServer server = TestSupport.server();
        State.Message[] found = new State.Message[1];
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                for (State.Message m : server.state.messages.values()) {
                    if (m.senderId.equals(sender) && plainText.equals(text(m))) {
                        found[0] = m;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The plain text of a stored message (kept under the sender's and the recipient's or group's time key). */
    static String text(State.Message m) {
        String ivOwner = m.groupId != null ? m.groupId : m.recipientId;
        return Crypto.decrypt(m.message, m.senderId.substring(0, 6) + m.timeKey, ivOwner.substring(0, 6) + m.timeKey);
    }
}
