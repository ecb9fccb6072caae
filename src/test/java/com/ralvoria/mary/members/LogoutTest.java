/*
 * Checks MainActivity.logout, which the test calls directly with a null view. First it cancels the
 * confirmation dialog and sees the session survive. Then it confirms, and sees the session
 * cleared, home shown in the content frame, and the guest login controls in place of the user
 * panel.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

/** MainActivity.logout (the action bar's logout): asks, then clears the session and shows home as a guest. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void logoutAsksThenClearsTheSessionAndShowsHomeAsGuest() throws Exception {
		MainActivity main = Members.member("ivan", "m");
		// Leaving home first means the later MainFragment check shows that the logout itself
		// switched the content.
		AppDriver.openFromMenu(main, R.string.KEY182);

		main.logout(null);
		Dialog ask = AppDriver.dialog();
		// Cancelling must only close the dialog: the session id is still present afterwards.
		ask.findViewById(R.id.cancelButton).performClick();
		assertFalse(ask.isShowing());
		assertTrue(ApplicationUserContext.hasSessionId());

		main.logout(null);
		AppDriver.dialog().findViewById(R.id.logoutButton2).performClick();
		// The logout's posted work has to run before the session and view checks.
		AppDriver.idle();
		assertFalse(ApplicationUserContext.hasSessionId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		// After logout the guest's login buttons replace the user container.
		assertEquals(View.VISIBLE, main.findViewById(R.id.profile_not_login_button_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.userContainer).getVisibility());
	}
}
