/*
 * Keeps a content observer on the external images store while the key_is_apply_on_new_photo
 * preference is on. The observer and its single-thread executor are created once per service
 * instance. Each start command checks the preference and stops the service when it is off. When
 * the service is destroyed or its task is removed while the preference is on, it sends a
 * RestartSensor broadcast.
 */
package com.solvoza.timestampphotos;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimestampService extends Service {
    /**
     * One observer per service instance. It is registered on the first enabled start and
     * unregistered in onDestroy.
     */
    PhotoStampObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (observer != null)
            getContentResolver().unregisterContentObserver(observer);
        // While auto-stamping is enabled, destruction sends the RestartSensor broadcast.
        if (MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", false)) {
            Intent broadcastIntent = new Intent("com.solvoza.timestampphotos.RestartSensor");
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // On O and later, the service goes foreground with an empty notification on the app's
        // channel. This happens before the preference check, so it is promoted even when it stops
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "com.solvoza.timestampphotos.SHOTONPRO")
                    .setContentTitle("")
                    .setContentText("").build();
            // Notification ID cannot be 0.
            startForeground(92881, notification);
        }

        // With auto-stamping off, the service stops and asks not to be restarted.
        if (!MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A further start command keeps the observer already registered, so each photo is
        // handled once.
        if (observer != null) return START_STICKY;
        // Tasks the observer submits to this executor run one at a time, in order.
        ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
        observer = new PhotoStampObserver(
                new Handler(), threadPoolExecutor);
        // true also reports changes to descendant URIs, such as individual image rows.
        getContentResolver().
                registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Sends the same restart broadcast when the app's task is swiped away.
        if (MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", false)) {
            Intent broadcastIntent = new Intent("com.solvoza.timestampphotos.RestartSensor");
            sendBroadcast(broadcastIntent);
        }
        super.onTaskRemoved(rootIntent);
    }
}
