/*
 * Stores one diaper action at noon yesterday and starts the home screen on page 30. A fake drag
 * then goes back one page, and the test checks the page number, the date bar and the row counts of
 * both pages. itemCount finds a page by matching DayFragment.getNum among the activity's
 * fragments.
 */
package com.ralrizo.babydaybook.home.dalist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Swiping the day pager back shows yesterday: the date bar follows and each page lists its own day. */
@RunWith(RobolectricTestRunner.class)
public class DaysPagerSwipeTest {

    @Test
    public void swipeBackShowsYesterday() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid(baby.getUid(), false);
        // Noon yesterday keeps the action well away from both day boundaries.
        DateTime yesterday = DateTime.now().withTimeAtStartOfDay().minusDays(1);
        DailyAction da = new DailyAction("da_uid", baby.getUid());
        da.setType("diaper");
        // Start and end are equal, so the action is a single point in time.
        da.setStartMillis(yesterday.plusHours(12).getMillis());
        da.setEndMillis(yesterday.plusHours(12).getMillis());
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(da);
        DataTestUtil.flush();

        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            AppMainActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.days_pager);
            assertEquals(30, pager.getCurrentItem());

            pager.beginFakeDrag();
            // A positive drag moves the content right, toward the previous page. 0.8 of the width
            // is well past halfway, so the pager settles there instead of snapping back.
            pager.fakeDragBy(pager.getWidth() * 0.8f);
            pager.endFakeDrag();
            DataTestUtil.flush();

            assertEquals(29, pager.getCurrentItem());
            TextView dayText = activity.findViewById(R.id.text_day);
            assertEquals(String.valueOf(yesterday.getDayOfMonth()), dayText.getText().toString());
            // Counts are compared rather than fixed numbers. Today has no actions, and yesterday
            // has one.
            assertTrue(itemCount(activity, 29) > itemCount(activity, 30));
        }
    }

    private static int itemCount(AppMainActivity activity, int num) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DayFragment && ((DayFragment) fragment).getNum() == num) {
                RecyclerView recycler = fragment.getView().findViewById(R.id.recycler_da);
                return recycler.getAdapter().getItemCount();
            }
        }
        // Only pages the adapter has created are in the fragment list, so any other number ends
        // the test here.
        throw new AssertionError("no page " + num);
    }
}
