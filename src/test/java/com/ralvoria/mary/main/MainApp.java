/*
 * Test helpers shared by the main-screen tests. The UI helpers start the app as a guest and wait
 * on lists, rows, dialogs and the back key. The backend helpers post form requests through
 * AppDriver.post to create users, check-ins and reviews before the UI is driven. The session
 * string returned by serverLogin is passed to the other backend calls.
 */
package com.ralvoria.mary.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers of the main-screen tests: the app's start up to MainActivity, its lists and the backend. */
final class MainApp {

	/**
	 * No instances; every helper is static.
	 */
	private MainApp() {
	}

	/** Launcher, welcome, "try the app": MainActivity with the home list loaded. */
	static MainActivity startAsGuest() {
		MainActivity main = AppDriver.guest();
		// Returning only after the home list has a row means callers never race the first load.
		rows(main.findViewById(R.id.content_frame), 1);
		return main;
	}

	/** Presses and releases the back key on the activity. */
	static void backKey(Activity activity) {
		// A full press is a down followed by an up; AppDriver.idle() then runs so callers see the
		// press's effects.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle();
	}

	/** Waits until the shown list under root has at least n rows, and returns it. */
	static ListView rows(final View root, final int n) {
		// A one-element array lets the anonymous supplier hand its last found list back out, since
		// it cannot assign a local variable.
		final ListView[] list = new ListView[1];
		AppDriver.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The list is looked up again on every poll, so a list that replaces an earlier
				// one under root is still found.
				list[0] = AppDriver.find(root, ListView.class, null);
				// getChildCount counts the row views that exist, so n is met only when n rows are
				// on screen, not just in the adapter.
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
		// Robolectric's shown-dialog list keeps dialogs after they are dismissed, so isShowing()
		// filters those out; the first match wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	// ---- the backend, for data the tests set up through it

	/** Facebook login with the token (the user is made on first use); returns the session. */
	@SuppressWarnings("unchecked")
	static String serverLogin(String token) {
		// The login call carries no session; the token goes in as auth and the token field is left
		// empty.
		Map<String, Object> json = new Gson().fromJson(AppDriver.post("user/facebook-login", "auth=" + token + "&token=", null), Map.class);
		// The reply is read as a raw Map, hence the unchecked cast; a reply without a data object
		// throws here.
		return (String) ((Map<String, Object>) json.get("data")).get("session");
	}

	static void serverCheckIn(String session, String appId) {
		AppDriver.post("application/check-in", "id=" + appId, session);
	}

	static void serverReview(String session, String appId, int rating, String comment) {
		AppDriver.post("application/review", "id=" + appId + "&rating=" + rating + "&comment=" + comment, session);
	}
}
