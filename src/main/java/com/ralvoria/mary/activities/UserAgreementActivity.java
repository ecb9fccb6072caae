/*
 * Shows the bundled terms-of-use HTML in a WebView and reports whether the user agreed. A
 * HIDE_BUTTON extra of true hides the button row, which WelcomeActivity uses to open the terms for
 * reading only. agree returns RESULT_OK with an Agreed extra of true, and close returns
 * RESULT_CANCELED.
 */
package com.ralvoria.mary.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvoria.mary.R;

@SuppressLint("SetJavaScriptEnabled")
public class UserAgreementActivity extends BaseSimpleActivity {

	WebView container;
	String agreementFile;
	LinearLayout buttonContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_useragreement);

		agreementFile = "file:///android_res/raw/terms_of_usage.html";
		buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);
		// Defaults to false, so the buttons show unless the caller asks to hide them.
		boolean isHideButton = getIntent().getBooleanExtra("HIDE_BUTTON",
				false);
		// The layout may lack the button row, so its visibility is set only when the row exists.
		if (buttonContainer != null) {
			if (isHideButton)
				buttonContainer.setVisibility(View.GONE);
			else
				buttonContainer.setVisibility(View.VISIBLE);
		}
		container = (WebView) findViewById(R.id.agreementWebView);
		container.setHorizontalScrollBarEnabled(false);
		container.getSettings().setJavaScriptEnabled(true);
		container.getSettings().setPluginsEnabled(true);
		container.getSettings().setAppCacheEnabled(false);
		container.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		container.loadUrl(agreementFile);
	}

	/**
	 * A Onclick Event Listener that closes the page without agreeing.
	 * 
	 * @param v
	 *            the view on the Activity.
	 */
	public void close(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void agree(View view) {
		// A caller that used startActivityForResult receives RESULT_OK and can read the Agreed
		// extra.
		setResult(Activity.RESULT_OK, new Intent().putExtra("Agreed", true));
		finish();
	}
}
