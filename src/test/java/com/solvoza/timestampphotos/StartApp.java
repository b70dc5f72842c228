/*
 * Starts MainActivity, prints the toolbar title and the name of each list row laid out, then draws
 * the whole window into a bitmap and writes it as a PNG. Native graphics mode and the fixed
 * 360x640 dp xhdpi qualifiers give the window a real size and real pixels to draw.
 */
package com.solvoza.timestampphotos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: launches the launcher activity under Robolectric, prints the texts of the list
 * screen and saves the screen as target/start.png. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TextView title = activity.findViewById(R.id.toolbar_title);
        System.out.println("Title: " + title.getText());
        RecyclerView list = activity.findViewById(R.id.featured_recycler_view);
        // Only rows the RecyclerView has laid out are children, so rows below the 640 dp height
        // are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txtShotOnName);
            System.out.println("Row " + i + ": " + row.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // At xhdpi, two pixels per dp, a decor view filling the 360x640 dp screen gives a 720x1280
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist or opening the stream fails.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }
}
