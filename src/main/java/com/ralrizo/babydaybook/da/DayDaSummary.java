/*
 * Builds one day's per-category counts, totals and display lines from the active baby's daily
 * actions. The constructor loads the actions for the day window and clamps timed ones to the day's
 * bounds. It then adds counts, volumes, pee and poo tallies, the highest temperature and durations
 * into fields, and calls every category's builder to turn those fields into a localized line: the
 * title, a count and a detail in brackets. On today's date, an action with no end time is kept out
 * of the completed totals. It is instead measured up to now in a public in-progress field, which
 * the builder adds back and marks as in progress. A summary string stays null while its count is
 * zero.
 */
package com.ralrizo.babydaybook.da;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.MyUnits;

import java.util.ArrayList;

import org.joda.time.DateTime;

/** Summary of Daily Actions for Day. */
public class DayDaSummary {

    // public Fields
    // breastfeeding
    public String breastfeedingSummary;
    public int breastfeedingCount;
    /**
     * Set only when the day is today and a left or right breastfeeding has no end time, measured
     * from the later of its start and the day's start up to now. It is assigned, not added, so
     * with several open actions on one side the last one in the list wins.
     */
    public long breastfeedingLeftInProgressDurationMillis;
    public long breastfeedingRightInProgressDurationMillis;

    // private Fields
    private long leftBreastfeedingDurationMillis;
    /**
     * Together with the left total just above, holds the clamped durations of breastfeeding
     * actions that either have an end time or, on a past day, were still open and so run to the
     * end of that day.
     */
    private long rightBreastfeedingDurationMillis;

    // public Fields
    // pump
    public String pumpSummary;
    /**
     * The pump volume beside this count is the plain sum of each pump action's volume, formatted
     * with the unit system's volume units only when the line is built.
     */
    public int pumpCount;
    // private Fields
    private double pumpVolume;

    // public Fields
    // bottle
    public String bottleSummary;
    public int bottleCount;
    // private Fields
    private double bottleVolume;

    // public Fields
    // drink
    public String drinkSummary;
    public int drinkCount;
    // private Fields
    private double drinkVolume;

    // public Fields
    // food
    public String foodSummary;
    public int foodCount;

    // public Fields
    // diaper_change
    public String diaperChangeSummary;
    public int diaperChangeCount;
    // private Fields
    private int peeDiaperChangeCount;
    /**
     * Pee and poo are counted separately from the change count, so one change marked with both
     * raises both tallies and their sum can exceed diaperChangeCount.
     */
    private int pooDiaperChangeCount;

    // public Fields
    // potty
    public String pottySummary;
    public int pottyCount;
    // private Fields
    private int pottyPeeCount;
    private int pottyPooCount;

    // sleeping
    public String sleepingSummary;
    public int sleepingCount;
    /**
     * Completed sleep time for the day; an open sleep on today's date goes to
     * sleepingInProgressDurationMillis instead, so the builder can add the two without counting it
     * twice.
     */
    private long sleepingDurationMillis;
    public long sleepingInProgressDurationMillis;

    // bath
    public String bathSummary;
    public int bathCount;
    /**
     * Counts baths whose hair-wash flag equals 1; any other value counts only as a bath.
     */
    private int hairWashCount;

    // public Fields
    // medicine
    public String medicineSummary;
    public int medicineCount;

    // public Fields
    // temperature
    public String temperatureSummary;
    /**
     * The maximum temperature below starts at 0.0, so only readings above zero raise it. It is
     * compared in Celsius and converted to Fahrenheit in place when the line is built.
     */
    public int temperatureCount;
    // private Fields
    private double maxTemperature;

    // public Fields
    // tummy_time
    public String tummyTimeSummary;
    public int tummyTimeCount;
    public long tummyTimeInProgressDurationMillis;
    // private Fields
    private long tummyTimeDurationMillis;

    // public Fields
    // playtime
    public String playtimeSummary;
    public int playtimeCount;
    public long playtimeInProgressDurationMillis;
    // private Fields
    private long playtimeDurationMillis;

    // public Fields
    // walking_outside
    public String walkingOutsideSummary;
    public int walkingOutsideCount;
    public long walkingOutsideInProgressDurationMillis;
    // private Fields
    private long walkingOutsideDurationMillis;

    // public Fields
    // other_activity
    public String otherActivitySummary;
    public int otherActivityCount;

    /////////////////////////////////////////////////////////////////////////////

