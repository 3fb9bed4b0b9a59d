package com.velsavan.osmessenger.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The device's last known position ("latitudeGps", "longitudeGps"), kept by LocationService;
 * "0.0" for both until a position is known, which the chats' location picker treats as unknown.
 */
public class GpsLocationSharedPref {
    private static final String PREF_NAME = "OsMessengerGpsLocation";
    public static final String KEY_LATITUDE = "latitudeGps";
    public static final String KEY_LONGITUDE = "longitudeGps";

    private SharedPreferences pref;

    public GpsLocationSharedPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLocationValues(String latitude, String longitude) {
        pref.edit().putString(KEY_LATITUDE, latitude).putString(KEY_LONGITUDE, longitude).commit();
    }

    public HashMap<String, String> getLocationValues() {
        HashMap<String, String> location = new HashMap<>();
        location.put(KEY_LATITUDE, pref.getString(KEY_LATITUDE, "0.0"));
        location.put(KEY_LONGITUDE, pref.getString(KEY_LONGITUDE, "0.0"));
        return location;
    }
}
