/*
 * Posts and tracks the ongoing per-type daily-action notifications for each baby. It keeps a map
 * from notification id to the hash of the content last posted, saved in preferences as a set of
 * JSON strings and reloaded at construction, so needsNotificationUpdate can skip notifications
 * that have not changed. A refresh runs at construction and on every baby, action/group or
 * settings-cache event, and each one passes this manager to an asynchronous job in AsyncsMgr.
 * showDaNotification picks the icon, channel, group, priority and layout from the action's state,
 * posts the notification and records its hash. The midnight receiver is scheduled once, on a
 * background executor.
 */
package com.ralrizo.babydaybook.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.brreceivers.MidNightBrReceiver;
import com.ralrizo.babydaybook.brreceivers.ResumeAllowedBrReceiver;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.remoteviews.DaNoSidesRemoteView;
import com.ralrizo.babydaybook.notifications.remoteviews.DaWithSidesRemoteView;
import com.ralrizo.babydaybook.notifications.remoteviews.SingleDaRemoteView;
import com.ralrizo.babydaybook.prefs.NotificationsPrefsMgr;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// singleton
public class NotificationsMgr {

    /**
     * Created eagerly when the class loads, so all of the constructor's side effects run at that
     * point: EventBus registration, cache load, the first refresh and the midnight scheduling.
     */
    private static NotificationsMgr instance = new NotificationsMgr();

    /**
     * Each value is the hash of the content last posted under that id. Entries are written to
     * preferences by saveNotificationsCache and compared in needsNotificationUpdate.
     */
    public ConcurrentHashMap<Integer, String> allNotificationsMap = new ConcurrentHashMap<>();

    public NotificationsMgr() {

        AppLog.d("");

        // Once this call returns, the three @Subscribe handlers below receive events.
        EventBus.getDefault().register(NotificationsMgr.this);

        // The field is declared further down but has to be assigned here, before the refresh,
        // because showDaNotification, cancelNotification and isNotificationActive all use it.
        notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Loading before the refresh lets unchanged notifications match their saved hashes. With
        // an empty map every id would be missing, and every notification would be posted again.
        loadNotificationsCache();

        refreshDaNotifications();

        scheduleMidnightReceiver();
    }

    public static NotificationsMgr getInstance() {

        return instance;

    }

