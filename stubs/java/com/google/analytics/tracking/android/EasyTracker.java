// Stand-in for Google Analytics for Android v2 (not served here): nothing is sent anywhere; the
// activity start and stop notices are only accepted. Only the members this app calls.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
