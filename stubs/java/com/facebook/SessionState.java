// Stand-in for the Facebook Android SDK 3.x (not served here): the session states the Session
// stand-in goes through. Only the members this app calls, plus the states the stand-in sets.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has the OPENING and CREATED_TOKEN_LOADED states.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
