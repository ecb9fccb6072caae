/*
 * Holds the steps several member tests share. member registers a user and logs in from the first
 * screen; login repeats only the login part. Both rely on the same "pw-" plus name password rule.
 * chosen unwraps the intent that the app wrapped in a chooser.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;

/** Steps the members' tests share: a registered user logged in from the app's start, the share chooser. */
final class Members {

	/**
	 * Only static helpers, so no instances.
	 */
	private Members() {
	}

	/** Registers the user, then logs in from the start through welcome and the login screen. */
	static MainActivity member(String name, String gender) {
		// The welcome screen is captured before registering and is reused by login.
		Activity welcome = AppDriver.firstScreen();
		// The password is always "pw-" plus the name; login types the same form, so both must
		// change together.
		AppDriver.register(name, "pw-" + name, gender);
		return login(welcome, name);
	}

	/** Logs the registered user in from the welcome screen through the login screen. */
	static MainActivity login(Activity welcome, String name) {
		welcome.findViewById(R.id.btn_login).performClick();
		// The login screen is the activity that the button click started.
		Activity login = AppDriver.follow(5000);
		AppDriver.type(login, R.id.user_name, name);
		AppDriver.type(login, R.id.password, "pw-" + name);
		// The login button is found by its KEY40 label rather than by an id.
		AppDriver.clickText(login, R.string.KEY40);
		// Returns the MainActivity started after a successful login, with a longer limit than the
		// login screen gets.
		return AppDriver.follow(10000);
	}

	/** The intent the app offered through a chooser, as the next activity it asked for. */
	static Intent chosen() {
		// Fails if the next started activity is not a chooser; otherwise returns the intent
		// carried in EXTRA_INTENT.
		Intent next = AppDriver.nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());
		return next.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
