/*
 * Runs TimestampService under Robolectric against a fake media store, with auto-stamping switched
 * on and a camera folder stored in prefs. Each test starts the service, then does one of three
 * things: adds an image row and notifies observers, starts it twice, or destroys it. It then
 * advances the main looper and checks the photo's bytes and pixels, toasts, scan broadcasts,
 * cursors or the restart broadcast.
 */
package com.solvoza.timestampphotos;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoStampTest {

    private Application app;
    private File cameraFolder;

    @Before
    public void seedFormatsAndSwitchOn() {
        // MainActivity is set up first so the app's start-up has run before the preferences below
        // are written.
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        cameraFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", true)
                .putString("key_camera_folder_path", cameraFolder + "/").commit();
        MyApplication.setLastImageId(0);
        // Running AsyncTask work on the calling thread makes the stamp finish inside the looper
        // idle, so checks after addPhoto see the written file.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FakeMediaStore.install();
    }

    private ServiceController<TimestampService> startService() {
        // Calls create and then onStartCommand with no flags and start id 1.
        return Robolectric.buildService(TimestampService.class).create().startCommand(0, 1);
    }

    /** Adds a new image row, tells the media store's observers, runs the stamp posted 5 s later; returns the bytes first written. */
    private byte[] addPhoto(File file) throws Exception {
        FakeMediaStore.addImage(file, 800, 600);
        // Read after the row is added but before the looper runs, so these are the unstamped bytes
        // that a later comparison uses.
        byte[] written = Files.readAllBytes(file.toPath());
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Moving the clock 5 s forward runs the delayed stamp; the second idle runs whatever it
        // posted, such as the toast.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return written;
    }

    /** J10: a new photo in the camera folder is stamped in place, the scanner is told, a toast shows and the queries are closed. */
    @Test
    public void newPhotoInChosenFolderIsStampedInPlace() throws Exception {
        startService();
        File photo = new File(cameraFolder, "IMG_1.jpg");
        addPhoto(photo);

        assertEquals(app.getString(R.string.txt_shotonadded), ShadowToast.getTextOfLatestToast());
        // The first broadcast is the scan request, and its path must be the photo's own, showing
        // the stamp went into the same file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(photo.getAbsolutePath(), scan.getData().getPath());
        Bitmap stamped = BitmapFactory.decodeStream(new FileInputStream(photo));
        assertEquals(800, stamped.getWidth());
        assertEquals(600, stamped.getHeight());
        int light = 0;
        // Counts bright-red pixels in a 240 by 40 box from x 160, between 160 and 120 px above the
        // bottom edge; more than 100 means date text was drawn there.
        for (int x = 160; x < 400; x++) {
            for (int y = 600 - 160; y < 600 - 120; y++) {
                if (Color.red(stamped.getPixel(x, y)) > 200) light++;
            }
        }
        assertTrue("date text drawn at bottom-left", light > 100);
        // One photo leads to exactly two queries on the fake store, and each returned cursor must
        // be closed.
        assertEquals(2, FakeMediaStore.CURSORS.size());
        for (Cursor cursor : FakeMediaStore.CURSORS) {
            assertTrue(cursor.isClosed());
        }
    }

    /** J10 rule: a second start command keeps one observer, so each photo is stamped once. */
    @Test
    public void secondStartKeepsOneObserver() {
        // A second start command, id 2, goes to the same service instance.
        startService().startCommand(0, 2);
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    /** J10 rule: a new image outside the camera folder stays untouched. */
    @Test
    public void photoOutsideChosenFolderIsLeftAlone() throws Exception {
        startService();
        File other = new File(Environment.getExternalStorageDirectory(), "Pictures/IMG_2.jpg");
        byte[] before = addPhoto(other);

        assertArrayEquals(before, Files.readAllBytes(other.toPath()));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** J10 error path: with the switch off the service stops itself and asks not to be restarted. */
    @Test
    public void serviceStopsItselfWhenSwitchIsOff() {
        MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", false).commit();
        TimestampService service = Robolectric.buildService(TimestampService.class).create().get();

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** J10 restart: destroying the service while on broadcasts RestartSensor, whose receiver starts it again. */
    @Test
    public void destroyWhileOnRestartsService() {
        startService().destroy();

        Intent restart = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.solvoza.timestampphotos.RestartSensor", restart.getAction());
        // The receiver runs only when the looper idles; only then does the started-service record
        // appear.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimestampService.class.getName(), started.getComponent().getClassName());
    }
}
