/*
 * Builds MainActivity through its full Robolectric lifecycle and runs the work posted to the main
 * thread. It then gives the window decor an exact 1080 by 1920 size, so that measure, layout and
 * draw have real dimensions. It prints each tab title and the label of each grid cell that layout
 * created. Finally it draws the same view tree into a bitmap and writes it as a PNG. Native
 * graphics mode makes that drawing produce real pixels.
 */
package de.zalrilor.failboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: opens MainActivity as a user does, prints what the screen shows and saves a picture
 * of it to target/screen.png. Not part of the plain test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted to the main thread during setup, so the views they add exist before
        // they are looked up.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // Without an exact measure and a matching layout the tree has no size: the grid builds its
        // cell views only during layout, and the bitmap would stay blank.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        GridView grid = activity.findViewById(R.id.gridView);
        // getChildCount counts only the cells laid out on the 1920-pixel screen, not every item of
        // the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Sound: " + ((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText());
        }
        // The bitmap has the layout's size, so the whole drawn tree fits into it.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist. The try block closes the
        // stream even when compression fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }
}
