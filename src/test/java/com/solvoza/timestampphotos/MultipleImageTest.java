package com.solvoza.timestampphotos;

import android.app.Activity;
import android.app.Dialog;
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

    /** Picks both images in the picker, taps the newest format, ticks replace if asked, saves and waits for the end. */
    private void stampBoth(MainActivity main, boolean replace) throws InterruptedException {
        openFromSettings(main);
        ScreensTest.pick(activity, 0, 1);

        SettingsTest.grid(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Dialog save = ShadowDialog.getLatestDialog();
        if (replace) {
            save.findViewById(R.id.chkReplaceFile).performClick();
        }
        ShadowToast.reset();
        SettingsTest.press(save, DialogInterface.BUTTON_POSITIVE);
        String done = activity.getString(R.string.txt_savedsuccess);
        EditorTest.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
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
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File[] originals = {new File(camera, "a.jpg"), new File(camera, "b.jpg")};
        for (File original : originals) {
            FakeMediaStore.addImage(original, WIDTH, HEIGHT);
        }

        stampBoth(main, false);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "timestamp").listFiles();
        assertEquals(2, saved.length);
        for (int i = 0; i < 2; i++) {
            assertTrue(saved[i].getName().endsWith(".jpg"));
            assertTrue(stamped(saved[i]));
            assertFalse(stamped(originals[i]));
        }

        stampBoth(main, true);
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "timestamp").listFiles().length);
        for (File original : originals) {
            assertTrue(stamped(original));
        }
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
