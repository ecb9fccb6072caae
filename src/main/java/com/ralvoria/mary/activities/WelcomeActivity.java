package com.ralvoria.mary.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.data.FacebookLoginListener;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.constant.RequestCodes;

public class WelcomeActivity extends BaseSimpleActivity {

	/**
	 * The result is passed on to the active Facebook session so its login flow can finish after
	 * its own screen returns. A login (request LOGIN) that returns its menu_key (the caller gave one) is
	 * handed on to this screen's caller, and this screen closes; without a key LoginActivity
	 * opens MainActivity itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
		if (requestCode == RequestCodes.LOGIN && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}

	}

	@Override
	protected void onStart() {
		if (ApplicationDataContext.allowGA_WelcomeActivity) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX
					+ "_02_LoginChoice", 1L);
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		if (ApplicationDataContext.allowGA_WelcomeActivity) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		TextView welcomeText = (TextView) findViewById(R.id.a_welcome_welcome);
		welcomeText.setText(getString(R.string.KEY37));

		TextView condition = (TextView) findViewById(R.id.welcome_condition);

		String mainStr = getString(R.string.KEY42);
		String subStr = getString(R.string.KEY177);
		// KEY177 must occur inside KEY42. indexOf returns -1 otherwise, and setSpan then throws.
		// The link runs from that occurrence to the end of the text. For example, if KEY177 starts
		// at index 25 of a 40-character KEY42, the span covers 25 to 40.
		int firstIndx = mainStr.indexOf(subStr);
		int lastIndx = mainStr.length() - 1;

		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		condition.setMovementMethod(LinkMovementMethod.getInstance());
		// The SPANNABLE buffer type is what makes the Spannable cast below valid.
		condition.setText(mainStr, TextView.BufferType.SPANNABLE);

		Spannable mySpannable = (Spannable) condition.getText();
		ClickableSpan myClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (ApplicationDataContext.allowGA_WelcomeActivity) {
					mGaTracker.sendEvent("ui_action", "Link_Press",
							GAText.GA_PREFIX + "_02_B5_GeneralConditions", 1L);
				}
				Intent intent = new Intent(WelcomeActivity.this,
						UserAgreementActivity.class);
				intent.putExtra("HIDE_BUTTON", true);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.YELLOW);
				ds.setUnderlineText(false);
			}

		};
		mySpannable.setSpan(myClickableSpan, firstIndx, lastIndx + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Offline, only the connection message shows. Online, only a login response with a non-empty
	 * session opens MainActivity. Any other result leaves the user on this screen.
	 */
	public void facebookLogin(View view) {
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(this, getString(R.string.KEY172));
		} else {
			if (ApplicationDataContext.allowGA_WelcomeActivity) {
				mGaTracker.sendEvent("ui_action", "button_press",
						GAText.GA_PREFIX + "_02_B1_LoginWithFacebook", 1L);
			}
			FacebookData facebookData = new FacebookData(this);
			facebookData
					.setFacebookLoginListener(new FacebookLoginListener() {

						@Override
						public void onFacebookLoginCompleted(
								LoginResponseModel model) {
							if (model != null && model.session != null
									&& !model.session.isEmpty()) {
								startActivity(MainActivity.class);
								finish();
							}
						}

						@Override
						public void onCreatedTokenLoaded(String value) {

						}
					});
			try {
				// A failure to start the login is only printed, and the user stays here.
				facebookData.Login();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A Onclick Event Listener to go to RegisterLandActivity.
	 * 
	 * @param view
	 */
	public void register(View view) {
		if (ApplicationDataContext.allowGA_WelcomeActivity) {
			mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX
					+ "_02_B2_Register", 1L);
		}
		// Request code REGISTER is not handled here; its result goes only to super and the Facebook
		// session.
		startActivityForResult(new Intent(this, RegisterLandActivity.class),
				RequestCodes.REGISTER);
	}

	/**
	 * A Onclick Event Listener to go to LoginActivity.
	 * 
	 * @param view
	 */
	public void login(View view) {
		if (ApplicationDataContext.allowGA_WelcomeActivity) {
			mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX
					+ "_02_B3_LoginWithID", 1L);
		}
		// The caller's menu_key (MainActivity.openLogin) goes on to LoginActivity, which returns it.
		startActivityForResult(new Intent(this, LoginActivity.class)
				.putExtra("menu_key", getIntent().getStringExtra("menu_key")), RequestCodes.LOGIN);
	}

	/**
	 * A Onclick Event Listener that opens MainActivity without logging in.
	 * 
	 */
	public void tryApp(View view) {
		if (ApplicationDataContext.allowGA_WelcomeActivity) {
			mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX
					+ "_02_B4_Tryout", 1L);
		}
		// Opens MainActivity without logging in. finish removes this screen so back does not
		// return to it.
		startActivity(MainActivity.class);
		finish();
	}

}
