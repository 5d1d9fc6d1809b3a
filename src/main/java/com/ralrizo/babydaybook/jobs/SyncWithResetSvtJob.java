/*
 * Schedules and runs one pending background job that calls syncSqliteDataWithResetSvtToFirebase
 * once Firebase is reachable. When it runs, it syncs at once if the connection is known to be up.
 * Otherwise, for a signed-in user, it waits on the connection status and then syncs or schedules
 * itself again. runPendingJob skips the wait by cancelling any pending job and syncing right away.
 */
package com.ralrizo.babydaybook.jobs;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class SyncWithResetSvtJob extends Job {
    public static final String TAG = "sync_with_reset_svt_job_tag";

    public static void runPendingJob() {
        // Cancelling first keeps a still-scheduled job from repeating the sync that follows.
        JobManager.instance().cancelAllForTag(TAG);
        MyApp.getInstance().uiDataCtrl.syncSqliteDataWithResetSvtToFirebase();
    }

    public static void cancelJob() {
        JobManager.instance().cancelAllForTag(TAG);
    }

    /**
     * Because the current job is updated, repeated calls leave at most one pending job with this
     * tag; no extras are needed since the sync takes no input.
     */
    public static void scheduleJob() {
        new JobRequest.Builder(TAG)
                .setExecutionWindow(5000L,
                        10000L)
                .setBackoffCriteria(AppConfig.isDeveloperMode() ? 10000L
                        //Shorter backoff in developer mode
                        : 60000L, JobRequest.BackoffPolicy.LINEAR)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true) //If device doesn't meet any requirement, job won't run
                .setPersisted(true)//Job is persisted even after device reboot
                .setUpdateCurrent(true) //Update current job, don't allow new job of same type
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Job.Result onRunJob(Params params) {
        AppLog.d("params: " + params);

        if (MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished()) {
            MyApp.getInstance().uiDataCtrl.syncSqliteDataWithResetSvtToFirebase();
        } else if (FirebaseAuthMgr.getInstance().isAuthenticated()){
            MyApp.getInstance().nonUiDataCtrl.listenForFirebaseConnection(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The reading is recorded in nonUiDataCtrl as well, so later runs can take the
                    // fast path through isConnectionToFirebaseEstablished.
                    boolean isConnectedToFirebase = dataSnapshot.getValue(Boolean.class);
                    AppLog.d("isConnectedToFirebase: " + isConnectedToFirebase);

                    MyApp.getInstance().nonUiDataCtrl.updateFirebaseConnectionStatus(isConnectedToFirebase);
                    if (isConnectedToFirebase) {
                        MyApp.getInstance().uiDataCtrl.syncSqliteDataWithResetSvtToFirebase();
                    } else {
                        // Rescheduling replaces any pending job with this tag, so a slow
                        // connection still leaves only one job queued.
                        scheduleJob();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // SUCCESS is returned in every branch, so any retry comes from the reschedule above rather
        // than from backoff.
        return Result.SUCCESS;
    }
}