    public DayDaSummary(DateTime dayDt) {
        // The constructor does all the work. Summary fields are filled as soon as it returns, and
        // later calls to the public builders only rebuild lines from the stored totals.
        AppLog.d("");

        long fromMillis = dayDt.getMillis();
        // The window runs from dayDt to one millisecond before the same time on the next day, so
        // both ends are inclusive. For a dayDt at midnight, toMillis is 23:59:59.999 of that day.
        long toMillis = dayDt.plusDays(1).getMillis() - 1;
        // Taken once, so every open action and the query share the same "now".
        long nowMillis = new DateTime().getMillis();
        AppLog.d("fromMillis: " + fromMillis + ", toMillis: " + toMillis + ", nowMillis: " + nowMillis);

        // Reads the active baby's uid, so an active baby must be set before this summary is built.
        ArrayList<DailyAction> daList = MyApp.getInstance().uiDataCtrl.getDailyActionsForDaySummaryFromSqlite(ActiveBabyMgr.getInstance().getActiveBaby().getUid(), fromMillis, toMillis, nowMillis);

        for (DailyAction da : daList) {
            long startMillis = da.getStartMillis();
            long endMillis = da.getEndMillis();

            // IF da has to have end time
            if (DailyActionStatic.hasEndTime(da.getType())) {
                // if custom calculation for end time is needed
                if (da.getEndMillis() == 0) {
                    // An open timed action is treated as ending now. On a past day the clamp below
                    // then cuts it at that day's last millisecond.
                    endMillis = nowMillis;
                    if (Static.isTodayDate(dayDt)) {
                        // in-progress time counts from today's start at the earliest
                        long millis = startMillis < dayDt.getMillis() ? dayDt.getMillis() : startMillis;
                        // The start used here is the later of the action's start and dayDt.
                        // Example: a sleep started 23:00 the day before and still open at 07:00
                        // gives 7 hours in progress, not 8.
                        if (DailyActionStatic.isTypeBreastfeeding(da.getType())) {
                            // Sides other than "left" and "right" record no in-progress time, and
                            // a null side would throw here.
                            if (da.getSide().equals("left")) {
                                // Assigned rather than added: an earlier open left-side action in
                                // the list is replaced by a later one.
                                breastfeedingLeftInProgressDurationMillis = (nowMillis - millis);
                            } else if (da.getSide().equals("right")) {
                                breastfeedingRightInProgressDurationMillis = (nowMillis - millis);
                            }
                        } else if (DailyActionStatic.isTypeSleeping(da.getType())) {
                            sleepingInProgressDurationMillis = (nowMillis - millis);
                        } else if (DailyActionStatic.isTypeTummyTime(da.getType())) {
                            tummyTimeInProgressDurationMillis = (nowMillis - millis);
                        } else if (DailyActionStatic.isTypePlaytime(da.getType())) {
                            playtimeInProgressDurationMillis = (nowMillis - millis);
                        } else if (DailyActionStatic.isTypeWalkingOutside(da.getType())) {
                            walkingOutsideInProgressDurationMillis = (nowMillis - millis);
                        }
                    }
                }

                // clamp millis to the day's bounds
                startMillis = startMillis < fromMillis ? fromMillis : startMillis;
                // Clamping keeps only the part inside the day. Example: a sleep from 22:00 the day
                // before until 06:00 counts 6 hours for this day.
                endMillis = endMillis > toMillis ? toMillis : endMillis;
            }

            // Each action matches at most one branch. Counts rise whether or not the action has
            // ended, while the durations below use the clamped start and end from above.
            if (DailyActionStatic.isTypeBreastfeeding(da.getType())) {
                breastfeedingCount++;
                if (da.getSide().equals("left")) {
                    long duration = endMillis - startMillis;
                    // Ended actions always add their time. An open action adds only on a past day,
                    // because on today's date its time is already in the in-progress field and the
                    // builder adds that field on top.
                    if (da.getEndMillis() != 0 || !Static.isTodayDate(dayDt)) {
                        leftBreastfeedingDurationMillis += duration;
                    }
                } else if (da.getSide().equals("right")) {
                    long duration = endMillis - startMillis;
                    if (da.getEndMillis() != 0 || !Static.isTodayDate(dayDt)) {
                        rightBreastfeedingDurationMillis += duration;
                    }
                }
            } else if (DailyActionStatic.isTypePump(da.getType())) {
                pumpCount++;
                // Volumes are added with no unit handling here; the units appear only in the
                // formatted line.
                pumpVolume += da.getVolume();
            } else if (DailyActionStatic.isTypeBottle(da.getType())) {
                bottleCount++;
                bottleVolume += da.getVolume();
            } else if (DailyActionStatic.isTypeDrink(da.getType())) {
                drinkCount++;
                drinkVolume += da.getVolume();
            } else if (DailyActionStatic.isTypeFood(da.getType())) {
                foodCount++;
            } else if (DailyActionStatic.isTypeDiaperChange(da.getType())) {
                diaperChangeCount++;
                // Only a flag equal to 1 counts as pee; the poo check is separate, so one change
                // can count in both.
                if (da.getPee() == 1) {
                    peeDiaperChangeCount++;
                }
                if (da.getPoo() == 1) {
                    pooDiaperChangeCount++;
                }
            } else if (DailyActionStatic.isTypePotty(da.getType())) {
                pottyCount++;
                if (da.getPee() == 1) {
                    pottyPeeCount++;
                }
                if (da.getPoo() == 1) {
                    pottyPooCount++;
                }
            } else if (DailyActionStatic.isTypeSleeping(da.getType())) {
                sleepingCount++;

                long duration = endMillis - startMillis;
                // Same rule as breastfeeding: an open sleep on today's date stays out of the
                // completed total to avoid counting it twice.
                if (da.getEndMillis() != 0 || !Static.isTodayDate(dayDt)) {
                    sleepingDurationMillis += duration;
                }
            } else if (DailyActionStatic.isTypeBath(da.getType())) {
                bathCount++;
                if (da.getHairWash() == 1) {
                    hairWashCount++;
                }
            } else if (DailyActionStatic.isTypeMedicine(da.getType())) {
                medicineCount++;
            } else if (DailyActionStatic.isTypeTemperature(da.getType())) {
                temperatureCount++;
                // Keeps the highest reading seen; with only readings at or below zero, the maximum
                // stays 0.0.
                if (da.getTemperature() > maxTemperature) {
                    maxTemperature = da.getTemperature();
                }
            } else if (DailyActionStatic.isTypeTummyTime(da.getType())) {
                tummyTimeCount++;

                long duration = endMillis - startMillis;
                // Same rule as breastfeeding and sleeping: an open tummy time on today's date is
                // counted only in tummyTimeInProgressDurationMillis.
                if (da.getEndMillis() != 0 || !Static.isTodayDate(dayDt)) {
                    tummyTimeDurationMillis += duration;
                }
            } else if (DailyActionStatic.isTypePlaytime(da.getType())) {
                playtimeCount++;

                long duration = endMillis - startMillis;
                // An open playtime on today's date is left to playtimeInProgressDurationMillis.
                if (da.getEndMillis() != 0 || !Static.isTodayDate(dayDt)) {
                    playtimeDurationMillis += duration;
                }
            } else if (DailyActionStatic.isTypeWalkingOutside(da.getType())) {
                walkingOutsideCount++;

                long duration = endMillis - startMillis;
                // An open walk on today's date is left to walkingOutsideInProgressDurationMillis.
                if (da.getEndMillis() != 0 || !Static.isTodayDate(dayDt)) {
                    walkingOutsideDurationMillis += duration;
                }
            } else if (DailyActionStatic.isTypeOtherActivity(da.getType())) {
                // The count has no detail; the builder uses the title key "other" rather than
                // "other_activity".
                otherActivityCount++;
            }
        }

        // update summaries
        getBreastfeedingSummary();
        // The builders must run after the loop, because each reads the totals it filled. Each one
        // leaves its string null when its count is zero.
        updatePumpSummary();
        updateBottleSummary();
        updateDrinkSummary();
        updateFoodSummary();
        updateDiaperChangeSummary();
        updatePottySummary();
        getSleepingSummary();
        updateBathSummary();
        updateMedicineSummary();
        updateTemperatureSummary();
        getTummyTimeSummary();
        getPlaytimeSummary();
        getWalkingOutsideSummary();
        updateOtherActivitySummary();
    }

