/*
 * Stand-in for PermissionHelper (com.master.permissionhelper), which no registry here serves: asks the
 * platform for a set of runtime permissions with a request code and, from the activity's
 * onRequestPermissionsResult, tells the PermissionCallback whether they were granted, denied, or denied
 * for good ("don't ask again", so the platform no longer shows the question).
 */
package com.master.permissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /** Answers at once when every permission is already held, else asks the platform. */
    public void request(PermissionCallback callback) {
        this.callback = callback;
        if (hasPermissions()) {
            callback.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** To be called from the activity's onRequestPermissionsResult; other request codes are ignored. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        boolean denied = grantResults.length == 0;
        boolean deniedForGood = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    deniedForGood = true;
                }
            }
        }
        if (!denied) {
            callback.onPermissionGranted();
        } else if (deniedForGood) {
            callback.onPermissionDeniedBySystem();
        } else {
            callback.onPermissionDenied();
        }
    }

    public boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionDeniedBySystem();
    }
}
