/*
 * Saves one growth entry for the baby and waits for the side menu to show it in kilograms and
 * centimetres. It then switches the weight and height units in settings and checks that the side
 * menu shows the same stored entry converted. Each check waits for the height text to change,
 * since the growth is loaded asynchronously.
 */
package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertEquals;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pounds and inches chosen in settings convert the side menu's last growth values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGrowthUnitsTest {

    @Test
    public void sidemenuGrowthFollowsChosenUnits() throws Exception {
        ActivityController<AppMainActivity> home = SettingsTestUtil.startHome();
        Growth growth = new Growth();
        growth.setUid("growth_uid");
        growth.setBabyUid("emma_uid");
        growth.setDateMillis(DateTime.now().getMillis());
        growth.setWeight(4.5);
        growth.setHeight(55);
        growth.setNotes("");
        MyApp.getInstance().uiDataCtrl.updateOrCreateGrowth(growth);
        final AppMainActivity main = home.get();
        SettingsTestUtil.waitFor(main, () -> SettingsTestUtil.texts(main, R.id.baby_height).contains("cm"));
        // Each text ends in a line break because texts joins every visible match with one, so a
        // single line means a single visible weight view.
        assertEquals("4.5 kg\n", SettingsTestUtil.texts(main, R.id.baby_weight));
        assertEquals("55 cm\n", SettingsTestUtil.texts(main, R.id.baby_height));

        SettingsFragment settings = SettingsTestUtil.openSettings(home);
        SettingsTestUtil.choose(settings, "GROWTH_WEIGHT_UNITS", "DIALOG_GROWTH_WEIGHT_UNITS", settings.getString(R.string.pounds_and_ounces));
        SettingsTestUtil.choose(settings, "GROWTH_HEIGHT_UNITS", "DIALOG_GROWTH_HEIGHT_UNITS", settings.getString(R.string.inches));
        SettingsTestUtil.backHome(settings, home);
        SettingsTestUtil.waitFor(main, () -> SettingsTestUtil.texts(main, R.id.baby_height).contains("in"));
        // 4.5 kg times about 2.2046 gives 9.921 lb, and 55 cm divided by 2.54 is 21.65, shown as
        // 21.7 in.
        assertEquals("9.921 lb\n", SettingsTestUtil.texts(main, R.id.baby_weight));
        assertEquals("21.7 in\n", SettingsTestUtil.texts(main, R.id.baby_height));
    }
}
