/*
 * Refreshes, for the active baby, the per-type "last action" labels in DailyActionsFragment. When
 * the selected day is today, it also refreshes the running durations in DayDaFragment's day
 * summary. doInBackground loads the newest action of each enabled type into topDailyActionsMap,
 * then stamps one nowMillis that every label and duration in the run shares. Each label is built
 * on the worker thread and posted to the UI thread. An in-progress timed action also writes its
 * duration into the DayDaSummary held by the day fragment's GetDayDaSummaryAsync, and
 * onPostExecute then redraws those summaries.
 */
package com.ralrizo.babydaybook.da;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class FragmentTimerAsync extends AsyncTask<Object, String, Boolean> {
    /**
     * Newest action per type, filled before any label is built; a type with no entry falls back to
     * its title in updateActionText.
     */
    public final Map<String, DailyAction> topDailyActionsMap = new HashMap<>();
    private DailyActionsFragment dailyActionsFragment;
    private DayDaFragment selectedDayDaFragment;
    /**
     * Stamped once per run, after the actions are loaded, so every elapsed time in that run is
     * measured against the same moment.
     */
    private long nowMillis;

    public FragmentTimerAsync(DailyActionsFragment dailyActionsFragment, DayDaFragment selectedDayDaFragment) {
        this.dailyActionsFragment = dailyActionsFragment;
        this.selectedDayDaFragment = selectedDayDaFragment;

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute. doInBackground and
        // onPostExecute still recheck isAdded, because the fragments can detach while the task
        // waits.
        if (! this.dailyActionsFragment.isAdded() || this.selectedDayDaFragment == null || ! this.selectedDayDaFragment.isAdded()){
            this.cancel(true);
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean success = false;

        if (!dailyActionsFragment.isAdded() || !this.selectedDayDaFragment.isAdded()) {
            return false;
        }

        try {
            // With no active baby nothing is refreshed, yet success still becomes true, so
            // onPostExecute may still redraw today's summaries.
            if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
                loadTopDailyActions();

                nowMillis = (new DateTime()).getMillis();
                ArrayList<String> daTypesConfigArrayList = BabyStatic.getEnabledDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
                for (String daType : daTypesConfigArrayList) {
                    updateActionText(daType);
                }
            }
            success = true;
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            e.printStackTrace();
            return false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!dailyActionsFragment.isAdded() || !this.selectedDayDaFragment.isAdded()) {
            return;
        }

        // Only the five duration-based summaries are redrawn, matching the types
        // setInProgressDuration can change; the rest stay as GetDayDaSummaryAsync drew them.
        if (result != null && result) {
            if (isSelectedDayToday()) {
                if (selectedDayDaFragment.getDayDaSummaryAsync != null) {
                    if (selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary != null) {
                        selectedDayDaFragment.getDayDaSummaryAsync.showBreastfeedingSummary();
                        selectedDayDaFragment.getDayDaSummaryAsync.showSleepingSummary();
                        selectedDayDaFragment.getDayDaSummaryAsync.showTummyTimeSummary();
                        selectedDayDaFragment.getDayDaSummaryAsync.showPlaytimeSummary();
                        selectedDayDaFragment.getDayDaSummaryAsync.showWalkingOutsideSummary();
                    }
                }
            }
        }
    }

    private boolean isSelectedDayToday() {
        return Static.isTodayDate(dailyActionsFragment.selectedDayDt) && this.selectedDayDaFragment != null;
    }

    private void setInProgressDuration(String daType, DailyAction da) {
        if (isSelectedDayToday()) {
            if (this.selectedDayDaFragment.getDayDaSummaryAsync != null
                    && this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary != null) {
                long todayStartMillis = dailyActionsFragment.selectedDayDt.getMillis();
                long millis;

                // Clamps the start to the selected day's millis, so an action begun earlier counts
                // only its part within the day: start 1000, day 5000, now 9000 gives 4000 rather
                // than 8000.
                if (da.getStartMillis() < todayStartMillis) {
                    millis = todayStartMillis;
                } else {
                    millis = da.getStartMillis();
                }

                if (DailyActionStatic.isTypeBreastfeeding(daType)) {
                    // Only "left" and "right" store a duration; any other side, such as "both",
                    // leaves both fields unchanged but the summary getter is still called.
                    if (da.getSide().equals("left")) {
                        this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.breastfeedingLeftInProgressDurationMillis = nowMillis - millis;
                    } else if (da.getSide().equals("right")) {
                        this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.breastfeedingRightInProgressDurationMillis = nowMillis - millis;
                    }
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.getBreastfeedingSummary();
                } else if (DailyActionStatic.isTypeSleeping(daType)) {
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.sleepingInProgressDurationMillis = nowMillis - millis;
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.getSleepingSummary();
                } else if (DailyActionStatic.isTypeTummyTime(daType)) {
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.tummyTimeInProgressDurationMillis = nowMillis - millis;
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.getTummyTimeSummary();
                } else if (DailyActionStatic.isTypePlaytime(daType)) {
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.playtimeInProgressDurationMillis = nowMillis - millis;
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.getPlaytimeSummary();
                } else if (DailyActionStatic.isTypeWalkingOutside(daType)) {
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.walkingOutsideInProgressDurationMillis = nowMillis - millis;
                    this.selectedDayDaFragment.getDayDaSummaryAsync.dayDaSummary.getWalkingOutsideSummary();
                }
            }
        }
    }

    private void loadTopDailyActions() {
        ArrayList<String> daTypesConfigArrayList = BabyStatic.getEnabledDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
        ArrayList<String> inDaTypesArrayList = new ArrayList<>();
        if (daTypesConfigArrayList.size() > 0) {
            // Each type is wrapped in single quotes before the query, so sleeping becomes
            // 'sleeping'; an empty enabled list passes an empty list.
            for (String daType : daTypesConfigArrayList) {
                inDaTypesArrayList.add(("'" + daType + "'"));
            }
        }

        ArrayList<DailyAction> daList = MyApp.getInstance().nonUiDataCtrl.getGroupedLastDailyActionsFromSqlite(ActiveBabyMgr.getInstance().getActiveBaby().getUid(), inDaTypesArrayList);
        for (DailyAction da : daList) {
            // If several returned actions share a type, the last one in the list wins.
            topDailyActionsMap.put(da.getType(), da);
        }
    }

    private void updateActionText(String daType) {
        final String daType_ = daType;
        String daText = "";
        int daTextColor = -1;
        DailyAction da = topDailyActionsMap.get(daType);

        if (da != null) {
            // An action is running when its type has an end time and none was recorded (end 0);
            // types without an end time always take the "ago" branch.
            if (DailyActionStatic.hasEndTime(daType) && da.getEndMillis() == 0) { // action in progress
                // Unlike setInProgressDuration, the label counts from the real start, so an action
                // begun before the selected day still shows its full length here.
                daText = Static.getPeriodTimeText(nowMillis - da.getStartMillis(), true, false);
                if (DailyActionStatic.hasLeftRightSide(daType)) {
                    daText += getSideSuffix(da.getSide());
                }
                daTextColor = BabyStatic.getActiveBabyUiColor();

                setInProgressDuration(daType, da);
            } else {
                // An empty period text skips formatting and the side suffix, and falls through to
                // the title fallback below.
                long sinceMillis = DailyActionStatic.getSinceMillis(da);
                daText = Static.getPeriodFullText(nowMillis - sinceMillis);
                if (!daText.equals("")) {
                    // Puts the period on its own line by turning the space beside the placeholder
                    // into a newline; a pattern such as "%1$s ago" becomes the period, a newline,
                    // then "ago".
                    daText = String.format(dailyActionsFragment.getString(R.string.time_ago).replace(" %1$s", "\n%1$s").replace("%1$s ", "%1$s\n"), daText);
                    if (DailyActionStatic.hasLeftRightSide(daType)) {
                        daText += getSideSuffix(da.getSide());
                    }
                }
                daTextColor = dailyActionsFragment.getResources().getColor(R.color.grey_300);
            }
        }

        // Reached when there is no action of this type or the period text came out empty; the
        // type's title is shown in grey_500 instead of a time.
        if (daText.equals("")) {
            daText = dailyActionsFragment.getString(DailyActionStatic.getTitleResId(daType));
            daTextColor = dailyActionsFragment.getResources().getColor(R.color.grey_500);
        }

        final String daText_ = daText;
        final int daTextColor_ = daTextColor;
        setActionTextOnUiThread(daType_, daText_, daTextColor_);
    }

    /**
     * Uses the first letter of the localized left and right strings: with "Left" and "Right" this
     * gives " (L)", " (R)" or " (LR)" for "both"; any other side gives an empty string.
     */
    private String getSideSuffix(String side) {
        switch (side) {
            case "left":
                return " (" + dailyActionsFragment.getString(R.string.left).substring(0, 1) + ")";
            case "right":
                return " (" + dailyActionsFragment.getString(R.string.right).substring(0, 1) + ")";
            case "both":
                return " (" + dailyActionsFragment.getString(R.string.left).substring(0, 1) + dailyActionsFragment.getString(R.string.right).substring(0, 1) + ")";
            default:
                return "";
        }
    }

    private void setActionTextOnUiThread(final String daType, final String daText, final int daTextColor) {
        // TextViews are touched only inside the posted Runnable on the UI thread; a detached
        // fragment drops the label.
        if (dailyActionsFragment.isAdded()) {
            dailyActionsFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dailyActionsFragment != null) {
                        // Labels are found by a view tag equal to the type string; a type with no
                        // tagged view is skipped without error.
                        View daTextView = dailyActionsFragment.view.findViewWithTag(daType);
                        if (daTextView != null) {
                            ((TextView) daTextView).setText(daText);
                            ((TextView) daTextView).setTextColor(daTextColor);
                        }
                    }
                }
            });
        }
    }

}
