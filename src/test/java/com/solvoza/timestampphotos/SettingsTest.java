/*
 * Robolectric tests of the settings screen: each test opens it through the drawer with
 * openSettings, clicks its rows by id, and checks the stored preferences, the dialogs and toasts
 * shown, the service started or stopped, and the Intents started. click and press run the main
 * looper after every click, so posted work and dialog callbacks have run before the asserts.
 * Stored formats are read back through ManageShotOn; the tests expect 19 of them at start, with
 * the format of id 1 at the last grid position.
 */
package com.solvoza.timestampphotos;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the app and opens Settings through the drawer; activities started on the way are dropped. */
    static MainActivity openSettings() {
        // setup brings the activity to resumed, so its views exist for the drawer menu below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the drawer item directly without opening the drawer; the fragment is found later by
        // its tag.
        drawer.getMenu().performIdentifierAction(R.id.nav_Setting, 0);
        ShadowLooper.idleMainLooper();
        // Empties the activity's started queue, so a test's first check reads an Intent its own
        // click started; the body is empty because getNextStartedActivity removes what it returns.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the help screen of the first start
        }
        return activity;
    }

    /** The settings screen's view with that id. */
    static View view(MainActivity activity, int id) {
        // The fragment is found by the tag made from SettingFragment's Class.toString(); if
        // Settings is not showing, the lookup gives null and this call fails.
        return activity.getFragmentManager().findFragmentByTag(SettingFragment.class.toString()).getView().findViewById(id);
    }

    static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The GridView that a support AlertDialog shows as its custom view. */
    static GridView grid(Dialog dialog) {
        // The support AlertDialog places its custom view in the frame with id custom, so child 0
        // is the grid.
        return (GridView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<ShotOn> formats() {
        // A fresh read of the stored formats through the application context, so counts reflect
        // the adds and deletes the dialogs made.
        return new ManageShotOn().getListOfShotOn(MyApplication.appContext);
    }

    /** J9: the apply-on-new-photo row stores the switch, starts the service, picks the default format, asks for the camera folder (request 122); off stops it all. */
    @Test
    public void applyOnNewPhotoRowPicksFormatAndCameraFolder() {
        MainActivity activity = openSettings();
        // Storage write is granted before the click, so the row takes its permitted path instead
        // of asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.viewIsApplyOnNewPhoto);
        assertTrue(MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", false));
        // Turning the switch on must start TimestampService.
        assertEquals(TimestampService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, view(activity, R.id.viewDefaultShotOn).getVisibility());

        // Grid position 2 is chosen and 2 is then expected under key_default_shoton_index.
        grid(ShadowDialog.getLatestDialog()).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, MyApplication.prefs.getInt("key_default_shoton_index", 0));
        // Confirming the next dialog must start the picker with request 122 to choose the camera
        // folder.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(122, picker.requestCode);

        // A folder is stored first so that switching off can be seen to remove it.
        MyApplication.prefs.edit().putString("key_camera_folder_path", "/DCIM/Camera/").commit();
        click(activity, R.id.viewIsApplyOnNewPhoto);
        assertFalse(MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", true));
        assertFalse(MyApplication.prefs.contains("key_camera_folder_path"));
        assertEquals(View.GONE, view(activity, R.id.viewDefaultShotOn).getVisibility());
        assertEquals(TimestampService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // A request code of 1234 with empty arrays must be ignored without an exception.
        activity.getFragmentManager().findFragmentByTag(SettingFragment.class.toString())
                .onRequestPermissionsResult(1234, new String[0], new int[0]);
    }

    /** J9 error path: the default-format grid refuses to delete the format with id 1, and deleting a row above the chosen default keeps that default. */
    @Test
    public void defaultFormatGridKeepsFirstFormatAndTheDefault() {
        MainActivity activity = openSettings();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.viewIsApplyOnNewPhoto);
        GridView grid = grid(ShadowDialog.getLatestDialog());
        // Position last holds the format with id 1, which is made the default here and which
        // deleting must refuse.
        int last = grid.getCount() - 1;
        ShotOn chosen = (ShotOn) grid.getAdapter().getItem(last);
        assertEquals(1, chosen.getId());
        grid.performItemClick(null, last, last);
        ShadowLooper.idleMainLooper();

        click(activity, R.id.viewDefaultShotOn);
        grid = grid(ShadowDialog.getLatestDialog());
        // getView builds a fresh row for that position and its delete view is clicked; the refusal
        // toast must show and the count stay at 19.
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.viewDeleteShotOn).performClick();
        assertEquals(activity.getString(R.string.txt_shotondeletewarning), ShadowToast.getTextOfLatestToast());
        assertEquals(19, formats().size());

        // Row 0 is built without a view to reuse; its name must have a typeface different from the
        // one at position last.
        View recycled = grid.getAdapter().getView(0, null, grid);
        TextView name = recycled.findViewById(R.id.txtShotOnName);
        // The typeface the adapter gives the name at position last, the chosen default.
        Typeface plain = ((TextView) grid.getAdapter().getView(last, null, grid).findViewById(R.id.txtShotOnName)).getTypeface();
        assertNotEquals(plain, name.getTypeface());
        // Binding position last into row 0's view must set the typeface again, so a reused view
        // does not keep row 0's style.
        grid.getAdapter().getView(last, recycled, grid);
        assertEquals(plain, name.getTypeface());

        // Position 0 holds the format deleted next; afterwards both the stored list and the grid
        // drop from 19 to 18.
        ShotOn newest = (ShotOn) grid.getAdapter().getItem(0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.viewDeleteShotOn).performClick();
        assertEquals(18, formats().size());
        assertFalse(formats().contains(newest));
        assertEquals(18, grid.getCount());

        // A new settings screen must still name the format of id 1 as default, so deleting a row
        // above it did not move the default.
        TextView shown = (TextView) view(openSettings(), R.id.txtDefaultShotOn);
        assertEquals(activity.getString(R.string.txt_defaultshoton) + " " + chosen.getKEY_SHOTON_NAME(), shown.getText().toString());
    }

    /** J9: the switches, the add date format dialog (Test, OK), the subtitle and note dialogs and the version text. */
    @Test
    public void rowsStoreTheirChoices() {
        MainActivity activity = openSettings();
        // Each switch starts on, so one click stores false; true as the fallback makes a missing
        // key fail the assert.
        click(activity, R.id.viewShowMessage);
        assertFalse(MyApplication.prefs.getBoolean("key_show_message", true));
        click(activity, R.id.chkSaveLastAsDefault);
        assertFalse(MyApplication.prefs.getBoolean("key_savelastasdefault", true));

        click(activity, R.id.viewAddLogo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtSubTitle)).setText("yyyy-MM-dd HH:mm");
        // Neutral tests the pattern and only shows a toast; positive then saves it.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Date format is valid !!", ShadowToast.getTextOfLatestToast());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        List<ShotOn> stored = formats();
        // The new format goes at the end: 19 at start plus this one makes 20, with the new one at
        // index 19.
        assertEquals(20, stored.size());
        assertEquals("yyyy-MM-dd HH:mm", stored.get(19).getKEY_TEXT_TITLE());

        click(activity, R.id.viewTitleSubtitle);
        dialog = ShadowDialog.getLatestDialog();
        // The allow-text view is clicked before the subtitle text is set and saved.
        dialog.findViewById(R.id.viewAllowText).performClick();
        ((EditText) dialog.findViewById(R.id.txtSubTitle)).setText("Holiday");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Holiday", MyApplication.prefs.getString("key_text_subtitle", ""));

        click(activity, R.id.viewNote);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The note opened from Settings hides its skip view.
        assertEquals(View.GONE, dialog.findViewById(R.id.skip).getVisibility());
        assertEquals("Version: 1.0", ((TextView) view(activity, R.id.txtVersion)).getText().toString());
    }

    /** J9 error path: an empty or invalid date pattern is rejected by Test and OK and nothing is saved. */
    @Test
    public void addDateFormatRejectsEmptyAndInvalidPatterns() {
        MainActivity activity = openSettings();
        // Both patterns must fail; each round opens a new dialog.
        for (String pattern : new String[]{"", "qq"}) {
            click(activity, R.id.viewAddLogo);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.txtSubTitle)).setText(pattern);
            press(dialog, DialogInterface.BUTTON_NEUTRAL);
            assertEquals("Date format is invalid !!", ShadowToast.getTextOfLatestToast());
            // Clearing the toast lets the next assert see a toast from OK itself, not the one Test
            // left.
            ShadowToast.reset();
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("Date format is invalid !!", ShadowToast.getTextOfLatestToast());
            // Nothing is stored: the count stays at 19.
            assertEquals(19, formats().size());
        }
    }

    /**
     * Clicks the row and returns the Intent it started; fails when none was started.
     */
    private static Intent opened(MainActivity activity, int id) {
        click(activity, id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * For rows that share through a chooser, returns the Intent wrapped inside it.
     */
    private static Intent chosen(MainActivity activity, int id) {
        Intent chooser = opened(activity, id);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** J9: rate, share, more apps, suggestions, help, multiple files, developer link and ad rows end in their Intents. */
    @Test
    public void outsideRowsStartTheirIntents() {
        MainActivity activity = openSettings();
        String pkg = activity.getPackageName();
        assertEquals("market://details?id=" + pkg, opened(activity, R.id.viewRate).getDataString());
        // Rate also records isRateclicked in the preferences.
        assertTrue(MyApplication.prefs.getBoolean("isRateclicked", false));
        Intent share = chosen(activity, R.id.viewShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + pkg));
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                opened(activity, R.id.viewMoreApps).getDataString());
        Intent mail = chosen(activity, R.id.viewSuggestions);
        // The suggestion mail is typed message/rfc822 and carries its address in EXTRA_EMAIL.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(HelpActivity.class.getName(), opened(activity, R.id.viewHelp).getComponent().getClassName());
        assertEquals(MultipleImageHandlerActivity.class.getName(),
                opened(activity, R.id.viewMultipleFiles).getComponent().getClassName());
        assertEquals("http://www.developer.example", opened(activity, R.id.txtYogeshdama).getDataString());
        assertEquals("market://details?id=com.solvoza.appssalesfree", opened(activity, R.id.viewAd1).getDataString());
        assertEquals("market://details?id=com.example.shoton", opened(activity, R.id.viewAds).getDataString());
    }
}
