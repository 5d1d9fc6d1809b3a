/*
 * Reads one window of days for the current baby from SQLite and splits the actions into per-day
 * lists that the adapter looks up by day-start millis. The window spans DAYS_AROUND_POSITION days
 * on each side of the center position and is clipped at today. setPosition and loadPosition move
 * the center, and the inherited reloadData starts a new load. loadData builds the result and
 * onDataLoaded publishes it with setValue. Data, settings and filter events from the bus start the
 * same reload on the main thread.
 */
package com.ralrizo.babydaybook.timeline;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.FilteredTimelineDaTypesChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Loads the days around a center position (0 = today, 1 = yesterday...) for the current baby,
 * limited to the daily action types chosen in the timeline filter. It is registered on the event
 * bus from construction until onCleared.
 */
public class TimelineLiveData extends BabyRelatedLiveData<TimelineData> implements LiveData.DataCallbacks<TimelineData> {

    /**
     * Days loaded on each side of the center position.
     */
    private static final int DAYS_AROUND_POSITION = 30;

    /**
     * Center of the load window, in days before today.
     */
    private int position;

    TimelineLiveData() {
        // Stays registered until onCleared, which TimelineViewModel calls.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets the center for the next load without loading.
     */
    void setPosition(int position) {
        this.position = position;
    }

    void loadPosition(int position) {
        this.position = position;
        reloadData();
    }

    @Override
    public TimelineData loadData() {
        DateTime todayDt = DateTime.now().withTimeAtStartOfDay();
        long nowMillis = DateTime.now().getMillis();
        // Example: position 10 gives a newest position of 0 (clipped) and an oldest of 40;
        // position 50 gives 20 and 80.
        int newestPosition = Math.max(0, position - DAYS_AROUND_POSITION);
        int oldestPosition = position + DAYS_AROUND_POSITION;
        long olderStartMillis = todayDt.minusDays(oldestPosition).getMillis();
        // Last millisecond of the newest day, so the query covers that whole day: from the start
        // of the oldest day to 1 ms before the start of the day after the newest.
        long newerStartMillis = todayDt.minusDays(newestPosition).plusDays(1).getMillis() - 1;

        // An empty filter means every type is shown.
        ArrayList<String> daTypes = PrefsMgr.getInstance().getPrefFilteredTimelineDaTypes();
        // No filter is passed as null, not as an empty list.
        ArrayList<TimelineDailyAction> actions = MyApp.getInstance().uiDataCtrl
                .getDailyActionsForTimelineListFromSqlite(baby.getUid(), olderStartMillis, newerStartMillis, nowMillis,
                        daTypes.isEmpty() ? null : daTypes);
        AppLog.d("position: " + position + ", actions.size(): " + actions.size());

        TimelineData timelineData = new TimelineData();
        // One DayTimeline per day in the window, newest first, each with its own list even when
        // that list is empty.
        for (int pos = newestPosition; pos <= oldestPosition; pos++) {
            DateTime dayDt = todayDt.minusDays(pos);
            long dayStartMillis = dayDt.getMillis();
            long dayEndMillis = dayDt.plusDays(1).getMillis();

            // A duration action goes to every day it overlaps; a running one lasts until now.
            ArrayList<TimelineDailyAction> dayActions = new ArrayList<>();
            for (TimelineDailyAction da : actions) {
                // Actions of types without an end time count as ending where they start, so they
                // land only on their start day.
                long endMillis = da.getStartMillis();
                if (DailyActionStatic.hasEndTime(da.getDaType())) {
                    // An end of 0 means the action is still running; it is drawn up to nowMillis,
                    // so it also appears on today.
                    endMillis = da.getEndMillis() == 0 ? nowMillis : da.getEndMillis();
                }
                // Overlap test: the action starts before the day ends and ends at or after the day
                // starts. Example: sleep from 23:00 to 02:00 lands on both days, and an action
                // ending exactly at midnight also lands on the next day, because >= includes that
                // day's start.
                if (da.getStartMillis() < dayEndMillis && endMillis >= dayStartMillis) {
                    dayActions.add(da);
                }
            }
            timelineData.getTimelineActions().add(new DayTimeline(dayStartMillis, dayActions));
        }

        return timelineData;
    }

    @Override
    public void onDataLoaded(TimelineData data) {
        setValue(data);
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // Unregistering stops bus events from starting loads for this instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        // Settings changes for other babies are ignored.
        if (baby != null && baby.getUid().equals(event.babyUid)) {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FilteredTimelineDaTypesChangedEvent(FilteredTimelineDaTypesChangedEvent event) {
        reloadData();
    }
}
