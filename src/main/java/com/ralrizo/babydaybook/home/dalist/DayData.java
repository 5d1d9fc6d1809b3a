/*
 * Holds one day's daily actions, timeline entries, per-type summaries and time-between entries,
 * plus two flags. The three final lists are handed out by reference, so callers fill them in
 * place, while the time-between list can also be replaced whole. The flags decide together whether
 * time-betweens are shown.
 */
package com.ralrizo.babydaybook.home.dalist;

import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.daysummary.DaTypeSummary;
import com.ralrizo.babydaybook.timeline.TimelineDailyAction;

import java.util.ArrayList;

/**
 * One day's loaded content. The lists start empty and are filled in place by DayLiveData.
 */
public class DayData {

    private final ArrayList<DailyAction> dailyActions = new ArrayList<>();
    private final ArrayList<TimelineDailyAction> timelineDailyActions = new ArrayList<>();
    private final ArrayList<DaTypeSummary> daTypeSummaries = new ArrayList<>();
    /**
     * Not final, unlike the other lists, because setTimeBetweens swaps it for a new list.
     */
    private ArrayList<TimeBetween> timeBetweens = new ArrayList<>();
    private boolean filtered;
    private boolean singleDaType;

    /**
     * Takes no argument and nothing resets it, so once set the data stays marked as filtered.
     */
    public void setFiltered() {
        filtered = true;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setSingleDaType(boolean singleDaType) {
        this.singleDaType = singleDaType;
    }

    /**
     * Time-between separators only make sense when the list shows a single type.
     */
    public boolean shouldShowTimeBetweens() {
        // Single-type data that was not filtered still returns false; both flags are needed.
        return filtered && singleDaType;
    }

    public ArrayList<DailyAction> getDailyActions() {
        return dailyActions;
    }

    public ArrayList<TimelineDailyAction> getTimelineDailyActions() {
        return timelineDailyActions;
    }

    public ArrayList<DaTypeSummary> getDaTypeSummaries() {
        return daTypeSummaries;
    }

    public ArrayList<TimeBetween> getTimeBetweens() {
        return timeBetweens;
    }

    public void setTimeBetweens(ArrayList<TimeBetween> timeBetweens) {
        this.timeBetweens = timeBetweens;
    }
}
