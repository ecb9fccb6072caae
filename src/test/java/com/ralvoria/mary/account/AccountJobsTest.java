/*
 * Exercises the account flows end to end on a phone: login, registration, the user agreement,
 * password reset and the members-only login redirect. Each test resets the backend, starts from
 * the launcher through AppDriver, and builds each next screen from the intent the app recorded.
 * Where screens pass results, the test builds both sides and delivers the result with
 * receiveResult, because the driver starts activities without a result channel. Accounts are
 * created through the backend's register call, as another device would.
 */
package com.ralvoria.mary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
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

import java.util.Scanner;

/** The account jobs on a phone, each from the app's start through its own screens and the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		// Resets the backend before every test, so accounts made by earlier tests are gone.
		AppDriver.startServer();
	}

	@Test
	public void welcomeButtonsOpenLoginRegisterAndTheApp() {
		Activity welcome = AppDriver.firstScreen();
		// Clicks only record intents, so the welcome screen stays and its buttons can be tried one
		// after another.
		welcome.findViewById(R.id.btn_login).performClick();
		AppDriver.waitForNext(LoginActivity.class, 15000);
		welcome.findViewById(R.id.btn_register).performClick();
		AppDriver.waitForNext(RegisterLandActivity.class, 15000);
		welcome.findViewById(R.id.btn_try).performClick();
		AppDriver.waitForNext(MainActivity.class, 15000);
		// The try path finishes the welcome screen as well as opening the app.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void userAgreementShowsTheTermsReadOnlyFromWelcomeAndCloseCancels() throws Exception {
		// The condition text carries a clickable span, and tapping it opens the agreement screen.
		clickLink(AppDriver.firstScreen(), R.id.welcome_condition);
		Activity terms = AppDriver.follow(5000);
		assertTrue(terms instanceof UserAgreementActivity);
		// Opened from the welcome screen, the agreement is read-only, so its button container is
		// gone.
		assertEquals(View.GONE, terms.findViewById(R.id.buttonContainer).getVisibility());
		WebView web = (WebView) terms.findViewById(R.id.agreementWebView);
		// The page comes from the raw resource through the android_res file URL; the shadow web
		// view only records that URL.
		assertEquals("file:///android_res/raw/terms_of_usage.html", shadowOf(web).getLastLoadedUrl());
		Scanner raw = new Scanner(terms.getResources().openRawResource(R.raw.terms_of_usage), "UTF-8").useDelimiter("\\A");
		// The raw resource itself is read to check that it holds the terms heading, since the web
		// view is not rendered.
		assertTrue(raw.next().contains("<h1>Terms of use</h1>"));

		// Started from a plain intent, the screen offers Close, which sets RESULT_CANCELED and
		// finishes it.
		Activity asked = AppDriver.start(new Intent(terms, UserAgreementActivity.class));
		AppDriver.clickText(asked, R.string.Common_Close);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(asked).getResultCode());
		assertTrue(asked.isFinishing());
	}

	@Test
	public void emailLoginShakesEmptyFieldsShowsServerErrorThenLogsIn() {
		registerAnna();
		AppDriver.firstScreen().findViewById(R.id.btn_login).performClick();
		Activity login = AppDriver.follow(5000);
		TextView name = (TextView) login.findViewById(R.id.user_name);
		TextView pass = (TextView) login.findViewById(R.id.password);

		AppDriver.clickText(login, R.string.KEY40);
		// With both fields empty, the login click gives each field an animation and sends nothing,
		// so no dialog appears.
		assertTrue(name.getAnimation() != null && pass.getAnimation() != null);
		assertNull(ShadowDialog.getLatestDialog());

		name.setText("anna");
		pass.setText("wrong");
		AppDriver.clickText(login, R.string.KEY40);
		// The server's error text appears verbatim in the message dialog's message view.
		assertEquals("Wrong username or password.", AppDriver.waitForDialogText(R.id.message));

		// Remembered as typed; the saved user keeps the server's name.
		ApplicationUserContext.setRememberUsername(true);
		ApplicationUserContext.setRememberPass(true);
		name.setText("Anna");
		// The & and + in the password check that form encoding survives the trip to the server and
		// back.
		pass.setText("p&ss+1");
		AppDriver.clickText(login, R.string.KEY40);
		AppDriver.waitForNext(MainActivity.class, 15000);
		assertTrue(login.isFinishing());
		// A successful login stores the session and the user record that the server returned.
		assertTrue(ApplicationUserContext.hasSessionId());
		assertEquals("anna", ApplicationUserContext.getUserData().tuna_username);

		// A fresh login screen fills both remembered values in exactly as typed.
		Activity again = AppDriver.start(new Intent(login, LoginActivity.class));
		assertEquals("Anna", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals("p&ss+1", ((TextView) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void facebookLoginSignsInThroughTheBackendAndOpensTheApp() {
		Activity welcome = AppDriver.firstScreen();
		// Sets the access token that the next Facebook login will yield.
		Session.nextAccessToken = "fb-token-1";
		welcome.findViewById(R.id.btn_login_facebook).performClick();
		AppDriver.waitForNext(MainActivity.class, 15000);
		assertTrue(welcome.isFinishing());
		assertTrue(ApplicationUserContext.hasSessionId());
		// The expected user name is the hex hash of the token, so a match shows that this token
		// reached the backend.
		assertEquals("fb_" + Integer.toHexString("fb-token-1".hashCode()), ApplicationUserContext.getUserData().tuna_username);
	}

	@Test
	public void registerWithAgreementBirthDateAndGenderLogsInAndOpensTheApp() {
		AppDriver.firstScreen().findViewById(R.id.btn_register).performClick();
		Activity register = AppDriver.follow(5000);
		// The agreement link starts the terms screen for a result; the test builds that screen
		// from the recorded intent.
		clickLink(register, R.id.read_agreement);
		Intent asked = AppDriver.nextStartedActivity();
		Activity terms = AppDriver.start(asked);
		AppDriver.clickText(terms, R.string.KEY134);
		// The terms screen's result, set by the KEY134 click, is delivered by hand, and the
		// register screen ticks the agreed box.
		shadowOf(register).receiveResult(asked, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		assertTrue(((CheckBox) register.findViewById(R.id.agreed)).isChecked());

		AppDriver.type(register, R.id.username, "bert");
		AppDriver.type(register, R.id.email, "bert@example.com");
		AppDriver.type(register, R.id.password1, "p&ss+1");
		AppDriver.type(register, R.id.password2, "p&ss+1");
		register.findViewById(R.id.genderMaleRadio).performClick();
		register.findViewById(R.id.birthdate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("01-January-1990", ((TextView) register.findViewById(R.id.birthdate)).getText().toString());

		register.findViewById(R.id.signupButton).performClick();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		// A successful registration is reported by a toast carrying the KEY63 string.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(register.getString(R.string.KEY63)));
		// the login (its progress dialog) starts once the toast has shown 3 s, the screen not held meanwhile
		assertNotEquals(register.getString(R.string.KEY62a), progressText());
		// Advancing the looper clock 3 s lets the delayed login start and show its progress text.
		AppDriver.idleFor(3000);
		assertEquals(register.getString(R.string.KEY62a), progressText());
		AppDriver.waitForNext(MainActivity.class, 15000);
		assertTrue(register.isFinishing());
		assertEquals("bert", ApplicationUserContext.getUserData().tuna_username);
		// The new account must also sign in through the backend directly, which shows the password
		// reached it unchanged.
		AppDriver.post("user/login", "username=bert&password=" + AppDriver.form("p&ss+1"), null);
	}

	@Test
	public void forgotPasswordChecksTheAddressAndReportsTheServersAnswer() {
		// The + in the name puts a + in the derived e-mail, so the address field's encoding is
		// exercised too.
		AppDriver.register("tom+1", "pw", "m");
		AppDriver.firstScreen().findViewById(R.id.btn_login).performClick();
		AppDriver.follow(5000).findViewById(R.id.forgot_pass).performClick();
		Activity forgot = AppDriver.follow(5000);
		assertTrue(forgot instanceof ForgotPasswordActivity);

		AppDriver.type(forgot, R.id.email, "anna-at-example");
		forgot.findViewById(R.id.sendButton).performClick();
		// An address without @ fails the local check, so the KEY132 dialog is already there with
		// no request and no wait.
		assertEquals(forgot.getString(R.string.KEY132), AppDriver.dialogText(R.id.message));

		AppDriver.type(forgot, R.id.email, "nobody@example.com");
		forgot.findViewById(R.id.sendButton).performClick();
		// An unknown address gets the server's failure answer, shown as KEY171.
		assertEquals(forgot.getString(R.string.KEY171), AppDriver.waitForDialogText(R.id.message));

		AppDriver.type(forgot, R.id.email, "tom+1@example.com");
		forgot.findViewById(R.id.sendButton).performClick();
		assertEquals(forgot.getString(R.string.KEY169), AppDriver.waitForDialogText(R.id.message));
		// Closing the success dialog also finishes the reset screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordRecreatedWhileSendingShowsNoDialogOnTheOldScreen() {
		registerAnna();
		AppDriver.firstScreen().findViewById(R.id.btn_login).performClick();
		AppDriver.follow(5000).findViewById(R.id.forgot_pass).performClick();
		// Built through a controller so that the test can recreate the screen while its request is
		// still running.
		ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, AppDriver.waitForStarted(5000)).setup();
		AppDriver.type(forgot.get(), R.id.email, "anna@example.com");
		forgot.get().findViewById(R.id.sendButton).performClick();
		Dialog progress = AppDriver.dialog();
		forgot.recreate();
		AppDriver.finishBackgroundTasks();
		// After recreation the latest dialog is still the old progress dialog: the old screen's
		// task opened no result dialog.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginAskedForByAMembersOnlyScreenReturnsToThatScreen() {
		registerAnna();
		AppDriver.firstScreen().findViewById(R.id.btn_try).performClick();
		// The controller is kept so the main screen can be paused, stopped and restarted around
		// the login flow, as a device would.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, AppDriver.nextStartedActivity()).setup();
		MainActivity main = app.get();
		AppDriver.openFromMenu(main, R.string.KEY4);
		// As a guest, the section opened from the menu shows a login button, which sends the user
		// to the welcome screen.
		main.findViewById(R.id.loginButtonOnCheckin).performClick();
		Intent toWelcome = AppDriver.nextStartedActivity();
		// Welcome covers the main screen, so the main screen is paused and stopped as on a device.
		app.pause().stop();

		Activity welcome = AppDriver.start(toWelcome);
		welcome.findViewById(R.id.btn_login).performClick();
		Intent toLogin = AppDriver.nextStartedActivity();
		Activity login = AppDriver.start(toLogin);
		AppDriver.type(login, R.id.user_name, "anna");
		AppDriver.type(login, R.id.password, "p&ss+1");
		AppDriver.clickText(login, R.string.KEY40);
		AppDriver.waitFor(login::isFinishing, 10000);
		// The login result is handed to the welcome screen, which then finishes without starting
		// another screen, so control goes back to where the login was asked for.
		shadowOf(welcome).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(welcome.isFinishing());
		assertNull(AppDriver.nextStartedActivity());

		// Restart, deliver the welcome screen's result, then resume, in the order a device uses;
		// the section must then show the member text KEY46b.
		app.restart();
		shadowOf(main).receiveResult(toWelcome, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
		app.resume();
		AppDriver.waitFor(() -> AppDriver.screenText(main.getWindow().getDecorView()).contains(main.getString(R.string.KEY46b)), 10000);
	}

	// ---- helpers

	/** Taps the link span of a text view. */
	static void clickLink(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		Spanned text = (Spanned) view.getText();
		// Taps the first clickable span; the view's text must be Spanned and hold at least one
		// span.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
	}

	/** The text of the last progress dialog shown. */
	static String progressText() {
		// The latest dialog must be a progress dialog holding progress_text, otherwise the lookup
		// throws.
		return AppDriver.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.progress_text);
	}

	/** The account anna / p&ss+1 / anna@example.com, made on the backend as another device would. */
	static void registerAnna() {
		AppDriver.register("anna", "p&ss+1", "f");
	}
}
