package com.ralvoria.mary.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.adapters.CarouselAdapter;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.fragment.ForMeFragment;
import com.ralvoria.mary.fragment.LoginFragment;
import com.ralvoria.mary.menu.MenuHelper;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.menu.MenuItem;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The tablet-only jobs, each from the app's start on a tablet configuration through the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TabletJobsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		forgetDeviceMode();
	}

	/** The menu classes cache the device mode once a process: let the next test find its own. */
	@After
	public void tearDown() throws Exception {
		forgetDeviceMode();
		ApplicationDataContext.DEVICE_MODE = DeviceMode.PHONE;
	}

	@Test
	public void startOpensMainWithSignUpFreeThenLogoutOnceLoggedIn() {
		MainActivity main = start();
		assertEquals(DeviceMode.TABLET, ApplicationDataContext.DEVICE_MODE);
		View signUp = main.findViewById(R.id.actionbar_signup_free);
		View logout = main.findViewById(R.id.actionbar_logout);
		assertTrue(signUp.isShown());
		assertFalse(logout.isShown());
		signUp.performClick();
		assertEquals(RegisterLandActivity.class.getName(), AppDriver.nextStartedActivity().getComponent().getClassName());

		Session.nextAccessToken = "tablet-fb";
		openMenu(main);
		main.findViewById(R.id.login_facebook_button).performClick();
		waitFor(() -> logout.isShown());
		assertFalse(signUp.isShown());

		logout.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.logoutButton2).performClick();
		AppDriver.idle();
		assertFalse(ApplicationUserContext.hasSessionId());
		assertTrue(signUp.isShown());
		assertFalse(logout.isShown());
		assertTrue(main.findViewById(R.id.authenticationContainer).isShown());
	}

	@Test
	public void menuInlineLoginShowsTheProfileAndForgotPasswordSendsItsDialog() {
		register("tara", "tara@example.com", "pw");
		MainActivity main = start();
		openMenu(main);
		TextView forgot = (TextView) main.findViewById(R.id.forgot_pass);
		assertEquals(" (" + main.getString(R.string.KEY131) + ")", forgot.getText().toString());
		forgot.performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.email)).setText("tara@example.com");
		dialog.findViewById(R.id.sendButton).performClick();
		waitFor(() -> !dialog.isShowing());

		((TextView) main.findViewById(R.id.login_user_name)).setText("tara");
		((TextView) main.findViewById(R.id.login_password)).setText("pw");
		main.findViewById(R.id.login_button).performClick();
		waitFor(() -> main.findViewById(R.id.userContainer).isShown());
		assertFalse(main.findViewById(R.id.authenticationContainer).isShown());
		assertEquals("tara", ((TextView) main.findViewById(R.id.nick)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.currentVal)).getText().toString());
		assertTrue(main.findViewById(R.id.actionbar_logout).isShown());
	}

	@Test
	public void loginFragmentFromForMeLogsInAndReturnsToForMe() {
		register("lena", "lena@example.com", "pw");
		MainActivity main = start();
		openMenu(main);
		entry(main, R.string.KEY2).performClick();
		slide();
		assertTrue(content(main) instanceof ForMeFragment);
		main.findViewById(R.id.loginButtonForme).performClick();
		final Fragment login = content(main);
		assertTrue(login instanceof LoginFragment);
		View view = login.getView();
		((TextView) view.findViewById(R.id.username)).setText("lena");
		((TextView) view.findViewById(R.id.password)).setText("pw");
		view.findViewById(R.id.loginButton).performClick();
		waitFor(() -> !(content(main) instanceof LoginFragment));
		assertTrue(ApplicationUserContext.hasSessionId());
		assertTrue(content(main) instanceof ForMeFragment);
		final GridView grid = (GridView) content(main).getView().findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertFalse(content(main).getView().findViewById(R.id.emptyFrame).isShown());
	}

	@Test
	public void homeShowsFeaturedItemsOneToSixInTheCarouselAndTheRestInTheGrid() {
		MainActivity main = start();
		final ListView carousel = (ListView) main.findViewById(R.id.carouselList);
		waitFor(() -> carousel.getAdapter() != null);
		CarouselAdapter adapter = (CarouselAdapter) carousel.getAdapter();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			ids.append(adapter.getItem(adapter.MIDDLE + i).appId).append(' ');
		}
		assertEquals("102 103 104 105 106 107 102 ", ids.toString());
		GridView grid = (GridView) main.findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());
		carousel.getChildAt(0).performClick();
		assertEquals("102", AppDriver.nextStartedActivity().getStringExtra(Keys.GAME_ID));
	}

	@Test
	public void carouselStartsMidwayOnItemZeroAndWrapsEveryPosition() {
		List<CategoryGamePayloadModel> games = new ArrayList<CategoryGamePayloadModel>();
		for (int i = 0; i < 6; i++) {
			games.add(new CategoryGamePayloadModel());
		}
		CarouselAdapter adapter = new CarouselAdapter(RuntimeEnvironment.getApplication(), games);
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		assertEquals(1073741820, adapter.MIDDLE);
		assertSame(games.get(0), adapter.getItem(adapter.MIDDLE));
		assertSame(games.get(5), adapter.getItem(adapter.MIDDLE - 1));
		assertSame(games.get(1), adapter.getItem(adapter.MIDDLE + 7));
	}

	@Test
	public void settingsTabsShowHelpAboutTellFriendsAndTheMembersTabsAfterLogin() {
		register("sam", "sam@example.com", "pw");
		MainActivity main = start();
		openMenu(main);
		entry(main, R.string.KEY5).performClick();
		slide();
		final View settings = content(main).getView();
		assertTrue(settings.findViewById(R.id.helpTabContent).isShown());
		assertEquals(main.getString(R.string.KEY140).replaceAll("xSITEx", main.getString(R.string.CONFIG_app_name)),
				((TextView) settings.findViewById(R.id.helpText)).getText().toString());
		assertFalse(settings.findViewById(R.id.pushNotificationMenuItem).isShown());
		assertFalse(settings.findViewById(R.id.loginMenuItem).isShown());

		settings.findViewById(R.id.aboutMenuItem).performClick();
		assertFalse(settings.findViewById(R.id.helpTabContent).isShown());
		assertEquals(ApplicationDataContext.getApplicationVersion(), ((TextView) settings.findViewById(R.id.version)).getText().toString());
		settings.findViewById(R.id.contactUsButton).performClick();
		assertEquals(main.getString(R.string.KEY203), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.emailButton)).getText().toString());
		settings.findViewById(R.id.tellFriendsMenuItem).performClick();
		assertFalse(settings.findViewById(R.id.aboutTabContent).isShown());
		settings.findViewById(R.id.copyLinkButton).performClick();
		assertEquals(main.getString(R.string.KEY176), ShadowToast.getTextOfLatestToast());

		openMenu(main);
		((TextView) main.findViewById(R.id.login_user_name)).setText("sam");
		((TextView) main.findViewById(R.id.login_password)).setText("pw");
		main.findViewById(R.id.login_button).performClick();
		waitFor(() -> settings.findViewById(R.id.loginMenuItem).isShown());
		settings.findViewById(R.id.loginMenuItem).performClick();
		settings.findViewById(R.id.rememberUsernameCheckbox).performClick();
		assertTrue(ApplicationUserContext.getRememberUsername());
		settings.findViewById(R.id.pushNotificationMenuItem).performClick();
		assertTrue(settings.findViewById(R.id.pushNotificationsTabContent).isShown());
		settings.findViewById(R.id.pushNotificationCheckbox).performClick();
		settings.findViewById(R.id.pushNotificationCheckbox).performClick();
		waitFor(() -> serverPush().equals("0"));
	}

	// ---- helpers

	private static MainActivity start() {
		AppDriver.launch();
		return AppDriver.follow(10000);
	}

	private static void openMenu(MainActivity main) {
		main.findViewById(R.id.actionbar_menu_button).performClick();
		slide();
	}

	private static void slide() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static MenuItem entry(MainActivity main, int label) {
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.login_button).getRootView();
		return find(menu, main.getString(label));
	}

	private static MenuItem find(View view, String text) {
		if (view instanceof MenuItem && ((MenuItem) view).getText().toString().equals(text)) {
			return (MenuItem) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MenuItem found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Fragment content(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void waitFor(BooleanSupplier condition) {
		AppDriver.waitFor(condition, 10000);
	}

	private static void forgetDeviceMode() throws Exception {
		for (Class<?> c : new Class<?>[] { MenuHelper.class, MenuItemListContainer.class, MenuItemOnClickListener.class }) {
			Field f = c.getDeclaredField("isTablet");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The push setting the backend keeps for the logged-in user. */
	private static String serverPush() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/v1.0/settings/get-notification-settings").openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Session", ApplicationUserContext.getSessionId());
			c.setDoOutput(true);
			c.getOutputStream().write("token=".getBytes("UTF-8"));
			String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			c.disconnect();
			return answer.replaceAll(".*\"settings\":(\\d).*", "$1");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A user made through the backend's register call. */
	private static void register(String name, String email, String password) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/v1.0/user/register").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("username=" + name + "&email=" + email + "&password=" + password + "&password_verification="
					+ password + "&gender=f&date_of_birth=1990-01-01&terms=1").getBytes("UTF-8"));
			out.close();
			assertEquals(200, c.getResponseCode());
			c.disconnect();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
