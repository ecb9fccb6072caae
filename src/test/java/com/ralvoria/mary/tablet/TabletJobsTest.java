/*
 * Runs the tablet-only screens under a landscape 1280x800 dp configuration against the backend.
 * The menu classes cache the device mode in static isTablet fields, so forgetDeviceMode clears
 * them before and after each test and the device mode is set back to PHONE at the end. Most tests
 * start with firstScreen, log in through the menu's inline form or a login fragment, and then poll
 * with waitFor until background loads show up in the views. The carousel tests also check the
 * adapter's position arithmetic and the thread that scrolls it.
 */
package com.ralvoria.mary.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.adapters.CarouselAdapter;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.fragment.ForMeFragment;
import com.ralvoria.mary.fragment.LoginFragment;
import com.ralvoria.mary.menu.MenuHelper;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.menu.MenuItemListContainer;
import com.ralvoria.mary.menu.MenuItemOnClickListener;
import com.ralvoria.mobileportal.lib.constant.Keys;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The tablet-only jobs, each from the app's start on a tablet configuration through the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TabletJobsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		// Clearing the cached flags lets this test detect the tablet configuration on its own.
		forgetDeviceMode();
	}

	/** The menu classes cache the device mode once a process: let the next test find its own. */
	@After
	public void tearDown() throws Exception {
		forgetDeviceMode();
		// DEVICE_MODE is static and is set back for the phone tests.
		ApplicationDataContext.DEVICE_MODE = DeviceMode.PHONE;
	}

	@Test
	public void startOpensMainWithSignUpFreeThenLogoutOnceLoggedIn() {
		MainActivity main = AppDriver.firstScreen();
		// The app detected a tablet from the configuration.
		assertEquals(DeviceMode.TABLET, ApplicationDataContext.DEVICE_MODE);
		View signUp = main.findViewById(R.id.actionbar_signup_free);
		View logout = main.findViewById(R.id.actionbar_logout);
		assertTrue(signUp.isShown());
		assertFalse(logout.isShown());
		signUp.performClick();
		// Sign up free opens the landscape registration screen.
		AppDriver.next(RegisterLandActivity.class);

		Session.nextAccessToken = "tablet-fb";
		AppDriver.openMenu(main);
		PausedExecutorService background = new PausedExecutorService();
		// A paused executor holds the background tasks that the Facebook login starts, so the test
		// controls when they run.
		ShadowPausedAsyncTask.overrideExecutor(background);
		main.findViewById(R.id.login_facebook_button).performClick();
		// runAll always returns at least zero, so the condition drains the queued tasks on every
		// poll and stays true only once logout is shown.
		waitFor(() -> background.runAll() >= 0 && logout.isShown());
		assertFalse(signUp.isShown());

		logout.performClick();
		AppDriver.dialog().findViewById(R.id.logoutButton2).performClick();
		// the avatar download that the login started ends after the logout
		background.runAll();
		AppDriver.idle();
		assertFalse(ApplicationUserContext.hasSessionId());
		assertTrue(signUp.isShown());
		assertFalse(logout.isShown());
		// After logout the menu shows the authentication form again.
		assertTrue(main.findViewById(R.id.authenticationContainer).isShown());
	}

	@Test
	public void menuInlineLoginShowsTheProfileAndForgotPasswordSendsItsDialog() {
		AppDriver.register("tara", "pw", "f");
		MainActivity main = AppDriver.firstScreen();
		AppDriver.openMenu(main);
		TextView forgot = (TextView) main.findViewById(R.id.forgot_pass);
		// The forgot-password link reads KEY131 in parentheses after a leading space.
		assertEquals(" (" + main.getString(R.string.KEY131) + ")", forgot.getText().toString());
		forgot.performClick();
		final Dialog dialog = AppDriver.dialog();
		AppDriver.type(dialog.getWindow().getDecorView(), R.id.email, "tara@example.com");
		dialog.findViewById(R.id.sendButton).performClick();
		// The dialog closes once the send has been answered.
		waitFor(() -> !dialog.isShowing());

		logInFromMenuForm(main, "tara");
		waitFor(() -> main.findViewById(R.id.userContainer).isShown());
		assertFalse(main.findViewById(R.id.authenticationContainer).isShown());
		assertEquals("tara", AppDriver.text(main, R.id.nick));
		// A new user starts with "0" as the current value.
		assertEquals("0", AppDriver.text(main, R.id.currentVal));
		assertTrue(main.findViewById(R.id.actionbar_logout).isShown());
	}

	@Test
	public void loginFragmentFromForMeLogsInAndReturnsToForMe() {
		AppDriver.register("lena", "pw", "f");
		MainActivity main = AppDriver.firstScreen();
		assertTrue(AppDriver.openFromMenu(main, R.string.KEY2) instanceof ForMeFragment);
		// The For Me screen's login button replaces the content with a LoginFragment.
		main.findViewById(R.id.loginButtonForme).performClick();
		final Fragment login = AppDriver.content(main);
		assertTrue(login instanceof LoginFragment);
		View view = login.getView();
		AppDriver.type(view, R.id.username, "lena");
		AppDriver.type(view, R.id.password, "pw");
		view.findViewById(R.id.loginButton).performClick();
		// Content stops being the LoginFragment once login succeeds.
		waitFor(() -> !(AppDriver.content(main) instanceof LoginFragment));
		assertTrue(ApplicationUserContext.hasSessionId());
		assertTrue(AppDriver.content(main) instanceof ForMeFragment);
		final GridView grid = (GridView) AppDriver.content(main).getView().findViewById(R.id.grid);
		// After returning, For Me loads the member's games in the background, so the test waits
		// for the grid to fill.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertFalse(AppDriver.content(main).getView().findViewById(R.id.emptyFrame).isShown());
	}

	@Test
	public void homeShowsFeaturedItemsOneToSixInTheCarouselAndTheRestInTheGrid() {
		// Threads already running a carousel before this test are set aside, so only the new one
		// is counted below.
		Set<Thread> others = carouselThreads();
		MainActivity main = AppDriver.firstScreen();
		final ListView carousel = (ListView) main.findViewById(R.id.carouselList);
		waitFor(() -> carousel.getAdapter() != null);
		CarouselAdapter adapter = (CarouselAdapter) carousel.getAdapter();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			// Walks seven positions from MIDDLE to show six items that wrap: 102 to 107, then 102
			// again.
			ids.append(adapter.getItem(adapter.MIDDLE + i).appId).append(' ');
		}
		assertEquals("102 103 104 105 106 107 102 ", ids.toString());
		GridView grid = (GridView) main.findViewById(R.id.grid);
		// Only one featured item is left over for the grid.
		assertEquals(1, grid.getAdapter().getCount());
		// The carousel scrolls on its own from the start: the first row shown opens its game.
		carousel.getChildAt(0).performClick();
		// The first visible row is taken at click time, because scrolling moves it.
		assertEquals(adapter.getItem(carousel.getFirstVisiblePosition()).appId, AppDriver.nextStartedActivity().getStringExtra(Keys.GAME_ID));

		// Leaving home ends the thread that scrolls its carousel.
		Set<Thread> mine = carouselThreads();
		mine.removeAll(others);
		assertEquals(1, mine.size());
		AppDriver.openFromMenu(main, R.string.KEY2);
		// The scroll thread must end after leaving home.
		waitFor(() -> !mine.iterator().next().isAlive());
	}

	@Test
	public void checkInOnAGameWithAReviewLeavesOneReviewRow() throws Exception {
		AppDriver.register("uma", "pw", "f");
		MainActivity main = AppDriver.firstScreen();
		AppDriver.openMenu(main);
		logInFromMenuForm(main, "uma");
		waitFor(() -> ApplicationUserContext.hasSessionId());
		final ListView carousel = (ListView) main.findViewById(R.id.carouselList);
		// The carousel rows appear after its load.
		waitFor(() -> carousel.getChildCount() > 0);
		// The carousel scrolls on its own: the review goes to the game its first row shows.
		String shown = ((CarouselAdapter) carousel.getAdapter()).getItem(carousel.getFirstVisiblePosition()).appId;
		// The review is stored on the backend before the detail opens, so the detail shows one
		// review row.
		ApplicationDataContext.serviceData.setGameReview(shown, "Lovely moons", 4);
		carousel.getChildAt(0).performClick();
		final GameDetailActivity detail = AppDriver.follow(10000);
		final LinearLayout reviews = (LinearLayout) detail.findViewById(R.id.commentContainer);
		waitFor(() -> reviews.getChildCount() == 1);
		for (int i = 1; i <= 2; i++) {
			ShadowToast.reset();
			detail.findViewById(R.id.checkin).performClick();
			// The check-in toast is KEY124 between two newlines; resetting toasts first keeps an
			// older toast from matching.
			waitFor(() -> ("\n" + detail.getString(R.string.KEY124) + "\n").equals(ShadowToast.getTextOfLatestToast()));
			// Neither check-in adds a review row.
			assertEquals(1, reviews.getChildCount());
		}
	}

	@Test
	public void carouselStartsMidwayOnItemZeroAndWrapsEveryPosition() {
		List<CategoryGamePayloadModel> games = new ArrayList<CategoryGamePayloadModel>();
		for (int i = 0; i < 6; i++) {
			games.add(new CategoryGamePayloadModel());
		}
		CarouselAdapter adapter = new CarouselAdapter(RuntimeEnvironment.getApplication(), games);
		// The count is Integer.MAX_VALUE, so the list seems endless.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		// MIDDLE is half of Integer.MAX_VALUE, 1073741823, rounded down to a multiple of 6:
		// 178956970 × 6 = 1073741820. Position p then shows item p mod 6.
		assertEquals(1073741820, adapter.MIDDLE);
		assertSame(games.get(0), adapter.getItem(adapter.MIDDLE));
		// MIDDLE - 1 leaves remainder 5, and MIDDLE + 7 leaves remainder 1.
		assertSame(games.get(5), adapter.getItem(adapter.MIDDLE - 1));
		assertSame(games.get(1), adapter.getItem(adapter.MIDDLE + 7));
	}

	@Test
	public void settingsTabsShowHelpAboutTellFriendsAndTheMembersTabsAfterLogin() {
		AppDriver.register("sam", "pw", "f");
		MainActivity main = AppDriver.firstScreen();
		final View settings = AppDriver.openFromMenu(main, R.string.KEY5).getView();
		assertTrue(settings.findViewById(R.id.helpTabContent).isShown());
		// The help text is KEY140 with each xSITEx replaced by the app name.
		assertEquals(main.getString(R.string.KEY140).replaceAll("xSITEx", main.getString(R.string.CONFIG_app_name)),
				AppDriver.text(settings, R.id.helpText));
		// The push and login tabs stay hidden until a user logs in.
		assertFalse(settings.findViewById(R.id.pushNotificationMenuItem).isShown());
		assertFalse(settings.findViewById(R.id.loginMenuItem).isShown());

		settings.findViewById(R.id.aboutMenuItem).performClick();
		assertFalse(settings.findViewById(R.id.helpTabContent).isShown());
		assertEquals(ApplicationDataContext.getApplicationVersion(), AppDriver.text(settings, R.id.version));
		settings.findViewById(R.id.contactUsButton).performClick();
		// Contact us opens a dialog whose email button reads KEY203.
		assertEquals(main.getString(R.string.KEY203), AppDriver.text(AppDriver.dialog().getWindow().getDecorView(), R.id.emailButton));
		settings.findViewById(R.id.tellFriendsMenuItem).performClick();
		assertFalse(settings.findViewById(R.id.aboutTabContent).isShown());
		settings.findViewById(R.id.copyLinkButton).performClick();
		// Copy link on the tablet tab confirms with a KEY176 toast.
		assertEquals(main.getString(R.string.KEY176), ShadowToast.getTextOfLatestToast());

		AppDriver.openMenu(main);
		logInFromMenuForm(main, "sam");
		// The login tab appears only after the inline login has finished.
		waitFor(() -> settings.findViewById(R.id.loginMenuItem).isShown());
		settings.findViewById(R.id.loginMenuItem).performClick();
		settings.findViewById(R.id.rememberUsernameCheckbox).performClick();
		assertTrue(ApplicationUserContext.getRememberUsername());
		settings.findViewById(R.id.pushNotificationMenuItem).performClick();
		assertTrue(settings.findViewById(R.id.pushNotificationsTabContent).isShown());
		settings.findViewById(R.id.pushNotificationCheckbox).performClick();
		settings.findViewById(R.id.pushNotificationCheckbox).performClick();
		// After two taps on the checkbox, the test waits until the backend reports 0.
		waitFor(() -> serverPush().equals("0"));
		// switching tabs leaves the setting the checkbox chose
		settings.findViewById(R.id.helpMenuItem).performClick();
		settings.findViewById(R.id.pushNotificationMenuItem).performClick();
		// Any work started by showing the tab again must finish before the backend is read.
		AppDriver.finishBackgroundTasks();
		assertEquals("0", serverPush());
	}

	@Test
	public void openingSettingsAfterAnotherUserLoggedInWritesNoPushSetting() {
		AppDriver.register("wanda", "pw", "f");
		AppDriver.register("xaver", "pw", "m");
		// Logs xaver in directly through the backend and sets his push setting to 0, so it differs
		// from wanda's.
		String answer = AppDriver.post("user/login", "username=xaver&password=pw&token=", null);
		// Pulls the session value out of the JSON answer; if there is no match, replaceAll returns
		// the answer unchanged.
		String session = answer.replaceAll(".*\"session\":\"([^\"]+)\".*", "$1");
		AppDriver.post("settings/update-notification-settings", "status=0&token=", session);
		MainActivity main = AppDriver.firstScreen();
		View settings = logInAndOpenSettings(main, "wanda");
		CheckBox push = (CheckBox) settings.findViewById(R.id.pushNotificationCheckbox);
		// wanda's setting is on, and it loads into the checkbox.
		waitFor(() -> push.isChecked());
		main.findViewById(R.id.actionbar_logout).performClick();
		AppDriver.dialog().findViewById(R.id.logoutButton2).performClick();
		AppDriver.finishBackgroundTasks();

		settings = logInAndOpenSettings(main, "xaver");
		AppDriver.finishBackgroundTasks();
		assertEquals("0", serverPush());
		// Opening settings as xaver must show his 0 and must not write wanda's setting for him.
		assertFalse(((CheckBox) settings.findViewById(R.id.pushNotificationCheckbox)).isChecked());
	}

	// ---- helpers

	/** Types the name and the password pw into the open menu's login form and taps its login button. */
	private static void logInFromMenuForm(MainActivity main, String name) {
		AppDriver.type(main, R.id.login_user_name, name);
		AppDriver.type(main, R.id.login_password, "pw");
		main.findViewById(R.id.login_button).performClick();
	}

	/** Logs in through the menu's form, then taps Settings in the menu that stays open. */
	private static View logInAndOpenSettings(MainActivity main, String name) {
		AppDriver.openMenu(main);
		logInFromMenuForm(main, name);
		waitFor(() -> ApplicationUserContext.hasSessionId());
		// The menu stays open after the inline login, so its Settings entry can be tapped
		// directly.
		AppDriver.menuEntry(main, R.string.KEY5).performClick();
		AppDriver.slide();
		return AppDriver.content(main).getView();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Every wait in this class has a limit of 10000.
		AppDriver.waitFor(condition, 10000);
	}

	/** The threads now running a carousel's scroll loop. */
	private static Set<Thread> carouselThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// Takes a snapshot of all live threads and keeps any whose stack contains a
		// CarouselHelper$CarouselRunnable frame.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().endsWith("CarouselHelper$CarouselRunnable")) {
					threads.add(e.getKey());
				}
			}
		}
		return threads;
	}

	private static void forgetDeviceMode() throws Exception {
		for (Class<?> c : new Class<?>[] { MenuHelper.class, MenuItemListContainer.class, MenuItemOnClickListener.class }) {
			Field f = c.getDeclaredField("isTablet");
			f.setAccessible(true);
			// Setting null needs each isTablet field to be a static reference type; a primitive
			// field would throw here.
			f.set(null, null);
		}
	}

	/** The push setting the backend keeps for the logged-in user. */
	private static String serverPush() {
		String answer = AppDriver.post("settings/get-notification-settings", "token=", ApplicationUserContext.getSessionId());
		// Keeps the first digit after "settings": in the JSON answer; with no match, the whole
		// answer comes back.
		return answer.replaceAll(".*\"settings\":(\\d).*", "$1");
	}
}
