/*
 * Builds the DayData for one day of one baby. It reads that day's actions from SQLite, applies the
 * baby's type filter to the listed actions, counts per-type summaries over all of the day's
 * actions, and may add timeline entries and time-between separators. setPosition picks the day as
 * an offset from the birthday, and the baby field inherited from BabyRelatedLiveData supplies the
 * uid and birthday. The object joins the EventBus when it is built and reloads on data or
 * preference events until DayViewModel calls onCleared. Results come back through onDataLoaded,
 * which publishes them with setValue.
 */
package com.ralrizo.babydaybook.home.dalist;

import android.database.Cursor;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.DayTimelinePrefChangedEvent;
import com.ralrizo.babydaybook.events.FilteredDaTypesChangedEvent;
import com.ralrizo.babydaybook.events.LastBreastfeedingFromStartPrefChangedEvent;
import com.ralrizo.babydaybook.events.UnitsPrefChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.home.daysummary.DaTypeSummary;
import com.ralrizo.babydaybook.prefs.BabiesPrefsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.timeline.TimelineDailyAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DayLiveData extends BabyRelatedLiveData<DayData> implements LiveData.DataCallbacks<DayData> {

    /**
     * Day offset from the birthday. It defaults to 0 until DayFragment sets it.
     */
    private int position;

    DayLiveData() {
        super();

        // Registered in the constructor, so the instance keeps receiving events until onCleared
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public DayData loadData() {
        DateTime visibleDayDt = getDateForPosition(position);

        long nowMillis = DateTime.now().getMillis();
        long startMillis = visibleDayDt.getMillis();
        // The end is the last millisecond before the next day's start. Because plusDays keeps the
        // local start of day, a day with a clock change still ends just before the next midnight,
        // and an action starting exactly at that midnight belongs to the next day.
        long endMillis = visibleDayDt.plusDays(1).getMillis() - 1;

        DayData dayData = new DayData();
        ArrayList<String> fullSortedDaTypesList = BabyStatic.getFullSortedDaTypesList(baby);
        ArrayList<String> filteredDaTypesList = BabiesPrefsMgr.getInstance().getPrefFilteredDaTypes(baby.getUid());
        // The filter is active only when it is non-empty and names fewer types than the full list.
        // An empty list, or one as long as the full list, means no filter. For example, 3 of 8
        // types gives filtered, and 1 of 8 also sets single-type.
        if (!filteredDaTypesList.isEmpty() && filteredDaTypesList.size() < fullSortedDaTypesList.size()) {
            dayData.setFiltered();
            dayData.setSingleDaType(filteredDaTypesList.size() == 1);
        }
        Cursor dailyActionsCursor = MyApp.getInstance().uiDataCtrl.getDailyActionsCursorWithGroup(baby.getUid(), startMillis, endMillis, null);

        Map<String, DaTypeSummary> daTypeSummariesMap = new HashMap<>();
        while (dailyActionsCursor.moveToNext()) {
            DailyAction da = DailyActionStatic.getDaFromCursor(dailyActionsCursor);

            // The filter only decides which actions are listed; the summaries below count every
            // action of the day, including filtered-out ones.
            if (!dayData.isFiltered() || filteredDaTypesList.contains(da.getType())) {
                dayData.getDailyActions().add(da);
            }

            // Summaries are keyed by type and created on the first action of each type.
            DaTypeSummary daTypeSummary = daTypeSummariesMap.get(da.getType());
            if (daTypeSummary == null) {
                daTypeSummary = new DaTypeSummary(da.getType());
                daTypeSummariesMap.put(daTypeSummary.getDaType(), daTypeSummary);
            }

            daTypeSummary.incrementDaCount();
            DailyActionStatic.setupDaTypeSummary(visibleDayDt, daTypeSummary, da);
        }
        // The cursor is closed only after the last row has been read; the actions built from it
        // are kept in dayData.
        dailyActionsCursor.close();

        // Summary order follows the baby's full sorted type list, not the cursor order.
        addDaTypeSummaries(fullSortedDaTypesList, dayData, daTypeSummariesMap);

        if (PrefsMgr.getInstance().isPrefDayTimelineEnabled()) {
            // The timeline is built from the filtered list, so hidden types don't appear in it.
            addTimelineActions(dayData, dayData.getDailyActions());
        }

        // buildTimeBetweens reads the first and last elements, so it is called only when there is
        // at least one listed action.
        if (dayData.shouldShowTimeBetweens() && !dayData.getDailyActions().isEmpty()) {
            dayData.setTimeBetweens(buildTimeBetweens(baby, dayData.getDailyActions()));
        }

        return dayData;
    }

    @Override
    public void onDataLoaded(DayData data) {
        setValue(data);
    }

    private DateTime getDateForPosition(int pos) {
        return baby.getBirthdayStartOfDayDt().plusDays(pos);
    }

    /**
     * Returns size + 1 separators, for example 4 entries for 3 actions. The first links the first
     * action to the next newer action of its type from SQLite, one links each adjacent pair, and
     * the last links the last action to the next older action of its type. Because index 0 is
     * paired with a newer action, the pairing assumes the list runs from newer to older.
     */
    private ArrayList<TimeBetween> buildTimeBetweens(Baby baby, ArrayList<DailyAction> dailyActions) {
        ArrayList<TimeBetween> timeBetweens = new ArrayList<>();

        DailyAction firstDa = dailyActions.get(0);

        // This can be null when nothing of that type is newer; createTimeBetween then yields empty
        // text.
        DailyAction newerDa = MyApp.getInstance().uiDataCtrl.getNewerDaFromSqlite(baby.getUid(), firstDa.getType(), firstDa.getStartMillis());
        TimeBetween firstSeparator = createTimeBetween(newerDa, firstDa);
        timeBetweens.add(firstSeparator);

        int size = dailyActions.size();
        for (int i = 0; i < size; i++) {
            DailyAction da = dailyActions.get(i);

            // Each action except the last is paired with the one after it, which gives size - 1
            // inner separators.
            if (i < size - 1) {
                DailyAction olderDa = dailyActions.get(i + 1);
                TimeBetween separator = createTimeBetween(da, olderDa);
                timeBetweens.add(separator);
            }
        }

        DailyAction lastDa = dailyActions.get(dailyActions.size() - 1);

        DailyAction olderDa = MyApp.getInstance().uiDataCtrl.getOlderDaFromSqlite(baby.getUid(), lastDa.getType(), lastDa.getStartMillis());
        TimeBetween separator = createTimeBetween(lastDa, olderDa);
        timeBetweens.add(separator);

        return timeBetweens;
    }

    /**
     * The text is the duration from da2's since-moment to da1's start. It is empty when either
     * action is null or when getSinceMillis is not positive.
     */
    private TimeBetween createTimeBetween(DailyAction da1, DailyAction da2) {
        String dateSeparatorFormatted = "";

        if (da1 != null && da2 != null) {
            long betweenStartMillis = DailyActionStatic.getSinceMillis(da2);
            long daStartMillis = da1.getStartMillis();
            if (betweenStartMillis > 0) {
                // For example, a since-moment at 10:00 and a start at 12:30 format 2.5 hours of
                // millis.
                dateSeparatorFormatted = DailyActionStatic.getFormattedDuration(daStartMillis - betweenStartMillis, false, false, false);
            }
        }

        //a daily action may be null when the first / last one has no newer / older neighbour
        String hashCodeString = (da1 == null ? "-" : da1.getUid()) + (da2 == null ? "-" : da2.getUid());
        // String.hashCode is deterministic, so the same pair of uids gives the same id on every
        // reload.
        int hashCode = hashCodeString.hashCode();
        return new TimeBetween(hashCode, dateSeparatorFormatted);
    }

    private void addTimelineActions(DayData dayData, ArrayList<DailyAction> dailyActions) {
        // Timeline entries are added in the reverse of the action list's order.
        for (int i = dailyActions.size() - 1; i >= 0; i--) {
            DailyAction da = dailyActions.get(i);
            TimelineDailyAction timelineDa = new TimelineDailyAction(da);
            dayData.getTimelineDailyActions().add(timelineDa);
        }
    }

    private void addDaTypeSummaries(ArrayList<String> fullSortedDaTypesList, DayData dayData, Map<String, DaTypeSummary> daTypeSummariesMap) {
        //populate in sorted list order
        for (String daType : fullSortedDaTypesList) {
            // Types with no actions that day get no summary. Types that are in the map but not in
            // the sorted list are dropped.
            if (daTypeSummariesMap.containsKey(daType)) {
                DaTypeSummary daTypeSummary = daTypeSummariesMap.get(daType);
                dayData.getDaTypeSummaries().add(daTypeSummary);
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    // ViewModel lifecycle - unregister
    // -------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCleared() {
        super.onCleared();

        // This pairs with the registration in the constructor; without it the object would keep
        // reloading on every event.
        EventBus.getDefault().unregister(this);
    }

    // -------------------------------------------------------------------------------------------------------------------------
    // EventBus
    // -------------------------------------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        // Any action or group change reloads the day, whichever baby it concerns.
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastBreastfeedingFromStartPrefChangedEvent(LastBreastfeedingFromStartPrefChangedEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDayTimelineEnabledPrefChangedEvent(DayTimelinePrefChangedEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnitsPrefChangedEvent(UnitsPrefChangedEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        // Baby-specific events reload only for the current baby; the null check covers events that
        // arrive before a baby has been set.
        if (baby != null && baby.getUid().equals(event.babyUid)) {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilteredDaTypesChangedEvent(FilteredDaTypesChangedEvent event) {
        if (baby != null && baby.getUid().equals(event.babyUid)) {
            reloadData();
        }
    }
}
