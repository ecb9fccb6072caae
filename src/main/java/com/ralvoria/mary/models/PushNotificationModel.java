/*
 * Holds a push notification's type, title and text content.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

public class PushNotificationModel extends BaseModel {

	private static final long serialVersionUID = 733286114497646345L;

	public String notification_type;
	public String title;
	public String content;
}
