/*
 * Tracks one sync task and one notifications task, each in its own field, and starts them on the
 * shared ExecutorMgr pool. A task counts as running while its status is not FINISHED and it has
 * not been marked finished. Cancelling therefore frees the slot at once, without waiting for the
 * task to wind down.
 */
package com.ralrizo.babydaybook;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ralrizo.babydaybook.data.SyncMissingDataAsync;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.DaNotificationsAsync;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;

import java.util.Set;

public class AsyncsMgr {

    private static AsyncsMgr instance = new AsyncsMgr();

    private SyncMissingDataAsync syncMissingDataAsync;
    private DaNotificationsAsync daNotificationsAsync;

    private AsyncsMgr() {
        AppLog.d("");
    }

    public static AsyncsMgr getInstance() {
        return instance;
    }

    /**
     * Null or FINISHED means not running. PENDING and RUNNING both count, so a task still queued
     * behind others on the pool blocks a new start.
     */
    public static boolean isAsyncRunning(AsyncTask<Object, String, Boolean> async) {
        return async != null && async.getStatus() != AsyncTask.Status.FINISHED;
    }

    public void executeIfNotRunningSyncMissingDataAsync(@Nullable Set<String> babyFirebaseIds) {
        // With no Firebase connection or no internet this returns without starting anything, and
        // babyFirebaseIds from this call are dropped.
        if (!MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished() ||
                !NetworkStateMgr.getInstance().isConnectedToInternet()) {
            return;
        }

        if (isSyncMissingDataAsyncRunning()) {
            return;
        }

        syncMissingDataAsync = new SyncMissingDataAsync(babyFirebaseIds);
        syncMissingDataAsync.executeOnExecutor(ExecutorMgr.getInstance().getExecutor());
    }

    public void cancelSyncMissingDataAsync() {
        if (syncMissingDataAsync != null) {
            syncMissingDataAsync.cancel(true);
            // cancel(true) only requests an interrupt. Marking the task finished makes
            // isSyncMissingDataAsyncRunning false right away, so a new sync can start before the
            // old task's status turns FINISHED.
            syncMissingDataAsync.setFinished();
        }
    }

    public boolean isSyncMissingDataAsyncRunning() {
        return isAsyncRunning(syncMissingDataAsync) && !syncMissingDataAsync.isFinished();
    }

    public void executeDaNotificationsAsync(NotificationsMgr notificationsMgr) {
        if (isAsyncRunning(daNotificationsAsync) &&
                !daNotificationsAsync.isFinished()) {
            // A run already in progress gets the repeat flag instead of a second task. The
            // notificationsMgr passed in this call is not used.
            daNotificationsAsync.setRepeat(true);

        } else {
            // Reached when the old task is null, FINISHED or marked finished. Cancelling first
            // also requests a stop for one that is marked but still running.
            cancelDaNotificationsAsync();

            daNotificationsAsync = new DaNotificationsAsync(notificationsMgr);
            daNotificationsAsync.executeOnExecutor(ExecutorMgr.getInstance().getExecutor());
        }
    }

    public void cancelDaNotificationsAsync() {
        if (daNotificationsAsync != null) {
            daNotificationsAsync.cancel(true);
            daNotificationsAsync.setFinished();
        }
    }
}
