package com.velsavan.osmessenger.Activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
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

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.Crypto;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal chat screen as the chat and forward tests drive it: opened, its rows found, tapped and pressed; and
 * the static helpers that the tests of the other lists and chats share with it.
 */
public final class ChatScreen {
    public static final String ALICE = "a1b2c3d4e5f6g7h8";
    public static final String BUDI = "b2c3d4e5f6g7h8i9";
    public static final String CITRA = "c3d4e5f6g7h8i9j0";

    final ActivityController<PersonalChatActivity> controller;
    final PersonalChatActivity activity;
    final RecyclerView messages;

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

    void send(String text) {
        send(activity, R.id.content_message, text);
    }

    /** Types the text into the chat's field, presses send and runs the SendTextService the chat starts. */
    static void send(Activity chat, int fieldId, String text) {
        ((EditText) chat.findViewById(fieldId)).setText(text);
        chat.findViewById(R.id.send_message_group_button).performClick();
        runService(SendTextService.class);
    }

    /** Opens the group's chat with the extras the chat list adapter gives it. */
    public static GroupChatActivity openGroupChat(State.Group group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("recipient_id", group.id)
                .putExtra("recipient_name", group.name);
        return Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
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
    public static View row(RecyclerView list, String text) {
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

    /** How many date rows the list on screen shows. */
    public static int dateRows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            count += list.getChildAt(i).findViewById(R.id.chat_date_record) != null ? 1 : 0;
        }
        return count;
    }

    /** The last row on screen (a place's bubble shows no text). */
    View lastBubble() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return messages.getChildAt(messages.getChildCount() - 1);
    }

    /** The drawable that the row's send mark holds, or 0 while the row is not laid out. */
    static int mark(View row, int markId) {
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(markId)).getDrawable()).getCreatedFromResId();
    }

    void tap(View row) {
        tap(messages, row);
    }

    void longPress(View row) {
        longPress(messages, row);
    }

    /** A finger's tap on the row, as RecyclerItemClickListener reads it. */
    public static void tap(RecyclerView list, View row) {
        touch(list, row, 50);
    }

    /** A finger held on the row past the long-press timeout. */
    public static void longPress(RecyclerView list, View row) {
        touch(list, row, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger on the middle of the row for this long, a second after the last touch (so no two taps make a double tap). */
    private static void touch(RecyclerView list, View row, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out as on a 1080x1920 screen. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** A finger's tap on the row at this position of the laid-out list, as RecyclerItemClickListener reads it. */
    public static void tap(RecyclerView list, int position) {
        layOut(list);
        View row = list.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Chooses this item of the screen's selection action bar (the item may sit in its overflow on a narrow screen). */
    static void chooseAction(Activity screen, int itemId) throws ReflectiveOperationException {
        Field mode = screen.getClass().getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(screen)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button of the selection's action bar. */
    View actionItem(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(id);
    }

    /** Picks the entry with this text from the list of the dialog shown last (a context menu or the app's options). */
    public static void chooseFromDialog(String entry) {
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
    public static <T extends IntentService> Intent runService(Class<T> service) {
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
    public static String text(State.Message m) {
        String ivOwner = m.groupId != null ? m.groupId : m.recipientId;
        return Crypto.decrypt(m.message, m.senderId.substring(0, 6) + m.timeKey, ivOwner.substring(0, 6) + m.timeKey);
    }
}
