/*
 * Base for plain activities. On creation it sets up a Google Analytics tracker from the
 * tracking-id string resource, taking debug mode from the app data context, and locks tablets to
 * sensor landscape. The search key opens the app's search dialog with an empty query, then falls
 * back to the default search handling.
 */
package com.ralvoria.mary.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

/**
 * Base activity class.
 * 
 */
public class BaseActivity extends Activity {

	// Google analytics objects
	protected GoogleAnalytics mGaInstance;
	/**
	 * Set only in onCreate, so a subclass must not send events before super.onCreate has run, or
	 * the tracker is still null.
	 */
	protected Tracker mGaTracker;

	@Override
	public boolean onSearchRequested() {
		AppDialogs.showSearchDialog(this, new String());
		return super.onSearchRequested();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Google analytics set up
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		
		// Lock the device in landscape mode for TABLET devices.
		if(ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
}
