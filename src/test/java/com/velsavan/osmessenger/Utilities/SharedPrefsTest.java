/*
 * Exercises the stored session and lock settings against the Robolectric application. The login
 * test writes through one SessionLoginSharedPref and reads through another, which proves the state
 * lives in shared storage and not in the object. It then checks that logout wipes that state and
 * starts LoginActivity as a fresh task. The lock test builds MainActivity and uses
 * startsLockScreen to see whether it asks for LockActivity, first with no timeout and then with a
 * timeout that hasn't yet run out.
 */
package com.velsavan.osmessenger.Utilities;

import android.app.Application;
import android.content.Intent;

import com.velsavan.osmessenger.Activities.LockActivity;
import com.velsavan.osmessenger.Activities.LoginActivity;
import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginIsUnverifiedUntilTheCodeAndLogoutClearsItAndOpensLogin() {
        SessionLoginSharedPref session = new SessionLoginSharedPref(app);
        assertFalse(session.checkLogin());
        session.createLoginSession("u-123", "budi", "+62811000111", "token-1");

        // A second instance over the same application sees the login the first one wrote, and
        // later writes go both ways.
        SessionLoginSharedPref other = new SessionLoginSharedPref(app);
        assertTrue(other.checkLogin());
        assertFalse(other.checkVerify());
        // Being logged in and being verified are separate flags, so a session stays unverified
        // until this call.
        other.updateVerificationStatus(true);
        assertTrue(session.checkVerify());
        HashMap<String, String> user = session.getUserDetails();
        assertEquals("u-123", user.get("user_id"));
        assertEquals("budi", user.get("nama"));
        assertEquals("token-1", user.get("access_token"));
        assertEquals("+62811000111", user.get("user_phone_number"));

        // Logout must clear the login, the verification flag and the user details. It must also
        // start LoginActivity.
        session.logoutUser();
        assertFalse(other.checkLogin());
        assertFalse(other.checkVerify());
        assertNull(other.getUserDetails().get("access_token"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Only the two task flags are masked out and compared, so any other flags on the intent
        // don't affect the result.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void mainActivityLocksNeitherWithoutATimeoutNorBeforeItHasPassed() {
        TestSupport.login("6281200000002", "secret02");
        LockSharedPref lock = new LockSharedPref(app);
        // A fresh LockSharedPref reports 0 minutes, and with that MainActivity must not open the
        // lock screen.
        assertEquals(0, lock.getLockTimeDuration());
        assertFalse(startsLockScreen());

        // a five-minute timeout, closed one minute ago (the pattern MainActivity.onDestroy saves)
        lock.setLockTimeDurationSetting(5);
        // The close time lies 60000 ms (one minute) in the past, which is inside the five-minute
        // timeout. So neither MainActivity nor checkLockSession may treat the app as locked.
        lock.saveTimeClose(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000)));
        assertFalse(startsLockScreen());
        assertFalse(lock.checkLockSession());
    }

    /**
     * Creates MainActivity and drains every intent it started, looking for one aimed at
     * LockActivity. Intents without a component are passed over.
     */
    private boolean startsLockScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            if (next.getComponent() != null && LockActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
