// Stand-in for the Facebook Android SDK 3.x (not served here): the error of a failed Graph request.
// The app only logs it, through toString.
package com.facebook;

public final class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The SDK's toString also lists the HTTP status, error code and error type.
	 */
	@Override
	public String toString() {
		return "{FacebookRequestError: errorMessage: " + errorMessage + "}";
	}
}
