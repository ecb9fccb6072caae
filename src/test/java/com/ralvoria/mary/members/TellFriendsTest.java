/*
 * Walks each button of the tell-friends sheet as a guest. Email and SMS each open a chooser around
 * a prefilled intent and close the sheet. Copy link puts the store link on the clipboard, and
 * Twitter opens a tweet intent while the sheet stays open. Facebook first signs in and gains
 * publish permission, and a second tap posts; the post is seen as an entry under the
 * "FacebookData" log tag.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.facebook.Session;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.context.ApplicationUserContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tell friends: the share sheet's email, SMS, copy link, Twitter, Facebook and cancel. */
@RunWith(RobolectricTestRunner.class)
public class TellFriendsTest {

	/**
	 * The Android store link that the share texts and the clipboard are expected to carry.
	 */
	private static final String STORE = "market://details?id=com.ralvoria.mary";

	@Before
	public void setUp() {
		AppDriver.startServer();
		// Without an active Facebook session, the first Facebook tap has to sign in instead of
		// posting.
		Session.setActiveSession(null);
	}

	@Test
	public void shareSheetFillsEmailSmsCopiesTheLinkTweetsAndPublishes() throws Exception {
		// Tell friends is used as a guest; no registration is needed.
		MainActivity main = AppDriver.guest();
		View row = AppDriver.openFromMenu(main, R.string.KEY5).getView().findViewById(R.id.tellFriendsMenuRow);
		// The full share text: the store link for Android plus the iPhone link from the local
		// backend.
		String feed = "I discover new games with Game Portal Mobile. Get it too: Android " + STORE
				+ " - iPhone http://127.0.0.1:8765/app/ios";

		row.performClick();
		Dialog sheet = AppDriver.dialog();
		sheet.findViewById(R.id.emailButton).performClick();
		// Members.chosen asserts the chooser and returns the email intent inside it.
		Intent mail = Members.chosen();
		assertArrayEquals(new String[] { "contact@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(feed, mail.getStringExtra(Intent.EXTRA_TEXT));
		// Choosing email closes the sheet.
		assertFalse(sheet.isShowing());

		row.performClick();
		AppDriver.dialog().findViewById(R.id.smsButton).performClick();
		Intent sms = Members.chosen();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body is shorter than the email text and carries only the store link.
		assertEquals("Discover new games with Game Portal Mobile: " + STORE, sms.getStringExtra("sms_body"));

		row.performClick();
		AppDriver.dialog().findViewById(R.id.copyLinkButton).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link puts only the store link on the clipboard.
		assertEquals(STORE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The sheet's tweet carries the long store link and stays open until cancelled.
		row.performClick();
		sheet = AppDriver.dialog();
		sheet.findViewById(R.id.twitterButton).performClick();
		Intent tweet = AppDriver.nextStartedActivity();
		assertEquals("https://twitter.com/intent/tweet?text=" + feed + "&url=http://127.0.0.1:8765/",
				tweet.getData().toString());
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.cancelButton).performClick();
		assertFalse(sheet.isShowing());

		// Facebook: the first tap signs in (stand-in and backend) and asks to publish; the next posts.
		row.performClick();
		AppDriver.dialog().findViewById(R.id.facebookButton).performClick();
		// The sign-in has finished once the active session holds the publish_actions permission.
		AppDriver.waitFor(() -> Session.getActiveSession().getPermissions().contains("publish_actions"), 10000);
		// The Facebook sign-in also opens a backend session.
		assertTrue(ApplicationUserContext.hasSessionId());
		// The first tap must not post anything yet.
		assertTrue(ShadowLog.getLogsForTag("FacebookData").isEmpty());
		row.performClick();
		AppDriver.dialog().findViewById(R.id.facebookButton).performClick();
		AppDriver.waitFor(() -> !ShadowLog.getLogsForTag("FacebookData").isEmpty(), 10000);
		// After the first log entry, a short sleep and an idle give a second post time to appear,
		// so the count below can catch a duplicate.
		Thread.sleep(300);
		AppDriver.idle();
		// One post, answered with its id.
		assertEquals(1, ShadowLog.getLogsForTag("FacebookData").size());
		ShadowLog.LogItem posted = ShadowLog.getLogsForTag("FacebookData").get(0);
		// The post is logged at INFO level with its id; a logged "null" would mean no id came
		// back.
		assertTrue(posted.type == Log.INFO && !posted.msg.equals("null"));
	}
}