    /**
     * True when at least one category has an action this day, which matches exactly when at least
     * one summary string is non-null.
     */
    public boolean isAnythingInSummary() {
        return breastfeedingCount > 0
                || pumpCount > 0
                || bottleCount > 0
                || drinkCount > 0
                || foodCount > 0
                || diaperChangeCount > 0
                || pottyCount > 0
                || sleepingCount > 0
                || bathCount > 0
                || medicineCount > 0
                || temperatureCount > 0
                || tummyTimeCount > 0
                || playtimeCount > 0
                || walkingOutsideCount > 0
                || otherActivityCount > 0;
    }

    // BREASTFEEDING
    public void getBreastfeedingSummary() {
        // Each side's total is completed time plus in-progress time. The bracketed part appears
        // only if a side has time. Example: 3 feeds, left 20 minutes done plus 5 in progress and
        // right 0 gives the title, ": 3", then a bracket with only the left 25 minutes marked as
        // in progress.
        if (breastfeedingCount > 0) {
            long totalBreastfeedingLeftDurationMillis = leftBreastfeedingDurationMillis + breastfeedingLeftInProgressDurationMillis;
            long totalBreastfeedingRightDurationMillis = rightBreastfeedingDurationMillis + breastfeedingRightInProgressDurationMillis;
            // breastfeeding: count (left: time, right: time)
            breastfeedingSummary = (MyApp.getInstance().getString(DailyActionStatic.getTitleResId("breastfeeding"))) + ": " + breastfeedingCount;
            if (totalBreastfeedingLeftDurationMillis > 0 || totalBreastfeedingRightDurationMillis > 0) {
                breastfeedingSummary = breastfeedingSummary + (" (");
                if (totalBreastfeedingLeftDurationMillis > 0) {
                    boolean isLeftInProgress = breastfeedingLeftInProgressDurationMillis > 0;
                    breastfeedingSummary = breastfeedingSummary + (MyApp.getInstance().getString(R.string.left) + " " + Static.getPeriodTimeText(totalBreastfeedingLeftDurationMillis, isLeftInProgress, false));
                }
                if (totalBreastfeedingRightDurationMillis > 0) {
                    // A comma goes in only when the left side was written, so a right-only detail
                    // has no leading separator.
                    if (totalBreastfeedingLeftDurationMillis > 0) {
                        breastfeedingSummary = breastfeedingSummary + (", ");
                    }
                    boolean isRightInProgress = breastfeedingRightInProgressDurationMillis > 0;
                    breastfeedingSummary = breastfeedingSummary + (MyApp.getInstance().getString(R.string.right) + " " + Static.getPeriodTimeText(totalBreastfeedingRightDurationMillis, isRightInProgress, false));
                }
                breastfeedingSummary = breastfeedingSummary + (")");
            }
        }
    }

