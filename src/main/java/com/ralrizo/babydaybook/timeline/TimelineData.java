/*
 * Holds the days of one timeline load as DayTimeline entries; TimelineLiveData fills it and the
 * adapter reads it.
 */
package com.ralrizo.babydaybook.timeline;

import java.util.ArrayList;

/**
 * One load of the timeline: the loaded days, newest first, each with the actions that touch it.
 */
public class TimelineData {
    private ArrayList<DayTimeline> timelineActions = new ArrayList<>();

    public ArrayList<DayTimeline> getTimelineActions() {
        return timelineActions;
    }
}
