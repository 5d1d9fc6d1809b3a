/*
 * Holds one day as a millisecond value together with that day's list of timeline actions. The
 * single-argument constructor leaves the list null until setDayTimelineDaList is called.
 */
package com.ralrizo.babydaybook.timeline;

import java.util.ArrayList;

public class DayTimeline {
    private long dayMillis;
    private ArrayList<TimelineDailyAction> timelineDaList;

    public DayTimeline(long dayMillis, ArrayList<TimelineDailyAction> timelineDaList) {
        this.dayMillis = dayMillis;
        this.timelineDaList = timelineDaList;
    }

    public DayTimeline(long dayMillis) {
        this.dayMillis = dayMillis;
    }

    public long getDayMillis() {
        return dayMillis;
    }

    public void setDayMillis(long dayMillis) {
        this.dayMillis = dayMillis;
    }

    public ArrayList<TimelineDailyAction> getDayTimelineDaList() {
        return timelineDaList;
    }

    public void setDayTimelineDaList(ArrayList<TimelineDailyAction> timelineDaList) {
        this.timelineDaList = timelineDaList;
    }
}
