/*
 * Makes the app's asynchronous data layer predictable in Robolectric tests. flush posts a marker
 * to each data handler and waits for it, blocks the background pool with barrier tasks, then idles
 * the main looper. It repeats this so that work posted by earlier work also runs. The save helpers
 * write through UiDataCtrl and flush, so a test can read SQLite on the next line. The home helpers
 * skip the intro, and EventRecorder collects EventBus events for counting.
 */
package com.ralrizo.babydaybook.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/** Waits for the data controllers' threads and the live data loads, then runs what they posted to the main looper. */
public class DataTestUtil {

    public static void flush() {
        // Three rounds, because a stage can queue work on another stage: a data handler may post
        // to the main looper, which may post back to a handler.
        for (int i = 0; i < 3; i++) {
            UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
            await(ctrl.dataHandler);
            await(ctrl.handler);
            await(MyApp.getInstance().nonUiDataCtrl.dataHandler);
            // The boolean result is ignored here, so flush carries on even if loads are still
            // running. flushLoads is the variant that fails in that case.
            awaitLoads(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A Handler runs its messages in order, so once this marker counts down, every message posted
     * before it without a delay has run. After 10 s the wait gives up silently, because the
     * latch's result is not checked.
     */
    private static void await(Handler handler) {
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Wrapped so that callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    /** Saves a baby through the app's controller and waits until it is stored. */
    public static Baby saveBaby(String name, String gender) {
        Baby baby = new Baby();
        // The uid comes from the name, so "Mia" becomes "mia_uid", and the cloud paths in
        // SaveToCloudTest rely on that.
        baby.setUid(name.toLowerCase() + "_uid");
        baby.setName(name);
        baby.setGender(gender);
        // The birthday is midnight 30 days ago, so saveGrowth with day 30 falls on today.
        baby.setBirthdayMillis(DateTime.now().withTimeAtStartOfDay().minusDays(30).getMillis());
        baby.setUiColorCode("#3F51B5");
        MyApp.getInstance().uiDataCtrl.updateOrCreateBaby(baby);
        flush();
        return baby;
    }

    /** Starts the home screen, past the intro, for the first stored baby. */
    public static ActivityController<AppMainActivity> startHome() {
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);
        // setup() takes the activity through create, start and resume. The flush then lets its
        // data loads and posted work finish.
        ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class).setup();
        flush();
        return home;
    }

    /** Starts the home screen for the first stored baby and clicks one of its views (e.g. a date bar button). */
    public static ActivityController<AppMainActivity> startHomeAndClick(int viewId) {
        ActivityController<AppMainActivity> home = startHome();
        // The screen's data must be loaded before the click, or the view may act on empty state.
        flushLoads();
        home.get().findViewById(viewId).performClick();
        return home;
    }

    /** Saves a measurement taken the given number of days after the baby's birthday (kg and cm). */
    public static Growth saveGrowth(Baby baby, int day, double weight, double height, double headSize) {
        Growth growth = new Growth();
        growth.setUid(baby.getUid() + "_growth_" + day);
        growth.setBabyUid(baby.getUid());
        growth.setDateMillis(new DateTime(baby.getBirthdayMillis()).plusDays(day).getMillis());
        growth.setWeight(weight);
        growth.setHeight(height);
        growth.setHeadSize(headSize);
        growth.setNotes("");
        MyApp.getInstance().uiDataCtrl.updateOrCreateGrowth(growth);
        flush();
        return growth;
    }

    /** A daily action of the baby lasting the given minutes (0: no end time), not yet saved. */
    public static DailyAction dailyAction(Baby baby, String type, DateTime start, int minutes) {
        // The uid is the type plus the start millis, so two actions of one type with the same
        // start share a uid.
        DailyAction da = new DailyAction(type + "_" + start.getMillis(), baby.getUid());
        da.setType(type);
        da.setStartMillis(start.getMillis());
        // An end of 0 is what DailyActionTimerTest reads as a running action.
        da.setEndMillis(minutes == 0 ? 0 : start.plusMinutes(minutes).getMillis());
        return da;
    }

    /** Saves daily actions through the app's controller and waits until they are stored. */
    public static void saveDailyActions(DailyAction... das) {
        // One flush covers all the saves.
        for (DailyAction da : das) MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(da);
        flush();
    }

    /**
     * flush(), also waiting for the live data loads on ExecutorMgr's pool: once one barrier task
     * holds each of its threads, every load queued before has finished.
     */
    public static void flushLoads() {
        for (int i = 0; i < 3; i++) {
            if (!awaitLoads(10)) throw new RuntimeException("live data loads still running");
            flush();
        }
    }

    /** True once one barrier task holds each thread of ExecutorMgr's pool, within the seconds given. */
    private static boolean awaitLoads(int seconds) {
        // The barrier has one party per assumed pool thread plus this caller. It trips only when
        // all these tasks run at once, which means every load queued ahead of them has left the
        // pool.
        int threads = Runtime.getRuntime().availableProcessors();
        final CyclicBarrier barrier = new CyclicBarrier(threads + 1);
        for (int t = 0; t < threads; t++) {
            ExecutorMgr.getInstance().executeInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A timeout or broken barrier is swallowed, so a failed wait just frees
                        // that pool thread.
                        barrier.await(10, TimeUnit.SECONDS);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        try {
            // If this times out the barrier breaks, which releases every task still waiting. The
            // caller then gets false.
            barrier.await(seconds, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Records every event posted on the default EventBus from its creation on. */
    public static class EventRecorder {
        public final List<Object> events = new ArrayList<>();

        public EventRecorder() {
            // Registered on construction, so events posted earlier are missed. That is why tests
            // create it after their setup.
            EventBus.getDefault().register(this);
        }

        /**
         * Taking Object means EventBus, with its default event inheritance, delivers every posted
         * event here.
         */
        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }

        /**
         * Keeps the posting order and includes subclasses of the type.
         */
        public <T> List<T> of(Class<T> type) {
            List<T> list = new ArrayList<>();
            for (Object event : events) {
                if (type.isInstance(event)) list.add(type.cast(event));
            }
            return list;
        }
    }
}
