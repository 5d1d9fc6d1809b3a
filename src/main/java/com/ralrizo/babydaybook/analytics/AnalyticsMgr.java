/*
 * Sends app events to Firebase Analytics through one instance built when the class loads, and
 * builds a Google Analytics tracker only when it is first asked for. The constructor logs the
 * user's pro status straight away, reading the preference once. Each public log method maps to a
 * fixed event name with at most one string parameter, and every one of them goes through logEvent.
 */
package com.ralrizo.babydaybook.analytics;

import android.os.Bundle;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsMgr {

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
	 * Synchronized so that concurrent first calls build only one tracker from the global_tracker
	 * config, with advertising ID collection turned on.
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
		// The status is carried by the event name itself, is_pro or is_not_pro, with an empty
		// bundle.
		firebaseAnalytics.logEvent((PrefsMgr.getInstance().isProOn() ? "is_pro" : "is_not_pro"), params);
	}

	public void logIsProEvent() {
		// Sends the same is_pro event name the constructor uses for pro users.
		logEvent("is_pro", null, null);
	}

	/**
	 * The tag is sent as a parameter, since tags are not valid event names.
	 */
	public void logFragmentOpenedEvent(String fragmentTag) {
		logEvent("fragment_opened", "fragment_tag", fragmentTag);
	}

	public void logCaregiversInvitedFromIntroEvent() {
		logEvent("caregivers_invited_from_intro", null, null);
	}

	public void logSyncMissingStartedEvent() {
		logEvent("sync_missing_started", null, null);
	}

	public void logSyncMissingCompletedEvent() {
		logEvent("sync_missing_completed", null, null);
	}

	public void logDebugEvent(String message) {
		logEvent("debug", "message", message);
	}

	public void logBuyProButtonClickedEvent(String source) {
		logEvent("buy_pro_button_clicked", "source", source);
	}

	public void logUpgradeToProClickedEvent(String source) {
		logEvent("upgrade_to_pro_clicked", "source", source);
	}

	public void logFriendsInvitedEvent(int numberOfInvitedFriends) {
		// The count goes out as text, so 3 is sent as "3", because logEvent only takes string
		// values.
		logEvent("friends_invited", "number_of_invited_friends", String.valueOf(numberOfInvitedFriends));
	}

	/**
	 * Sends an event with at most one text parameter; a null key sends it without parameters.
	 */
	private void logEvent(String name, String paramKey, String paramValue) {
		Bundle params = new Bundle();
		if (paramKey != null) {
			params.putString(paramKey, paramValue);
		}
		firebaseAnalytics.logEvent(name, params);
	}
}
