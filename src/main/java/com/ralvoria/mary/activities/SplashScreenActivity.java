/*
 * Startup screen that decides the device mode from whichever tag view the layout contains, stores
 * it in ApplicationDataContext.DEVICE_MODE and locks the orientation to match. onCreate then
 * starts FeaturedGameListTask and, when no GCM registration ID is stored, GCMRegisterAsyncTask.
 * When online, the task clears the session ID and waits two seconds. Its onPostExecute opens
 * MainActivity on tablet or WelcomeActivity otherwise, then closes the splash.
 */
package com.ralvoria.mary.activities;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.gcm.GCMRegisterAsyncTask;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mobileportal.lib.Util.DeviceUtil;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import java.util.List;

public class SplashScreenActivity extends BaseSimpleActivity {

	/**
	 * The first back press only gives a vibration notice; the second one
	 * goes back.
	 **/
	@Override
	public void onBackPressed() {

		// backPressed comes from the base class and is never reset here, so once it is set any
		// later press leaves.
		if (!backPressed) {
			backPressed = true;
			DeviceUtil.exitVibrateNotification(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		if (ApplicationDataContext.allowGA_SplashScreen) {
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX
					+ "_01_Loading", 1L);
			mGaTracker.sendView(GAText.GA_PREFIX + "_01_Loading");
		}
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// If neither tag view exists, DEVICE_MODE keeps its earlier value and the orientation is
		// not locked.
		if (findViewById(R.id.phoneTag) != null) {
			ApplicationDataContext.DEVICE_MODE = DeviceMode.PHONE;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (findViewById(R.id.tabletTag) != null) {
			ApplicationDataContext.DEVICE_MODE = DeviceMode.TABLET;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		new FeaturedGameListTask().execute();

		// An empty stored registration ID means GCM registration has not been done yet.
		if (ApplicationUserContext.getGcmPropertyRegId().length() == 0) {
			new GCMRegisterAsyncTask().execute();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * The AsyncTask that resets the session, waits briefly and then opens
	 * the first page.
	 * 
	 * @see AsyncTask
	 */

	public class FeaturedGameListTask
			extends
			AsyncTask<Void, List<CategoryGamePayloadModel>, List<CategoryGamePayloadModel>> {

		@Override
		protected List<CategoryGamePayloadModel> doInBackground(Void... params) {
			List<CategoryGamePayloadModel> model = null;
			// When offline, the session is not reset and there is no delay, so the next screen
			// opens at once.
			if (ApplicationDataContext.isInternetConnection()) {
				// An empty session ID makes SendCommentActivity log its guest event.
				ApplicationUserContext.setSessionId("");
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// model is never assigned, so the result is always null, and onPostExecute does not
			// read it.
			return model;
		}

		@Override
		protected void onPostExecute(List<CategoryGamePayloadModel> result) {
			super.onPostExecute(result);
			// Open the first page
			if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
				startActivity(MainActivity.class);
			} else {
				startActivity(WelcomeActivity.class);
			}
			// Closes the splash so that it is not left beneath the screen just opened.
			finishFromChild(SplashScreenActivity.this);
		}
	}
}
