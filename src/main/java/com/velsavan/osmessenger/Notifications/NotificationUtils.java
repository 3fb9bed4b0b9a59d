/*
 * Posts, sounds and clears notifications for the given context. showNotificationMessage builds a
 * pending intent and a high-importance channel on each call, then posts under one of two fixed ids
 * chosen by group, so each new message replaces the previous one of its kind. The sound helpers
 * play the default notification tone once. The static helpers tell whether the app is in the
 * foreground and cancel everything it posted.
 */
package com.velsavan.osmessenger.Notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows, sounds and clears the app's notifications. Personal and group messages get one
 * notification each (group 0 or 1), so a group message does not replace a personal one.
 */
public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Used both to create the channel and to build the notification; on Android 8 and later the
     * two must match or nothing is shown.
     */
    private static final String CHANNEL_ID = "osmessenger_messages";
    /**
     * Any group other than 1 falls to this id: group 0 or 2 both replace notification 100.
     */
    public static final int NOTIFICATION_ID_PERSONAL = 100;
    public static final int NOTIFICATION_ID_GROUP = 101;

    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Shows a message in the tray; tapping it starts the intent. timeStamp ("yyyy-MM-dd HH:mm:ss")
     * is the time shown, now if it does not parse.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, int group) {
        // A null or empty message posts nothing and plays no sound.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Cancel-current drops an earlier pending intent with the same request code, so a tap
        // carries the newest intent's extras.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later demand a mutability flag; FLAG_IMMUTABLE exists only from API
            // 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // group is the request code, so personal and group notifications keep separate pending
        // intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, group, intent, flags);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not create another, so calling this on
            // every message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        notificationManager.notify(group == 1 ? NOTIFICATION_ID_GROUP : NOTIFICATION_ID_PERSONAL, builder.build());
    }

    public void playNotificationSound() {
        playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * Plays the same default tone as playNotificationSound; the two differ only by name.
     */
    public void playGroupNotificationSound() {
        playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    private void playSound(Uri sound) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, sound);
            // getRingtone can return null when the URI cannot be resolved, for example when no
            // default tone is set.
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound: " + e);
        }
    }

    /**
     * True unless one of the app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list means no process is known, and the method then reports background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                // pkgList holds each package running in the process, so matching the app's own
                // package name also covers its extra processes.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.pkgList != null) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the personal and group notifications together with any other notification the
        // app posted.
        notificationManager.cancelAll();
    }

    private static long getTimeMilliSec(String timeStamp) {
        try {
            // The text is read in the device's default time zone; null or any other shape throws
            // and the fallback is the current time.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp);
            return date.getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
