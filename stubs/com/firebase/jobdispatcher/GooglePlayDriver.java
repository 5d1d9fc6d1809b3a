// Stand-in for firebase-jobdispatcher's GooglePlayDriver: instead of Google Play services it hands
// jobs to the main looper (android.os.Handler): a job runs when its execution window opens, waits
// for a network when it needs one, and is run again after its retry back-off when it asks to be.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver {

    private static final long NETWORK_RECHECK_MILLIS = 30000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Map<String, JobService> running = new HashMap<>();

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A job with the tag of a pending or running one replaces it only with replaceCurrent set;
     * otherwise the earlier one is kept.
     */
    void schedule(Job job) {
        synchronized (this) {
            if (!job.replaceCurrent && (pending.containsKey(job.tag) || running.containsKey(job.tag))) return;
        }
        cancel(job.tag);
        post(job, job.trigger.windowStart * 1000L);
    }

    private synchronized void post(final Job job, long delayMillis) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                start(job, this);
            }
        };
        pending.put(job.tag, start);
        handler.postDelayed(start, delayMillis);
    }

    private void start(Job job, Runnable start) {
        JobService service;
        synchronized (this) {
            if (pending.get(job.tag) != start) return;
            if (job.needsNetwork && !isNetworkConnected()) {
                // Rechecks every 30 s on the main looper, where Google Play services starts the
                // job once a network appears.
                handler.postDelayed(start, NETWORK_RECHECK_MILLIS);
                return;
            }
            pending.remove(job.tag);
            try {
                service = job.service.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.e("GooglePlayDriver", "Cannot create " + job.service.getName(), e);
                return;
            }
            service.driver = this;
            service.job = job;
            running.put(job.tag, service);
        }
        if (!service.onStartJob(job)) {
            finished(service, job, false);
        }
    }

    void finished(JobService service, Job job, boolean needsReschedule) {
        synchronized (this) {
            // A job cancelled or replaced while running reports to no one.
            if (running.get(job.tag) != service) return;
            running.remove(job.tag);
        }
        if (needsReschedule) {
            job.retries++;
            post(job, job.retryStrategy.backoffMillis(job.retries));
        }
    }

    /**
     * Drops the pending run of the tag; a running job is told through onStopJob.
     */
    void cancel(String tag) {
        final JobService service;
        synchronized (this) {
            Runnable start = pending.remove(tag);
            if (start != null) handler.removeCallbacks(start);
            service = running.remove(tag);
        }
        if (service != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    service.onStopJob(service.job);
                }
            });
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
