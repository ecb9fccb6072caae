/*
 * Checks the push-notification settings screen reached from the settings menu. The checkbox first
 * shows the backend's setting, which is on for a new user, and a tap turns it off. The test then
 * polls the backend through the service layer until it holds 0.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CheckBox;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.PushNotificationSettingsActivity;
import com.ralvoria.mary.context.ApplicationDataContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push notification settings: the checkbox shows the server's setting and a change is stored there. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void checkboxShowsTheServersSettingAndStoresAChange() throws Exception {
		MainActivity main = Members.member("hana", "f");
		AppDriver.openFromMenu(main, R.string.KEY5).getView().findViewById(R.id.pushNotificationMenuRow).performClick();
		Activity push = AppDriver.start(AppDriver.next(PushNotificationSettingsActivity.class));
		final CheckBox box = (CheckBox) push.findViewById(R.id.pushNotificationCheckbox);
		// The setting arrives from the backend in the background, so the test waits for the box to
		// be ticked.
		AppDriver.waitFor(box::isChecked, 10000);

		box.performClick();
		// The box changes at once; the backend write follows later, which is why the test waits
		// for it.
		assertFalse(box.isChecked());
		AppDriver.waitFor(() -> setting() == 0, 10000);
	}

	/**
	 * Rethrows the service call's checked exception as unchecked, so the value can be read inside
	 * a BooleanSupplier lambda.
	 */
	private static int setting() {
		try {
			return ApplicationDataContext.serviceData.getPushNotification().settings;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
