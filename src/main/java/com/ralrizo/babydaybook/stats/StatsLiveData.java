/*
 * Builds the stats result for one baby, type, group and date interval, and reloads whenever one of
 * these changes or an event reports changed actions or groups. loadData fetches the matching
 * actions from SQLite and walks the interval day by day. It hands each action to StatsLoaderData
 * for every day the action covers, and closes periods of a day, month or year depending on the
 * interval length. The animate flag is copied into each result so the activity can decide whether
 * to animate the charts.
 */
package com.ralrizo.babydaybook.stats;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.stats.models.StatsLoaderData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class StatsLiveData extends BabyRelatedLiveData<StatsLoaderData> implements LiveData.DataCallbacks<StatsLoaderData> {

    /**
     * Both dates stay null until the first setInterval, and canLoadData blocks any load before
     * that.
     */
    private DateTime fromDt, toDt;
    /**
     * The number of whole days between fromDt and toDt, set in loadData; the walk covers dayCount
     * + 1 days, with both ends included.
     */
    private int dayCount;
    private String daType, groupUid;
    /**
     * Captured once per load, so every day compares against the same instant.
     */
    private long nowMillis;
    private boolean animate = true;

    /**
     * Registers for events here; onCleared unregisters.
     */
    StatsLiveData() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean canLoadData() {
        return super.canLoadData() && fromDt != null && toDt != null;
    }

    /**
     * dayCount and nowMillis must be set before buildStatsData, which reads both; getPeriodType
     * also depends on dayCount.
     */
    @Override
    public StatsLoaderData loadData() {
        AppLog.d("");
        dayCount = Days.daysBetween(fromDt, toDt).getDays();
        AppLog.d("daysBetween: " + dayCount);
        nowMillis = DateTime.now().getMillis();

        return buildStatsData();
    }

    void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Stores the selection without reloading; the activity calls it before it starts observing.
     */
    void setDaTypeAndGroup(String daType, String groupUid) {
        this.daType = daType;
        this.groupUid = groupUid;
    }

    /**
     * Compares by string form and returns early when nothing changed, so repeated callbacks with
     * the same interval do not reload.
     */
    void setInterval(DateTime dateTimeFrom, DateTime dateTimeTo) {
        if (fromDt != null && toDt != null &&
                fromDt.toString().equals(dateTimeFrom.toString()) &&
                toDt.toString().equals(dateTimeTo.toString())) {
            return; //interval is the same
        }

        fromDt = dateTimeFrom;
        toDt = dateTimeTo;
        reloadData();
    }

    void setDaType(String daType) {
        this.daType = daType;
        groupUid = null;
        reloadData();
    }

    void setGroupUid(String groupUid) {
        this.groupUid = groupUid;
        reloadData();
    }

    private StatsLoaderData buildStatsData() {
        StatsLoaderData loaderData = new StatsLoaderData(MyApp.getInstance(), baby, daType, fromDt, toDt, getPeriodType());
        loaderData.setAnimate(animate);

        // Queries actions from fromDt up to one millisecond before the day after toDt, so the last
        // day is included in full.
        ArrayList<StatsDailyAction> statsDailyActions = MyApp.getInstance().uiDataCtrl.getDailyActionsForStatsListFromSqlite(baby.getUid(), daType, groupUid, fromDt.getMillis(), toDt.plusDays(1).getMillis() - 1, nowMillis);

        int prevPeriodValue = 0;
        int periodIndex = 0;
        for (int dayIndex = 0; dayIndex <= dayCount; dayIndex++) {
            DateTime currentDateTime = fromDt.plusDays(dayIndex);
            long startMillisToday = currentDateTime.getMillis();
            long startMillisTomorrow = currentDateTime.plusDays(1).getMillis();

            // On the first day the period value is only recorded; after that, a change closes the
            // finished period under its index. For a 60-day interval starting 15 January, monthly
            // periods close on 1 February (index 0) and 1 March (index 1), and the last day closes
            // index 2.
            if (dayIndex == 0)
                prevPeriodValue = getPeriodValue(currentDateTime);
            else {
                // new period
                if (isPeriodChanged(currentDateTime, prevPeriodValue)) {
                    loaderData.onPeriodChanged(periodIndex);
                    prevPeriodValue = getPeriodValue(currentDateTime);
                    periodIndex++;
                }
            }

            int statsDailyActionsSize = statsDailyActions.size();
            for (int i = 0; i < statsDailyActionsSize; i++) {
                StatsDailyAction statsDailyAction = statsDailyActions.get(i);

                // daily action starts today
                boolean startsToday = statsDailyAction.getStartMillis() >= startMillisToday && statsDailyAction.getStartMillis() < startMillisTomorrow;

                // daily action doesn't have end time and is already started, it must be today
                boolean doesntHaveEndTimeButStartedToday = DailyActionStatic.hasEndTime(daType) && statsDailyAction.getEndMillis() == 0 && (startMillisToday <= nowMillis && statsDailyAction.getStartMillis() < startMillisTomorrow);

                // daily action started yesterday
                boolean startedYesterday = statsDailyAction.getStartMillis() < startMillisToday && statsDailyAction.getEndMillis() >= startMillisToday;

                // break if daily action doesn't belong to today, yesterday or it is not yet started
                if (!startsToday && !doesntHaveEndTimeButStartedToday && !startedYesterday) break;

                // An action is added for each day it touches: its start day, any days it carries
                // over into, and, for a timed action that is still running, every day up to today.
                // The walk breaks at the first action that does not touch the day, leaving later
                // actions for later days.
                loaderData.addDaToCharts(statsDailyAction, startMillisToday, startMillisTomorrow);

                // remove action from list, if it is finished
                if (!DailyActionStatic.hasEndTime(daType) || (statsDailyAction.getEndMillis() > 0 && statsDailyAction.getEndMillis() <= startMillisTomorrow)) {
                    // Untimed actions count on one day only. Timed actions leave the list once
                    // they end by the start of the next day, so running and multi-day actions stay
                    // for the following days; the index and size are stepped back after each
                    // removal.
                    statsDailyActions.remove(i);
                    statsDailyActionsSize--;
                    i--;
                }
            }

            // The last day closes the current period even without a change.
            if (dayIndex == dayCount) {
                loaderData.onPeriodChanged(periodIndex);
            }
            loaderData.onDayChanged();

        }
        loaderData.setupChartsData();

        return loaderData;
    }

    // 0 = day, 1 = month, 2 = year
    private int getPeriodType() {
        // Chooses by dayCount: up to 31 gives daily periods, 32 to 366 monthly, and 367 or more
        // yearly.
        int periodType = 0;
        if (dayCount > 366) {
            // more than 12 months (1 year)
            periodType = 2;
        } else if (dayCount > 31) {
            // more than 1 month
            periodType = 1;
        }
        return periodType;
    }

    /**
     * Daily periods match no case, so this returns true and every day after the first starts a new
     * period.
     */
    private boolean isPeriodChanged(DateTime currentDateTime, int prevPeriodValue) {
        boolean isPeriodChanged = true;
        switch (getPeriodType()) {
            case 2:
                isPeriodChanged = (currentDateTime.getYear() != prevPeriodValue);
                break;
            case 1:
                isPeriodChanged = (currentDateTime.getMonthOfYear() != prevPeriodValue);
                break;
        }
        return isPeriodChanged;
    }

    private int getPeriodValue(DateTime dateTime) {
        int periodValue;
        switch (getPeriodType()) {
            case 2:
                periodValue = dateTime.getYear();
                break;
            case 1:
                periodValue = dateTime.getMonthOfYear();
                break;
            default:
                periodValue = dateTime.getDayOfMonth();
        }
        return periodValue;
    }

    @Override
    public void onDataLoaded(StatsLoaderData data) {
        setValue(data);
    }

    /**
     * Results with equal hashes of their string form are treated as unchanged.
     */
    @Override
    protected boolean isDataDifferent(@NonNull StatsLoaderData oldData, @NonNull StatsLoaderData newData) {
        return oldData.toString().hashCode() != newData.toString().hashCode();
    }

    /**
     * Runs on the main thread and reloads with the current selection whenever actions or groups
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        reloadData();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }
}
