// Stand-in for Google Cloud Messaging of Google Play services (not served here): the device
// service hands out a locally generated registration id and reads the type of a received message
// from its intent. No network. Only the members this app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	/**
	 * Sender ids are ignored and every call makes a fresh random id with no network round trip,
	 * unlike the real service, which registers this app with the given senders.
	 */
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * The "message_type" extra of a received message; a message without one is a plain message.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Blocking, as the real call is: run it off the main thread.
	 */
	public String register(String... senderIds) throws IOException {
		return "APA91-" + UUID.randomUUID();
	}
}
