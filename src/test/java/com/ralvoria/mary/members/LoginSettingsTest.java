/*
 * Drives the login-settings screen from a registered user's settings menu and ticks both remember
 * boxes. It then restarts to the login screen several times to see which name and password are
 * prefilled. Every check goes through assertLoginShows, which starts again from the first screen,
 * so any prefill can only come from stored values. The order is essential: the password box is
 * ticked before the second login and unticked at the end, which shows that the stored password is
 * cleared.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.LoginSettingsActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationUserContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login settings: remember name / password, each used by the login screen's prefill after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void rememberedNameAndPasswordPrefillTheLoginScreen() throws Exception {
		// The "pw-" plus name password that Members uses makes the later expected prefill
		// "pw-gina".
		MainActivity main = Members.member("gina", "f");
		AppDriver.openFromMenu(main, R.string.KEY5).getView().findViewById(R.id.loginSettingMenuRow).performClick();
		// The intent is kept and started again later to reopen the same settings screen.
		Intent open = AppDriver.next(LoginSettingsActivity.class);
		Activity settings = AppDriver.start(open);
		CheckBox name = (CheckBox) settings.findViewById(R.id.rememberUsernameCheckbox);
		CheckBox password = (CheckBox) settings.findViewById(R.id.rememberPasswordCheckbox);
		// A new user starts with both boxes unticked, so the two clicks below switch them on
		// rather than off.
		assertFalse(name.isChecked() || password.isChecked());
		name.performClick();
		password.performClick();
		// The password of a login made while the setting was off was not kept; the next login's is.
		assertLoginShows("gina", "");
		// This login happens with remember-password on, so its password is the one kept for the
		// next prefill.
		Members.login(AppDriver.firstScreen(), "gina");
		assertLoginShows("gina", "pw-gina");

		((CheckBox) AppDriver.start(open).findViewById(R.id.rememberPasswordCheckbox)).performClick();
		// The click on the reopened screen turns remember-password off again. That empties both
		// the prefill and the password the user context holds.
		assertLoginShows("gina", "");
		assertEquals("", ApplicationUserContext.getPass());
	}

	/** Restarts the app and opens the login screen from the welcome screen. */
	private static void assertLoginShows(String name, String password) {
		// The welcome screen comes from a fresh firstScreen, so the login screen must read the
		// remembered values from storage.
		AppDriver.firstScreen().findViewById(R.id.btn_login).performClick();
		Activity login = AppDriver.follow(5000);
		assertEquals(name, AppDriver.text(login.getWindow().getDecorView(), R.id.user_name));
		assertEquals(password, AppDriver.text(login.getWindow().getDecorView(), R.id.password));
	}
}