    private void scheduleMidnightReceiver() {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {

                MidNightBrReceiver.scheduleReceiver(MyApp.getInstance());
            }
        });
    }

    /**
     * Each stored string is a JSON object {"key": id, "value": hash}. Elements that are not
     * objects are skipped, a missing key reads as id 0, and a missing value reads as an empty
     * string.
     */
    private void loadNotificationsCache() {

        JSONArray myActiveNotifications = Static.getJSONArrayFromStringSet(NotificationsPrefsMgr.getInstance().getNotificationsPrefStringSet("notifications_cache"));

        if (myActiveNotifications == null) {
            return;
        }

        // The map is cleared only after a non-null array comes back, so a missing preference
        // leaves the current entries in place.
        allNotificationsMap.clear();

        for (int i = 0; i < myActiveNotifications.length(); i++) {

            JSONObject jsonObject = myActiveNotifications.optJSONObject(i);

            if (jsonObject != null) {

                int notificationId = jsonObject.optInt("key");

                String daHash = jsonObject.optString("value");

                AppLog.d("notificationId: " + notificationId + ", daHash: " + daHash);

                allNotificationsMap.put(notificationId, daHash);

            }

        }

    }

    /**
     * Rebuilds the whole string set from the current map and stores it under the same key,
     * replacing the previous set. Order is not kept, which is harmless because loading rebuilds
     * the map by key.
     */
    void saveNotificationsCache() {

        Iterator<Map.Entry<Integer, String>> iterator = allNotificationsMap.entrySet().iterator();

        Set<String> newEntrySet = new HashSet<>();

        while (iterator.hasNext()) {

            Map.Entry<Integer, String> entry = iterator.next();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", entry.getKey());
                jsonObject.put("value", entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If put fails, the partly filled object is still stored and later loads with the
            // defaults.
            newEntrySet.add(jsonObject.toString());

        }

        AppLog.d("newEntrySet.size(): " + newEntrySet.size());

        NotificationsPrefsMgr.getInstance().setNotificationsPrefStringSet("notifications_cache", newEntrySet);

    }

    /**
     * Returns at once, because the work runs in AsyncsMgr with this manager as its target.
     */
    public void refreshDaNotifications() {
        AppLog.d("");

        AsyncsMgr.getInstance().executeDaNotificationsAsync(NotificationsMgr.this);
    }

    // --- Notifications ---

    NotificationManager notificationManager;

    /**
     * Removing the entry means the next needsNotificationUpdate sees the id as absent. Preferences
     * keep the old entry until saveNotificationsCache runs again.
     */
    public void cancelNotification(Integer notificationId) {
        AppLog.d("notificationId: " + notificationId);
        notificationManager.cancel(notificationId);
        allNotificationsMap.remove(notificationId);
    }

    /**
     * All three handlers run on the main thread and only queue a refresh, so bursts of events each
     * start their own asynchronous pass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        AppLog.d("");

        refreshDaNotifications();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
        AppLog.d("");

        refreshDaNotifications();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        AppLog.d("");

        refreshDaNotifications();
    }

    /**
     * A null action leaves the default icon, the baby-uid group and the ongoing flag in place, and
     * the layout gets the null action. The sort key is one-based: groupIndex 0 gives "1",
     * groupIndex 4 gives "5".
     */
    void showDaNotification(Baby baby, final DailyAction action, String daType,
                            int order, int notificationId, String notificationHash,
                            int groupIndex, Set<String> reminderIds) {

        AppLog.d("da type: " + daType + ", notificationId: " + notificationId);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(MyApp.getInstance(), "channel_sticky")
                .setSmallIcon(DailyActionStatic.getNotificationIcon(daType))
                .setGroup(baby.getUid())
                .setSortKey(String.valueOf(groupIndex + 1))
                .setOngoing(true);

        // Becomes false only for a reminder whose type is not sticky. Such a notification can be
        // dismissed and is not cached, so every later check treats it as absent.
        boolean addToAllNotificationsMap = true;

        if (action != null) {
            AppLog.d("isDaInProgress: " + isDaInProgress(action, daType));

            // For an action still running, a tap opens AppMainActivity with the action, baby and
            // type uids. The request code is notificationId, so each notification keeps its own
            // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras. Grouping by the action
            // uid separates it from the baby's other notifications.
            if (isDaInProgress(action, daType)) {
                nBuilder.setSmallIcon(DailyActionStatic.getInProgressNotificationIcon(daType));

                Intent action1Intent = new Intent(MyApp.getInstance(), AppMainActivity.class);
                action1Intent.putExtra("EXTRA_DA_UID", action.getUid());
                action1Intent.putExtra("EXTRA_BABY_UID", baby.getUid());
                action1Intent.putExtra("EXTRA_DA_TYPE", daType);
                PendingIntent action1PendingIntent = PendingIntent.getActivity(MyApp.getInstance(), notificationId, action1Intent, PendingIntent.FLAG_UPDATE_CURRENT);
                nBuilder.setContentIntent(action1PendingIntent)
                        .setGroup(action.getUid())
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

            } else if (reminderIds.contains(String.valueOf(notificationId))) {

                // This branch runs only when the id, as a string, is in reminderIds and the action
                // is not in progress. On API 26 and later, sound and importance come from the
                // "channel_reminders" channel. Older versions set them on the builder instead,
                // with the baby's color flashing 500 ms on and 2000 ms off.
                if (Build.VERSION.SDK_INT >= 26) {
                    nBuilder
                            .setChannelId("channel_reminders")
                            .setGroup(baby.getUid() + daType);
                } else {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    nBuilder
                            .setPriority(NotificationCompat.PRIORITY_MAX) // for backward compatibility
                            .setSound(alarmSound)
                            .setGroup(baby.getUid() + daType)
                            .setLights(BabyStatic.getBabyUiColor(baby), 500, 2000);
                }

                // A non-sticky reminder is a one-off alert rather than a persistent entry.
                if (!isStickyNotificationEnabled(baby.getUid(), daType)) {
                    nBuilder
                            .setOngoing(false);
                    addToAllNotificationsMap = false;
                }
            }

            // This check runs on every posting of a finished action of a sticky type. For example,
            // an action that ended 3 minutes ago gives 3, which passes the check, and the resume
            // reminder is scheduled again.
            if (isStickyNotificationEnabled(baby.getUid(), daType)
                    && !isDaInProgress(action, daType)) {

                long actionEndTime = action.getEndMillis();
                // Whole minutes since the end; an end time in the future
                // gives a negative value, which also passes the check below.
                long minutesSinceEnd = new Duration(actionEndTime, DateTime.now().getMillis()).getStandardMinutes();

                // action ended within the last 15 minutes
                if (minutesSinceEnd <= Constants.RESUME_ALLOWED_MINUTES) {
                    ResumeAllowedBrReceiver.scheduleReminder(MyApp.getInstance(), baby.getUid(), action);
                }
            }

        }

        RemoteViews customNotificationView;

        // Types with an end time get a layout with left and right sides or one without them. All
        // other types get the single-entry layout.
        if (DailyActionStatic.hasEndTime(daType)) {

            if (DailyActionStatic.hasLeftRightSide(daType))
                customNotificationView = new DaWithSidesRemoteView(MyApp.getInstance().getPackageName(), action, daType, baby, order, notificationId);
            else
                customNotificationView = new DaNoSidesRemoteView(MyApp.getInstance().getPackageName(), action, daType, baby, order, notificationId);

        } else {
            customNotificationView = new SingleDaRemoteView(MyApp.getInstance().getPackageName(), action, daType, baby, order, notificationId);
        }

        nBuilder.setCustomContentView(customNotificationView);

        AppLog.d("notificationId: " + notificationId + ", notificationHash: " + notificationHash + ", addToAllNotificationsMap: " + addToAllNotificationsMap);

        // Notifying with an id already in use replaces that notification in place.
        notificationManager.notify(notificationId, nBuilder.build());

        // Recorded only after posting. Writing the map to preferences is a separate
        // saveNotificationsCache call.
        if (addToAllNotificationsMap)
            allNotificationsMap.put(notificationId, notificationHash);

    }

    private boolean isStickyNotificationEnabled(String babyUid, String daType) {
        return MyApp.getInstance().uiDataCtrl.isStickyNotificationEnabledForDaType(babyUid, daType);
    }


    /**
     * An action counts as in progress only when its type has an end time and its end is still 0. A
     * null action, or a type without an end time, is never in progress.
     */
    private boolean isDaInProgress(DailyAction action, String daType) {
        if (action != null
                && DailyActionStatic.hasEndTime(daType)
                && action.getEndMillis() == 0) {
            return true;
        } else
            return false;
    }

    /**
     * notificationHash must not be null because equals is called on it. A missing entry makes get
     * return null, which already makes the hash unequal, so the containsKey test only repeats that
     * case.
     */
    boolean needsNotificationUpdate(String notificationHash, int notificationId) {
        boolean notificationHashEqual = notificationHash.equals(allNotificationsMap.get(notificationId));

        return !allNotificationsMap.containsKey(notificationId)
                || !notificationHashEqual
                || !isNotificationActive(notificationId);

    }

    /**
     * On API 23 and later, a null manager or any exception while querying reports false, which
     * forces an update. Before API 23 this always reports true, so only the cached hash decides.
     */
    boolean isNotificationActive(int notificationId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean active = false;
            try {
                if (notificationManager != null) {
                    StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                    for (StatusBarNotification statusBarNotification : notifications) {
                        if (statusBarNotification.getId() == notificationId) {
                            active = true;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return active;
        } else {
            return true; // active notifications can't be queried before API 23
        }
    }

}
