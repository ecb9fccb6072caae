/*
 * Drives the app under Robolectric as a device and a user would. It resets a local backend over
 * HTTP, resolves and starts the launcher activity, and follows each activity the app asks to start
 * by building it from the recorded intent. Between steps it runs the main looper and drains the
 * AsyncTask serial executor. The waits poll through waitFor, which idles the looper on every
 * round, so asynchronous app work completes. View helpers walk the window's view tree depth first
 * to read or click views by text. post lets tests seed data on the backend the way another phone
 * would. Tests call startServer before launch or firstScreen.
 */
package com.ralvoria.mary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.menu.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app as a device does: the replacement backend, the launcher intent, the activities the
 * app starts, and its background tasks.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the replacement backend (once a JVM) and clears its state back to the catalog. */
	public static void startServer() {
		// The reset request runs on every call, even though the server itself stays up, so each
		// test begins from the same backend state.
		BackendServer.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/test/reset").openConnection();
			c.setRequestMethod("POST");
			// setDoOutput with an opened and closed stream sends the POST with an empty body.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.close();
			// Reading the response code blocks until the server answers, so the reset has finished
			// when startServer returns; the code's value is not checked.
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			// Any failure here aborts the test during setup rather than letting it run against
			// stale backend data.
			throw new RuntimeException(e);
		}
	}

	/** Resolves the manifest's MAIN/LAUNCHER activity and sets it up. */
	public static Activity launch() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The same lookup a home screen does: the MAIN action with the LAUNCHER category, limited
		// to this app's package.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// The resolved class name is set as the explicit component that start needs; if the
		// manifest has no launcher entry, info is null and this line throws.
		intent.setClassName(pkg, info.activityInfo.name);
		return start(intent);
	}

	/** Builds and sets up the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name an explicit component, and its class is loaded by that name; an
			// implicit intent throws a NullPointerException here.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, postCreate, resume and visible, so
			// it is on screen when it is returned.
			T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
			// Runs the messages the lifecycle posted, so work queued in onCreate or onResume has
			// happened before the caller looks at the screen.
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits (running the main looper) for the next activity the app starts, then sets it up. */
	public static <T extends Activity> T follow(long timeoutMillis) {
		// The shadow only records the intent that the app started; the activity object exists only
		// once start builds it from that intent.
		return start(waitForStarted(timeoutMillis));
	}

	/** Waits (running the main looper) for the next intent the app asks to start an activity with. */
	public static Intent waitForStarted(long timeoutMillis) {
		// A one-element array carries the result out, because the anonymous class can only capture
		// effectively final locals.
		final Intent[] next = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Each poll pops an intent from the queue, so the first one found is kept and
				// returned and is not seen again.
				next[0] = nextStartedActivity();
				return next[0] != null;
			}
		}, timeoutMillis);
		return next[0];
	}

	/** The next intent the app asked to start an activity with, or null. */
	public static Intent nextStartedActivity() {
		// The shadow application queues every startActivity call; this removes the intent it
		// returns, so a second call gives the one after it, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next intent the app asked to start an activity with, which must name this activity. */
	public static Intent next(Class<? extends Activity> expected) {
		return expectStarted(expected, nextStartedActivity());
	}

	/** Waits for the next intent the app asks to start an activity with, which must name this activity. */
	public static Intent waitForNext(Class<? extends Activity> expected, long timeoutMillis) {
		return expectStarted(expected, waitForStarted(timeoutMillis));
	}

	/**
	 * Compares class names as strings, because the intent holds a component name rather than a
	 * Class.
	 */
	private static Intent expectStarted(Class<? extends Activity> expected, Intent next) {
		assertNotNull("no activity started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs the main looper and background tasks until the condition holds; fails on time-out. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		// The deadline is in real time, because backend calls run on real threads and the loop
		// sleeps between rounds.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Idling comes before the first check, so work already posted is done, and a condition
			// that already holds returns after one round.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline on every round, so a round that runs
			// past the deadline still counts if it succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			}
			try {
				// A short real sleep lets backend and executor threads make progress between
				// rounds without a busy spin.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		// Runs the main looper messages that are due now; delayed messages stay queued until
		// idleFor advances the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while this much (simulated) time passes: animations and posted frames. */
	public static void idleFor(long millis) {
		// Advances the looper clock by the given amount and runs delayed messages as they fall
		// due; slide uses 300 ms for a 250 ms slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the AsyncTasks queued so far (serial executor) have run, then runs the main looper. */
	public static void finishBackgroundTasks() {
		// A no-op task goes behind everything already queued. The serial executor runs one task at
		// a time in order, so once the marker is done every earlier doInBackground has finished.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		try {
			// A task that hangs longer than 15 s fails the test through the wrapped exception
			// instead of blocking it.
			marker.get(15, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// onPostExecute and progress updates are posted to the main looper, so they run only in
		// this idle.
		idle();
	}

	/** The texts of the visible text views (and buttons) of a view tree, a line each. */
	public static String screenText(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible hides its whole subtree, because its children are never
		// visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line; a Button is a TextView, so its label is collected too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	// ---- the app's own steps

	/** The app from its start: the launcher, then the screen it opens (welcome on a phone, main on a tablet). */
	public static <T extends Activity> T firstScreen() {
		// launch returns the first activity, which then asks for the next screen; follow waits up
		// to 10 s for that request and builds the screen.
		launch();
		return follow(10000);
	}

	/** From the start without an account: the welcome screen's try button opens MainActivity. */
	public static MainActivity guest() {
		Activity welcome = firstScreen();
		((Button) welcome.findViewById(R.id.btn_try)).performClick();
		return follow(10000);
	}

	/** Lets the sliding menu stand-in finish its 250 ms slide. */
	public static void slide() {
		// 50 ms more than the slide, so its last frame has run before the test looks at the menu.
		idleFor(300);
	}

	/** Taps the action-bar menu button and lets the menu slide. */
	public static void openMenu(Activity main) {
		main.findViewById(R.id.actionbar_menu_button).performClick();
		slide();
	}

	/** Opens the menu, taps the entry labelled with the string, lets the menu slide shut; the fragment then shown. */
	public static Fragment openFromMenu(MainActivity main, int label) {
		openMenu(main);
		MenuItem entry = menuEntry(main, label);
		// Asserting the entry is shown first means an entry behind a closed or hidden menu fails
		// here instead of being clicked anyway.
		assertTrue(entry.isShown());
		entry.performClick();
		slide();
		// The menu must close by itself after an entry is chosen.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		return content(main);
	}

	/** The sliding menu's entry that shows the string. */
	public static MenuItem menuEntry(Activity main, int label) {
		// The search starts at the decor view, so the views behind the content, where the menu
		// sits, are searched as well.
		MenuItem entry = find(main.getWindow().getDecorView(), MenuItem.class, main.getString(label));
		assertNotNull("no menu entry " + main.getString(label), entry);
		return entry;
	}

	/** The fragment content_frame shows (the last one added). */
	public static Fragment content(MainActivity main) {
		// Runs the transactions committed by the menu click first, so the lookup sees the fragment
		// that was just added.
		main.getSupportFragmentManager().executePendingTransactions();
		// When several fragments share the container, findFragmentById returns the one added last.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	// ---- views and dialogs

	/** The first view of the tree (depth first), visible or not, of the type that shows exactly the text (any text: null). */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		return find(root, type, text, false);
	}

	/** As find, among the visible views only (a hidden view hides its subtree). */
	public static <T extends View> T findVisible(View root, Class<T> type, String text) {
		return find(root, type, text, true);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, String text, boolean visibleOnly) {
		if (visibleOnly && view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A null text matches any view of the type. A given text matches only a TextView whose
		// whole text equals it, so a text search with a type that is not a TextView never matches.
		if (type.isInstance(view) && (text == null
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
			return (T) view;
		}
		// Depth first with children in order, and the first match wins; plain find does not skip
		// hidden views, so that match may be invisible.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text, visibleOnly);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the visible view that shows the string. */
	public static void clickText(Activity screen, int stringId) {
		// Only visible views count, so a label that also exists on a hidden panel is not clicked
		// by mistake.
		View view = findVisible(screen.getWindow().getDecorView(), TextView.class, screen.getString(stringId));
		assertTrue("no view shows " + screen.getString(stringId), view != null);
		view.performClick();
	}

	/** Types the text into the text view with the id. */
	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * Same as the View overload, searching from the activity's window.
	 */
	public static void type(Activity screen, int id, String text) {
		type(screen.getWindow().getDecorView(), id, text);
	}

	/** What the text view with the id shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the View overload, reading from the activity's window.
	 */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The dialog shown last, which must still be showing. */
	public static Dialog dialog() {
		// Robolectric keeps the last dialog that was shown even after it is dismissed, so
		// isShowing is asserted as well.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/** The text of the view id in the dialog shown last, while it shows and holds that view; else null. */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null covers three cases: no dialog yet, the dialog has been dismissed, or the dialog
		// lacks that view, as a progress dialog does.
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
				? ((TextView) dialog.findViewById(id)).getText().toString() : null;
	}

	/** Waits for a message dialog (not the progress dialog) and returns its text. */
	public static String waitForDialogText(final int id) {
		// The dialog current before the wait is remembered, so an older message dialog still on
		// screen is not taken as the answer.
		final Dialog before = ShadowDialog.getLatestDialog();
		// Waits for a newer dialog that also holds the view. A progress dialog shown in between is
		// newer but lacks the id, so the wait goes on past it, for up to 10 s.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText(id) != null, 10000);
		return dialogText(id);
	}

	// ---- the backend, for data the tests set up through it as another device would

	/** A user made through the backend's register call (e-mail name@example.com). */
	public static void register(String name, String password, String gender) {
		// Values are form-encoded as the app sends them, so characters such as & or + in names and
		// passwords arrive intact. The e-mail is built from the name; gender is sent as given.
		post("user/register", "username=" + form(name) + "&email=" + form(name + "@example.com") + "&password=" + form(password)
				+ "&password_verification=" + form(password) + "&gender=" + gender + "&date_of_birth=1990-01-01&terms=1", null);
	}

	/** The text URL-encoded as a form value, as the app sends it. */
	public static String form(String text) {
		try {
			// UTF-8 is always available, so the catch only satisfies the checked
			// UnsupportedEncodingException.
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A call to the backend as a phone makes it (with the session when given); it must succeed. Returns the answer. */
	@SuppressWarnings("unchecked")
	public static String post(String path, String body, String session) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/v1.0/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// Every call carries the phone device header, whatever configuration the test itself
			// runs with.
			c.setRequestProperty("device", "phone");
			if (session != null) {
				// The Session header is sent only when a session is given, for calls that need a
				// signed-in user.
				c.setRequestProperty("Session", session);
			}
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails the test before the body is read.
			assertEquals(200, c.getResponseCode());
			InputStream in = c.getInputStream();
			// The \A delimiter makes next return the whole stream as one token; an empty body
			// makes next throw.
			String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			c.disconnect();
			Map<String, Object> json = new Gson().fromJson(answer, Map.class);
			// The answer must be JSON whose meta.status is true; the raw answer becomes the
			// failure message, so the server's error shows in the test report.
			assertTrue(answer, Boolean.TRUE.equals(((Map<String, Object>) json.get("meta")).get("status")));
			return answer;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
