/*
 * Detects a newly added photo by comparing the newest MediaStore image id with the id kept in
 * MyApplication, then loads that image's row. findNewImageId must run before getImageInfo, because
 * it sets the lastImageId field that getImageInfo looks up. Each call to findNewImageId also
 * updates the shared id in MyApplication, so an image is reported at most once per process.
 */
package com.solvoza.timestampphotos;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

public class LatestImageQuery {
    /**
     * Newest id seen by the last findNewImageId call. It stays 0 until a query returns a row.
     */
    private int lastImageId;

    public int findNewImageId() {
        int result = -1;
        final String[] IMAGE_PROJECTION = {
                "_id", "orientation"
        };
        // Sorting by _id descending puts the most recently inserted image first, so only the first
        // row is read.
        Cursor imageCursor = MyApplication.appContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null, null, "_id DESC");
        if (imageCursor.moveToFirst()) {
            lastImageId = imageCursor.getInt(imageCursor.getColumnIndex("_id"));
            // Example: with 120 stored and a newest id of 125, the result becomes 125 and 125 is
            // stored. A second call that still sees 125 returns -1.
            if (lastImageId > MyApplication.getLastImageId()) {
                String orientation = imageCursor.getString(imageCursor.getColumnIndex("orientation"));
                // A null orientation leaves the result at -1, but the id is still recorded below,
                // so that image is not offered again.
                if (orientation != null) {
                    result = lastImageId;
                }
                MyApplication.setLastImageId(lastImageId);
            } else {
                MyApplication.setLastImageId(lastImageId);
            }
        }
        imageCursor.close();
        return result;
    }

    public ImageInfo getImageInfo() {
        Cursor c = null;
        Uri imageUri;
        // Repeats the query until the row is present, so the call does not return while the image
        // is missing from the store. A cursor that finds no row is closed before the next try.
        do {
            if (c != null) c.close();
            String[] filePathColumn = {MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
            };
            imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastImageId);
            c = MyApplication.appContext.getContentResolver().query(imageUri, filePathColumn,
                    null, null, null);
        } while (!c.moveToFirst());

        ImageInfo info = new ImageInfo();
        info.prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        info.imageId = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        info.path = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        info.displayName = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        info.mimeType = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
        info.size = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        c.close();

        return info;
    }
}
