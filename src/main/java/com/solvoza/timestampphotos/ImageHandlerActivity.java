/*
 * Lets the user pick a photo, overlay a title drawn as a formatted date, an optional subtitle and
 * a logo bitmap on it, preview the result, and save or share it as a JPEG. Nearly every setting
 * lives in MyApplication.prefs. UI controls write keys there, and the two render methods read the
 * same keys on an AsyncTask thread, so each render reflects whatever was stored last. loadShotOn
 * copies a ShotOn preset's fields into prefs, refreshes the controls with setupViews(true) and
 * starts a preview render, and onPause copies prefs back into that preset. setupViews(false) must
 * run in onCreate before any view field is used.
 */
package com.solvoza.timestampphotos;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.adapter.ShotOnAdapter;
import com.solvoza.timestampphotos.adapter.fontAdapter;
import com.solvoza.timestampphotos.util.BitmapRotator;
import com.solvoza.timestampphotos.util.animation.Techniques;
import com.solvoza.timestampphotos.util.animation.YoYo;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click, seek-bar and color-picker listener, so onClick, onStopTrackingTouch and
 * onColorSelected each dispatch on a view id or dialog id rather than giving each control its own
 * listener object.
 */
public class ImageHandlerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * Fallback title text used when no key_text_title is stored, with the device manufacturer from
     * Build appended when the class loads. Once rendered it is also treated as a SimpleDateFormat
     * pattern.
     */
    public static final String defaultTitle = "Shot On " + Build.MANUFACTURER;
    /**
     * Picks which element the X/Y position bars and their buttons edit: 0 uses the key_position_*
     * keys, 1 the key_header_position_* keys and 2 the key_subheader_position_* keys. It starts at
     * 1 and changes only when one of the three toggles is tapped.
     */
    int editTarget = 1;
    /**
     * setupViews overwrites both from key_size_height and key_size_width, using these same
     * defaults; onClick builds layout params from them.
     */
    private int logoHeight = 160;
    private int logoWidth = 360;
    boolean replaceExistingFile = false;
    /**
     * Save quality code read by saveBitmap: 0 maps to JPEG quality 40, 1 to 75 and 2 to 100.
     * showSaveDialog resets it to 2 every time the dialog opens.
     */
    int jpegQuality = 2;
    private AlertDialog watermarkDialog = null;
    /**
     * Pattern handed to SimpleDateFormat when the title is rendered. onCreate replaces it from
     * key_text_title, and loadShotOn replaces it with the preset's title.
     */
    private String dateFormat = "SHOT ON ";
    /**
     * Path of the photo chosen in the picker. It is empty until onActivityResult sets it, and both
     * render methods decode from it.
     */
    private String imagePath = "";
    private LinearLayout applyLogoColorLayout;
    /**
     * Absolute path of the last saved JPEG. Share works only while it is non-empty, and
     * onActivityResult clears it on every picker result.
     */
    private String savedPath = "";
    private LinearLayout fontPanel;
    private LinearLayout colorPanel;
    private Typeface defaultTypeface;
    private ShotOn currentShotOn;
    private ManageShotOn manageShotOn;
    private String subTitleText = "By Jane Doe";
    private ImageView previewImage;
    private ImageView hidePreviewButton;
    private LinearLayout sizePanel;
    private TextView logoToggleView;
    private TextView titleToggleView;
    private TextView subTitleToggleView;
    private TextView leftButton;
    private TextView centerButton;
    private TextView rightButton;
    private TextView topButton;
    private TextView middleButton;
    private TextView bottomButton;
    private LinearLayout positionXYPanel;
    private ImageView increaseXButton;
    private ImageView decreaseXButton;
    private ImageView colorTitleButton;
    private ImageView increaseYButton;
    private ImageView decreaseYButton;
    private ImageView colorSubTitleButton;
    private ImageView resetLogoSizeButton;
    private ImageView resetLogoXButton;
    private ImageView resetLogoYButton;
    private CheckBox logoColorCheckBox;
    private ImageView fontHeaderButton;
    private ImageView colorLogoButton;
    private SeekBar logoSizeBar;
    private SeekBar titleSizeBar;
    private SeekBar subTitleSizeBar;
    private LinearLayout placePanel;
    private RelativeLayout subTitleColorLayout;
    private RelativeLayout subTitleSizeLayout;
    int logoResId = R.drawable.fulltransparent;
    String placeholderText = "";
    /**
     * Position of the active preset in the reversed preset list. It is set from the launching
     * intent, from the watermark grid and in loadShotOn, and onPause uses it to write the preset
     * back.
     */
    int selectedIndex = 0;
    private ImageView fontSubHeaderButton;
    private int currentMenuId;
    private SeekBar positionXBar;
    private SeekBar positionYBar;
    private Typeface currentTypeface;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Font file base names from R.array.arrayFonts. A stored font index i loads
     * fonts/<fontNames[i]>.ttf from the app assets, and index 0 means the view's default typeface.
     */
    private static String[] fontNames;
    /**
     * previousPanel is the panel sliding out, and animatorListener hides it when that animation
     * ends. currentPanel is the panel that stays visible and is the one the preview hide/show
     * button acts on.
     */
    private View previousPanel;
    private View currentPanel;
    /**
     * Last value a user drag produced on any seek bar. onStopTrackingTouch stores it under the key
     * of whichever bar was released.
     */
    private int progressValue = 50;
    private ImageView resetSizeTitleButton;
    private ImageView resetSizeSubTitleButton;
    private ImageView previewBackground;
    /**
     * Flipped by the hide/show button; false hides currentPanel.
     */
    private boolean previewVisible = true;

    /**
     * Shared by every slide-out animation in showPanel. It reads the previousPanel field when an
     * animation ends instead of capturing a panel, so it hides whichever panel was recorded last.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hiding the old panel only after its 700 ms slide-out keeps it visible while it
            // animates away; hiding it at once would cut the animation short.
            previousPanel.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Writes bmp as a JPEG. By default the target is a new file Image-<n>.jpg in the timestamp
     * folder on external storage, with n drawn from 0 to 9999 and counted up past names already
     * taken. In replace mode the target is the picked photo at imagePath. The JPEG goes to a
     * ".part" file beside the target and replaces the target only once complete; any exception is
     * printed and thrown on, and savedPath is set only once the target holds the new image.
     */
    private void saveBitmap(Bitmap bmp) throws IOException {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/timestamp");
        // mkdirs returns false without throwing when the folder already exists, so repeated saves
        // reuse it.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";

        File file = new File(myDir, fname);
        // In replace mode the random name is discarded and the picked photo itself becomes the
        // target.
        if (replaceExistingFile) {
            file = new File(imagePath);
        } else {
            // A name already taken moves on to the next number, so no earlier image is overwritten.
            while (file.exists()) file = new File(myDir, "Image-" + (++n) + ".jpg");
        }
        File part = new File(file.getPath() + ".part");
        try {
            FileOutputStream out = new FileOutputStream(part);
            // A jpegQuality value outside 0 to 2 matches no case and leaves the file empty.
            switch (jpegQuality) {
                case 1:
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    break;
                case 2:
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    break;
                case 0:
                    bmp.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    break;
            }
            out.flush();
            out.close();
            // In replace mode the original is deleted only now that the stamped image is complete.
            if (file.exists()) file.delete();
            if (!part.renameTo(file)) throw new IOException("Cannot rename " + part);
            savedPath = file.getAbsolutePath();
            // These run only after the stream is flushed and closed, so they follow a complete
            // write.
            AppActions.notifyMediaScanner(savedPath, this);
            AppActions.maybeShowRatingPrompt(this);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Replaces the ImageView's drawable with a filled oval in the given color, used as the swatch
     * on the title, subtitle and logo color buttons. The 100 by 100 intrinsic size gives the view
     * something to measure when it has no fixed size.
     */
    private void setCircleColor(ImageView imageView, int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicHeight(100);
        circle.setIntrinsicWidth(100);
        circle.getPaint().setColor(color);
        imageView.setImageDrawable(circle);
    }

    /**
     * With viewsBound false it looks up and wires every view and then loads state. With viewsBound
     * true it skips the lookups and only reloads state from prefs into views that are already
     * bound, which is how loadShotOn refreshes the controls after writing a preset. Calling it
     * with true before any call with false would reach null view fields.
     */
    private void setupViews(boolean viewsBound) {
        manageShotOn = new ManageShotOn();


        if (!viewsBound) {
            subTitleColorLayout = (RelativeLayout) findViewById(R.id.viewSubTitleColor);
            subTitleSizeLayout = (RelativeLayout) findViewById(R.id.viewSubTitleSize);
            hidePreviewButton = (ImageView) findViewById(R.id.imgHideShowPreview);
            hidePreviewButton.setOnClickListener(this);
            resetLogoYButton = (ImageView) findViewById(R.id.imgResetLogoYPosition);
            resetLogoYButton.setOnClickListener(this);
            resetLogoXButton = (ImageView) findViewById(R.id.imgResetLogoXPosition);
            resetLogoXButton.setOnClickListener(this);
            resetLogoSizeButton = (ImageView) findViewById(R.id.imgResetLogoSize);
            resetLogoSizeButton.setOnClickListener(this);
            resetSizeTitleButton = (ImageView) findViewById(R.id.imgResetSizeTitle);
            resetSizeTitleButton.setOnClickListener(this);
            resetSizeSubTitleButton = (ImageView) findViewById(R.id.imgResetSizeSubTitle);
            resetSizeSubTitleButton.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.txtHeaderFontPreview);
            // Captured before any stored font is applied, so that font index 0 can restore the
            // layout's own typeface later.
            defaultTypeface = titleView.getTypeface();
            subTitleView = (TextView) findViewById(R.id.txtSubHeaderFontPreview);
            fontNames = getResources().getStringArray(R.array.arrayFonts);
            applyLogoColorLayout = (LinearLayout) findViewById(R.id.viewChkApplyLogoColor);
            applyLogoColorLayout.setOnClickListener(this);
            fontHeaderButton = (ImageView) findViewById(R.id.imgFontHeader);
            fontHeaderButton.setOnClickListener(this);
            fontSubHeaderButton = (ImageView) findViewById(R.id.imgFontSubHeader);
            fontSubHeaderButton.setOnClickListener(this);
            logoColorCheckBox = (CheckBox) findViewById(R.id.chkChangeLogoColor);
            logoColorCheckBox.setOnClickListener(this);
            previewBackground = (ImageView) findViewById(R.id.imgPreviewBackground);
            colorLogoButton = (ImageView) findViewById(R.id.imgColorPreviewLogo);
            colorLogoButton.setOnClickListener(this);
            colorTitleButton = (ImageView) findViewById(R.id.imgColorPreviewTitle);
            colorTitleButton.setOnClickListener(this);
            colorSubTitleButton = (ImageView) findViewById(R.id.imgColorPreviewSubTitle);
            colorSubTitleButton.setOnClickListener(this);
            positionXBar = (SeekBar) findViewById(R.id.seekbarPositionX);
            decreaseXButton = (ImageView) findViewById(R.id.imgDecreaseX);
            decreaseXButton.setOnClickListener(this);
            increaseXButton = (ImageView) findViewById(R.id.imgIncreaseX);
            increaseXButton.setOnClickListener(this);
            positionYBar = (SeekBar) findViewById(R.id.seekbarPositionY);
            decreaseYButton = (ImageView) findViewById(R.id.imgDecreaseY);
            decreaseYButton.setOnClickListener(this);
            increaseYButton = (ImageView) findViewById(R.id.imgIncreaseY);
            increaseYButton.setOnClickListener(this);
            logoSizeBar = (SeekBar) findViewById(R.id.seekbarSizeLogo);
            // The logo size range is 0 to 10, which the renderers read as a percent of image
            // height. Title and subtitle sizes go up to 60 dp. Positions go up to 100, with 50 as
            // the neutral point.
            logoSizeBar.setMax(10);
            logoSizeBar.setOnSeekBarChangeListener(this);
            titleSizeBar = (SeekBar) findViewById(R.id.seekbarSizeTitle);
            titleSizeBar.setMax(60);
            titleSizeBar.setOnSeekBarChangeListener(this);
            subTitleSizeBar = (SeekBar) findViewById(R.id.seekbarSizeSubTitle);
            subTitleSizeBar.setMax(60);
            subTitleSizeBar.setOnSeekBarChangeListener(this);
            positionXBar.setMax(100);
            positionXBar.setOnSeekBarChangeListener(this);
            positionYBar.setMax(100);
            positionYBar.setOnSeekBarChangeListener(this);
            previewImage = (ImageView) findViewById(R.id.imgPreview);
            logoToggleView = (TextView) findViewById(R.id.txtLogoToggle);
            logoToggleView.setOnClickListener(this);
            titleToggleView = (TextView) findViewById(R.id.txtTitleToggle);
            titleToggleView.setOnClickListener(this);
            subTitleToggleView = (TextView) findViewById(R.id.txtSubTitleToggle);
            subTitleToggleView.setOnClickListener(this);

            leftButton = (TextView) findViewById(R.id.txtLeft);
            leftButton.setOnClickListener(this);
            rightButton = (TextView) findViewById(R.id.txtRight);
            rightButton.setOnClickListener(this);
            centerButton = (TextView) findViewById(R.id.txtCenter);
            centerButton.setOnClickListener(this);

            topButton = (TextView) findViewById(R.id.txtTop);
            topButton.setOnClickListener(this);
            middleButton = (TextView) findViewById(R.id.txtMiddle);
            middleButton.setOnClickListener(this);
            bottomButton = (TextView) findViewById(R.id.txtBottom);
            bottomButton.setOnClickListener(this);

            placePanel = (LinearLayout) findViewById(R.id.viewPlaceIt);
            positionXYPanel = (LinearLayout) findViewById(R.id.viewPositionXY);
            positionXYPanel.setVisibility(View.GONE);
            sizePanel = (LinearLayout) findViewById(R.id.viewSize);
            sizePanel.setVisibility(View.GONE);
            colorPanel = (LinearLayout) findViewById(R.id.viewColor);
            colorPanel.setVisibility(View.GONE);
            fontPanel = (LinearLayout) findViewById(R.id.viewFont);
            fontPanel.setVisibility(View.GONE);
        }
        // Everything from here on runs on every call, so a preset applied by loadShotOn shows up
        // in the texts, fonts, swatches and bars.
        titleView.setText(MyApplication.prefs.getString("key_text_title", defaultTitle));
        subTitleView.setText(MyApplication.prefs.getString("key_text_subtitle", "By Your name"));
        // Index 0 or a missing key keeps the default typeface. A positive index must lie within
        // fontNames, or the lookup throws ArrayIndexOutOfBoundsException.
        if (MyApplication.prefs.getInt("key_title_font_index", 0) > 0) {
            String path = "fonts/" + fontNames[MyApplication.prefs.getInt("key_title_font_index", 0)] + ".ttf";
            currentTypeface = Typeface.createFromAsset(ImageHandlerActivity.this.getAssets(), path);
            titleView.setTypeface(currentTypeface);
        } else titleView.setTypeface(defaultTypeface);
        if (MyApplication.prefs.getInt("key_subtitle_font_index", 0) > 0) {

            String path = "fonts/" + fontNames[MyApplication.prefs.getInt("key_subtitle_font_index", 0)] + ".ttf";
            currentTypeface = Typeface.createFromAsset(ImageHandlerActivity.this.getAssets(), path);
            subTitleView.setTypeface(currentTypeface);

        } else subTitleView.setTypeface(defaultTypeface);
        setCircleColor(colorTitleButton, MyApplication.prefs.getInt("key_color_title", Color.WHITE));
        setCircleColor(colorSubTitleButton, MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE));
        logoHeight = MyApplication.prefs.getInt("key_size_height", 160);
        logoWidth = MyApplication.prefs.getInt("key_size_width", 360);

        // setProgress here triggers onProgressChanged with fromUser false, which is ignored, so
        // loading neither touches progressValue nor writes prefs back.
        logoSizeBar.setProgress(MyApplication.prefs.getInt("key_size_logo", 5));
        titleSizeBar.setProgress(MyApplication.prefs.getInt("key_size_title", 30));
        subTitleSizeBar.setProgress(MyApplication.prefs.getInt("key_size_subtitle", 20));
        // Here the bars always show the key_position_* pair. loadSeekPositions switches them to
        // another element's keys when a toggle is tapped.
        positionXBar.setProgress(MyApplication.prefs.getInt("key_position_x", 50));
        positionYBar.setProgress(MyApplication.prefs.getInt("key_position_y", 50));
        // Setting currentPanel and currentMenuId to the place panel first makes the showPanel call
        // take its same-id branch. It therefore only plays the StandUp effect on the place panel
        // and slides nothing out.
        currentPanel = placePanel;
        currentMenuId = R.id.menu_place;
        showPanel(R.id.menu_place);
        // Highlights exactly one of left, center and right for the stored horizontal placement,
        // whose default 0 is left. Values other than 0 to 2 leave all three backgrounds unchanged.
        switch (MyApplication.prefs.getInt("key_placeit", 0)) {
            case 0:
                leftButton.setBackgroundResource(R.drawable.ractangle_back);
                centerButton.setBackgroundColor(Color.TRANSPARENT);
                rightButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                centerButton.setBackgroundResource(R.drawable.ractangle_back);
                leftButton.setBackgroundColor(Color.TRANSPARENT);
                rightButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                rightButton.setBackgroundResource(R.drawable.ractangle_back);
                centerButton.setBackgroundColor(Color.TRANSPARENT);
                leftButton.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // The same for vertical placement, whose default 2 selects bottom, matching the renderers'
        // default.
        switch (MyApplication.prefs.getInt("key_placeit_vertical", 2)) {
            case 0:
                topButton.setBackgroundResource(R.drawable.ractangle_back);
                middleButton.setBackgroundColor(Color.TRANSPARENT);
                bottomButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                middleButton.setBackgroundResource(R.drawable.ractangle_back);
                topButton.setBackgroundColor(Color.TRANSPARENT);
                bottomButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                bottomButton.setBackgroundResource(R.drawable.ractangle_back);
                middleButton.setBackgroundColor(Color.TRANSPARENT);
                topButton.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // Runs last so the subtitle controls match the stored subtitle text after a preset load.
        updateSubtitleVisibility();


    }

    /**
     * Switches the bottom panel to the one for menuID. It does not update currentMenuId; the
     * navigation listener does that after this returns, so the comparison here is against the
     * previous selection. Tapping the active item replays an attention effect instead of
     * switching.
     */
    private void showPanel(int menuID) {
        if (currentMenuId == menuID) {
            YoYo.with(Techniques.StandUp)
                    .duration(700)
                    .repeat(0)
                    .playOn(currentPanel);
            return;
        }
        // Each branch records the outgoing panel and makes the incoming one visible before it
        // animates in. It then slides the old panel out with the listener that hides it at the
        // end, and makes the new panel current. Ids not listed do nothing.
        switch (menuID) {
            case R.id.menu_color:
                previousPanel = currentPanel;
                colorPanel.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideOutRight)
                        .withListener(animatorListener)
                        .duration(700)
                        .repeat(0)
                        .playOn(currentPanel);
                YoYo.with(Techniques.BounceInLeft)
                        .duration(1500)
                        .repeat(0)
                        .playOn(colorPanel);

                currentPanel = colorPanel;
                break;
            case R.id.menu_font:
                previousPanel = currentPanel;
                fontPanel.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideOutRight)
                        .withListener(animatorListener)
                        .duration(700)
                        .repeat(0)
                        .playOn(currentPanel);
                YoYo.with(Techniques.BounceInLeft)
                        .duration(1500)
                        .repeat(0)
                        .playOn(fontPanel);


                currentPanel = fontPanel;
                break;
            case R.id.menu_place:
                placePanel.setVisibility(View.VISIBLE);
                previousPanel = currentPanel;
                YoYo.with(Techniques.SlideOutRight)
                        .duration(700)
                        .withListener(animatorListener)
                        .repeat(0)
                        .playOn(currentPanel);
                YoYo.with(Techniques.BounceInLeft)
                        .duration(1400)
                        .repeat(0)
                        .playOn(placePanel);


                currentPanel = placePanel;
                break;
            case R.id.menu_size:
                sizePanel.setVisibility(View.VISIBLE);
                previousPanel = currentPanel;
                YoYo.with(Techniques.SlideOutRight)
                        .duration(700)
                        .withListener(animatorListener)
                        .repeat(0)
                        .playOn(currentPanel);
                YoYo.with(Techniques.BounceInLeft)
                        .duration(1500)
                        .repeat(0)
                        .playOn(sizePanel);

                currentPanel = sizePanel;
                break;
            case R.id.menu_xy:
                positionXYPanel.setVisibility(View.VISIBLE);
                previousPanel = currentPanel;
                YoYo.with(Techniques.SlideOutRight)
                        .duration(700)
                        .withListener(animatorListener)
                        .repeat(0)
                        .playOn(currentPanel);
                YoYo.with(Techniques.BounceInLeft)
                        .duration(1500)
                        .repeat(0)
                        .playOn(positionXYPanel);
                currentPanel = positionXYPanel;
                break;

        }
    }

    /**
     * Moves the X and Y bars to the stored values for element 0, 1 or 2, numbered as in
     * editTarget, each defaulting to the neutral 50. Any other value leaves the bars where they
     * are.
     */
    private void loadSeekPositions(int target) {
        switch (target) {
            case 0:
                positionXBar.setProgress(MyApplication.prefs.getInt("key_position_x", 50));
                positionYBar.setProgress(MyApplication.prefs.getInt("key_position_y", 50));
                break;
            case 1:
                positionXBar.setProgress(MyApplication.prefs.getInt("key_header_position_x", 50));
                positionYBar.setProgress(MyApplication.prefs.getInt("key_header_position_y", 50));
                break;
            case 2:
                positionXBar.setProgress(MyApplication.prefs.getInt("key_subheader_position_x", 50));
                positionYBar.setProgress(MyApplication.prefs.getInt("key_subheader_position_y", 50));
                break;

        }

    }

    /**
     * Applies the preset at index in the reversed preset list. It copies every field of that
     * ShotOn into prefs, refreshes the controls and starts a preview render. Reversing here keeps
     * the index in step with the grid in showWatermarkPicker, which reverses the same list. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    private void loadShotOn(int index) {
        ManageShotOn manageShotOn = new ManageShotOn();
        ArrayList<ShotOn> shotOnList = manageShotOn.getListOfShotOn(MyApplication.appContext);
        Collections.reverse(shotOnList);
        currentShotOn = shotOnList.get(index);
        selectedIndex = index;
        logoResId = R.drawable.fulltransparent;
        // The preset's title becomes the SimpleDateFormat pattern the renderers use.
        dateFormat = currentShotOn.getKEY_TEXT_TITLE();
        // The subtitle comes from prefs, not from the preset, so switching presets keeps the
        // user's own subtitle text.
        subTitleText = MyApplication.prefs.getString("key_text_subtitle", "");
        // apply updates the in-memory prefs at once and writes to disk later, so setupViews and
        // the render below already read these values. The last put uses commit, which writes
        // synchronously.
        MyApplication.prefs.edit().putInt("key_logo_index", currentShotOn.getKEY_LOGO_INDEX()).apply();
        MyApplication.prefs.edit().putInt("key_color_logo", currentShotOn.getKEY_COLOR_LOGO()).apply();
        MyApplication.prefs.edit().putBoolean("key_color_logo_is_apply", currentShotOn.isKEY_COLOR_LOGO_IS_APPLY()).apply();
        MyApplication.prefs.edit().putInt("key_color_subtitle", currentShotOn.getKEY_COLOR_SUB_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_color_title", currentShotOn.getKEY_COLOR_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_header_position_x", currentShotOn.getKEY_HEADER_POSITION_X()).apply();
        MyApplication.prefs.edit().putInt("key_header_position_y", currentShotOn.getKEY_HEADER_POSITION_Y()).apply();
        MyApplication.prefs.edit().putInt("key_placeit", currentShotOn.getKEY_PLACE_POSITION()).apply();
        MyApplication.prefs.edit().putInt("key_placeit_vertical", currentShotOn.getKEY_PLACE_POSITION_VERTICAL()).apply();
        MyApplication.prefs.edit().putInt("key_position_x", currentShotOn.getKEY_PLACE_POSITION_X()).apply();
        MyApplication.prefs.edit().putInt("key_position_y", currentShotOn.getKEY_PLACE_POSITION_Y()).apply();
        MyApplication.prefs.edit().putInt("key_size_logo", currentShotOn.getKEY_SIZE_LOGO()).apply();
        MyApplication.prefs.edit().putInt("key_size_subtitle", currentShotOn.getKEY_SIZE_SUBTITLE()).apply();
        MyApplication.prefs.edit().putInt("key_size_title", currentShotOn.getKEY_SIZE_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_subheader_position_x", currentShotOn.getKEY_SUBHEADER_POSITION_X()).apply();
        MyApplication.prefs.edit().putInt("key_subheader_position_y", currentShotOn.getKEY_SUBHEADER_POSITION_Y()).apply();
        MyApplication.prefs.edit().putInt("key_subtitle_font_index", currentShotOn.getKEY_SUBTITLE_FONT_INDEX()).apply();
        MyApplication.prefs.edit().putString("key_logo_image_path", currentShotOn.getKEY_LOGO_IMAGE_PATH()).apply();
        MyApplication.prefs.edit().putString("key_text_title", currentShotOn.getKEY_TEXT_TITLE()).apply();
        MyApplication.prefs.edit().putInt("key_title_font_index", currentShotOn.getKEY_TITLE_FONT_INDEX()).commit();
        // Must follow the writes above, because setupViews reads the same keys to refresh the
        // controls.
        setupViews(true);
        new PreviewRenderTask(this, previewImage).execute();
    }

    /**
     * An empty stored subtitle hides the subtitle preview and every subtitle control, and any
     * non-empty text shows them all. The renderers still draw subTitleText, which is empty in that
     * case.
     */
    private void updateSubtitleVisibility() {
        if (MyApplication.prefs.getString("key_text_subtitle", "").length() > 0) {
            subTitleView.setVisibility(View.VISIBLE);
            fontSubHeaderButton.setVisibility(View.VISIBLE);
            colorSubTitleButton.setVisibility(View.VISIBLE);
            resetSizeSubTitleButton.setVisibility(View.VISIBLE);
            subTitleToggleView.setVisibility(View.VISIBLE);
            subTitleSizeLayout.setVisibility(View.VISIBLE);
            subTitleColorLayout.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
            fontSubHeaderButton.setVisibility(View.GONE);
            colorSubTitleButton.setVisibility(View.GONE);
            resetSizeSubTitleButton.setVisibility(View.GONE);
            subTitleToggleView.setVisibility(View.GONE);
            subTitleSizeLayout.setVisibility(View.GONE);
            subTitleColorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the save dialog with a quality radio group and a replace-file checkbox; the file name
     * field stays hidden and disabled. Save starts a SaveImageTask, which renders from imagePath
     * and writes through saveBitmap.
     */
    private void showSaveDialog() {
        // Both save options are reset on every open so they match the unchecked box and the High
        // radio button set below. Without this, the previous dialog's choices would carry over
        // without being shown.
        replaceExistingFile = false;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.txt_savetitle));
        View view = LayoutInflater.from(this).inflate(R.layout.save_dialog_layout, null, false);
        final EditText txtFileName = (EditText) view.findViewById(R.id.txtFileName);
        final CheckBox chkReplaceFile = (CheckBox) view.findViewById(R.id.chkReplaceFile);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupQuality);
        RadioButton radioQualityLow = (RadioButton) view.findViewById(R.id.radioQualityLow);
        RadioButton radioQualityMedium = (RadioButton) view.findViewById(R.id.radioQualityMedium);
        RadioButton radioQualityHigh = (RadioButton) view.findViewById(R.id.radioQualityHigh);
        radioQualityHigh.setChecked(true);

        jpegQuality = 2;
        chkReplaceFile.setChecked(false);
        txtFileName.setEnabled(false);
        txtFileName.setVisibility(View.GONE);
        chkReplaceFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkReplaceFile.isChecked();
                replaceExistingFile = chkReplaceFile.isChecked();
            }
        });
        // Maps the checked radio id to the jpegQuality codes saveBitmap reads: High 2, Medium 1,
        // Low 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radioQualityHigh:
                        jpegQuality = 2;
                        break;
                    case R.id.radioQualityMedium:
                        jpegQuality = 1;
                        break;
                    case R.id.radioQualityLow:
                        jpegQuality = 0;
                        break;
                }
            }
        });
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new SaveImageTask(ImageHandlerActivity.this, previewImage).execute();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Not cancelable, so the dialog closes only through Save or Cancel.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows every preset in a single-column grid. Tapping one applies it through loadShotOn and
     * closes the dialog. The dialog is kept in watermarkDialog because the click listener is
     * created before the dialog exists and still has to reach it.
     */
    private void showWatermarkPicker() {
        ManageShotOn manageShotOn = new ManageShotOn();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        GridView gridView = new GridView(this);
        gridView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ArrayList<ShotOn> shotOnList = manageShotOn.getListOfShotOn(MyApplication.appContext);
        // Reversed the same way as in loadShotOn, so a grid position is a valid index there.
        Collections.reverse(shotOnList);
        ShotOnAdapter theAdapter = new ShotOnAdapter(ImageHandlerActivity.this, shotOnList, false);
        gridView.setAdapter(theAdapter);
        gridView.setNumColumns(1);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectedIndex = position;
                loadShotOn(position);
                watermarkDialog.dismiss();
            }
        });
        builder.setView(gridView);
        watermarkDialog = builder.create();
        watermarkDialog.show();
    }

    /**
     * Produces the full-resolution image that SaveImageTask writes. It draws the picked photo,
     * then the title as the current date formatted with dateFormat, then the subtitle below it,
     * then the logo bitmap scaled to key_size_logo percent of the image height. Unlike
     * renderImageWithLogoColor, it applies no logo color filter and does not recycle the decoded
     * photo. It throws FileNotFoundException when imagePath cannot be opened.
     */
    public Bitmap renderImage(Resources resources, String photoPath) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeStream(new FileInputStream(new File(photoPath)), null, options);

        // Calculate inSampleSize
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Both thresholds equal the full dimensions. For a 4000 by 3000 photo the first test is
        // 2000 >= 4000, which fails at once, so inSampleSize stays 1 and the photo is decoded at
        // full size.
        int inSampleSize = 1;
        while (options.outWidth / inSampleSize / 2 >= imageWidth && options.outHeight / inSampleSize / 2 >= imageHeight)
            inSampleSize *= 2;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // A second stream is opened because the bounds pass consumed the first. The decoded bitmap
        // and its path go through BitmapRotator.rotate before drawing.
        Bitmap bitmap = BitmapRotator.rotate(photoPath, BitmapFactory.decodeStream(new FileInputStream(new File(photoPath)), null, options));

        Bitmap resultBitmap;
        // A freshly created ARGB_8888 bitmap is mutable, so the canvas can draw on it however the
        // photo was decoded.
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Bitmap logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.fulltransparent);
        // Scales the logo so its height is key_size_logo percent of the canvas height. With a 3000
        // px tall photo, size 5 and a 100 px tall logo, scale = 3000 * 0.05 / 100 = 1.5.
        float scale = (float) (canvas.getHeight() * (MyApplication.prefs.getInt("key_size_logo", 5) / 100.0) / logoBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Mapping the logo bounds through the scale gives its drawn width and height, which the
        // header and subheader offsets below use.
        RectF rect = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        matrix.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        Paint paintText = new Paint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(MyApplication.prefs.getInt("key_color_title", Color.WHITE));
        if (MyApplication.prefs.getInt("key_title_font_index", 0) > 0) {
            String path = "fonts/" + fontNames[MyApplication.prefs.getInt("key_title_font_index", 0)] + ".ttf";
            currentTypeface = Typeface.createFromAsset(getAssets(), path);
            paintText.setTypeface(currentTypeface);
        }
        paintText.setTextAlign(Paint.Align.LEFT);
        // Sizes are stored in dp and converted to pixels with AppActions.dpToPx before use; the
        // subtitle paint below does the same.
        paintText.setTextSize(AppActions.dpToPx(MyApplication.appContext, MyApplication.prefs.getInt("key_size_title", 30)));
        Rect bounds1 = new Rect();
        Date d = new Date();
        SimpleDateFormat df;
        // The title text is itself a date pattern. If SimpleDateFormat rejects it with
        // IllegalArgumentException, the title falls back to month and year in MMM.yyyy form.
        try {
            df = new SimpleDateFormat(dateFormat);
        } catch (Exception e) {
            df = new SimpleDateFormat("MMM.yyyy");
        }

        String dateString = df.format(d);
        // bounds1 holds the title's measured size, which the centered and right placements use.
        paintText.getTextBounds(dateString, 0, dateString.length(), bounds1);

        Paint paintText2 = new Paint();
        paintText2.setStyle(Paint.Style.FILL);
        paintText2.setColor(MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE));
        if (MyApplication.prefs.getInt("key_subtitle_font_index", 0) > 0) {
            String path = "fonts/" + fontNames[MyApplication.prefs.getInt("key_subtitle_font_index", 0)] + ".ttf";
            currentTypeface = Typeface.createFromAsset(getAssets(), path);
            paintText2.setTypeface(currentTypeface);
        }
        paintText2.setTextAlign(Paint.Align.LEFT);
        paintText2.setTextSize(AppActions.dpToPx(MyApplication.appContext, MyApplication.prefs.getInt("key_size_subtitle", 20)));
        Rect bounds2 = new Rect();
        // bounds2's height is used later to put the subtitle one text height below the title
        // baseline.
        paintText2.getTextBounds(subTitleText, 0, subTitleText.length(), bounds2);
        // x, y place the title and subtitle text; xx, yy place the logo
        int x = canvas.getWidth() / 2 - 2;
        // Both points start at the canvas center; the vertical switch below replaces y and yy for
        // any stored value from 0 to 2.
        int y = (int) (canvas.getHeight() / 2 - (paintText.descent() + paintText.ascent()) / 2);
        int xx = canvas.getWidth() / 2 - 2;
        int yy = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);


        // Vertical placement: 0 puts both baselines 100 px from the top, 1 centers on the canvas
        // using the plain paint's metrics, and 2 puts them 120 px above the bottom edge. For a
        // 3000 px tall image, case 2 gives y = yy = 2880.
        switch (MyApplication.prefs.getInt("key_placeit_vertical", 2)) {
            case 0:
                y = 100;
                yy = 100;
                break;
            case 1:
                y = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);
                yy = y;
                break;
            case 2:
                y = canvas.getHeight() - 120;
                yy = canvas.getHeight() - 120;
                break;
        }
        // Horizontal placement: 0 puts the text at x 160 and the logo at 120. 1 centers the title
        // width on the canvas and shifts the text 40 px right of the logo. 2 places the title so
        // it ends at the right edge, with the logo starting at the same x. For a 4000 px wide
        // image and an 800 px wide title, case 1 gives xx = 1600 and x = 1640.
        switch (MyApplication.prefs.getInt("key_placeit", 0)) {
            case 0:
                x = 160;
                xx = 120;
                break;
            case 1:
                xx = canvas.getWidth() / 2 - bounds1.width() / 2;
                x = xx + 40;
                break;
            case 2:
                x = canvas.getWidth() - bounds1.width();
                xx = x;
                break;
        }
        // The shared position bars add (value - 50) * 10 px to the text and the logo alike. 50 is
        // neutral, 60 moves 100 px right or down, and 0 moves 500 px left or up.
        x = x + (MyApplication.prefs.getInt("key_position_x", 50) - 50) * 10;
        xx = xx + (MyApplication.prefs.getInt("key_position_x", 50) - 50) * 10;

        y = y + (MyApplication.prefs.getInt("key_position_y", 50) - 50) * 10;
        yy = yy + (MyApplication.prefs.getInt("key_position_y", 50) - 50) * 10;

        // A header position of exactly 50 adds no extra offset. Any other value v moves the title
        // by v * 10 minus twice the logo's drawn size: with a 150 px wide logo, v = 40 gives 400 -
        // 300 = +100 px.
        if (MyApplication.prefs.getInt("key_header_position_x", 50) != 50) {
            x = x - (int) (width * 2) + (MyApplication.prefs.getInt("key_header_position_x", 50) * 10);
        }
        if (MyApplication.prefs.getInt("key_header_position_y", 50) != 50) {
            y = y - (int) (height * 2) + (MyApplication.prefs.getInt("key_header_position_y", 50) * 10);
        }


        // The translation is applied after the scale, so xx and yy become the logo's top-left
        // corner in canvas pixels.
        matrix.postTranslate(xx, yy);

        canvas.drawText(dateString,
                x,
                y, paintText);
        // Subheader offsets apply on top of the header-adjusted x and y, so the subtitle first
        // follows the title and then moves by its own offset, using the same formula.
        if (MyApplication.prefs.getInt("key_subheader_position_x", 50) != 50) {
            x = x - (int) (width * 2) + (MyApplication.prefs.getInt("key_subheader_position_x", 50) * 10);
        }
        if (MyApplication.prefs.getInt("key_subheader_position_y", 50) != 50) {
            y = y - (int) (height * 2) + (MyApplication.prefs.getInt("key_subheader_position_y", 50) * 10);
        }
        // The subtitle baseline sits bounds2.height() below the title baseline.
        canvas.drawText(subTitleText,
                x,
                y + bounds2.height(), paintText2);


        // The logo is drawn last, over both texts. Its bitmap was decoded just for this call and
        // is recycled once drawn.
        canvas.drawBitmap(logoBitmap, matrix, paint);
        logoBitmap.recycle();

        return resultBitmap;
    }

    /**
     * Receives results from the three color pickers opened in onClick, told apart by dialog id:
     * 1001 is the title, 1002 the subtitle and 1003 the logo. The color is committed and the
     * swatch repainted from prefs. A preview render is started for every id, including unknown
     * ones.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {

            case 1001: {
                MyApplication.prefs.edit().putInt("key_color_title", color).commit();
                setCircleColor(colorTitleButton, MyApplication.prefs.getInt("key_color_title", Color.WHITE));
            }

            break;
            case 1002: {
                MyApplication.prefs.edit().putInt("key_color_subtitle", color).commit();
                setCircleColor(colorSubTitleButton, MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE));
            }
            break;

            case 1003: {
                MyApplication.prefs.edit().putInt("key_color_logo", color).commit();
                setCircleColor(colorLogoButton, MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
            }
            break;
        }
        new PreviewRenderTask(ImageHandlerActivity.this,
                previewImage).execute();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Lists the fonts with a sample string. For the title the sample is the current date formatted
     * with the stored title pattern; for the subtitle it is the stored subtitle text. Choosing row
     * i stores i as the font index and applies that font to the preview text view; row 0 restores
     * the default typeface. A preview render follows.
     */
    public void showFontDialog(final boolean isTitle) {
        // This local dateFormat shadows the field, so the sample uses the stored title rather than
        // the preset title loaded into the field.
        String dateFormat = MyApplication.prefs.getString("key_text_title", defaultTitle);
        Date d = new Date();
        SimpleDateFormat df;
        try {
            df = new SimpleDateFormat(dateFormat);
        } catch (Exception e) {
            df = new SimpleDateFormat("MMM.yyyy");
        }

        String dateText = df.format(d);
        String subTitleText = dateText;
        if (!isTitle)
            subTitleText = MyApplication.prefs.getString("key_text_subtitle", "By Your name");

        final fontAdapter adapter = new fontAdapter(getApplicationContext(), subTitleText);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                // Row i is used directly as an index into fontNames, so the adapter rows and that
                // array must stay in the same order.
                if (i > 0) {
                    String path = "fonts/" + fontNames[i] + ".ttf";
                    currentTypeface = Typeface.createFromAsset(ImageHandlerActivity.this.getAssets(), path);
                    if (isTitle) {
                        MyApplication.prefs.edit().putInt("key_title_font_index", i).commit();
                        titleView.setTypeface(currentTypeface);
                    } else {
                        MyApplication.prefs.edit().putInt("key_subtitle_font_index", i).commit();
                        subTitleView.setTypeface(currentTypeface);
                    }
                } else {
                    if (isTitle) {
                        MyApplication.prefs.edit().putInt("key_title_font_index", i).commit();
                        titleView.setTypeface(defaultTypeface);
                    } else {
                        MyApplication.prefs.edit().putInt("key_subtitle_font_index", i).commit();
                        subTitleView.setTypeface(defaultTypeface);
                    }
                }
                new PreviewRenderTask(ImageHandlerActivity.this,
                        previewImage).execute();

            }

        });
        dialog.show();
    }

    /**
     * Draws the same image as renderImage and is used for the on-screen preview. When
     * key_color_logo_is_apply is true, the logo is drawn through a LightingColorFilter that
     * multiplies its colors by key_color_logo. The decoded photo is also recycled before
     * returning.
     */
    public Bitmap renderImageWithLogoColor(Resources resources, String photoPath) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(new File(photoPath)), null, options);

        // Calculate inSampleSize
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        int inSampleSize = 1;
        while (options.outWidth / inSampleSize / 2 >= imageWidth && options.outHeight / inSampleSize / 2 >= imageHeight)
            inSampleSize *= 2;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapRotator.rotate(photoPath, BitmapFactory.decodeStream(new FileInputStream(new File(photoPath)), null, options));


        Bitmap resultBitmap;
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The filter is set after the photo has already been drawn with this paint, so only the
        // later logo draw is tinted. A white logo multiplied by a color comes out in that color,
        // while black stays black.
        if (MyApplication.prefs.getBoolean("key_color_logo_is_apply", false)) {
            paint.setColorFilter(new LightingColorFilter(MyApplication.prefs.getInt("key_color_logo", Color.WHITE), 0));
        }
        Bitmap logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.fulltransparent);
        float scale = (float) (canvas.getHeight() * (MyApplication.prefs.getInt("key_size_logo", 5) / 100.0) / logoBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        RectF rect = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        matrix.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        Paint paintText = new Paint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(MyApplication.prefs.getInt("key_color_title", Color.WHITE));
        if (MyApplication.prefs.getInt("key_title_font_index", 0) > 0) {
            String path = "fonts/" + fontNames[MyApplication.prefs.getInt("key_title_font_index", 0)] + ".ttf";
            currentTypeface = Typeface.createFromAsset(getAssets(), path);
            paintText.setTypeface(currentTypeface);
        }
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setTextSize(AppActions.dpToPx(MyApplication.appContext, MyApplication.prefs.getInt("key_size_title", 30)));
        Rect bounds1 = new Rect();
        Date d = new Date();
        SimpleDateFormat df;
        try {
            df = new SimpleDateFormat(dateFormat);
        } catch (Exception e) {
            df = new SimpleDateFormat("MMM.yyyy");
        }
        String dateString = df.format(d);
        paintText.getTextBounds(dateString, 0, dateString.length(), bounds1);

        Paint paintText2 = new Paint();
        paintText2.setStyle(Paint.Style.FILL);
        paintText2.setColor(MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE));
        if (MyApplication.prefs.getInt("key_subtitle_font_index", 0) > 0) {
            String path = "fonts/" + fontNames[MyApplication.prefs.getInt("key_subtitle_font_index", 0)] + ".ttf";
            currentTypeface = Typeface.createFromAsset(getAssets(), path);
            paintText2.setTypeface(currentTypeface);
        }
        paintText2.setTextAlign(Paint.Align.LEFT);
        paintText2.setTextSize(AppActions.dpToPx(MyApplication.appContext, MyApplication.prefs.getInt("key_size_subtitle", 20)));
        Rect bounds2 = new Rect();
        paintText2.getTextBounds(subTitleText, 0, subTitleText.length(), bounds2);
        // x, y place the title and subtitle text; xx, yy place the logo
        int x = canvas.getWidth() / 2 - 2;
        int y = (int) (canvas.getHeight() / 2 - (paintText.descent() + paintText.ascent()) / 2);
        int xx = canvas.getWidth() / 2 - 2;
        int yy = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);


        switch (MyApplication.prefs.getInt("key_placeit_vertical", 2)) {
            case 0:
                y = 100;
                yy = 100;
                break;
            case 1:
                y = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);
                yy = y;
                break;
            case 2:
                y = canvas.getHeight() - 120;
                yy = canvas.getHeight() - 120;
                break;
        }
        switch (MyApplication.prefs.getInt("key_placeit", 0)) {
            case 0:
                x = 160;
                xx = 120;
                break;
            case 1:
                xx = canvas.getWidth() / 2 - bounds1.width() / 2;
                x = xx + 40;
                break;
            case 2:
                x = canvas.getWidth() - bounds1.width();
                xx = x;
                break;
        }
        x = x + (MyApplication.prefs.getInt("key_position_x", 50) - 50) * 10;
        xx = xx + (MyApplication.prefs.getInt("key_position_x", 50) - 50) * 10;

        y = y + (MyApplication.prefs.getInt("key_position_y", 50) - 50) * 10;
        yy = yy + (MyApplication.prefs.getInt("key_position_y", 50) - 50) * 10;

        if (MyApplication.prefs.getInt("key_header_position_x", 50) != 50) {
            x = x - (int) (width * 2) + (MyApplication.prefs.getInt("key_header_position_x", 50) * 10);
        }
        if (MyApplication.prefs.getInt("key_header_position_y", 50) != 50) {
            y = y - (int) (height * 2) + (MyApplication.prefs.getInt("key_header_position_y", 50) * 10);
        }


        matrix.postTranslate(xx,
                yy);


        canvas.drawText(dateString, x, y, paintText);
        if (MyApplication.prefs.getInt("key_subheader_position_x", 50) != 50) {
            x = x - (int) (width * 2) + (MyApplication.prefs.getInt("key_subheader_position_x", 50) * 10);
        }
        if (MyApplication.prefs.getInt("key_subheader_position_y", 50) != 50) {
            y = y - (int) (height * 2) + (MyApplication.prefs.getInt("key_subheader_position_y", 50) * 10);
        }
        canvas.drawText(subTitleText,
                x,
                y + bounds2.height(), paintText2);


        canvas.drawBitmap(logoBitmap, matrix, paint);
        logoBitmap.recycle();
        // The photo bitmap is not needed once it has been drawn onto resultBitmap, so it is
        // recycled; the returned bitmap is a separate allocation.
        bitmap.recycle();
        return resultBitmap;
    }

    /**
     * Makes the toolbar's up arrow behave like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Edits the subtitle. The checkbox, or a tap anywhere on its row, shows or hides the text
     * field. OK stores the text, or an empty string when the box is unchecked. An empty subtitle
     * hides the subtitle controls through updateSubtitleVisibility, and a preview render follows.
     */
    public void showSubtitleDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(" ");
        View v = LayoutInflater.from(this).inflate(R.layout.title_subtitle_input_layout, null, false);
        final EditText txtSubTitle = (EditText) v.findViewById(R.id.txtSubTitle);
        final CheckBox chkAllowText = (CheckBox) v.findViewById(R.id.chkAllowText);
        RelativeLayout viewAllowText = (RelativeLayout) v.findViewById(R.id.viewAllowText);
        // The checkbox starts checked exactly when a non-empty subtitle is stored.
        if (MyApplication.prefs.getString("key_text_subtitle", "").length() > 0) {
            txtSubTitle.setText(MyApplication.prefs.getString("key_text_subtitle", ""));
            txtSubTitle.setVisibility(View.VISIBLE);
            chkAllowText.setChecked(true);
        } else {
            txtSubTitle.setText("");
            txtSubTitle.setVisibility(View.GONE);
            chkAllowText.setChecked(false);
        }
        chkAllowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chkAllowText.isChecked()) {
                    txtSubTitle.setVisibility(View.VISIBLE);
                    txtSubTitle.setText(MyApplication.prefs.getString("key_text_subtitle", ""));
                } else {
                    txtSubTitle.setText("");
                    txtSubTitle.setVisibility(View.GONE);
                }
            }
        });
        viewAllowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row flips the checkbox itself and then runs the same show/hide logic as the
                // checkbox listener, so both paths leave the field in the same state.
                chkAllowText.setChecked(!chkAllowText.isChecked());
                if (chkAllowText.isChecked()) {
                    txtSubTitle.setVisibility(View.VISIBLE);
                    txtSubTitle.setText(MyApplication.prefs.getString("key_text_subtitle", ""));
                } else {
                    txtSubTitle.setText("");
                    txtSubTitle.setVisibility(View.GONE);
                }
            }
        });
        txtSubTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Requests the soft keyboard once the field gains focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        });


        dialog.setView(v);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // When the box is unchecked there is no subtitle, whatever the field still holds.
                subTitleText = chkAllowText.isChecked() ? txtSubTitle.getText().toString() : "";
                MyApplication.prefs.edit().putString("key_text_subtitle", subTitleText).commit();
                subTitleView.setText(subTitleText);
                updateSubtitleVisibility();
                new PreviewRenderTask(ImageHandlerActivity.this, previewImage).execute();

            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles the image picker's result. When nothing was picked and requestCode is not 112, it
     * shows a message and closes the activity, since there is no photo to edit; with 112 the
     * current photo stays. A successful pick sets imagePath, shows the photo in the background
     * view through Glide, and re-applies the selected preset, which also renders the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every result, even an empty one, so Share requires a new save first.
        savedPath = "";
        List<Image> images = ImagePicker.getImages(data);
        if (images != null && !images.isEmpty()) {
            // Only the first picked image is used.
            imagePath = images.get(0).getPath();
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(new File(images.get(0).getPath()))
                    .apply(options)
                    .into(previewBackground);
            // imagePath must already be set here, because the render that loadShotOn starts
            // decodes that file.
            loadShotOn(selectedIndex);
        } else {
            if (requestCode != 112) {
                Toast.makeText(MyApplication.appContext, getString(R.string.txt_mustpic), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single click handler for every control wired in setupViews, dispatched by view id. The reset
     * cases remove their pref key so that getInt falls back to its default: title size 30,
     * subtitle size 20, logo size 5, positions 50.
     */
    @Override
    public void onClick(View view) {
        // Built up front but started only on the paths that reach the end of the method. An
        // AsyncTask can run only once, so each click builds a new one.
        PreviewRenderTask previewRenderTask = new PreviewRenderTask(ImageHandlerActivity.this,
                previewImage);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        // Cases that return leave the preview as it is; the others re-render it below
        switch (view.getId()) {
            case R.id.imgResetSizeTitle:
                MyApplication.prefs.edit().remove("key_size_title").commit();
                titleSizeBar.setProgress(MyApplication.prefs.getInt("key_size_title", 30));
                break;
            case R.id.imgResetSizeSubTitle:
                MyApplication.prefs.edit().remove("key_size_subtitle").commit();
                subTitleSizeBar.setProgress(MyApplication.prefs.getInt("key_size_subtitle", 20));
                break;
            case R.id.imgResetLogoSize:
                MyApplication.prefs.edit().remove("key_size_logo").commit();
                logoSizeBar.setProgress(MyApplication.prefs.getInt("key_size_logo", 5));
                break;
            case R.id.imgIncreaseX:
                // SeekBar clamps setProgress to its 0 to 100 range. The stored value is therefore
                // read back from the bar, and pressing past an end stores the end value again.
                positionXBar.setProgress(positionXBar.getProgress() + 1);
                switch (editTarget) {

                    case 0:
                        MyApplication.prefs.edit().putInt("key_position_x", positionXBar.getProgress()).commit();
                        break;

                    case 1:
                        MyApplication.prefs.edit().putInt("key_header_position_x", positionXBar.getProgress()).commit();
                        break;
                    case 2:
                        MyApplication.prefs.edit().putInt("key_subheader_position_x", positionXBar.getProgress()).commit();
                        break;
                }
                return;
            case R.id.imgIncreaseY:
                positionYBar.setProgress(positionYBar.getProgress() + 1);
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().putInt("key_position_y", positionYBar.getProgress()).commit();
                        break;
                    case 1:
                        MyApplication.prefs.edit().putInt("key_header_position_y", positionYBar.getProgress()).commit();
                        break;
                    case 2:
                        MyApplication.prefs.edit().putInt("key_subheader_position_y", positionYBar.getProgress()).commit();
                        break;
                }
                return;
            case R.id.imgDecreaseX:
                positionXBar.setProgress(positionXBar.getProgress() - 1);
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().putInt("key_position_x", positionXBar.getProgress()).commit();
                        break;
                    case 1:
                        MyApplication.prefs.edit().putInt("key_header_position_x", positionXBar.getProgress()).commit();
                        break;
                    case 2:
                        MyApplication.prefs.edit().putInt("key_subheader_position_x", positionXBar.getProgress()).commit();
                        break;
                }
                return;
            case R.id.imgDecreaseY:
                positionYBar.setProgress(positionYBar.getProgress() - 1);
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().putInt("key_position_y", positionYBar.getProgress()).commit();
                        break;
                    case 1:
                        MyApplication.prefs.edit().putInt("key_header_position_y", positionYBar.getProgress()).commit();
                        break;
                    case 2:
                        MyApplication.prefs.edit().putInt("key_subheader_position_y", positionYBar.getProgress()).commit();
                        break;
                }
                return;
            case R.id.imgFontHeader:
                showFontDialog(true);
                return;
            case R.id.chkChangeLogoColor:
            case R.id.viewChkApplyLogoColor:

                // A tap on the row flips the checkbox itself, while a tap on the checkbox has
                // already flipped it, so both paths store the box's current state.
                if (view.getId() == R.id.viewChkApplyLogoColor) {
                    logoColorCheckBox.setChecked(!logoColorCheckBox.isChecked());
                }
                MyApplication.prefs.edit().putBoolean("key_color_logo_is_apply", logoColorCheckBox.isChecked()).commit();
                break;

            case R.id.imgFontSubHeader:
                showFontDialog(false);
                return;
            case R.id.imgResetLogoYPosition:
                // Position resets act on whichever element editTarget selects, removing its key so
                // the bar returns to 50.
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().remove("key_position_y").commit();
                        positionYBar.setProgress(MyApplication.prefs.getInt("key_position_y", 50));
                        break;
                    case 1:
                        MyApplication.prefs.edit().remove("key_header_position_y").commit();
                        positionYBar.setProgress(MyApplication.prefs.getInt("key_header_position_y", 50));
                        break;
                    case 2:
                        MyApplication.prefs.edit().remove("key_subheader_position_y").commit();
                        positionYBar.setProgress(MyApplication.prefs.getInt("key_subheader_position_y", 50));
                        break;
                }
                break;
            case R.id.imgResetLogoXPosition:
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().remove("key_position_x").commit();
                        positionXBar.setProgress(MyApplication.prefs.getInt("key_position_x", 50));
                        break;
                    case 1:
                        MyApplication.prefs.edit().remove("key_header_position_x").commit();
                        positionXBar.setProgress(MyApplication.prefs.getInt("key_header_position_x", 50));
                        break;
                    case 2:
                        MyApplication.prefs.edit().remove("key_subheader_position_x").commit();
                        positionXBar.setProgress(MyApplication.prefs.getInt("key_subheader_position_x", 50));
                        break;
                }
                break;
            case R.id.imgHideShowPreview:
                // Hides or shows only the current panel. A later showPanel switch makes its new
                // panel visible whatever previewVisible holds.
                previewVisible = !previewVisible;
                if (previewVisible) {
                    hidePreviewButton.setImageResource(R.drawable.icn_preview_hide);
                    currentPanel.setVisibility(View.VISIBLE);
                } else {
                    hidePreviewButton.setImageResource(R.drawable.icn_preview);
                    currentPanel.setVisibility(View.GONE);
                }
                return;
            case R.id.imgColorPreviewLogo: {
                // Id 1003 is the value onColorSelected checks to store the logo color, just as
                // 1001 and 1002 below are for the title and subtitle.
                ColorPickerDialog.newBuilder().setDialogId(1003).setAllowPresets(false).setShowAlphaSlider(true).setColor(MyApplication.prefs.getInt("key_color_logo", Color.WHITE)).show(this);
            }
            return;
            case R.id.imgColorPreviewTitle: {
                ColorPickerDialog.newBuilder().setDialogId(1001).setAllowPresets(false).setShowAlphaSlider(true).setColor(MyApplication.prefs.getInt("key_color_title", Color.WHITE)).show(this);
            }
            return;
            case R.id.imgColorPreviewSubTitle: {
                ColorPickerDialog.newBuilder().setDialogId(1002).setAllowPresets(false).setShowAlphaSlider(true).setColor(MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE)).show(this);
            }
            return;
            // Choosing a placement removes both key_position_* offsets, so the elements land
            // exactly at the new anchor. The removals use apply and the placement uses commit, all
            // on the same in-memory prefs the render reads.
            case R.id.txtLeft:
                MyApplication.prefs.edit().remove("key_position_y").apply();
                MyApplication.prefs.edit().remove("key_position_x").apply();
                MyApplication.prefs.edit().putInt("key_placeit", 0).commit();
                leftButton.setBackgroundResource(R.drawable.ractangle_back);
                centerButton.setBackgroundColor(Color.TRANSPARENT);
                rightButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.txtCenter:
                MyApplication.prefs.edit().remove("key_position_y").apply();
                MyApplication.prefs.edit().remove("key_position_x").apply();
                MyApplication.prefs.edit().putInt("key_placeit", 1).commit();
                centerButton.setBackgroundResource(R.drawable.ractangle_back);
                leftButton.setBackgroundColor(Color.TRANSPARENT);
                rightButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.txtRight:
                MyApplication.prefs.edit().remove("key_position_y").apply();
                MyApplication.prefs.edit().remove("key_position_x").apply();
                MyApplication.prefs.edit().putInt("key_placeit", 2).commit();
                rightButton.setBackgroundResource(R.drawable.ractangle_back);
                centerButton.setBackgroundColor(Color.TRANSPARENT);
                leftButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.txtTop:
                MyApplication.prefs.edit().remove("key_position_y").apply();
                MyApplication.prefs.edit().remove("key_position_x").apply();
                MyApplication.prefs.edit().putInt("key_placeit_vertical", 0).commit();
                topButton.setBackgroundResource(R.drawable.ractangle_back);
                middleButton.setBackgroundColor(Color.TRANSPARENT);
                bottomButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.txtMiddle:
                MyApplication.prefs.edit().remove("key_position_y").apply();
                MyApplication.prefs.edit().remove("key_position_x").apply();
                MyApplication.prefs.edit().putInt("key_placeit_vertical", 1).commit();
                middleButton.setBackgroundResource(R.drawable.ractangle_back);
                topButton.setBackgroundColor(Color.TRANSPARENT);
                bottomButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.txtBottom:
                MyApplication.prefs.edit().remove("key_position_y").apply();
                MyApplication.prefs.edit().remove("key_position_x").apply();
                MyApplication.prefs.edit().putInt("key_placeit_vertical", 2).commit();
                bottomButton.setBackgroundResource(R.drawable.ractangle_back);
                middleButton.setBackgroundColor(Color.TRANSPARENT);
                topButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.txtLogoToggle:
                // The toggles choose which element the X/Y bars edit and reload the bars from that
                // element's keys. No render follows, because nothing stored has changed.
                editTarget = 0;
                logoToggleView.setBackgroundResource(R.drawable.ractangle_back);
                titleToggleView.setBackgroundColor(Color.TRANSPARENT);
                subTitleToggleView.setBackgroundColor(Color.TRANSPARENT);
                loadSeekPositions(editTarget);
                return;
            case R.id.txtTitleToggle:
                editTarget = 1;
                titleToggleView.setBackgroundResource(R.drawable.ractangle_back);
                logoToggleView.setBackgroundColor(Color.TRANSPARENT);
                subTitleToggleView.setBackgroundColor(Color.TRANSPARENT);
                loadSeekPositions(editTarget);
                return;
            case R.id.txtSubTitleToggle:
                editTarget = 2;
                subTitleToggleView.setBackgroundResource(R.drawable.ractangle_back);
                logoToggleView.setBackgroundColor(Color.TRANSPARENT);
                titleToggleView.setBackgroundColor(Color.TRANSPARENT);
                loadSeekPositions(editTarget);
                return;
            default:
                return;
        }
        previewRenderTask.execute();
    }

    /**
     * Sets up the window and toolbar and loads the title pattern and subtitle. It then binds the
     * views with setupViews(false), reads the preset index from the intent and opens the image
     * picker at once. The photo and preview appear only after onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and navigation bar colors can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_image_handler_new);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Loaded before setupViews so the field defaults give way to the stored text; no render
        // happens until a photo is picked.
        dateFormat = MyApplication.prefs.getString("key_text_title", defaultTitle);
        subTitleText = MyApplication.prefs.getString("key_text_subtitle", "By Your name");


        setupViews(false);

        // The preset index arrives as the extra key_selected_index and defaults to 0. It takes
        // effect in onActivityResult through loadShotOn.
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedIndex = getIntent().getExtras().getInt("key_selected_index", 0);
        }
        // The picker opens immediately; until it returns there is no imagePath to render from.
        ImagePicker.create(this)
                .folderMode(true)
                .single()
                .theme(R.style.ImagePickerTheme)
                .toolbarFolderTitle(getString(R.string.txt_gallery))
                .toolbarImageTitle(getString(R.string.txt_taptoselect))
                .start(0);
        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.navigation);
        // showPanel runs before currentMenuId is updated, because it compares menuID with the
        // previous selection to decide between switching panels and replaying the effect.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_place:
                        showPanel(R.id.menu_place);
                        break;
                    case R.id.menu_size:
                        showPanel(R.id.menu_size);
                        break;
                    case R.id.menu_xy:
                        showPanel(R.id.menu_xy);
                        break;
                    case R.id.menu_color:
                        showPanel(R.id.menu_color);
                        break;
                    case R.id.menu_font:
                        showPanel(R.id.menu_font);
                        break;
                }
                currentMenuId = item.getItemId();
                return true;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_handler, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the toolbar actions. Most cases break and fall through to the superclass, while
     * change-text and change-image return true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent;

        switch (item.getItemId()) {
            case R.id.menu_change_font:
                showFontDialog(true);
                break;
            case R.id.menu_load_watermark:
                showWatermarkPicker();
                break;
            case R.id.menu_changeText:
                showSubtitleDialog();
                return true;

            case R.id.menu_changeImage:
                // The chain ends with 112, the value onActivityResult checks so that an empty
                // result here keeps the current photo.
                ImagePicker.create(this)
                        .folderMode(true)
                        .single()
                        .theme(R.style.ImagePickerTheme)
                        .toolbarFolderTitle(getString(R.string.txt_gallery))
                        .toolbarImageTitle(getString(R.string.txt_taptoselect))
                        .start(112);
                return true;
            case R.id.action_save:
                showSaveDialog();
                break;
            case R.id.action_share:
                // Share needs the file from a previous save. It passes the file through the
                // FileProvider authority and grants read permission to the receiving app; without
                // a saved file it shows a message instead.
                if (savedPath.length() > 0) {
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.solvoza.timestampphotos.provider",
                            new File(savedPath));
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(
                            shareIntent, getString(R.string.txt_shareimage)));
                } else {
                    Toast.makeText(this, getString(R.string.txt_saveimagefirst), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the editable prefs back into the active preset and stores it at selectedIndex through
     * manageShotOn, so adjustments survive leaving the screen. Nothing happens before loadShotOn
     * has run, because currentShotOn is still null until then.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentShotOn != null) {
            currentShotOn.setKEY_COLOR_SUB_TITLE(MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE));
            currentShotOn.setKEY_COLOR_TITLE(MyApplication.prefs.getInt("key_color_title", Color.WHITE));
            currentShotOn.setKEY_HEADER_POSITION_X(MyApplication.prefs.getInt("key_header_position_x", 50));
            currentShotOn.setKEY_HEADER_POSITION_Y(MyApplication.prefs.getInt("key_header_position_y", 50));
            currentShotOn.setKEY_PLACE_POSITION(MyApplication.prefs.getInt("key_placeit", 50));
            currentShotOn.setKEY_PLACE_POSITION_VERTICAL(MyApplication.prefs.getInt("key_placeit_vertical", 50));
            currentShotOn.setKEY_PLACE_POSITION_X(MyApplication.prefs.getInt("key_position_x", 50));
            currentShotOn.setKEY_PLACE_POSITION_Y(MyApplication.prefs.getInt("key_position_y", 50));
            currentShotOn.setKEY_SIZE_SUBTITLE(MyApplication.prefs.getInt("key_size_subtitle", 20));
            currentShotOn.setKEY_SIZE_TITLE(MyApplication.prefs.getInt("key_size_title", 30));
            currentShotOn.setKEY_SUBHEADER_POSITION_X(MyApplication.prefs.getInt("key_subheader_position_x", 50));
            currentShotOn.setKEY_SUBHEADER_POSITION_Y(MyApplication.prefs.getInt("key_subheader_position_y", 50));
            currentShotOn.setKEY_SUBTITLE_FONT_INDEX(MyApplication.prefs.getInt("key_subtitle_font_index", 0));
            currentShotOn.setKEY_TITLE_FONT_INDEX(MyApplication.prefs.getInt("key_title_font_index", 0));
            currentShotOn.setKEY_SIZE_LOGO(MyApplication.prefs.getInt("key_size_logo", 5));
            currentShotOn.setKEY_COLOR_LOGO(MyApplication.prefs.getInt("key_color_logo", Color.WHITE));
            currentShotOn.setKEY_COLOR_LOGO_IS_APPLY(MyApplication.prefs.getBoolean("key_color_logo_is_apply", false));
            manageShotOn.updateShotOn(MyApplication.appContext, currentShotOn, selectedIndex);
        }

    }

    /**
     * Only user drags update progressValue. Programmatic setProgress calls from loading, resets
     * and the +/- buttons report fromUser false and are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;
        progressValue = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On release, stores progressValue under the key of the released bar, with the position bars
     * choosing their key by editTarget, then re-renders. A bar with any other id returns without
     * rendering.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbarPositionX:
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().putInt("key_position_x", progressValue).commit();
                        break;
                    case 1:
                        MyApplication.prefs.edit().putInt("key_header_position_x", progressValue).commit();
                        break;
                    case 2:
                        MyApplication.prefs.edit().putInt("key_subheader_position_x", progressValue).commit();
                        break;
                }
                break;
            case R.id.seekbarPositionY:
                switch (editTarget) {
                    case 0:
                        MyApplication.prefs.edit().putInt("key_position_y", progressValue).commit();
                        break;
                    case 1:
                        MyApplication.prefs.edit().putInt("key_header_position_y", progressValue).commit();
                        break;
                    case 2:
                        MyApplication.prefs.edit().putInt("key_subheader_position_y", progressValue).commit();
                        break;
                }
                break;
            case R.id.seekbarSizeLogo:
                MyApplication.prefs.edit().putInt("key_size_logo", progressValue).commit();

                break;
            case R.id.seekbarSizeTitle:
                MyApplication.prefs.edit().putInt("key_size_title", progressValue).commit();

                break;
            case R.id.seekbarSizeSubTitle:
                MyApplication.prefs.edit().putInt("key_size_subtitle", progressValue).commit();

                break;
            default:
                return;
        }
        new PreviewRenderTask(ImageHandlerActivity.this,
                previewImage).execute();
    }

    /**
     * Runs renderImage and saveBitmap off the main thread behind a non-cancelable spinner, then
     * shows the saved file in the preview. The AsyncTask methods forward to the helpers below.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        private ImageView imageView;
        private Context context;
        private ProgressDialog progressDialog;
        private Bitmap bitmap;

        public SaveImageTask(Context context, ImageView imageView) {
            this.imageView = imageView;
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        /**
         * Returns true once the image is saved; any exception gives false.
         */
        protected Boolean saveInBackground(Void... params) {
            try {
                bitmap = renderImage(getResources(), imagePath);
                saveBitmap(bitmap);
                return true;

            } catch (Exception ex) {
            }

            return false;
        }

        /**
         * After a save, reloads the preview from the file just written, through Glide, so the
         * preview shows the image as it was saved; then dismisses the spinner and tells whether
         * the save worked.
         */
        protected void onSaveDone(Boolean successful) {
            super.onPostExecute(successful);
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(true);
            if (successful)
                Glide.with(ImageHandlerActivity.this)
                        .load(new File(savedPath))
                        .apply(options)
                        .into(previewImage);
            progressDialog.dismiss();
            Toast.makeText(ImageHandlerActivity.this, getString(successful ? R.string.txt_savedsuccess : R.string.txt_savefailed), Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveDone(result);
        }

        /**
         * Shows the blocking spinner on the main thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.txt_saving));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Renders the preview with renderImageWithLogoColor off the main thread behind a
     * non-cancelable spinner, then puts the bitmap into previewImage. Each settings change starts
     * a new instance, because an AsyncTask runs only once.
     */
    public class PreviewRenderTask extends AsyncTask<Void, Void, Boolean> {

        private ImageView imageView;
        private Context context;
        private ProgressDialog progressDialog;
        private Bitmap bitmap;

        public PreviewRenderTask(Context context, ImageView imageView) {
            this.imageView = imageView;
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        /**
         * Any exception leaves bitmap null, and showPreview then sets a null bitmap, which clears
         * the preview.
         */
        protected Boolean renderPreview(Void... params) {
            try {
                bitmap = renderImageWithLogoColor(getResources(), imagePath);

            } catch (Exception ex) {
            }

            return false;
        }

        /**
         * Runs on the main thread after renderPreview, so it may update previewImage and dismiss
         * the spinner.
         */
        protected void showPreview(Boolean successful) {
            super.onPostExecute(successful);
            previewImage.setImageBitmap(bitmap);
            progressDialog.dismiss();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return renderPreview(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showPreview(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Work in progress");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
