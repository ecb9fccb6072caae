/*
 * Tests the New, Popular, Videos and Sale lists in MainActivity for a guest, on a tall screen so
 * that four rows lay out. names opens a list from the menu and returns its header followed by the
 * names of its first n games. The first test also feeds the Sale task an empty result by hand to
 * check its empty view. The second test pauses AsyncTasks so every list stays loading, then checks
 * that switching lists and recreating the activity close the pending progress dialog.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.fragment.SaleFragment;
import com.ralvoria.mary.models.CategoryGamePayloadModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Job 11: the New, Popular, Video games and Sale lists on the phone (a tall one, to show four rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class GameListsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void listsShowTheServersGamesAndSaleItsEmptyView() {
		// A check-in on game 103 is made server-side before the lists load.
		MainApp.serverCheckIn(MainApp.serverLogin("fb-lists"), "103");
		MainActivity main = MainApp.startAsGuest();

		// assertEquals on two Object arrays compares them element by element, header first, then
		// the game names.
		assertEquals(new String[] { "New", "Kettle Sky Patrol", "Lantern Tiles", "Tundra Relay" }, names(main, R.string.KEY7, 3));
		assertEquals(new String[] { "Popular", "Copper Canyon Rally", "Lantern Tiles" }, names(main, R.string.KEY8, 2));
		assertEquals(new String[] { "Videos", "Lantern Tiles", "Copper Canyon Rally", "Kettle Sky Patrol", "Marble Meadow" },
				names(main, R.string.KEY55a, 4));
		String[] sale = names(main, R.string.KEY9, 4);
		assertEquals(new String[] { "Sale", "Orbit Gardener", "Quiet Harbor Cards", "Kettle Sky Patrol", "Velvet Circuit" }, sale);
		View content = main.findViewById(R.id.content_frame);
		assertTrue(AppDriver.screenText(content).contains("$4.99"));
		View empty = main.findViewById(R.id.empty_list_view);
		// While the sale list has games, its empty view stays gone.
		assertEquals(View.GONE, empty.getVisibility());

		// a sale list without games shows the empty view in place of the list
		SaleFragment fragment = (SaleFragment) AppDriver.content(main);
		SaleFragment.SaleGamesListTask task = fragment.new SaleGamesListTask(main);
		// An empty result stands for a sale with no games: the list is hidden, and the content
		// shows only the KEY9 header and the KEY157 text.
		ReflectionHelpers.callInstanceMethod(task, "onPostExecute",
				ClassParameter.from(List.class, new ArrayList<CategoryGamePayloadModel>()));
		AppDriver.idle();
		assertTrue(empty.isShown());
		assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
		assertEquals(main.getString(R.string.KEY9) + "\n" + main.getString(R.string.KEY157) + "\n", AppDriver.screenText(content));
	}

	@Test
	public void leavingAListWhileItLoadsClosesItsProgress() {
		MainActivity main = MainApp.startAsGuest();
		// With the paused executor no list finishes loading, so each menu entry leaves its
		// progress dialog open until the next entry replaces it.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		Dialog loading = null;
		for (int entry : new int[] { R.string.KEY7, R.string.KEY8, R.string.KEY55a, R.string.KEY9, R.string.KEY69 }) {
			AppDriver.openFromMenu(main, entry);
			// Opening each entry must have closed the dialog of the list opened before it.
			assertTrue(main.getString(entry), loading == null || !loading.isShowing());
			loading = AppDriver.dialog();
		}
		// the device turned while the categories load: the new screen loads them again
		main.recreate();
		AppDriver.idle();
		assertFalse(loading.isShowing());
		// After the recreate the old dialog is closed and a new loading dialog belongs to the new
		// screen.
		assertTrue(AppDriver.dialog() != loading);
	}

	/** Opens the list from the menu; its header and the names of its first n games. */
	private static String[] names(MainActivity main, int entry, int n) {
		AppDriver.openFromMenu(main, entry);
		ListView list = MainApp.rows(main.findViewById(R.id.content_frame), n);
		// Index 0 holds the page header and indexes 1 to n hold the game names, so the array has n
		// + 1 entries.
		String[] names = new String[n + 1];
		names[0] = ((android.widget.TextView) main.findViewById(R.id.pageHeader)).getText().toString();
		for (int i = 0; i < n; i++) {
			names[i + 1] = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.gameName)).getText().toString();
		}
		return names;
	}
}
