/*
 * Shows a username and password form, prefilled from stored values when the remember flags are
 * set, and signs the user in through either a background LoginTask or FacebookData. Both paths end
 * the same way. With no menu key, the activity starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and returns RESULT_OK. With a menu key, it returns RESULT_OK carrying that key back as the
 * "menu_key" extra. In both cases it then finishes. The menu key is read from the launching intent
 * in onCreate, before either login can complete, and analytics events are sent only when
 * allowGA_LoginActivity is set.
 */
package com.ralvoria.mary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.BaseLoginAsyncTask;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.data.FacebookLoginListener;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;

public class LoginActivity extends BaseSimpleActivity {

	/**
	 * Runs the base login for the given credentials; only when the inherited success flag is true
	 * after the base handling does this screen close, otherwise it stays open for another try.
	 */
	private class LoginTask extends BaseLoginAsyncTask {

		public LoginTask(String uname, String pass, Context context) {
			super(uname, pass, context);
		}

		@Override
		protected void onPostExecute(LoginResponseModel result) {
			// The base handling runs before success is read here.
			super.onPostExecute(result);
			if (success) {
				// An empty or null key hands over to MainActivity, while a real key is passed back
				// to the caller instead of opening the main screen.
				if (TextUtils.isEmpty(menuKey)) {
					Intent intent = new Intent(LoginActivity.this, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// The result is set before finish so the caller's onActivityResult receives
					// RESULT_OK.
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("menu_key", menuKey));
				}
				finish();
			}
		}

	}

	EditText username;
	EditText password;
	TextView version;
	/**
	 * Read once in onCreate and consumed by both the password and the Facebook completion
	 * handlers.
	 */
	String menuKey;

	@Override
	protected void onStart() {
		// The page-open event is sent before super.onStart, and only when the login analytics flag
		// is on.
		if (ApplicationDataContext.allowGA_LoginActivity) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_03_Login", 1L);
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		if (ApplicationDataContext.allowGA_LoginActivity) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		version = (TextView) findViewById(R.id.version);
		// Each field is filled only when its view was found and the matching remember flag is set,
		// so turning a flag off leaves that field empty.
		if (username != null && ApplicationUserContext.getRememberUsername()) {
			username.setText(ApplicationUserContext.getUsername());
		}
		if (password != null && ApplicationUserContext.getRememberPass()) {
			password.setText(ApplicationUserContext.getPass());
		}
		if (version != null) {
			version.setText(ApplicationDataContext.getApplicationVersion());
		}
		TextView forgotPass = (TextView) findViewById(R.id.forgot_pass);
		if (forgotPass != null) {
			forgotPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ApplicationDataContext.allowGA_LoginActivity) {
						mGaTracker.sendEvent("ui_action", "Link_Press", GAText.GA_PREFIX + "_03_B2_ForgottenPassword", 1L);
					}
					Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
					LoginActivity.this.startActivity(intent);
				}
			});
		}

		// Only a non-null "menu_key" extra is kept; otherwise menuKey stays null.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.getString("menu_key") != null) {
				menuKey = bundle.getString("menu_key");
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the active Facebook session so the login started by
		// facebookLogin can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * On completion, follows the same menu-key rule as LoginTask, but without checking a success
	 * flag first.
	 */
	public void facebookLogin(View v) {

		FacebookData facebookData = new FacebookData(this);
		facebookData.setFacebookLoginListener(new FacebookLoginListener() {

			@Override
			public void onFacebookLoginCompleted(LoginResponseModel result) {
				if (TextUtils.isEmpty(menuKey)) {
					Intent intent = new Intent(LoginActivity.this, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("menu_key", menuKey));
				}
				finish();
			}

			// The created token is not used by this screen.
			@Override
			public void onCreatedTokenLoaded(String CreatedToken) {
			}
		});
		facebookData.Login();

	}

	public void login(View v) {

		if (ApplicationDataContext.allowGA_LoginActivity) {
			mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_03_B1_Login", 1L);
		}
		String name = username.getText().toString();
		String pass = password.getText().toString();
		// Each empty field shakes on its own, so with both empty both shake and no login is
		// attempted.
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
		if (TextUtils.isEmpty(name)) {
			username.startAnimation(shake);
		}

		if (TextUtils.isEmpty(pass)) {
			password.startAnimation(shake);
		}

		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass))
		{
			// Connectivity is checked only once both fields are filled; with no connection a
			// message dialog is shown and no task starts.
			if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(this, getString(R.string.KEY172));
			return ;
			}
			new LoginTask(name, pass, this).execute();
			
		}
	}

}
