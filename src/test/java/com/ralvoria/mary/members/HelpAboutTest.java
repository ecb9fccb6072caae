/*
 * Starts at a guest's settings screen and opens the help and about screens, launching each from
 * the intent its row produced. Help must show KEY141 with its placeholder filled and must close on
 * the left button. About shows the version and a share sheet in which only the email button stays
 * visible. That button hands a send intent on and closes the sheet.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.AboutAppActivity;
import com.ralvoria.mary.activities.HelpActivity;
import com.ralvoria.mary.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help shows KEY141 with the app's name; About shows the version and offers the contact-us email. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void helpShowsTheTextAndAboutTheVersionAndTheContactEmail() {
		MainActivity main = AppDriver.guest();
		View settings = AppDriver.openFromMenu(main, R.string.KEY5).getView();

		settings.findViewById(R.id.helpMenuRow).performClick();
		// The click yields an intent, and AppDriver.start launches it so the help screen's views
		// can be read.
		Activity help = AppDriver.start(AppDriver.next(HelpActivity.class));
		// The xSITEx placeholder in the raw string is replaced with the site name before display.
		assertEquals(main.getString(R.string.KEY141).replace("xSITEx", "Game Portal"), AppDriver.text(help.getWindow().getDecorView(), R.id.agreement));
		help.findViewById(R.id.leftButton).performClick();
		assertTrue(help.isFinishing());

		settings.findViewById(R.id.aboutMenuRow).performClick();
		Activity about = AppDriver.start(AppDriver.next(AboutAppActivity.class));
		assertEquals("v1.0", AppDriver.text(about.getWindow().getDecorView(), R.id.version));
		about.findViewById(R.id.contactUsButton).performClick();
		Dialog sheet = AppDriver.dialog();
		assertEquals(main.getString(R.string.KEY203), AppDriver.text(sheet.getWindow().getDecorView(), R.id.emailButton));
		// On this path every option in the sheet except email is hidden.
		for (int hidden : new int[] { R.id.smsButton, R.id.facebookButton, R.id.twitterButton, R.id.copyLinkButton }) {
			assertEquals(View.GONE, sheet.findViewById(hidden).getVisibility());
		}
		sheet.findViewById(R.id.emailButton).performClick();
		// Members.chosen() returns the intent the email button passed on; the checks below read
		// its action, recipient, subject and body.
		Intent mail = Members.chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(main.getString(R.string.KEY89), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.KEY88), mail.getStringExtra(Intent.EXTRA_TEXT));
		// Choosing email also dismisses the sheet.
		assertFalse(sheet.isShowing());
	}
}
