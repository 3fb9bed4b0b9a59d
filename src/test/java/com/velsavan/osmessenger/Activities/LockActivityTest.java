/*
 * Logs in through TestSupport, turns the lock session on and then drives LockActivity's password
 * field and unlock button. A wrong password must leave the lock session set, keep the activity
 * open and show the server's refusal as a toast. The right password must finish the activity and
 * clear the lock session. Both attempts run in order on one activity, so the second starts from
 * the lock that the first left in place.
 */
package com.velsavan.osmessenger.Activities;

import android.widget.EditText;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.LockSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lock screen shows the server's refusal of a wrong password and lifts the lock on the right one. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Test
    public void aWrongPasswordKeepsTheLockAndTheRightOneLiftsIt() {
        TestSupport.login("6281200000004", "secret04");
        LockSharedPref lock = new LockSharedPref(RuntimeEnvironment.getApplication());
        lock.createLockSession();
        LockActivity activity = Robolectric.setupActivity(LockActivity.class);
        EditText password = activity.findViewById(R.id.lock_password);

        password.setText("secret05");
        activity.findViewById(R.id.lock_unlock).performClick();
        // The server's answer comes back asynchronously, so the test waits for a toast before
        // reading it; an immediate check could find no toast yet.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.checkLockSession());
        assertFalse(activity.isFinishing());

        password.setText("secret04");
        activity.findViewById(R.id.lock_unlock).performClick();
        // The only sign of a successful unlock that the test can see is the activity finishing, so
        // it waits for that before checking the session.
        TestSupport.waitFor(activity::isFinishing);
        assertFalse(lock.checkLockSession());
    }
}
