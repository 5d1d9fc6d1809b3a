/*
 * Runs scheduled background jobs only when a user is signed in and Firebase is reachable, and
 * leaves the real work to subclasses. onStartJob moves everything to a background executor and
 * returns true, so the dispatcher keeps the job open until jobFinished is called. The job
 * registers its tag with the connection manager and waits up to 30 seconds for a connection if
 * none is known. It then either runs doOnStartJob and finishes without retry, or finishes asking
 * to be rescheduled; the tag is removed in both branches.
 */
package com.ralrizo.babydaybook.jobs;

import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseConnectionMgr;
import com.ralrizo.babydaybook.log.AppLog;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BaseJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        AppLog.d("params: " + params);
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                if (!FirebaseAuthMgr.getInstance().isAuthenticated()) {
                    // The job returns before its tag is added, so no removeFromMap is needed on
                    // this path.
                    jobFinished(params, false);
                    return;
                }

                FirebaseConnectionMgr.getInstance().addToMap(getJobTagForFirebaseConnection());

                if (!MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished()) {
                    tryToEstablishConnectionToFirebase();
                }

                // The flag is read again because the listener in
                // tryToEstablishConnectionToFirebase may have set it while this thread waited.
                if (MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished()) {
                    doOnStartJob(params);
                    jobFinished(params, false);

                    FirebaseConnectionMgr.getInstance().removeFromMap(getJobTagForFirebaseConnection());
                } else {
                    // Passing true asks the dispatcher to reschedule the job using its retry
                    // strategy.
                    jobFinished(params, true);

                    FirebaseConnectionMgr.getInstance().removeFromMap(getJobTagForFirebaseConnection());
                }
            }
        });
        return true;
    }

    /**
     * Blocks on a one-count latch that opens when a snapshot reports connected or the listen is
     * cancelled. A false snapshot leaves the latch closed, so the wait runs to the 30-second
     * timeout. The listener is removed afterwards, even when the wait is interrupted.
     */
    protected void tryToEstablishConnectionToFirebase() {
        final CountDownLatch latch = new CountDownLatch(1);
        final ValueEventListener valueEventListener = MyApp.getInstance().nonUiDataCtrl.listenForFirebaseConnection(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                AppLog.d("connected: " + connected);
                if (connected) {
                    MyApp.getInstance().nonUiDataCtrl.setFirebaseConnectionEstablished(true);
                    latch.countDown();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                latch.countDown();
            }
        });

        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MyApp.getInstance().nonUiDataCtrl.stopListeningForFirebaseConnection(valueEventListener);
    }

    protected abstract void doOnStartJob(final JobParameters params);

    protected abstract String getJobTagForFirebaseConnection();

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
