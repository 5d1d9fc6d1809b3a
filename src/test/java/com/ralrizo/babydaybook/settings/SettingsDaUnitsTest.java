/*
 * Saves a bottle and a temperature action for today and waits for the home day list to show them
 * in metric. It then switches both unit settings and checks the list again, and finally edits the
 * temperature through its dialog. The saves go through the data controller and load
 * asynchronously, so each check first waits until the expected title text appears. The stored
 * values stay 120 ml and 37 °C; only the shown text changes.
 */
package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DaAddEditDialog;
import com.ralrizo.babydaybook.da.DaTestUtil;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Fahrenheit and fluid ounces chosen in settings convert the day list's stored metric values, and
 * the temperature dialog's default.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDaUnitsTest {

    @Test
    public void dayListShowsValuesInChosenUnits() throws Exception {
        ActivityController<AppMainActivity> home = SettingsTestUtil.startHome();
        DailyAction bottle = newDa("bottle", 1);
        bottle.setVolume(120);
        DailyAction temperature = newDa("temperature", 2);
        temperature.setTemperature(37);
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(bottle);
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(temperature);
        final AppMainActivity main = home.get();
        SettingsTestUtil.waitFor(main, () -> SettingsTestUtil.texts(main, R.id.da_title).contains("Temperature"));
        String titles = SettingsTestUtil.texts(main, R.id.da_title);
        // Before any setting is chosen, the values are shown as entered, in millilitres and
        // degrees Celsius.
        assertTrue(titles.contains("Bottle (120ml)") && titles.contains("Temperature (37°C)"));

        SettingsFragment settings = SettingsTestUtil.openSettings(home);
        SettingsTestUtil.choose(settings, "TEMPERATURE_UNITS", "DIALOG_TEMPERATURE_UNITS", settings.getString(R.string.fahrenheit));
        SettingsTestUtil.choose(settings, "VOLUME_UNITS", "DIALOG_VOLUME_UNITS", settings.getString(R.string.fluid_ounces));
        SettingsTestUtil.backHome(settings, home);
        SettingsTestUtil.waitFor(main, () -> SettingsTestUtil.texts(main, R.id.da_title).contains("oz"));
        titles = SettingsTestUtil.texts(main, R.id.da_title);
        // 120 ml is about 4.06 fl oz, which rounds to one decimal as 4.1, and 37 °C times 9/5 plus
        // 32 gives 98.6 °F.
        assertTrue(titles.contains("Bottle (4.1oz)") && titles.contains("Temperature (98.6°F)"));

        // An emptied temperature field falls back to the default, typed in °F and stored in °C.
        RecyclerView dayList = DaTestUtil.dayList(main);
        // The loop starts at position 1, skipping row 0. Clicking the container of the row whose
        // texts include "Temperature (" opens that action's edit dialog.
        for (int i = 1; i < dayList.getAdapter().getItemCount(); i++) {
            View row = dayList.findViewHolderForAdapterPosition(i).itemView;
            if (DaTestUtil.texts(row).contains("Temperature (")) row.findViewById(R.id.da_container).performClick();
        }
        DaTestUtil.flush();
        DaAddEditDialog dialog = DaTestUtil.daDialog(main, "temperature");
        ((EditText) dialog.getDialog().findViewById(R.id.temperature)).setText("");
        dialog.positiveButton.performClick();
        DaTestUtil.flush();
        // The positive button still saves and closes the dialog with an empty field, so no
        // temperature dialog is left.
        assertNull(DaTestUtil.daDialog(main, "temperature"));
        assertTrue(SettingsTestUtil.texts(main, R.id.da_title).contains("Temperature (97.9°F)"));
    }

    /**
     * Builds an unsaved action with uid "<type>_uid" for baby "emma_uid". It starts the given
     * number of minutes after today's midnight, so the two actions fall on today a minute apart.
     */
    private static DailyAction newDa(String type, int minute) {
        DailyAction da = new DailyAction(type + "_uid", "emma_uid");
        da.setType(type);
        da.setStartMillis(DateTime.now().withTimeAtStartOfDay().plusMinutes(minute).getMillis());
        return da;
    }
}
