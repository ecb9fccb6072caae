package com.ralvoria.mary.async;

import android.os.AsyncTask;

import com.ralvoria.mary.context.ApplicationDataContext;

public class PushNotificationSetAsyncTask extends AsyncTask<Integer, Void, Void> {

	@Override
	protected Void doInBackground(Integer... params) {

		try {
			ApplicationDataContext.serviceData.setPushNotification(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
