/*
 * Shows one push-notification checkbox. onCreate finds the views, starts a background fetch of the
 * stored setting, then attaches listeners. When the fetch returns, the checkbox is set with
 * mShowingSetting raised so the change listener ignores it. Only user toggles send 1 or 0 through
 * PushNotificationSetAsyncTask. Analytics start, stop and events are all gated on
 * allowGA_PushNotificationSettings.
 */
package com.ralvoria.mary.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.async.PushNotificationSetAsyncTask;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.models.PushNotificaitonSettingsModel;

public class PushNotificationSettingsActivity extends BaseSimpleActivity {

	/**
	 * Holds views looked up once in initializeViewHolder, so listeners and the fetch result reach
	 * them without repeated findViewById calls.
	 */
	private static class ViewHolder {
		CheckBox pushNotificationCheckBox;
		Button backButton;
		Button searchButton;
	}

	private ViewHolder mViewHolder;
	/** True while the fetched setting is put on the checkbox, which is no change of the user's. */
	private boolean mShowingSetting;

	@Override
	public void onStart() {

		// Tracking starts here and is stopped in onStop under the same flag, so start and stop
		// calls stay paired.
		if (ApplicationDataContext.allowGA_PushNotificationSettings) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX+"_27_PushNotificationSettings", 1L);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_PushNotificationSettings) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_notification_settings);

		// Order matters: the fetch starts inside initializeViewHolder. Its onPostExecute runs
		// later on the main thread, after this method has attached the checkbox listener.
		// initializeListeners uses the checkbox without a null check, so the layout must contain
		// it.
		initializeViewHolder();
		initializeListeners();
	}

	private void initializeViewHolder() {
		if (mViewHolder == null)
			mViewHolder = new ViewHolder();

		mViewHolder.pushNotificationCheckBox = (CheckBox) findViewById(R.id.pushNotificationCheckbox);
		mViewHolder.backButton = (Button) findViewById(R.id.leftButton);
		mViewHolder.searchButton = (Button) findViewById(R.id.searchButton);

		new PushNotificationGetAsyncTask().execute();
	}

	// GA : GA_PREFIX+"_27_..."

	private void initializeListeners() {
		// Back and search buttons are wired only if the layout has them.
		if (mViewHolder.backButton != null)
			mViewHolder.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_PushNotificationSettings) {
						mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX+"_27_B1_OpenMenu", 1L);
					}
					finish();
				}
			});

		if (mViewHolder.searchButton != null)
			mViewHolder.searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_PushNotificationSettings) {
						mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX+"_27_B2_Search", 1L);
					}
					AppDialogs.showSearchDialog(PushNotificationSettingsActivity.this, new String());
				}
			});

		mViewHolder.pushNotificationCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			// This listener is attached before the fetch can finish; it skips the fetched value
			// being set, so only the user's own changes are logged and sent.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mShowingSetting) {
					return;
				}
				
				if (ApplicationDataContext.allowGA_PushNotificationSettings) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX+"_27_B3_NewsGamesNotificationOn/Off", 1L);
				}
				
				// A checked box sends 1 and an unchecked one sends 0, matching the fetched
				// settings value where 1 means on.
				if (isChecked) {
					new PushNotificationSetAsyncTask().execute(1);
				} else {
					new PushNotificationSetAsyncTask().execute(0);
				}
			}
		});

	}

	public class PushNotificationGetAsyncTask extends AsyncTask<Void, Void, PushNotificaitonSettingsModel> {

		@Override
		protected PushNotificaitonSettingsModel doInBackground(Void... params) {
			// Any exception during the fetch yields null, which onPostExecute treats as "leave the
			// checkbox unchanged".
			PushNotificaitonSettingsModel result = null;
			try {
				result = ApplicationDataContext.serviceData.getPushNotification();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PushNotificaitonSettingsModel result) {
			// Runs on the UI thread. Only settings == 1 checks the box, and any other value (0, 2,
			// ...) unchecks it.
			if (mViewHolder.pushNotificationCheckBox != null && result != null) {
				mShowingSetting = true;
				if (result.settings == 1)
					mViewHolder.pushNotificationCheckBox.setChecked(true);
				else
					mViewHolder.pushNotificationCheckBox.setChecked(false);
				// Cleared right after, so later taps by the user reach the listener's send logic.
				mShowingSetting = false;
			}
		}
	}

}
