/*
 * Registers a silent, low-importance notification channel on Android 8.0 and later and hands out
 * one NotificationManager, fetched lazily from the application context and cached in a static
 * field shared by all callers.
 */
package com.solvoza.timestampphotos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class NotificationContext extends ContextWrapper {
    private static NotificationManager mManager;

    /**
     * Below API 26 channels don't exist, so the call does nothing; calling it again with the same
     * channel ID is accepted by the system.
     */
    public static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.solvoza.timestampphotos.SHOTONPRO", "Time Stamp Pro Channel", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);

            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    public static NotificationManager getNotificationManager() {
        // MyApplication.appContext must be set before the first call, because the lookup goes
        // through it.
        if (mManager == null) {
            mManager = (NotificationManager) MyApplication.appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return mManager;
    }

    protected NotificationContext() {
        super(null);
    }
}
