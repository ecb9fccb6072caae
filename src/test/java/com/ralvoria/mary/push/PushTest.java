/*
 * Tests push registration and messages. At launch the app stores a registration id with an expiry
 * in shared preferences. It keeps that id across launches until the expiry passes or the app's
 * version code changes, and then registers anew. Login and the push setting send the id to the
 * backend, which the test reads by reflection from the running server's user store. Broadcast GCM
 * messages post a notification that opens MainActivity, except for send_error and
 * deleted_messages.
 */
package com.ralvoria.mary.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.ServiceData;
import com.ralvoria.mobileportal.lib.model.Meta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;

/** Push registration at start (job 1) and the notification a GCM message posts (job 26). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The preference key under which the registration id's expiry time in milliseconds is stored.
	 */
	private static final String EXPIRY_KEY = "onServerExpirationTimeMs";
	private static final long DAY_MS = 24L * 3600 * 1000;

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		AppDriver.startServer();
		app = RuntimeEnvironment.getApplication();
		// The same preferences file the user context writes; mode 0 is private mode.
		prefs = app.getSharedPreferences(ApplicationUserContext.PREFS_NAME, 0);
	}

	@Test
	public void startRegistersOnceAgainWhenExpiredAndSendsTheIdAsToken() throws Exception {
		AppDriver.launch();
		// Registration runs in the background, so it must finish before the id is read.
		AppDriver.finishBackgroundTasks();
		String id = ApplicationUserContext.getGcmPropertyRegId();
		assertFalse(id.isEmpty());
		AppDriver.launch();
		AppDriver.finishBackgroundTasks();
		// A second launch before expiry keeps the same id.
		assertEquals(id, ApplicationUserContext.getGcmPropertyRegId());

		ServiceData service = new ServiceData(app);
		AppDriver.register("bert", "secret1", "m");
		String session = service.login(app, "bert", "secret1", new Meta()).session;
		// The login sends the stored registration id as the user's push token.
		assertEquals(id, serverToken("bert"));

		// An expiry one millisecond in the past makes the next launch register again.
		prefs.edit().putLong(EXPIRY_KEY, System.currentTimeMillis() - 1).commit();
		AppDriver.launch();
		AppDriver.finishBackgroundTasks();
		String renewed = ApplicationUserContext.getGcmPropertyRegId();
		assertFalse(renewed.isEmpty());
		assertNotEquals(id, renewed);
		ApplicationUserContext.setSessionId(session);
		// Setting push on sends the renewed id, so the backend token follows it.
		service.setPushNotification(1);
		assertEquals(renewed, serverToken("bert"));
	}

	@Test
	public void registrationIdExpiresAfterSevenDaysOrAnAppUpdate() {
		long before = System.currentTimeMillis();
		ApplicationUserContext.setGcmPropertyRegId("reg-1");
		assertEquals("reg-1", ApplicationUserContext.getGcmPropertyRegId());
		long expiry = prefs.getLong(EXPIRY_KEY, 0);
		// The expiry is seven days after the call: at least before plus 7 days and at most now
		// plus 7 days.
		assertTrue(expiry >= before + 7 * DAY_MS && expiry <= System.currentTimeMillis() + 7 * DAY_MS);
		prefs.edit().putLong(EXPIRY_KEY, System.currentTimeMillis() - 1).commit();
		// Once expired, the getter returns "" instead of the stored id.
		assertEquals("", ApplicationUserContext.getGcmPropertyRegId());

		ApplicationUserContext.setGcmPropertyRegId("reg-2");
		// Changing the installed version code to 2 also invalidates the stored id.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
		assertEquals("", ApplicationUserContext.getGcmPropertyRegId());
	}

	@Test
	public void messagePostsNotificationThatOpensMain() throws Exception {
		// The action and the package category address the app's GCM receiver; notification_type
		// "1" is the type this test expects to post.
		app.sendBroadcast(gcmMessage().putExtra("title", "from server").putExtra("content", "Three new games on sale")
				.putExtra("notification_type", "1"));
		AppDriver.idle();

		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("Three new games on sale", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The title comes from KEY14, not from the message's own title extra.
		assertEquals(app.getString(R.string.KEY14), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Sending the content intent must start MainActivity.
		n.contentIntent.send();
		AppDriver.next(MainActivity.class);
	}

	@Test
	public void sendErrorAndDeletedMessagesPostNothing() {
		app.sendBroadcast(gcmMessage().putExtra("message_type", "send_error").putExtra("content", "x"));
		// Neither message type posts a notification, even with content.
		app.sendBroadcast(gcmMessage().putExtra("message_type", "deleted_messages").putExtra("content", "x"));
		AppDriver.idle();
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	private Intent gcmMessage() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The push token the running backend holds for the user (read from its state). */
	private static String serverToken(String user) throws Exception {
		// Reads the private store and usersByName fields of the server returned by
		// BackendServer.start(), then that user's pushToken. A missing user leads to a
		// NullPointerException.
		Object store = field(BackendServer.start(), "store");
		return (String) field(((Map<?, ?>) field(store, "usersByName")).get(user), "pushToken");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so inherited fields are not
		// found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
