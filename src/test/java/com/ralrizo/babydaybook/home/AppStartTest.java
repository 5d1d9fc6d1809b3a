/*
 * Starts the home screen for a single stored baby through DataTestUtil.startHome and checks its
 * main parts: the name, the day pager, the quick-launch list and the menu frame. It then draws the
 * whole decor view into a PNG file. NATIVE graphics mode runs real drawing code, so the bitmap
 * holds actual pixels.
 */
package com.ralrizo.babydaybook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher opens the home screen for a stored baby, and the README's start command
 * writes it to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsHomeScreenOfStoredBaby() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");

        try (ActivityController<AppMainActivity> controller = DataTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            assertEquals("Emma", ((TextView) activity.findViewById(R.id.baby_name)).getText().toString());
            ViewPager pager = activity.findViewById(R.id.days_pager);
            // Page 30 is today. The swipe test shows that page 29 is yesterday.
            assertEquals(30, pager.getCurrentItem());
            RecyclerView quickLaunch = activity.findViewById(R.id.recycler_da_types);
            assertTrue(quickLaunch.getAdapter().getItemCount() > 0);
            assertNotNull(activity.findViewById(R.id.menu_frame));

            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. A zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory. If target/ is missing,
            // FileOutputStream throws.
            File png = new File("target/home-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect. compress returns false if
                // writing fails.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        }
    }
}
