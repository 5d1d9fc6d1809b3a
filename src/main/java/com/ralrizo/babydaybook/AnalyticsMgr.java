package com.ralrizo.babydaybook;

import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsMgr {

	/**
	 * Created eagerly when the class loads, so the constructor's Firebase lookup and pro-status
	 * event run once, on first use of AnalyticsMgr.
	 */
	private static AnalyticsMgr instance = new AnalyticsMgr();
	private Tracker tracker;
	private FirebaseAnalytics firebaseAnalytics;

	public AnalyticsMgr() {
		firebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.getInstance());
		logProStatus();
	}

	public static AnalyticsMgr getInstance() {
		return instance;
	}

	/**
	 * Synchronized so concurrent first calls build only one Tracker; later calls return the cached
	 * one.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(MyApp.getInstance());

			tracker = analytics.newTracker(R.xml.global_tracker);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}

	private void logProStatus() {
		Bundle params = new Bundle();
		// The event name alone carries the pro flag; the bundle is sent empty.
		firebaseAnalytics.logEvent((Static.isPro() ? "is_pro" : "is_not_pro"), params);
	}
}