    // PUMP
    private void updatePumpSummary() {
        // The formatted volume and the unit text are joined with no space between them, inside the
        // brackets after the count.
        if (pumpCount > 0) {
            // pump: count (volume units)
            pumpSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("pump")) + ": " + pumpCount
                    + " (" + MyUnits.getFormattedDoubleAsString(pumpVolume) + MyUnits.getVolumeUnits("units_system") + ")";
        }
    }

    // BOTTLE
    private void updateBottleSummary() {
        if (bottleCount > 0) {
            // bottle: count (volume units)
            bottleSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("bottle")) + ": " + bottleCount
                    + " (" + MyUnits.getFormattedDoubleAsString(bottleVolume) + MyUnits.getVolumeUnits("units_system") + ")";
        }
    }

    // DRINK
    private void updateDrinkSummary() {
        if (drinkCount > 0) {
            // drink: count (volume units)
            drinkSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("drink")) + ": " + drinkCount
                    + " (" + MyUnits.getFormattedDoubleAsString(drinkVolume) + MyUnits.getVolumeUnits("units_system") + ")";
        }
    }

    // FOOD
    private void updateFoodSummary() {
        if (foodCount > 0) {
            // food: count
            foodSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("food")) + ": " + foodCount;
        }
    }

    // DIAPER_CHANGE
    private void updateDiaperChangeSummary() {
        // Both tallies are always shown, even when zero, for example a count of 2 with wet 2 and
        // dirty 0.
        if (diaperChangeCount > 0) {
            // diaper_change: count (wet: #, dirty: #)
            diaperChangeSummary = (MyApp.getInstance().getString(DailyActionStatic.getTitleResId("diaper_change"))) + ": " + diaperChangeCount;
            diaperChangeSummary = diaperChangeSummary + (" (" + MyApp.getInstance().getString(R.string.wet) + " " + peeDiaperChangeCount);
            diaperChangeSummary = diaperChangeSummary + (", " + MyApp.getInstance().getString(R.string.dirty) + " " + pooDiaperChangeCount + ")");
        }
    }

    // POTTY
    private void updatePottySummary() {
        // Pee and poo tallies are always shown, even when zero.
        if (pottyCount > 0) {
            // potty: count (pee: #, poo: #)
            pottySummary = (MyApp.getInstance().getString(DailyActionStatic.getTitleResId("potty"))) + ": " + pottyCount;
            pottySummary = pottySummary + (" (" + MyApp.getInstance().getString(R.string.pee) + " " + pottyPeeCount);
            pottySummary = pottySummary + (", " + MyApp.getInstance().getString(R.string.poo) + " " + pottyPooCount + ")");
        }
    }

    // SLEEPING
    public void getSleepingSummary() {
        // Unlike breastfeeding, the duration bracket is always written, even if the total is zero.
        // It is marked as in progress when any open sleep was measured today.
        if (sleepingCount > 0) {
            // sleeping: count (duration)
            sleepingSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("sleeping")) + ": " + sleepingCount;
            boolean isSleepingInProgress = sleepingInProgressDurationMillis > 0;
            sleepingSummary = sleepingSummary + " (" + Static.getPeriodTimeText((sleepingDurationMillis + sleepingInProgressDurationMillis), isSleepingInProgress, false) + ")";
        }
    }

    // BATH
    private void updateBathSummary() {
        // The hair-wash count is always shown in brackets, even when zero.
        if (bathCount > 0) {
            // bath: count (hair wash: #)
            bathSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("bath")) + ": " + bathCount;
            bathSummary = bathSummary + (" (" + MyApp.getInstance().getString(R.string.hair_wash) + " " + hairWashCount + ")");
        }
    }

    // MEDICINE
    private void updateMedicineSummary() {
        if (medicineCount > 0) {
            // medicine: count
            medicineSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("medicine")) + ": " + medicineCount;
        }
    }

    // TEMPERATURE
    private void updateTemperatureSummary() {
        // The conversion overwrites maxTemperature, so the field holds Fahrenheit after this runs
        // with a Fahrenheit setting.
        if (temperatureCount > 0) {
            if (MyUnits.isTemperatureFahrenheit()) {
                maxTemperature = MyUnits.celsiusToFahrenheit(maxTemperature);
            }
            // temperature: count (max: #)
            temperatureSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("temperature")) + ": " + temperatureCount;
            temperatureSummary = temperatureSummary + (" (" + MyApp.getInstance().getString(R.string.max) + " " + MyUnits.getFormattedDoubleAsString(maxTemperature) + MyUnits.getTemperatureUnits() + ")");
        }
    }

    // TUMMY_TIME
    public void getTummyTimeSummary() {
        // The total is completed plus in-progress time, and it is marked as in progress only when
        // today's open tummy time measured more than zero.
        if (tummyTimeCount > 0) {
            // tummy_time: count (time)
            tummyTimeSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("tummy_time")) + ": " + tummyTimeCount;
            boolean tummyTimeInProgress = tummyTimeInProgressDurationMillis > 0;
            tummyTimeSummary = tummyTimeSummary + " (" + Static.getPeriodTimeText((tummyTimeDurationMillis + tummyTimeInProgressDurationMillis), tummyTimeInProgress, false) + ")";
        }
    }

    // PLAYTIME
    public void getPlaytimeSummary() {
        // Same shape as the tummy-time line: the count, then completed plus in-progress time in
        // brackets.
        if (playtimeCount > 0) {
            // playtime: count (time)
            playtimeSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("playtime")) + ": " + playtimeCount;
            boolean playtimeInProgress = playtimeInProgressDurationMillis > 0;
            playtimeSummary = playtimeSummary + " (" + Static.getPeriodTimeText((playtimeDurationMillis + playtimeInProgressDurationMillis), playtimeInProgress, false) + ")";
        }
    }

    // WALKING_OUTSIDE
    public void getWalkingOutsideSummary() {
        // Same shape as the tummy-time line, built from the walking-outside totals.
        if (walkingOutsideCount > 0) {
            // walking_outside: count (time)
            walkingOutsideSummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("walking_outside")) + ": " + walkingOutsideCount;
            boolean walkingOutsideInProgress = walkingOutsideInProgressDurationMillis > 0;
            walkingOutsideSummary = walkingOutsideSummary + " (" + Static.getPeriodTimeText((walkingOutsideDurationMillis + walkingOutsideInProgressDurationMillis), walkingOutsideInProgress, false) + ")";
        }
    }

    // OTHER_ACTIVITY
    private void updateOtherActivitySummary() {
        // Uses the title key "other", unlike the other builders, which use their own type keys.
        if (otherActivityCount > 0) {
            // other_activity: count
            otherActivitySummary = MyApp.getInstance().getString(DailyActionStatic.getTitleResId("other")) + ": " + otherActivityCount;
        }
    }
}
