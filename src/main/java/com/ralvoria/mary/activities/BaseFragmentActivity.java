/*
 * Base for support-library fragment activities that need no analytics. The search key opens the
 * app's search dialog with an empty query and then defers to the default handling. onCreate locks
 * tablets to sensor landscape after the framework setup.
 */
package com.ralvoria.mary.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

public class BaseFragmentActivity extends FragmentActivity {
    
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
