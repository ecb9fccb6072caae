/*
 * Checks the settings screen for a logged-in user: every row is visible, the version reads "v1.0",
 * and the user panel shows. Logout from that screen first cancels, which keeps the session. Then
 * it confirms, which clears the session and puts the home fragment, tagged "HOME", in the content
 * frame with the guest login controls visible.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings for a logged-in user: every row and the version; logout asks, then home as a guest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void memberSeesAllRowsAndLogoutAsksThenShowsHomeAsGuest() throws Exception {
		MainActivity main = Members.member("fred", "m");
		View screen = AppDriver.openFromMenu(main, R.string.KEY5).getView();
		// The help, about, tell-friends, push, login-settings and logout rows must all be visible
		// for a member.
		for (int row : new int[] { R.id.helpMenuRow, R.id.aboutMenuRow, R.id.tellFriendsMenuRow,
				R.id.pushNotificationMenuRow, R.id.loginSettingMenuRow, R.id.logoutButton }) {
			assertEquals(View.VISIBLE, screen.findViewById(row).getVisibility());
		}
		assertEquals("v1.0", AppDriver.text(screen, R.id.version));
		assertEquals(View.VISIBLE, main.findViewById(R.id.userContainer).getVisibility());

		screen.findViewById(R.id.logoutButton).performClick();
		Dialog ask = AppDriver.dialog();
		ask.findViewById(R.id.cancelButton).performClick();
		assertFalse(ask.isShowing());
		// Cancel only closes the dialog; the session id remains.
		assertTrue(ApplicationUserContext.hasSessionId());

		screen.findViewById(R.id.logoutButton).performClick();
		AppDriver.dialog().findViewById(R.id.logoutButton2).performClick();
		// The confirmed logout's posted work must run before the checks.
		AppDriver.idle();
		assertFalse(ApplicationUserContext.hasSessionId());
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(shown instanceof MainFragment);
		// The home fragment is expected under the tag "HOME".
		assertEquals("HOME", shown.getTag());
		assertEquals(View.VISIBLE, main.findViewById(R.id.profile_not_login_button_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.userContainer).getVisibility());
	}
}
