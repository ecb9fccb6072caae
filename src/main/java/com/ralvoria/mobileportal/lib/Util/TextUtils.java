/*
 * Wraps Android's empty check and reads a stream into text. InputStreamToString joins lines
 * without separators, so "a\nb" gives "ab"; on a read error it prints the trace and returns what
 * was read so far.
 */
package com.ralvoria.mobileportal.lib.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextUtils {
	public static boolean isNotEmpty(CharSequence text) {
		return android.text.TextUtils.isEmpty(text) == false;
	}

	public static String InputStreamToString(InputStream is) {

		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder dataBuilder = new StringBuilder();
		String dataLine = null;
		try {
			while ((dataLine = rd.readLine()) != null) {
				dataBuilder.append(dataLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			rd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return dataBuilder.toString();
	}
}
