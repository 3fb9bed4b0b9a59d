package com.velsavan.osmessenger.Utilities;

import android.app.Application;
import android.content.Intent;

import com.velsavan.osmessenger.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        SessionLoginSharedPref other = new SessionLoginSharedPref(app);
        assertTrue(other.checkLogin());
        assertFalse(other.checkVerify());
        other.updateVerificationStatus(true);
        assertTrue(session.checkVerify());
        HashMap<String, String> user = session.getUserDetails();
        assertEquals("u-123", user.get("user_id"));
        assertEquals("budi", user.get("nama"));
        assertEquals("token-1", user.get("access_token"));
        assertEquals("+62811000111", user.get("user_phone_number"));

        session.logoutUser();
        assertFalse(other.checkLogin());
        assertFalse(other.checkVerify());
        assertNull(other.getUserDetails().get("access_token"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void lockTimeoutIsOffUntilSetAndTheLockHoldsAcrossScreensUntilUnlocked() {
        LockSharedPref lock = new LockSharedPref(app);
        // a fresh install: no timeout (MainActivity only locks for a duration > 0) and no close time
        assertEquals(0, lock.getLockTimeDuration());
        assertNull(lock.getTimeClose());
        assertFalse(lock.checkLockSession());

        lock.setLockTimeDurationSetting(5);
        lock.saveTimeClose("2024-03-01 10:00:00");
        lock.createLockSession();
        LockSharedPref lockScreen = new LockSharedPref(app);
        assertEquals(5, lockScreen.getLockTimeDuration());
        assertEquals("2024-03-01 10:00:00", lockScreen.getTimeClose());
        assertTrue(lockScreen.checkLockSession());
        lockScreen.unlockSession();
        assertFalse(lock.checkLockSession());
    }
}
