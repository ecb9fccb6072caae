/*
 * Builds the full request URLs for the app's backend by putting a host read from string resources
 * in front of fixed REST paths. It also holds YouTube URL templates. Every server constant is
 * computed once, when the class is first loaded, so the application object must exist by then.
 */
package com.ralvoria.mary.urls;

import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;

public class Urls {

	/**
	 * getAppInstance() is called during static initialization, so the application object must be
	 * set up before any field of this class is first used.
	 */
	public static String PROTOCOL = BaseApplication.getAppInstance().getString(R.string.CONFIG_Service_PROTOCOL);
	public static String IP = BaseApplication.getAppInstance().getString(R.string.CONFIG_Service_IP);
	/**
	 * Protocol and address are joined with nothing between them, so any separator must already be
	 * part of the resource values.
	 */
	public static String SERVICE_HOST = PROTOCOL + IP;

	/**
	 * These final values copy SERVICE_HOST at class load, so assigning PROTOCOL, IP or
	 * SERVICE_HOST later does not change them.
	 */
	public static final String LOGIN_SERVICE = SERVICE_HOST + "/api/v1.0/user/login";
	public static final String FACEBOOK_LOGIN_SERVICE = SERVICE_HOST + "/api/v1.0/user/facebook-login";

	public static final String GAME_CATEGORIES = SERVICE_HOST
			+ "/api/v1.0/category/get-application-categories";
	/**
	 * Paths that end in a slash expect the caller to append a value, such as an id, directly after
	 * it.
	 */
	public static final String CATEGORY_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-category-applications/category/";

	public static final String NEW_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-new-applications";
	public static final String POPULAR_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-popular-applications";
	public static final String VIDEO_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-video-applications";
	public static final String SALES_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-sales-applications";
	public static final String FORME_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-suggested-applications";
	public static final String FEATURED_GAME_LIST = SERVICE_HOST
			+ "/api/v1.0/category/get-featured-applications";

	public static final String GAME_REVIEWS = SERVICE_HOST
			+ "/api/v1.0/application/get-application-reviews/id/";
	public static final String SEND_GAME_REVIEWS = SERVICE_HOST
			+ "/api/v1.0/application/review";
	public static final String SEND_CHECKIN = SERVICE_HOST
			+ "/api/v1.0/application/check-in";
	public static final String SEND_DONWLOAD = SERVICE_HOST
			+ "/api/v1.0/application/download";
	public static final String SET_PUSH_NOTIFICATION = SERVICE_HOST
			+ "/api/v1.0/settings/update-notification-settings";
	public static final String GET_PUSH_NOTIFICATION = SERVICE_HOST
			+ "/api/v1.0/settings/get-notification-settings";
	public static final String CHECKIN_LIST = SERVICE_HOST
			+ "/api/v1.0/application/get-user-checkins/user/";

	public static final String ACTIVITIES_ALL = SERVICE_HOST
			+ "/api/v1.0/user/get-activities";

	public static final String FORGOT_PASSWORD = SERVICE_HOST
			+ "/api/v1.0/user/forgot-password";
	public static final String SEARCH_GAME = SERVICE_HOST
			+ "/api/v1.0/search/index";
	public static final String REGISTER = SERVICE_HOST + "/api/v1.0/user/register";
	public static final String GAME_DETAIL = SERVICE_HOST + "/api/v1.0/application/get-application/id/";

	/**
	 * Each template has one %s slot for String.format, and none of them uses SERVICE_HOST.
	 */
	public static final String YOUTUBE_APP_URL = "vnd.youtube://%s";
	public static final String YOUTUBE_VIDEO_URL = "http://www.youtube.com/watch?v=%s";
	public static final String YOUTUBE_THUMBNAIL_URL = "http://img.youtube.com/vi/%s/0.jpg";
}
