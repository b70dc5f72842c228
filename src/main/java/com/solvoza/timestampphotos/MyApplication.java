/*
 * Sets up process-wide static state in onCreate, before any activity or service runs. It stores
 * the application context and the default shared preferences, creates the notification channel and
 * builds the marketing manager.
 */
package com.solvoza.timestampphotos;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvoza.timestampphotos.marketing.MarketingManager;

public class MyApplication extends Application {
    public static Context appContext;
    public static SharedPreferences prefs;
    public static MainActivity mainActivity;
    public static MarketingManager marketing;
    /**
     * Kept only in memory, so it starts at 0 in each new process. The first findNewImageId call
     * then treats the newest image as new if its id is positive.
     */
    private static int lastImageId;

    public static int getLastImageId() {
        return lastImageId;
    }

    public static void setLastImageId(int lastImageId) {
        MyApplication.lastImageId = lastImageId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        NotificationContext.createNotificationChannel();
        marketing = new MarketingManager();
    }
}
