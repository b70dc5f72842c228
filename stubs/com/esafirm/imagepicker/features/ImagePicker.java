/*
 * Stand-in for com.esafirm.imagepicker.features.ImagePicker from the esafirm image picker library,
 * which no registry these machines reach serves. Written from this app's callers only: a builder
 * whose choices ride on the intent of ImagePickerActivity, started for a result, and getImages,
 * which reads the picked images back from that result. folderMode, imageDirectory, showCamera and
 * toolbarFolderTitle only change the real picker's looks; the stand-in has no place for them.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    static final String EXTRA_MULTI = "imagepicker.multi";
    static final String EXTRA_LIMIT = "imagepicker.limit";
    static final String EXTRA_THEME = "imagepicker.theme";
    static final String EXTRA_TITLE = "imagepicker.title";
    static final String EXTRA_IMAGES = "imagepicker.images";

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker imageDirectory(String directory) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    public ImagePicker single() {
        intent.putExtra(EXTRA_MULTI, false);
        return this;
    }

    public ImagePicker multi() {
        intent.putExtra(EXTRA_MULTI, true);
        return this;
    }

    public ImagePicker limit(int limit) {
        intent.putExtra(EXTRA_LIMIT, limit);
        return this;
    }

    public ImagePicker theme(int theme) {
        intent.putExtra(EXTRA_THEME, theme);
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        intent.putExtra(EXTRA_TITLE, title);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked images of a result intent, or null when the intent is null or holds none.
     */
    @SuppressWarnings("unchecked")
    public static List<Image> getImages(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra(EXTRA_IMAGES);
        return images == null || images.isEmpty() ? null : images;
    }
}
