package com.solvoza.timestampphotos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the host's media store: a provider for MediaStore's authority that holds image
 * rows (id, file path, name) and answers queries on the images table, newest id first, or for one
 * id appended to the table's URI.
 */
public class FakeMediaStore extends ContentProvider {

    private static final List<Object[]> ROWS = new ArrayList<>();
    /** Every cursor that a query returned, so a test can check that each was closed. */
    static final List<Cursor> CURSORS = new ArrayList<>();

    public static void install() {
        ROWS.clear();
        CURSORS.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a plain grey JPEG of the given size to file and adds it as the newest image row. */
    public static long addImage(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        long id = ROWS.size() + 1;
        ROWS.add(0, new Object[]{id, file.getAbsolutePath(), file.getName()});
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean oneRow = !uri.getLastPathSegment().equals("media");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : ROWS) {
            if (oneRow && (Long) row[0] != ContentUris.parseId(uri)) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID:
                        values[i] = row[0];
                        break;
                    case MediaStore.Images.Media.DATA:
                        values[i] = row[1];
                        break;
                    case MediaStore.Images.Media.DISPLAY_NAME:
                        values[i] = row[2];
                        break;
                    case MediaStore.Images.Media.ORIENTATION:
                        values[i] = 0;
                        break;
                    case MediaStore.Images.Media.MIME_TYPE:
                        values[i] = "image/jpeg";
                        break;
                    case MediaStore.Images.Media.SIZE:
                        values[i] = new File((String) row[1]).length();
                        break;
                }
            }
            cursor.addRow(values);
        }
        CURSORS.add(cursor);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
