/*
 * Builds and shows the day summary for one DayDaFragment. doInBackground constructs a DayDaSummary
 * for the fragment's day when a baby is active. onPostExecute, on the UI thread, hides the
 * preloader, clears an active filter whose type has no actions, fills each summary TextView, and
 * shows or hides the summary group. The public show methods for the five duration types are also
 * called by FragmentTimerAsync. It calls them after changing in-progress durations in
 * dayDaSummary.
 */
package com.ralrizo.babydaybook.da;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.utils.AppLog;

import org.joda.time.DateTime;

public class GetDayDaSummaryAsync extends AsyncTask<Object, String, Boolean> {
    /**
     * Null until doInBackground builds it, and stays null if no baby was active then;
     * FragmentTimerAsync reads and changes it through this field.
     */
    public DayDaSummary dayDaSummary;
    private DayDaFragment dayDaFragment;

    public GetDayDaSummaryAsync(DayDaFragment dayDaFragment) {
        this.dayDaFragment = dayDaFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        AppLog.d("mDayDaFragment.getFormattedDate(): " + dayDaFragment.getFormattedDate() + ", mDayDaFragment.isAdded(): " + dayDaFragment.isAdded());
        Boolean success = false;

        // A detached fragment yields false; otherwise the result is true even when no baby is
        // active and no summary was built.
        if (!dayDaFragment.isAdded()) {
            return false;
        }

        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            DateTime dayDt = dayDaFragment.getDayDt();
            dayDaSummary = new DayDaSummary(dayDt);
        }

        success = true;
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AppLog.d("mDayDaFragment.getFormattedDate(): " + dayDaFragment.getFormattedDate() + ", result: " + result + ", mDayDaFragment.isAdded(): " + dayDaFragment.isAdded());

        if (!dayDaFragment.isAdded()) {
            return;
        }

        // Hidden before the baby check, so the preloader disappears even when no summary is drawn.
        dayDaFragment.hideSummaryPreloader();

