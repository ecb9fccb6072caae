package com.ralvoria.mary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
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
import com.ralvoria.mary.models.RegisterModel;
import com.ralvoria.mobileportal.lib.model.Meta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Game detail, download, review and check-in on a phone, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void detailShowsTheGameItsTabsAndHeader() throws Exception {
		Activity welcome = start();
		login("dana");
		ApplicationDataContext.serviceData.setGameReview("102", "Lovely moons", 4);
		GameDetailActivity d = openDetail(welcome, "102");

		assertEquals("Orbit Gardener", text(d, R.id.gameName));
		assertEquals("Quartzlight Games", text(d, R.id.companyName));
		assertEquals("Adventure", text(d, R.id.categoryName));
		assertTrue(text(d, R.id.gameDetail).startsWith("Grow tiny gardens"));
		assertEquals("2014-02-11 2.0.1 42 MB", text(d, R.id.gameDate) + " " + text(d, R.id.gameVersion) + " " + text(d, R.id.gameSize));
		assertEquals(d.getString(R.string.KEY35) + " $1.99", text(d, R.id.download));
		assertTrue(((ImageView) d.findViewById(R.id.gameIcon)).getDrawable() != null);
		assertEquals("4", text(d, R.id.rating_value));
		assertEquals(R.drawable.icon_star_2_normal, star(d.findViewById(R.id.point4)));
		assertEquals(R.drawable.icon_star_1_normal, star(d.findViewById(R.id.point5)));

		assertEquals(3, d.getTabHost().getTabWidget().getTabCount());
		TabHost galleries = (TabHost) d.findViewById(R.id.tabHost2);
		assertEquals(View.GONE, galleries.getTabWidget().getChildAt(0).getVisibility());
		assertEquals(1, galleries.getCurrentTab());
		assertTrue(AppDriver.screenText(galleries).contains(String.format(d.getString(R.string.KEY93), 3)));
		((LinearLayout) d.findViewById(R.id.pictureGallery)).getChildAt(0).performClick();
		Intent image = AppDriver.nextStartedActivity();
		assertEquals("http://127.0.0.1:8765/assets/games/102/shot1 image/bmp", image.getDataString() + " " + image.getType());

		assertEquals(View.INVISIBLE, d.findViewById(R.id.freeRegisterButton).getVisibility());
		d.findViewById(R.id.logoutLabel).performClick();
		assertFalse(ApplicationUserContext.hasSessionId());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.logoutLabel).getVisibility());
		d.findViewById(R.id.freeRegisterButton).performClick();
		assertEquals(RegisterLandActivity.class.getName(), AppDriver.nextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.searchButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.searchEdit) != null);
		d.findViewById(R.id.menuButton).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void videoTapOpensYouTubeOrFallsBackToThePath() {
		GameDetailActivity d = openDetail(start(), "101");
		TabHost galleries = (TabHost) d.findViewById(R.id.tabHost2);
		assertEquals(0, galleries.getCurrentTab());
		assertTrue(AppDriver.screenText(galleries).contains(String.format(d.getString(R.string.KEY94), 1)));
		View video = ((LinearLayout) d.findViewById(R.id.videoGallery)).getChildAt(0);
		video.performClick();
		assertEquals("vnd.youtube://demoVid0101", AppDriver.nextStartedActivity().getDataString());

		// Without a YouTube app only a browser takes the video's path.
		String path = "http://www.youtube.com/watch?v=demoVid0101";
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(path)), resolveInfo("com.example.browser"));
		video.performClick();
		assertEquals(path, AppDriver.nextStartedActivity().getDataString());
	}

	@Test
	public void downloadOpensTheStoreAndReportsItOrShowsInstalled() throws Exception {
		Activity welcome = start();
		login("gwen");
		GameDetailActivity d = openDetail(welcome, "104");
		TextView download = (TextView) d.findViewById(R.id.download);
		assertEquals(d.getString(R.string.KEY35) + " " + d.getString(R.string.KEY174), download.getText().toString());
		download.performClick();
		assertEquals(d.getString(R.string.KEY173), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		final Intent[] market = new Intent[1];
		AppDriver.waitFor(() -> (market[0] = AppDriver.nextStartedActivity()) != null, 10000);
		assertEquals("market://details?id=com.example.pebblestacker", market[0].getDataString());
		AppDriver.waitFor(() -> downloadReported("gwen", "104"), 10000);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.orbitgardener");
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo("com.example.orbitgardener"));
		GameDetailActivity installed = openDetail(welcome, "102");
		assertEquals(d.getString(R.string.KEY34), text(installed, R.id.download));
	}

	@Test
	public void reviewIsCheckedThenSentAndTheDetailShowsTheNewList() throws Exception {
		Activity welcome = start();
		login("erin");
		GameDetailActivity d = openDetail(welcome, "102");
		d.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		d.findViewById(R.id.addComment).performClick();
		Intent request = AppDriver.nextStartedActivity();
		SendCommentActivity s = AppDriver.start(request);

		View send = s.findViewById(R.id.rightButton);
		send.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(s.getString(R.string.KEY127)));
		s.findViewById(R.id.point4).performClick();
		send.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(s.getString(R.string.KEY126)));
		((EditText) s.findViewById(R.id.message)).setText("Calm and clever");
		send.performClick();
		final Dialog[] done = new Dialog[1];
		AppDriver.waitFor(() -> (done[0] = ShadowDialog.getLatestDialog()).findViewById(R.id.closeButton) != null
				&& s.getString(R.string.KEY169).equals(((TextView) done[0].findViewById(R.id.message)).getText().toString()), 10000);
		done[0].findViewById(R.id.closeButton).performClick();
		assertTrue(s.isFinishing());
		assertEquals(6001, shadowOf(s).getResultCode());

		shadowOf((Activity) d).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		drawn();
		assertEquals(String.format(d.getString(R.string.KEY49a), 1), text(d, R.id.commentHeader));
		assertTrue(AppDriver.screenText(d.findViewById(R.id.commentList)).contains("erin\n"));
		assertTrue(AppDriver.screenText(d.findViewById(R.id.commentList)).contains("Calm and clever"));
	}

	@Test
	public void checkInRefreshesTheListAndShowsTheLevelUp() throws Exception {
		Activity welcome = start();
		login("finn");
		GameDetailActivity d = openDetail(welcome, "102");
		d.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(d.getString(R.string.KEY46), text(d, R.id.checkin_news));
		d.findViewById(R.id.checkin).performClick();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains(d.getString(R.string.KEY124)), 10000);

		assertEquals("1  " + d.getString(R.string.KEY45), text(d, R.id.checkinDetailText));
		assertEquals("finn checked this game", text(d, R.id.checkin_news));
		drawn();
		assertTrue(AppDriver.screenText(d.findViewById(R.id.checkinlist)).startsWith("finn\n"));
		assertEquals(1, ApplicationUserContext.getUserData().rank.intValue());
		AlertDialog levelUp = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(levelUp.isShowing());
		assertTrue(AppDriver.screenText(levelUp.getWindow().getDecorView()).contains(d.getString(R.string.KEY201) + " " + d.getString(R.string.KEY184)));
	}

	@Test
	public void checkInFailureShowsTheStringTheServerNames() throws Exception {
		Activity welcome = start();
		login("hugo");
		GameDetailActivity d = openDetail(welcome, "102");
		ApplicationUserContext.setSessionId("expired");
		d.findViewById(R.id.checkin).performClick();
		AppDriver.waitFor(() -> d.getString(R.string.KEY181).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void guestCheckInAndReviewLeadToTheWelcomeScreen() {
		GameDetailActivity d = openDetail(start(), "104");
		assertEquals(View.VISIBLE, d.findViewById(R.id.freeRegisterButton).getVisibility());
		for (int button : new int[] { R.id.checkin, R.id.addComment }) {
			d.findViewById(button).performClick();
			Intent login = AppDriver.nextStartedActivity();
			assertEquals(LoginFragmentActivity.class.getName(), login.getComponent().getClassName());
			Activity loginScreen = AppDriver.start(login);
			assertTrue(loginScreen.isFinishing());
			assertEquals(WelcomeActivity.class.getName(), AppDriver.nextStartedActivity().getComponent().getClassName());
		}
	}

	/** Launches the app to its first screen (Welcome on a phone). */
	private static Activity start() {
		AppDriver.launch();
		return AppDriver.follow(10000);
	}

	/** Registers a new user and logs in through the app's ServiceData, storing what the login task stores. */
	private static void login(String name) throws Exception {
		RegisterModel m = new RegisterModel();
		m.username = name;
		m.email = name + "@example.com";
		m.password = "secret1";
		m.password_verification = "secret1";
		m.gender = "m";
		m.date_of_birth = "2000-01-01";
		m.optin = 0;
		m.terms = 1;
		ApplicationDataContext.serviceData.registerUser(m, new Meta());
		LoginResponseModel r = ApplicationDataContext.serviceData.login(RuntimeEnvironment.getApplication(), name, "secret1", new Meta());
		ApplicationUserContext.setSessionId(r.session);
		ApplicationUserContext.saveUserData(r.user);
	}

	/** Opens a game's detail as list rows do, and waits for it to load. */
	private static GameDetailActivity openDetail(Activity from, String gameId) {
		ApplicationDataContext.openGameDetail(from, gameId, "game " + gameId);
		final GameDetailActivity d = AppDriver.follow(10000);
		AppDriver.waitFor(() -> text(d, R.id.gameName).length() > 0, 10000);
		return d;
	}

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
		info.activityInfo.name = pkg + ".Main";
		return info;
	}

	/** Lets a frame pass, so that lists filled or shown since lay out their rows. */
	private static void drawn() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int star(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
