/*
 * The bind goes through the application context, so the connection is tied to the application
 * rather than to one screen. The stored binder is what subclasses reach, and it is cleared again
 * when the service drops. isMyServiceRunning stands apart from the binding and looks a service up
 * by class name among those the system reports running.
 */
package com.velsavan.osmessenger.Utilities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.velsavan.osmessenger.Services.SinchService;

/**
 * Base of the screens that need the call client: binds SinchService when created and hands its
 * interface on through getSinchServiceInterface() (null until bound); onServiceConnected() is the
 * hook that runs once it is bound.
 */
public abstract class CustomBaseActivity extends AppCompatActivity implements ServiceConnection {

    private SinchService.SinchServiceInterface mSinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service when it is not running yet. This activity is passed
        // as the ServiceConnection, so the callbacks below receive the binder.
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder of any other type is ignored, which leaves the interface null and the hook
        // unrun.
        if (iBinder instanceof SinchService.SinchServiceInterface) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mSinchServiceInterface = null;
    }

    protected void onServiceConnected() {
        // for subclasses
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name. Integer.MAX_VALUE asks for every service
            // the system will list.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
