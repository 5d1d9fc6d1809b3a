/*
 * Holds the per-screen ad hooks of a BaseActivity. Each hook only writes a debug line naming the
 * activity. showBanner and displayInterstitial also log isAllowed, which combines the app-wide
 * adsReady flag with the pro setting.
 */
package com.ralrizo.babydaybook.base.activities;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

/**
 * Ad hooks of a screen: pause() on focus lost, destroy() on destroy, resume() on focus gained,
 * showBanner() to show or hide the banner, displayInterstitial() after a daily action is saved. No ad network is built
 * in, so nothing is ever shown; the hooks only log what would be allowed.
 */
public class Ads {

    /**
     * Used only to name the screen in the log lines.
     */
    private final BaseActivity activity;

    public Ads(BaseActivity activity) {
        this.activity = activity;
    }

    public void pause() {
        AppLog.d("pause: " + activity.getLocalClassName());
    }

    public void destroy() {
        AppLog.d("destroy: " + activity.getLocalClassName());
    }

    public void resume() {
        AppLog.d("resume: " + activity.getLocalClassName());
    }

    /**
     * A banner is allowed only once ads are ready and pro is off.
     */
    public void showBanner() {
        AppLog.d("banner allowed: " + isAllowed() + ", no ad network: nothing shown");
    }

    public void displayInterstitial() {
        AppLog.d("interstitial allowed: " + isAllowed() + ", no ad network: nothing shown");
    }

    private boolean isAllowed() {
        // Both conditions are read on every call, so a change to the pro setting shows at the next
        // check without a new Ads object.
        return MyApp.getInstance().adsReady && !PrefsMgr.getInstance().isProOn();
    }
}
