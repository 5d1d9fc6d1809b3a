/*
 * Gives the job library a new job instance for each known tag; any other tag yields null, so no
 * job is created for it.
 */
package com.ralrizo.babydaybook.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobsCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        Job job = null;
        switch (tag) {
            case SyncWithResetSvtJob.TAG:
                job = new SyncWithResetSvtJob();
                break;
            case RetryRemoveFromFirebaseJob.TAG:
                job = new RetryRemoveFromFirebaseJob();
                break;
            default:
                break;
        }

        return job;
    }
}
