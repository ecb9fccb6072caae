/*
 * Base for activities built on the shared portal library's concrete activity. After the parent
 * setup, onCreate creates an analytics tracker from the tracking-id resource with the app's debug
 * flag, then locks tablets to sensor landscape. The search key opens the app's search dialog with
 * an empty query before the default handling.
 */
package com.ralvoria.mary.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mobileportal.lib.activity.BaseConcreteActivity;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

/**
 * Base activity class.
 * 
 */
public class BaseSimpleActivity extends BaseConcreteActivity {

	// Google analytics objects
	protected GoogleAnalytics mGaInstance;
	/**
	 * AboutAppActivity and HelpActivity use this in onStart and in click handlers, which run only
	 * after onCreate has set it.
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
