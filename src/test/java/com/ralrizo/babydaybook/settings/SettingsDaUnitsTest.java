package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Fahrenheit and fluid ounces chosen in settings convert the day list's stored metric values. */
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
        assertTrue(titles.contains("Bottle (120ml)") && titles.contains("Temperature (37°C)"));

        SettingsFragment settings = SettingsTestUtil.openSettings(home);
        SettingsTestUtil.choose(settings, "TEMPERATURE_UNITS", "DIALOG_TEMPERATURE_UNITS", settings.getString(R.string.fahrenheit));
        SettingsTestUtil.choose(settings, "VOLUME_UNITS", "DIALOG_VOLUME_UNITS", settings.getString(R.string.fluid_ounces));
        SettingsTestUtil.backHome(settings, home);
        SettingsTestUtil.waitFor(main, () -> SettingsTestUtil.texts(main, R.id.da_title).contains("oz"));
        titles = SettingsTestUtil.texts(main, R.id.da_title);
        assertTrue(titles.contains("Bottle (4.1oz)") && titles.contains("Temperature (98.6°F)"));
    }

    private static DailyAction newDa(String type, int minute) {
        DailyAction da = new DailyAction(type + "_uid", "emma_uid");
        da.setType(type);
        da.setStartMillis(DateTime.now().withTimeAtStartOfDay().plusMinutes(minute).getMillis());
        return da;
    }
}
