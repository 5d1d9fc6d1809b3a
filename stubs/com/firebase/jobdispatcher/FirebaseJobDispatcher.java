// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: builds jobs and hands them to the
// driver, which schedules and runs them.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Scheduling on the main looper cannot fail, so this never throws.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    /**
     * Returns nothing, where the library's cancel returns a result code.
     */
    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
