/*
 * Schedules one message for a person and a group chosen from the chat list. It then checks the
 * refusals and what the stub server stores. The server is seeded so that MainActivity lists both
 * chats. The drawer leads to the recipient screen, which leads to the schedule screen, each built
 * from the intent the previous screen started. An empty body and then a date in the past are
 * refused with toasts, and a date tomorrow is accepted. Each stored schedule is then decrypted
 * with a key made from the ids and compared against the expected entries.
 */
package com.velsavan.osmessenger.Activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.Crypto;
import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.chooseAction;
import static com.velsavan.osmessenger.Activities.ChatScreen.row;
import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message scheduled from the drawer for a person and a group of the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMessageActivityTest {

    @Test
    public void theScheduleIsStoredForEachChosenRecipient() throws Exception {
        StubServer server = TestSupport.server();
        State.Group group;
        synchronized (server.state) {
            server.state.reset();
            // A personal message from BUDI gives ALICE's chat list a row for Budi. The new group
            // adds the "Kantor" row.
            server.state.newPersonalMessage(BUDI, ALICE, "halo");
            group = server.state.newGroup("Kantor", ALICE);
        }
        TestSupport.login("6281200000001", "secret01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = main.findViewById(R.id.chat_list_recyclerview);
        // The drawer is used only after both chat rows have loaded, because the recipient screen
        // lists these same chats.
        TestSupport.waitFor(() -> row(chats, "Budi Santoso") != null && row(chats, "Kantor") != null);
        ((NavigationView) main.findViewById(R.id.navigation_drawer_bottom)).getMenu().performIdentifierAction(R.id.nav_schedule_message, 0);

        ScheduleMessageRecipientActivity recipients = Robolectric.buildActivity(ScheduleMessageRecipientActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = recipients.findViewById(R.id.recyclerRecipientSchedule);
        tap(list, row(list, "Budi Santoso"));
        tap(list, row(list, "Kantor"));
        // Confirming the two recipients starts the schedule screen.
        chooseAction(recipients, R.id.item_set_member);

        ScheduleMessageActivity schedule = Robolectric.buildActivity(ScheduleMessageActivity.class,
                shadowOf(recipients).getNextStartedActivity()).setup().get();
        View fab = schedule.findViewById(R.id.fab_schedule);
        fab.performClick();
        // The empty body is checked first, before any date is set.
        assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) schedule.findViewById(R.id.schedule_message_body)).setText("Rapat besok pagi");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(schedule, day);
        fab.performClick();
        assertEquals("Schedule date time cannot be same or older than current date time", ShadowToast.getTextOfLatestToast());

        // Yesterday plus two days is tomorrow, which is accepted.
        day.add(Calendar.DAY_OF_MONTH, 2);
        pick(schedule, day);
        fab.performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(schedule).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        // Calendar months start at 0, hence the +1. Nothing is zero-padded: month index 2 and day
        // 5 give "-3-5", followed by " 09:30:00".
        String at = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH) + " 09:30:00";
        assertEquals("Your message will be send_mark at " + at, ShadowToast.getTextOfLatestToast());
        List<String> stored = new ArrayList<>();
        synchronized (server.state) {
            for (State.Schedule s : server.state.schedules.values()) {
                // A group key is the first 16 characters of the group id. A personal key is the
                // first 8 characters of the sender ALICE plus the first 8 of the recipient, so it
                // is 16 characters either way.
                String key = s.isGroup == 1 ? s.recipient.substring(0, 16) : ALICE.substring(0, 8) + s.recipient.substring(0, 8);
                // Each schedule is flattened to sender>recipient:isGroup:plaintext@dateTime, so
                // one contains() check covers every field.
                stored.add(s.sender + ">" + s.recipient + ":" + s.isGroup + ":" + Crypto.decrypt(s.message, key, s.iv) + "@" + s.dateTime);
            }
        }
        // One schedule is stored for each of the two chosen recipients.
        assertEquals(2, stored.size());
        assertTrue(stored.contains(ALICE + ">" + BUDI + ":0:Rapat besok pagi@" + at));
        assertTrue(stored.contains(ALICE + ">" + group.id + ":1:Rapat besok pagi@" + at));
    }

    /** Sets the day (at 09:30) through the screen's date and time pickers. */
    private static void pick(ScheduleMessageActivity schedule, Calendar day) {
        // The date dialog is opened by the screen itself, so it is read back as the latest dialog.
        schedule.findViewById(R.id.datePickSchedule).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback before the time dialog is opened;
        // otherwise the latest dialog could still be the date picker.
        shadowOf(Looper.getMainLooper()).idle();
        schedule.findViewById(R.id.TimePickSchedule).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is always 09:30, which is the time part expected in the stored dateTime and in
        // the toast.
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
