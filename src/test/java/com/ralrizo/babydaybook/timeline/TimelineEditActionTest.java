/*
 * Checks editing an action from the timeline. One bottle at 06:00 today is tapped on today's
 * strip, and Edit on its card closes the card and opens the bottle's add and edit dialog. New
 * notes saved there are then read back from SQLite.
 */
package com.ralrizo.babydaybook.timeline;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tapping an action on the timeline shows its card; Edit opens it in DaAddEditDialog, where a
 * change is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineEditActionTest {

    @Test
    public void tapActionAndEditIt() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // Placed at hour 6 so that a tap at hour 6 on row 0, today, lands on it.
        DailyAction bottle = DataTestUtil.dailyAction(baby, "bottle", DateTime.now().withTimeAtStartOfDay().plusHours(6), 0);
        DataTestUtil.saveDailyActions(bottle);
        TimelineActivity activity = TimelineTestUtil.open();
        // Row 0 is today; the tap is at hour 6 along the strip and 5 pixels across it.
        TimelineTestUtil.tap(activity, 0, 6, 5);
        View card = activity.findViewById(R.id.card_timeline_item);
        card.findViewById(R.id.text_edit_timeline_item).performClick();
        DataTestUtil.flushLoads();
        assertEquals(View.GONE, card.getVisibility());

        // The dialog's tag ends with the action's type, here bottle.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DaAddEditDialog_bottle")).getDialog();
        ((EditText) dialog.findViewById(R.id.notes)).setText("at grandma's");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flushLoads();
        // Reading the action back from SQLite by uid shows that the save reached storage and did
        // not stay in the dialog.
        assertEquals("at grandma's", MyApp.getInstance().uiDataCtrl.getDailyActionWithGroupTitleFromSqlite(bottle.getUid()).getNotes());
    }
}
