/*
 * Saves a finished left-side breastfeeding and waits for home's chronometer to report it. It then
 * flips two settings and checks that home now shows the day timeline and counts from the action's
 * end. The clock is fixed, so the "ago" texts come out exact.
 */
package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.CheckBoxPreference;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The day timeline switched on shows on the day list; breastfeeding then counts from its end. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTimelineOptionsTest {

    @Test
    public void homeFollowsTimelineAndBreastfeedingOptions() throws Exception {
        DateTime now = DateTime.now().withTime(12, 0, 0, 0);
        // Fixing Joda's clock at noon puts the start at 09:30 and the end at 10:30, 150 and 90
        // minutes back, both on today.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        ActivityController<AppMainActivity> home = SettingsTestUtil.startHome();
        DailyAction da = new DailyAction("bf_uid", "emma_uid");
        da.setType("breastfeeding");
        da.setSide("left");
        da.setStartMillis(now.minusMinutes(150).getMillis());
        da.setEndMillis(now.minusMinutes(90).getMillis());
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(da);
        final AppMainActivity main = home.get();
        // The chronometer text spans lines, so breaks are turned into spaces before matching; 150
        // minutes shows as "2h 30m".
        SettingsTestUtil.waitFor(main, () -> SettingsTestUtil.texts(main, R.id.da_type_chronometer).replace("\n", " ").contains("2h 30m ago (L)"));
        assertTrue(SettingsTestUtil.texts(main, R.id.da_type_chronometer).replace("\n", " ").contains("2h 30m ago (L)"));
        // Before the change, the timeline view is not in the layout at all.
        assertNull(main.findViewById(R.id.day_timeline_view));

        SettingsFragment settings = SettingsTestUtil.openSettings(home);
        ((CheckBoxPreference) settings.findPreference("DAY_TIMELINE_ENABLED")).performClick();
        ((CheckBoxPreference) settings.findPreference("LAST_BREASTFEEDING_FROM_START")).performClick();
        SettingsTestUtil.backHome(settings, home);
        SettingsTestUtil.waitFor(main, () -> main.findViewById(R.id.day_timeline_view) != null);
        assertNotNull(main.findViewById(R.id.day_timeline_view));
        // Counted from the end, the action is 90 minutes back, shown as "1h 30m".
        assertTrue(SettingsTestUtil.texts(main, R.id.da_type_chronometer).replace("\n", " ").contains("1h 30m ago (L)"));
    }
}
