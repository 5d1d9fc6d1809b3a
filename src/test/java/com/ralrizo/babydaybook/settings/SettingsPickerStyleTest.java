/*
 * Picks the spinner style for both the date and the time picker in settings and checks their
 * summaries. It then returns home, opens a new bottle action and opens its start picker to check
 * that both widgets use spinner mode. Both preferences are chosen before the add dialog is opened,
 * and the mode is read back from the picker dialog's widgets.
 */
package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DaAddEditDialog;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The spinner picker styles chosen in settings are what a daily action's start picker shows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPickerStyleTest {

    @Test
    public void startPickerUsesChosenStyles() {
        ActivityController<AppMainActivity> home = SettingsTestUtil.startHome();
        SettingsFragment settings = SettingsTestUtil.openSettings(home);
        String spinners = settings.getString(R.string.spinners);
        SettingsTestUtil.choose(settings, "DATE_PICKER_STYLE", "DIALOG_DATE_PICKER_STYLE", spinners);
        SettingsTestUtil.choose(settings, "TIME_PICKER_STYLE", "DIALOG_TIME_PICKER_STYLE", spinners);
        // The summary of each list preference becomes the chosen option's title.
        assertEquals(spinners, settings.findPreference("DATE_PICKER_STYLE").getSummary());
        assertEquals(spinners, settings.findPreference("TIME_PICKER_STYLE").getSummary());

        SettingsTestUtil.backHome(settings, home);
        AppMainActivity main = home.get();
        // Opening a type from home shows the add/edit dialog as a fragment of the main activity;
        // the loop below keeps the last such fragment found.
        main.onDaTypeClicked("bottle");
        DataTestUtil.flush();
        DaAddEditDialog daDialog = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DaAddEditDialog) daDialog = (DaAddEditDialog) fragment;
        }
        // The start field opens one picker dialog holding both a date picker and a time picker,
        // tagged DIALOG_START_DATE_PICKER among the add dialog's child fragments.
        daDialog.getDialog().findViewById(R.id.start_date).performClick();
        DataTestUtil.flush();
        Dialog picker = ((DialogFragment) daDialog.getChildFragmentManager().findFragmentByTag("DIALOG_START_DATE_PICKER")).getDialog();
        assertEquals(DatePicker.MODE_SPINNER, ((DatePicker) picker.findViewById(R.id.dialog_datepicker)).getMode());
        assertEquals(TimePicker.MODE_SPINNER, ((TimePicker) picker.findViewById(R.id.dialog_timepicker)).getMode());
    }
}