        // This relies on a summary having been built, which needs the baby to be active in
        // doInBackground too. If the baby is only set afterwards, dayDaSummary is null and is skipped.
        if (ActiveBabyMgr.getInstance().isActiveBabySet() && dayDaSummary != null) {
            updateActivityCounts();

            updateAllSummaries();

            // Hides the whole block when isAnythingInSummary is false, even though each TextView
            // was already shown or hidden on its own.
            if (dayDaSummary.isAnythingInSummary()) {
                dayDaFragment.daySummaryViewGroup.setVisibility(View.VISIBLE);
            } else {
                dayDaFragment.daySummaryViewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the fifteen summaries in a fixed order; each goes through setSummaryText, so a type
     * with no summary string is hidden.
     */
    private void updateAllSummaries() {
        showBreastfeedingSummary();
        updatePumpSummary();
        updateBottleSummary();
        updateDrinkSummary();
        updateFoodSummary();
        updateDiaperChangeSummary();
        updatePottySummary();
        showSleepingSummary();
        updateBathSummary();
        updateMedicineSummary();
        updateTemperatureSummary();
        showTummyTimeSummary();
        showPlaytimeSummary();
        showWalkingOutsideSummary();
        updateOtherSummary();
    }

    /**
     * A null summary hides its TextView rather than showing blank text; any non-null string, even
     * an empty one, makes it visible.
     */
    private void setSummaryText(String actionSummary, TextView actionSummaryTextView) {
        if (actionSummary != null) {
            actionSummaryTextView.setVisibility(View.VISIBLE);
            actionSummaryTextView.setText(actionSummary);
        } else {
            actionSummaryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Public, like the other four duration summaries, so FragmentTimerAsync can redraw it; callers
     * check that dayDaSummary is non-null first, as it is dereferenced here.
     */
    public void showBreastfeedingSummary() {
        setSummaryText(dayDaSummary.breastfeedingSummary, dayDaFragment.breastfeedingSummaryTextView);
    }

    private void updatePumpSummary() {
        setSummaryText(dayDaSummary.pumpSummary, dayDaFragment.pumpSummaryTextView);
    }

    private void updateBottleSummary() {
        AppLog.d("");
        setSummaryText(dayDaSummary.bottleSummary, dayDaFragment.bottleSummaryTextView);
    }

    private void updateDrinkSummary() {
        setSummaryText(dayDaSummary.drinkSummary, dayDaFragment.drinkSummaryTextView);
    }

    private void updateFoodSummary() {
        setSummaryText(dayDaSummary.foodSummary, dayDaFragment.foodSummaryTextView);
    }

    private void updateDiaperChangeSummary() {
        setSummaryText(dayDaSummary.diaperChangeSummary, dayDaFragment.diaperChangeSummaryTextView);
    }

    private void updatePottySummary() {
        setSummaryText(dayDaSummary.pottySummary, dayDaFragment.pottySummaryTextView);
    }

    public void showSleepingSummary() {
        setSummaryText(dayDaSummary.sleepingSummary, dayDaFragment.sleepingSummaryTextView);
    }

    private void updateBathSummary() {
        setSummaryText(dayDaSummary.bathSummary, dayDaFragment.bathSummaryTextView);
    }

    private void updateMedicineSummary() {
        setSummaryText(dayDaSummary.medicineSummary, dayDaFragment.medicineSummaryTextView);
    }

    private void updateTemperatureSummary() {
        setSummaryText(dayDaSummary.temperatureSummary, dayDaFragment.temperatureSummaryTextView);
    }

    public void showTummyTimeSummary() {
        setSummaryText(dayDaSummary.tummyTimeSummary, dayDaFragment.tummyTimeSummaryTextView);
    }

    public void showPlaytimeSummary() {
        setSummaryText(dayDaSummary.playtimeSummary, dayDaFragment.playtimeSummaryTextView);
    }

    public void showWalkingOutsideSummary() {
        setSummaryText(dayDaSummary.walkingOutsideSummary, dayDaFragment.walkingOutsideSummaryTextView);
    }

    private void updateOtherSummary() {
        setSummaryText(dayDaSummary.otherActivitySummary, dayDaFragment.otherSummaryTextView);
    }

    /**
     * Each literal type string must match the value DayDaFragment holds in activeFilterDaType, or
     * an empty type keeps its filter.
     */
    private void updateActivityCounts() {
        clearFilterIfEmpty(dayDaSummary.breastfeedingCount, "breastfeeding");
        clearFilterIfEmpty(dayDaSummary.pumpCount, "pump");
        clearFilterIfEmpty(dayDaSummary.bottleCount, "bottle");
        clearFilterIfEmpty(dayDaSummary.drinkCount, "drink");
        clearFilterIfEmpty(dayDaSummary.foodCount, "food");
        clearFilterIfEmpty(dayDaSummary.diaperChangeCount, "diaper_change");
        clearFilterIfEmpty(dayDaSummary.pottyCount, "potty");
        clearFilterIfEmpty(dayDaSummary.sleepingCount, "sleeping");
        clearFilterIfEmpty(dayDaSummary.bathCount, "bath");
        clearFilterIfEmpty(dayDaSummary.medicineCount, "medicine");
        clearFilterIfEmpty(dayDaSummary.temperatureCount, "temperature");
        clearFilterIfEmpty(dayDaSummary.tummyTimeCount, "tummy_time");
        clearFilterIfEmpty(dayDaSummary.playtimeCount, "playtime");
        clearFilterIfEmpty(dayDaSummary.walkingOutsideCount, "walking_outside");
        clearFilterIfEmpty(dayDaSummary.otherActivityCount, "other");
    }

    /**
     * Drops the active filter only when the filtered type has no actions that day, by selecting
     * the empty filter: a sleeping count of 0 with "sleeping" active calls clickOnFilter("").
     */
    private void clearFilterIfEmpty(int count, String type) {
        if (count == 0 && dayDaFragment.activeFilterDaType.equals(type)) {
            dayDaFragment.clickOnFilter("");
        }
    }

}
