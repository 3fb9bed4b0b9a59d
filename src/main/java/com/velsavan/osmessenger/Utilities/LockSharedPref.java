package com.velsavan.osmessenger.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app lock: whether the lock screen is due, the lock timeout in minutes (0 means no timeout),
 * and when the app was last closed ("yyyy-MM-dd HH:mm:ss", null before the first close).
 * MainActivity compares the close time plus the timeout with now.
 */
public class LockSharedPref {
    private static final String PREF_NAME = "OsMessengerLock";
    private static final String KEY_LOCKED = "lock_session";
    private static final String KEY_DURATION = "lock_time_duration";
    private static final String KEY_TIME_CLOSE = "time_close";
    private static final String KEY_SCREEN_OF_LOCK = "screen_of_lock";

    private SharedPreferences pref;

    public LockSharedPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean checkLockSession() {
        return pref.getBoolean(KEY_LOCKED, false);
    }

    public void createLockSession() {
        pref.edit().putBoolean(KEY_LOCKED, true).commit();
    }

    public void unlockSession() {
        pref.edit().putBoolean(KEY_LOCKED, false).commit();
    }

    public int getLockTimeDuration() {
        return pref.getInt(KEY_DURATION, 0);
    }

    public void setLockTimeDurationSetting(int minutes) {
        pref.edit().putInt(KEY_DURATION, minutes).commit();
    }

    public String getTimeClose() {
        return pref.getString(KEY_TIME_CLOSE, null);
    }

    public void saveTimeClose(String timeClose) {
        pref.edit().putString(KEY_TIME_CLOSE, timeClose).commit();
    }

    public void saveScreenOfLock(boolean screenOfLock) {
        pref.edit().putBoolean(KEY_SCREEN_OF_LOCK, screenOfLock).commit();
    }
}
