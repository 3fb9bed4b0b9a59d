/*
 * Stand-in for Sinch's MissingPermissionException (Sinch RTC SDK 3.x), which no registry here serves:
 * thrown when a call is placed or answered while the app lacks a permission that calls need.
 */
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {
    private final String requiredPermission;

    public MissingPermissionException(String requiredPermission) {
        super("Missing permission: " + requiredPermission);
        this.requiredPermission = requiredPermission;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}
