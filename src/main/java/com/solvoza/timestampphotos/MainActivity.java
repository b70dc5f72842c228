/*
 * Hosts the app's main screen: a navigation drawer, a toolbar and one content frame whose fragment
 * is swapped in place by replaceFragment. On creation it stores a built-in list of timestamp
 * formats if none exist yet, styles the toolbar title with a randomly chosen bundled font, wires
 * the drawer and its menu, and shows the format list fragment. Preferences in MyApplication.prefs
 * are the shared state: they hold the id counter for new formats, the one-time intro flag, the
 * camera folder path and the switch that starts TimestampService. Image picker results come back
 * through onActivityResult, either to save a camera folder path or to copy chosen logo images on a
 * background task.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.marketing.BhanuFamilyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Main activity and drawer menu listener; it also publishes itself through
 * MyApplication.mainActivity so other code can reach the running instance.
 */
public class MainActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Font names read from the arrayFonts resource in onCreate; a name becomes an asset path of
     * the form fonts/<name>.ttf. It is static, so it is shared by every instance and reloaded on
     * each onCreate.
     */
    private static String[] fontNames;

    /**
     * Assigned in onCreate and used by onBackPressed and onNavigationItemSelected, so neither may
     * run before onCreate has set it.
     */
    private DrawerLayout drawerLayout;

    /**
     * Asset path of the font applied to the toolbar title; it stays empty when the random pick is
     * index 0 and no custom font is loaded.
     */
    private String currentFontPath = "";

    private NavigationView navigationView;

    /**
     * Logo image in the drawer header; onCreate assigns it after the drawer listener is built,
     * which is fine because that listener only reads it once the user closes the drawer.
     */
    private ImageView logoImage;

    /**
     * Swaps the fragment in the content frame of any activity that has one, using the platform
     * FragmentManager rather than the support one, so every fragment passed in must be an
     * android.app.Fragment.
     */
    public static void replaceFragment(Fragment fragment, Activity activity) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // The tag is the class's toString, for example "class
        // com.solvoza.timestampphotos.SettingFragment"; onActivityResult looks the settings screen
        // up by this same string, so the two must stay in step.
        transaction.replace(R.id.content_frame, fragment, fragment.getClass().toString()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // returning to the previous fragment, and commit applies the change asynchronously rather
        // than at once.
        transaction.commit();
    }

    /**
     * Copies one picked image into the "personal" subfolder of the logo directory, replacing any
     * file there with the same name. A missing source file does nothing at all, not even the
     * preference write.
     */
    private void copyToPersonalFolder(File file)
    {
        if (!file.exists()) {
            return;
        }

        // Remembers the folder the image came from under "lastfilepath"; it is written even if the
        // copy below later fails.
        MyApplication.prefs.edit().putString("lastfilepath", file.getParent()).commit();

        String logoDirectory = StorageHelper.getLogoDirectory(this);

        // The folder name is joined to the logo directory string without adding a separator, so
        // the returned directory needs its trailing slash for "personal" to land inside it.
        String personalDirectory = logoDirectory + "personal/";

        String fileName = file.getName();

        File targetFile = new File(personalDirectory, fileName);

        // Deleting first means the copy never appends to an older file of the same name; the new
        // empty file is created a few steps below.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        try {
            if (!file.exists()) {
                return;
            }

            // Creates the whole folder chain on first use, since the new file cannot be created
            // inside a folder that does not yet exist.
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            // Both streams are opened through their file channels so the bytes can be moved in one
            // channel transfer instead of a manual buffer loop.
            FileChannel inputChannel = new FileInputStream(file).getChannel();

            FileChannel outputChannel = new FileOutputStream(targetFile).getChannel();

            if ((outputChannel != null) && (inputChannel != null)) {
                // Asks for the whole source, from position 0 up to its current size, to be written
                // into the empty target.
                outputChannel.transferFrom(inputChannel, 0L, inputChannel.size());
            }
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null)
                outputChannel.close();
        }
        catch (Exception e) {
            // Every error is printed and swallowed, so AddLogosTask goes on with the next image
            // and the caller never learns that one copy failed.
            e.printStackTrace();
        }
    }

    // Seeds the list of timestamp formats when none are stored yet.
    private void addDefaultShotOnFormats() {
        // Reads the stored format list through ManageShotOn; the same instance then stores each
        // new entry with addShotOn.
        ManageShotOn manageShotOn = new ManageShotOn();
        ArrayList<ShotOn> shotOnList = manageShotOn.getListOfShotOn(this);
        // Any stored entry at all, even one, skips seeding, so entries the user deleted or edited
        // are not refilled on later launches.
        if ((shotOnList != null) && (shotOnList.size() > 0)) {
            return;
        }

        // Entry 1 takes its id directly from its constructor, so the counter is set to 2 as the
        // next free id before the remaining entries read and advance it.
        MyApplication.prefs.edit().putInt("key_unique_id", 2).commit();

        // The first constructor argument and KEY_TEXT_TITLE carry the same date pattern. The title
        // and subtitle font indexes move along with the entry so the list shows varied fonts. All
        // defaults share the same positions (50/50), sizes (title 30, subtitle 20) and colour white.
        ShotOn shotOn1 = new ShotOn("MM/dd/yy", 1);
        // Logo index values differ between entries but are not checked against anything here; they
        // are passed through to ShotOn unchanged.
        shotOn1.setKEY_LOGO_INDEX(0);
        // The logo colour is taken from the stored preference, falling back to white, so defaults
        // pick up a colour the user set earlier.
        shotOn1.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn1.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn1.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn1.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn1.setKEY_HEADER_POSITION_X(50);
        shotOn1.setKEY_HEADER_POSITION_Y(50);
        shotOn1.setKEY_PLACE_POSITION(0);
        shotOn1.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn1.setKEY_PLACE_POSITION_X(50);
        shotOn1.setKEY_PLACE_POSITION_Y(50);
        shotOn1.setKEY_SIZE_LOGO(0);
        shotOn1.setKEY_SIZE_SUBTITLE(20);
        shotOn1.setKEY_SIZE_TITLE(30);
        shotOn1.setKEY_LOGO_IMAGE_PATH("");
        shotOn1.setKEY_SUBHEADER_POSITION_X(50);
        shotOn1.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn1.setKEY_SUBTITLE_FONT_INDEX(0);
        shotOn1.setKEY_TEXT_SUBTITLE("");
        shotOn1.setKEY_TEXT_TITLE("MM/dd/yy");
        shotOn1.setKEY_TITLE_FONT_INDEX(0);
        manageShotOn.addShotOn(this, shotOn1);

        // Reads the next id and stores the one after it before building the entry; here the read
        // gives 2 and 3 is written back, so the second entry gets id 2.
        int uniqueId2 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId2 + 1).commit();

        // Each later block repeats this read-then-increment step, so entry n gets id n; after
        // entry 19 the stored counter is 20.
        ShotOn shotOn2 = new ShotOn("dd/MM/yyyy", uniqueId2);
        shotOn2.setKEY_LOGO_INDEX(4);
        shotOn2.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn2.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn2.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn2.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn2.setKEY_HEADER_POSITION_X(50);
        shotOn2.setKEY_HEADER_POSITION_Y(50);
        shotOn2.setKEY_PLACE_POSITION(0);
        shotOn2.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn2.setKEY_PLACE_POSITION_X(50);
        shotOn2.setKEY_PLACE_POSITION_Y(50);
        shotOn2.setKEY_SIZE_LOGO(0);
        shotOn2.setKEY_SIZE_SUBTITLE(20);
        shotOn2.setKEY_SIZE_TITLE(30);
        shotOn2.setKEY_LOGO_IMAGE_PATH("");
        shotOn2.setKEY_SUBHEADER_POSITION_X(50);
        shotOn2.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn2.setKEY_SUBTITLE_FONT_INDEX(1);
        shotOn2.setKEY_TEXT_SUBTITLE("");
        shotOn2.setKEY_TEXT_TITLE("dd/MM/yyyy");
        shotOn2.setKEY_TITLE_FONT_INDEX(1);
        manageShotOn.addShotOn(this, shotOn2);

        int uniqueId3 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId3 + 1).commit();

        // The third entry reads id 3 and leaves the counter at 4; only the pattern, logo index and
        // font indexes 2 and 2 differ from the blocks before it.
        ShotOn shotOn3 = new ShotOn("MM-dd-yyyy hh:mm:ss", uniqueId3);
        shotOn3.setKEY_LOGO_INDEX(23);
        shotOn3.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn3.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn3.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn3.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn3.setKEY_HEADER_POSITION_X(50);
        shotOn3.setKEY_HEADER_POSITION_Y(50);
        shotOn3.setKEY_PLACE_POSITION(0);
        shotOn3.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn3.setKEY_PLACE_POSITION_X(50);
        shotOn3.setKEY_PLACE_POSITION_Y(50);
        shotOn3.setKEY_SIZE_LOGO(0);
        shotOn3.setKEY_SIZE_SUBTITLE(20);
        shotOn3.setKEY_SIZE_TITLE(30);
        shotOn3.setKEY_LOGO_IMAGE_PATH("");
        shotOn3.setKEY_SUBHEADER_POSITION_X(50);
        shotOn3.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn3.setKEY_SUBTITLE_FONT_INDEX(2);
        shotOn3.setKEY_TEXT_SUBTITLE("");
        shotOn3.setKEY_TEXT_TITLE("MM-dd-yyyy hh:mm:ss");
        shotOn3.setKEY_TITLE_FONT_INDEX(2);
        manageShotOn.addShotOn(this, shotOn3);

        int uniqueId4 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId4 + 1).commit();

        // In Java date-pattern syntax the quoted EET is literal text, so this entry prints those
        // three letters whatever the device time zone is.
        ShotOn shotOn4 = new ShotOn("EEE MMM dd HH:mm:ss 'EET' yyyy", uniqueId4);
        shotOn4.setKEY_LOGO_INDEX(38);
        shotOn4.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn4.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn4.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn4.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn4.setKEY_HEADER_POSITION_X(50);
        shotOn4.setKEY_HEADER_POSITION_Y(50);
        shotOn4.setKEY_PLACE_POSITION(0);
        shotOn4.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn4.setKEY_PLACE_POSITION_X(50);
        shotOn4.setKEY_PLACE_POSITION_Y(50);
        shotOn4.setKEY_SIZE_LOGO(0);
        shotOn4.setKEY_SIZE_SUBTITLE(20);
        shotOn4.setKEY_SIZE_TITLE(30);
        shotOn4.setKEY_LOGO_IMAGE_PATH("");
        shotOn4.setKEY_SUBHEADER_POSITION_X(50);
        shotOn4.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn4.setKEY_SUBTITLE_FONT_INDEX(3);
        shotOn4.setKEY_TEXT_SUBTITLE("");
        shotOn4.setKEY_TEXT_TITLE("EEE MMM dd HH:mm:ss 'EET' yyyy");
        shotOn4.setKEY_TITLE_FONT_INDEX(3);
        manageShotOn.addShotOn(this, shotOn4);

        int uniqueId5 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId5 + 1).commit();

        // Fifth entry, id 5, with the title and subtitle fonts both at index 4, continuing the
        // one-step font walk through the early entries.
        ShotOn shotOn5 = new ShotOn("MMM - yy", uniqueId5);
        shotOn5.setKEY_LOGO_INDEX(13);
        shotOn5.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn5.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn5.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn5.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn5.setKEY_HEADER_POSITION_X(50);
        shotOn5.setKEY_HEADER_POSITION_Y(50);
        shotOn5.setKEY_PLACE_POSITION(0);
        shotOn5.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn5.setKEY_PLACE_POSITION_X(50);
        shotOn5.setKEY_PLACE_POSITION_Y(50);
        shotOn5.setKEY_SIZE_LOGO(0);
        shotOn5.setKEY_LOGO_IMAGE_PATH("");
        shotOn5.setKEY_SIZE_SUBTITLE(20);
        shotOn5.setKEY_SIZE_TITLE(30);
        shotOn5.setKEY_SUBHEADER_POSITION_X(50);
        shotOn5.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn5.setKEY_SUBTITLE_FONT_INDEX(4);
        shotOn5.setKEY_TEXT_SUBTITLE("");
        shotOn5.setKEY_TEXT_TITLE("MMM - yy");
        shotOn5.setKEY_TITLE_FONT_INDEX(4);
        manageShotOn.addShotOn(this, shotOn5);

        int uniqueId6 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId6 + 1).commit();

        // Sixth entry, id 6; the font indexes keep rising by one per entry through entry 12, which
        // ends at 11.
        ShotOn shotOn6 = new ShotOn("dd.MM.yyyy", uniqueId6);
        shotOn6.setKEY_LOGO_INDEX(39);
        shotOn6.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn6.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn6.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn6.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn6.setKEY_HEADER_POSITION_X(50);
        shotOn6.setKEY_HEADER_POSITION_Y(50);
        shotOn6.setKEY_PLACE_POSITION(0);
        shotOn6.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn6.setKEY_PLACE_POSITION_X(50);
        shotOn6.setKEY_PLACE_POSITION_Y(50);
        shotOn6.setKEY_SIZE_LOGO(0);
        shotOn6.setKEY_LOGO_IMAGE_PATH("");
        shotOn6.setKEY_SIZE_SUBTITLE(20);
        shotOn6.setKEY_SIZE_TITLE(30);
        shotOn6.setKEY_SUBHEADER_POSITION_X(50);
        shotOn6.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn6.setKEY_SUBTITLE_FONT_INDEX(5);
        shotOn6.setKEY_TEXT_SUBTITLE("");
        shotOn6.setKEY_TEXT_TITLE("dd.MM.yyyy");
        shotOn6.setKEY_TITLE_FONT_INDEX(5);
        manageShotOn.addShotOn(this, shotOn6);

        int uniqueId7 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId7 + 1).commit();

        ShotOn shotOn7 = new ShotOn("MMM dd, yyyy", uniqueId7);
        shotOn7.setKEY_LOGO_INDEX(27);
        shotOn7.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn7.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn7.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn7.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn7.setKEY_HEADER_POSITION_X(50);
        shotOn7.setKEY_HEADER_POSITION_Y(50);
        shotOn7.setKEY_PLACE_POSITION(0);
        shotOn7.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn7.setKEY_PLACE_POSITION_X(50);
        shotOn7.setKEY_PLACE_POSITION_Y(50);
        shotOn7.setKEY_SIZE_LOGO(0);
        shotOn7.setKEY_SIZE_SUBTITLE(20);
        shotOn7.setKEY_SIZE_TITLE(30);
        shotOn7.setKEY_LOGO_IMAGE_PATH("");
        shotOn7.setKEY_SUBHEADER_POSITION_X(50);
        shotOn7.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn7.setKEY_SUBTITLE_FONT_INDEX(6);
        shotOn7.setKEY_TEXT_SUBTITLE("");
        shotOn7.setKEY_TEXT_TITLE("MMM dd, yyyy");
        shotOn7.setKEY_TITLE_FONT_INDEX(6);
        manageShotOn.addShotOn(this, shotOn7);

        int uniqueId8 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId8 + 1).commit();

        ShotOn shotOn8 = new ShotOn("yyyy/MM/dd hh:mm:ss", uniqueId8);
        shotOn8.setKEY_LOGO_INDEX(29);
        shotOn8.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn8.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn8.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn8.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn8.setKEY_HEADER_POSITION_X(50);
        shotOn8.setKEY_HEADER_POSITION_Y(50);
        shotOn8.setKEY_PLACE_POSITION(0);
        shotOn8.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn8.setKEY_PLACE_POSITION_X(50);
        shotOn8.setKEY_PLACE_POSITION_Y(50);
        shotOn8.setKEY_SIZE_LOGO(0);
        shotOn8.setKEY_SIZE_SUBTITLE(20);
        shotOn8.setKEY_SIZE_TITLE(30);
        shotOn8.setKEY_SUBHEADER_POSITION_X(50);
        shotOn8.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn8.setKEY_LOGO_IMAGE_PATH("");
        shotOn8.setKEY_SUBTITLE_FONT_INDEX(7);
        shotOn8.setKEY_TEXT_SUBTITLE("");
        shotOn8.setKEY_TEXT_TITLE("yyyy/MM/dd hh:mm:ss");
        shotOn8.setKEY_TITLE_FONT_INDEX(7);
        manageShotOn.addShotOn(this, shotOn8);

        int uniqueId9 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId9 + 1).commit();

        ShotOn shotOn9 = new ShotOn("dd-MMM-yyyy", uniqueId9);
        shotOn9.setKEY_LOGO_INDEX(33);
        shotOn9.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn9.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn9.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn9.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn9.setKEY_HEADER_POSITION_X(50);
        shotOn9.setKEY_HEADER_POSITION_Y(50);
        shotOn9.setKEY_PLACE_POSITION(0);
        shotOn9.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn9.setKEY_PLACE_POSITION_X(50);
        shotOn9.setKEY_PLACE_POSITION_Y(50);
        shotOn9.setKEY_SIZE_LOGO(0);
        shotOn9.setKEY_SIZE_SUBTITLE(20);
        shotOn9.setKEY_SIZE_TITLE(30);
        shotOn9.setKEY_SUBHEADER_POSITION_X(50);
        shotOn9.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn9.setKEY_SUBTITLE_FONT_INDEX(8);
        shotOn9.setKEY_LOGO_IMAGE_PATH("");
        shotOn9.setKEY_TEXT_SUBTITLE("");
        shotOn9.setKEY_TEXT_TITLE("dd-MMM-yyyy");
        shotOn9.setKEY_TITLE_FONT_INDEX(8);
        manageShotOn.addShotOn(this, shotOn9);

        int uniqueId10 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId10 + 1).commit();

        ShotOn shotOn10 = new ShotOn("dd.MMM.yyyy hh:mm", uniqueId10);
        shotOn10.setKEY_LOGO_INDEX(31);
        shotOn10.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn10.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn10.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn10.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn10.setKEY_HEADER_POSITION_X(50);
        shotOn10.setKEY_HEADER_POSITION_Y(50);
        shotOn10.setKEY_PLACE_POSITION(0);
        shotOn10.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn10.setKEY_PLACE_POSITION_X(50);
        shotOn10.setKEY_PLACE_POSITION_Y(50);
        shotOn10.setKEY_SIZE_LOGO(0);
        shotOn10.setKEY_SIZE_SUBTITLE(20);
        shotOn10.setKEY_SIZE_TITLE(30);
        shotOn10.setKEY_SUBHEADER_POSITION_X(50);
        shotOn10.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn10.setKEY_SUBTITLE_FONT_INDEX(9);
        shotOn10.setKEY_LOGO_IMAGE_PATH("");
        shotOn10.setKEY_TEXT_SUBTITLE("");
        shotOn10.setKEY_TEXT_TITLE("dd.MMM.yyyy hh:mm");
        shotOn10.setKEY_TITLE_FONT_INDEX(9);
        manageShotOn.addShotOn(this, shotOn10);

        int uniqueId11 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId11 + 1).commit();

        // Uses the same pattern as the second entry; only its id, logo index 1 and font index 10
        // set it apart in the list.
        ShotOn shotOn11 = new ShotOn("dd/MM/yyyy", uniqueId11);
        shotOn11.setKEY_LOGO_INDEX(1);
        shotOn11.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn11.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn11.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn11.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn11.setKEY_HEADER_POSITION_X(50);
        shotOn11.setKEY_HEADER_POSITION_Y(50);
        shotOn11.setKEY_PLACE_POSITION(0);
        shotOn11.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn11.setKEY_PLACE_POSITION_X(50);
        shotOn11.setKEY_PLACE_POSITION_Y(50);
        shotOn11.setKEY_SIZE_LOGO(0);
        shotOn11.setKEY_SIZE_SUBTITLE(20);
        shotOn11.setKEY_SIZE_TITLE(30);
        shotOn11.setKEY_SUBHEADER_POSITION_X(50);
        shotOn11.setKEY_LOGO_IMAGE_PATH("");
        shotOn11.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn11.setKEY_SUBTITLE_FONT_INDEX(10);
        shotOn11.setKEY_TEXT_SUBTITLE("");
        shotOn11.setKEY_TEXT_TITLE("dd/MM/yyyy");
        shotOn11.setKEY_TITLE_FONT_INDEX(10);
        manageShotOn.addShotOn(this, shotOn11);

        int uniqueId12 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId12 + 1).commit();

        // From this entry through the last, every seeded format shares logo index 68, while the
        // font indexes stop rising by one and take the set values 28, 19, 18, 17, 16, 24 and 14.
        ShotOn shotOn12 = new ShotOn("MM/dd/yyyy hh:mm:ss", uniqueId12);
        shotOn12.setKEY_LOGO_INDEX(68);
        shotOn12.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn12.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn12.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn12.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn12.setKEY_HEADER_POSITION_X(50);
        shotOn12.setKEY_HEADER_POSITION_Y(50);
        shotOn12.setKEY_PLACE_POSITION(0);
        shotOn12.setKEY_LOGO_IMAGE_PATH("");
        shotOn12.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn12.setKEY_PLACE_POSITION_X(50);
        shotOn12.setKEY_PLACE_POSITION_Y(50);
        shotOn12.setKEY_SIZE_LOGO(0);
        shotOn12.setKEY_SIZE_SUBTITLE(20);
        shotOn12.setKEY_SIZE_TITLE(30);
        shotOn12.setKEY_SUBHEADER_POSITION_X(50);
        shotOn12.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn12.setKEY_SUBTITLE_FONT_INDEX(11);
        shotOn12.setKEY_TEXT_SUBTITLE("");
        shotOn12.setKEY_TEXT_TITLE("MM/dd/yyyy hh:mm:ss");
        shotOn12.setKEY_TITLE_FONT_INDEX(11);
        manageShotOn.addShotOn(this, shotOn12);

        int uniqueId13 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId13 + 1).commit();

        // Holds only a time with no date part, so this is the one seeded entry whose preview
        // carries no day, month or year.
        ShotOn shotOn13 = new ShotOn("hh:mm:ss", uniqueId13);
        shotOn13.setKEY_LOGO_INDEX(68);
        shotOn13.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn13.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn13.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn13.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn13.setKEY_HEADER_POSITION_X(50);
        shotOn13.setKEY_HEADER_POSITION_Y(50);
        shotOn13.setKEY_PLACE_POSITION(0);
        shotOn13.setKEY_LOGO_IMAGE_PATH("");
        shotOn13.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn13.setKEY_PLACE_POSITION_X(50);
        shotOn13.setKEY_PLACE_POSITION_Y(50);
        shotOn13.setKEY_SIZE_LOGO(0);
        shotOn13.setKEY_SIZE_SUBTITLE(20);
        shotOn13.setKEY_SIZE_TITLE(30);
        shotOn13.setKEY_SUBHEADER_POSITION_X(50);
        shotOn13.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn13.setKEY_SUBTITLE_FONT_INDEX(28);
        shotOn13.setKEY_TEXT_SUBTITLE("");
        shotOn13.setKEY_TEXT_TITLE("hh:mm:ss");
        shotOn13.setKEY_TITLE_FONT_INDEX(28);
        manageShotOn.addShotOn(this, shotOn13);

        int uniqueId14 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId14 + 1).commit();

        ShotOn shotOn14 = new ShotOn("dd/MM/yyyy hh:mm:ss", uniqueId14);
        shotOn14.setKEY_LOGO_INDEX(68);
        shotOn14.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn14.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn14.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn14.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn14.setKEY_HEADER_POSITION_X(50);
        shotOn14.setKEY_HEADER_POSITION_Y(50);
        shotOn14.setKEY_PLACE_POSITION(0);
        shotOn14.setKEY_LOGO_IMAGE_PATH("");
        shotOn14.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn14.setKEY_PLACE_POSITION_X(50);
        shotOn14.setKEY_PLACE_POSITION_Y(50);
        shotOn14.setKEY_SIZE_LOGO(0);
        shotOn14.setKEY_SIZE_SUBTITLE(20);
        shotOn14.setKEY_SIZE_TITLE(30);
        shotOn14.setKEY_SUBHEADER_POSITION_X(50);
        shotOn14.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn14.setKEY_SUBTITLE_FONT_INDEX(19);
        shotOn14.setKEY_TEXT_SUBTITLE("");
        shotOn14.setKEY_TEXT_TITLE("dd/MM/yyyy hh:mm:ss");
        shotOn14.setKEY_TITLE_FONT_INDEX(19);
        manageShotOn.addShotOn(this, shotOn14);

        int uniqueId15 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId15 + 1).commit();

        ShotOn shotOn15 = new ShotOn("MMM - dd - yyyy hh:mm:ss", uniqueId15);
        shotOn15.setKEY_LOGO_INDEX(68);
        shotOn15.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn15.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn15.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn15.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn15.setKEY_HEADER_POSITION_X(50);
        shotOn15.setKEY_HEADER_POSITION_Y(50);
        shotOn15.setKEY_PLACE_POSITION(0);
        shotOn15.setKEY_LOGO_IMAGE_PATH("");
        shotOn15.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn15.setKEY_PLACE_POSITION_X(50);
        shotOn15.setKEY_PLACE_POSITION_Y(50);
        shotOn15.setKEY_SIZE_LOGO(0);
        shotOn15.setKEY_SIZE_SUBTITLE(20);
        shotOn15.setKEY_SIZE_TITLE(30);
        shotOn15.setKEY_SUBHEADER_POSITION_X(50);
        shotOn15.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn15.setKEY_SUBTITLE_FONT_INDEX(18);
        shotOn15.setKEY_TEXT_SUBTITLE("");
        shotOn15.setKEY_TEXT_TITLE("MMM - dd - yyyy hh:mm:ss");
        shotOn15.setKEY_TITLE_FONT_INDEX(18);
        manageShotOn.addShotOn(this, shotOn15);

        int uniqueId16 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId16 + 1).commit();

        ShotOn shotOn16 = new ShotOn("dd MMM hh:mm:ss", uniqueId16);
        shotOn16.setKEY_LOGO_INDEX(68);
        shotOn16.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn16.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn16.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn16.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn16.setKEY_HEADER_POSITION_X(50);
        shotOn16.setKEY_HEADER_POSITION_Y(50);
        shotOn16.setKEY_PLACE_POSITION(0);
        shotOn16.setKEY_LOGO_IMAGE_PATH("");
        shotOn16.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn16.setKEY_PLACE_POSITION_X(50);
        shotOn16.setKEY_PLACE_POSITION_Y(50);
        shotOn16.setKEY_SIZE_LOGO(0);
        shotOn16.setKEY_SIZE_SUBTITLE(20);
        shotOn16.setKEY_SIZE_TITLE(30);
        shotOn16.setKEY_SUBHEADER_POSITION_X(50);
        shotOn16.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn16.setKEY_SUBTITLE_FONT_INDEX(17);
        shotOn16.setKEY_TEXT_SUBTITLE("");
        shotOn16.setKEY_TEXT_TITLE("dd MMM hh:mm:ss");
        shotOn16.setKEY_TITLE_FONT_INDEX(17);
        manageShotOn.addShotOn(this, shotOn16);

        int uniqueId17 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId17 + 1).commit();

        ShotOn shotOn17 = new ShotOn("MMM hh:mm:ss", uniqueId17);
        shotOn17.setKEY_LOGO_INDEX(68);
        shotOn17.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn17.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn17.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn17.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn17.setKEY_HEADER_POSITION_X(50);
        shotOn17.setKEY_HEADER_POSITION_Y(50);
        shotOn17.setKEY_PLACE_POSITION(0);
        shotOn17.setKEY_LOGO_IMAGE_PATH("");
        shotOn17.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn17.setKEY_PLACE_POSITION_X(50);
        shotOn17.setKEY_PLACE_POSITION_Y(50);
        shotOn17.setKEY_SIZE_LOGO(0);
        shotOn17.setKEY_SIZE_SUBTITLE(20);
        shotOn17.setKEY_SIZE_TITLE(30);
        shotOn17.setKEY_SUBHEADER_POSITION_X(50);
        shotOn17.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn17.setKEY_SUBTITLE_FONT_INDEX(16);
        shotOn17.setKEY_TEXT_SUBTITLE("");
        shotOn17.setKEY_TEXT_TITLE("MMM hh:mm:ss");
        shotOn17.setKEY_TITLE_FONT_INDEX(16);
        manageShotOn.addShotOn(this, shotOn17);

        int uniqueId18 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId18 + 1).commit();

        ShotOn shotOn18 = new ShotOn("MMM/dd/yy hh:mm:ss", uniqueId18);
        shotOn18.setKEY_LOGO_INDEX(68);
        shotOn18.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn18.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn18.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn18.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn18.setKEY_HEADER_POSITION_X(50);
        shotOn18.setKEY_HEADER_POSITION_Y(50);
        shotOn18.setKEY_PLACE_POSITION(0);
        shotOn18.setKEY_LOGO_IMAGE_PATH("");
        shotOn18.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn18.setKEY_PLACE_POSITION_X(50);
        shotOn18.setKEY_PLACE_POSITION_Y(50);
        shotOn18.setKEY_SIZE_LOGO(0);
        shotOn18.setKEY_SIZE_SUBTITLE(20);
        shotOn18.setKEY_SIZE_TITLE(30);
        shotOn18.setKEY_SUBHEADER_POSITION_X(50);
        shotOn18.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn18.setKEY_SUBTITLE_FONT_INDEX(24);
        shotOn18.setKEY_TEXT_SUBTITLE("");
        shotOn18.setKEY_TEXT_TITLE("MMM/dd/yy hh:mm:ss");
        shotOn18.setKEY_TITLE_FONT_INDEX(24);
        manageShotOn.addShotOn(this, shotOn18);

        int uniqueId19 = MyApplication.prefs.getInt("key_unique_id", 1);
        MyApplication.prefs.edit().putInt("key_unique_id", uniqueId19 + 1).commit();

        // Last seeded entry, id 19; after it the stored counter is 20, which the next format
        // created elsewhere from key_unique_id would read.
        ShotOn shotOn19 = new ShotOn("MM/dd/yy hh:mm:ss", uniqueId19);
        shotOn19.setKEY_LOGO_INDEX(68);
        shotOn19.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
        shotOn19.setKEY_COLOR_LOGO_IS_APPLY(false);
        shotOn19.setKEY_COLOR_SUB_TITLE(Color.WHITE);
        shotOn19.setKEY_COLOR_TITLE(Color.WHITE);
        shotOn19.setKEY_HEADER_POSITION_X(50);
        shotOn19.setKEY_HEADER_POSITION_Y(50);
        shotOn19.setKEY_PLACE_POSITION(0);
        shotOn19.setKEY_LOGO_IMAGE_PATH("");
        shotOn19.setKEY_PLACE_POSITION_VERTICAL(2);
        shotOn19.setKEY_PLACE_POSITION_X(50);
        shotOn19.setKEY_PLACE_POSITION_Y(50);
        shotOn19.setKEY_SIZE_LOGO(0);
        shotOn19.setKEY_SIZE_SUBTITLE(20);
        shotOn19.setKEY_SIZE_TITLE(30);
        shotOn19.setKEY_SUBHEADER_POSITION_X(50);
        shotOn19.setKEY_SUBHEADER_POSITION_Y(50);
        shotOn19.setKEY_SUBTITLE_FONT_INDEX(14);
        shotOn19.setKEY_TEXT_SUBTITLE("");
        shotOn19.setKEY_TEXT_TITLE("MM/dd/yy hh:mm:ss");
        shotOn19.setKEY_TITLE_FONT_INDEX(14);
        manageShotOn.addShotOn(this, shotOn19);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Fragment shotOnListFragment = new ShotOnListFragment();
            replaceFragment(shotOnListFragment, this);
        }
        else if (id == R.id.nav_Setting) {
            // The settings entry calls AppActions.showNoteDialog with true before it shows the
            // settings fragment; both happen on every tap of this entry.
            AppActions.showNoteDialog(this, true);
            Fragment settingFragment = new SettingFragment();
            replaceFragment(settingFragment, this);
        }
        else if (id == R.id.nav_help) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }

        else if (id == R.id.nav_about) {
            Fragment aboutAppFragment = new AboutAppFragment();
            replaceFragment(aboutAppFragment, this);
        }
        else if (id == R.id.nav_share) {
            AppActions.shareApp(this);
        }

        else if (id == R.id.nav_rateus) {
            AppActions.rateApp(this);
        }

        else if (id == R.id.nav_moreapps)
        {
            // Starts the more-apps screen in a new task because of the flag set below, unlike the
            // help screen, which starts in the current task.
            Intent moreAppsIntent = new Intent(this, BhanuFamilyActivity.class);

            moreAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(moreAppsIntent);
        }
        // The drawer is closed for every entry, including ids that match none of the branches
        // above.
        this.drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true tells the NavigationView that the tapped item should be shown as
        // selected.
        return true;
    }

    /**
     * Handles results from the image picker. Request 122 saves a camera folder path, 222 copies
     * the chosen images as logos, and any other code shows the camera folder warning. The result
     * code is never read, so each branch relies only on the list of images found in the returned
     * data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<com.esafirm.imagepicker.model.Image> images;
        // Only the first picked image is used to find the folder; the rest of the list is ignored.
        if (requestCode == 122) {
            images = com.esafirm.imagepicker.features.ImagePicker.getImages(data);

            if ((images != null) && (!images.isEmpty())) {
                String folderPath = images.get(0).getPath();
                // The folder is found by cutting the file name out of the full path, so
                // "/sdcard/DCIM/Camera/IMG_1.jpg" with the name "IMG_1.jpg" becomes
                // "/sdcard/DCIM/Camera/", keeping the trailing slash.
                folderPath = folderPath.replace(images.get(0).getName(), "");
                MyApplication.prefs.edit().putString("key_camera_folder_path", folderPath).commit();
                // Finds the settings screen by the tag that replaceFragment gives it, and
                // refreshes its label only while it is showing; otherwise the new path is simply
                // in preferences for later.
                SettingFragment settingFragment = (SettingFragment)getFragmentManager().findFragmentByTag(SettingFragment.class.toString());
                if ((settingFragment != null) && (settingFragment.isVisible())) {
                    settingFragment.setCameraFolderPath(getString(R.string.txt_camerapath) + " " + MyApplication.prefs.getString("key_camera_folder_path", ""));
                }
            }
        }
        else if (requestCode == 222) {
            images = com.esafirm.imagepicker.features.ImagePicker.getImages(data);

            if ((images != null) && (!images.isEmpty())) {
                // Copying runs on AddLogosTask so file input and output stay off the main thread
                // while a progress dialog is shown.
                new AddLogosTask(this, images).execute();
            }
        }
        else if (requestCode != 122) {
            // The toast text comes from resources but is shown through the application context, so
            // it does not depend on this activity staying open.
            Toast.makeText(MyApplication.appContext, getString(R.string.txt_camerafolderwarning), Toast.LENGTH_LONG).show();
        }

        // The platform's result handling still runs after the codes above are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it reach the default
     * handling, which finishes the activity because fragments are not on the back stack.
     */
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START))
            this.drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Builds the screen, seeds data, wires the drawer and shows the format list, then on first
     * launch opens help and may start the timestamp service. The steps that need views run only
     * after setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar and navigation bar colours can only be set from Lollipop onward, and the
        // system only draws them once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.activity_main);

        // Seeding happens before the list fragment is created further down, so on a first launch
        // the default formats are already saved by then.
        addDefaultShotOnFormats();

        fontNames = getResources().getStringArray(R.array.arrayFonts);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Clears the action bar's own title so that only the custom TextView inside the toolbar
        // shows a title.
        setTitle(null);

        TextView titleView = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // Index 0 keeps the default toolbar font.
        int fontIndex = new Random().nextInt(fontNames.length);

        // With a font list of 30 names, nextInt gives 0 to 29; a pick of 5 loads "fonts/" plus the
        // sixth name plus ".ttf" from assets. A pick of 0 also leaves the title text as the layout
        // sets it.
        if (fontIndex != 0) {
            currentFontPath = ("fonts/" + fontNames[fontIndex] + ".ttf");

            Typeface typeface = Typeface.createFromAsset(getAssets(), currentFontPath);

            titleView.setTypeface(typeface);

            // The date appended after the app name comes from AppActions.formatDate applied to the
            // current time in milliseconds.
            titleView.setText(getString(R.string.app_name) + " as on " + AppActions.formatDate(System.currentTimeMillis()));
        }

        // Stored in a static field on the application class; later activities' onCreate calls
        // overwrite it, so it always points at the last one created.
        MyApplication.mainActivity = this;

        this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));

        // Connects the drawer to the toolbar's menu button; syncState below sets the button icon
        // to match whether the drawer is open.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Each time the drawer closes, the header image is reset to the launcher icon,
                // undoing any change made to it while it was open.
                MainActivity.this.logoImage.setImageResource(R.mipmap.ic_launcher);
            }
        };
        this.drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();

        this.navigationView = ((NavigationView)findViewById(R.id.nav_view));

        // The header's join view opens a fixed web page through AppActions.openUrl.
        this.navigationView.findViewById(R.id.viewJoinGPlus).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                AppActions.openUrl("https://www.facebook.com/pg/example-page/posts/");
            }
        });
        this.navigationView.setNavigationItemSelectedListener(this);

        // The header view is looked up at index 0, so the drawer layout needs at least one header
        // view, or getHeaderView returns nothing to search.
        this.logoImage = ((ImageView)this.navigationView.getHeaderView(0).findViewById(R.id.imgLogo));

        Fragment shotOnListFragment = new ShotOnListFragment();
        // The format list is the first screen on every creation, including recreation after a
        // configuration change.
        replaceFragment(shotOnListFragment, this);

        // The intro flag is saved before help starts, so the help screen opens automatically only
        // once, even if the user leaves it at once.
        boolean introShown = MyApplication.prefs.getBoolean("introshownn", false);

        if (!introShown) {
            MyApplication.prefs.edit().putBoolean("introshownn", true).commit();
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }
        // These three AppActions calls run on every creation in this order, after the help screen
        // has already been started.
        AppActions.countRatingPrompt(this);

        AppActions.maybeShowInviteFriends(this);

        AppActions.maybeShowGoogleCommunityInvite(this);

        // The service starts only when the preference that applies timestamps to new photos is on;
        // starting it here brings it up again each time the app opens.
        if (MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", false)) {
            // From Android O onward a service started this way must use startForegroundService,
            // and the platform then expects the service to call startForeground soon after it
            // starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(MyApplication.appContext, TimestampService.class);
                MyApplication.appContext.startForegroundService(serviceIntent);
            }
            else {
                Intent serviceIntent = new Intent(MyApplication.appContext, TimestampService.class);
                MyApplication.appContext.startService(serviceIntent);
            }
        }
    }

    /**
     * Inflates the toolbar's overflow menu; returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The suggest action opens the same about fragment as the drawer's about entry, and help opens
     * the same activity as the drawer's help entry.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_suggest) {
            Fragment aboutAppFragment = new AboutAppFragment();
            replaceFragment(aboutAppFragment, this);
        }
        else if (id == R.id.action_moreapps) {
            AppActions.startFamilyAppsActivity(this);
        }
        else if (id == R.id.action_help) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }

        // Every item, handled here or not, is still passed to the default handling, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only passes the call on; nothing in this activity is saved or released when it pauses.
     */
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies a list of picked images into the personal logo folder on a background thread, with a
     * progress dialog shown from start to finish. It is an inner class, so it holds the activity
     * and calls its copy method directly.
     */
    class AddLogosTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Built in the constructor from the given context, shown in onPreExecute and dismissed in
         * onPostExecute, both of which run on the main thread.
         */
        private ProgressDialog progressDialog;
        private List<com.esafirm.imagepicker.model.Image> logoFiles;

        /**
         * The image list is kept as given, not copied, so the caller must not change it while the
         * task is running.
         */
        public AddLogosTask(Context context, List<com.esafirm.imagepicker.model.Image> images)
        {
            this.progressDialog = new ProgressDialog(context);

            this.logoFiles = images;
        }

        /**
         * Runs on the background thread through doInBackground; each image path becomes a File and
         * is copied in list order, and any single failure is already swallowed inside the copy.
         */
        protected Void copyLogos(Void[] params)
        {
            for (com.esafirm.imagepicker.model.Image image : this.logoFiles) {
                MainActivity.this.copyToPersonalFolder(new File(image.getPath()));
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute; the dialog is dismissed only if it is
         * still showing, then the success toast appears.
         */
        protected void showResult(Void result)
        {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            Toast.makeText(MainActivity.this, "Logo added successfully !!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return copyLogos(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            showResult(result);
        }

        /**
         * Runs on the main thread before the background work starts, so the dialog is visible for
         * the whole copy.
         */
        protected void onPreExecute()
        {
            this.progressDialog.setMessage("Adding to the list, please wait.");
            this.progressDialog.show();
        }
    }
}
