/*
 * Checks the phone home screen end to end against the test server. The backend first gets one
 * check-in and a four-star review for game 101. A guest then opens the app, and the test reads the
 * greeting, the two featured rows, the stars, the banner and the first-run guide. Clicks on the
 * banner, a row and a price button must each start GameDetailActivity, which assertDetail checks
 * through AppDriver.next.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mobileportal.lib.constant.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: home on the phone - the featured list, the banner, the greeting and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void featuredListBannerGreetingAndGuide() {
		String session = MainApp.serverLogin("fb-home");
		MainApp.serverCheckIn(session, "101");
		// The check-in and the review both land on game 101, which is why row 0 below shows rating
		// 4 and a count of 1 while row 1 shows 0 and 0.
		MainApp.serverReview(session, "101", 4, "Bright");

		MainActivity main = MainApp.startAsGuest();
		View home = main.findViewById(R.id.content_frame);
		assertTrue(AppDriver.screenText(home).startsWith("Hello, " + main.getString(R.string.KEY12) + "!\n"));
		// Waiting for two rows also waits for the server's data, so the row text below is read
		// only after the rows are bound.
		final ListView list = MainApp.rows(home, 2);
		// Row 0 has no price of its own, so it shows KEY174, the same text the list adapters use
		// when a game has no price.
		assertEquals("Lantern Tiles\nPuzzle\n4\n1 " + main.getString(R.string.KEY170) + "\n" + main.getString(R.string.KEY174) + "\n",
				MainApp.row(list, 0));
		assertEquals("Orbit Gardener\nAdventure\n0\n0 " + main.getString(R.string.KEY170) + "\n$1.99\n", MainApp.row(list, 1));
		// With a rating of 4, stars one to four use the full drawable and the fifth uses the empty
		// one.
		int[] stars = { R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 4 ? R.drawable.icon_star_2_normal : R.drawable.icon_star_1_normal,
					shadowOf(list.getChildAt(0).findViewById(stars[i]).getBackground()).getCreatedFromResId());
		}
		// Row 1's icon arrives after the row is bound, so the test polls for it rather than
		// asserting at once.
		AppDriver.waitFor(() -> ((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable() != null, 10000);

		// the banner (the first featured game), a row and a price open that game's detail
		View banner = main.findViewById(R.id.pageImage1);
		// A BitmapDrawable background shows that the banner's image has arrived.
		assertTrue(banner.getBackground() instanceof BitmapDrawable);
		banner.performClick();
		assertDetail("101", "Lantern Tiles");
		list.getChildAt(1).performClick();
		assertDetail("102", "Orbit Gardener");
		list.getChildAt(1).findViewById(R.id.priceButton).performClick();
		assertDetail("102", "Orbit Gardener");

		// the guide shows on the first home only; a tap closes it for good
		Dialog guide = MainApp.showingDialogWith(R.id.guideFrame);
		guide.findViewById(R.id.guideFrame).performClick();
		AppDriver.idle();
		assertNull(MainApp.showingDialogWith(R.id.guideFrame));
		AppDriver.openFromMenu(main, R.string.KEY1);
		// Waiting for the home list again gives the returned home screen the chance to show a
		// guide before the test asserts there is none.
		MainApp.rows(main.findViewById(R.id.content_frame), 1);
		assertNull(MainApp.showingDialogWith(R.id.guideFrame));
	}

	/**
	 * Takes the next started GameDetailActivity intent from AppDriver and checks the game id and
	 * name extras it carries.
	 */
	private static void assertDetail(String id, String name) {
		Intent detail = AppDriver.next(GameDetailActivity.class);
		assertEquals(id, detail.getStringExtra(Keys.GAME_ID));
		assertEquals(name, detail.getStringExtra(Keys.GAME_NAME));
	}
}
