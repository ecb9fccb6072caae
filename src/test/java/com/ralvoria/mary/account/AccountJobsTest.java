package com.ralvoria.mary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.ForgotPasswordActivity;
import com.ralvoria.mary.activities.LoginActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.activities.UserAgreementActivity;
import com.ralvoria.mary.context.ApplicationUserContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The account jobs on a phone, each from the app's start through its own screens and the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void welcomeButtonsOpenLoginRegisterAndTheApp() {
		Activity welcome = welcome();
		welcome.findViewById(R.id.btn_login).performClick();
		assertNext(LoginActivity.class);
		welcome.findViewById(R.id.btn_register).performClick();
		assertNext(RegisterLandActivity.class);
		welcome.findViewById(R.id.btn_try).performClick();
		assertNext(MainActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void userAgreementShowsTheTermsReadOnlyFromWelcomeAndCloseCancels() throws Exception {
		clickLink(welcome(), R.id.welcome_condition);
		Activity terms = AppDriver.follow(5000);
		assertTrue(terms instanceof UserAgreementActivity);
		assertEquals(View.GONE, terms.findViewById(R.id.buttonContainer).getVisibility());
		WebView web = (WebView) terms.findViewById(R.id.agreementWebView);
		assertEquals("file:///android_res/raw/terms_of_usage.html", shadowOf(web).getLastLoadedUrl());
		Scanner raw = new Scanner(terms.getResources().openRawResource(R.raw.terms_of_usage), "UTF-8").useDelimiter("\\A");
		assertTrue(raw.next().contains("<h1>Terms of use</h1>"));

		Activity asked = AppDriver.start(new Intent(terms, UserAgreementActivity.class));
		clickText(asked, R.string.Common_Close);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(asked).getResultCode());
		assertTrue(asked.isFinishing());
	}

	@Test
	public void emailLoginShakesEmptyFieldsShowsServerErrorThenLogsIn() {
		registerAnna();
		welcome().findViewById(R.id.btn_login).performClick();
		Activity login = AppDriver.follow(5000);
		TextView name = (TextView) login.findViewById(R.id.user_name);
		TextView pass = (TextView) login.findViewById(R.id.password);

		clickText(login, R.string.KEY40);
		assertTrue(name.getAnimation() != null && pass.getAnimation() != null);
		assertNull(ShadowDialog.getLatestDialog());

		name.setText("anna");
		pass.setText("wrong");
		clickText(login, R.string.KEY40);
		assertEquals("Wrong username or password.", waitForDialogText(R.id.message));

		pass.setText("secret");
		clickText(login, R.string.KEY40);
		assertNext(MainActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(ApplicationUserContext.hasSessionId());
		assertEquals("anna", ApplicationUserContext.getUserData().tuna_username);

		ApplicationUserContext.setRememberUsername(true);
		ApplicationUserContext.setRememberPass(true);
		Activity again = AppDriver.start(new Intent(login, LoginActivity.class));
		assertEquals("anna", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals("secret", ((TextView) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void facebookLoginSignsInThroughTheBackendAndOpensTheApp() {
		Activity welcome = welcome();
		Session.nextAccessToken = "fb-token-1";
		welcome.findViewById(R.id.btn_login_facebook).performClick();
		assertNext(MainActivity.class);
		assertTrue(welcome.isFinishing());
		assertTrue(ApplicationUserContext.hasSessionId());
		assertEquals("fb_" + Integer.toHexString("fb-token-1".hashCode()), ApplicationUserContext.userData.tuna_username);
	}

	@Test
	public void registerWithAgreementBirthDateAndGenderLogsInAndOpensTheApp() {
		welcome().findViewById(R.id.btn_register).performClick();
		Activity register = AppDriver.follow(5000);
		clickLink(register, R.id.read_agreement);
		Intent asked = AppDriver.nextStartedActivity();
		Activity terms = AppDriver.start(asked);
		clickText(terms, R.string.KEY134);
		shadowOf(register).receiveResult(asked, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		assertTrue(((CheckBox) register.findViewById(R.id.agreed)).isChecked());

		type(register, R.id.username, "bert");
		type(register, R.id.email, "bert@example.com");
		type(register, R.id.password1, "pw1");
		type(register, R.id.password2, "pw1");
		register.findViewById(R.id.genderMaleRadio).performClick();
		register.findViewById(R.id.birthdate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("01-January-1990", ((TextView) register.findViewById(R.id.birthdate)).getText().toString());

		register.findViewById(R.id.signupButton).performClick();
		assertNext(MainActivity.class);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(register.getString(R.string.KEY63)));
		assertTrue(register.isFinishing());
		assertEquals("bert", ApplicationUserContext.getUserData().tuna_username);
	}

	@Test
	public void forgotPasswordChecksTheAddressAndReportsTheServersAnswer() {
		registerAnna();
		welcome().findViewById(R.id.btn_login).performClick();
		AppDriver.follow(5000).findViewById(R.id.forgot_pass).performClick();
		Activity forgot = AppDriver.follow(5000);
		assertTrue(forgot instanceof ForgotPasswordActivity);

		type(forgot, R.id.email, "anna-at-example");
		forgot.findViewById(R.id.sendButton).performClick();
		assertEquals(forgot.getString(R.string.KEY132), dialogText(R.id.message));

		type(forgot, R.id.email, "nobody@example.com");
		forgot.findViewById(R.id.sendButton).performClick();
		assertEquals(forgot.getString(R.string.KEY171), waitForDialogText(R.id.message));

		type(forgot, R.id.email, "anna@example.com");
		forgot.findViewById(R.id.sendButton).performClick();
		assertEquals(forgot.getString(R.string.KEY169), waitForDialogText(R.id.message));
		ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void loginAskedForByAMembersOnlyScreenReturnsToThatScreen() {
		registerAnna();
		welcome().findViewById(R.id.btn_try).performClick();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, AppDriver.nextStartedActivity()).setup();
		MainActivity main = app.get();
		main.findViewById(R.id.actionbar_menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		clickText(main, R.string.KEY4);
		AppDriver.idle();
		main.findViewById(R.id.loginButtonOnCheckin).performClick();
		Intent toWelcome = AppDriver.nextStartedActivity();
		app.pause().stop();

		Activity welcome = AppDriver.start(toWelcome);
		welcome.findViewById(R.id.btn_login).performClick();
		Intent toLogin = AppDriver.nextStartedActivity();
		Activity login = AppDriver.start(toLogin);
		type(login, R.id.user_name, "anna");
		type(login, R.id.password, "secret");
		clickText(login, R.string.KEY40);
		AppDriver.waitFor(login::isFinishing, 10000);
		shadowOf(welcome).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(welcome.isFinishing());
		assertNull(AppDriver.nextStartedActivity());

		app.restart();
		shadowOf(main).receiveResult(toWelcome, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
		app.resume();
		AppDriver.waitFor(() -> AppDriver.screenText(main.getWindow().getDecorView()).contains(main.getString(R.string.KEY46b)), 10000);
	}

	// ---- helpers

	static Activity welcome() {
		AppDriver.launch();
		return AppDriver.follow(10000);
	}

	static void assertNext(Class<? extends Activity> expected) {
		final Intent[] next = new Intent[1];
		AppDriver.waitFor(() -> (next[0] = AppDriver.nextStartedActivity()) != null, 15000);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Clicks the visible view that shows the string. */
	static void clickText(Activity screen, int stringId) {
		View view = find(screen.getWindow().getDecorView(), screen.getString(stringId));
		assertTrue("no view shows " + screen.getString(stringId), view != null);
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the link span of a text view. */
	static void clickLink(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		Spanned text = (Spanned) view.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
	}

	static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
				? ((TextView) dialog.findViewById(id)).getText().toString() : null;
	}

	/** Waits for a message dialog (not the progress dialog) and returns its text. */
	static String waitForDialogText(final int id) {
		final Dialog before = ShadowDialog.getLatestDialog();
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText(id) != null, 10000);
		return dialogText(id);
	}

	/** The account anna / secret / anna@example.com, made on the backend as another device would. */
	static void registerAnna() {
		post("user/register", "username=anna&email=anna@example.com&password=secret&password_verification=secret"
				+ "&gender=f&date_of_birth=1990-01-01&terms=1");
	}

	/** A plain call to the backend, as another device of the same user would make it. */
	static void post(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/v1.0/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			assertEquals(200, c.getResponseCode());
			c.disconnect();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
