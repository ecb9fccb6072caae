// Stand-in for the Facebook Android SDK 3.x (not served here): the answer to a Graph request, with
// either a graph object holding the new object's "id" or an error. Only the members this app calls.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(String id, FacebookRequestError error) {
		this.error = error;
		if (id == null) {
			graphObject = null;
		} else {
			final JSONObject json = new JSONObject();
			try {
				json.put("id", id);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			graphObject = new GraphObject() {
				@Override
				public JSONObject getInnerJSONObject() {
					return json;
				}
			};
		}
	}

	public final GraphObject getGraphObject() {
		return graphObject;
	}

	public final FacebookRequestError getError() {
		return error;
	}
}
