/*
 * Sends a push notification setting through ApplicationDataContext.serviceData on a background
 * thread. Any exception is kept so that onPostExecute, on the UI thread, can show a long toast.
 */
package com.ralvoria.mary.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;

public class PushNotificationSetAsyncTask extends AsyncTask<Integer, Void, Void> {

	private Exception failure;

	@Override
	protected Void doInBackground(Integer... params) {

		try {
			// Only params[0] is sent; a missing argument throws and counts as a failure.
			ApplicationDataContext.serviceData.setPushNotification(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
			failure = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A setting the server did not save is told to the user.
		if (failure != null)
			Toast.makeText(BaseApplication.getAppInstance(), R.string.KEY181, Toast.LENGTH_LONG).show();
	}

}
