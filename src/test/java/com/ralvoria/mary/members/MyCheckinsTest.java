/*
 * Tests the check-ins screen for a freshly registered user. With none, the list is hidden and the
 * empty frame shows KEY46b without a login button. After two check-ins made through the service
 * layer and a fresh open of the screen, the test expects two rows: the newest first, its date
 * reformatted from the server's text, and a tap opening that game's detail. A second test keeps
 * background tasks paused to see that leaving mid-load closes the progress dialog.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CheckinsMenuPayloadModel;
import com.ralvoria.mobileportal.lib.constant.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.List;

/** My check-ins: none yet gives the empty frame with KEY46b, then the user's check-ins with their dates. */
@RunWith(RobolectricTestRunner.class)
public class MyCheckinsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void myCheckinsSaysNoneThenListsTheUsersCheckinsWithDates() throws Exception {
		MainActivity main = Members.member("carla", "f");
		final View screen = AppDriver.openFromMenu(main, R.string.KEY4).getView();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// The list hides only once the load has ended, so its visibility is the signal to wait on.
		AppDriver.waitFor(() -> list.getVisibility() == View.GONE, 10000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyFrame).getVisibility());
		assertEquals(main.getString(R.string.KEY46b), AppDriver.text(screen, R.id.emptyCheckinText));
		// The user is logged in, so the empty frame offers no login button.
		assertEquals(View.GONE, screen.findViewById(R.id.loginButtonOnCheckin).getVisibility());

		// Check-ins go straight to the backend through the service layer for the logged-in
		// session; the screen does not see them until it loads again.
		ApplicationDataContext.serviceData.makeCheckin("101");
		ApplicationDataContext.serviceData.makeCheckin("104");
		// Switching to KEY1 and back makes the check-ins screen load anew.
		AppDriver.openFromMenu(main, R.string.KEY1);
		final View again = AppDriver.openFromMenu(main, R.string.KEY4).getView();
		AppDriver.waitFor(() -> again.findViewById(R.id.emptyFrame).getVisibility() == View.GONE, 10000);
		ListView rows = (ListView) again.findViewById(R.id.list);
		// The empty frame can hide before the rows are laid out, so the row count gets its own
		// wait.
		AppDriver.waitFor(() -> rows.getChildCount() == 2, 5000);

		List<CheckinsMenuPayloadModel> server = ApplicationDataContext.serviceData.getCheckinList();
		// The expected date is the server's first check_in date parsed as "yyyy-MM-dd HH:mm:ss"
		// and printed as "dd-MMM HH:mm", the form the row is expected to show.
		String date = new SimpleDateFormat("dd-MMM HH:mm").format(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(server.get(0).checkin_date));
		View first = rows.getChildAt(0);
		assertEquals("Pebble Stacker", AppDriver.text(first, R.id.gameName));
		assertEquals(date, AppDriver.text(first, R.id.dateText));
		// Game "104" was checked in last, and it is the first row, so the list runs newest first.
		assertEquals("Lantern Tiles", AppDriver.text(rows.getChildAt(1), R.id.gameName));

		first.performClick();
		assertEquals("104", AppDriver.next(GameDetailActivity.class).getStringExtra(Keys.GAME_ID));
	}

	@Test
	public void leavingMyCheckinsWhileTheyLoadClosesTheProgress() {
		MainActivity main = Members.member("dora", "f");
		// With a paused executor no AsyncTask runs, so the load never finishes and its progress
		// dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		AppDriver.openFromMenu(main, R.string.KEY4);
		Dialog loading = AppDriver.dialog();
		// Opening another menu screen while loading must dismiss that dialog.
		AppDriver.openFromMenu(main, R.string.KEY7);
		assertFalse(loading.isShowing());
	}
}
