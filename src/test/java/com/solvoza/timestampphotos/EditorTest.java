/*
 * Drives ImageHandlerActivity under Robolectric. Each test seeds a fake media store with an 800 by
 * 600 photo, launches the main screen, taps a format row and builds the editor from the intent
 * that tap started. Tests then pick a photo, press panel controls or menu items, and wait on real
 * background renders and saves through waitFor. They check preferences, toasts, written files,
 * scan broadcasts and started intents.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.jrummyapps.android.colorpicker.ColorPanelView;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.adapter.fontAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private File photo;
    private ActivityController<ImageHandlerActivity> controller;
    private ImageHandlerActivity editor;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        // Every test has this 800 by 600 photo; when it is the only image, picking index 0 selects
        // it.
        FakeMediaStore.addImage(photo, 800, 600);
    }

    /** Launches the app, taps the format row at position and builds the editor from the started intent. */
    private void openEditor(int position) {
        MainActivity main = ScreensTest.launch();
        // The tap starts the editor with key_selected_index set to the row's position, and the
        // editor is then built from exactly that intent.
        MainActivityTest.row(main, position).performClick();
        controller = Robolectric.buildActivity(ImageHandlerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        editor = controller.get();
    }

    /** Lets the renders that a test started end inside that test. */
    @After
    public void finishTasks() throws InterruptedException {
        // Without this wait, a render still running when a test ends could post to the looper or
        // touch files after the test is over.
        waitForTasks();
    }

    /** Waits until no AsyncTask runs or waits, then runs what they posted. */
    static void waitForTasks() throws InterruptedException {
        // The cast works because AsyncTask's shared pool is a ThreadPoolExecutor; its active count
        // and queue show whether any task is still running or waiting.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // This last idle delivers the results that finished tasks posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until done holds, failing after 20 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check so results posted from background threads are
            // delivered; otherwise the condition could stay false forever.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            // Once 20 s have passed the test fails with "timed out" instead of hanging on a render
            // that never ends.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The paths of the files that the media scanner was asked to scan, in order. */
    static List<String> scanned() {
        List<String> paths = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                paths.add(intent.getData().getPath());
            }
        }
        return paths;
    }

    private Bitmap preview() {
        Drawable drawable = ((ImageView) editor.findViewById(R.id.imgPreview)).getDrawable();
        // Returns null while the preview holds no bitmap, so waitForPreview(null) waits for the
        // first render.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void waitForPreview(final Bitmap old) throws InterruptedException {
        // Compares by reference: passing the bitmap shown now waits until a different bitmap
        // object is displayed.
        waitFor(() -> preview() != old);
    }

    /**
     * Searches depth-first, checking the view itself before its children in order, and returns the
     * first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AlertDialog menuDialog(int id) {
        // Calls the menu handler directly with a fake item and takes the newest dialog as the one
        // it opened.
        editor.onOptionsItemSelected(new RoboMenuItem(id));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Largest channel difference from the grey source inside the rectangle. */
    private static int maxDiffFromGrey(Bitmap image, int left, int top, int right, int bottom) {
        int max = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = image.getPixel(x, y);
                // Only red is compared with Color.GRAY's red of 136; for example, a pixel with red
                // 200 gives a difference of 64.
                max = Math.max(max, Math.abs(Color.red(pixel) - Color.red(Color.GRAY)));
            }
        }
        return max;
    }

    /** The date text sits bottom-left: baseline at height-120, x from 160. */
    private static void assertStamped(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(800, image.getWidth());
        assertEquals(600, image.getHeight());
        // On the 800 by 600 image this box spans x 160 to 300 and y 440 to 480, the band above the
        // baseline, where drawn text must move red by more than 60. The top-left 100 by 100 corner
        // must stay within 10 of grey, showing the rest of the photo is kept.
        assertTrue(maxDiffFromGrey(image, 160, 440, 300, 480) > 60);
        assertTrue(maxDiffFromGrey(image, 0, 0, 100, 100) < 10);
    }

    /** J4: the picker opens at once, lists the media store, and the tapped photo is previewed at its size. */
    @Test
    public void editorStartPicksPhotoAndRendersPreview() throws Exception {
        FakeMediaStore.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/newer.jpg"), 400, 300);
        openEditor(0);

        // peek reads the start request without removing it, unlike the get used in the next test.
        Intent started = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        ListView list = ScreensTest.contentList(picker);
        // Two rows: the photo from setUp and the newer one added here.
        assertEquals(2, list.getAdapter().getCount());
        // Picks the second row, and the 800 by 600 preview size shows it is the setUp photo, not
        // the 400 by 300 one.
        ScreensTest.pick(editor, 1);

        waitForPreview(null);
        assertEquals(800, preview().getWidth());
        assertEquals(600, preview().getHeight());
        assertFalse(editor.isFinishing());
    }

    /** J4 error path: no picked photo (request 0) shows "must pick" and closes the editor. */
    @Test
    public void editorClosesWhenNothingPicked() {
        openEditor(0);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A cancelled result with no data stands for the user leaving the picker without a choice.
        shadowOf(editor).receiveResult(started, Activity.RESULT_CANCELED, null);

        assertEquals(editor.getString(R.string.txt_mustpic), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    /** J5: bottom navigation slides the old panel out and the hide/show button toggles the current one. */
    @Test
    public void panelsSwitchAndHide() {
        openEditor(0);
        View place = editor.findViewById(R.id.viewPlaceIt);
        View size = editor.findViewById(R.id.viewSize);

        editor.findViewById(R.id.menu_size).performClick();
        // Advancing 800 ms lets the old panel's slide-out run to its end before the visibilities
        // are checked.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, place.getVisibility());
        assertEquals(View.VISIBLE, size.getVisibility());

        editor.findViewById(R.id.imgHideShowPreview).performClick();
        assertEquals(View.GONE, size.getVisibility());
        editor.findViewById(R.id.imgHideShowPreview).performClick();
        assertEquals(View.VISIBLE, size.getVisibility());
    }

    /** J5: place, size reset, X/Y target + increase, colour picker and font list each store their setting. */
    @Test
    public void panelControlsStoreSettings() {
        openEditor(0);
        editor.findViewById(R.id.txtCenter).performClick();
        assertEquals(1, MyApplication.prefs.getInt("key_placeit", 0));

        MyApplication.prefs.edit().putInt("key_size_title", 45).commit();
        editor.findViewById(R.id.imgResetSizeTitle).performClick();
        // Reset removes the key instead of writing a value, and the seek bar goes back to 30.
        assertFalse(MyApplication.prefs.contains("key_size_title"));
        assertEquals(30, ((SeekBar) editor.findViewById(R.id.seekbarSizeTitle)).getProgress());

        // Toggling the subtitle and then the title targets only the title, so increase X moves the
        // header from 50 to 51 while the subheader stays at 50.
        editor.findViewById(R.id.txtSubTitleToggle).performClick();
        editor.findViewById(R.id.txtTitleToggle).performClick();
        editor.findViewById(R.id.imgIncreaseX).performClick();
        assertEquals(51, MyApplication.prefs.getInt("key_header_position_x", 0));
        assertEquals(50, MyApplication.prefs.getInt("key_subheader_position_x", 0));

        int[] buttons = {R.id.imgColorPreviewTitle, R.id.imgColorPreviewLogo};
        int[] dialogIds = {1001, 1003};
        String[] keys = {"key_color_title", "key_color_logo"};
        int[] colors = {Color.RED, Color.GREEN};
        // Each colour button opens the shared color-picker-dialog fragment with its own id (1001
        // for the title, 1003 for the logo) and the stored colour. The dialog is dismissed before
        // the next one opens, so the tag lookup finds the new dialog.
        for (int i = 0; i < buttons.length; i++) {
            MyApplication.prefs.edit().putInt(keys[i], colors[i]).commit();
            editor.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            ColorPickerDialog opened = (ColorPickerDialog) editor.getFragmentManager().findFragmentByTag("color-picker-dialog");
            assertEquals(dialogIds[i], opened.getArguments().getInt("id"));
            assertEquals(colors[i], opened.getArguments().getInt("color"));
            opened.dismiss();
            ShadowLooper.idleMainLooper();
        }
        MyApplication.prefs.edit().putInt("key_color_subtitle", Color.BLUE).commit();
        editor.findViewById(R.id.imgColorPreviewSubTitle).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerDialog picker = (ColorPickerDialog) editor.getFragmentManager().findFragmentByTag("color-picker-dialog");
        assertEquals(1002, picker.getArguments().getInt("id"));
        assertEquals(Color.BLUE, picker.getArguments().getInt("color"));
        GridView palette = find(picker.getDialog().getWindow().getDecorView(), GridView.class);
        // Builds palette cell 1, clicks its swatch and confirms. The stored subtitle colour must
        // equal that swatch's colour, which the check shows is not the starting blue.
        ColorPanelView swatch = find(palette.getAdapter().getView(1, null, palette), ColorPanelView.class);
        swatch.performClick();
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(Color.BLUE, swatch.getColor());
        assertEquals(swatch.getColor(), MyApplication.prefs.getInt("key_color_subtitle", 0));

        editor.findViewById(R.id.imgFontHeader).performClick();
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(fonts.getAdapter() instanceof fontAdapter);
        // Row 3 of the fontAdapter list is stored as title font index 3.
        fonts.performItemClick(null, 3, 3);
        assertEquals(3, MyApplication.prefs.getInt("key_title_font_index", 0));
    }

    /** J6: save writes a stamped JPEG into timestamp/, and share then sends it through the FileProvider. */
    @Test
    public void saveWritesStampedJpegThatShareSends() throws Exception {
        openEditor(0);
        ScreensTest.pick(editor, 0);
        waitForPreview(null);

        // Confirms the save dialog; the save runs in the background, so the test waits for the
        // success toast.
        menuDialog(R.id.action_save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File folder = new File(Environment.getExternalStorageDirectory(), "timestamp");
        final String saved = editor.getString(R.string.txt_savedsuccess);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertStamped(files[0]);
        // The scanner is asked about exactly the saved file and nothing else.
        assertEquals(Collections.singletonList(files[0].getAbsolutePath()), scanned());

        // Clears the activities started so far so that the next one read is the chooser that share
        // starts.
        shadowOf(editor).clearNextStartedActivities();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI under the FileProvider authority, not a file path, and its
        // path ends with the saved file's name.
        assertEquals("com.solvoza.timestampphotos.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(files[0].getName()));
    }

    /** J6 error paths: a blocked folder reports the failed save and leaves nothing to share; taken names are never overwritten. */
    @Test
    public void saveReportsFailureAndNeverOverwrites() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "timestamp");
        // A plain file named timestamp takes the folder's name, so the save cannot write into it.
        assertTrue(folder.createNewFile());
        openEditor(0);
        ScreensTest.pick(editor, 0);
        waitForPreview(null);

        menuDialog(R.id.action_save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String failed = editor.getString(R.string.txt_savefailed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals(editor.getString(R.string.txt_saveimagefirst), ShadowToast.getTextOfLatestToast());

        // Turns the blocking file into a real folder, then fills every name from Image-0 to
        // Image-9999 so the next save must look past them.
        assertTrue(folder.delete() && folder.mkdir());
        takeEveryName(folder);
        menuDialog(R.id.action_save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String saved = editor.getString(R.string.txt_savedsuccess);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The 10000 taken names plus one new file: the save lands at Image-10000.jpg, the first
        // free number.
        assertEquals(10001, folder.list().length);
        assertEveryNameKept(folder);
        assertStamped(new File(folder, "Image-10000.jpg"));
    }

    /** Takes each name Image-0.jpg to Image-9999.jpg in folder with an empty file. */
    static void takeEveryName(File folder) throws IOException {
        for (int n = 0; n < 10000; n++) {
            // createNewFile returns false when the name already exists, so each assert also shows
            // the folder started empty.
            assertTrue(new File(folder, "Image-" + n + ".jpg").createNewFile());
        }
    }

    /** The files that takeEveryName made are all still empty. */
    static void assertEveryNameKept(File folder) {
        for (int n = 0; n < 10000; n++) {
            // A length of 0 shows that the save wrote into none of the taken names.
            assertEquals(0, new File(folder, "Image-" + n + ".jpg").length());
        }
    }

    /** J6: share before a save only asks for a save; save with "replace original" overwrites the picked file. */
    @Test
    public void shareNeedsSaveAndSaveCanReplaceOriginal() throws Exception {
        openEditor(0);
        ScreensTest.pick(editor, 0);
        waitForPreview(null);

        shadowOf(editor).clearNextStartedActivities();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals(editor.getString(R.string.txt_saveimagefirst), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        AlertDialog save = menuDialog(R.id.action_save);
        // Ticking replace-file makes the save write over the picked photo, so the timestamp folder
        // stays empty and the picked file itself must be stamped.
        save.findViewById(R.id.chkReplaceFile).performClick();
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String saved = editor.getString(R.string.txt_savedsuccess);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "timestamp").list().length);
        assertStamped(photo);
    }

    /** J6: change image with an empty result keeps the photo; change text stores the subtitle; the watermark grid applies a format. */
    @Test
    public void changeImageTextAndWatermark() throws Exception {
        openEditor(0);
        ScreensTest.pick(editor, 0);
        waitForPreview(null);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changeImage));
        ShadowActivity.IntentForResult change = shadowOf(editor).getNextStartedActivityForResult();
        // Change image starts its picker with request code 112, and a cancelled result must leave
        // the editor open, unlike a cancelled first pick.
        assertEquals(112, change.requestCode);
        shadowOf(editor).receiveResult(change.intent, Activity.RESULT_CANCELED, null);
        assertFalse(editor.isFinishing());

        Bitmap before = preview();
        AlertDialog text = menuDialog(R.id.menu_changeText);
        // Ticks chkAllowText, types a subtitle and confirms; the subtitle is stored and a fresh
        // 800-wide preview replaces the one held in before.
        text.findViewById(R.id.chkAllowText).performClick();
        ((EditText) text.findViewById(R.id.txtSubTitle)).setText("By Tester");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("By Tester", MyApplication.prefs.getString("key_text_subtitle", ""));
        waitForPreview(before);
        assertEquals(800, preview().getWidth());

        AlertDialog watermarks = menuDialog(R.id.menu_load_watermark);
        GridView grid = find(watermarks.getWindow().getDecorView(), GridView.class);
        // Tapping grid cell 3 applies the format at index 3 of the reversed stored list. The check
        // that format 0's title differs shows the title really changed, and the dialog must close.
        grid.performItemClick(null, 3, 3);
        ArrayList<ShotOn> formats = new ManageShotOn().getListOfShotOn(editor);
        Collections.reverse(formats);
        assertNotEquals(formats.get(0).getKEY_TEXT_TITLE(), formats.get(3).getKEY_TEXT_TITLE());
        assertEquals(formats.get(3).getKEY_TEXT_TITLE(), MyApplication.prefs.getString("key_text_title", ""));
        assertFalse(watermarks.isShowing());
    }

    /** J7: leaving the editor writes the edited settings back into the chosen format at its index. */
    @Test
    public void leavingWritesSettingsIntoFormat() throws Exception {
        // Opening from row 2 means the settings go back into the format at index 2 of the reversed
        // list.
        openEditor(2);
        ScreensTest.pick(editor, 0);
        waitForPreview(null);

        editor.findViewById(R.id.imgIncreaseX).performClick();
        // Pausing the editor writes the settings back: format 2's header x becomes 51 while its
        // neighbours 1 and 3 keep 50.
        controller.pause();

        ArrayList<ShotOn> formats = new ManageShotOn().getListOfShotOn(editor);
        Collections.reverse(formats);
        assertEquals(51, formats.get(2).getKEY_HEADER_POSITION_X());
        assertEquals(50, formats.get(1).getKEY_HEADER_POSITION_X());
        assertEquals(50, formats.get(3).getKEY_HEADER_POSITION_X());
    }
}
