/*
 * Opens the bottle dialog from the quick-launch row, fills it in and saves it, then reads back
 * what the home screen shows. A second opening checks that the volume is prefilled from the saved
 * entry. A recreation of the activity checks that an edited, unsaved volume is restored with the
 * dialog.
 */
package com.ralrizo.babydaybook.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A type tapped on the quick-launch row opens its dialog; the saved action shows on today's day
 * list and in the day summary, and the next entry of the type starts from the last volume. A
 * volume typed into the unsaved entry survives the screen's recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class DaQuickLaunchAddTest {

    @Test
    public void quickLaunchBottleIsSavedToTodaysList() {
        ActivityController<AppMainActivity> controller = DaTestUtil.startHome();
        AppMainActivity activity = controller.get();
        // The default row starts with breastfeeding, then bottle.
        DaTestUtil.quickLaunchItem(activity, 1).performClick();
        DaTestUtil.flush();
        DaAddEditDialog dialog = DaTestUtil.daDialog(activity, "bottle");
        // No bottle is stored yet, so the last-time subtitle reads Never.
        assertEquals("Last: Never", ((TextView) dialog.getDialog().findViewById(R.id.subtitle_chronometer)).getText().toString());
        ((EditText) dialog.getDialog().findViewById(R.id.volume)).setText("120");
        ((EditText) dialog.getDialog().findViewById(R.id.notes)).setText("after nap");
        dialog.positiveButton.performClick();
        DaTestUtil.flush();

        // After saving, no fragment remains under the bottle dialog's tag.
        assertNull(DaTestUtil.daDialog(activity, "bottle"));
        String day = DaTestUtil.texts(DaTestUtil.dayList(activity));
        // The summary row counts the day's bottles with their total volume; the next check reads
        // the action's own row with its notes.
        assertTrue(day, day.contains("Bottle: 1 (120ml)"));
        assertTrue(day, day.contains("Bottle (120ml)\nafter nap"));
        assertTrue(DaTestUtil.texts(DaTestUtil.quickLaunchItem(activity, 1)).contains("ago"));

        DaTestUtil.quickLaunchItem(activity, 1).performClick();
        DaTestUtil.flush();
        dialog = DaTestUtil.daDialog(activity, "bottle");
        // The new entry starts from the volume of the one saved above.
        assertEquals("120", ((EditText) dialog.getDialog().findViewById(R.id.volume)).getText().toString());
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.subtitle_chronometer)).getText().toString().startsWith("Last: "));

        ((EditText) dialog.getDialog().findViewById(R.id.volume)).setText("90");
        // Recreation replaces the activity, so the dialog is looked up again through
        // controller.get() and not through the old activity.
        controller.recreate();
        DaTestUtil.flush();
        dialog = DaTestUtil.daDialog(controller.get(), "bottle");
        assertEquals("90", ((EditText) dialog.getDialog().findViewById(R.id.volume)).getText().toString());
    }
}
