/*
 * Tests of the categories screen inside MainActivity for a guest. The first test opens a category,
 * checks its game rows, and checks that the action-bar menu button acts as back while the category
 * is shown and opens the sliding menu again afterwards. The second test swaps AsyncTasks onto a
 * paused executor so the category's games never finish loading. It then feeds a failed result to
 * the task by hand and presses back while the load is still pending.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.fragment.CategoryDetailFragment;
import com.ralvoria.mary.fragment.GameCategoriesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/** Job 10: the categories, a category's games, and the action-bar button as back. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void categoryOpensItsGamesAndTheBarButtonGoesBack() {
		MainActivity main = MainApp.startAsGuest();
		AppDriver.openFromMenu(main, R.string.KEY69);
		final ListView categories = MainApp.rows(main.findViewById(R.id.content_frame), 4);
		// The content shows the KEY69 header followed by the four category names in server order.
		assertEquals(main.getString(R.string.KEY69) + "\nPuzzle\nRacing\nCards and Board\nAdventure\n",
				AppDriver.screenText(main.findViewById(R.id.content_frame)));
		// Waits for the third row's icon to load so the tap below acts on a fully bound row.
		AppDriver.waitFor(() -> ((ImageView) categories.getChildAt(2).findViewById(R.id.icon)).getDrawable() != null, 10000);

		// The third row is Cards and Board, which has two games.
		categories.getChildAt(2).performClick();
		AppDriver.idle();
		assertTrue(AppDriver.content(main) instanceof CategoryDetailFragment);
		View detail = AppDriver.content(main).getView();
		ListView games = MainApp.rows(detail, 2);
		assertEquals(2, games.getCount());
		String shown = AppDriver.screenText(detail);
		// A game row reads name, category, two counters, the KEY170 label and the price; the last
		// row ends with KEY174.
		assertTrue(shown, shown.startsWith("Cards and Board\nQuiet Harbor Cards\nCards and Board\n0\n0 "
				+ main.getString(R.string.KEY170) + "\n$0.99\nMarble Meadow\n"));
		assertTrue(shown, shown.endsWith(main.getString(R.string.KEY174) + "\n"));

		// the menu button is back while the category is shown, then the menu button again
		View button = main.findViewById(R.id.actionbar_menu_button);
		// While the category is shown the button uses selector_btn_9, and tapping it returns to
		// GameCategoriesFragment with selector_btn_menu restored.
		assertEquals(R.drawable.selector_btn_9, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		AppDriver.idle();
		assertTrue(AppDriver.content(main) instanceof GameCategoriesFragment);
		assertEquals(R.drawable.selector_btn_menu, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		AppDriver.slide();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void backWhileTheGamesLoadClosesTheProgressAndAFailedLoadIsTold() {
		MainActivity main = MainApp.startAsGuest();
		AppDriver.openFromMenu(main, R.string.KEY69);
		ListView categories = MainApp.rows(main.findViewById(R.id.content_frame), 4);
		// With a paused executor, queued tasks never run on their own, so the games stay loading
		// and their progress dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		categories.getChildAt(2).performClick();
		AppDriver.idle();
		Dialog loading = AppDriver.dialog();

		// the games fail to load: the user is told
		CategoryDetailFragment detail = (CategoryDetailFragment) AppDriver.content(main);
		// A null result on a new task instance stands for a failed load and must bring up the
		// KEY181 dialog.
		ReflectionHelpers.callInstanceMethod(detail.new CategoryDetailListTask(main), "onPostExecute",
				ClassParameter.from(List.class, null));
		assertEquals(main.getString(R.string.KEY181), AppDriver.dialogText(R.id.message));
		AppDriver.dialog().findViewById(R.id.closeButton).performClick();

		// back while the games still load closes their progress dialog
		main.findViewById(R.id.actionbar_menu_button).performClick();
		AppDriver.idle();
		assertFalse(loading.isShowing());
	}
}
