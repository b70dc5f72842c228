package com.solvoza.timestampphotos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultipleImageTest {

    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;

    private MultipleImageHandlerActivity activity;
    private ShadowActivity.IntentForResult picker;

    /** Opens the many-photos screen from the settings row; it starts the picker at once (multi, limit 100, request 10). */
    private void openFromSettings(MainActivity main) {
        SettingsTest.click(main, R.id.viewMultipleFiles);
        activity = Robolectric.buildActivity(MultipleImageHandlerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        picker = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(10, picker.requestCode);
        assertEquals(100, picker.intent.getIntExtra("imagepicker.limit", 0));
    }

    /** Picks the rows in the picker, taps the newest format, ticks replace if asked and saves. */
    private void save(MainActivity main, boolean replace, int... rows) {
        openFromSettings(main);
        ScreensTest.pick(activity, rows);

        SettingsTest.grid(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Dialog save = ShadowDialog.getLatestDialog();
        if (replace) {
            save.findViewById(R.id.chkReplaceFile).performClick();
        }
        ShadowToast.reset();
        SettingsTest.press(save, DialogInterface.BUTTON_POSITIVE);
    }

    /** Saves both images and waits for the toast with that text; the screen closes. */
    private void stampBoth(MainActivity main, boolean replace, int toast) throws InterruptedException {
        save(main, replace, 0, 1);
        String done = activity.getString(toast);
        EditorTest.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "timestamp");
    }

    private static File[] addImages(int count, int width, int height) throws IOException {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + i + ".jpg");
            FakeMediaStore.addImage(files[i], width, height);
        }
        return files;
    }

    /** True when the file is a JPEG of the source size, grey in a corner, with bright date text on the baseline height-120 from x 160. */
    private static boolean stamped(File file) throws IOException {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        assertEquals(WIDTH, bitmap.getWidth());
        assertEquals(HEIGHT, bitmap.getHeight());
        assertEquals(Color.red(Color.GRAY), Color.red(bitmap.getPixel(10, 10)), 8);
        for (int x = 160; x < 400; x++) {
            for (int y = HEIGHT - 145; y < HEIGHT - 120; y++) {
                if (Color.red(bitmap.getPixel(x, y)) > 220) {
                    return true;
                }
            }
        }
        return false;
    }

    /** J8: both picked photos are stamped with the tapped format, as new JPEGs in timestamp/ or, with replace, over the originals. */
    @Test
    public void stampsEveryPickedPhoto() throws Exception {
        MainActivity main = SettingsTest.openSettings();
        FakeMediaStore.install();
        File[] originals = addImages(2, WIDTH, HEIGHT);

        stampBoth(main, false, R.string.txt_savedsuccess);
        File[] saved = folder().listFiles();
        assertEquals(2, saved.length);
        for (int i = 0; i < 2; i++) {
            assertTrue(saved[i].getName().endsWith(".jpg"));
            assertTrue(stamped(saved[i]));
            assertFalse(stamped(originals[i]));
            assertTrue(EditorTest.scanned().contains(saved[i].getAbsolutePath()));
        }

        stampBoth(main, true, R.string.txt_savedsuccess);
        assertEquals(2, folder().listFiles().length);
        for (File original : originals) {
            assertTrue(stamped(original));
        }
    }

    /** J8 error paths: a blocked folder reports the failed save; taken names are never overwritten. */
    @Test
    public void failedSaveIsReportedAndTakenNamesKept() throws Exception {
        MainActivity main = SettingsTest.openSettings();
        FakeMediaStore.install();
        File[] originals = addImages(2, WIDTH, HEIGHT);
        assertTrue(folder().createNewFile());
        stampBoth(main, false, R.string.txt_savefailed);

        assertTrue(folder().delete() && folder().mkdir());
        EditorTest.takeEveryName(folder());
        stampBoth(main, false, R.string.txt_savedsuccess);
        assertEquals(10002, folder().list().length);
        EditorTest.assertEveryNameKept(folder());
        assertTrue(stamped(new File(folder(), "Image-10000.jpg")));
        assertTrue(stamped(new File(folder(), "Image-10001.jpg")));
        assertFalse(stamped(originals[0]));
    }

    /** J8 cancel: Cancel in the progress dialog closes the screen and stops the batch after the image in hand. */
    @Test
    public void cancelStopsTheBatch() throws Exception {
        MainActivity main = SettingsTest.openSettings();
        FakeMediaStore.install();
        addImages(10, 2000, 1500);
        save(main, false, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        FilenameFilter jpeg = (dir, name) -> name.endsWith(".jpg");
        EditorTest.waitFor(() -> folder().list(jpeg) != null && folder().list(jpeg).length > 0);

        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        EditorTest.waitForTasks();
        assertTrue(folder().list(jpeg).length < 10);
    }

    /** J8 error path: nothing picked shows the "must pick" toast and closes the screen. */
    @Test
    public void nothingPickedCloses() {
        openFromSettings(SettingsTest.openSettings());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.txt_mustpic), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
