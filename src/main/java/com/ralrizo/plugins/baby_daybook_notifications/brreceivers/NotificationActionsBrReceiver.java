/*
 * Forwards the start, stop and start-other-side actions from activity notifications to the plugin.
 * Each action is mapped to its channel method, and the baby, activity type, activity and side
 * extras are passed along.
 */
package com.ralrizo.plugins.baby_daybook_notifications.brreceivers;

import android.content.Intent;

import com.ralrizo.plugins.baby_daybook_notifications.Utils;

import java.util.HashMap;
import java.util.Map;

public class NotificationActionsBrReceiver extends BaseBrReceiver {

    private static final String TAG = "NotificationActionsBrReceiver";

    @Override
    Map<String, Object> getExtrasMap(Intent intent) {
        Map<String, Object> result = new HashMap<>();
        // Extras absent from the intent are put in the map as null values, so the map always holds
        // all four keys.
        String babyUid = intent.getStringExtra(Utils.ARG_BABY_UID);
        String daTypeUid = intent.getStringExtra(Utils.ARG_DA_TYPE_UID);
        String daUid = intent.getStringExtra(Utils.ARG_DA_UID);
        String daSide = intent.getStringExtra(Utils.ARG_DA_SIDE);
        result.put(Utils.ARG_BABY_UID, babyUid);
        result.put(Utils.ARG_DA_TYPE_UID, daTypeUid);
        result.put(Utils.ARG_DA_UID, daUid);
        result.put(Utils.ARG_DA_SIDE, daSide);
        return result;
    }

    @Override
    String getChannelMethod(String action) {
        switch (action) {
            case "BABY_DAYBOOK.ACTION_STOP_DA":
                return "notification_stop_da";
            case "BABY_DAYBOOK.ACTION_START_DA":
                return "notification_start_da";
            case "BABY_DAYBOOK.ACTION_START_OTHER_SIDE":
                return "notification_start_other_da_side";
            default:
                // Unknown actions are still forwarded, with an empty method name.
                return "";
        }
    }
}
