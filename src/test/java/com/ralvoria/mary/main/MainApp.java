package com.ralvoria.mary.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.menu.MenuItem;
import com.ralvoria.mary.menu.MenuItemListContainer;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Helpers of the main-screen tests: the app's start up to MainActivity, its menu, lists and the backend. */
final class MainApp {

	private MainApp() {
	}

	/** Launcher, welcome, "try the app": MainActivity with the home list loaded. */
	static MainActivity startAsGuest() {
		AppDriver.launch();
		Activity welcome = AppDriver.follow(10000);
		((Button) welcome.findViewById(R.id.btn_try)).performClick();
		MainActivity main = AppDriver.follow(10000);
		rows(main.findViewById(R.id.content_frame), 1);
		return main;
	}

	/** Lets the sliding menu finish its slide. */
	static void slide() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Presses and releases the back key on the activity. */
	static void backKey(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle();
	}

	/** Opens the menu with the action-bar button and taps the entry labelled with the string. */
	static void openFromMenu(MainActivity main, int label) {
		main.findViewById(R.id.actionbar_menu_button).performClick();
		slide();
		MenuItem entry = menuEntry(main, label);
		assertTrue(entry.isShown());
		entry.performClick();
		slide();
	}

	static MenuItem menuEntry(MainActivity main, int label) {
		ViewGroup menu = find(main.findViewById(R.id.menu_frame), MenuItemListContainer.class);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View child = menu.getChildAt(i);
			if (child instanceof MenuItem && ((MenuItem) child).getText().toString().equals(main.getString(label))) {
				return (MenuItem) child;
			}
		}
		throw new AssertionError("no menu entry " + main.getString(label));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The fragment content_frame shows (the last one added). */
	static Fragment content(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits until the shown list under root has at least n rows, and returns it. */
	static ListView rows(final View root, final int n) {
		final ListView[] list = new ListView[1];
		AppDriver.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				list[0] = find(root, ListView.class);
				return list[0] != null && list[0].isShown() && list[0].getChildCount() >= n;
			}
		}, 10000);
		return list[0];
	}

	/** What row i of the list shows. */
	static String row(ListView list, int i) {
		return AppDriver.screenText(list.getChildAt(i));
	}

	/** The dialog now showing whose layout holds the view id, or null. */
	static Dialog showingDialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** The next activity the app asked for: its class name and extras. */
	static Intent next() {
		Intent intent = AppDriver.nextStartedActivity();
		assertTrue("no activity started", intent != null);
		return intent;
	}

	// ---- the backend, for data the tests set up through it

	/** Facebook login with the token (the user is made on first use); returns the session. */
	@SuppressWarnings("unchecked")
	static String serverLogin(String token) {
		Map<String, Object> data = (Map<String, Object>) post("user/facebook-login", "auth=" + token + "&token=", null).get("data");
		return (String) data.get("session");
	}

	static void serverCheckIn(String session, String appId) {
		post("application/check-in", "id=" + appId, session);
	}

	static void serverReview(String session, String appId, int rating, String comment) {
		post("application/review", "id=" + appId + "&rating=" + rating + "&comment=" + comment, session);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(String path, String body, String session) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/v1.0/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("device", "phone");
			if (session != null) {
				c.setRequestProperty("Session", session);
			}
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			Map<String, Object> json = new Gson().fromJson(answer, Map.class);
			assertTrue(answer, Boolean.TRUE.equals(((Map<String, Object>) json.get("meta")).get("status")));
			return json;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
