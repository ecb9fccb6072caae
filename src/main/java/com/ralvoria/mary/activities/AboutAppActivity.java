/*
 * Shows the about screen: a header with back and search buttons, a contact button and the app
 * version text. onCreate first binds the views into a holder, then attaches listeners only to the
 * buttons the layout actually has, so a missing view is skipped instead of crashing. When the
 * about-page analytics flag is on, opening the page and each button press send an event. Back
 * finishes the activity, search opens the search dialog with an empty query, and contact builds an
 * email and SMS model from string resources for the action sheet.
 */
package com.ralvoria.mary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.models.ActionSheetDialog1Model;

/**
 *         Activity class for AboutThisApp.
 */
public class AboutAppActivity extends BaseSimpleActivity {

	private static class ViewHolder {
		Button ContactButton;
		Button BackButton;
		Button SearchButton;
		TextView version;
	}

	private ViewHolder mViewHolder;

	@Override
	public void onStart() {
		// The same flag gates activityStop in onStop, so analytics start and stop calls stay
		// paired for this screen.
		if (ApplicationDataContext.allowGA_AboutThisApp) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_25_AboutThisApp", 1L);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_AboutThisApp) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		// The holder must be filled before listeners are attached, because initializeListeners
		// reads the buttons from it and skips any that are still null.
		initializeViewHolder();
		initializeListeners();	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to the active Facebook session, so the session can
		// handle the results of its own requests.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		if (state.isOpened()) {
			FacebookData fbData = new FacebookData(this);
			fbData.publishStory();
		} else if (state.isClosed()) {

		}

	}

	private void initializeViewHolder() {
		// An existing holder is reused, so calling this again only rebinds the views.
		if (mViewHolder == null)
			mViewHolder = new ViewHolder();

		// header view
		View backButtonView = findViewById(R.id.leftButton);
		if (backButtonView != null)
			mViewHolder.BackButton = (Button) backButtonView;

		View searchButtonView = findViewById(R.id.searchButton);
		if (searchButtonView != null)
			mViewHolder.SearchButton = (Button) searchButtonView;

		View contactButtonView = findViewById(R.id.contactUsButton);
		if (contactButtonView != null) {
			mViewHolder.ContactButton = (Button) contactButtonView;
		}
		// content view

		mViewHolder.version = (TextView) findViewById(R.id.version);
		if (mViewHolder.version != null) {
			// The version text comes from the data context at creation and is not refreshed later.
			mViewHolder.version.setText(ApplicationDataContext
					.getApplicationVersion());
		}

	}

	private void initializeListeners() {
		if (mViewHolder.BackButton != null) {
			mViewHolder.BackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_AboutThisApp) {
						mGaTracker.sendEvent("ui_action", "button_press",
								GAText.GA_PREFIX + "_25_B1_OpenMenu", 1L);
					}
					finish();
				}
			});
		}

		if (mViewHolder.SearchButton != null) {
			mViewHolder.SearchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_AboutThisApp) {
						mGaTracker.sendEvent("ui_action", "button_press",
								GAText.GA_PREFIX + "_25_B2_Search", 1L);
					}
					AppDialogs.showSearchDialog(AboutAppActivity.this,
							new String());
				}
			});
		}

		if (mViewHolder.ContactButton != null)
			mViewHolder.ContactButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_AboutThisApp) {
						mGaTracker.sendEvent("ui_action", "button_press",
								GAText.GA_PREFIX + "_25_B3_ContactUs", 1L);
					}
					final ActionSheetDialog1Model model = new ActionSheetDialog1Model();
					// The contact address is built by joining two string resources, the prefix
					// followed by the postfix, with nothing in between.
					final String emailStr = getString(R.string.CONFIG_Email_Prefix) + getString(R.string.CONFIG_Email_Postfix);
							
					model.Email.To = emailStr;
					model.Email.Subject = getString(R.string.KEY89);
					model.Email.Message = getString(R.string.KEY88);
					model.Sms.To = getString(R.string.CONFIG_phone);
					model.Sms.Message = getString(R.string.KEY46a);

					// The tracker is handed to the dialog along with the filled model, so the
					// dialog can send its own events.
					AppDialogs.showActionSheetDialog1(AboutAppActivity.this,
							model, mGaTracker, true);
				}
			});
	}
}
