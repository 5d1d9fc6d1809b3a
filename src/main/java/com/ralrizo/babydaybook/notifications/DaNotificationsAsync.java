/*
 * Keeps each baby's ongoing notifications up to date on a background thread. For each baby it
 * schedules reminders, chooses which daily-action types need a notification, and posts or updates
 * them through the shared NotificationsMgr. It also adds a quick-add row and a group summary.
 * Calling setRepeat(true) while a pass runs makes the pass break off and start again from the top.
 * Only a pass that runs to the end cancels notifications it did not touch, saves the manager's
 * cache and clears the stored expired-reminder ids. Cancellation or setFinished stops the work
 * between babies and between types.
 */
package com.ralrizo.babydaybook.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.remoteviews.QuickAddNotificationRemoteView;
import com.ralrizo.babydaybook.prefs.NotificationsPrefsMgr;
import com.ralrizo.babydaybook.remindersandstickynotifications.reminders.ReminderAlarm;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DaNotificationsAsync extends AsyncTask<Object, String, Boolean> {

    /**
     * Ids posted or kept alive during the current pass. The list is cleared at the start of each
     * pass and checked against allNotificationsMap in the cleanup step.
     */
    private ArrayList<Integer> notificationIds = new ArrayList<>();
    private long startUptime;
    /**
     * Notification ids of expired reminders, stored as decimal strings. The set is loaded once per
     * run, shrunk by removeExpiredId, and cleared in prefs after a complete pass.
     */
    private Set<String> expiredReminderIds;
    /**
     * Starts true so the while loop runs at least once. Each pass resets it, so another pass runs
     * only if setRepeat(true) arrives during a pass.
     */
    private boolean repeating = true;
    private NotificationsMgr notificationsMgr;
    /**
     * Set by setFinished, onCancelled and onPostExecute, and read through isStopped.
     */
    private boolean finished;

    public DaNotificationsAsync(NotificationsMgr notificationsMgr) {
        this.notificationsMgr = notificationsMgr;
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        startUptime = SystemClock.uptimeMillis();

        // Notification channels exist only from API 26. Both channels are created before anything
        // is posted to them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createRemindersChannel();
            createStickyChannel();
        }

        expiredReminderIds = NotificationsPrefsMgr.getInstance().getNotificationsPrefStringSet(
            "expired_reminders_cache"
        );
        ArrayList<String> defaultDaTypesList = BabyStatic.getDefaultDaTypesList();
        while (repeating) {
            // Reset before the pass so that a later setRepeat(true) can be seen as a request that
            // arrived mid-pass.
            repeating = false;
            notificationIds.clear();
            ArrayList<Baby> babies = MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite();
            for (Baby baby : babies) {
                if (isStopped() || repeating) break;
                // With notifications off, only the summary id (the baby uid's hash) is cancelled
                // here. The baby's other ids are never added to notificationIds, so the cleanup
                // step cancels them.
                if (!MyApp.getInstance().uiDataCtrl.isNotificationsEnabled(baby.getUid())) {
                    // Notifications are OFF
                    notificationsMgr.notificationManager.cancel(baby.getUid().hashCode());
                    continue;
                }
                ReminderAlarm.scheduleReminders(MyApp.getInstance(), baby);
                ArrayList<String> daTypes = collectDaTypes(defaultDaTypesList, baby);
                if (daTypes.isEmpty()) continue;

                Map<String, Integer> countMap = MyApp.getInstance().uiDataCtrl.getTodayDaCountsMapFromSqlite(
                    baby.getUid(),
                    daTypes
                );
                Map<String, DailyAction> lastDaMap = MyApp.getInstance().uiDataCtrl.getLastDaMapForPeriodFromSqlite(
                    baby.getUid(),
                    daTypes
                );
                // Checked again after the two SQLite reads, because a stop or repeat request may
                // have arrived while they ran.
                if (isStopped() || repeating) break;

                notifyBabyTypes(baby, daTypes, countMap, lastDaMap);

            }
            // Cleanup runs only after an uninterrupted pass. A pass broken off for a repeat would
            // otherwise cancel notifications of babies it never reached.
            if (!repeating) {
                if (isStopped()) return false;
                // Cancel notifications that were not refreshed in this pass
                for (Map.Entry<Integer, String> notificationIdHashEntry : notificationsMgr.allNotificationsMap.entrySet()) {
                    if (!notificationIds.contains(notificationIdHashEntry.getKey())) {
                        notificationsMgr.cancelNotification(notificationIdHashEntry.getKey());
                        AppLog.d("cancelled notificationId: " + notificationIdHashEntry.getKey());
                    }
                }
                notificationsMgr.saveNotificationsCache();
                // Passing null clears the stored expired set, since this pass has already shown
                // those reminders.
                NotificationsPrefsMgr.getInstance().setNotificationsPrefStringSet(
                    "expired_reminders_cache",
                    null
                );
            }
        }
        setFinished();
        AppLog.d("END duration: " + (SystemClock.uptimeMillis() - startUptime) + "ms");
        return true;
    }

    /**
     * The result has no duplicates and follows this order: types with an action in progress, then
     * default types that are sticky or have an expired reminder, then, if quick-add is on,
     * configured types from the first five positions. For example, with config [a,b,c,d,e,f] and a
     * already present, b to e are added and f never is, because the cap counts positions, not
     * additions.
     */
    private ArrayList<String> collectDaTypes(ArrayList<String> defaultDaTypesList, Baby baby) {
        ArrayList<String> daTypes = new ArrayList<>();
        // Add all active DA independently of main config
        daTypes.addAll(MyApp.getInstance().uiDataCtrl.getDaInProgressTypesListFromSqlite(baby.getUid()));
        // Check all types if sticky notification is enabled or reminder has expired
        for (String daType : defaultDaTypesList) {
            if (daTypes.contains(daType)) continue;
            int daTypeNotificationId = NotificationsStatic.getDaTypeNotificationId(baby.getUid(), daType);
            if (isStickyEnabled(baby.getUid(), daType) || expiredReminderIds.contains(String.valueOf(daTypeNotificationId))) {
                daTypes.add(daType);
            }
        }

        if (MyApp.getInstance().uiDataCtrl.isQuickAddNotificationEnabled(baby.getUid())) {
            ArrayList<String> configDaTypesList = BabyStatic.getDaTypesConfigList(baby);
            for (int i = 0; i < configDaTypesList.size(); i++) {
                // Max 5
                if (i == 5) break;
                String daType = configDaTypesList.get(i);
                if (!daTypes.contains(daType)) daTypes.add(daType);
            }
        }
        return daTypes;
    }

    private void notifyBabyTypes(
        Baby baby,
        ArrayList<String> daTypes,
        Map<String, Integer> countMap,
        Map<String, DailyAction> lastDaMap
    ) {
        // Counts the quick-add row plus the types shown only because they are sticky. Open or
        // expired types are not counted. For example, quick-add plus two sticky-only types gives
        // 3, which is above 2, so the summary is posted.
        int notificationsCount = 0;
        if (MyApp.getInstance().uiDataCtrl.isQuickAddNotificationEnabled(baby.getUid())) {
            showQuickAdd(baby, countMap, lastDaMap);
            notificationsCount++;
        }
        for (String daType : daTypes) {
            // Returns mid-loop on stop or repeat, so the summary step below is skipped for this
            // baby.
            if (isStopped() || repeating) return;

            DailyAction lastDA = lastDaMap.containsKey(daType) ? lastDaMap.get(daType) : null;
            int daTypeNotificationId = NotificationsStatic.getDaTypeNotificationId(baby.getUid(), daType);
            boolean openAction = isOpenAction(lastDA, daType);
            boolean isSticky = isStickyEnabled(baby.getUid(), daType);
            boolean isReminderExpired = expiredReminderIds.contains(String.valueOf(daTypeNotificationId));
            if (openAction || isSticky || isReminderExpired) {
                // A type that is open or expired is left out of the count even if it is also
                // sticky.
                if (!openAction && !isReminderExpired) notificationsCount++;
                int countToShow = countMap.containsKey(daType) ? countMap.get(daType) : 0;

                String notificationHash = NotificationsStatic.buildNotificationHash(baby, lastDA, daType, countToShow);
                // The notification is reposted only when its hash calls for an update. The expired
                // id is removed only after a post, so it stays pending until one happens.
                if (notificationsMgr.needsNotificationUpdate(notificationHash, daTypeNotificationId)) {
                    notificationsMgr.showDaNotification(
                        baby,
                        lastDA,
                        daType,
                        countToShow,
                        daTypeNotificationId,
                        notificationHash,
                        daTypes.indexOf(daType),
                        expiredReminderIds
                    );
                    removeExpiredId(daTypeNotificationId);
                }
                // Added whether or not it was reposted, so the cleanup step keeps an unchanged
                // notification.
                this.notificationIds.add(daTypeNotificationId);
            }
        }
        // The group summary is handled only on API 24 and up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            int summaryNotificationId = baby.getUid().hashCode();
            if (notificationsCount > 2) {
                showStickyBabySummary(baby, summaryNotificationId);
            } else if (notificationsMgr.isNotificationActive(summaryNotificationId)) {
                notificationsMgr.notificationManager.cancel(summaryNotificationId);
                notifyBabyTypes(baby, daTypes, countMap, lastDaMap);
            }
        }
    }

    private void showQuickAdd(Baby baby, Map<String, Integer> countMap, Map<String, DailyAction> lastDaMap) {
        int notificationId = NotificationsStatic.getDaTypeNotificationId(baby.getUid(), "quickAdd");
        // The hash covers the baby's whole counts and last-action state. An unchanged hash skips
        // rebuilding the custom view.
        String notificationHash = NotificationsStatic.buildStateHash(baby, lastDaMap, countMap);
        if (notificationsMgr.needsNotificationUpdate(notificationHash, notificationId)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApp.getInstance(), "channel_sticky");
            builder
                .setSmallIcon(R.drawable.png_more_white)
                .setGroup(baby.getUid())
                .setSortKey(String.valueOf(0))
                .setOngoing(true);
            RemoteViews remoteView = new QuickAddNotificationRemoteView(
                MyApp.getInstance().getPackageName(),
                baby,
                lastDaMap,
                countMap
            );
            builder.setCustomContentView(remoteView);
            notificationsMgr.notificationManager.notify(notificationId, builder.build());
            notificationsMgr.allNotificationsMap.put(notificationId, notificationHash);
        }
        // Recorded even when nothing was reposted, so cleanup leaves the row in place.
        notificationIds.add(notificationId);
    }

    private boolean isStopped() {
        return isCancelled() || finished;
    }

    @TargetApi(android.os.Build.VERSION_CODES.O)
    private void createStickyChannel() {
        CharSequence stickyName = MyApp.getInstance().getString(R.string.sticky_notifications);
        NotificationChannel stickyChannel = notificationsMgr.notificationManager.getNotificationChannel("channel_sticky");
        if (stickyChannel == null) {
            stickyChannel = new NotificationChannel(
                "channel_sticky",
                stickyName,
                NotificationManager.IMPORTANCE_LOW
            );
        } else {
            // Refreshing an existing channel lets a changed localized name take effect when it is
            // registered again.
            stickyChannel.setName(stickyName);
            stickyChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        }
        notificationsMgr.notificationManager.createNotificationChannel(stickyChannel);
    }

    @TargetApi(android.os.Build.VERSION_CODES.O)
    private void createRemindersChannel() {
        CharSequence remindersName = MyApp.getInstance().getString(R.string.reminders);
        NotificationChannel remindersChannel = notificationsMgr.notificationManager.getNotificationChannel("channel_reminders");
        if (remindersChannel == null) {
            remindersChannel = new NotificationChannel(
                "channel_reminders",
                remindersName,
                NotificationManager.IMPORTANCE_HIGH
            );
        } else {
            remindersChannel.setName(remindersName);
            remindersChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        }
        remindersChannel.enableLights(true);
        remindersChannel.setLightColor(ContextCompat.getColor(MyApp.getInstance(), R.color.default_ui_color));
        remindersChannel.enableVibration(true);
        // Per the Android API, the first value is the delay before vibrating and the rest
        // alternate between on and off durations, in milliseconds.
        remindersChannel.setVibrationPattern(new long[]{100, 200, 300});
        notificationsMgr.notificationManager.createNotificationChannel(remindersChannel);
    }

    private boolean isStickyEnabled(String babyUid, String daType) {
        return MyApp.getInstance().uiDataCtrl.isStickyNotificationEnabledForDaType(babyUid, daType);
    }

    /**
     * An action counts as open when its type has an end time but the latest action's end is still
     * 0, for example a feed that was started and not yet stopped.
     */
    private boolean isOpenAction(DailyAction lastDA, String daType) {
        return lastDA != null && DailyActionStatic.hasEndTime(daType) && lastDA.getEndMillis() == 0;
    }

    /**
     * Setting true during a pass makes the loops return early and the outer loop run a fresh pass.
     * Setting false before doInBackground starts skips the loop entirely.
     */
    public void setRepeat(boolean repeat) {
        AppLog.d("repeat: " + repeat);
        this.repeating = repeat;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        setFinished();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        setFinished();
    }

    public void setFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    private void showStickyBabySummary(Baby baby, int summaryNotificationId) {
        NotificationCompat.Builder babyNotificationBuilder = new NotificationCompat.Builder(
            MyApp.getInstance(),
            "channel_sticky"
        );
        babyNotificationBuilder
            .setSmallIcon(R.drawable.png_baby_room_white)
            .setSubText(baby.getName())
            .setColor(BabyStatic.getBabyUiColor(baby))
            .setGroup(baby.getUid())
            .setOngoing(true)
            .setGroupSummary(true);
        notificationsMgr.notificationManager.notify(summaryNotificationId, babyNotificationBuilder.build());
    }

    /**
     * Persists the smaller set right away, so a later run that stops early does not treat this
     * reminder as expired again.
     */
    private void removeExpiredId(int daTypeNotificationId) {
        expiredReminderIds.remove(String.valueOf(daTypeNotificationId));
        NotificationsPrefsMgr.getInstance().setNotificationsPrefStringSet(
            "expired_reminders_cache",
            expiredReminderIds
        );
    }
}
