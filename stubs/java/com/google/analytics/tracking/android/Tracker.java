// Stand-in for Google Analytics for Android v2 (not served here): events and views are not sent
// anywhere; in debug mode they are written to the log. Only the members this app calls.
package com.google.analytics.tracking.android;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		if (analytics.debug) {
			Log.i(trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
		}
	}

	public void sendView(String appScreen) {
		if (analytics.debug) {
			Log.i(trackingId + " view " + appScreen);
		}
	}
}
