/*
 * Checks a whole string against the platform's e-mail address pattern; matches() requires the
 * entire input to match, not just part of it.
 */
package com.ralvoria.mary.utils;

import android.util.Patterns;

public class CheckEmailValidity {

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}
