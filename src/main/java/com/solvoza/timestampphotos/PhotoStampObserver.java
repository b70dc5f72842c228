/*
 * Watches a content source for changes and, when a new image is found, stamps it in place with a
 * date title, a subtitle and a scaled logo. onChange asks LatestImageQuery for a new image id,
 * optionally filters the image by the configured camera folder, and after a five-second delay
 * starts a StampTask. The task builds the stamped bitmap with createStampedBitmap and writes it
 * over the original with saveBitmap off the main thread, then reports the outcome in a toast.
 * Every size, colour, font, format and position is read from MyApplication.prefs when stamping
 * runs.
 */
package com.solvoza.timestampphotos;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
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
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.solvoza.timestampphotos.util.BitmapRotator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class PhotoStampObserver extends ContentObserver {

    private ExecutorService executor;
    private boolean logoMissing = false;

    /**
     * The handler decides which thread onChange is delivered on.
     */
    public PhotoStampObserver(Handler handler, ExecutorService executor) {
        super(handler);
        this.executor = executor;
    }

    @Override
    public void onChange(boolean selfChange) {

        final LatestImageQuery latestImageQuery = new LatestImageQuery();
        long imageId = latestImageQuery.findNewImageId();
        // findNewImageId signals that no new image exists with -1, and nothing is stamped then.
        if (imageId == -1) {
            // New image is not found, ignoring
            return;
        }
        final ImageInfo imageInfo = latestImageQuery.getImageInfo();

        if (imageInfo == null)
            return;


        String camera_path = MyApplication.prefs.getString("key_camera_folder_path", "");
        // The folder filter applies only when the saved path is longer than two characters, and
        // the last segment of that path must appear in the image path. For /DCIM/Camera the name
        // is Camera, so a path ending in DCIM/Camera/IMG_1.jpg passes and one under a Screenshots
        // folder does not.
        if (camera_path.length() > 2) {
            String[] segments = camera_path.split("/");
            String name = "";
            // If the saved path is all slashes, split returns an empty array and the index throws.
            // Name then stays empty, and every image passes because contains("") is true.
            try {
                name = segments[segments.length - 1];
            } catch (Exception e) {
            }
            // An image with no path skips the filter.
            if (imageInfo.path != null && !imageInfo.path.contains(name)) {
                return;
            }
        }


        // The task starts five seconds after the change is handled. Handler() binds to the calling
        // thread's Looper, so onChange must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new StampTask(MyApplication.appContext, imageInfo.path).execute();
            }
        }, 5000);

    }


    /**
     * Overwrites the source image in place as JPEG quality 100, then asks the media scanner to
     * reindex it. The JPEG is first written to the timestampsave folder and replaces the source
     * only once complete, so a failed write leaves the photo as it was. Failures are logged and
     * thrown on.
     */
    private void saveBitmap(Bitmap bitmap, String path) throws IOException {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/timestampsave");
        myDir.mkdirs();
        File file = new File(path);
        File part = new File(myDir, file.getName());
        try {
            FileOutputStream out = new FileOutputStream(part);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Whether renameTo replaces an existing target is platform-dependent, so the original
            // is deleted before the completed JPEG is moved over it.
            if (file.exists()) file.delete();
            if (!part.renameTo(file)) throw new IOException("Cannot rename " + part);
            // The scanner is told only after the rename, so it indexes the stamped file.
            AppActions.notifyMediaScanner(path, MyApplication.appContext);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Decodes the photo, applies its orientation through BitmapRotator and copies it into a bitmap
     * of the rotated size, then draws the title, subtitle and logo on it. Throws
     * FileNotFoundException if the file cannot be opened.
     */
    public Bitmap createStampedBitmap(Resources res,String path) throws FileNotFoundException {
        String[] fonts = res.getStringArray(R.array.arrayFonts);
        // Runs before the reads below, so any preferences it changes take effect for this stamp.
        AppActions.applyShotOnSettings(MyApplication.prefs.getInt("key_default_shoton_index", 0));
        // The title is the current date formatted with this pattern, default dd/MM/yyyy; the
        // subtitle text is drawn as stored.
        String head = MyApplication.prefs.getString("key_text_title","dd/MM/yyyy");
        String subtitle = MyApplication.prefs.getString("key_text_subtitle","");


        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, options);

        int lowestAllowedImageWidth = options.outWidth;
        int lowestAllowedImageHeight = options.outHeight;

        while (options.outWidth / inSampleSize / 2 >= lowestAllowedImageWidth
                && options.outHeight / inSampleSize / 2 >= lowestAllowedImageHeight) {
            inSampleSize *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();


        o2.inSampleSize = inSampleSize;

        // The file is opened a second time because the bounds pass consumed the first stream.
        Bitmap srcGaleryBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, o2);

        Bitmap rotatedGaleryBitmap = BitmapRotator.rotate(path, srcGaleryBitmap);


        // Decoded bitmaps are immutable by default and a Canvas needs a mutable one, so the photo
        // is copied onto a fresh ARGB_8888 bitmap.
        Bitmap resultBitmap = Bitmap.createBitmap(rotatedGaleryBitmap.getWidth(), rotatedGaleryBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        Canvas canvasOnBitmap = new Canvas(resultBitmap);

        canvasOnBitmap.drawBitmap(rotatedGaleryBitmap, 0, 0, paint);


        // The tint is set only after the photo has been drawn, so it affects the logo alone.
        // LightingColorFilter with add 0 multiplies each channel by the chosen colour, and white
        // leaves the logo unchanged.
        if (MyApplication.prefs.getBoolean("key_color_logo_is_apply", false)) {
            paint.setColorFilter(new LightingColorFilter(MyApplication.prefs.getInt("key_color_logo", Color.WHITE), 0));
        }


        Bitmap logoBitmap = BitmapFactory.decodeResource(res, R.drawable.fulltransparent);

        // key_size_logo is a percentage of the stamped image's height. With the default 5 on a
        // photo 4000 pixels high, the logo is 200 pixels high, and scale2 = 200 / logo height is
        // applied to both axes so the aspect ratio is kept.
        double scale = (double) MyApplication.prefs.getInt("key_size_logo", 5) / 100;
        double height_in_pixels = canvasOnBitmap.getHeight() * scale;
        float scale2 = (float) (height_in_pixels / logoBitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scale2, scale2);

        RectF rectForImage = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        // Mapping the logo rectangle through the scale-only matrix gives its width and height on
        // the canvas; these later offset the header and subheader.
        matrix.mapRect(rectForImage);

        float logoWidth = rectForImage.width();
        float logoHeight = rectForImage.height();


        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(MyApplication.prefs.getInt("key_color_title", Color.WHITE));

        int font = MyApplication.prefs.getInt("key_title_font_index", 0);
        // Index 0 keeps the default typeface. Any other index loads assets/fonts/<name>.ttf, with
        // the name taken from arrayFonts.
        if (font > 0) {
            String fontPath = "fonts/" + fonts[font] + ".ttf";
            Typeface typeface = Typeface.createFromAsset(res.getAssets(), fontPath);
            textPaint.setTypeface(typeface);
        }

        textPaint.setTextAlign(Paint.Align.LEFT);

        textPaint.setTextSize(AppActions.dpToPx(MyApplication.appContext, MyApplication.prefs.getInt("key_size_title", 30)));

        Rect bounds = new Rect();
        // The title shows the time the stamp is made, not a time read from the photo.
        Date date = new Date();

        SimpleDateFormat sdf;
        // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, and MMM.yyyy
        // is used instead.
        try {
            sdf = new SimpleDateFormat(head);
        } catch (Exception e) {
            sdf = new SimpleDateFormat("MMM.yyyy");
        }
        String dateText = sdf.format(date);
        // The width of the title's pixel bounds is used below to centre it or align it to the
        // right.
        textPaint.getTextBounds(dateText, 0, dateText.length(), bounds);

        Paint textPaint2 = new Paint();
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setColor(MyApplication.prefs.getInt("key_color_subtitle", Color.WHITE));

        int font2 = MyApplication.prefs.getInt("key_subtitle_font_index", 0);
        if (font2 > 0) {
            String fontPath = "fonts/" + fonts[font2] + ".ttf";
            Typeface typeface = Typeface.createFromAsset(res.getAssets(), fontPath);
            textPaint2.setTypeface(typeface);
        }

        textPaint2.setTextAlign(Paint.Align.LEFT);

        textPaint2.setTextSize(AppActions.dpToPx(MyApplication.appContext, MyApplication.prefs.getInt("key_size_subtitle", 20)));

        Rect bounds2 = new Rect();
        // Only the subtitle's height is used, to put its baseline below the title.
        textPaint2.getTextBounds(subtitle, 0, subtitle.length(), bounds2);

        // Both x positions start at the horizontal centre and keep that value only when
        // key_placeit is outside 0..2.
        int xPos_text = (canvasOnBitmap.getWidth() / 2) - 2;
        int xPos = (canvasOnBitmap.getWidth() / 2) - 2;

        // This vertical centre is kept only when key_placeit_vertical is outside 0..2. Subtracting
        // the average of descent and ascent centres the text on the line.
        int yPos_text = (int) ((canvasOnBitmap.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
        int yPos_image = (int) ((canvasOnBitmap.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2);

        // 0 puts the baseline 100 pixels from the top, 1 near the middle, and 2 (the default) 120
        // pixels above the bottom; the logo and title share that y.
        switch (MyApplication.prefs.getInt("key_placeit_vertical",2)) {
            case 0:
                yPos_text = 100;
                yPos_image = 100;
                break;
            case 1:
                yPos_text = (int) ((canvasOnBitmap.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2);
                yPos_image = yPos_text;
                break;
            case 2:
                yPos_text = canvasOnBitmap.getHeight() - 120;
                yPos_image = yPos_text;
                break;
        }


        // 0 (the default) puts the logo at x 120 and the title at 160. 1 starts the logo where a
        // centred title would start and puts the title 40 pixels to its right. 2 aligns the
        // title's right edge with the canvas edge and puts the logo at the same x.
        switch (MyApplication.prefs.getInt("key_placeit",0)) {
            case 0:
                xPos = 120;
                xPos_text = 160;
                break;
            case 1:
                xPos = canvasOnBitmap.getWidth() / 2 - bounds.width() / 2;
                xPos_text = xPos + 40;
                break;
            case 2:
                xPos_text = canvasOnBitmap.getWidth() - bounds.width();
                xPos = xPos_text;
                break;
        }


        // Offset sliders are neutral at 50 and move 10 pixels per step. For example,
        // key_position_x 60 shifts the logo and title 100 pixels right, and 40 shifts them 100
        // pixels left.
        int xPos_move = (MyApplication.prefs.getInt("key_position_x", 50) - 50);
        xPos_move = xPos_move * 10;
        xPos = xPos + xPos_move;
        xPos_text = xPos_text + xPos_move;

        int yPos_move = (MyApplication.prefs.getInt("key_position_y", 50) - 50);
        yPos_move = yPos_move * 10;
        yPos_image = yPos_image + yPos_move;
        yPos_text = yPos_text + yPos_move;


        // At any value other than 50, the title alone moves by value × 10 minus twice the logo
        // width. With 70 and a 200-pixel-wide logo it moves 700 − 400 = 300 pixels right; at
        // exactly 50 it stays put.
        int xPos_title_move = (MyApplication.prefs.getInt("key_header_position_x", 50));
        if (xPos_title_move != 50) {
            xPos_title_move = xPos_title_move * 10;
            xPos_text = xPos_text - (int) (logoWidth * 2) + xPos_title_move;
        }

        int yPos_title_move = (MyApplication.prefs.getInt("key_header_position_y", 50));
        if (yPos_title_move != 50) {
            yPos_title_move = yPos_title_move * 10;
            yPos_text = yPos_text - (int) (logoHeight * 2) + yPos_title_move;
        }

        // The translation is appended after the scale, so the logo is scaled first and then placed
        // at (xPos, yPos_image).
        matrix.postTranslate(xPos, yPos_image);
        canvasOnBitmap.drawText(dateText, xPos_text, yPos_text, textPaint);

        int xPos_title_move2 = (MyApplication.prefs.getInt("key_subheader_position_x", 50));
        // The subtitle starts from the title's final position and gets the same value × 10 minus
        // twice-logo adjustment from its own preferences.
        int xPos_text2 = xPos_text;
        if (xPos_title_move2 != 50) {
            xPos_title_move2 = xPos_title_move2 * 10;
            xPos_text2 = xPos_text2 - (int) (logoWidth * 2) + xPos_title_move2;
        }

        int yPos_title_move2 = (MyApplication.prefs.getInt("key_subheader_position_y", 50));
        int yPos_text2 = yPos_text;
        if (yPos_title_move2 != 50) {
            yPos_title_move2 = yPos_title_move2 * 10;
            yPos_text2 = yPos_text2 - (int) (logoHeight * 2) + yPos_title_move2;
        }
        // Adding the subtitle's text height puts its baseline one text height below the title's.
        canvasOnBitmap.drawText(subtitle, xPos_text2, yPos_text2 + bounds2.height(), textPaint2);

        // The logo is drawn last, on top of both texts, with the paint that may carry the tint.
        canvasOnBitmap.drawBitmap(logoBitmap, matrix, paint);

        logoBitmap.recycle();

        return resultBitmap;
    }


    /**
     * Stamps and saves one image off the main thread and reports the result on the main thread. An
     * AsyncTask executes only once, so a new task is created for each detected image.
     */
    public class StampTask extends AsyncTask<Void, Void, Boolean> {

        private String path;
        private Context context;
        private Bitmap stampedBitmap;

        public StampTask(Context context,String path) {
            this.context = context;
            this.path = path;
        }

        /**
         * Any exception from decoding, drawing or saving is swallowed and reported as false; a
         * null path also ends here, because new File(null) throws.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                stampedBitmap = createStampedBitmap(MyApplication.appContext.getResources(),path);
                saveBitmap(stampedBitmap, path);
                return true;
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With key_show_message on, which is the default, a toast reports success or failure.
            if (MyApplication.prefs.getBoolean("key_show_message", true)) {
                if (logoMissing)
                    Toast.makeText(MyApplication.appContext, "Logo image not found !!", Toast.LENGTH_LONG).show();
                Toast.makeText(MyApplication.appContext, MyApplication.appContext.getString(result ? R.string.txt_shotonadded : R.string.txt_savefailed), Toast.LENGTH_LONG).show();
            }

        }
    }
}
