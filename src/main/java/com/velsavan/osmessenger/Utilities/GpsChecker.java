package com.velsavan.osmessenger.Utilities;

import android.content.Context;
import android.location.LocationManager;

/**
 * The chats ask the user to turn on location in high accuracy mode when cekGps() is true, i.e.
 * when the GPS provider is off.
 */
public class GpsChecker {
    private Context context;

    public GpsChecker(Context context) {
        this.context = context;
    }

    public boolean cekGps() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
