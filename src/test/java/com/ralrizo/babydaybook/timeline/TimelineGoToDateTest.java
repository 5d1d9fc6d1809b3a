/*
 * Checks the Go to date menu item. Without Pro it opens the Pro dialog. After turnOnPro it opens a
 * date picker, and choosing the day twenty days back scrolls the timeline so that day is the first
 * visible row and the top date label shows its year and month.
 */
package com.ralrizo.babydaybook.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Go to date asks for Pro without it; with Pro it picks a date and scrolls the timeline to that
 * day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineGoToDateTest {

    @Test
    public void goToDate() {
        DataTestUtil.saveBaby("Emma", "girl");
        TimelineActivity activity = TimelineTestUtil.open();
        // The menu item can also be found as a view, so its title is checked as plain text.
        assertEquals("Go to date", ((TextView) activity.findViewById(R.id.item_go_to_date)).getText().toString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_go_to_date));
        DataTestUtil.flushLoads();
        DialogFragment pro = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog");
        assertNotNull(pro);
        pro.dismiss();

        // Pro is turned on while the activity is still open, and the next click of the same item
        // already sees it.
        PrefsMgr.getInstance().turnOnPro();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_go_to_date));
        DataTestUtil.flushLoads();
        AlertDialog picker = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_DATE_PICKER")).getDialog();
        // DatePicker months start at zero and Joda's at one, hence the minus one below.
        DateTime day = DateTime.now().minusDays(20);
        ((DatePicker) picker.findViewById(R.id.dialog_datepicker)).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper five seconds, so delayed work queued after the positive click
        // runs before the position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        DataTestUtil.flushLoads();

        RecyclerView recycler = activity.findViewById(R.id.recycler_timeline);
        // Rows count back from today at position 0, so the day twenty days back is at position 20.
        assertEquals(20, ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition());
        // The label is the year and the short month name on two lines, in Joda's pattern.
        assertEquals(day.toString("YYYY\nMMM"), ((TextView) activity.findViewById(R.id.text_top_item_date)).getText().toString());
    }
}
