/*
 * Schedules and cancels one dispatcher job under a fixed tag. When the job runs, the base class
 * first confirms sign-in and a Firebase connection, then it calls syncDataWithResetSvtToFirebase
 * on the UI data controller.
 */
package com.ralrizo.babydaybook.jobs;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.MyApp;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class SyncWithResetSvtJobService extends BaseJobService {

    public static final String TAG = "sync_with_reset_svt_job_service_tag";

    public static void cancelJob() {
        MyApp.getInstance().dispatcher.cancel(TAG);
    }

    /**
     * Any pending job with the same tag is replaced, so repeated calls leave a single job. It
     * carries no extras, fires 5 to 10 seconds later on any network, and retries linearly in the
     * dev flavor and exponentially otherwise.
     */
    public static void scheduleJob() {
        Job job = MyApp.getInstance().dispatcher.newJobBuilder()
                .setService(SyncWithResetSvtJobService.class)
                .setTag(TAG)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(5, 10))
                .setRetryStrategy(AppConfig.isFlavorDev() ? RetryStrategy.DEFAULT_LINEAR : RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setReplaceCurrent(true)
                .build();
        MyApp.getInstance().dispatcher.mustSchedule(job);
    }

    @Override
    protected void doOnStartJob(JobParameters params) {
        // The base class calls jobFinished only after this call returns.
        MyApp.getInstance().uiDataCtrl.syncDataWithResetSvtToFirebase();
    }

    @Override
    protected String getJobTagForFirebaseConnection() {
        return "TAG_SYNC_WITH_RESET_SVT";
    }
}
