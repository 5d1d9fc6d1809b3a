/*
 * Records two sleeps on the home screen with a fixed Joda clock, then lengthens the first one so
 * it runs into the second. The helper sleep moves the clock to t0 plus the given minutes before
 * each tap, so stored times are exact multiples of MIN from t0. The test reopens the first sleep
 * from the day list and sets its duration through the child duration picker. It then checks that
 * the overlap warning shows and that saving still writes the longer end time.
 */
package com.ralrizo.babydaybook.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.generaldialogs.DurationPickerDialog;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two sleeps started and stopped with the dialog's buttons; stretching the first one over the
 * second through the duration picker is reported as overlapping, as a warning that still saves.
 */
@RunWith(RobolectricTestRunner.class)
public class DaOverlappingTest {

    /**
     * Milliseconds in one minute, used to turn the minute arguments into clock offsets.
     */
    private static final long MIN = 60000;
    /**
     * Noon of today as set by startHome, shared by the test and sleep so both count minutes from
     * the same instant.
     */
    private long t0;

    @Test
    public void longerSleepOverlappingTheNextIsReported() {
        AppMainActivity activity = DaTestUtil.startHome().get();
        t0 = DateTime.now().getMillis();
        sleep(activity, 0, 30);
        sleep(activity, 40, 50);

        // Row 0 is the summary; the first sleep, started at minute 0, is expected at row 2 below
        // the later one, as the start time check confirms.
        DaTestUtil.tapDayListRow(activity, 2);
        DaAddEditDialog dialog = DaTestUtil.daDialog(activity, "sleeping");
        assertEquals(t0, dialog.da.getStartMillis());
        TextView error = dialog.getDialog().findViewById(R.id.duration_error);
        assertEquals(View.GONE, error.getVisibility());

        ((View) dialog.getDialog().findViewById(R.id.duration).getParent()).performClick();
        DaTestUtil.flush();
        // The picker is a child of the sleep dialog, opened by tapping the duration view's parent.
        DurationPickerDialog picker = (DurationPickerDialog) dialog.getChildFragmentManager().findFragmentByTag("DIALOG_DURATION_PICKER_STYLE");
        // The picker opens on the stored length: 30 minutes, from the stops at minute 0 and 30.
        assertEquals(30, ((NumberPicker) picker.getDialog().findViewById(R.id.minute_number_picker)).getValue());
        ((NumberPicker) picker.getDialog().findViewById(R.id.hour_number_picker)).setValue(1);
        ((NumberPicker) picker.getDialog().findViewById(R.id.minute_number_picker)).setValue(0);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DaTestUtil.flush();

        // One hour from t0 ends at minute 60, past the second sleep's start at minute 40, so the
        // error shows.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Duration is overlapping", error.getText().toString());
        assertTrue(dialog.positiveButton.isEnabled());
        dialog.positiveButton.performClick();
        DaTestUtil.flush();
        // The saved end is t0 plus 60 minutes, so the overlap only warns and does not block the
        // save.
        assertEquals(t0 + 60 * MIN, MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite(dialog.da.getUid()).getEndMillis());
    }

    /** Starts a sleep from the quick-launch row and stops and saves it at the given minutes. */
    private void sleep(AppMainActivity activity, int startMinute, int endMinute) {
        DateTimeUtils.setCurrentMillisFixed(t0 + startMinute * MIN);
        DaTestUtil.quickLaunchItem(activity, 3).performClick();
        DaTestUtil.flush();
        DaAddEditDialog dialog = DaTestUtil.daDialog(activity, "sleeping");
        // Before the start button is tapped the save button is disabled.
        assertFalse(dialog.positiveButton.isEnabled());
        dialog.getDialog().findViewById(R.id.start_progress_button).performClick();
        DaTestUtil.flush();
        // Moving the clock between start and stop makes the stored span endMinute minus
        // startMinute.
        DateTimeUtils.setCurrentMillisFixed(t0 + endMinute * MIN);
        dialog.getDialog().findViewById(R.id.stop_progress_button).performClick();
        DaTestUtil.flush();
        dialog.positiveButton.performClick();
        DaTestUtil.flush();
    }
}
