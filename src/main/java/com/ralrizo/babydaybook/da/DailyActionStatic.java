/*
 * Collects the static helpers for daily-action records: it maps each type string to its title,
 * icons, colour and capabilities, moves records to and from SQLite rows, and formats times,
 * durations and titles for display. The capability checks (hasEndTime, hasLeftRightSide,
 * hasVolume, hasPeeAndPoo) decide which branches the formatters and the day-summary code take. A
 * day summary runs getDayDaTypesSummariesMap, which reads rows through getDaFromCursor and then
 * calls setupDaTypeSummary for each row. That method in turn uses getDaDayDurationMillis and
 * getDayPauseProportionMillis to clip durations to one day. The only shared state is the
 * tinted-icon cache used by getDrawableForTimeline.
 */
package com.ralrizo.babydaybook.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.daysummary.DaTypeSummary;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DailyActionStatic {
    /**
     * Caches tinted timeline icons, keyed by the type string joined directly to the group uid. It
     * is a concurrent map, so callers on different threads can read and fill it, and it lives for
     * as long as the class is loaded.
     */
    private static ConcurrentHashMap<String, Drawable> tintedDrawableCache = new ConcurrentHashMap<>();

    /**
     * Returns the same Drawable instance for repeated calls with the same type and group, because
     * the first call builds it and stores it under daType + groupUid. The icon is the type's white
     * icon unless the group is "poo" or "hair_wash", which pick their own icons. It is then tinted
     * with getColor(daType). A groupUid of null would fail at both the key and the equals calls.
     */
    public static Drawable getDrawableForTimeline(Context context, String daType, String groupUid) {
        if (tintedDrawableCache.containsKey(daType + groupUid)) {
            return tintedDrawableCache.get(daType + groupUid);
        } else {
            int iconResId = getWhiteIcon(daType);
            if (groupUid.equals("poo")) {
                iconResId = R.drawable.ic_poo;
            } else if (groupUid.equals("hair_wash")) {
                iconResId = R.drawable.ic_hair_washing_sink;
            }
            Drawable drawable = ThemeUtils.getTintedDrawable(context, iconResId, DailyActionStatic.getColor(daType));
            tintedDrawableCache.put(daType + groupUid, drawable);
            return drawable;
        }
    }

    /**
     * Builds the same icon as getDrawableForTimeline, including the "poo" and "hair_wash"
     * overrides. It tints the icon with the theme's primary text colour instead of the type
     * colour, and it skips the cache, so each call creates a new tinted drawable.
     */
    public static Drawable getSelectedDrawableForTimeline(Context context, String daType, String groupUid) {
        int iconResId = getWhiteIcon(daType);
        if (groupUid.equals("poo")) {
            iconResId = R.drawable.ic_poo;
        } else if (groupUid.equals("hair_wash")) {
            iconResId = R.drawable.ic_hair_washing_sink;
        }
        return ThemeUtils.getTintedDrawable(context, iconResId, ThemeUtils.getTextPrimaryColor(context));
    }

    /**
     * Builds one row for the daily-action table, with keys that match the column names
     * getDaFromCursor reads back. If a column is added, both methods must change together. The
     * group title is not written, because getDaFromCursor only reads it when a query supplies it.
     */
    public static ContentValues getContentValues(DailyAction da) {
        ContentValues cv = new ContentValues();
        cv.put("uid", da.getUid());
        cv.put("user_uid", da.getUserUid());
        cv.put("baby_uid", da.getBabyUid());
        cv.put("type", da.getType());
        cv.put("start_millis", da.getStartMillis());
        cv.put("end_millis", da.getEndMillis());
        cv.put("pause_millis", da.getPauseMillis());
        cv.put("notes", da.getNotes());
        cv.put("side", da.getSide());
        cv.put("volume", da.getVolume());
        cv.put("pee", da.getPee());
        cv.put("poo", da.getPoo());
        cv.put("hair_wash", da.getHairWash());
        cv.put("temperature", da.getTemperature());
        cv.put("svt", da.getSvt());
        cv.put("group_uid", da.getGroupUid());
        return cv;
    }

    /*
    Daily activity types
     */

    public static boolean isDaTypeValid(String daType) {
        // A type counts as valid only when getDaTypeTitleResId knows it, so a new type must be
        // added to that switch before anything else accepts it.
        return getDaTypeTitleResId(daType) != -1;
    }

    /**
     * Maps each of the fifteen known type strings to its display title resource. Any other string
     * gives -1, which isDaTypeValid and getFormattedDaTitle treat as unknown. A null type would
     * throw, because a switch on a String dereferences it.
     */
    public static int getDaTypeTitleResId(String daType) {
        switch (daType) {
            case "breastfeeding":
                return R.string.breastfeeding;
            case "bottle":
                return R.string.bottle;
            case "diaper_change":
                return R.string.diaper;
            case "sleeping":
                return R.string.sleeping;
            case "food":
                return R.string.food;
            case "drink":
                return R.string.drink;
            case "pump":
                return R.string.pumping;
            case "bath":
                return R.string.bath;
            case "potty":
                return R.string.potty;
            case "medicine":
                return R.string.medicine;
            case "temperature":
                return R.string.temperature;
            case "tummy_time":
                return R.string.tummy_time;
            case "playtime":
                return R.string.playtime;
            case "walking_outside":
                return R.string.walking_outside;
            case "other":
                return R.string.other_activity;
            default:
                return -1;
        }
    }

    /**
     * Gives each type its own fragment tag, so the add/edit dialogs for different types can be
     * told apart. For example, "bottle" gives "DaAddEditDialog_bottle".
     */
    public static String getDialogTag(String type) {
        return "DaAddEditDialog_" + type;
    }

    /**
     * Only the five types for which hasEndTime is true have an in-progress icon. Every other type
     * returns 0, which is not a drawable resource.
     */
    public static int getInProgressNotificationIcon(String type) {
        switch (type) {
            case "breastfeeding":
                return R.drawable.png_bra_in_progress_white;
            case "sleeping":
                return R.drawable.png_crib_in_progress_white;
            case "tummy_time":
                return R.drawable.png_tummy_time_in_progress_white;
            case "playtime":
                return R.drawable.png_playground_in_progress_white;
            case "walking_outside":
                return R.drawable.png_stroller_in_progress_white;
            default:
                return 0;
        }
    }

    /**
     * Returns the white notification icon for each known type, or 0 for an unknown type.
     */
    public static int getNotificationIcon(String type) {
        switch (type) {
            case "breastfeeding":
                return R.drawable.png_bra_white;
            case "bottle":
                return R.drawable.png_bottle_white;
            case "diaper_change":
                return R.drawable.png_nappy_white;
            case "sleeping":
                return R.drawable.png_crib_white;
            case "food":
                return R.drawable.png_bib_white;
            case "drink":
                return R.drawable.png_sippy_cup_white;
            case "pump":
                return R.drawable.png_pump_white;
            case "bath":
                return R.drawable.png_hot_tube_white;
            case "potty":
                return R.drawable.png_potty_white;
            case "medicine":
                return R.drawable.png_doctor_suitecase_white;
            case "temperature":
                return R.drawable.png_thermometer_white;
            case "tummy_time":
                return R.drawable.png_tummy_time_white;
            case "playtime":
                return R.drawable.png_playground_white;
            case "walking_outside":
                return R.drawable.png_stroller_white;
            case "other":
                return R.drawable.png_ball_point_pen_white;
            default:
                return 0;
        }
    }

    /**
     * Returns the white vector icon that the timeline drawables start from, or 0 for an unknown
     * type. Passing that 0 on to ThemeUtils would mean passing no valid resource.
     */
    public static int getWhiteIcon(String daType) {
        switch (daType) {
            case "breastfeeding":
                return R.drawable.ic_bra_white;
            case "bottle":
                return R.drawable.ic_bottle_white;
            case "diaper_change":
                return R.drawable.ic_nappy_white;
            case "sleeping":
                return R.drawable.ic_crib_white;
            case "food":
                return R.drawable.ic_bib_white;
            case "drink":
                return R.drawable.ic_sippy_cup_white;
            case "pump":
                return R.drawable.ic_pump_white;
            case "bath":
                return R.drawable.ic_hot_tube_white;
            case "potty":
                return R.drawable.ic_potty_white;
            case "medicine":
                return R.drawable.ic_doctor_suitecase_white;
            case "temperature":
                return R.drawable.ic_thermometer_white;
            case "tummy_time":
                return R.drawable.ic_tummy_time_white;
            case "playtime":
                return R.drawable.ic_playground_white;
            case "walking_outside":
                return R.drawable.ic_stroller_white;
            case "other":
                return R.drawable.ic_ball_point_pen_white;
            default:
                return 0;
        }
    }

    public static boolean isTypeBreastfeeding(String daType) {
        return daType.equals("breastfeeding");
    }

    public static boolean isTypePump(String daType) {
        return daType.equals("pump");
    }

    public static boolean isTypeBottle(String daType) {
        return daType.equals("bottle");
    }

    public static boolean isTypeDrink(String daType) {
        return daType.equals("drink");
    }

    public static boolean isTypeFood(String daType) {
        return daType.equals("food");
    }

    public static boolean isTypeDiaperChange(String daType) {
        return daType.equals("diaper_change");
    }

    public static boolean isTypePotty(String daType) {
        return daType.equals("potty");
    }

    public static boolean isTypeSleeping(String daType) {
        return daType.equals("sleeping");
    }

    public static boolean isTypeBath(String daType) {
        return daType.equals("bath");
    }

    public static boolean isTypeMedicine(String daType) {
        return daType.equals("medicine");
    }

    public static boolean isTypeTemperature(String daType) {
        return daType.equals("temperature");
    }

    public static boolean isTypeTummyTime(String daType) {
        return daType.equals("tummy_time");
    }

    public static boolean isTypePlaytime(String daType) {
        return daType.equals("playtime");
    }

    public static boolean isTypeWalkingOutside(String daType) {
        return daType.equals("walking_outside");
    }

    public static boolean isTypeOtherActivity(String daType) {
        return daType.equals("other");
    }

    /**
     * Marks the types that have a duration, with a start and an end where an end of 0 means still
     * running. getFormattedDaTime, getFormattedDaTitle, setupDaTypeSummary and getDaMillis all
     * branch on this check.
     */
    public static boolean hasEndTime(String daType) {
        switch (daType) {
            case "breastfeeding":
            case "sleeping":
            case "tummy_time":
            case "playtime":
            case "walking_outside":
                return true;
            default:
                return false;
        }
    }

    /**
     * Only breastfeeding and pump records carry a "left", "right" or "both" side that the title
     * and summary code read.
     */
    public static boolean hasLeftRightSide(String daType) {
        switch (daType) {
            case "breastfeeding":
            case "pump":
                return true;
            default:
                return false;
        }
    }

    /**
     * Only these types have their volume field formatted in titles or added up in day summaries.
     */
    public static boolean hasVolume(String daType) {
        switch (daType) {
            case "pump":
            case "bottle":
            case "drink":
                return true;
            default:
                return false;
        }
    }

    /**
     * Diaper changes and potty records use the pee and poo flags, where the value 1 means the
     * event happened.
     */
    public static boolean hasPeeAndPoo(String daType) {
        switch (daType) {
            case "diaper_change":
            case "potty":
                return true;
            default:
                return false;
        }
    }

    /*
    Preferences
     */

    public static String getLastGroupPrefName(String babyUid, String daType) {
        // Builds a per-baby, per-type preference key. For example, baby "b1" with type "bottle"
        // gives "last_bottle_group_uid_b1".
        return "last_" + daType + "_group_uid_" + babyUid;
    }

    public static String getLastVolumePrefName(String babyUid, String daType) {
        // Uses the same pattern as the group key but with "_volume_" in the middle, for example
        // "last_bottle_volume_b1".
        return "last_" + daType + "_volume_" + babyUid;
    }

    /**
     * Gives each known type a fixed colour, which is used to tint timeline icons; unknown types
     * fall back to white.
     */
    public static int getColor(String daType) {
        switch (daType) {
            case "breastfeeding":
                return Color.parseColor("#EC6C99");
            case "bottle":
                return Color.parseColor("#24A7E7");
            case "diaper_change":
                return Color.parseColor("#6BC9B5");
            case "sleeping":
                return Color.parseColor("#95BF60");
            case "food":
                return Color.parseColor("#FF9E2F");
            case "drink":
                return Color.parseColor("#21978B");
            case "pump":
                return Color.parseColor("#A186D2");
            case "bath":
                return Color.parseColor("#3378C7");
            case "potty":
                return Color.parseColor("#B14E8A");
            case "medicine":
                return Color.parseColor("#F35B50");
            case "temperature":
                return Color.parseColor("#BF4B67");
            case "tummy_time":
                return Color.parseColor("#FFCE45");
            case "playtime":
                return Color.parseColor("#37A466");
            case "walking_outside":
                return Color.parseColor("#7DA5A3");
            case "other":
                return Color.parseColor("#9B8076");
            default:
                return Color.WHITE;
        }
    }

    /**
     * Builds a time label that starts with the start time. For types with a duration, it adds an
     * end time or an in-progress marker. The dateTime argument is the start of the day being
     * shown: it decides whether the start and end need a "MMM dd, " date prefix, and if it is
     * null, both parts get one. For example, for an activity from 23:00 on day D to 01:00 on D+1,
     * shown on day D, the start has no prefix (it is not before D) but the end does (it is at or
     * after D+1).
     */
    public static String getFormattedDaTime(DailyAction da, DateTime dateTime) {
        DateTime startDt = new DateTime(da.getStartMillis());
        String dateTimeStr = startDt.toString(TimeUtils.getTimeFormat(false));

        if (DailyActionStatic.hasEndTime(da.getType())) {
            // An end of 0 means the activity is still running, so there is no end date to compare.
            DateTime endDt = (da.getEndMillis() > 0) ? new DateTime(da.getEndMillis()) : null;
            // Compares whole calendar days through the yyyyMMdd text, so two times on the same day
            // give a plain "start - end" with no dates.
            if (endDt != null && startDt.toString("yyyyMMdd").equals(endDt.toString("yyyyMMdd"))) {
                dateTimeStr = dateTimeStr + " - " + endDt.toString(TimeUtils.getTimeFormat(false));
            } else {
                // Days don't match - show it in the datetime string
                if (dateTime == null || da.getStartMillis() < dateTime.getMillis()) {
                    dateTimeStr = startDt.toString("MMM dd, ") + dateTimeStr;
                }

                String endTimeString;
                if (endDt != null) {
                    endTimeString = endDt.toString(TimeUtils.getTimeFormat(false));
                    if (dateTime == null || da.getEndMillis() >= dateTime.plusDays(1).getMillis()) {
                        endTimeString = endDt.toString("MMM dd, ") + endTimeString;
                    }
                } else {
                    // A running activity shows the localized in-progress text followed by an
                    // ellipsis instead of an end time.
                    endTimeString = Static.getFormattedString("%s…", MyApp.getInstance().getString(R.string.in_progress));
                }
                dateTimeStr = dateTimeStr + " - " + endTimeString;
            }
        }

        return dateTimeStr;
    }

    /**
     * Returns "" for unknown types. Otherwise it builds a title part from the type name (only when
     * showLong is set) and the group title (only when showGroup is set and the title is
     * non-empty), joined by " - ". It then builds a detail part from the side, the net duration
     * and pause, the volume, the temperature, the diaper or potty flags and the hair wash.
     * Separators inside the detail part come from Static.getSpace on the builder. The detail part
     * is wrapped in parentheses only when showLong is set.
     */
    public static String getFormattedDaTitle(DailyAction da, boolean isMetric, boolean showLong, boolean showGroup) {
        int titleResId = DailyActionStatic.getDaTypeTitleResId(da.getType());
        if (titleResId == -1) {
            return "";
        } else {
            StringBuilder titleStringBuilder = new StringBuilder();
            if (showLong) {
                titleStringBuilder.append(MyApp.getInstance().getString(DailyActionStatic.getDaTypeTitleResId(da.getType())));
            }
            if (showGroup && StringUtils.isNotEmpty(da.getGroupTitle())) {
                if (titleStringBuilder.length() > 0) {
                    titleStringBuilder.append(" - ");
                }
                titleStringBuilder.append(da.getGroupTitle());
            }

            StringBuilder daSubtitleBuilder = new StringBuilder();
            if (DailyActionStatic.hasLeftRightSide(da.getType())) {
                // Side values other than left, right or both add nothing. The switch needs a
                // non-null side.
                switch (da.getSide()) {
                    case "left":
                        daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                        daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.left));
                        break;
                    case "right":
                        daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                        daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.right));
                        break;
                    case "both":
                        daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                        daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.both_sides));
                        break;
                }
            }

            // A duration is shown only once the activity has ended. It is net of pause, so a
            // record from 10:00 to 11:00 with a 10-minute pause shows 50 minutes, and the pause
            // then follows after a comma.
            if (DailyActionStatic.hasEndTime(da.getType()) && da.getEndMillis() > 0) {
                final String durationString = getFormattedDuration(da.getEndMillis() - da.getStartMillis() - da.getPauseMillis(), true, false, true);

                daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                daSubtitleBuilder.append(durationString);

                if (da.getPauseMillis() > 0) {
                    final String durationPauseString = getFormattedDuration(da.getPauseMillis(), true, false, true);
                    daSubtitleBuilder.append(",");
                    daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                    daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.pause));
                    daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                    daSubtitleBuilder.append(durationPauseString);
                }
            }
            if (DailyActionStatic.hasVolume(da.getType())) {
                daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                // Converts the stored volume according to isMetric before formatting, then appends
                // the unit label from MyUnits.
                daSubtitleBuilder.append(MyUnits.getFormattedVolumeAsString(MyUnits.getConvertedVolume(da.getVolume(), isMetric)));
                daSubtitleBuilder.append(MyUnits.getVolumeUnitsLabel());
            }
            if (DailyActionStatic.isTypeTemperature(da.getType())) {
                daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                daSubtitleBuilder.append(MyUnits.getFormattedTemperatureAsString(MyUnits.getConvertedTemperature(da.getTemperature(), isMetric)));
                daSubtitleBuilder.append(MyUnits.getTemperatureUnitsLabel());
            }
            // Diaper changes use the wet and dirty labels, while potty records below use pee and
            // poo labels for the same two flags. A comma goes between the two labels only when
            // both flags are 1.
            if (DailyActionStatic.isTypeDiaperChange(da.getType())) {
                if (da.getPee() == 1) {
                    daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                    daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.wet));
                }
                if (da.getPoo() == 1) {
                    if (da.getPee() == 1) {
                        // add comma to separate pee and poo
                        daSubtitleBuilder.append(",");
                    }
                    daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                    daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.dirty));
                }
            }
            if (DailyActionStatic.isTypePotty(da.getType())) {
                if (da.getPee() == 1) {
                    daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                    daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.pee));
                }
                if (da.getPoo() == 1) {
                    if (da.getPee() == 1) {
                        // add comma to separate pee and poo
                        daSubtitleBuilder.append(",");
                    }
                    daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                    daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.poo));
                }
            }
            if (DailyActionStatic.isTypeBath(da.getType()) && da.getHairWash() == 1) {
                daSubtitleBuilder.append(Static.getSpace(daSubtitleBuilder));
                daSubtitleBuilder.append(MyApp.getInstance().getString(R.string.hair_wash));
            }

            // Adds a space only when there is a title part before the details. So with showLong
            // off and no group, the result is the bare detail text without parentheses.
            if (daSubtitleBuilder.length() > 0) {
                if (titleStringBuilder.length() > 0) {
                    titleStringBuilder.append(" ");
                }
                if (showLong) {
                    titleStringBuilder.append("(");
                }
                titleStringBuilder.append(daSubtitleBuilder.toString());
                if (showLong) {
                    titleStringBuilder.append(")");
                }
            }
            return titleStringBuilder.toString();
        }
    }

    /**
     * Tells whether "time since" counts from an activity's end rather than its start.
     * Breastfeeding follows the user preference: it counts from the end unless the preference to
     * count from the start is set. The other duration types always count from the end, and types
     * without a duration always count from the start.
     */
    public static boolean shouldCalculateTimeSinceEnd(String daType) {
        switch (daType) {
            case "breastfeeding":
                return !PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart();
            case "sleeping":
            case "tummy_time":
            case "playtime":
            case "walking_outside":
                return true;
            default:
                return false;
        }
    }

    public static long getSinceMillis(DailyAction da) {
        // For a type that counts from its end, a record still running has an end of 0, so this
        // returns 0.
        return shouldCalculateTimeSinceEnd(da.getType()) ? da.getEndMillis() : da.getStartMillis();
    }

    /**
     * Reads one row into a DailyAction using the column names getContentValues writes, plus svt.
     * The group_title column is optional: getColumnIndex returns -1 when the query did not supply
     * it, so the title is set only when the column is present.
     */
    public static DailyAction getDaFromCursor(Cursor cursor) {
        DailyAction da = new DailyAction();
        da.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        da.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
        da.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
        da.setBabyUid(cursor.getString(cursor.getColumnIndex("baby_uid")));
        da.setType(cursor.getString(cursor.getColumnIndex("type")));
        da.setStartMillis(cursor.getLong(cursor.getColumnIndex("start_millis")));
        da.setEndMillis(cursor.getLong(cursor.getColumnIndex("end_millis")));
        da.setPauseMillis(cursor.getLong(cursor.getColumnIndex("pause_millis")));
        da.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        da.setSide(cursor.getString(cursor.getColumnIndex("side")));
        da.setVolume(cursor.getDouble(cursor.getColumnIndex("volume")));
        da.setPee(cursor.getInt(cursor.getColumnIndex("pee")));
        da.setPoo(cursor.getInt(cursor.getColumnIndex("poo")));
        da.setHairWash(cursor.getInt(cursor.getColumnIndex("hair_wash")));
        da.setTemperature(cursor.getDouble(cursor.getColumnIndex("temperature")));
        da.setGroupUid(cursor.getString(cursor.getColumnIndex("group_uid")));

        final int groupTitleColumnIndex = cursor.getColumnIndex("group_title");
        if (groupTitleColumnIndex != -1) {
            da.setGroupTitle(cursor.getString(groupTitleColumnIndex));
        }
        return da;
    }

    /**
     * Builds one summary per type found among the day's records, from dayDt up to one day later.
     * The query's upper bound is the next day's start minus 1 ms, so records starting exactly at
     * the next midnight belong to the next day. Each row increments its type's count and then goes
     * through setupDaTypeSummary. The cursor is closed only after the loop, so an exception inside
     * the loop would leave it open.
     */
    public static Map<String, DaTypeSummary> getDayDaTypesSummariesMap(String babyUid, ArrayList<String> babyDaySummaryNames, DateTime dayDt, long select_only_displayed_uids) {
        long dateRangeStartMillis = dayDt.getMillis();
        long dateRangeEndMillis = dayDt.plusDays(1).getMillis();
        DailyAction da;

        Map<String, DaTypeSummary> summariesMap = new HashMap<>();
        DaTypeSummary daTypeSummary;
        Cursor cursor = MyApp.getInstance().uiDataCtrl.getDaCursorForDaySummaryFromSqlite(babyUid,
                babyDaySummaryNames,
                dateRangeStartMillis,
                dateRangeEndMillis - 1,
                select_only_displayed_uids);
        while (cursor.moveToNext()) {
            da = DailyActionStatic.getDaFromCursor(cursor);
            // Creates a type's summary lazily on the first record of that type and keys it by the
            // summary's own type string, so later records of that type add to the same object.
            daTypeSummary = summariesMap.get(da.getType());
            if (daTypeSummary == null) {
                daTypeSummary = new DaTypeSummary(da.getType());
                summariesMap.put(daTypeSummary.getDaType(), daTypeSummary);
            }
            daTypeSummary.incrementDaCount();

            setupDaTypeSummary(dayDt, daTypeSummary, da);
        }
        cursor.close();
        return summariesMap;
    }

    /**
     * Splits a pause across days in proportion to how much of the activity falls inside the day.
     * An end of 0 is treated as now. For example, an activity from 22:00 to 02:00 (4 h) with a
     * 40-minute pause, seen from the day starting at 00:00, starts the day before and ends inside
     * the day. The proportion is 2 h / 4 h = 0.5, so 20 minutes of pause count for this day. An
     * activity fully inside the day keeps the whole pause. The proportion is a float, and the
     * result is cut to whole milliseconds.
     */
    public static long getDayPauseProportionMillis(long rangeStartMillis, long rangeEndMillis, long pauseMillis, long dateRangeStartMillis, long dateRangeEndMillis) {
        // NOTE! pause within day is calculated proportion to duration. This might be wrong time count but count the total pause correctly.
        if (rangeEndMillis == 0) {
            rangeEndMillis = DateTime.now().getMillis();
        }
        float proportion = 1;
        if (rangeStartMillis < dateRangeStartMillis || rangeEndMillis > dateRangeEndMillis) {
            float durationMillis = rangeEndMillis - rangeStartMillis;
            if (rangeStartMillis < dateRangeStartMillis && rangeEndMillis > dateRangeEndMillis) {
                // starts yesterday and ends tomorrow.
                proportion = (dateRangeEndMillis - dateRangeStartMillis) / durationMillis;
            } else if (rangeStartMillis < dateRangeStartMillis) {
                // starts yesterday and ends today
                proportion = (rangeEndMillis - dateRangeStartMillis) / durationMillis;
            } else {
                // starts today and ends tomorrow
                proportion = (dateRangeEndMillis - rangeStartMillis) / durationMillis;
            }
        }
        return (long) (pauseMillis * proportion);
    }

    /**
     * Returns the part of an activity that lies inside the day, minus that day's share of the
     * pause. The pause share is computed first, from the unclipped range, because the proportion
     * needs the full length. Continuing the 22:00 to 02:00 example, the start is clipped to 00:00,
     * giving 2 h minus 20 min = 100 minutes.
     */
    public static long getDaDayDurationMillis(long rangeStartMillis, long rangeEndMillis, long pauseMillis, long dateRangeStartMillis, long dateRangeEndMillis) {
        long pauseProportionMillis = getDayPauseProportionMillis(rangeStartMillis, rangeEndMillis, pauseMillis, dateRangeStartMillis, dateRangeEndMillis);

        if (rangeStartMillis < dateRangeStartMillis) {
            rangeStartMillis = dateRangeStartMillis;
        }

        // A running activity is measured up to the current time, and then clipped to the end of
        // the day like any other end.
        if (rangeEndMillis == 0) {
            rangeEndMillis = DateTime.now().getMillis();
        }
        if (rangeEndMillis > dateRangeEndMillis) {
            rangeEndMillis = dateRangeEndMillis;
        }

        return rangeEndMillis - rangeStartMillis - pauseProportionMillis;
    }

    /**
     * Adds one record to its type's summary. Only the first matching branch applies, so pump
     * records (which have a volume but no end time) add up volume and never reach the left/right
     * timing code. For duration types, a record still running on today's date is stored as the
     * in-progress record instead of adding its duration. A running record on any other day still
     * adds its clipped duration.
     */
    public static void setupDaTypeSummary(DateTime dayDt, DaTypeSummary daTypeSummary, DailyAction da) {
        long dateRangeStartMillis = dayDt.getMillis();
        long dateRangeEndMillis = dayDt.plusDays(1).getMillis();

        if (DailyActionStatic.hasEndTime(da.getType())) {
            long activityDurationMillis = DailyActionStatic.getDaDayDurationMillis(da.getStartMillis(),
                    da.getEndMillis(), da.getPauseMillis(),
                    dateRangeStartMillis, dateRangeEndMillis);

            if (da.getEndMillis() == 0 && TimeUtils.isTodayDate(dayDt)) {
                // in progress today
                daTypeSummary.setInProgressDa(da);
            } else {
                // finished or in progress on another day
                daTypeSummary.increaseDurationMillis(activityDurationMillis);
            }

            // Side totals are kept only for "left" and "right"; a "both" record adds to the
            // overall duration but to neither side.
            if (DailyActionStatic.hasLeftRightSide(da.getType())) {
                // add left / right time as well.
                if (da.getEndMillis() == 0 && TimeUtils.isTodayDate(dayDt)) {
                    // in progress today
                    if (da.getSide().equals("left")) {
                        daTypeSummary.setLeftInProgressDa(da);
                    } else if (da.getSide().equals("right")) {
                        daTypeSummary.setRightInProgressDa(da);
                    }
                } else {
                    // finished or in progress on another day
                    if (da.getSide().equals("left")) {
                        daTypeSummary.increaseLeftDurationMillis(activityDurationMillis);
                    } else if (da.getSide().equals("right")) {
                        daTypeSummary.increaseRightDurationMillis(activityDurationMillis);
                    }
                }
            }
        } else if (DailyActionStatic.hasVolume(da.getType())) {
            daTypeSummary.increaseVolume(da.getVolume());
        } else if (DailyActionStatic.hasPeeAndPoo(da.getType())) {
            if (da.getPee() == 1) {
                daTypeSummary.incrementPeeCount();
            }
            if (da.getPoo() == 1) {
                daTypeSummary.incrementPooCount();
            }
        } else if (DailyActionStatic.isTypeBath(da.getType())) {
            if (da.getHairWash() == 1) {
                daTypeSummary.incrementBathHairWashCount();
            }
        } else if (DailyActionStatic.isTypeTemperature(da.getType())) {
            // Keeps the highest temperature seen so far, comparing against whatever value the
            // summary starts with.
            if (da.getTemperature() > daTypeSummary.getMaxTemperature()) {
                daTypeSummary.setMaxTemperature(da.getTemperature());
            }
        }
    }

    /**
     * Formats the net duration (end minus start minus pause) and adds "(pause X)" only when there
     * was a pause. It reads the end directly, so it is meant for records that have ended.
     */
    public static String getFormattedDurationWithPause(DailyAction da) {
        StringBuilder sb = new StringBuilder();
        sb.append(getFormattedDuration(da.getEndMillis() - da.getStartMillis() - da.getPauseMillis(), true, false, true));
        if (da.getPauseMillis() > 0) {
            sb.append(" (");
            String durationPauseString = getFormattedDuration(da.getPauseMillis(), true, false, true);
            sb.append(MyApp.getInstance().getString(R.string.pause));
            sb.append(" ");
            sb.append(durationPauseString);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Picks the moment a record is measured from: its end when the passed string names a type with
     * an end time, unless that string is breastfeeding and the preference to count from the start
     * is set. In all other cases it uses the start. The check reads the second argument, not
     * da.getType().
     */
    public static long getDaMillis(@NonNull DailyAction da, String daGroupUid) {
        long daMillis = da.getStartMillis();

        if (DailyActionStatic.hasEndTime(daGroupUid) && (!isTypeBreastfeeding(daGroupUid) || !PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart())) {
            daMillis = da.getEndMillis();
        }

        return daMillis;
    }

    /**
     * Joda's getStandardMinutes drops any leftover seconds, so 119 seconds gives 1.
     */
    public static long getDurationInMinutes(long startMillis, long endMillis) {
        return new Duration(startMillis, endMillis).getStandardMinutes();
    }

    /**
     * Defaults to plain units without <small> markup.
     */
    public static String getFormattedDuration(long durationMillis, boolean showDaysAndHours, boolean showHours, boolean showMinutes) {
        return getFormattedDuration(durationMillis, showDaysAndHours, showHours, showMinutes, false);
    }

    /**
     * Defaults to not forcing a zero duration to read as minutes.
     */
    public static String getFormattedDuration(long durationMillis, boolean showDaysAndHours, boolean showHours, boolean showMinutes, boolean showSmallTags) {
        return getFormattedDuration(durationMillis, showDaysAndHours, showHours, showMinutes, showSmallTags, false);
    }

    /**
     * Formats a duration as days, hours, minutes and seconds, using the short unit strings. A
     * negative value is formatted by its magnitude with a leading "-". For example, 90,061,000 ms
     * with showDaysAndHours set gives 1 day, 1 hour and 1 minute, with no seconds because the
     * total hours are not 0 and showHours is off. For 30,000 ms with showMinutes set, it gives
     * only seconds, "30" plus the seconds label. With every show flag off, 30,000 ms gives "<1"
     * plus the minutes label.
     */
    public static String getFormattedDuration(long durationMillis, boolean showDaysAndHours, boolean showHours, boolean showMinutes, boolean showSmallTags, boolean showZeroAsMinutes) {
        // An exact zero shows as "0" plus the minutes label only when asked; otherwise zero goes
        // through the normal rules below.
        if (showZeroAsMinutes && durationMillis == 0) {
            return "0" + wrapInSmallTag(MyApp.getInstance().getString(R.string.minute_short), showSmallTags);
        } else {
            String minus = "";
            if (durationMillis < 0) {
                minus = "-";
                durationMillis *= -1;
            }
            Duration duration = new Duration(durationMillis);

            long hours = duration.getStandardHours();
            long days = duration.getStandardDays();
            // hoursOnly is the hours left after whole days, minuteOnly the minutes after whole
            // hours, and secondOnly the seconds after whole minutes. For 90,061,000 ms these are
            // 1, 1 and 1, while hours is 25 in total.
            long hoursOnly = duration.minus(days * 24 * 60 * 60 * 1000).getStandardHours();
            long minuteOnly = duration.minus(hours * 60 * 60 * 1000).getStandardMinutes();
            long secondOnly = duration.minus(duration.getStandardMinutes() * 60 * 1000).getStandardSeconds();

            String durationStr = minus;
            boolean hasDays = false;
            if (days > 0) {
                durationStr += days + wrapInSmallTag(MyApp.getInstance().getString(R.string.day_short), showSmallTags) + " ";
                hasDays = true;
            }
            boolean hasHours = false;
            // Shows the hours even when they are 0 if there are days and either minutes follow
            // with showDaysAndHours set, or showHours is set. This keeps a zero hour visible, as
            // in "1 day 0 hours 5 minutes".
            if (hoursOnly > 0 || (days > 0 && showDaysAndHours && minuteOnly > 0) || (days > 0 && showHours)) {
                durationStr += hoursOnly + wrapInSmallTag(MyApp.getInstance().getString(R.string.hour_short), showSmallTags) + " ";
                hasHours = true;
            }

            // Shows minutes when nothing else has been printed and no finer unit was asked for,
            // when there are minutes under showDaysAndHours, when hours are shown with showHours,
            // or when there are minutes and no days.
            if (!hasDays && !hasHours && !showHours && !showMinutes ||
                    (showDaysAndHours && minuteOnly > 0) ||
                    (showHours && hasHours) ||
                    (!hasDays && hasHours && minuteOnly > 0) ||
                    (!hasDays && !hasHours && minuteOnly > 0)) {

                // if there is no minutes and not more specific options - show that there is less than one minute
                if (!showHours && !showMinutes && minuteOnly == 0) {
                    durationStr = durationStr + "<";
                    minuteOnly = 1;
                }

                durationStr += minuteOnly + wrapInSmallTag(MyApp.getInstance().getString(R.string.minute_short), showSmallTags) + " ";
            }
            // Seconds appear whenever showHours is set, or when showMinutes is set and the
            // duration is under one hour.
            if (showHours || (hours == 0 && showMinutes)) {
                durationStr += secondOnly + wrapInSmallTag(MyApp.getInstance().getString(R.string.second_short), showSmallTags);
            }
            // Each unit adds a trailing space, so trimming removes the last one.
            return durationStr.trim();
        }
    }

    /**
     * Builds a short side marker from the first letter of the localized "left" and "right" words,
     * such as " (L)" or " (LR)" for both. Null and unknown sides give an empty string. A localized
     * word that was empty would make substring throw.
     */
    public static String getSideAddonString(String side) {
        if (side == null) {
            return "";
        }
        switch (side) {
            case "left":
                return " (" + MyApp.getInstance().getString(R.string.left).substring(0, 1) + ")";
            case "right":
                return " (" + MyApp.getInstance().getString(R.string.right).substring(0, 1) + ")";
            case "both":
                return " (" + MyApp.getInstance().getString(R.string.left).substring(0, 1) + MyApp.getInstance().getString(R.string.right).substring(0, 1) + ")";
            default:
                return "";
        }
    }

    /**
     * Wraps a unit label in <small> markup only when asked, leaving it unchanged otherwise.
     */
    private static String wrapInSmallTag(String str, boolean showSmall) {
        if (showSmall) {
            return "<small>" + str + "</small>";
        } else {
            return str;
        }
    }

    /**
     * Turns a slightly negative duration, from 1 ms up to just under 60,000 ms below zero, into 0.
     * Exactly -60,000 ms and anything lower stays negative, and non-negative values pass through
     * unchanged.
     */
    public static long getDurationAllowingTimeDifference(long durationMillis) {
        if (durationMillis < 0 && durationMillis > -60 * 1000) {
            // negative durations under one minute are treated as 0
            durationMillis = 0;
        }
        return durationMillis;
    }
}
