/*
 * Opens the search dialog from MainActivity, types queries into its field and reads the results
 * list. The list lives in the dialog's own window, so it is found through the window's decor view.
 * A search runs from the button and from Enter, a match opens GameDetailActivity and closes the
 * dialog, and onSearchRequested reopens the dialog.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

/** Job 24: the search dialog from the search button and the search key. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void searchListsMatchesSaysWhenNoneAndOpensAGame() {
		MainActivity main = MainApp.startAsGuest();
		main.findViewById(R.id.actionbar_search).performClick();
		AppDriver.idle();
		// The dialog is found by its result-list id rather than through a reference held by the
		// activity.
		Dialog search = MainApp.showingDialogWith(R.id.searchResultList);
		EditText field = (EditText) search.findViewById(R.id.searchEdit);
		// fail is final so the wait below can poll it.
		final View fail = search.findViewById(R.id.failText);

		field.setText("garden");
		search.findViewById(R.id.searchButton).performClick();
		ListView results = MainApp.rows(search.getWindow().getDecorView(), 2);
		// The lowercase query matches titles containing Garden, so matching ignores case.
		assertEquals("Orbit Gardener\nGlyph Garden\n", AppDriver.screenText(results));
		assertFalse(fail.isShown());

		// Enter searches too; nothing matches
		field.setText("zzz");
		// Only the key-down event is sent, so the search must run on key down.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppDriver.waitFor(() -> fail.isShown(), 10000);
		// The earlier results list is reused: a search with no match clears its rows instead of
		// leaving the old ones.
		assertEquals(0, results.getChildCount());
		assertEquals(main.getString(R.string.KEY159), AppDriver.screenText(fail).trim());

		// a result opens that game's detail and closes the dialog
		field.setText("glyph");
		search.findViewById(R.id.searchButton).performClick();
		// At least one row must appear before the click.
		results = MainApp.rows(search.getWindow().getDecorView(), 1);
		assertFalse(fail.isShown());
		// performItemClick goes through the list's item click listener at position 0.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent detail = AppDriver.next(GameDetailActivity.class);
		assertEquals("108", detail.getStringExtra(Keys.GAME_ID));
		assertEquals("Glyph Garden", detail.getStringExtra(Keys.GAME_NAME));
		assertNull(MainApp.showingDialogWith(R.id.searchResultList));

		// the search key opens it as well (what the framework calls for that key)
		main.onSearchRequested();
		assertTrue(MainApp.showingDialogWith(R.id.searchResultList) != null);
	}
}
