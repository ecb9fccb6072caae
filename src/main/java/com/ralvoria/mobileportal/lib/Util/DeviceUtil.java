/*
 * Small device helpers: one converts dp to pixels with the display density, the other gives a
 * short buzz through the system vibrator.
 */
package com.ralvoria.mobileportal.lib.Util;

import android.content.Context;
import android.os.Vibrator;

public class DeviceUtil {

	private static final long EXIT_VIBRATE_MS = 100;

	/**
	 * Rounded to the nearest pixel.
	 */
	public static int convertDipToPixels(Context context, float dips) {
		// For example, at density 1.5, 10 dp gives 15 px, and 3 dp gives 4.5, which Math.round
		// makes 5.
		return Math.round(dips * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * A short vibration telling the user that the next back press leaves.
	 */
	public static void exitVibrateNotification(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(EXIT_VIBRATE_MS);
	}

}
