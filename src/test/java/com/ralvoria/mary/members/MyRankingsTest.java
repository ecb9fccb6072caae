/*
 * Checks the rankings screen for a user with three check-ins and for a Facebook user with none.
 * The helper res reads which drawable resource an ImageView was given, so badges and markers are
 * compared by resource id. The grid test calls the adapter's getView directly for all six cells,
 * including one recycled view, since how many cells are laid out depends on the screen. The
 * Facebook test leaves the main activity for a game's detail, logs out there and comes back,
 * expecting the guest frame.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationDataContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My rankings: the logged-in user's saved rank, badge, counts and the six-rank grid. */
@RunWith(RobolectricTestRunner.class)
public class MyRankingsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	private static int res(View view, int id) {
		// Needs an ImageView whose drawable came from a resource; the shadow reports the resource
		// id it was created from.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myRankingsShowsTheSavedRankBadgeCountsAndGrid() throws Exception {
		Members.member("erin", "f");
		for (String game : new String[] { "101", "104", "107" }) {
			// These calls use the session from the first login, so they count for this user.
			ApplicationDataContext.serviceData.makeCheckin(game);
		}
		// Logging in again makes the user data shown on the rankings screen include the three
		// check-ins.
		MainActivity main = Members.login(AppDriver.firstScreen(), "erin");

		View screen = AppDriver.openFromMenu(main, R.string.KEY182).getView();
		assertEquals(View.GONE, screen.findViewById(R.id.emptyFrame).getVisibility());
		assertEquals(main.getString(R.string.KEY190), AppDriver.text(screen, R.id.fragment_my_ranking_rank_val));
		// Three check-ins give rank 2, drawn with the large female badge, matching the user's
		// gender.
		assertEquals(R.drawable.rank_f_2, res(screen, R.id.fragment_my_ranking_main_image));
		assertEquals("3", AppDriver.text(screen, R.id.fragment_my_ranking_checkins_val));
		assertEquals("6", AppDriver.text(screen, R.id.fragment_my_ranking_next_val));

		// Each cell as the grid's adapter draws it (how many fit on screen depends on the device).
		GridView grid = (GridView) screen.findViewById(R.id.fragment_my_ranking_level_grid);
		assertEquals(6, grid.getAdapter().getCount());
		View[] cells = new View[6];
		// Ranks below the current one are green, the current rank (index 2) is orange, and the
		// ranks above are gray.
		int[] markers = { R.drawable.rank_green, R.drawable.rank_green, R.drawable.rank_orange, R.drawable.rank_gray,
				R.drawable.rank_gray, R.drawable.rank_gray };
		// These are the male rank names for ranks 0 to 5, the same ones RankUtil gives a male
		// user.
		int[] names = { R.string.KEY183, R.string.KEY184, R.string.KEY185, R.string.KEY186, R.string.KEY187,
				R.string.KEY188 };
		for (int i = 0; i < 6; i++) {
			// A null convertView makes the adapter inflate a fresh cell.
			View cell = cells[i] = grid.getAdapter().getView(i, null, grid);
			assertEquals(markers[i], res(cell, R.id.rank_item_color_image));
			assertEquals(main.getString(names[i]), AppDriver.text(cell, R.id.rank_item_text_val1));
		}
		// The grid shows the male badges and names whatever the user's gender.
		assertEquals(R.drawable.bdg_m_2, res(cells[2], R.id.rank_item_image));
		// Only the current rank's cell is checked for its second text line.
		assertEquals(main.getString(R.string.KEY195), AppDriver.text(cells[2], R.id.rank_item_text_val2));
		// A recycled cell shows its new position.
		View reused = grid.getAdapter().getView(0, cells[2], grid);
		assertEquals(R.drawable.rank_green, res(reused, R.id.rank_item_color_image));
		assertEquals(R.drawable.bdg_m_0, res(reused, R.id.rank_item_image));
		assertEquals(main.getString(R.string.KEY183), AppDriver.text(reused, R.id.rank_item_text_val1));
		// Position 0 has an empty second line, so recycling must clear the text left by rank 2.
		assertEquals("", AppDriver.text(reused, R.id.rank_item_text_val2));
	}

	@Test
	public void facebookUserSeesTheSavedCountsThenTheGuestFrameAfterALogoutOnAGame() {
		Activity welcome = AppDriver.firstScreen();
		// Sets the token the next Facebook login receives, so the Facebook login button can
		// succeed.
		Session.nextAccessToken = "fb-rankings";
		welcome.findViewById(R.id.btn_login_facebook).performClick();
		// Builds the MainActivity from the intent the welcome screen started and drives it through
		// its setup lifecycle.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, AppDriver.waitForStarted(10000)).setup();
		MainActivity main = app.get();
		View screen = AppDriver.openFromMenu(main, R.string.KEY182).getView();
		// A user with no check-ins shows "0" and "1" in the two counters.
		assertEquals("0 1", AppDriver.text(screen, R.id.fragment_my_ranking_checkins_val) + " "
				+ AppDriver.text(screen, R.id.fragment_my_ranking_next_val));

		// search, a game, Log out there, back
		main.findViewById(R.id.actionbar_search).performClick();
		Dialog search = AppDriver.dialog();
		AppDriver.type(search.getWindow().getDecorView(), R.id.searchEdit, "glyph");
		search.findViewById(R.id.searchButton).performClick();
		final ListView results = (ListView) search.findViewById(R.id.searchResultList);
		// Search results arrive in the background, so the test waits for at least one row.
		AppDriver.waitFor(() -> results.getChildCount() > 0, 10000);
		results.performItemClick(results.getChildAt(0), 0, 0);
		// The main activity is paused and stopped by hand, as the opening detail screen would do.
		app.pause().stop();
		final GameDetailActivity detail = AppDriver.follow(10000);
		// The game name fills in after the detail has loaded, which marks the screen as ready.
		AppDriver.waitFor(() -> AppDriver.text(detail, R.id.gameName).length() > 0, 10000);
		detail.findViewById(R.id.logoutLabel).performClick();
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// Restarting and resuming the main activity shows the same rankings view, now for a guest.
		app.restart().resume();
		assertTrue(screen.findViewById(R.id.emptyFrame).isShown());
		// The guest message is KEY211 with the app name substituted.
		assertEquals(String.format(main.getString(R.string.KEY211), main.getString(R.string.CONFIG_app_name)),
				AppDriver.text(screen, R.id.emptyCheckinText));
	}
}
