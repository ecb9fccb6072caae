/*
 * End-to-end tests of GameDetailActivity against the local backend: the header, tabs and
 * galleries, the download button, sending a review, check-in, and the guest redirects. login
 * registers a user and logs in directly through ServiceData, storing the session and user as the
 * login task would, so no login screen runs. openDetail opens a game as the list rows do and
 * returns only after the game name has loaded, which every test relies on before it touches the
 * screen. The other helpers poll the server for a recorded download, fake an installed app for the
 * package manager, let lists lay out, and read a star's drawable id.
 */
package com.ralvoria.mary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.LoginFragmentActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.activities.SendCommentActivity;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.ActivityModel;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mobileportal.lib.model.Meta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Game detail, download, review and check-in on a phone, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void detailShowsTheGameItsTabsAndHeader() throws Exception {
		Activity welcome = AppDriver.firstScreen();
		login("dana");
		// The review is set before the detail opens, so the header shows a rating of 4: star four
		// filled and star five empty.
		ApplicationDataContext.serviceData.setGameReview("102", "Lovely moons", 4);
		GameDetailActivity d = openDetail(welcome, "102");

		assertEquals("Orbit Gardener", AppDriver.text(d, R.id.gameName));
		assertEquals("Quartzlight Games", AppDriver.text(d, R.id.companyName));
		assertEquals("Adventure", AppDriver.text(d, R.id.categoryName));
		assertTrue(AppDriver.text(d, R.id.gameDetail).startsWith("Grow tiny gardens"));
		// Date, version and size are joined with spaces so that one assertion covers all three
		// fields.
		assertEquals("2014-02-11 2.0.1 42 MB", AppDriver.text(d, R.id.gameDate) + " " + AppDriver.text(d, R.id.gameVersion) + " " + AppDriver.text(d, R.id.gameSize));
		assertEquals(d.getString(R.string.KEY35) + " $1.99", AppDriver.text(d, R.id.download));
		assertTrue(((ImageView) d.findViewById(R.id.gameIcon)).getDrawable() != null);
		assertEquals("4", AppDriver.text(d, R.id.rating_value));
		assertEquals(R.drawable.icon_star_2_normal, star(d.findViewById(R.id.point4)));
		assertEquals(R.drawable.icon_star_1_normal, star(d.findViewById(R.id.point5)));

		assertEquals(3, d.getTabHost().getTabWidget().getTabCount());
		TabHost galleries = (TabHost) d.findViewById(R.id.tabHost2);
		// For this game the first gallery tab is hidden and the second is selected, and the header
		// text counts 3 pictures.
		assertEquals(View.GONE, galleries.getTabWidget().getChildAt(0).getVisibility());
		assertEquals(1, galleries.getCurrentTab());
		assertTrue(AppDriver.screenText(galleries).contains(String.format(d.getString(R.string.KEY93), 3)));
		((LinearLayout) d.findViewById(R.id.pictureGallery)).getChildAt(0).performClick();
		Intent image = AppDriver.nextStartedActivity();
		// Tapping a picture starts a viewer whose data is the shot's URL on the local server and
		// whose type is image/bmp.
		assertEquals("http://127.0.0.1:8765/assets/games/102/shot1 image/bmp", image.getDataString() + " " + image.getType());

		// A logged-in user has no free-register button; logging out clears the session and hides
		// the logout label, and the register button then leads to RegisterLandActivity.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.freeRegisterButton).getVisibility());
		d.findViewById(R.id.logoutLabel).performClick();
		assertFalse(ApplicationUserContext.hasSessionId());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.logoutLabel).getVisibility());
		d.findViewById(R.id.freeRegisterButton).performClick();
		AppDriver.next(RegisterLandActivity.class);
		d.findViewById(R.id.searchButton).performClick();
		// The search button opens a dialog containing searchEdit, and the menu button finishes the
		// detail screen.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.searchEdit) != null);
		d.findViewById(R.id.menuButton).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void videoTapOpensYouTubeOrFallsBackToThePath() {
		GameDetailActivity d = openDetail(AppDriver.firstScreen(), "101");
		TabHost galleries = (TabHost) d.findViewById(R.id.tabHost2);
		assertEquals(0, galleries.getCurrentTab());
		assertTrue(AppDriver.screenText(galleries).contains(String.format(d.getString(R.string.KEY94), 1)));
		View video = ((LinearLayout) d.findViewById(R.id.videoGallery)).getChildAt(0);
		video.performClick();
		// By default the video is started with a vnd.youtube URI built from its id.
		assertEquals("vnd.youtube://demoVid0101", AppDriver.nextStartedActivity().getDataString());

		// Without a YouTube app only a browser takes the video's path.
		String path = "http://www.youtube.com/watch?v=demoVid0101";
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
		// no registered activity resolves, so the vnd.youtube intent fails and the screen falls
		// back to the plain path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(path)), resolveInfo("com.example.browser"));
		video.performClick();
		assertEquals(path, AppDriver.nextStartedActivity().getDataString());
	}

	@Test
	public void downloadOpensTheStoreAndReportsItOrShowsInstalled() throws Exception {
		Activity welcome = AppDriver.firstScreen();
		login("gwen");
		GameDetailActivity d = openDetail(welcome, "104");
		TextView download = (TextView) d.findViewById(R.id.download);
		// Game 104 shows KEY35 followed by KEY174 on its button.
		assertEquals(d.getString(R.string.KEY35) + " " + d.getString(R.string.KEY174), download.getText().toString());
		download.performClick();
		assertEquals(d.getString(R.string.KEY173), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the KEY173 alert the store is opened with a market URI for the game's package, and
		// the server must then record a download activity for this user and game.
		assertEquals("market://details?id=com.example.pebblestacker", AppDriver.waitForStarted(10000).getDataString());
		AppDriver.waitFor(() -> downloadReported("gwen", "104"), 10000);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.orbitgardener");
		// Registering a launcher activity for the package makes game 102 count as installed, so
		// its button shows KEY34 instead of a price.
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo("com.example.orbitgardener"));
		GameDetailActivity installed = openDetail(welcome, "102");
		assertEquals(d.getString(R.string.KEY34), AppDriver.text(installed, R.id.download));
	}

	@Test
	public void reviewIsCheckedThenSentAndTheDetailShowsTheNewList() throws Exception {
		Activity welcome = AppDriver.firstScreen();
		login("erin");
		GameDetailActivity d = openDetail(welcome, "102");
		d.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		d.findViewById(R.id.addComment).performClick();
		Intent request = AppDriver.nextStartedActivity();
		SendCommentActivity s = AppDriver.start(request);

		View send = s.findViewById(R.id.rightButton);
		send.performClick();
		// Sending without a rating gives the KEY127 toast; with a rating but no text it gives
		// KEY126; only with both is the review sent.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(s.getString(R.string.KEY127)));
		s.findViewById(R.id.point4).performClick();
		send.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(s.getString(R.string.KEY126)));
		((EditText) s.findViewById(R.id.message)).setText("Calm & clever");
		send.performClick();
		assertEquals(s.getString(R.string.KEY169), AppDriver.waitForDialogText(R.id.message));
		ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
		assertTrue(s.isFinishing());
		// Closing the success dialog finishes the review screen with result code 6001, which the
		// detail screen receives below.
		assertEquals(6001, shadowOf(s).getResultCode());

		// The result is delivered by hand because the two screens run as separate activities in
		// the test; the detail screen then reloads its review list.
		shadowOf((Activity) d).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		drawn();
		assertEquals(String.format(d.getString(R.string.KEY49a), 1), AppDriver.text(d, R.id.commentHeader));
		assertTrue(AppDriver.screenText(d.findViewById(R.id.commentList)).contains("erin\n"));
		assertTrue(AppDriver.screenText(d.findViewById(R.id.commentList)).contains("Calm & clever"));
	}

	@Test
	public void reviewScreenRecreatedWhileSendingShowsNoDialogOnTheOldScreen() throws Exception {
		Activity welcome = AppDriver.firstScreen();
		login("gina");
		openDetail(welcome, "102").findViewById(R.id.addComment).performClick();
		ActivityController<SendCommentActivity> s = Robolectric.buildActivity(SendCommentActivity.class, AppDriver.nextStartedActivity()).setup();
		s.get().findViewById(R.id.point4).performClick();
		((EditText) s.get().findViewById(R.id.message)).setText("Calm and clever");
		s.get().findViewById(R.id.rightButton).performClick();
		// The progress dialog shown while sending is captured before the screen is recreated.
		Dialog progress = AppDriver.dialog();
		s.recreate();
		AppDriver.finishBackgroundTasks();
		// The latest dialog is still the old progress dialog, so the task that finished after the
		// recreate showed no new dialog.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void checkInRefreshesTheListAndShowsTheLevelUp() throws Exception {
		Activity welcome = AppDriver.firstScreen();
		login("finn");
		GameDetailActivity d = openDetail(welcome, "102");
		d.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		// Before any check-in the news line shows KEY46.
		assertEquals(d.getString(R.string.KEY46), AppDriver.text(d, R.id.checkin_news));
		d.findViewById(R.id.checkin).performClick();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains(d.getString(R.string.KEY124)), 10000);

		// The count and the KEY45 label are separated by two spaces.
		assertEquals("1  " + d.getString(R.string.KEY45), AppDriver.text(d, R.id.checkinDetailText));
		assertEquals("finn checked this game", AppDriver.text(d, R.id.checkin_news));
		drawn();
		assertTrue(AppDriver.screenText(d.findViewById(R.id.checkinlist)).startsWith("finn\n"));
		// The check-in raises the user's rank to 1 and shows a level-up alert whose text contains
		// KEY201 and KEY184.
		assertEquals(1, ApplicationUserContext.getUserData().rank.intValue());
		AlertDialog levelUp = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(levelUp.isShowing());
		assertTrue(AppDriver.screenText(levelUp.getWindow().getDecorView()).contains(d.getString(R.string.KEY201) + " " + d.getString(R.string.KEY184)));
	}

	@Test
	public void checkInFailureShowsTheStringTheServerNames() throws Exception {
		Activity welcome = AppDriver.firstScreen();
		login("hugo");
		GameDetailActivity d = openDetail(welcome, "102");
		// A session id that the server never issued makes the check-in fail, and the toast must
		// equal KEY181 exactly.
		ApplicationUserContext.setSessionId("expired");
		d.findViewById(R.id.checkin).performClick();
		AppDriver.waitFor(() -> d.getString(R.string.KEY181).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void guestCheckInAndReviewLeadToTheWelcomeScreen() {
		GameDetailActivity d = openDetail(AppDriver.firstScreen(), "104");
		assertEquals(View.VISIBLE, d.findViewById(R.id.freeRegisterButton).getVisibility());
		// For a guest both buttons start LoginFragmentActivity, which finishes at once and leads
		// to WelcomeActivity.
		for (int button : new int[] { R.id.checkin, R.id.addComment }) {
			d.findViewById(button).performClick();
			Activity loginScreen = AppDriver.start(AppDriver.next(LoginFragmentActivity.class));
			assertTrue(loginScreen.isFinishing());
			AppDriver.next(WelcomeActivity.class);
		}
	}

	/** Registers a new user and logs in through the app's ServiceData, storing what the login task stores. */
	private static void login(String name) throws Exception {
		AppDriver.register(name, "secret1", "m");
		// A new Meta is passed for the call to fill in; only the returned session and user are
		// stored.
		LoginResponseModel r = ApplicationDataContext.serviceData.login(RuntimeEnvironment.getApplication(), name, "secret1", new Meta());
		ApplicationUserContext.setSessionId(r.session);
		ApplicationUserContext.saveUserData(r.user);
	}

	/** Opens a game's detail as list rows do, and waits for it to load. */
	private static GameDetailActivity openDetail(Activity from, String gameId) {
		ApplicationDataContext.openGameDetail(from, gameId, "game " + gameId);
		// follow waits up to 10 seconds for the started activity and starts it; the name check
		// then waits for the game to load.
		final GameDetailActivity d = AppDriver.follow(10000);
		AppDriver.waitFor(() -> AppDriver.text(d, R.id.gameName).length() > 0, 10000);
		return d;
	}

	/**
	 * Scans every activity on the server for a download by this user of this game; checked
	 * exceptions are rethrown unchecked so the helper can run inside a waitFor lambda.
	 */
	private static boolean downloadReported(String user, String gameId) {
		try {
			for (ActivityModel a : ApplicationDataContext.serviceData.getAllActivities()) {
				if ("download".equals(a.activity_type) && user.equals(a.username) && gameId.equals(a.app_id)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static ResolveInfo resolveInfo(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		// The activity name is the package name plus ".Main"; the tests only match on the package.
		info.activityInfo.name = pkg + ".Main";
		return info;
	}

	/** Lets a frame pass, so that lists filled or shown since lay out their rows. */
	private static void drawn() {
		AppDriver.idleFor(100);
	}

	private static int star(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
