/*
 * Shows the help text, with every xSITEx marker in the help string replaced by the app name, plus
 * back and search buttons. When the help analytics flag is on, opening the page and each button
 * press send an event. Search first checks connectivity and, when offline, shows a no-connection
 * message instead of the dialog. close and agree take a View so that layouts can bind them through
 * onClick.
 */
package com.ralvoria.mary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mobileportal.lib.Util.Dialogs;

public class HelpActivity extends BaseSimpleActivity {

	String helpStr = null;

	@Override
	public void onStart() {
		if (ApplicationDataContext.allowGA_HelpActivity) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX
					+ "_24_Help", 1L);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_HelpActivity) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// replaceAll reads xSITEx as a regular expression and the app name as a replacement
		// pattern, so a dollar sign or backslash in the name is treated specially rather than
		// copied.
		helpStr = getString(R.string.KEY141).replaceAll("xSITEx",
				getString(R.string.CONFIG_app_name));

		TextView agreementText = (TextView) findViewById(R.id.agreement);

		if (agreementText != null) {
			agreementText.setText(helpStr);
		}

		// initialize buttons.
		Button backButton = (Button) findViewById(R.id.leftButton);
		Button searchButton = (Button) findViewById(R.id.searchButton);

		if (backButton != null)
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_HelpActivity) {
						mGaTracker.sendEvent("ui_action", "button_press",
								GAText.GA_PREFIX + "_24_B1_OpenMenu", 1L);
					}
					finish();
				}
			});

		if (searchButton != null)
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_HelpActivity) {
						mGaTracker.sendEvent("ui_action", "button_press",
								GAText.GA_PREFIX + "_24_B2_Search", 1L);
					}
					if (ApplicationDataContext.isInternetConnection() == false)
						Dialogs.showMessageDialogV1(HelpActivity.this,
								getString(R.string.KEY172));
					else
						AppDialogs.showSearchDialog(HelpActivity.this,
								new String());

				}
			});
	}

	public void close(View v) {
		
		// A canceled result with no data lets a caller that started this screen for a result tell
		// closing apart from agreeing.
		setResult(RESULT_CANCELED);
		finish();

	}

	public void agree(View view) {
		

		// The caller can read the boolean extra named Agreed, which this method only ever sets to
		// true, together with RESULT_OK.
		setResult(RESULT_OK, new Intent().putExtra("Agreed", true));
		finish();
	}
}
