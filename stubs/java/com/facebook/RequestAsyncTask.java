// Stand-in for the Facebook Android SDK 3.x (not served here): runs Graph requests off the main
// thread and hands each Response to its request's Callback on the main thread. The answers are made
// locally: a request on an open session gets a new object "id", any other an error.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		List<Response> responses = new ArrayList<Response>();
		// The graph path, parameters and HTTP method are ignored here, unlike the SDK, which sends
		// them to the Graph API.
		for (Request request : requests) {
			if (request.session == null || !request.session.isOpened()) {
				responses.add(new Response(null, new FacebookRequestError(
						"An active access token must be used to query information about the current user.")));
			} else {
				responses.add(new Response(UUID.randomUUID().toString(), null));
			}
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < requests.length; i++) {
			if (requests[i].callback != null) {
				requests[i].callback.onCompleted(responses.get(i));
			}
		}
	}
}
