/*
 * Builds notification ids and the MD5 fingerprints that decide whether a baby's notifications must
 * be redrawn. A notification's hash combines the baby and action hashes, the type, today's date,
 * the 24-hour setting, the locale, the reminder state and whether the action recently ended, so a
 * change in any of them changes the result. The state hash summarizes a baby's first five
 * configured types in the same way. Because the date is part of both hashes, every hash changes
 * each day.
 */
package com.ralrizo.babydaybook.notifications;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.LocaleMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class NotificationsStatic {

    /**
     * String.hashCode is fixed by the language, so the same type and baby uid give the same id on
     * every run and match the ids saved in the cache.
     */
    public static int getDaTypeNotificationId(String daType, String babyUid) {
            return (daType + babyUid).hashCode();
    }

    /**
     * The type argument is appended as a number, so the same action shown with a different type
     * value produces a different hash.
     */
    static String buildNotificationHash(Baby baby, DailyAction action, String daType, int type) {

        StringBuilder hashBase = new StringBuilder();

        hashBase.append(baby.getHash());

        hashBase.append(daType);

        String todayDate = DateTime.now().toString("yyyyMMdd");

        hashBase.append(todayDate); // changes the hash every day

        hashBase.append(TimeUtils.is24HourFormat());

        hashBase.append(LocaleMgr.getInstance().getAppLocale());

        hashBase.append("reminderModifier:");

        hashBase.append(getReminderModifier(baby.getUid(), action, daType));

        // This adds "1" only while the action is inside the resume window, so the hash changes,
        // and the notification is redrawn, once the window passes.
        hashBase.append(getRecentEndModifier(action));

        hashBase.append(type);

        if (action != null)
            hashBase.append(action.getHash());

        return Static.md5(hashBase.toString());

    }

    // 0: no enabled reminder, 1: reminder still pending, 2: otherwise
    private static int getReminderModifier(String babyUid, DailyAction action, String daType) {

        int reminderModifier;

        Reminder reminder = MyApp.getInstance().uiDataCtrl.getReminderForDaType(babyUid, daType);

        if (reminder == null || !reminder.isEnabled())
            reminderModifier = 0;
        else {

            if (action == null) {

                reminderModifier = 2;

            } else {

                long nowTime = DateTime.now().getMillis();

                // The reminder counts from the action's end for types with an end time, except
                // breastfeeding when the "from start" preference is on, which counts from the
                // start.
                long reminderStartTime = (DailyActionStatic.hasEndTime(daType)
                                            && !(DailyActionStatic.isTypeBreastfeeding(daType) && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart()))
                                            ? action.getEndMillis() : action.getStartMillis();

                // A one-shot reminder holds an absolute time and stays pending until that time
                // passes. A repeating reminder holds an interval. For example, with a 3-hour
                // interval (10,800,000 ms) and a reference point 2 hours ago, 7,200,000 −
                // 10,800,000 is below 0, which gives 1; after 3 hours it gives 2.
                if (
                        ((reminder.getMillis() - nowTime >= 0)  && !reminder.isRepeat())
                                ||
                        (reminder.isRepeat() && (( (nowTime - reminderStartTime) - reminder.getMillis() ) < 0L ))
                        )

                {
                    reminderModifier = 1;
                } else {
                    reminderModifier = 2;
                }

            }

        }

        return reminderModifier;
    }

    private static String getRecentEndModifier(DailyAction action) {
        String daType;
        // An action still in progress has an end of 0, so minutesSinceEnd is the minutes since the
        // epoch, far above the window, and the result is "".
        if (action == null || !DailyActionStatic.hasEndTime(daType = action.getType())) {
            return "";
        }

        long actionEndTime = action.getEndMillis();
        long minutesSinceEnd = new Duration(actionEndTime, DateTime.now().getMillis()).getStandardMinutes();

        if (minutesSinceEnd <= Constants.RESUME_ALLOWED_MINUTES) {
            return "1";
        } else {
            return "";
        }
    }

    /**
     * The preference is appended here because it moves the reference point used by
     * getReminderModifier. Types missing from the recent-count map contribute 0, and types with no
     * action contribute only their name, count and reminder modifier.
     */
    static String buildStateHash(Baby baby, Map<String, DailyAction> daMap, Map<String, Integer> daRecentActionCountMap) {

        StringBuilder hashBase = new StringBuilder();

        ArrayList<String> daTypes = BabyStatic.getDaTypesConfigList(baby);

        hashBase.append(baby.getHash());

        String todayDate = DateTime.now().toString("yyyyMMdd");

        hashBase.append(todayDate); // changes the hash every day

        hashBase.append(TimeUtils.is24HourFormat());

        hashBase.append(LocaleMgr.getInstance().getAppLocale());

        hashBase.append(PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart());

        for (int i = 0; i < daTypes.size(); i++) {

            // only the first 5 DA types are included
            if (i == 5) {
                break;
            }

            String daType = daTypes.get(i);
            hashBase.append(daType);

            hashBase.append(daRecentActionCountMap.containsKey(daType) ? daRecentActionCountMap.get(daType) : 0);

            DailyAction action = null;

            if (daMap.containsKey(daType))
                action = daMap.get(daType);

            if (action != null)
                hashBase.append(action.getHash());

            hashBase.append(getReminderModifier(baby.getUid(), action, daType));

        }

        return Static.md5(hashBase.toString());

    }

}
