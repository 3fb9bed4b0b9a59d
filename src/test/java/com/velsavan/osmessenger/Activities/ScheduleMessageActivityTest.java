package com.velsavan.osmessenger.Activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.Crypto;
import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.GroupChatActivityTest.bubble;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a message scheduled from the drawer for a person and a group of the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMessageActivityTest {
    private static final String ALICE = "a1b2c3d4e5f6g7h8";
    private static final String BUDI = "b2c3d4e5f6g7h8i9";

    @Test
    public void theScheduleIsStoredForEachChosenRecipient() throws Exception {
        StubServer server = TestSupport.server();
        State.Group group;
        synchronized (server.state) {
            server.state.reset();
            server.state.newPersonalMessage(BUDI, ALICE, "halo");
            group = server.state.newGroup("Kantor", ALICE);
        }
        TestSupport.login("6281200000001", "secret01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = main.findViewById(R.id.chat_list_recyclerview);
        TestSupport.waitFor(() -> bubble(chats, "Budi Santoso") != null && bubble(chats, "Kantor") != null);
        ((NavigationView) main.findViewById(R.id.navigation_drawer_bottom)).getMenu().performIdentifierAction(R.id.nav_schedule_message, 0);

        ScheduleMessageRecipientActivity recipients = Robolectric.buildActivity(ScheduleMessageRecipientActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = recipients.findViewById(R.id.recyclerRecipientSchedule);
        tap(list, bubble(list, "Budi Santoso"));
        tap(list, bubble(list, "Kantor"));
        Field mode = ScheduleMessageRecipientActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(recipients)).getMenu().performIdentifierAction(R.id.item_set_member, 0);

        ScheduleMessageActivity schedule = Robolectric.buildActivity(ScheduleMessageActivity.class,
                shadowOf(recipients).getNextStartedActivity()).setup().get();
        View fab = schedule.findViewById(R.id.fab_schedule);
        fab.performClick();
        assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) schedule.findViewById(R.id.schedule_message_body)).setText("Rapat besok pagi");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(schedule, day);
        fab.performClick();
        assertEquals("Schedule date time cannot be same or older than current date time", ShadowToast.getTextOfLatestToast());

        day.add(Calendar.DAY_OF_MONTH, 2);
        pick(schedule, day);
        fab.performClick();
        TestSupport.waitFor(() -> shadowOf(schedule).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        String at = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH) + " 09:30:00";
        assertEquals("Your message will be send_mark at " + at, ShadowToast.getTextOfLatestToast());
        List<String> stored = new ArrayList<>();
        synchronized (server.state) {
            for (State.Schedule s : server.state.schedules.values()) {
                String key = s.isGroup == 1 ? s.recipient.substring(0, 16) : ALICE.substring(0, 8) + s.recipient.substring(0, 8);
                stored.add(s.sender + ">" + s.recipient + ":" + s.isGroup + ":" + Crypto.decrypt(s.message, key, s.iv) + "@" + s.dateTime);
            }
        }
        assertEquals(2, stored.size());
        assertTrue(stored.contains(ALICE + ">" + BUDI + ":0:Rapat besok pagi@" + at));
        assertTrue(stored.contains(ALICE + ">" + group.id + ":1:Rapat besok pagi@" + at));
    }

    /** Sets the day (at 09:30) through the screen's date and time pickers. */
    private static void pick(ScheduleMessageActivity schedule, Calendar day) {
        schedule.findViewById(R.id.datePickSchedule).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        schedule.findViewById(R.id.TimePickSchedule).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the row, a second after the last one. */
    private static void tap(RecyclerView list, View row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
