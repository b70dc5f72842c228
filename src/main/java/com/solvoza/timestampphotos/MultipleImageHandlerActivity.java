/*
 * Lets the user pick up to 100 gallery images, choose a Shot On preset and save options, then
 * stamps and saves each image on a background task. The flow runs onCreate's picker, then
 * onActivityResult, showShotOnDialog, showSaveDialog and SaveTask in that order, each step
 * starting the next from a callback. createTimestampedBitmap reads text, font, colour, size and
 * position settings from the shared preferences and draws them over the photo, and saveBitmap
 * writes the JPEG. The save dialog fills quality and replaceExistingFile, and saveBitmap reads
 * them and sets savedImagePath, which the task hands to the media scanner. Each dialog's Cancel
 * button finishes the activity.
 */
package com.solvoza.timestampphotos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.adapter.ShotOnAdapter;
import com.solvoza.timestampphotos.util.BitmapRotator;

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

public class MultipleImageHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Runs the stamping off the UI thread behind a spinner dialog. Images are handled in list
     * order, and the preview shows the most recently finished one. The context passed in owns the
     * dialog.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap resultBitmap;
        private ImageView previewView;
        private final List<Image> photos;
        private ProgressDialog progressDialog;
        public SaveTask(Context context, ImageView previewImage, List<Image> images) {
            previewView = previewImage;
            progressDialog = new ProgressDialog(context);
            photos = images;
        }


        /**
         * Each image is decoded, stamped, written and passed to the media scanner in turn, until
         * the task is cancelled; the first exception ends the activity without processing the
         * remaining images. Returns true only when every image was saved.
         */
        protected Boolean processImages(Void... voids) {
            try {
                // isCancelled() is checked before each image, so a cancel takes effect at the next
                // image boundary.
                for (int p = 0; p < photos.size() && !isCancelled(); p++) {
                    final String path = photos.get(p).getPath();
                    resultBitmap = createTimestampedBitmap(getResources(), path);
                    saveBitmap(resultBitmap,path);
                    // saveBitmap sets savedImagePath just above, so this call must come after it
                    // to pick up this image's file.
                    AppActions.notifyMediaScanner(savedImagePath, MultipleImageHandlerActivity.this);
                    // Views may only be touched on the UI thread, hence the post. The Runnable
                    // reads resultBitmap when it runs, not when it is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewView.setImageBitmap(resultBitmap);
                        }
                    });
                }
                return true;
            } catch (Exception ex) {
                // A failure such as a missing source file or a write error finishes the activity
                // and falls through to return false.
                finish();
            }
            return false;
        }

        /**
         * Reached only when the task was not cancelled; it tells whether every image was saved.
         */
        protected void onSaveFinished(Boolean result) {
            super.onPostExecute(result);
            if (logoNotFound)
                Toast.makeText(MultipleImageHandlerActivity.this, "Logo image file not found.", Toast.LENGTH_LONG).show();
            Toast.makeText(MultipleImageHandlerActivity.this, getString(result ? R.string.txt_savedsuccess : R.string.txt_savefailed), Toast.LENGTH_LONG).show();
            // The spinner is closed and the activity ends whichever result came back.
            progressDialog.dismiss();
            finish();
        }

        @Override
        protected Boolean doInBackground(Void[] objects) {
            return processImages(objects);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.txt_saving));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog's Cancel goes through onBackPressed, which cancels this task and finishes
            // the activity.
            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                    dialog.dismiss();
                }
            });
            progressDialog.show();
        }
    }


    /**
     * Decodes the photo and draws onto a copy: the photo, the current date in the title pattern,
     * the subtitle below it, and a logo scaled to a share of the image height. Colours, fonts,
     * sizes and positions all come from the shared preferences. The result is a new ARGB_8888
     * bitmap the size of the rotated photo.
     */
    public Bitmap createTimestampedBitmap(Resources res,
                                          final String imgPath) throws FileNotFoundException {
        SharedPreferences prefs = MyApplication.prefs;
        String[] fontList = res.getStringArray(R.array.arrayFonts);
        String strFormat = prefs.getString("key_text_title", "dd/MM/yyyy");
        String strSubHeading = prefs.getString("key_text_subtitle", "");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the bounds. A second stream is opened below for the pixels.
        BitmapFactory.decodeStream(new FileInputStream(new File(imgPath)), null, options); // bitmap
        // is
        // null
        final int imgWidth = options.outWidth;
        final int imgHeight = options.outHeight;

        // The bounds are compared with themselves, so for any positive size the test fails at
        // once. For 4000x3000, 4000/1/2 = 2000 is below 4000, so scaleFactor stays 1 and the photo
        // decodes at full size.
        int scaleFactor = 1;
        while (options.outWidth / scaleFactor / 2 >= imgWidth
                && options.outHeight / scaleFactor / 2 >= imgHeight) {
            scaleFactor *= 2;
        }

        // inSampleSize is set for bitmap factory to decode the image at a
        // different size, when you set it to >1 the decoder will return a
        // smaller image than the actual one. When inSampleSize is for
        // instance 2 that means the image would be returned at 1/2 (W*H)
        // that of the actual size.
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scaleFactor;

        Bitmap bitPhotoRealWidth = BitmapFactory.decodeStream(
                new FileInputStream(new File(imgPath)), null, decodeOptions);
        // The canvas takes the size of the bitmap returned by BitmapRotator.rotate, not the size
        // of the decoded one.
        Bitmap bitmap = BitmapRotator.rotate(imgPath, bitPhotoRealWidth);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        int shadowPadding = 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(result);
        // The photo is drawn before any colour filter is set on paint, so only the logo drawn with
        // this same paint at the end is tinted.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (prefs.getBoolean("key_color_logo_is_apply", false)) {
            // LightingColorFilter multiplies each channel by the chosen colour and adds nothing,
            // so a white logo takes that colour exactly.
            ColorFilter filter = new LightingColorFilter(prefs.getInt(
                    "key_color_logo", Color.WHITE), 0x00000000);
            paint.setColorFilter(filter);
        }

        Matrix matrix = new Matrix();
        Bitmap logoBitmap = BitmapFactory.decodeResource(res, R.drawable.fulltransparent);

        // ========================================================================

        int nLogoSize = prefs.getInt("key_size_logo", 5);
        // Scales the logo to key_size_logo percent of the canvas height. Example: a 3000 px tall
        // canvas, the default 5 and a 600 px tall logo give ratio = 3000 * 0.05 / 600 = 0.25, a
        // 150 px logo.
        float ratio = (float) (canvas.getHeight() * (nLogoSize / 100.0) / logoBitmap
                .getHeight());
        matrix.postScale(ratio, ratio);
        // After mapRect, logoRect holds the scaled logo size at the origin. Only its width and
        // height are read, in the header offsets below.
        RectF logoRect = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());

        // apply the matrix transformations to logoRect
        matrix.mapRect(logoRect);

        // ========================================================================

        Paint paintTime = new Paint();
        paintTime.setStyle(Paint.Style.FILL);
        paintTime.setColor(prefs.getInt("key_color_title", Color.WHITE));
        int nIndexFont = prefs.getInt("key_title_font_index", 0);
        // Index 0 keeps the default typeface. Any other index loads fonts/<name>.ttf from assets,
        // using the name at that position in arrayFonts.
        if (nIndexFont > 0) {
            String fontPath = "fonts/" + fontList[nIndexFont] + ".ttf";
            Typeface tf = Typeface.createFromAsset(res.getAssets(), fontPath);
            paintTime.setTypeface(tf);
        }
        paintTime.setTextAlign(Paint.Align.LEFT);
        paintTime.setTextSize(AppActions.dpToPx(
                MyApplication.appContext, prefs.getInt("key_size_title", 30)));

        Rect title = new Rect();
        Date date = new Date();

        SimpleDateFormat simpleDate;
        // A pattern that SimpleDateFormat rejects throws, and the stamp then falls back to
        // MMM.yyyy instead of failing the image.
        try {
            simpleDate = new SimpleDateFormat(strFormat);
        } catch (Exception ex) {
            simpleDate = new SimpleDateFormat("MMM.yyyy");
        }
        // The stamp is the time at which the image is processed, not when the photo was taken.
        String strStamp = simpleDate.format(date);

        // title receives the text's pixel bounds. Its width is used for centred and right
        // placement.
        paintTime.getTextBounds(strStamp, 0, strStamp.length(), title);

        // ========================================================================

        Paint paintSubHeading = new Paint();
        paintSubHeading.setStyle(Paint.Style.FILL);
        paintSubHeading.setColor(prefs.getInt("key_color_subtitle", Color.WHITE));
        nIndexFont = prefs.getInt("key_subtitle_font_index", 0);
        if (nIndexFont > 0) {
            String fontPath = "fonts/" + fontList[nIndexFont] + ".ttf";
            Typeface tf = Typeface.createFromAsset(res.getAssets(), fontPath);
            paintSubHeading.setTypeface(tf);
        }
        paintSubHeading.setTextAlign(Paint.Align.LEFT);
        paintSubHeading.setTextSize(AppActions.dpToPx(
                MyApplication.appContext, prefs.getInt("key_size_subtitle", 20)));

        Rect subheading = new Rect();
        // Only the height of subheading is used, to drop the subtitle below the title baseline.
        paintSubHeading.getTextBounds(strSubHeading, 0, strSubHeading.length(),
                subheading);

        // ========================================================================

        // start from the centre of the canvas
        int x = canvas.getWidth() / 2 - shadowPadding;
        // Starting point centres the text vertically on the canvas. A position value outside 0 to
        // 2 in the switches below keeps these values.
        int y = (int) (canvas.getHeight() / 2 - ((paintTime.descent() + paintTime
                .ascent()) / 2));

        int logoX = canvas.getWidth() / 2 - shadowPadding;
        int logoY = (int) (canvas.getHeight() / 2 - ((paint.descent() + paint
                .ascent()) / 2));

        // 0 puts the baseline 100 px from the top, and 1 centres it using the logo paint's
        // metrics. 2, the default, puts it 120 px above the bottom, e.g. y = 2880 on a 3000 px
        // tall canvas.
        int nVPosition = prefs.getInt("key_placeit_vertical", 2);
        switch (nVPosition) {
            case 0:// top
                y = 100;
                logoY = 100;
                break;
            case 1:// center
                y = (int) (canvas.getHeight() / 2 - ((paint.descent() + paint
                        .ascent()) / 2));
                logoY = y;
                break;
            case 2:// bottom
                y = canvas.getHeight() - 120;
                logoY = y;
                break;
        }

        // 0, the default, starts the text at x=160 and the logo at 120. 1 centres the title, with
        // the logo at the title's left and the text 40 px to its right: width 4000 and title 800
        // give logoX 1600 and x 1640. 2 ends the title at the right edge, x = 3200.
        int nHPosition = prefs.getInt("key_placeit", 0);
        switch (nHPosition) {
            case 0:// left
                x = 160;
                logoX = 120;
                break;
            case 1:// center
                logoX = canvas.getWidth() / 2 - title.width() / 2;
                x = logoX + 40;
                break;
            case 2:// right
                x = canvas.getWidth() - title.width();
                logoX = x;
                break;
        }

        // Position sliders centre on 50 and move 10 px per step: 50 adds nothing, 60 adds 100 and
        // 30 subtracts 200. The same offset moves text and logo together.
        int percentX = prefs.getInt("key_position_x", 50);
        percentX = (percentX - 50) * 10;
        logoX = logoX + percentX;
        x = x + percentX;
        int percentY = prefs.getInt("key_position_y", 50);
        percentY = (percentY - 50) * 10;
        logoY = logoY + percentY;
        y = y + percentY;

        // A header value other than 50 subtracts twice the scaled logo size and adds value*10.
        // With a 150 px wide logo and 60, x moves by 600 - 300 = 300 px.
        percentX = prefs.getInt("key_header_position_x", 50);
        if (percentX != 50) {
            x = x - (int) (logoRect.width() * 2) + percentX * 10;
        }
        percentY = prefs.getInt("key_header_position_y", 50);
        if (percentY != 50) {
            y = y - (int) (logoRect.height() * 2) + percentY * 10;
        }

        // The logo's translation is fixed here, so the header and subheader offsets below move
        // only the text.
        matrix.postTranslate(logoX, logoY);

        // drawText puts the baseline at y and, with LEFT alignment, starts the text at x.
        canvas.drawText(strStamp, x, y, paintTime);

        // Subheader offsets are added on top of the header-adjusted x and y, so both shifts add up
        // for the subtitle.
        percentX = prefs.getInt("key_subheader_position_x", 50);
        if (percentX != 50) {
            x = x - (int) (logoRect.width() * 2) + percentX * 10;
        }
        percentY = prefs.getInt("key_subheader_position_y", 50);
        if (percentY != 50) {
            y = y - (int) (logoRect.height() * 2) + percentY * 10;
        }

        // The subtitle's baseline sits its own text height below the title baseline.
        canvas.drawText(strSubHeading, x, y + subheading.height(),
                paintSubHeading);

        // The logo is drawn last, over both texts, and is then recycled because it is not
        // returned.
        canvas.drawBitmap(logoBitmap, matrix, paint);
        logoBitmap.recycle();
        return result;
    }

    /**
     * Held so onBackPressed can cancel a run that is still going.
     */
    private SaveTask saveTask;
    private ImageView previewImage;
    private boolean logoNotFound = false;
    /**
     * Path of the last file saveBitmap wrote. The save task reads it for the media scanner right
     * after each save.
     */
    private String savedImagePath = "";

    /**
     * Set from the save dialog's checkbox and read by saveBitmap on the background thread.
     */
    boolean replaceExistingFile = false;
    /**
     * 0, 1 and 2 map to JPEG quality 40, 75 and 100 in saveBitmap.
     */
    int quality = 2;
    /**
     * Writes into the source file when replaceExistingFile is set, otherwise into a timestamp
     * folder on external storage. The JPEG goes to a ".part" file beside the target and replaces
     * the target only once complete; any exception is printed and thrown on.
     */
    private void saveBitmap(Bitmap bitmap,String sourceFilepath) throws IOException {
        File myDir;
        // Files go under a timestamp folder at the root of external storage; mkdirs leaves an
        // existing folder as it is.
        String root = Environment.getExternalStorageDirectory()
                .toString();
        myDir = new File(root + "/timestamp");
        myDir.mkdirs();
        // Names start from 10000 random values; a name already taken moves on to the next number,
        // so no earlier file is overwritten.
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file;

        // With replace on, the stamped image takes the source path, so the original pixels are
        // gone once the rename succeeds.
        if (replaceExistingFile) {
            file = new File(sourceFilepath);
        } else {
            file = new File(myDir, fname);
            while (file.exists()) file = new File(myDir, "Image-" + (++n) + ".jpg");
        }

        File part = new File(file.getPath() + ".part");
        try {
            FileOutputStream out = new FileOutputStream(part);
            switch (quality) {
                case 0:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    break;
                case 1:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    break;
                case 2:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    break;
            }
            out.flush();
            out.close();
            // The target is deleted first, so renameTo does not depend on whether the platform
            // overwrites an existing file.
            if (file.exists())
                file.delete();
            if (!part.renameTo(file)) throw new IOException("Cannot rename " + part);
            // Set only after the rename, so the scanner call that follows sees the finished file.
            savedImagePath = file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Resets both save options to their defaults each time, so choices from an earlier run do not
     * carry over. Save starts a SaveTask on the picked images; Cancel ends the activity.
     */
    private void showSaveDialog(final List<Image> pickedImages) {
        replaceExistingFile = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.txt_savetitle));
        View saveDialog = LayoutInflater.from(this).inflate(R.layout.save_dialog_layout, null, false);
        final EditText txtFileName = (EditText) saveDialog.findViewById(R.id.txtFileName);
        final CheckBox chkReplaceFile = (CheckBox) saveDialog.findViewById(R.id.chkReplaceFile);
        final RadioGroup radioGroupQuality = (RadioGroup) saveDialog.findViewById(R.id.radioGroupQuality);
        final RadioButton radioQualityHigh = (RadioButton) saveDialog.findViewById(R.id.radioQualityHigh);
        radioQualityHigh.setChecked(true);
        quality = 2;
        chkReplaceFile.setChecked(false);
        txtFileName.setEnabled(false);
        // The file name field is hidden and disabled, so names come from saveBitmap.
        txtFileName.setVisibility(View.GONE);


        chkReplaceFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkReplaceFile.isChecked();
                // The flag follows the box on each click.
                replaceExistingFile = chkReplaceFile.isChecked();
            }
        });

        radioGroupQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Other ids leave quality unchanged.
                switch (checkedId) {
                    case R.id.radioQualityHigh:
                        quality = 2;
                        break;
                    case R.id.radioQualityMedium:
                        quality = 1;
                        break;
                    case R.id.radioQualityLow:
                        quality = 0;
                        break;
                }

            }
        });

        dialog.setView(saveDialog);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveTask = new SaveTask(MultipleImageHandlerActivity.this, previewImage, pickedImages);
                saveTask.execute();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Not cancelable, so Back or a touch outside does not dismiss it; the user must choose
        // Save or Cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Second step after picking: the chosen preset's position is passed to
     * AppActions.applyShotOnSettings before the save dialog opens.
     */
    private void showShotOnDialog(final List<Image> pickedImages) {
        ManageShotOn manShot = new ManageShotOn();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        GridView modeGrid = new GridView(this);
        ArrayList<ShotOn> shotOns = manShot.getListOfShotOn(MyApplication.appContext);
        // The list is reversed for display, so the clicked position counts in reversed order and
        // is passed on that way.
        Collections.reverse(shotOns);
        modeGrid.setAdapter(new ShotOnAdapter(MultipleImageHandlerActivity.this, shotOns, true));
        modeGrid.setNumColumns(1);
        modeGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        modeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > -1) {
                    AppActions.applyShotOnSettings(position);
                    showSaveDialog(pickedImages);
                } else {
                    Toast.makeText(MyApplication.appContext, "Please select ShotOn !!", Toast.LENGTH_LONG).show();
                    finish();
                }
                // The grid dialog is closed after either branch.
                dialog.dismiss();
            }
        });
        dialog.setView(modeGrid);
        dialog.setTitle("Select Shot On for Images");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    private void findPreviewImage() {
        previewImage = (ImageView) this.findViewById(R.id.imgPreview);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and navigation bar colours need API 21, so older versions keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        setContentView(R.layout.multiple_image_handler);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findPreviewImage();

        // Opens the gallery picker for up to 100 images without a camera tile. The result arrives
        // in onActivityResult with request code 10.
        ImagePicker.create(this).folderMode(true).limit(100).multi().showCamera(false).theme(R.style.ImagePickerTheme).toolbarFolderTitle(getString(R.string.txt_gallery)).toolbarImageTitle(getString(R.string.txt_taptoselect)).start(10);


    }

    @Override
    public void onBackPressed() {
        // cancel(true) also interrupts the worker. A finished task is left alone, and the activity
        // ends either way.
        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
            saveTask.cancel(true);
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Get a list of picked images
        List<Image> images = ImagePicker.getImages(data);
        // An empty or missing pick ends the activity with a message, except under request code
        // 112, where nothing happens here. Otherwise the flow moves to the preset choice.
        if (images == null || images.isEmpty()) {
            if (requestCode != 112) {
                Toast.makeText(MyApplication.appContext, getString(R.string.txt_mustpic), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            showShotOnDialog(images);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }
}
