/*
 * Holds string constants for analytics event categories and actions, plus a prefix built from the
 * device name and the app name resource.
 */
package com.ralvoria.mary.constants;

import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;

public class GAText {

	// Do not change these fields
	public static final String UI_ACTION = "ui_action";
	public static final String BUTTON_PRESS = "button_press";
	public static final String LINK_PRESS = "Link_Press";
	public static final String PAGE_OPEN = "Page_Open";
	private static final String DEVICE = "Android";
	/**
	 * Read from the application instance when the class first loads, so BaseApplication must
	 * already exist before GAText is used.
	 */
	public static final String GA_PREFIX = DEVICE + "_" + BaseApplication.getAppInstance().getString(R.string.CONFIG_app_name);

}
