/*
 * Static helpers shared by the app's screens. They cover dp and date conversion and copying a
 * stored shot on preset into shared preferences. They also launch store, share, email and in-app
 * marketing screens, and run counter-based prompts whose state lives in MyApplication.prefs. Many
 * methods read the global MyApplication.appContext, prefs or mainActivity, so those must be set
 * before such a method runs. The counter methods change stored counts on every call, so their
 * timing depends on how often callers invoke them.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.marketing.BhanuFamilyActivity;
import com.solvoza.timestampphotos.marketing.GoogleCommunityInviteActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AppActions {

    /**
     * Multiplies by the screen density and adds 0.5 so the truncating int cast rounds to the
     * nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dpToPx(Context context, int i) {

        return (int) (i * context.getResources().getDisplayMetrics().density + 0.5f);

    }

    /**
     * Expects epoch milliseconds and returns a locale-formatted numeric date that includes the
     * year.
     */
    public static String formatDate(long date) {

        return DateUtils.formatDateTime(MyApplication.appContext, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);

    }

    /**
     * Reverses the stored list exactly as ShotOnListFragment does, so a position from that list
     * selects the same preset. A position at or beyond the stored count throws
     * IndexOutOfBoundsException, which includes the two extra entries the fragment appends.
     */
    public static void applyShotOnSettings(int position) {

        ArrayList<ShotOn> shotOns = new ManageShotOn().getListOfShotOn(MyApplication.appContext);
        Collections.reverse(shotOns);

        ShotOn selectedShotOn = shotOns.get(position);

        // load shot on details

        MyApplication.prefs.edit().putString("key_logo_image_path", selectedShotOn.getKEY_LOGO_IMAGE_PATH()).apply();
        // Every key gets its own editor and an asynchronous apply(). Only the final title-font
        // write uses commit(), which writes synchronously before returning.
        MyApplication.prefs.edit().putInt("key_logo_index", selectedShotOn.getKEY_LOGO_INDEX()).apply();
        MyApplication.prefs.edit().putInt("key_color_logo", selectedShotOn.getKEY_COLOR_LOGO()).apply();
        MyApplication.prefs.edit().putBoolean("key_color_logo_is_apply", selectedShotOn.isKEY_COLOR_LOGO_IS_APPLY()).apply();
        MyApplication.prefs.edit().putInt("key_color_subtitle", selectedShotOn.getKEY_COLOR_SUB_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_color_title", selectedShotOn.getKEY_COLOR_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_header_position_x", selectedShotOn.getKEY_HEADER_POSITION_X()).apply();
        MyApplication.prefs.edit().putInt("key_header_position_y", selectedShotOn.getKEY_HEADER_POSITION_Y()).apply();
        MyApplication.prefs.edit().putInt("key_placeit", selectedShotOn.getKEY_PLACE_POSITION()).apply();
        MyApplication.prefs.edit().putInt("key_placeit_vertical", selectedShotOn.getKEY_PLACE_POSITION_VERTICAL()).apply();
        MyApplication.prefs.edit().putInt("key_position_x", selectedShotOn.getKEY_PLACE_POSITION_X()).apply();
        MyApplication.prefs.edit().putInt("key_position_y", selectedShotOn.getKEY_PLACE_POSITION_Y()).apply();
        MyApplication.prefs.edit().putInt("key_size_logo", selectedShotOn.getKEY_SIZE_LOGO()).apply();
        MyApplication.prefs.edit().putInt("key_size_subtitle", selectedShotOn.getKEY_SIZE_SUBTITLE()).apply();
        MyApplication.prefs.edit().putInt("key_size_title", selectedShotOn.getKEY_SIZE_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_subheader_position_x", selectedShotOn.getKEY_SUBHEADER_POSITION_X()).apply();
        MyApplication.prefs.edit().putInt("key_subheader_position_y", selectedShotOn.getKEY_SUBHEADER_POSITION_Y()).apply();
        MyApplication.prefs.edit().putInt("key_subtitle_font_index", selectedShotOn.getKEY_SUBTITLE_FONT_INDEX()).apply();
        // an already stored subtitle is kept; the shot on's subtitle is only the fallback
        MyApplication.prefs.edit().putString("key_text_subtitle", MyApplication.prefs.getString("key_text_subtitle", selectedShotOn.getKEY_TEXT_SUBTITLE())).apply();
        // The title, unlike the subtitle, is always replaced by the preset's value.
        MyApplication.prefs.edit().putString("key_text_title", selectedShotOn.getKEY_TEXT_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_title_font_index", selectedShotOn.getKEY_TITLE_FONT_INDEX()).commit();
    }

    /**
     * Opens the developer's store listing over https, and shows a toast instead of crashing when
     * no app can handle it.
     */
    public static void openDeveloperPage(Activity mActivity) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, mActivity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * When donotShowSkip is true, the call honours a stored "do not show" choice, returning early
     * if that choice is set, and shows the skip checkbox. When it is false, the dialog always
     * appears with the checkbox hidden, so the preference cannot be set from that path.
     */
    public static void showNoteDialog(Activity mActivity, boolean donotShowSkip) {
        if (donotShowSkip && MyApplication.prefs.getBoolean("donotshow_note", false)) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        View v = LayoutInflater.from(mActivity).inflate(R.layout.note_dialog_layout, null);
        final CheckBox chkSkip = (CheckBox) v.findViewById(R.id.skip);
        TextView txtNote = (TextView) v.findViewById(R.id.txtNotes);
        // Html.fromHtml renders the markup held in the string resource.
        txtNote.setText(Html.fromHtml(mActivity.getString(R.string.message_note)));
        if (!donotShowSkip) {
            chkSkip.setVisibility(View.GONE);
        }
        alert.setView(v);
        alert.setTitle(mActivity.getString(R.string.txt_attentionNote));

        alert.setPositiveButton(mActivity.getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The choice is recorded only through the OK button. Dismissing the dialog any
                // other way leaves the flag unset even if the box is ticked.
                if (chkSkip.isChecked()) {
                    MyApplication.prefs.edit().putBoolean("donotshow_note", true).commit();

                }

            }
        });

        alert.show();
    }

    /**
     * Starts the view intent from MyApplication.mainActivity, so that field must be non-null.
     * ActivityNotFoundException is not caught.
     */
    public static void openUrl(String url) {


        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        MyApplication.mainActivity.startActivity(i);

    }

    /**
     * The market: scheme targets a store app directly, so on a device without one the catch shows
     * a toast. FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
     */
    public static void openPlayStorePage(String packageName, Activity mActivity) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, mActivity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * From KitKat on, only the single saved file is broadcast for scanning. Older versions instead
     * broadcast ACTION_MEDIA_MOUNTED for the external storage root to request a wider rescan.
     */
    public static void notifyMediaScanner(String filename, Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(filename);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Compares fully qualified class names against every entry getRunningServices returns;
     * Integer.MAX_VALUE places no cap on the list size.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Unlike openPlayStorePage, this sets no NEW_TASK flag and reports failure with a different
     * message.
     */
    public static void rateApp(Activity mActivity) {

        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, mActivity.getString(R.string.txt_PlaystoreNull), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * createChooser makes the user pick a target app every time instead of reusing a default.
     */
    public static void shareApp(Activity mActivity) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName());
        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.txt_Sharevia)));

    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email. The body ends with ":
     * " so the user types after it.
     */
    public static void sendFeedbackEmail(Activity mActivity) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.appContext.getString(R.string.txt_EmailSubject) + " : " + MyApplication.appContext.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, MyApplication.appContext.getString(R.string.txt_EmailBody) + ":  ");
        try {
            mActivity.startActivity(Intent.createChooser(intent, MyApplication.appContext.getString(R.string.txt_SendMail)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(MyApplication.appContext, MyApplication.appContext.getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * nextInt(3) + 0 yields 0, 1 or 2, so randNo is 2 on about one call in three. Even then, the
     * popup opens only while isRateclicked is unset.
     */
    public static void maybeShowRatingPrompt(Activity mActivity) {

        int min = 0;
        int max = 3;

        Random random = new Random();
        int randNo = random.nextInt(max - min) + min;

        if (randNo == 2 ) {

            if (!MyApplication.prefs.getBoolean("isRateclicked", false)) {

                startRatingPopup(mActivity);

            }

        }

    }

    /**
     * Each call reads the stored count. Readings 0 to 3 store count + 1, and a reading of 3 also
     * opens the popup; a reading of 4 resets to 0 without showing. Traced over five calls that
     * read 0, 1, 2, 3 and 4, the popup opens on the fourth call and the fifth call restarts the
     * cycle. It all stops once isRateclicked is set.
     */
    public static void countRatingPrompt(Activity mActivity) {
        if (!MyApplication.prefs.getBoolean("isRateclicked", false)) {
            int count = MyApplication.prefs.getInt("countofratingask", 0);

            if (count >= 4) {

                MyApplication.prefs.edit().putInt("countofratingask", 0).commit();

            } else {

                MyApplication.prefs.edit().putInt("countofratingask", count + 1).commit();

                if (count == 3) {

                    startRatingPopup(mActivity);

                }

            }
        }
    }

    /**
     * This and the other start* methods below each launch an in-app activity with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startFamilyAppsActivity(Activity mActivity) {

        Intent i = new Intent(mActivity, BhanuFamilyActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    public static void startRatingPopup(Activity mActivity) {
        Intent i = new Intent(mActivity, RatingPopupActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    public static void startInviteFriendsActivity(Activity mActivity) {
        Intent i = new Intent(mActivity, InviteFriendsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    public static void startGoogleCommunityInvite(Activity mActivity) {
        Intent i = new Intent(mActivity, GoogleCommunityInviteActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    /**
     * Readings 0 to 14 increment the count, and a reading of 15 resets it to 0, so one cycle is 16
     * calls. The invite opens when the reading is 1 or 8, that is, on the 2nd and 9th call of each
     * cycle. Nothing happens once isGPlusclicked is set.
     */
    public static void maybeShowGoogleCommunityInvite(Activity mActivity) {
        if (!MyApplication.prefs.getBoolean("isGPlusclicked", false)) {
            int count = MyApplication.prefs.getInt("gcommunityinvitecount", 0);

            if (count >= 15) {

                MyApplication.prefs.edit().putInt("gcommunityinvitecount", 0).commit();

            } else {

                MyApplication.prefs.edit().putInt("gcommunityinvitecount", count + 1).commit();

                if (count == 8 || count == 1) {

                    startGoogleCommunityInvite(mActivity);

                }

            }
        }
    }

    public static void startFeedbackPopup(Activity mActivity) {
        Intent i = new Intent(mActivity, FeedbackPopupActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    /**
     * There is no opt-out flag here. Readings 0 to 15 increment the count, and a reading of 15
     * opens the invite screen on the 16th call. A reading of 16 resets to 0, so each cycle lasts
     * 17 calls.
     */
    public static void maybeShowInviteFriends(Activity mActivity) {

        int count = MyApplication.prefs.getInt("countofinviteask", 0);

        if (count >= 16) {

            MyApplication.prefs.edit().putInt("countofinviteask", 0).commit();

        } else {

            MyApplication.prefs.edit().putInt("countofinviteask", count + 1).commit();

            if (count == 15) {
                AppActions.startInviteFriendsActivity(mActivity);
            }

        }
    }
}
