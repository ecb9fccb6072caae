/*
 * Runs push registration off the main thread. It gets the messaging instance for the application
 * object, registers with the sender id, and saves the returned id through ApplicationUserContext.
 * An IOException is printed and swallowed, and the task always returns null.
 */
package com.ralvoria.mary.gcm;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.context.ApplicationUserContext;

import java.io.IOException;

/**
 * Registers the device for push messages and stores the registration id. On failure nothing is
 * stored, so the next start tries again.
 */
public class GCMRegisterAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The GCM sender id (project number).
	 */
	private static final String SENDER_ID = "000000000000";

	@Override
	protected Void doInBackground(Void... params) {
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BaseApplication.getAppInstance());
			ApplicationUserContext.setGcmPropertyRegId(gcm.register(SENDER_ID));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
