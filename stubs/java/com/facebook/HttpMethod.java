// Stand-in for the Facebook Android SDK 3.x (not served here): the HTTP method of a Graph request.
// Only the member this app calls.
package com.facebook;

public enum HttpMethod {
	POST
}
