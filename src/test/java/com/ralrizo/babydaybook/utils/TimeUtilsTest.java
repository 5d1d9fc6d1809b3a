/*
 * Checks the 12-hour labels at the boundary hours, and that the today check goes by the date in
 * each time's own zone.
 */
package com.ralrizo.babydaybook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The hour labels of the 12-hour timelines and the today check of the notifications. */
public class TimeUtilsTest {

    @Test
    public void amPmHoursAndToday() {
        // Hour 0 becomes 12am and hour 12 becomes 12pm, the two hours whose label is not hour mod
        // 12.
        assertEquals("12am", TimeUtils.getAmPmHoursFrom24h(0));
        assertEquals("11am", TimeUtils.getAmPmHoursFrom24h(11));
        assertEquals("12pm", TimeUtils.getAmPmHoursFrom24h(12));
        assertEquals("10pm", TimeUtils.getAmPmHoursFrom24h(22));

        // Today is the date in the time's own zone.
        DateTime kiritimati = DateTime.now(DateTimeZone.forID("Pacific/Kiritimati"));
        assertTrue(TimeUtils.isTodayDate(kiritimati));
        assertFalse(TimeUtils.isTodayDate(kiritimati.minusDays(1)));
        // Kiritimati and Pago Pago are 25 hours apart, so their dates always differ, yet the
        // current time in each must count as today.
        assertTrue(TimeUtils.isTodayDate(DateTime.now(DateTimeZone.forID("Pacific/Pago_Pago"))));
    }
}
