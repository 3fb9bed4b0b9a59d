/*
 * Picks a one-minute lock timeout from the settings list, checks that it is stored and shown in
 * the row. It then writes a close time two minutes in the past and creates MainActivity, which
 * must start LockActivity. The settings dialog writes through LockSharedPref, and MainActivity
 * reads that same store.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsavan.osmessenger.Activities.LockActivity;
import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.LockSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.velsavan.osmessenger.Activities.ChatScreen.layOut;
import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeout chosen in the settings locks the app once it has passed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theChosenLockTimeoutIsShownAndLocksTheAppOnceItHasPassed() {
        // A logged-in session is needed before the settings and main screens will open normally.
        TestSupport.login("6281200000004", "secret04");
        LockSharedPref lock = new LockSharedPref(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        RecyclerView list = settings.findViewById(R.id.recyclerViewSetting);

        // Row 4 of the settings list is the lock-timeout setting; tapping it opens a list dialog.
        tap(list, 4);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice at position 1 is the one-minute option, which is stored as duration 1.
        choices.getListView().performItemClick(null, 1, 0);
        assertEquals(1, lock.getLockTimeDuration());
        // The list is laid out again before child 4 is read, so the row shows its status after the
        // choice.
        layOut(list);
        assertEquals("1 Minute", ((TextView) list.getChildAt(4).findViewById(R.id.setting_status)).getText().toString());

        // Closed two minutes ago with a one-minute timeout: the next start shows the lock screen.
        lock.saveTimeClose(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 120000)));
        // Only create runs; the 120000 ms gap since closing exceeds the one-minute timeout, so
        // MainActivity starts the lock screen instead of showing its own content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        // Besides starting LockActivity, the lock state itself reports the session as locked.
        assertTrue(lock.checkLockSession());
    }
}
