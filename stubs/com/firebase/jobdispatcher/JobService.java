// Stand-in for firebase-jobdispatcher's JobService: the work of a job. The stand-in's driver makes
// an instance for each run and calls onStartJob on the main thread; it is a plain class run in the
// app's process, not an Android service, so it needs no manifest entry.
package com.firebase.jobdispatcher;

public abstract class JobService {

    GooglePlayDriver driver;
    Job job;

    /**
     * Returns true while the work goes on in the background; jobFinished must then be called.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when the running job is cancelled.
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * May be called from any thread; needsReschedule runs the job again after its retry back-off.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // Parameters other than the Job given to onStartJob fail this cast, unlike the library.
        driver.finished(this, (Job) job, needsReschedule);
    }
}
