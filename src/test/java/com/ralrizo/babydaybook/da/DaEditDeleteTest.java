/*
 * Adds a diaper change from quick launch item 2; its new-entry dialog shows no neutral button and
 * has pee checked. Row 1 of the day list then reopens it for editing: the poo row is toggled, a
 * note is added, and the day summary must count one wet and one dirty change and show the note.
 * Reopening it and pressing the neutral button, which is Delete, shows a confirm dialog whose OK
 * closes the editor and empties the day list.
 */
package com.ralrizo.babydaybook.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A diaper change tapped on the day list opens for editing; Delete asks first and removes it from
 * the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DaEditDeleteTest {

    @Test
    public void editAndDeleteFromDayList() {
        AppMainActivity activity = DaTestUtil.startHome().get();
        DaTestUtil.quickLaunchItem(activity, 2).performClick();
        DaTestUtil.flush();
        DaAddEditDialog dialog = DaTestUtil.daDialog(activity, "diaper_change");
        // button3 is the neutral button, and it is hidden while the entry is new.
        assertEquals(View.GONE, dialog.getDialog().findViewById(android.R.id.button3).getVisibility());
        assertTrue(((CheckBox) dialog.getDialog().findViewById(R.id.pee)).isChecked());
        dialog.positiveButton.performClick();
        DaTestUtil.flush();

        // Row 1 holds the saved change; tapping it reopens the dialog under the same tag for
        // editing.
        DaTestUtil.tapDayListRow(activity, 1);
        dialog = DaTestUtil.daDialog(activity, "diaper_change");
        ((View) dialog.getDialog().findViewById(R.id.poo).getParent()).performClick();
        ((EditText) dialog.getDialog().findViewById(R.id.notes)).setText("leaked");
        dialog.positiveButton.performClick();
        DaTestUtil.flush();
        String day = DaTestUtil.texts(DaTestUtil.dayList(activity));
        // Passing day as the message prints the whole list text when the check fails.
        assertTrue(day, day.contains("Diaper: 1 (Wet 1, Dirty 1)"));
        assertTrue(day, day.contains("leaked"));

        DaTestUtil.tapDayListRow(activity, 1);
        dialog = DaTestUtil.daDialog(activity, "diaper_change");
        dialog.getDialog().findViewById(android.R.id.button3).performClick();
        DaTestUtil.flush();
        // The confirm dialog lives in the editor's child fragment manager, not the activity's.
        ConfirmDialog confirm = (ConfirmDialog) dialog.getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_DA_DELETE");
        ((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DaTestUtil.flush();
        // A null lookup by tag shows that the editor closed after the delete.
        assertNull(DaTestUtil.daDialog(activity, "diaper_change"));
        assertEquals("No activities found\n", DaTestUtil.texts(DaTestUtil.dayList(activity)));
    }
}
