/*
 * Keeps the Firebase Realtime Database online only while at least one tag is registered and going
 * online is allowed. Callers add a tag in addToMap when they need the connection and remove it in
 * removeFromMap when they are done. The first tag brings the connection online, and removing the
 * last one schedules going offline 15 seconds later on the slow thread's handler. The online flag
 * makes repeated goOnline and goOffline calls do nothing.
 */
package com.ralrizo.babydaybook.data.firebase;

import android.os.Handler;
import android.text.format.DateUtils;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.ConcurrentHashMap;

public class FirebaseConnectionMgr {

    //Supported tags
    public static final String TAG_SYNC_MISSING = "TAG_SYNC_MISSING";
    public static final String TAG_DECLINE_INVITE = "TAG_DECLINE_INVITE";
    public static final String TAG_ACCEPT_INVITE = "TAG_ACCEPT_INVITE";
    public static final String TAG_SYNC_WITH_RESET_SVT = "TAG_SYNC_WITH_RESET_SVT";
    public static final String TAG_RETRY_REMOVE_JOB = "TAG_RETRY_REMOVE_JOB";
    public static final String TAG_APP_VISIBLE = "TAG_APP_VISIBLE";
    public static final String TAG_ACTIVE_UI_LISTENERS = "TAG_ACTIVE_UI_LISTENERS";


    private final FirebaseDatabase database;
    private final Handler handler;

    /**
     * Checks the tags again when it runs, because a tag added while still online does not cancel
     * this pending runnable, and the connection must then stay up.
     */
    private Runnable goOfflineRunnable = new Runnable() {
        @Override
        public void run() {
            if (tags.isEmpty()) {
                goOffline();
            }
        }
    };

    private static FirebaseConnectionMgr instance = new FirebaseConnectionMgr();

    private ConcurrentHashMap<String, Boolean> tags = new ConcurrentHashMap<>();

    private boolean online;
    private boolean goOnlineAllowed;

    private FirebaseConnectionMgr() {
        database = MyApp.getInstance().nonUiDataCtrl.getFirebaseDatabase();
        handler = new Handler(MyApp.getInstance().slowThread.getLooper());
        // The starting permission follows whether a Firebase user already exists when this
        // singleton is created.
        goOnlineAllowed = FirebaseAuthMgr.getInstance().isAuthenticated();
    }

    public static FirebaseConnectionMgr getInstance() {
        return instance;
    }

    public boolean isGoOnlineAllowed() {
        return goOnlineAllowed;
    }

    /**
     * Applies at once: when going online is not allowed or no tags are registered, the connection
     * goes offline immediately with no delay; otherwise it goes online.
     */
    public void setGoOnlineAllowed(boolean goOnlineAllowed) {
        this.goOnlineAllowed = goOnlineAllowed;

        if (!goOnlineAllowed || tags.isEmpty()) {
            goOffline();
        } else {
            goOnline();
        }
    }

    public void addToMap(String tag) {
        // goOnline is called only for the first tag. If going online is not allowed, the tag is
        // still recorded but the connection stays offline until setGoOnlineAllowed(true).
        if (isGoOnlineAllowed() && tags.isEmpty()) {
            goOnline();
        }
        tags.put(tag, true);
        AppLog.d("tag: " + tag + ", map.size(): " + tags.size()); //tags are concurrent, so be sure to call method after put to see correct size
    }

    public void removeFromMap(String tag) {
        tags.remove(tag);
        // Going offline is only scheduled, not done at once, so a tag added within 15 seconds
        // keeps the connection up.
        if (tags.isEmpty() && online) {
            scheduleGoOffline();
        }
        AppLog.d("tag: " + tag + ", map.size(): " + tags.size()); //tags are concurrent, so be sure to call method after remove to see correct size
    }

    private void goOffline() {
        if (!online) return;

        database.goOffline();
        MyApp.getInstance().nonUiDataCtrl.setFirebaseConnectionEstablished(false);
        online = false;
        AppLog.d("");
    }

    private void goOnline() {
        if (online) return;

        // Cancels any pending delayed offline call so that it cannot cut a connection that has
        // just been reopened.
        handler.removeCallbacks(goOfflineRunnable);
        database.goOnline();
        MyApp.getInstance().uiDataCtrl.addSignedInUserSessionToConnections();
        online = true;
        AppLog.d("");
    }

    private void scheduleGoOffline() {
        handler.removeCallbacks(goOfflineRunnable);
        handler.postDelayed(goOfflineRunnable, 15 * DateUtils.SECOND_IN_MILLIS); //Keep connection online for some time
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the online and offline
     * decisions.
     */
    public ConcurrentHashMap<String, Boolean> getMap() {
        return tags;
    }

}
