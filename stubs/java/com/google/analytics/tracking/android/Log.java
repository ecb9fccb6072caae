// Stand-in for Google Analytics for Android v2 (not served here): its log, written through
// android.util.Log. Only the member this app calls.
package com.google.analytics.tracking.android;

public class Log {

	private static final String TAG = "GAV2";

	public static int i(String msg) {
		return android.util.Log.i(TAG, msg);
	}
}
