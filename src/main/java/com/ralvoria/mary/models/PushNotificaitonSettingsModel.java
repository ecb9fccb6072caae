/*
 * Carries a single push notification setting as a primitive int.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class PushNotificaitonSettingsModel extends BaseModel {
	private static final long serialVersionUID = -7246099792749634600L;

	/**
	 * This is a primitive int, so a missing key leaves it 0 rather than null.
	 */
	@SerializedName("settings")
	public int settings;
}
