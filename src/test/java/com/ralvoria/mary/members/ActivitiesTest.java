/*
 * Logs in a member and makes three actions through the service layer: a check-in, a download and a
 * review, each on a different game. It then opens the activities entry from the sliding menu. The
 * feed must show one row per action, newest first, each with the member's name, the game's name
 * and an icon for the action type. A click on a row opens that row's game.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mobileportal.lib.constant.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activities: the menu entry joined to the sliding menu opens the server's feed, an icon per type. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void activitiesEntryListsTheFeedWithAnIconPerTypeAndARowOpensTheGame() throws Exception {
		// Members.member returns the MainActivity for that member, and the three actions below are
		// made as that member.
		MainActivity main = Members.member("dora", "f");
		ApplicationDataContext.serviceData.makeCheckin("101");
		ApplicationDataContext.serviceData.sendDownloadAction("104");
		ApplicationDataContext.serviceData.setGameReview("107", "Fun", 4);

		// The entry's icon is its left compound drawable.
		TextView entry = AppDriver.menuEntry(main, R.string.KEY3);
		assertEquals(R.drawable.menu_activity, shadowOf(entry.getCompoundDrawables()[0]).getCreatedFromResId());
		View screen = AppDriver.openFromMenu(main, R.string.KEY3).getView();
		final ListView list = (ListView) screen.findViewById(R.id.list1);
		// The feed loads after the fragment shows, so the test waits until all three rows exist.
		AppDriver.waitFor(() -> list.getChildCount() == 3, 10000);
		TabHost tabs = (TabHost) screen.findViewById(R.id.tabHost_activity);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// Robolectric's TabHost keeps the indicators as its own children, not the TabWidget's.
		assertEquals(main.getString(R.string.KEY87), tabs.getCurrentTabTag());
		assertEquals(R.id.tabtitle, AppDriver.find(tabs, TextView.class, main.getString(R.string.KEY86)).getId());

		// Rows come newest first: the review on 107, the download on 104, then the check-in on
		// 101, each with its own icon.
		int[] icons = { R.drawable.icon_bubble, R.drawable.icon_download, R.drawable.icon_location };
		String[] games = { "Tundra Relay", "Pebble Stacker", "Lantern Tiles" };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals("dora", AppDriver.text(row, R.id.userName));
			assertEquals(games[i], AppDriver.text(row, R.id.detailLine1));
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.activityIcon).getBackground()).getCreatedFromResId());
		}
		// The middle row is the download, so clicking it opens game 104.
		list.getChildAt(1).performClick();
		assertEquals("104", AppDriver.next(GameDetailActivity.class).getStringExtra(Keys.GAME_ID));
	}
}
