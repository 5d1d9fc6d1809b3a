/*
 * Opens growth with one saved measurement, picks the share menu item and follows the intents it
 * starts. A chooser must wrap a PNG share whose stream uri names a file in the app's external
 * cache, and that file must decode to an image.
 */
package com.ralrizo.babydaybook.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The share action writes the visible chart to a PNG in the cache and offers it through the
 * chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthShareChartTest {

    @Test
    public void shareChartAsImageFile() {
        DataTestUtil.saveGrowth(DataTestUtil.saveBaby("Emma", "girl"), 20, 4.0, 53.0, 36.0);
        GrowthActivity activity = Robolectric.buildActivity(GrowthActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_growth).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The name carries the weight chart prefix because the weight tab is the one showing.
        assertTrue(uri.getLastPathSegment().startsWith("BabyDaybook_weight_chart_"));
        // Only the last path segment is taken from the uri, so the file is looked up directly
        // inside the external cache dir.
        File file = new File(MyApp.getInstance().getExternalCacheDir(), uri.getLastPathSegment());
        // decodeFile returns null for data it cannot read, so a missing or broken file fails here.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).getWidth() > 0);
    }
}
