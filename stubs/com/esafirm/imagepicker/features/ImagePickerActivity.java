/*
 * Stand-in for the picker screen of the esafirm image picker library, which no registry these
 * machines reach serves. It lists the images of the media store, newest first, under the
 * toolbarImageTitle and in the theme that ImagePicker was given. In single mode a tap returns that
 * image; in multi mode taps select up to the limit and the Done action returns them. Back, or an
 * empty media store, returns no images.
 */
package com.esafirm.imagepicker.features;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePickerActivity extends AppCompatActivity {

    private final ArrayList<Image> images = new ArrayList<>();
    private ListView listView;
    private boolean multi;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(ImagePicker.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        multi = intent.getBooleanExtra(ImagePicker.EXTRA_MULTI, false);
        limit = intent.getIntExtra(ImagePicker.EXTRA_LIMIT, Integer.MAX_VALUE);
        setTitle(intent.getStringExtra(ImagePicker.EXTRA_TITLE));

        loadImages();
        if (images.isEmpty()) {
            finish();
            return;
        }

        ArrayList<String> names = new ArrayList<>();
        for (Image image : images) {
            names.add(image.getName());
        }
        // This stub shows only each image's display name in a plain ListView, unlike the library's
        // picker, which shows image thumbnails in a grid.
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, multi
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names));
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multi) {
                    ArrayList<Image> picked = new ArrayList<>();
                    picked.add(images.get(position));
                    returnImages(picked);
                } else if (listView.getCheckedItemCount() > limit) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        setContentView(listView);
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(new Image(cursor.getString(2), cursor.getString(1)));
        }
        cursor.close();
    }

    private void returnImages(ArrayList<Image> picked) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_IMAGES, picked);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (multi) {
            menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.button1) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<Image> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                picked.add(images.get(i));
            }
        }
        returnImages(picked);
        return true;
    }
}
