/*
 * A runnable start-up entry rather than a check. It resets the backend, launches the app, and
 * follows it to the screen opened after the launcher activity. It then prints both class names and
 * that screen's visible texts. With the tablet system property set, it first switches the
 * Robolectric qualifiers to a large landscape screen.
 */
package com.ralvoria.mary;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device does and prints the screen then in front: run through the README's
 * start command (-Dtest=AppStart; -Dtablet=true gives a tablet configuration).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		if (Boolean.getBoolean("tablet")) {
			// The qualifiers are changed before launch, so the first activity is created with the
			// tablet configuration.
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
		}
		AppDriver.startServer();
		Activity splash = AppDriver.launch();
		System.out.println("Started " + splash.getClass().getSimpleName());
		Activity screen = AppDriver.follow(10000);
		System.out.println("Screen in front: " + screen.getClass().getSimpleName());
		// Prints one line per visible, non-empty text view of the whole window.
		System.out.println(AppDriver.screenText(screen.getWindow().getDecorView()));
	}
}
