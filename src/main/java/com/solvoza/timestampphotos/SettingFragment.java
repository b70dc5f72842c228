/*
 * A settings screen whose rows and switches are wired in initViews to one onClick dispatcher, with
 * every value kept in the shared MyApplication.prefs store. The "apply on new photo" switch is the
 * central toggle. updateWatermarkState reads it, shows or hides the dependent rows, records the
 * newest gallery image id, and starts or stops TimestampService. Turning the switch on needs
 * write-storage permission first. Without it the switch is set back off, and a request is made
 * whose answer reaches onRequestPermissionsResult. Picking a default watermark chains into a
 * camera-folder picker started with request code 122, and other dialogs edit the saved subtitle or
 * add date-format watermarks through ManageShotOn.
 */
package com.solvoza.timestampphotos;

import android.Manifest;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.adapter.ShotOnAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment is its own click listener, so a view handled in onClick must register this in
 * initViews. A click on a view whose id has no case in onClick does nothing.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set when OK is pressed in showSubtitleDialog, to the typed text or to an empty string, just
     * before it is stored under key_text_subtitle.
     */
    String subtitle = "";
    private View rootView;
    /**
     * Holds the picker built by showShotOnPicker so that the grid's item click can close it. It is
     * null until the picker has been shown once, and each new picker replaces it.
     */
    private AlertDialog dialog = null;
    private LinearLayout moreAppsLayout;
    private LinearLayout rateLayout;
    private SwitchCompat applyOnNewPhotoSwitch;
    private SwitchCompat saveLastAsDefaultSwitch;
    private SwitchCompat showMessageSwitch;
    private LinearLayout shareLayout;
    private LinearLayout suggestionsLayout;
    private TextView defaultShotOnText;
    private TextView developerText;
    private LinearLayout helpLayout;
    private TextView cameraFolderPathText;
    private LinearLayout adsLayout;
    private ImageView ad1Image;
    private LinearLayout ad1Layout;
    private LinearLayout addLogoLayout;
    private LinearLayout defaultShotOnLayout;
    private RelativeLayout applyOnNewPhotoLayout;
    private RelativeLayout showMessageLayout;
    private LinearLayout cameraFolderLayout;
    private LinearLayout noteLayout;
    private LinearLayout multipleFilesLayout;
    private LinearLayout titleSubtitleLayout;
    private View divider2View;
    private View divider3View;
    private RelativeLayout saveLastAsDefaultLayout;

    /**
     * Finds each view, registers this as its listener and seeds switches and labels from prefs.
     * updateWatermarkState must run last, because it reads applyOnNewPhotoSwitch and changes the
     * visibility of rows that must already be found. The defaults used when a key is absent are:
     * show message on, apply on new photo off, and save last as default on.
     */
    private void initViews(View rootView) {
        ad1Image = rootView.findViewById(R.id.imgAd1);
        ad1Image.setOnClickListener(this);
        // Glide loads the banner image asynchronously, so ad1Image stays empty until the download
        // completes or stays empty if it fails.
        Glide.with(getActivity()).load("https://i.imgur.com/Y87yuPU.png").into(ad1Image);

        ad1Layout = rootView.findViewById(R.id.viewAd1);
        ad1Layout.setOnClickListener(this);
        ad1Image.setOnClickListener(this);

        noteLayout = rootView.findViewById(R.id.viewNote);
        noteLayout.setOnClickListener(this);

        adsLayout = rootView.findViewById(R.id.viewAds);
        adsLayout.setOnClickListener(this);

        divider2View = rootView.findViewById(R.id.viewDivider2);
        divider3View = rootView.findViewById(R.id.viewDivider3);

        addLogoLayout = rootView.findViewById(R.id.viewAddLogo);
        addLogoLayout.setOnClickListener(this);

        multipleFilesLayout = rootView.findViewById(R.id.viewMultipleFiles);
        multipleFilesLayout.setOnClickListener(this);


        showMessageLayout = rootView.findViewById(R.id.viewShowMessage);
        showMessageLayout.setOnClickListener(this);

        showMessageSwitch = rootView.findViewById(R.id.chkShowMessage);
        showMessageSwitch.setOnClickListener(this);
        // Defaults to true, so a fresh install shows the message until the user turns it off.
        showMessageSwitch.setChecked(MyApplication.prefs.getBoolean("key_show_message", true));

        cameraFolderPathText = rootView.findViewById(R.id.txtCameraFolderPath);
        // With no saved path the empty default leaves the label showing only its prefix and a
        // space.
        cameraFolderPathText.setText(getString(R.string.txt_camerapath) + " " + MyApplication.prefs.getString("key_camera_folder_path", ""));

        cameraFolderLayout = rootView.findViewById(R.id.viewCameraFolder);
        cameraFolderLayout.setOnClickListener(this);

        applyOnNewPhotoLayout = rootView.findViewById(R.id.viewIsApplyOnNewPhoto);
        applyOnNewPhotoLayout.setOnClickListener(this);

        applyOnNewPhotoSwitch = rootView.findViewById(R.id.chkIsApplyOnNewPhoto);
        applyOnNewPhotoSwitch.setOnClickListener(this);
        // Defaults to false, so on a fresh install the dependent rows start hidden and the service
        // is stopped by updateWatermarkState.
        applyOnNewPhotoSwitch.setChecked(MyApplication.prefs.getBoolean("key_is_apply_on_new_photo", false));

        defaultShotOnLayout = rootView.findViewById(R.id.viewDefaultShotOn);
        defaultShotOnLayout.setOnClickListener(this);

        defaultShotOnText = rootView.findViewById(R.id.txtDefaultShotOn);
        ManageShotOn shotOnObj = new ManageShotOn();
        // The list is loaded fresh from ManageShotOn each time, so entries added in
        // showAddDateFormatDialog appear here on the next inflate.
        ArrayList<ShotOn> shotOnList = shotOnObj.getListOfShotOn(MyApplication.appContext);
        Collections.reverse(shotOnList);
        // The index counts into the reversed list, so it must be read with the same
        // Collections.reverse as showShotOnPicker used when it stored it.
        ShotOn shotOn = shotOnList.get(MyApplication.prefs.getInt("key_default_shoton_index", 0));
        // The stored index must stay below the list size, since get is called before this check.
        // The null test covers only an entry that is itself null, in which case the label keeps
        // its layout text.
        if (shotOn != null) {
            defaultShotOnText.setText(getString(R.string.txt_defaultshoton) + " " + shotOn.getKEY_SHOTON_NAME());
        }

        saveLastAsDefaultLayout = rootView.findViewById(R.id.viewSaveLastAsDefault);
        saveLastAsDefaultLayout.setOnClickListener(this);

        titleSubtitleLayout = rootView.findViewById(R.id.viewTitleSubtitle);
        titleSubtitleLayout.setOnClickListener(this);

        saveLastAsDefaultSwitch = rootView.findViewById(R.id.chkSaveLastAsDefault);
        saveLastAsDefaultSwitch.setOnClickListener(this);
        saveLastAsDefaultSwitch.setChecked(MyApplication.prefs.getBoolean("key_savelastasdefault", true));

        helpLayout = rootView.findViewById(R.id.viewHelp);
        helpLayout.setOnClickListener(this);

        developerText = rootView.findViewById(R.id.txtYogeshdama);
        developerText.setOnClickListener(this);

        moreAppsLayout = rootView.findViewById(R.id.viewMoreApps);
        moreAppsLayout.setOnClickListener(this);

        rateLayout = rootView.findViewById(R.id.viewRate);
        rateLayout.setOnClickListener(this);

        shareLayout = rootView.findViewById(R.id.viewShare);
        shareLayout.setOnClickListener(this);

        suggestionsLayout = rootView.findViewById(R.id.viewSuggestions);
        suggestionsLayout.setOnClickListener(this);

        TextView versionText = rootView.findViewById(R.id.txtVersion);
        String appVersion;
        // Reads versionName of this package from the package manager. If the package cannot be
        // found, the label falls back to the prefix followed by "?".
        try {
            String pkg = getActivity().getApplicationContext().getPackageName();
            appVersion = getActivity().getApplicationContext().getPackageManager().getPackageInfo(pkg, 0).versionName;
            versionText.setText(getActivity().getString(R.string.txt_Version) + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(getActivity().getString(R.string.txt_Version) + "?");
        }

        // Applies the switch state just loaded, so the visible rows and the running service match
        // the saved preference whenever the view is built.
        updateWatermarkState();
    }

    /**
     * Builds and shows a two-button dialog with the app's OK and Cancel labels, and passes both
     * listeners straight to the builder. It returns nothing, so callers react only through those
     * listeners.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(getString(R.string.txt_Ok), positive).setNegativeButton(getString(R.string.txt_Cancel), negative).create();
        alertDialog.show();
    }

    /**
     * Queries external images sorted by _ID descending, so the first row holds the highest id. For
     * example, with ids 10, 42 and 37 the cursor starts at 42 and 42 is stored through
     * MyApplication.setLastImageId. An empty store gives -1. Any exception is caught here and
     * leaves the previously stored id unchanged.
     */
    private void loadLastImageId() {
        try {
            String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC};
            Cursor c = MyApplication.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID + " DESC");
            if (c.moveToFirst()) {
                int lastImageId = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                // Only the _ID column is read from the row.
                MyApplication.setLastImageId(lastImageId);
            } else {
                MyApplication.setLastImageId(-1);
            }
            c.close();
        } catch (Exception e) {
        }
    }

    /**
     * Works from the switch's checked state, not from the preference, so callers store the
     * preference and set the switch before calling. When on, it records the newest image id, shows
     * the dependent rows and dividers, and starts TimestampService if it is not running. When off,
     * it removes the saved camera folder path, hides those rows and stops the service.
     */
    private void updateWatermarkState() {
        if (applyOnNewPhotoSwitch.isChecked()) {
            // The newest image id is recorded before the service is started, so it is stored by
            // the time the service runs.
            loadLastImageId();
            defaultShotOnLayout.setVisibility(View.VISIBLE);
            cameraFolderLayout.setVisibility(View.VISIBLE);
            showMessageLayout.setVisibility(View.VISIBLE);
            divider2View.setVisibility(View.VISIBLE);
            divider3View.setVisibility(View.VISIBLE);

            // The isServiceRunning check keeps a second start request from being sent while the
            // service is already running, for example when initViews runs again with the switch
            // on.
            if (!AppActions.isServiceRunning(TimestampService.class)) {
                // From API 26 the service is started with startForegroundService, and below that
                // with plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MyApplication.appContext.startForegroundService(new Intent(MyApplication.appContext, TimestampService.class));
                } else {
                    MyApplication.appContext.startService(new Intent(MyApplication.appContext, TimestampService.class));
                }
            }
        } else {
            // commit writes synchronously, so the getString on the next line already sees the key
            // removed and the label drops back to the bare prefix.
            MyApplication.prefs.edit().remove("key_camera_folder_path").commit();
            cameraFolderPathText.setText(getString(R.string.txt_camerapath) + " " + MyApplication.prefs.getString("key_camera_folder_path", ""));
            defaultShotOnLayout.setVisibility(View.GONE);
            showMessageLayout.setVisibility(View.GONE);
            cameraFolderLayout.setVisibility(View.GONE);
            divider2View.setVisibility(View.GONE);
            divider3View.setVisibility(View.GONE);

            // Stopping runs on every call to the off branch, including from initViews when the
            // switch loads as off.
            MyApplication.appContext.stopService(new Intent(MyApplication.appContext, TimestampService.class));
        }
    }

    /**
     * Shows a one-column, single-choice grid of ShotOn entries in reversed order. Tapping a row
     * stores its position as key_default_shoton_index, updates the label and closes the grid. It
     * then opens a non-cancelable dialog whose OK button launches the camera-folder picker.
     */
    private void showShotOnPicker() {
        final ManageShotOn shotOnObj = new ManageShotOn();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        GridView gridView = new GridView(getActivity());
        gridView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ArrayList<ShotOn> shotOnList = shotOnObj.getListOfShotOn(MyApplication.appContext);
        // The reversal must match the one in initViews and in the click handler. For example, a
        // stored list [A, B, C] shows as [C, B, A]; tapping the first row stores 0, and initViews
        // later reverses again and reads C.
        Collections.reverse(shotOnList);
        ShotOnAdapter adapter = new ShotOnAdapter(getActivity(), shotOnList, false);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(1);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int itemIndex, long id) {
                // The position is saved before the lookup below, so the preference is already
                // written when the label is updated.
                MyApplication.prefs.edit().putInt("key_default_shoton_index", itemIndex).commit();

                // A fresh list is loaded rather than using the outer one, so it must be reversed
                // the same way for itemIndex to name the row that was tapped.
                ArrayList<ShotOn> shotOnList = shotOnObj.getListOfShotOn(MyApplication.appContext);
                Collections.reverse(shotOnList);
                ShotOn shotOn = shotOnList.get(itemIndex);

                defaultShotOnText.setText("Watermark for new photo: " + shotOn.getKEY_SHOTON_NAME());
                // Refers to the picker assigned to the field below before show, so the field is
                // already set by the time any row can be clicked.
                dialog.dismiss();

                // Select camera folder path
                new AlertDialog.Builder(SettingFragment.this.getActivity())
                        .setTitle(getString(R.string.txt_camerapath))
                        .setMessage(getString(R.string.txt_camerapathdesc)).setCancelable(false)
                        .setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens folder mode on the "Camera" directory with no camera
                                // button and a single pick, launched against the hosting activity
                                // with request code 122.
                                ImagePicker.create(SettingFragment.this.getActivity())
                                        .imageDirectory("Camera")
                                        .folderMode(true)
                                        .showCamera(false)
                                        .single()
                                        .theme(R.style.ImagePickerTheme)
                                        .toolbarFolderTitle(getString(R.string.txt_camerafolderwarning))
                                        .toolbarImageTitle(getString(R.string.txt_mustpic))
                                        .start(122);

                            }
                        }).show();
            }
        });

        // The grid is the whole dialog content; the dialog has no buttons, so a row tap or the
        // back action is the only way to leave it.
        builder.setView(gridView);

        // The created dialog is stored in the field before show, which the item click depends on
        // to dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Below API 23 storage permission is granted at install time, so it returns true. Otherwise it
     * returns true only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns early below API 23 or when the permission is already granted. If
     * shouldShowRequestPermissionRationale is false, as on a first request or after "don't ask
     * again", it first shows an explanation whose OK button sends the request. If it is true, it
     * sends the request at once. The answer comes back with code 1234.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showConfirmDialog(getString(R.string.txt_storage_permisson), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Calling the fragment's requestPermissions sends the result to
                                // this fragment's onRequestPermissionsResult instead of only to
                                // the activity.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1234: {
                // An empty grantResults, as when the request is interrupted, shows nothing.
                // Both buttons only close the notice.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showConfirmDialog(getString(R.string.txt_storage_permisson), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    });
                }
                break;
            }
            default: {
                // Request codes other than 1234 are handed to the framework's default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Shows a non-cancelable dialog where a checkbox decides whether the text field is shown. The
     * field is prefilled from key_text_subtitle when that value is non-empty. OK saves the field
     * text if the box is checked, or an empty string if it is not, and Cancel leaves the saved
     * value untouched.
     */
    public void showSubtitleDialog() {
        final AlertDialog subtitleDialog = new AlertDialog.Builder(getActivity()).create();

        subtitleDialog.setTitle(" ");

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View mainLayoutView = factory.inflate(R.layout.title_subtitle_input_layout, null, false);
        final EditText subtitleTextInputEditText = mainLayoutView.findViewById(R.id.txtSubTitle);
        final CheckBox subtitleCheckbox = mainLayoutView.findViewById(R.id.chkAllowText);
        RelativeLayout allowSubtitleTextLayout = mainLayoutView.findViewById(R.id.viewAllowText);

        // An empty saved string counts as no subtitle, so the box starts unchecked and the field
        // hidden.
        if (MyApplication.prefs.getString("key_text_subtitle", "").length() > 0) {
            subtitleTextInputEditText.setText(MyApplication.prefs.getString("key_text_subtitle", ""));
            subtitleTextInputEditText.setVisibility(View.VISIBLE);
            subtitleCheckbox.setChecked(true);
        } else {
            subtitleTextInputEditText.setText("");
            subtitleTextInputEditText.setVisibility(View.GONE);
            subtitleCheckbox.setChecked(false);
        }

        subtitleCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking clears the field, and checking again reloads the saved value instead
                // of the text that was typed. For example, saved "Trip" edited to "Trip 2",
                // unchecked and checked again shows "Trip".
                if (subtitleCheckbox.isChecked()) {
                    subtitleTextInputEditText.setVisibility(View.VISIBLE);
                    subtitleTextInputEditText.setText(MyApplication.prefs.getString("key_text_subtitle", ""));
                } else {
                    subtitleTextInputEditText.setText("");
                    subtitleTextInputEditText.setVisibility(View.GONE);
                }
            }
        });

        allowSubtitleTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the checkbox itself and then repeats the checkbox's own
                // branch, since setChecked does not fire that click listener. The two blocks must
                // stay the same.
                subtitleCheckbox.setChecked(!subtitleCheckbox.isChecked());

                if (subtitleCheckbox.isChecked()) {
                    subtitleTextInputEditText.setVisibility(View.VISIBLE);
                    subtitleTextInputEditText.setText(MyApplication.prefs.getString("key_text_subtitle", ""));
                } else {
                    subtitleTextInputEditText.setText("");
                    subtitleTextInputEditText.setVisibility(View.GONE);
                }
            }
        });

        subtitleTextInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Once the field gains focus, the dialog window is told to keep the soft
                    // keyboard visible.
                    subtitleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        subtitleDialog.setView(mainLayoutView);
        subtitleDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (subtitleCheckbox.isChecked()) {
                    subtitle = subtitleTextInputEditText.getText().toString();
                } else {
                    subtitle = "";
                }

                // An unchecked box stores the empty string, which the next opening treats as no
                // subtitle.
                MyApplication.prefs.edit().putString("key_text_subtitle", subtitle).commit();
            }
        });

        subtitleDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        subtitleDialog.setCancelable(false);
        subtitleDialog.show();

    }

    /**
     * Returns true when SimpleDateFormat.applyPattern accepts the pattern and false when it throws
     * IllegalArgumentException. For example, "yyyy-MM-dd" passes, while "yyyy-bb" fails because b
     * is not a pattern letter. An empty pattern passes, so callers check the length first. Only
     * IllegalArgumentException is caught, so a null pattern would not be caught here.
     */
    public boolean isValidDateFormat(String format) {
        boolean isValidFormat = false;
        SimpleDateFormat sdf = new SimpleDateFormat();
        try {
            sdf.applyPattern(format);
            isValidFormat = true;
        } catch (IllegalArgumentException e) {

        }
        return isValidFormat;
    }

    /**
     * Lets the user enter a date pattern. The neutral "Test" button only reports by toast whether
     * the pattern is valid. OK checks again: an invalid or empty pattern shows a toast and closes
     * without saving. A valid one becomes a new ShotOn, saved through ManageShotOn, whose title is
     * the pattern.
     */
    public void showAddDateFormatDialog() {
        final AlertDialog dateFormatDialog = new AlertDialog.Builder(getActivity()).create();

        dateFormatDialog.setTitle("Add Date/Time Format");

        LayoutInflater factory = LayoutInflater.from(getActivity());
        View mainLayoutView = factory.inflate(R.layout.dateformat_input_layout, null, false);
        final EditText titleTextInputEditText = mainLayoutView.findViewById(R.id.txtSubTitle);

        TextView dateFormatTextView = mainLayoutView.findViewById(R.id.txtDateFormatInfo);
        // LinkMovementMethod makes any links inside the info text tappable.
        dateFormatTextView.setMovementMethod(LinkMovementMethod.getInstance());

        titleTextInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dateFormatDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dateFormatDialog.setView(mainLayoutView);

        // Uses the same length and isValidDateFormat checks as the OK button, so both agree on
        // what counts as valid.
        dateFormatDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Test", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if ((titleTextInputEditText.getText().length() > 0) && (isValidDateFormat(titleTextInputEditText.getText().toString()))) {
                    Toast.makeText(getActivity(), "Date format is valid !!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Date format is invalid !!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dateFormatDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast toast;

                if ((titleTextInputEditText.getText().length() > 0) && (isValidDateFormat(titleTextInputEditText.getText().toString()))) {
                    Toast.makeText(getActivity(), "Date format is valid !!", Toast.LENGTH_SHORT).show();
                } else {
                    toast = Toast.makeText(getActivity(), "Date format is invalid !!", Toast.LENGTH_SHORT);
                    toast.show();
                    dateFormatDialog.dismiss();
                    return;
                }

                // The id counter starts at 50 when the key is absent. The first save reads 50,
                // writes 51 and uses 50, and the next save uses 51. The counter only grows, so
                // each saved entry gets a new id.
                int uniqueId = MyApplication.prefs.getInt("key_unique_id", 50);
                MyApplication.prefs.edit().putInt("key_unique_id", (uniqueId + 1)).commit();
                ShotOn shotOn = new ShotOn(titleTextInputEditText.getText().toString(), uniqueId);
                // Every new entry starts with these fixed defaults: white text, no logo, title
                // size 30 and subtitle size 20, and the listed positions and font indices. The
                // only user input is the pattern, stored as both name and title.
                shotOn.setKEY_LOGO_INDEX(0);
                shotOn.setKEY_LOGO_IMAGE_PATH("");
                shotOn.setKEY_COLOR_LOGO(Color.WHITE);
                shotOn.setKEY_COLOR_LOGO_IS_APPLY(false);
                shotOn.setKEY_COLOR_SUB_TITLE(Color.WHITE);
                shotOn.setKEY_COLOR_TITLE(Color.WHITE);
                shotOn.setKEY_HEADER_POSITION_X(50);
                shotOn.setKEY_HEADER_POSITION_Y(50);
                shotOn.setKEY_PLACE_POSITION(0);
                shotOn.setKEY_PLACE_POSITION_VERTICAL(2);
                shotOn.setKEY_PLACE_POSITION_X(50);
                shotOn.setKEY_PLACE_POSITION_Y(50);
                shotOn.setKEY_SIZE_LOGO(0);
                shotOn.setKEY_SIZE_SUBTITLE(20);
                shotOn.setKEY_SIZE_TITLE(30);
                shotOn.setKEY_SUBHEADER_POSITION_X(50);
                shotOn.setKEY_SUBHEADER_POSITION_Y(50);
                shotOn.setKEY_SUBTITLE_FONT_INDEX(0);
                shotOn.setKEY_TEXT_SUBTITLE("");
                shotOn.setKEY_TEXT_TITLE(titleTextInputEditText.getText().toString());
                shotOn.setKEY_TITLE_FONT_INDEX(0);

                ManageShotOn shotOnObj = new ManageShotOn();
                // Once saved, the entry shows up in showShotOnPicker the next time it opens, since
                // that picker reloads the list each time.
                shotOnObj.addShotOn(getActivity(), shotOn);
                toast = Toast.makeText(getActivity(), getString(R.string.txt_shotonsaved), Toast.LENGTH_LONG);
                toast.show();
                dateFormatDialog.dismiss();

            }
        });

        dateFormatDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateFormatDialog.dismiss();
            }
        });

        dateFormatDialog.setCancelable(false);
        dateFormatDialog.show();

    }

    /**
     * Shows the given path as it is, without the prefix label that initViews adds, and does not
     * store it in prefs. The service is then stopped and started again with plain startService, so
     * it runs again after this call.
     */
    public void setCameraFolderPath(String cameraFolderPath) {
        cameraFolderPathText.setText(cameraFolderPath);

        MyApplication.appContext.stopService(new Intent(MyApplication.appContext, TimestampService.class));
        MyApplication.appContext.startService(new Intent(MyApplication.appContext, TimestampService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAd1:
            case R.id.viewAd1: {
                AppActions.openPlayStorePage("com.solvoza.appssalesfree", getActivity());
                break;
            }
            case R.id.viewAds: {
                AppActions.openPlayStorePage("com.example.shoton", getActivity());
                break;
            }
            case R.id.viewDefaultShotOn: {
                showShotOnPicker();
                break;
            }
            case R.id.viewRate: {
                AppActions.rateApp(getActivity());
                // The flag is written after rateApp has been called.
                MyApplication.prefs.edit().putBoolean("isRateclicked", true).commit();
                break;
            }
            case R.id.viewMoreApps: {
                AppActions.openDeveloperPage(getActivity());
                break;
            }
            case R.id.viewShare: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + MyApplication.appContext.getPackageName());
                // Sends a plain-text share of the app's store page address through a system
                // chooser titled with the share label.
                this.startActivity(Intent.createChooser(sendIntent, getString(R.string.txt_Sharevia)));
                break;
            }
            case R.id.viewSuggestions: {
                AppActions.sendFeedbackEmail(getActivity());
                break;
            }
            case R.id.txtYogeshdama: {
                AppActions.openUrl("http://www.developer.example");
                break;
            }
            case R.id.viewHelp: {
                Intent intent = new Intent(this.getActivity(), HelpActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            case R.id.viewSaveLastAsDefault: {
                // The row's manual flip is saved at once, so the preference matches what the
                // switch shows.
                saveLastAsDefaultSwitch.setChecked(!saveLastAsDefaultSwitch.isChecked());
                MyApplication.prefs.edit().putBoolean("key_savelastasdefault", saveLastAsDefaultSwitch.isChecked()).commit();
                break;
            }
            case R.id.chkSaveLastAsDefault: {
                MyApplication.prefs.edit().putBoolean("key_savelastasdefault", saveLastAsDefaultSwitch.isChecked()).commit();
                break;
            }
            case R.id.viewShowMessage: {
                showMessageSwitch.setChecked(!showMessageSwitch.isChecked());
                MyApplication.prefs.edit().putBoolean("key_show_message", showMessageSwitch.isChecked()).commit();
                break;
            }
            case R.id.chkShowMessage: {
                MyApplication.prefs.edit().putBoolean("key_show_message", showMessageSwitch.isChecked()).commit();
                break;
            }
            case R.id.viewIsApplyOnNewPhoto: {
                // The row flips the switch and then takes the same path as a direct switch click.
                // On success with permission it also shows a top toast and opens showShotOnPicker,
                // which a direct switch click does not do.
                applyOnNewPhotoSwitch.setChecked(!applyOnNewPhotoSwitch.isChecked());
                if (applyOnNewPhotoSwitch.isChecked()) {
                    // Check for permission
                    if (hasStoragePermission()) {
                        // The preference is saved before updateWatermarkState, which turns on the
                        // rows and starts the service.
                        MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", applyOnNewPhotoSwitch.isChecked()).commit();
                        updateWatermarkState();

                        Toast toast = Toast.makeText(getActivity(), getString(R.string.txt_defaultshoton), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();

                        showShotOnPicker();
                    } else {
                        // Without permission the switch is turned back off and false is saved
                        // before the request, so the service is not left running while access is
                        // missing.
                        applyOnNewPhotoFailed();
                        requestStoragePermission();
                    }
                } else {
                    MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", applyOnNewPhotoSwitch.isChecked()).commit();
                    updateWatermarkState();
                }
                break;
            }
            case R.id.chkIsApplyOnNewPhoto: {
                if (applyOnNewPhotoSwitch.isChecked()) {
                    // Check for permission
                    if (hasStoragePermission()) {
                        // The widget has already flipped the switch, so its current state is saved
                        // as it is.
                        MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", applyOnNewPhotoSwitch.isChecked()).commit();
                        updateWatermarkState();
                    } else {
                        applyOnNewPhotoFailed();
                        requestStoragePermission();
                    }
                } else {
                    MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", applyOnNewPhotoSwitch.isChecked()).commit();
                    updateWatermarkState();
                }
                break;
            }
            case R.id.viewCameraFolder: {
                // Opens the same folder picker as the one in showShotOnPicker, with the same
                // request code 122, but without choosing a watermark first.
                ImagePicker.create(this.getActivity())
                        .imageDirectory("Camera")
                        .folderMode(true)
                        .showCamera(false)
                        .single()
                        .theme(R.style.ImagePickerTheme)
                        .toolbarFolderTitle(getString(R.string.txt_camerafolderwarning))
                        .toolbarImageTitle(getString(R.string.txt_mustpic))
                        .start(122);

                break;
            }
            case R.id.viewNote: {
                AppActions.showNoteDialog(getActivity(), false);
                break;
            }
            case R.id.viewMultipleFiles: {
                // Opens MultipleImageHandlerActivity from the hosting activity; no extras are
                // passed.
                Intent multipleImageIntent = new Intent(
                        getActivity(),
                        MultipleImageHandlerActivity.class
                );

                getActivity().startActivity(multipleImageIntent);
                break;
            }
            case R.id.viewAddLogo: {
                showAddDateFormatDialog();
                break;
            }
            case R.id.viewTitleSubtitle: {
                showSubtitleDialog();
                break;
            }
        }
    }

    /**
     * Forces the switch off, stores false and runs the off branch of updateWatermarkState. That
     * branch also removes the saved camera folder path and stops TimestampService.
     */
    private void applyOnNewPhotoFailed() {
        applyOnNewPhotoSwitch.setChecked(false);
        MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", applyOnNewPhotoSwitch.isChecked()).commit();
        updateWatermarkState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.setting_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only hands off to the framework; no service or preference is touched when the fragment
        // is destroyed.
        super.onDestroy();
    }
}
