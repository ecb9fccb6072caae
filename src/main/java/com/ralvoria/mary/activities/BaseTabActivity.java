/*
 * Base for tab-host activities. onCreate locks tablets to sensor landscape after the framework
 * setup, and the search key opens the app's search dialog with an empty query before the default
 * search handling runs. It sets up no analytics tracker.
 */
package com.ralvoria.mary.activities;

import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

public class BaseTabActivity extends TabActivity {
    
    @Override
    public boolean onSearchRequested() {
	    AppDialogs.showSearchDialog(this, new String());
	    return super.onSearchRequested();
	  }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lock the device in landscape mode for TABLET devices.
		if(ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
	}

}
