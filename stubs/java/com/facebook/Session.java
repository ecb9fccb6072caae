// Stand-in for the Facebook Android SDK 3.x (not served here): a session that opens itself with a
// locally generated access token (no Facebook app, login screen or network) and reports its state
// changes to the StatusCallback on the main thread. Only the members this app calls.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	/**
	 * Token given to the next session that opens, then cleared; null means a random "fb-" token.
	 * For tests only: the app never reads it.
	 */
	public static String nextAccessToken;

	private static Session activeSession;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		/**
		 * The activity is ignored in this stub, while the SDK's OpenRequest uses it to start its
		 * login activity.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	/**
	 * The context is ignored in this stub, while the SDK's Session keeps it and loads any cached
	 * token through it.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * There is no token cache here, so without the login step (allowLoginUI false) nothing opens
	 * and null is returned, as the SDK does when it has no cached token.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * The login step always succeeds: the session opens with a new token and no permissions.
	 */
	public final void openForRead(OpenRequest openRequest) {
		callback = openRequest.callback;
		final String token = nextAccessToken != null ? nextAccessToken : "fb-" + UUID.randomUUID();
		nextAccessToken = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				accessToken = token;
				permissions.clear();
				changeState(SessionState.OPENED);
			}
		});
	}

	/**
	 * The requested permissions are granted; the callback then gets OPENED_TOKEN_UPDATED.
	 */
	public final void requestNewPublishPermissions(final NewPermissionsRequest newPermissionsRequest) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (String permission : newPermissionsRequest.permissions) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				changeState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	/**
	 * Unlike the SDK, this stub clears no token cache, since it keeps none.
	 */
	public final void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		changeState(SessionState.CLOSED);
	}

	/**
	 * No login activity is ever started here, so no result belongs to the session.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	private void changeState(SessionState newState) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, null);
		}
	}
}
