/*
 * Keeps a persistent queue of pending Firebase deletions and replays it. Pending items live in a
 * Bundle keyed by uid, with each item's JSON as the value. The same map is mirrored into a cached
 * preference and split across numbered dispatcher jobs of at most 30 items each. The job count is
 * stored so cancelJobs can find those jobs. runPendingJobsInBackground replays the whole cache,
 * while a dispatched job replays its own extras; both reschedule whatever is left if the
 * connection drops partway through.
 */
package com.ralrizo.babydaybook.jobs;

import android.os.Bundle;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.FirebaseConnectionMgr;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryRemoveFromFirebaseJobService extends BaseJobService {

    /**
     * Preference key for the pending map, stored as a JSON object from uid to item JSON.
     */
    private static final String CACHED_JSON_EXTRAS_PREF = "retry_remove_job_service_cache";
    /**
     * Number of numbered jobs last scheduled; cancelJobs cancels tags 1 through this value.
     */
    private static final String PREF_JOB_COUNT = "retry_remove_jobs_count";
    private static final int MAX_ITEMS = 30;

    public static void runPendingJobsInBackground() {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                AppLog.d("");
                Bundle bundle = loadPendingBundle();
                if (bundle != null) {
                    // The jobs are cancelled first because the cached bundle already holds every
                    // item they carry.
                    cancelJobs();

                    FirebaseConnectionMgr.getInstance().addToMap("TAG_RETRY_REMOVE_JOB");

                    boolean allProcessed = processPendingItems(bundle);

                    if (!allProcessed) {
                        scheduleRetryJobs(bundle);
                    }

                    FirebaseConnectionMgr.getInstance().removeFromMap("TAG_RETRY_REMOVE_JOB");
                }
            }
        });
    }

    private static Bundle loadPendingBundle() {
        String prefJson = CachedPrefsMgr.getInstance().getCachedPrefString(CACHED_JSON_EXTRAS_PREF);
        AppLog.d("json: " + prefJson);
        // A missing entry yields null, so callers skip processing. Malformed JSON yields an empty
        // or partly filled bundle instead.
        if (prefJson == null) {
            return null;
        } else {
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(prefJson);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is cast to String, so values must be the JSON strings that
                    // saveCachedBundle wrote.
                    bundle.putString(key, (String) json.get(key));
                }
            } catch (JSONException e) {
                AppLog.e("JSONException: " + e);
            }

            return bundle;
        }
    }

    private static void saveCachedBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
                AppLog.e("JSONException: " + e);
            }
        }
        String prefJson = json.toString();

        AppLog.d("json: " + prefJson);
        CachedPrefsMgr.getInstance().setCachedPrefString(CACHED_JSON_EXTRAS_PREF, prefJson);
    }

    public static void cancelJobs() {
        // Tags are numbered from 1, matching scheduleRetryJobs. Resetting the count to 0 makes a
        // second call cancel nothing.
        int newJobsCount = CachedPrefsMgr.getInstance().getCachedPrefInt(PREF_JOB_COUNT);
        if (newJobsCount > 0) {
            for (int i = 1; i <= newJobsCount; i++) {
                MyApp.getInstance().dispatcher.cancel("retry_remove_from_firebase_job_service_tag" + i);
            }
            CachedPrefsMgr.getInstance().setCachedPrefInt(PREF_JOB_COUNT, 0);
        }
    }

    public static void scheduleJob(RemoveFromFirebaseItem item) {
        Bundle bundle = new Bundle();
        // The bundle is keyed by uid, so an item with the same uid as a cached one is overwritten
        // by the cached value during the merge.
        bundle.putString(item.getUid(), item.toJsonString());

        scheduleRetryJobs(bundle);
    }

    private static void scheduleRetryJobs(Bundle bundle) {
        Bundle cachedBundle = loadPendingBundle();
        if (cachedBundle != null) {
            bundle.putAll(cachedBundle);
        }

        // With 65 merged items, jobs 1 and 2 get 30 each, job 3 gets 5, and the stored count is 3.
        // With exactly 60 items, the check against size minus one stops j from advancing after the
        // final full chunk, so the count is 2. An empty bundle schedules nothing but still stores
        // 1.
        int i = 0;
        int j = 1;
        Bundle newBundle = new Bundle();
        for (String key : bundle.keySet()) {
            newBundle.putString(key, (String) bundle.get(key));
            if (newBundle.size() == MAX_ITEMS) {
                scheduleRetryJob(newBundle, j);
                newBundle.clear();
                if (i < bundle.size() - 1) {
                    j++;
                }
            }
            i++;
        }
        if (newBundle.size() > 0) {
            scheduleRetryJob(newBundle, j);
        }

        // The full merged set is cached, not any single chunk.
        saveCachedBundle(bundle);

        CachedPrefsMgr.getInstance().setCachedPrefInt(PREF_JOB_COUNT, j);
    }

    private static void scheduleRetryJob(Bundle bundle, int jobNumber) {
        // Each chunk has its own tag, and replaceCurrent swaps out a pending job with the same
        // tag. Each job fires 5 to 10 seconds after scheduling on any network and persists with a
        // FOREVER lifetime.
        Job job = MyApp.getInstance().dispatcher.newJobBuilder()
                .setService(RetryRemoveFromFirebaseJobService.class)
                .setTag("retry_remove_from_firebase_job_service_tag" + jobNumber)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(5, 10))
                .setRetryStrategy(AppConfig.isFlavorDev() ? RetryStrategy.DEFAULT_LINEAR : RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setReplaceCurrent(true)
                .setExtras(bundle)
                .build();
        MyApp.getInstance().dispatcher.mustSchedule(job);
    }

    private static boolean processPendingItems(Bundle bundle) {
        // A null bundle counts as fully processed. Otherwise items are deleted one at a time while
        // the connection flag stays set, and each handled uid is dropped from both the passed
        // bundle and the cached copy. On a lost connection the method returns false, leaving only
        // the unhandled items in the bundle.
        if (bundle == null) return true;

        boolean allProcessed = true;
        Bundle cachedBundle = loadPendingBundle();
        // The loop iterates over a copy of the keys because entries are removed from the bundle
        // inside it.
        Set<String> uids = new HashSet<>(bundle.keySet());
        for (String uid : uids) {
            if (!MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished()) {
                allProcessed = false;
                break;
            }

            String jsonString = bundle.getString(uid, null);
            RemoveFromFirebaseItem item = RemoveFromFirebaseItem.fromJsonString(jsonString);

            MyApp.getInstance().nonUiDataCtrl.retryRemoveFromFirebase(item);

            bundle.remove(uid);

            if (cachedBundle != null) {
                cachedBundle.remove(uid);
            }

            AppLog.d("removed item uid: " + uid);
        }

        // The cache is saved even after an early break, so items that were already handled are not
        // replayed.
        if (cachedBundle != null) {
            saveCachedBundle(cachedBundle);
        }

        return allProcessed;
    }

    @Override
    protected void doOnStartJob(JobParameters params) {
        Bundle bundle = params.getExtras();
        boolean allProcessed = processPendingItems(bundle);

        if (!allProcessed) {
            // Leftovers are merged with the cache and all jobs are renumbered from 1.
            scheduleRetryJobs(bundle);
        }
    }

    @Override
    protected String getJobTagForFirebaseConnection() {
        // This is the same tag that runPendingJobsInBackground registers.
        return "TAG_RETRY_REMOVE_JOB";
    }
}
