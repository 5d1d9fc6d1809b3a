/*
 * Checks that both chart share buttons on the stats screen start a chooser wrapping a PNG share
 * intent, and that the image it points to exists in the external cache and decodes. One sleeping
 * action yesterday and the saved last type make the screen open on the sleeping charts, so the
 * file names carry that type.
 */
package com.ralrizo.babydaybook.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.io.File;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each chart's share button writes the chart to a PNG in the cache and offers it through the
 * chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsShareChartsTest {

    @Test
    public void shareChartsAsImages() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveDailyActions(DataTestUtil.dailyAction(baby, "sleeping", DateTime.now().withTimeAtStartOfDay().minusDays(1), 90));
        // Saved before the activity is built, so the screen sets up with sleeping as its type,
        // which the file-name check below relies on.
        PrefsMgr.getInstance().prefs.edit().putString(PrefsMgr.PREF_STATS_LAST_DA_TYPE, "sleeping").apply();
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_stats).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();

        // keys[i] is the name part expected for buttons[i]: the first chart's file contains
        // number_of_times and the second's contains duration.
        String[] keys = {"number_of_times", "duration"};
        int[] buttons = {R.id.share_chart1, R.id.share_chart2};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the chooser that its own click started.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/png", share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(uri.getLastPathSegment().startsWith("BabyDaybook_sleeping_" + keys[i]));
            // The last segment of the URI is used as the file name inside the external cache dir;
            // a decoded width above zero shows that a real image was written there.
            File file = new File(MyApp.getInstance().getExternalCacheDir(), uri.getLastPathSegment());
            assertTrue(BitmapFactory.decodeFile(file.getPath()).getWidth() > 0);
        }
    }
}
