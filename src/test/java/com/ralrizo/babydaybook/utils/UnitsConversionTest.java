/*
 * Sets imperial units for volume, temperature and height in preferences, then checks MyUnits'
 * conversions, defaults and labels. The boolean argument is the baby's conversion switch: with
 * true, values are converted between metric storage and imperial display, and with false they pass
 * through as entered.
 */
package com.ralrizo.babydaybook.utils;

import static org.junit.Assert.assertEquals;

import com.ralrizo.babydaybook.growth.Percentiles;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With imperial units chosen in settings, values of a baby with conversion on are kept metric and
 * shown converted; a baby without conversion keeps and shows what was entered.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitsConversionTest {

    @Test
    public void convertsOnlyForBabiesWithConversionOn() {
        // commit writes at once, so the units are in place before the MyUnits calls below read
        // them.
        PrefsMgr.getInstance().prefs.edit()
                .putString(PrefsMgr.PREF_VOLUME_UNITS, PrefsMgr.VOLUME_UNITS_FLUID_OUNCES)
                .putString(PrefsMgr.PREF_TEMPERATURE_UNITS, PrefsMgr.TEMPERATURE_UNITS_FAHRENHEIT)
                .putString(PrefsMgr.PREF_GROWTH_HEIGHT_UNITS, PrefsMgr.GROWTH_HEIGHT_UNITS_INCHES).commit();

        // 118.294 ml is about 4 fluid ounces and formats as a whole 4.
        assertEquals("4", MyUnits.getFormattedVolumeAsString(MyUnits.getConvertedVolume(118.294, true)));
        assertEquals(118.294, MyUnits.convertVolumeToMetric(4, true), 0.001);
        assertEquals(4, MyUnits.convertVolumeToMetric(4, false), 0);
        assertEquals("oz", MyUnits.getVolumeUnitsLabel());

        // 37 °C is 37 * 9 / 5 + 32 = 98.6 °F.
        assertEquals(98.6, MyUnits.getConvertedTemperature(37, true), 1e-9);
        assertEquals(37, MyUnits.convertTemperatureToMetric(98.6, true), 1e-9);
        assertEquals(98.6, MyUnits.getConvertedTemperature(98.6, false), 0);
        // Defaults and limits are in the units values are kept in.
        assertEquals(36.6, MyUnits.getDefaultTemperatureValue(true), 0);
        assertEquals(97.9, MyUnits.getDefaultTemperatureValue(false), 0);

        // 50 cm is 50 / 2.54, about 19.69 in, shown as 19.7 with the unit.
        assertEquals("19.7 in", MyUnits.getFormattedGrowthValueWithUnits(
                MyUnits.getConvertedGrowthHeight(50, true), Percentiles.ChartType.HEIGHT, true));
        // Weight stays in kg because no weight unit was set.
        assertEquals("3.25 kg", MyUnits.getFormattedGrowthValueWithUnits(3.25, Percentiles.ChartType.WEIGHT, true));
        // A value of 0 is shown as a dash.
        assertEquals("-", MyUnits.getFormattedGrowthValueWithUnits(0, Percentiles.ChartType.HEAD_SIZE, true));
    }
}
