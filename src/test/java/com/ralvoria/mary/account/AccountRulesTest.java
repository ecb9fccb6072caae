/*
 * Robolectric tests for three account behaviours, each run against the local backend that setUp
 * starts: the text of the login failure dialog, how the register form marks the fields the server
 * rejects, and how a Facebook logout closes its session. Constructing a FailedLogin is enough to
 * show the failure dialog, because its constructor plants a failing Meta in the task and runs
 * onPostExecute at once. The register test submits the form twice, so the second submit checks
 * that marks clear once the server accepts a field. assertMarked and assertButton check a view's
 * look by the resource id its drawable was created from.
 */
package com.ralvoria.mary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.LoginActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.data.BaseLoginAsyncTask;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mobileportal.lib.model.Meta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The rules the account jobs rest on that the job tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** A failed login as the server's meta describes it. */
	static class FailedLogin extends BaseLoginAsyncTask {
		/**
		 * Nothing runs in the background: the constructor builds the task, injects the server's
		 * reply and runs the result step itself, so the dialog is already up when the constructor
		 * returns.
		 */
		FailedLogin(Context context, Integer code, String detail) throws Exception {
			super("anna", "wrong", context);
			Meta meta = new Meta();
			meta.status = false;
			meta.Code = code;
			meta.ErrorDetail = detail;
			// getDeclaredField looks only at BaseLoginAsyncTask itself, so the field must be
			// declared there and not in a superclass, or the lookup throws NoSuchFieldException;
			// setAccessible lets the set go through whatever the field's access modifier.
			Field field = BaseLoginAsyncTask.class.getDeclaredField("meta");
			field.setAccessible(true);
			field.set(this, meta);
			// The result passed is null, so the message can depend only on the injected meta's
			// code and detail.
			onPostExecute(null);
		}
	}

	@Test
	public void loginFailureShowsTheServersTextOnlyForCode101WithText() throws Exception {
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		String generic = login.getString(R.string.KEY133a);
		// The three cases show that the server's text appears only when the code is 101 and the
		// detail is non-empty: an empty detail with 101, or any other code such as 500 even with
		// text, falls back to the KEY133a string.
		new FailedLogin(login, 101, "Account locked.");
		assertEquals("Account locked.", AppDriver.dialogText(R.id.message));
		new FailedLogin(login, 101, "");
		assertEquals(generic, AppDriver.dialogText(R.id.message));
		new FailedLogin(login, 500, "Internal error.");
		assertEquals(generic, AppDriver.dialogText(R.id.message));
	}

	@Test
	public void registerMarksTheFieldsTheServerRejectsAndClearsThemOnceAccepted() {
		// Registering anna first makes the server reject this username as already taken.
		AccountJobsTest.registerAnna();
		final RegisterLandActivity register = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RegisterLandActivity.class));
		final RegisterLandActivity.ViewHolder form = register.mViewHolder;
		AppDriver.type(register, R.id.username, "anna");
		AppDriver.type(register, R.id.email, "carl@example.com");
		// The two passwords differ, so password2 is expected to be marked while password1 is not.
		AppDriver.type(register, R.id.password1, "pw");
		AppDriver.type(register, R.id.password2, "other");
		register.findViewById(R.id.signupButton).performClick();
		// The attension text turning visible is the sign that the server's reply has been applied
		// to the form.
		AppDriver.waitFor(() -> form.attension.getVisibility() == View.VISIBLE, 10000);

		assertMarked(form.usernameFrame, form.username, true);
		assertEquals("This username is already taken.", form.usernameError.getText().toString());
		assertMarked(form.emailFrame, form.email, false);
		assertMarked(form.password1Frame, form.password1, false);
		assertMarked(form.password2Frame, form.password2, true);
		// Birthdate, gender and the agreement box are left untouched and are marked; the optional
		// subscribe box keeps its plain selector.
		assertEquals(R.drawable.frame_colored_rounded_1, shadowOf(form.birthdateFrame.getBackground()).getCreatedFromResId());
		assertButton(form.genderMaleRadio, R.drawable.selector_radio_attention_1);
		assertButton(form.agreed, R.drawable.selector_checkbox_attention_1);
		assertButton(form.emailSubscribe, R.drawable.selector_checkbox_1);
		String problems = form.attension.getText().toString();
		// The summary must start with KEY83, list the username problem with the server's own text
		// after the KEY204 label, and must not mention KEY205.
		assertTrue(problems, problems.startsWith(register.getString(R.string.KEY83))
				&& problems.contains("* " + register.getString(R.string.KEY204) + " :This username is already taken.")
				&& !problems.contains(register.getString(R.string.KEY205)));

		// On the second submit the username is accepted and its error clears, but password2 stays
		// marked because the passwords still differ.
		AppDriver.type(register, R.id.username, "carl");
		register.findViewById(R.id.signupButton).performClick();
		AppDriver.waitFor(() -> form.usernameError.getText().length() == 0, 10000);
		assertMarked(form.usernameFrame, form.username, false);
		assertMarked(form.password2Frame, form.password2, true);
	}

	@Test
	public void facebookLogoutClosesTheOpenSession() {
		Activity welcome = AppDriver.firstScreen();
		welcome.findViewById(R.id.btn_login_facebook).performClick();
		// The Facebook login button must lead to MainActivity within 15 seconds before the session
		// is checked.
		AppDriver.waitForNext(MainActivity.class, 15000);
		assertTrue(Session.getActiveSession().isOpened());
		new FacebookData(welcome).Logout();
		assertTrue(Session.getActiveSession().isClosed());
	}

	/**
	 * Marked means frame_colored_rounded_1 with red text; unmarked means frame_colored_rounded_2
	 * with black text.
	 */
	private static void assertMarked(View frame, TextView field, boolean marked) {
		assertEquals(marked ? R.drawable.frame_colored_rounded_1 : R.drawable.frame_colored_rounded_2,
				shadowOf(frame.getBackground()).getCreatedFromResId());
		assertEquals(marked ? Color.RED : Color.BLACK, field.getCurrentTextColor());
	}

	private static void assertButton(CompoundButton button, int drawable) {
		assertEquals(drawable, shadowOf(button.getButtonDrawable()).getCreatedFromResId());
	}
}
