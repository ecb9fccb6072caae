package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.menu.MenuItem;
import com.ralvoria.mary.models.RegisterModel;
import com.ralvoria.mobileportal.lib.model.Meta;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps the members' tests share: a registered user, the app from its start, the menu. */
final class Members {

	private Members() {
	}

	/** Registers a user through the app's own ServiceData, as RegisterTask does. */
	static void register(String name, String gender) throws Exception {
		RegisterModel model = new RegisterModel();
		model.username = name;
		model.email = name + "@example.com";
		model.password = "pw-" + name;
		model.password_verification = model.password;
		model.gender = gender;
		model.date_of_birth = "1990-01-01";
		model.optin = 0;
		model.terms = 1;
		assertNotNull(ApplicationDataContext.serviceData.registerUser(model, new Meta()));
	}

	/** The app from its start: launcher, splash, welcome. */
	static Activity welcome() {
		AppDriver.launch();
		return AppDriver.follow(10000);
	}

	/** From the start without an account (welcome's try button). */
	static MainActivity guest() {
		welcome().findViewById(R.id.btn_try).performClick();
		return AppDriver.follow(10000);
	}

	/** Registers the user, then logs in from the start through welcome and the login screen. */
	static MainActivity member(String name, String gender) throws Exception {
		Activity welcome = welcome();
		register(name, gender);
		return login(welcome, name);
	}

	/** Logs the registered user in from the welcome screen through the login screen. */
	static MainActivity login(Activity welcome, String name) {
		welcome.findViewById(R.id.btn_login).performClick();
		Activity login = AppDriver.follow(5000);
		((TextView) login.findViewById(R.id.user_name)).setText(name);
		((TextView) login.findViewById(R.id.password)).setText("pw-" + name);
		click(login.getWindow().getDecorView(), login.getString(R.string.KEY40));
		return AppDriver.follow(10000);
	}

	/** Opens the sliding menu (its action-bar button), taps the entry with this label, lets the menu slide shut. */
	static Fragment open(MainActivity main, int labelId) {
		main.findViewById(R.id.actionbar_menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		menuItem(main.getWindow().getDecorView(), main.getString(labelId)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The sliding menu's entry that shows this label. */
	static MenuItem menuItem(View view, String label) {
		if (view instanceof MenuItem && label.equals(((MenuItem) view).getText().toString())) {
			return (MenuItem) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MenuItem found = menuItem(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull("nothing shows " + text, view);
		view.performClick();
	}

	/** The first view of the tree, visible or not, that shows exactly this text. */
	static View find(View view, String text) {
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

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/** The next activity the app asked for, which must be of this class. */
	static Intent next(Class<? extends Activity> expected) {
		Intent next = AppDriver.nextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The intent the app offered through a chooser, as the next activity it asked for. */
	static Intent chosen() {
		Intent next = AppDriver.nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());
		return next.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
