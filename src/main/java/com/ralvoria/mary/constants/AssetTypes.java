/*
 * Holds the device type labels for Android phones and tablets.
 */
package com.ralvoria.mary.constants;

public class AssetTypes {

	public static final String ANDROID_PHONE = "Android Phone";
	public static final String ANDROID_TABLET = "Android Tablet";
}
