package com.velsavan.osmessenger.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velsavan.osmessenger.Activities.LoginActivity;

import java.util.HashMap;

/**
 * The login session: the user's id, name, phone number and access token, whether the user is
 * logged in, and whether the login has been verified with the code sent to the phone.
 */
public class SessionLoginSharedPref {
    private static final String PREF_NAME = "OsMessengerLoginSession";
    private static final String IS_LOGIN = "is_login";
    private static final String IS_VERIFIED = "is_verified";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_NAME = "nama";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_PHONE_NUMBER = "user_phone_number";

    private SharedPreferences pref;
    private Context context;

    public SessionLoginSharedPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves a new login; it still has to be verified.
     */
    public void createLoginSession(String userId, String name, String phone, String accessToken) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putBoolean(IS_VERIFIED, false)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_NAME, name)
                .putString(KEY_PHONE_NUMBER, phone)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, null));
        user.put(KEY_PHONE_NUMBER, pref.getString(KEY_PHONE_NUMBER, null));
        return user;
    }

    public boolean checkLogin() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean checkVerify() {
        return pref.getBoolean(IS_VERIFIED, false);
    }

    public void updateVerificationStatus(boolean verified) {
        pref.edit().putBoolean(IS_VERIFIED, verified).commit();
    }

    public void updatePhoneNumber(String phone) {
        pref.edit().putString(KEY_PHONE_NUMBER, phone).commit();
    }

    /**
     * Clears the session and opens the login screen as the only screen of a new task (the callers
     * include services).
     */
    public void logoutUser() {
        pref.edit().clear().commit();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
