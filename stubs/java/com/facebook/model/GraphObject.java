// Stand-in for the Facebook Android SDK 3.x (not served here): a Graph API object backed by its
// JSON. Only the member this app calls.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
