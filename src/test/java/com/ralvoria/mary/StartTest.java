/*
 * Checks a cold start in the default phone configuration. The launcher resolves to the splash
 * activity, and the device mode is PHONE once it is set up. It then opens the welcome screen,
 * finishes itself, and the welcome screen shows the KEY37 string among its texts.
 */
package com.ralvoria.mary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvoria.mary.activities.SplashScreenActivity;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensSplashThenWelcomeOnPhone() {
		AppDriver.startServer();
		Activity splash = AppDriver.launch();
		assertTrue(splash instanceof SplashScreenActivity);
		// The device mode is already decided when the splash activity's setup returns, before any
		// later screen exists.
		assertEquals(DeviceMode.PHONE, ApplicationDataContext.DEVICE_MODE);

		Activity welcome = AppDriver.follow(10000);
		assertTrue(welcome instanceof WelcomeActivity);
		// The splash screen finishes itself once it has handed over, so back does not return to
		// it.
		assertTrue(splash.isFinishing());
		assertTrue(AppDriver.screenText(welcome.getWindow().getDecorView())
				.contains(welcome.getString(R.string.KEY37)));
	}
}
