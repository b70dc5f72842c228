package com.solvoza.timestampphotos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives com.solvoza.timestampphotos.RestartSensor, which TimestampService sends when it is
 * destroyed or its task is removed while auto-stamping is on, and starts the service again.
 */
public class RestartSensorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // From API 26 it must be started as a foreground service, as MainActivity does.
        Intent serviceIntent = new Intent(context, TimestampService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
