/*
 * Checks MyUnits' weight splits and its number text for a given locale: a pound and ounce value
 * survives a round trip through kilograms, decimal weights split into whole units and remainders,
 * and text formatted with a comma as decimal sign parses back.
 */
package com.ralrizo.babydaybook.utils;

import static org.junit.Assert.assertEquals;

import android.support.v4.util.Pair;

import java.util.Locale;

import org.junit.Test;

/** Weight splits and number texts the growth and daily-action dialogs show and read back. */
public class MyUnitsTest {

    @Test
    public void weightSplitsAndNumberTextsRoundTrip() {
        // Entered as 13 lb 0 oz, stored in kg, shown again as pounds and ounces.
        Pair<Integer, Double> lbOz = MyUnits.lbsToLbOz(MyUnits.kgToLb(MyUnits.lbOzToKg(13, 0)));
        assertEquals(13, (int) lbOz.first);
        assertEquals(0, lbOz.second, 0);
        // 7.5 lb splits into 7 lb and 0.5 * 16 = 8 oz.
        lbOz = MyUnits.lbsToLbOz(7.5);
        assertEquals(7, (int) lbOz.first);
        assertEquals(8, lbOz.second, 0);
        // 3.9996 kg rounds to 4000 g, which carries into 4 kg and 0 g, not 3 kg and 1000 g.
        Pair<Integer, Integer> kgG = MyUnits.kgsToKgG(3.9996);
        assertEquals(4, (int) kgG.first);
        assertEquals(0, (int) kgG.second);

        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in finally for the tests that
        // follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            String text = MyUnits.getFormattedDoubleAsString(36.6, 1);
            assertEquals("36,6", text);
            assertEquals(36.6, MyUnits.parseStringToDouble(text), 0);
            assertEquals("120", MyUnits.getFormattedDoubleAsString(120.0));
            // Text that cannot be parsed yields 0 instead of throwing.
            assertEquals(0, MyUnits.parseStringToDouble("abc"), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
