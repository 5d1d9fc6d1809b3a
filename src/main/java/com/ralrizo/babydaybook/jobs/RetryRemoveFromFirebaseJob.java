/*
 * A persisted, network-bound background job that retries a removal from Firebase, with the data to
 * remove carried in its extras. On run it retries at once if the Firebase connection is known to
 * be up. Otherwise, for a signed-in user, it waits for one connection reading and then either
 * retries or schedules itself again. After a retry, runPendingJobs cancels each remaining job with
 * this tag and performs its removal in the background, so the whole queue drains together.
 */
package com.ralrizo.babydaybook.jobs;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Set;

public class RetryRemoveFromFirebaseJob extends Job {
    public static final String TAG = "retry_remove_from_firebase_job_tag";

    public static void runPendingJobs() {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                Set<JobRequest> pendingJobs = JobManager.instance().getAllJobRequestsForTag(RetryRemoveFromFirebaseJob.TAG);
                for (final JobRequest pendingJob : pendingJobs) {
                    // Checked again because a listed job may have run or been cancelled since the
                    // set was fetched.
                    if (JobManager.instance().getJobRequest(pendingJob.getJobId()) != null) {
                        // Cancelled before retrying so the scheduler does not also run the same
                        // extras later.
                        JobManager.instance().cancel(pendingJob.getJobId());
                        MyApp.getInstance().nonUiDataCtrl.retryRemoveFromFirebase(pendingJob.getExtras());
                    }
                }
            }
        });
    }

    public static void cancelAllJobs() {
        JobManager.instance().cancelAllForTag(TAG);
    }

    /**
     * Each call adds a separate job rather than replacing one, so several removals with different
     * extras can wait side by side; each becomes eligible 5 to 10 seconds after scheduling.
     */
    public static void scheduleJob(PersistableBundleCompat extras) {
        new JobRequest.Builder(TAG)
                .setExecutionWindow(5000L,
                        10000L)
                .setBackoffCriteria(AppConfig.isDeveloperMode() ? 10000L
                        //Shorter backoff in developer mode
                        : 60000L, JobRequest.BackoffPolicy.LINEAR)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true) //If device doesn't meet any requirement, job won't run
                .setPersisted(true)//Job is persisted even after device reboot
                .setUpdateCurrent(false) //Don't update current job, allow new job of same type
                .setExtras(extras)
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Job.Result onRunJob(Params params) {
        AppLog.d("params: " + params);

        // When the connection is already known to be up, this job's removal runs and the rest of
        // the queue is flushed.
        if (MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished()) {
            MyApp.getInstance().nonUiDataCtrl.retryRemoveFromFirebase(params.getExtras());
            RetryRemoveFromFirebaseJob.runPendingJobs();
        } else if (FirebaseAuthMgr.getInstance().isAuthenticated()){
            MyApp.getInstance().nonUiDataCtrl.listenForFirebaseConnection(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The listener removes itself so it reacts to a single connection reading
                    // only.
                    dataSnapshot.getRef().removeEventListener(this);
                    boolean isConnectedToFirebase = dataSnapshot.getValue(Boolean.class);
                    AppLog.d("isConnectedToFirebase: " + isConnectedToFirebase);
                    MyApp.getInstance().nonUiDataCtrl.updateFirebaseConnectionStatus(isConnectedToFirebase);

                    if (isConnectedToFirebase) {
                        MyApp.getInstance().nonUiDataCtrl.retryRemoveFromFirebase(params.getExtras());
                        RetryRemoveFromFirebaseJob.runPendingJobs();
                    } else {
                        // Still offline, so the same extras are scheduled again and will wait for
                        // a network connection.
                        scheduleJob(params.getExtras());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Every branch reports SUCCESS, so a further attempt happens only through the explicit
        // reschedule above, never through the backoff setting.
        return Job.Result.SUCCESS;
    }
}
