/*
 * Maps each daily action type string to its display data (title resource, dialog tag, icon,
 * notification icon, color) and to the fields that type uses, converts DailyAction objects to and
 * from SQLite rows, and builds the time and title text for a list row. The title, dialog tag, icon
 * and color methods each chain the same fifteen isType checks in the same order, so adding a type
 * needs a new isType method and a branch in each chain. getContentValues and getDaFromCursor use
 * the same column names, so a row written by one reads back through the other. getTimeHtml and
 * getFormattedTitle rely on hasEndTime, hasLeftRightSide and hasVolume to decide which parts to
 * show.
 */
package com.ralrizo.babydaybook.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.settings.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyUnits;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class DailyActionStatic {

    /**
     * Puts every persisted field under its column name. The group title is not among them, so it
     * is never written through this map and only reaches a DailyAction in getDaFromCursor when a
     * query supplies a group_title column. svt is written as a long from getSvtLong, which matches
     * the getLong read in getDaFromCursor.
     */
    public static ContentValues getContentValues(DailyAction da) {
        ContentValues cv = new ContentValues();
        cv.put("uid", da.getUid());
        cv.put("user_uid", da.getUserUid());
        cv.put("baby_uid", da.getBabyUid());
        cv.put("type", da.getType());
        cv.put("start_millis", da.getStartMillis());
        cv.put("end_millis", da.getEndMillis());
        cv.put("notes", da.getNotes());
        cv.put("side", da.getSide());
        cv.put("volume", da.getVolume());
        cv.put("pee", da.getPee());
        cv.put("poo", da.getPoo());
        cv.put("hair_wash", da.getHairWash());
        cv.put("temperature", da.getTemperature());
        cv.put("svt", da.getSvtLong());
        cv.put("group_uid", da.getGroupUid());
        return cv;
    }

    /**
     * Returns -1 for any type string outside the fifteen known ones. getFormattedTitle tests for
     * that value and then returns an empty title instead of looking up a string.
     */
    public static int getTitleResId(String type) {
        return isTypeBreastfeeding(type) ? R.string.breastfeeding
                : isTypePump(type) ? R.string.pumping
                : isTypeBottle(type) ? R.string.bottle
                : isTypeDrink(type) ? R.string.drink
                : isTypeFood(type) ? R.string.food
                : isTypeDiaperChange(type) ? R.string.diaper_change
                : isTypePotty(type) ? R.string.potty
                : isTypeSleeping(type) ? R.string.sleeping
                : isTypeBath(type) ? R.string.bath
                : isTypeMedicine(type) ? R.string.medicine
                : isTypeTemperature(type) ? R.string.temperature
                : isTypeTummyTime(type) ? R.string.tummy_time
                : isTypePlaytime(type) ? R.string.playtime
                : isTypeWalkingOutside(type) ? R.string.walking_outside
                : isTypeOtherActivity(type) ? R.string.other_activity
                : -1;
    }

    /**
     * Unknown types yield null rather than a tag.
     */
    public static String getDialogTag(String type) {
        return isTypeBreastfeeding(type) ? "DIALOG_BREASTFEEDING"
                : isTypePump(type) ? "DIALOG_PUMP"
                : isTypeBottle(type) ? "DIALOG_BOTTLE"
                : isTypeDrink(type) ? "DIALOG_DRINK"
                : isTypeFood(type) ? "DIALOG_FOOD"
                : isTypeDiaperChange(type) ? "DIALOG_DIAPER_CHANGE"
                : isTypePotty(type) ? "DIALOG_POTTY"
                : isTypeSleeping(type) ? "DIALOG_SLEEPING"
                : isTypeBath(type) ? "DIALOG_BATH"
                : isTypeMedicine(type) ? "DIALOG_MEDICINE"
                : isTypeTemperature(type) ? "DIALOG_TEMPERATURE"
                : isTypeTummyTime(type) ? "DIALOG_TUMMY_TIME"
                : isTypePlaytime(type) ? "DIALOG_PLAYTIME"
                : isTypeWalkingOutside(type) ? "DIALOG_WALKING_OUTSIDE"
                : isTypeOtherActivity(type) ? "DIALOG_OTHER"
                : null;
    }

    /**
     * Builds a drawable name from the type's icon stem and the size and resolves it by name
     * through the app resources. For example, type "bottle" with size 24 looks up
     * "ic_bottle_white_24dp". getIdentifier returns 0 when no drawable has that name, which is
     * also the value returned for an unknown type, so a size without a matching drawable looks the
     * same to the caller as an unknown type.
     */
    public static int getIcon(String type, int size) {
        return isTypeBreastfeeding(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_bra_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypePump(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_pump_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeBottle(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_bottle_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeDrink(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_sippy_cup_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeFood(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_bib_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeDiaperChange(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_nappy_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypePotty(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_potty_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeSleeping(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_crib_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeBath(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_hot_tube_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeMedicine(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_doctor_suitecase_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeTemperature(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_thermometer_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeTummyTime(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_baby_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypePlaytime(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_playground_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeWalkingOutside(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_stroller_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : isTypeOtherActivity(type) ?
                MyApp.getInstance().getResources().getIdentifier("ic_ball_point_pen_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName())
                : 0;
    }

    /**
     * Fixed-size shortcuts for getIcon; for example, 18 resolves names ending in "_white_18dp".
     */
    public static int getIcon18dp(String type) {
        return getIcon(type, 18);
    }

    public static int getIcon24dp(String type) {
        return getIcon(type, 24);
    }

    public static int getIcon36dp(String type) {
        return getIcon(type, 36);
    }

    public static int getIcon48dp(String type) {
        return getIcon(type, 48);
    }

    /**
     * Only the five types for which hasEndTime is true get a status-bar icon; every other type
     * returns 0.
     */
    public static int getNotificationIcon(String type) {
        return isTypeBreastfeeding(type) ? R.drawable.ic_stat_bra
                : isTypeSleeping(type) ? R.drawable.ic_stat_crib
                : isTypeTummyTime(type) ? R.drawable.ic_stat_baby
                : isTypePlaytime(type) ? R.drawable.ic_stat_playground
                : isTypeWalkingOutside(type) ? R.drawable.ic_stat_stroller
                : 0;
    }

    /**
     * Each classifier calls equals on the argument, so a null type throws NullPointerException
     * here and in every method built on these checks. Matching is exact and case-sensitive.
     */
    public static boolean isTypeBreastfeeding(String type) {
        return type.equals("breastfeeding");
    }

    public static boolean isTypePump(String type) {
        return type.equals("pump");
    }

    public static boolean isTypeBottle(String type) {
        return type.equals("bottle");
    }

    public static boolean isTypeDrink(String type) {
        return type.equals("drink");
    }

    public static boolean isTypeFood(String type) {
        return type.equals("food");
    }

    public static boolean isTypeDiaperChange(String type) {
        return type.equals("diaper_change");
    }

    public static boolean isTypePotty(String type) {
        return type.equals("potty");
    }

    public static boolean isTypeSleeping(String type) {
        return type.equals("sleeping");
    }

    public static boolean isTypeBath(String type) {
        return type.equals("bath");
    }

    public static boolean isTypeMedicine(String type) {
        return type.equals("medicine");
    }

    public static boolean isTypeTemperature(String type) {
        return type.equals("temperature");
    }

    public static boolean isTypeTummyTime(String type) {
        return type.equals("tummy_time");
    }

    public static boolean isTypePlaytime(String type) {
        return type.equals("playtime");
    }

    public static boolean isTypeWalkingOutside(String type) {
        return type.equals("walking_outside");
    }

    public static boolean isTypeOtherActivity(String type) {
        // The stored value for this type is "other", not "other_activity" as the title resource
        // name reads.
        return type.equals("other");
    }

    /**
     * Types that record an end time. Only for these does getTimeHtml show a start-end range and
     * getFormattedTitle add a duration, and the same five are the only ones with notification
     * icons.
     */
    public static boolean hasEndTime(String type) {
        return isTypeBreastfeeding(type)
                || isTypeSleeping(type)
                || isTypeTummyTime(type)
                || isTypePlaytime(type)
                || isTypeWalkingOutside(type);
    }

    /**
     * Only for these two types does getFormattedTitle read the side field.
     */
    public static boolean hasLeftRightSide(String type) {
        return isTypeBreastfeeding(type)
                || isTypePump(type);
    }

    /**
     * Only for these three types does getFormattedTitle append the volume with its unit.
     */
    public static boolean hasVolume(String type) {
        return isTypePump(type)
                || isTypeBottle(type)
                || isTypeDrink(type);
    }

    /**
     * Preference key for the last chosen group per baby and type. For example, baby "b1" and type
     * "bottle" give "last_bottle_group_uid_b1". GroupStatic.setLastGroupUidPref writes under this
     * key.
     */
    public static String getLastGroupPrefName(String babyUid, String type) {
        return "last_" + type + "_group_uid_" + babyUid;
    }

    /**
     * Same scheme for the last volume, for example "last_bottle_volume_b1".
     */
    public static String getLastVolumePrefName(String babyUid, String type) {
        return "last_" + type + "_volume_" + babyUid;
    }

    /**
     * Unknown types fall through to -1.
     */
    public static int getColor(String type) {
        return isTypeBreastfeeding(type) ? Color.parseColor("#F44336") // red 500
                : isTypePump(type) ? Color.parseColor("#E91E63") // pink 500
                : isTypeBottle(type) ? Color.parseColor("#9C27B0") // purple 500
                : isTypeDrink(type) ? Color.parseColor("#673AB7") // deep purple 500
                : isTypeFood(type) ? Color.parseColor("#3F51B5") // indigo 500
                : isTypeDiaperChange(type) ? Color.parseColor("#2196F3") // blue 500
                : isTypePotty(type) ? Color.parseColor("#009688") // teal 500
                : isTypeSleeping(type) ? Color.parseColor("#607D8B") // blue grey 500
                : isTypeBath(type) ? Color.parseColor("#2E7D32") // green 800
                : isTypeMedicine(type) ? Color.parseColor("#8BC34A") // light green 500
                : isTypeTemperature(type) ? Color.parseColor("#CDDC39") // lime 500
                : isTypeTummyTime(type) ? Color.parseColor("#FFC107") // amber 500
                : isTypePlaytime(type) ? Color.parseColor("#FF9800") // orange 500
                : isTypeWalkingOutside(type) ? Color.parseColor("#FF8A65") // deep orange 300
                : isTypeOtherActivity(type) ? Color.parseColor("#795548") // brown 500
                : -1;
    }

    /**
     * Builds the time cell for one action shown under the day running from dayDt to dayDt plus one
     * day. Most types show only the start time, and hasEndTime types show a "start - end" range. A
     * start before the day or an end after it is greyed and gets its date appended, so a sleep
     * from 22:00 the previous evening to 06:00 shows a grey start with the previous date and a
     * plain 06:00 end. The result contains HTML font tags.
     */
    public static String getTimeHtml(DailyAction da, DateTime dayDt) {
        String time;
        time = new DateTime(da.getStartMillis()).toString(Static.getTimeFormat(false));
        if (DailyActionStatic.hasEndTime(da.getType())) {
            // start time is before the given day
            if (da.getStartMillis() < dayDt.getMillis()) {
                DateTime startDt = new DateTime(da.getStartMillis());
                time = "<font color='#9e9e9e'>" + time + " ("
                        + Static.getFormattedDate(startDt, true) + ")</font>";
            }

            // An end of 0 or less marks the action as still running, so it is shown as the
            // in-progress text followed by an ellipsis character.
            String endTime = MyApp.getInstance().getString(R.string.in_progress) + "\u2026";
            if (da.getEndMillis() > 0) {
                endTime = new DateTime(da.getEndMillis())
                        .toString(Static.getTimeFormat(false));
                // The end is greyed only when it is strictly after dayDt plus one day; an end
                // exactly at that instant stays plain.
                if (da.getEndMillis() > dayDt.plusDays(1).getMillis()) {
                    DateTime endDt = new DateTime(da.getEndMillis());
                    endTime = "<font color='#9e9e9e'>" + endTime + " ("
                            + Static.getFormattedDate(endDt, true) + ")</font>";
                }
            }

            time += " - " + endTime;
        }
        return time;
    }

    /**
     * Assembles the title from the type's name, then the group title (grey in HTML mode, after " -
     * " otherwise), then any details in parentheses. For example, a diaper change in group "Night"
     * with pee and poo both 1 gives, in plain mode, the diaper-change name, " - Night", and a
     * parenthesised part holding the wet and dirty texts separated by a comma. Types that
     * getTitleResId does not know return an empty string.
     */
    public static String getFormattedTitle(DailyAction da, boolean isHtml) {
        if (getTitleResId(da.getType()) == -1) {
            return "";
        }
        StringBuilder titleSB = new StringBuilder();
        titleSB.append(MyApp.getInstance().getString(getTitleResId(da.getType())));

        if (StringUtils.isNotEmpty(da.getGroupTitle())) {
            if (isHtml) {
                titleSB.append(" <font color='#9e9e9e'>")
                        .append(da.getGroupTitle()).append("</font>");
            } else {
                titleSB.append(" - ").append(da.getGroupTitle());
            }
        }

        // Collects the optional details. Each is added only when it applies to the type, and the
        // parentheses are left out if nothing was added.
        StringBuilder moreSB = new StringBuilder();
        if (hasLeftRightSide(da.getType())) {
            // Switching on a String throws NullPointerException when side is null, and any value
            // other than left, right or both adds nothing.
            switch (da.getSide()) {
                case "left":
                    moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.left));
                    break;
                case "right":
                    moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.right));
                    break;
                case "both":
                    moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.both_sides));
                    break;
            }
        }

        // duration
        if (hasEndTime(da.getType()) && da.getEndMillis() > 0) {
            // The duration is end minus start; for example, 10:00 to 10:45 passes 2,700,000 ms.
            // Running actions, whose end is 0, get no duration.
            String duration = Static.getPeriodTimeText(da.getEndMillis()
                    - da.getStartMillis(), false, true);
            moreSB.append(Static.getSpace(moreSB)).append(duration);
        }

        // The volume is printed as stored with only the unit text appended, unlike the temperature
        // below, which is passed through a conversion for display.
        if (hasVolume(da.getType())) {
            moreSB.append(Static.getSpace(moreSB))
                    .append(MyUnits.getFormattedDoubleAsString(da.getVolume()))
                    .append(MyUnits.getVolumeUnits("units_system"));
        }

        if (isTypeTemperature(da.getType())) {
            // When the Fahrenheit setting is on, only this local copy goes through
            // celsiusToFahrenheit, so the value held by the action is never changed here.
            double temperature = da.getTemperature();
            if (MyUnits.isTemperatureFahrenheit()) {
                temperature = MyUnits.celsiusToFahrenheit(temperature);
            }
            moreSB.append(Static.getSpace(moreSB))
                    .append(MyUnits.getFormattedDoubleAsString(temperature))
                    .append(MyUnits.getTemperatureUnits());
        }

        if (isTypeDiaperChange(da.getType())) {
            // Only the value 1 counts as set; any other value adds nothing.
            if (da.getPee() == 1) {
                moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.wet));
            }
            if (da.getPoo() == 1) {
                // The only earlier detail possible for this type is the wet text, so a dirty-only
                // change gets no leading comma.
                if (moreSB.length() > 0) {
                    moreSB.append(",");
                }
                moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.dirty));
            }
        }

        if (isTypePotty(da.getType())) {
            if (da.getPee() == 1) {
                moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.pee));
            }
            if (da.getPoo() == 1) {
                // Same comma rule as for diaper changes.
                if (moreSB.length() > 0) {
                    moreSB.append(",");
                }
                moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.poo));
            }
        }

        // A hair wash is shown only when the flag is exactly 1.
        if (isTypeBath(da.getType()) && da.getHairWash() == 1) {
            moreSB.append(Static.getSpace(moreSB)).append(MyApp.getInstance().getString(R.string.hair_wash));
        }

        if (moreSB.length() > 0) {
            titleSB.append(" (").append(moreSB.toString()).append(")");
        }

        return titleSB.toString();
    }

    /**
     * Decides whether time-since is measured from the action's end. This is always true for
     * sleeping, tummy time, playtime and walking outside. For breastfeeding it is true only when
     * the last_breastfeeding_from_start preference is false; the preference defaults to true,
     * which means measuring from the start. Because && binds tighter than ||, the preference is
     * read only when the type is breastfeeding.
     */
    public static boolean shouldCalculateTimeSinceEnd(String daType) {
        return isTypeSleeping(daType)
                || isTypeTummyTime(daType)
                || isTypePlaytime(daType)
                || isTypeWalkingOutside(daType)
                // for breastfeeding, use start time only if the "from start" preference is set to true
                || isTypeBreastfeeding(daType) && !(PrefsMgr.getInstance().sharedPrefs
                .getBoolean("last_breastfeeding_from_start", true));
    }

    /**
     * Picks the reference instant for time-since values: the end millis when
     * shouldCalculateTimeSinceEnd holds, otherwise the start millis.
     */
    public static long getSinceMillis(DailyAction da) {
        return shouldCalculateTimeSinceEnd(da.getType()) ? da.getEndMillis() : da.getStartMillis();
    }

    /**
     * Fills the passed DailyAction from the cursor's current row and returns that same object.
     * Every column other than group_title must be in the cursor's projection, since getColumnIndex
     * returns -1 for a missing column. group_title is read only when present, so without it the
     * object keeps whatever group title it already had.
     */
    public static DailyAction getDaFromCursor(Cursor cursor, DailyAction da) {
        da.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        da.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
        da.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
        da.setBabyUid(cursor.getString(cursor.getColumnIndex("baby_uid")));
        da.setType(cursor.getString(cursor.getColumnIndex("type")));
        da.setStartMillis(cursor.getLong(cursor.getColumnIndex("start_millis")));
        da.setEndMillis(cursor.getLong(cursor.getColumnIndex("end_millis")));
        da.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        da.setSide(cursor.getString(cursor.getColumnIndex("side")));
        da.setVolume(cursor.getDouble(cursor.getColumnIndex("volume")));
        da.setPee(cursor.getInt(cursor.getColumnIndex("pee")));
        da.setPoo(cursor.getInt(cursor.getColumnIndex("poo")));
        da.setHairWash(cursor.getInt(cursor.getColumnIndex("hair_wash")));
        da.setTemperature(cursor.getDouble(cursor.getColumnIndex("temperature")));
        da.setGroupUid(cursor.getString(cursor.getColumnIndex("group_uid")));
        // the group title column is optional
        if (cursor.getColumnIndex("group_title") != -1) {
            da.setGroupTitle(cursor.getString(cursor.getColumnIndex("group_title")));
        }
        return da;
    }
}
