/*
 * Opens the check-ins, activities, rankings and settings entries as a guest. Each member-only
 * screen must show its empty frame with a prompt and a login button that starts WelcomeActivity.
 * The check-ins button also names the screen it came from in its intent. Settings keeps the help
 * and tell-friends rows and hides the rows that need a session.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest's check-ins, activities and rankings show the login prompt; settings hide the session rows. */
@RunWith(RobolectricTestRunner.class)
public class GuestFramesTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void guestSeesLoginPromptsAndNoSessionRows() {
		// AppDriver.guest() is enough here because no screen below waits on the home list.
		MainActivity main = AppDriver.guest();
		// The app name fills the placeholder in the prompt strings KEY59 and KEY211.
		String app = main.getString(R.string.CONFIG_app_name);

		View checkins = AppDriver.openFromMenu(main, R.string.KEY4).getView();
		assertEquals(View.VISIBLE, checkins.findViewById(R.id.emptyFrame).getVisibility());
		assertEquals(main.getString(R.string.KEY59, app), AppDriver.text(checkins, R.id.emptyCheckinText));
		checkins.findViewById(R.id.loginButtonOnCheckin).performClick();
		Intent login = AppDriver.next(WelcomeActivity.class);
		// The check-ins login intent carries menu_key CHECKINS, naming the screen the login came
		// from.
		assertEquals("CHECKINS", login.getStringExtra("menu_key"));

		View activities = AppDriver.openFromMenu(main, R.string.KEY3).getView();
		assertEquals(View.VISIBLE, activities.findViewById(R.id.emptyActivityFrame1).getVisibility());
		// The tab host is hidden so only the prompt shows.
		assertEquals(View.GONE, activities.findViewById(R.id.tabHost_activity).getVisibility());
		assertEquals(main.getString(R.string.KEY61), AppDriver.text(activities, R.id.messageText));
		activities.findViewById(R.id.loginButton2).performClick();
		AppDriver.next(WelcomeActivity.class);

		View rankings = AppDriver.openFromMenu(main, R.string.KEY182).getView();
		assertEquals(View.VISIBLE, rankings.findViewById(R.id.emptyFrame).getVisibility());
		assertEquals(main.getString(R.string.KEY211, app), AppDriver.text(rankings, R.id.emptyCheckinText));
		rankings.findViewById(R.id.loginButtonForme).performClick();
		AppDriver.next(WelcomeActivity.class);

		View settings = AppDriver.openFromMenu(main, R.string.KEY5).getView();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.helpMenuRow).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tellFriendsMenuRow).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.pushNotificationMenuRow).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.loginSettingMenuRow).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.logoutButton).getVisibility());
	}
}
