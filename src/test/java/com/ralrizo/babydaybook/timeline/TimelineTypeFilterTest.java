/*
 * Checks the type filter strip on the timeline, using a bottle at 06:00 and a diaper change at
 * 18:00 today. Tapping the diaper entry stores diaper_change as the only filtered type and hides
 * the bottle, so a tap at hour 6 shows no card while hour 18 shows the diaper. Tapping the entry
 * again brings the bottle back.
 */
package com.ralrizo.babydaybook.timeline;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing a type in the filter strip leaves only the chosen types on the timeline; choosing it
 * again shows every type.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTypeFilterTest {

    @Test
    public void filterOutTypeAndSeeItGo() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        DataTestUtil.saveDailyActions(DataTestUtil.dailyAction(baby, "bottle", today.plusHours(6), 0),
                DataTestUtil.dailyAction(baby, "diaper_change", today.plusHours(18), 0));
        TimelineActivity activity = TimelineTestUtil.open();
        View card = activity.findViewById(R.id.card_timeline_item);
        // Before any filter, a tap at hour 6 shows the bottle's card.
        TimelineTestUtil.tap(activity, 0, 6, 5);
        assertEquals(View.VISIBLE, card.getVisibility());

        RecyclerView types = activity.findViewById(R.id.da_types_recycler);
        // Position 2 of the strip is expected to be the diaper type, which its title confirms
        // before the click.
        View diaperChange = types.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(activity.getString(R.string.diaper), ((TextView) diaperChange.findViewById(R.id.da_type_title)).getText().toString());
        diaperChange.performClick();
        DataTestUtil.flushLoads();
        // The choice is kept in preferences, and its string form lists only diaper_change.
        assertEquals("[diaper_change]", PrefsMgr.getInstance().getPrefFilteredTimelineDaTypes().toString());
        TimelineTestUtil.tap(activity, 0, 6, 5);
        // A tap where the bottle was drawn no longer shows a card.
        assertEquals(View.GONE, card.getVisibility());
        TimelineTestUtil.tap(activity, 0, 18, 5);
        assertEquals(activity.getString(R.string.diaper), ((TextView) card.findViewById(R.id.da_title)).getText().toString());

        // Clicking the same entry again clears the filter, and the bottle shows again.
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        DataTestUtil.flushLoads();
        TimelineTestUtil.tap(activity, 0, 6, 5);
        assertEquals(View.VISIBLE, card.getVisibility());
    }
}
