/*
 * Drives the sliding menu of MainActivity, first as a guest. As a guest it checks the header,
 * opening and closing through the action-bar button and the back key, each entry's fragment swap,
 * and the register and login buttons. It then starts the welcome screen from the captured login
 * intent, logs in through the Facebook button and reads the profile header filled from the server.
 * The user created at the start with the same token is the one who logs in later.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.menu.MenuEnumPort;
import com.ralvoria.mary.menu.MenuItemListContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the main screen's sliding menu, its header and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void menuOpensEntriesAndShowsGuestThenProfile() {
		String session = MainApp.serverLogin("fb-shell");
		MainApp.serverCheckIn(session, "101");

		MainActivity main = MainApp.startAsGuest();
		View menu = main.findViewById(R.id.menu_frame);
		// The menu frame is in the layout from the start but is not shown.
		assertFalse(menu.isShown());

		// the action-bar button and the back key open and close the menu
		AppDriver.openMenu(main);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		String header = AppDriver.screenText(menu);
		assertTrue(header, header.startsWith(main.getString(R.string.KEY40) + "\n" + main.getString(R.string.KEY39) + "\n"
				+ main.getString(R.string.KEY1) + "\n" + main.getString(R.string.KEY2)));
		main.findViewById(R.id.actionbar_menu_button).performClick();
		// The menu moves by sliding, so AppDriver.slide() runs before each visibility check.
		AppDriver.slide();
		assertFalse(menu.isShown());
		// With the menu closed, the back key opens it instead of leaving the activity.
		MainApp.backKey(main);
		AppDriver.slide();
		assertTrue(menu.isShown());
		// With the menu open, back closes it; the activity must not be finishing after either
		// press.
		MainApp.backKey(main);
		AppDriver.slide();
		assertFalse(menu.isShown());
		assertFalse(main.isFinishing());

		// each of these entries puts its fragment into content_frame and closes the menu
		int[] labels = { R.string.KEY2, R.string.KEY69, R.string.KEY7, R.string.KEY8, R.string.KEY55a, R.string.KEY9, R.string.KEY1 };
		MenuEnumPort[] entries = { MenuEnumPort.FOR_ME, MenuEnumPort.CATEGORIES, MenuEnumPort.NEW, MenuEnumPort.POPULAR,
				MenuEnumPort.VIDEO_GAMES, MenuEnumPort.SALE, MenuEnumPort.HOME };
		for (int i = 0; i < labels.length; i++) {
			AppDriver.openFromMenu(main, labels[i]);
			// Each entry puts in the fragment held in MENU_PORT_FRAGMENT_LIST, tagged with the
			// entry's name.
			assertSame(MenuItemListContainer.MENU_PORT_FRAGMENT_LIST.get(entries[i]), AppDriver.content(main));
			assertEquals(entries[i].name(), AppDriver.content(main).getTag());
			assertFalse(menu.isShown());
		}

		// guest header: register and login open their screens
		AppDriver.openMenu(main);
		main.findViewById(R.id.btn_register).performClick();
		AppDriver.next(RegisterLandActivity.class);
		main.findViewById(R.id.btn_login).performClick();
		// The login intent is kept so the welcome screen can be started from it later.
		Intent login = AppDriver.next(WelcomeActivity.class);

		// a third back press, with the menu closed, leaves
		AppDriver.openMenu(main);
		MainApp.backKey(main);
		assertTrue(main.isFinishing());

		// logged in (Facebook on the welcome screen): the header shows the profile from the server
		Session.nextAccessToken = "fb-shell";
		Activity welcome = AppDriver.start(login);
		welcome.findViewById(R.id.btn_login_facebook).performClick();
		// Waits for the MainActivity that starts after the login.
		MainActivity user = AppDriver.follow(10000);
		AppDriver.openMenu(user);
		// Once logged in, the guest register and login buttons are gone.
		assertEquals(View.GONE, user.findViewById(R.id.profile_not_login_button_container).getVisibility());
		final ImageView picture = (ImageView) user.findViewById(R.id.profile_picture);
		AppDriver.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable, 10000);
		String profile = AppDriver.screenText(user.findViewById(R.id.userContainer));
		// The shown user name is fb_ followed by the hex hash code of the login token.
		assertTrue(profile, profile.startsWith("fb_" + Integer.toHexString("fb-shell".hashCode()) + "\n"
				+ user.getString(R.string.KEY153) + "\n" + user.getString(R.string.KEY184) + "\n"
				+ user.getString(R.string.KEY154) + "\n1\n" + user.getString(R.string.KEY155) + "\n3\n"));
		// The badge is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.bdg_m_1, shadowOf(user.findViewById(R.id.badge).getBackground()).getCreatedFromResId());
	}
}
