/*
 * Lets the user choose whether the username and password are remembered, writing each change
 * straight to ApplicationUserContext, which LoginActivity reads to prefill its fields. onCreate
 * sets the layout, binds the views and loads the stored flags into the checkboxes before any
 * listener is attached. Because of that order, setting the initial checked state fires neither a
 * change handler nor an analytics event. The back button finishes the screen and the search button
 * opens the search dialog.
 */
package com.ralvoria.mary.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.dialogs.AppDialogs;

public class LoginSettingsActivity extends BaseSimpleActivity {
	/**
	 * Created once and refilled with fresh view lookups on each initializeViewHolder call.
	 */
	private ViewHolder mViewHolder;

	@Override
	public void onStart() {
		if (ApplicationDataContext.allowGA_LoginSettings) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_28_" + "LoginSettings", 1L);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_LoginSettings) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_settings_container);
		// Must run before initializeListeners, which reads the views from mViewHolder to register
		// on them.
		initializeViewHolder();
		initializeListeners();
	}

	private void initializeViewHolder() {
		if (mViewHolder == null) {
			mViewHolder = new ViewHolder();
		}
		mViewHolder.rememberPasswordCheckbox = (CheckBox) findViewById(R.id.rememberPasswordCheckbox);
		mViewHolder.rememberUsernameCheckbox = (CheckBox) findViewById(R.id.rememberUsernameCheckbox);
		mViewHolder.backButton = (Button) findViewById(R.id.leftButton);
		mViewHolder.searchButton = (Button) findViewById(R.id.searchButton);
		boolean resultPass = ApplicationUserContext.getRememberPass();
		boolean resultUsername = ApplicationUserContext.getRememberUsername();
		// Each checkbox shows the stored flag only when it was found in the layout.
		if (mViewHolder.rememberPasswordCheckbox != null) {
			mViewHolder.rememberPasswordCheckbox.setChecked(resultPass);
		}
		if (mViewHolder.rememberUsernameCheckbox != null) {
			mViewHolder.rememberUsernameCheckbox.setChecked(resultUsername);
		}
		
	}

	private void initializeListeners() {
		if (mViewHolder.backButton != null) {
			mViewHolder.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_LoginSettings) {
						mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_28_B1_OpenMenu", 1L);
					}
					finish();
				}
			});
		}
		if (mViewHolder.searchButton != null) {
			mViewHolder.searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_LoginSettings) {
						mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_28_B2_Search", 1L);
					}
					AppDialogs.showSearchDialog(LoginSettingsActivity.this, new String());
				}
			});
		}
		// CheckBox
		mViewHolder.rememberUsernameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Each toggle is saved immediately; there is no separate save step, so leaving with
			// back keeps the change.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ApplicationDataContext.allowGA_LoginSettings) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_28_B3_RememberUsernameOn/Off", 1L);
				}
				ApplicationUserContext.setRememberUsername(isChecked);

			}
		});

		mViewHolder.rememberPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ApplicationDataContext.allowGA_LoginSettings) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_28_B4_RememberPasswordOn/Off", 1L);
				}
				ApplicationUserContext.setRememberPass(isChecked);
			}
		});
	}

	/**
	 * Static, so it holds no reference to the activity; its fields are filled in
	 * initializeViewHolder.
	 */
	private static class ViewHolder {
		CheckBox rememberPasswordCheckbox;
		CheckBox rememberUsernameCheckbox;
		Button searchButton;
		Button backButton;
	}
}
