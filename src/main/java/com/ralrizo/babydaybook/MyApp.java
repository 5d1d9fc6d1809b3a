/*
 * Sets up the application and tracks whether it is visible. onCreate runs once per process and, in
 * a fixed order, installs the indexed EventBus, starts the background looper, runs log cleanup and
 * preference upgrades, and builds the job dispatcher and both data controllers over one shared
 * DataAdapters. It then creates the remote config and notification singletons and registers for
 * activity lifecycle callbacks. Those callbacks count started activities: the first start adds the
 * Firebase visibility tag and UI listeners, and the last stop removes them. Other classes reach
 * this shared state through getInstance and the public fields.
 */
package com.ralrizo.babydaybook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Process;
import android.support.v7.app.AppCompatDelegate;
import android.webkit.WebView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralrizo.babydaybook.data.DataAdapters;
import com.ralrizo.babydaybook.data.NonUiDataCtrl;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.firebase.FirebaseConnectionMgr;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.log.LogToFileMgr;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.prefs.prefsupgrades.PrefsUpgrade;

import net.danlew.android.joda.JodaTimeAndroid;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: builds the data layer and the app-wide singletons once, and tracks whether any
 * activity is on screen.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned at the start of onCreate, so getInstance returns null until then.
     */
    private static MyApp instance;

    public UiDataCtrl uiDataCtrl;
    public NonUiDataCtrl nonUiDataCtrl;
    /**
     * Background looper for slow database and Firebase work.
     */
    public HandlerThread slowThread;
    public FirebaseJobDispatcher dispatcher;
    /**
     * Polled by BaseActivity before it shows the banner. There is no ad SDK to wait for, so it is
     * set once the app has started.
     */
    public boolean adsReady;

    /**
     * Number of activities between onStart and onStop. When one activity opens another, the new
     * one starts before the old one stops, so the count goes 1, 2, 1 and never touches zero.
     */
    private int startedActivitiesCount;
    /**
     * Ensures setupWebView creates its throwaway WebView at most once per process.
     */
    private boolean webViewSetUp;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Joda-Time zone data must be loaded before any DateTime is built.
        JodaTimeAndroid.init(this);

        // Must come before the first EventBus.getDefault(), which would create a bus without the
        // index.
        EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();

        // Background priority keeps slow work from competing with the main thread; the thread must
        // be started before its looper can be used.
        slowThread = new HandlerThread("slowThread", Process.THREAD_PRIORITY_BACKGROUND);
        slowThread.start();

        // Cleans the log folder in every flavor; logcat is written to it only in the log flavor.
        new LogToFileMgr();

        new PrefsUpgrade();

        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        // One DataAdapters instance is shared by both controllers, so the UI and non-UI paths work
        // on the same adapters.
        DataAdapters dataAdapters = new DataAdapters(this);
        uiDataCtrl = new UiDataCtrl(dataAdapters);
        nonUiDataCtrl = new NonUiDataCtrl(dataAdapters);

        // Called only so that the singleton is created at startup.
        RemoteConfigMgr.getInstance();
        // Registers for data events and shows the ongoing notifications.
        NotificationsMgr.getInstance();

        // Registered only after uiDataCtrl exists, because onActivityStarted uses it.
        registerActivityLifecycleCallbacks(this);
        // Set last, so the banner check sees true only after all of the setup above has run.
        adsReady = true;
        AppLog.d("");
    }

    /**
     * Because it is derived from the started-activity count, it stays true while the user moves
     * between the app's own activities.
     */
    public boolean isAppVisible() {
        return startedActivitiesCount > 0;
    }

    /**
     * The first WebView created resets the process locale on Android N and later, so one is
     * created and dropped before the app locale is applied.
     */
    public void setupWebView() {
        // The flag is set before the attempt, so a WebView that fails to build is not retried on
        // later calls.
        if (webViewSetUp) return;
        webViewSetUp = true;
        try {
            new WebView(this).destroy();
        } catch (Exception e) {
            // The failure is only logged, and the caller carries on without the workaround.
            AppLog.e("Exception: " + e);
        }
    }

    public void setupDayNightMode(Context context) {
        int mode = PrefsMgr.getInstance().isPrefNightModeEnabled() ?
                AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        // The current default is compared first, so it is written and logged only when the
        // preference differs from it.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppLog.d("context: " + context + ", mode: " + mode);
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    /**
     * While an activity is started the app holds a Firebase connection tag and the UI listeners;
     * both are dropped when the last one stops.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the block runs only on the change from 0 to 1.
        if (startedActivitiesCount++ == 0) {
            AppLog.d("App visible");
            FirebaseConnectionMgr.getInstance().addToMap(FirebaseConnectionMgr.TAG_APP_VISIBLE);
            uiDataCtrl.addFirebaseUiListeners();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: the block runs only when the count drops to 0. The listeners are removed
        // before the tag, the reverse of the start order.
        if (--startedActivitiesCount == 0) {
            AppLog.d("App hidden");
            uiDataCtrl.removeFirebaseUiListeners();
            FirebaseConnectionMgr.getInstance().removeFromMap(FirebaseConnectionMgr.TAG_APP_VISIBLE);
        }
    }

    /**
     * Unused lifecycle callbacks; only start and stop affect visibility.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
