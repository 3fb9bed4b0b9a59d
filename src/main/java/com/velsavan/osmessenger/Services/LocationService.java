/*
 * Writes the device position into shared preferences while the service runs. On each start it
 * checks the fine-location permission and, if it is granted, walks the network and GPS providers.
 * For each enabled provider it stores the provider's last known fix at once, then registers this
 * object for updates. onLocationChanged is the only place that writes values. onDestroy removes
 * the registration.
 */
package com.velsavan.osmessenger.Services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.velsavan.osmessenger.Utilities.GpsLocationSharedPref;

/**
 * Keeps the device's last known position in GpsLocationSharedPref ("latitudeGps", "longitudeGps"),
 * which the chat list, the chats and NearbyActivity send to the server. MainActivity starts it when
 * it is not running; without the location permission it stops at once.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * A provider reports a new fix only after at least 60 seconds and 10 metres of movement since
     * the last one it reported.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private LocationManager locationManager;
    private GpsLocationSharedPref locationSharedPref;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requesting updates without this permission throws a SecurityException. Stopping here
        // leaves locationManager null, which onDestroy checks for.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        locationSharedPref = new GpsLocationSharedPref(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Network comes before GPS in this array. If both have a last known fix, the GPS one is
        // written second and stays in preferences.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    // Stores a value right away instead of waiting for the first update, which can
                    // take a minute or more.
                    onLocationChanged(last);
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            }
        }
        // Asks the system to recreate the service after it is killed. The permission check then
        // runs again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are stored as decimal strings, for example 48.8566 becomes
        // "48.8566".
        locationSharedPref.setLocationValues(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Left empty, so a provider switched on after start is not registered until onStartCommand
     * runs again.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
