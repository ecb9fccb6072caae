/*
 * Tests the For me screen from guest to logged-in user and back. Before the app starts, a user
 * logged in on the server with the token fb-forme checks in to game 101. Session.nextAccessToken
 * makes the app's Facebook login use that same token, so the app sees that user's history.
 * MainActivity is built through a controller so the test can pause and later restart it around a
 * visit to a game's detail screen.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 12: For me - the login frame for a guest, the suggested games once logged in. */
@RunWith(RobolectricTestRunner.class)
public class ForMeTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void guestIsAskedToLogInThenSeesSuggestions() {
		// The server-side check-in gives this user a history that the suggestions are based on.
		MainApp.serverCheckIn(MainApp.serverLogin("fb-forme"), "101");

		MainActivity main = MainApp.startAsGuest();
		AppDriver.openFromMenu(main, R.string.KEY2);
		View frame = main.findViewById(R.id.emptyFrame);
		assertTrue(frame.isShown());
		assertEquals(String.format(main.getString(R.string.KEY60), main.getString(R.string.CONFIG_app_name)) + "\n"
				+ main.getString(R.string.KEY40) + "\n", AppDriver.screenText(frame));
		main.findViewById(R.id.loginButtonForme).performClick();
		Intent login = AppDriver.next(WelcomeActivity.class);
		// The login screen is told through menu_key to come back to For me.
		assertEquals("FOR_ME", login.getStringExtra("menu_key"));

		// logged in with Facebook (a user who checked in to a puzzle game): other puzzle games
		Session.nextAccessToken = "fb-forme";
		Activity welcome = AppDriver.start(login);
		welcome.findViewById(R.id.btn_login_facebook).performClick();
		// The controller keeps the started MainActivity so it can be paused, stopped and restarted
		// later in the test.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, AppDriver.waitForStarted(10000)).setup();
		MainActivity user = app.get();
		AppDriver.openFromMenu(user, R.string.KEY2);
		ListView list = MainApp.rows(user.findViewById(R.id.content_frame), 2);
		assertFalse(user.findViewById(R.id.emptyFrame).isShown());
		assertEquals(2, list.getCount());
		// Two games from the same category as game 101 are suggested.
		assertTrue(MainApp.row(list, 0).startsWith("Pebble Stacker\nPuzzle\n"));
		assertTrue(MainApp.row(list, 1).startsWith("Glyph Garden\nPuzzle\n"));

		// a game from the list, Log out there, back: For me shows its guest frame again
		list.getChildAt(0).performClick();
		// Stopping the main screen while the detail is open mirrors leaving it for another
		// activity.
		app.pause().stop();
		final GameDetailActivity detail = AppDriver.follow(10000);
		AppDriver.waitFor(() -> AppDriver.text(detail, R.id.gameName).length() > 0, 10000);
		detail.findViewById(R.id.logoutLabel).performClick();
		MainApp.backKey(detail);
		assertTrue(detail.isFinishing());
		// After restart and resume the guest frame is shown again, so the logout done on the
		// detail screen is picked up when the main screen returns.
		app.restart().resume();
		assertTrue(user.findViewById(R.id.emptyFrame).isShown());
	}
}
