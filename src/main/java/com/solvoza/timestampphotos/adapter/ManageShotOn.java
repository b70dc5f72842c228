/*
 * Keeps the list of ShotOn formats as one JSON array string under a single key in the app's shared
 * preferences. Each change reads the whole list, edits it in memory and writes it all back with
 * commit.
 */
package com.solvoza.timestampphotos.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solvoza.timestampphotos.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageShotOn {

    public static final String FAVORITES = "Product_Favorite";

    // These methods maintain the list of shot-ons saved as JSON in the preferences.
    public void saveShotOns(Context context, List<ShotOn> shotOns) {
        SharedPreferences.Editor editor = MyApplication.prefs.edit();
        Gson gson = new Gson();

        // Gson writes each field under its Java name, so renaming a ShotOn field leaves values
        // saved under the old name unread.
        String json = gson.toJson(shotOns);

        editor.putString(FAVORITES, json);

        editor.commit();
    }

    public void addShotOn(Context context, ShotOn shotOn) {
        List<ShotOn> shotOns = getListOfShotOn(context);
        if (shotOns == null)
            shotOns = new ArrayList<ShotOn>();
        shotOns.add(shotOn);
        saveShotOns(context, shotOns);
    }

    public void removeShotOn(Context context, ShotOn shotOn) {
        ArrayList<ShotOn> shotOns = getListOfShotOn(context);
        if (shotOns != null) {
            // remove matches by ShotOn.equals, which compares ids, so any instance with the same
            // id removes the stored entry.
            shotOns.remove(shotOn);
            saveShotOns(context, shotOns);
        }
    }

    public ArrayList<ShotOn> getListOfShotOn(Context context) {
        SharedPreferences settings;
        List<ShotOn> shotOns;

        settings = MyApplication.prefs;

        // A missing key gives null rather than an empty list, and the callers in this class check
        // for it.
        if (settings.contains(FAVORITES)) {
            String json = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            ShotOn[] items = gson.fromJson(json,
                    ShotOn[].class);

            shotOns = Arrays.asList(items);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add
            // to and remove from.
            shotOns = new ArrayList<ShotOn>(shotOns);
        } else
            return null;

        return (ArrayList<ShotOn>) shotOns;
    }

    public void updateShotOn(Context context, ShotOn shotOn, int index) {
        List<ShotOn> shotOns = getListOfShotOn(context);
        if (shotOns == null)
            shotOns = new ArrayList<ShotOn>();
        // The index counts from the end: with 5 stored items, index 0 updates the item at 4, and
        // index 4 updates the item at 0.
        int itemIndex=shotOns.size() - (index + 1);
        shotOns.set(itemIndex, shotOn);
        saveShotOns(context, shotOns);
    }
}
