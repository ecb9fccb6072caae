/*
 * Keeps the signed-in user's state in one SharedPreferences file named PREFS_NAME. It stores the
 * session id, the profile fields, the remembered username and password with their flags, and the
 * push registration id with the app version and expiry it was saved under. HTTP header values are
 * read from string resources when the class loads, so BaseApplication's instance must exist first.
 * userData holds the last saved profile in memory and is cleared with the session or the profile,
 * while getUserData always builds a new model from storage. Every write uses commit, so it is
 * stored before the method returns.
 */
package com.ralvoria.mary.context;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.Session;
import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.models.UserModel;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

public class ApplicationUserContext {

	public static String headerStore = BaseApplication.getAppInstance().getString(R.string.CONFIG_HTTP_Header_Store);
	public static String headerSite = BaseApplication.getAppInstance().getString(R.string.CONFIG_HTTP_Header_Site);
	public static String headerContentType = BaseApplication.getAppInstance().getString(R.string.CONFIG_HTTP_Header_Content_Type);

	private static final String SESSION_ID_KEY = "session_id";
	private static final String USER_NAME_KEY = "user_name_key";
	private static final String USER_AVATAR_PATH_KEY = "user_avatar_path_key";
	private static final String USER_GENDER_KEY = "user_gender_key";
	/**
	 * Set by saveUserData and set to null by clearSessionId and clearUserData; getUserData neither
	 * reads nor sets it.
	 */
	public static UserModel userData;
	private static String headerDevice = "";

	private static final String RANK_KEY = "rank_key";
	private static final String COUNT_CURRENT_KEY = "current_key";
	private static final String COUNT_NEXT_KEY = "next_key";
	private static final String USER_TITLE_KEY = "user_title_key";
	public static Session facebookSession = null;

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * One week in milliseconds: 1000 * 3600 * 24 * 7 = 604,800,000, which still fits in an int, so
	 * the int product does not overflow before widening.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	public static final String PREFS_NAME = "prefs";

	private static final String REMEMBER_USERNAME_KEY = "REMEMBER_USERNAME_KEY";
	private static final String REMEMBER_PASS_KEY = "REMEMBER_PASS_KEY";
	private static final String USERNAME_KEY = "USERNAME_KEY";
	private static final String PASS_KEY = "PASS_KEY";
	private static final String PUSH_NOTIFICATION_SETTING_KEY = "PUSH_NOTIFICATION_SETTING_KEY";

	public static boolean hasSessionId() {

		String sessionId = getSessionId();

		// A session id that is absent and one that is empty both count as no session.
		return (!TextUtils.isEmpty(sessionId));
	}

	private static final String PHONE = "phone";
	private static final String TABLET = "tablet";

	public static String getDeviceHeader() {

		// Any mode other than PHONE gives the tablet header.
		return ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE ? PHONE : TABLET;
	}

	public static String getSessionId() {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(SESSION_ID_KEY, "");
	}

	public static String getGcmPropertyRegId() {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		String gcmPropertyRegId = settings.getString(PROPERTY_REG_ID, "");
		// An empty stored id is returned as it is, without checking version or expiry.
		if (gcmPropertyRegId.length() == 0) {
			gcmPropertyRegId = "";
		} else {

			// Check if app was updated; if so, it must clear the registration
			// ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = settings.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			// If no version was stored, the default Integer.MIN_VALUE will not match the current
			// version code, so the id is discarded.
			int currentVersion = getAppVersion();
			// A stored id is also refused once its week has passed: saved at time T, it is refused
			// after T + 604,800,000 ms, while the stored values stay in place.
			if (registeredVersion != currentVersion || isRegistrationExpired()) {

				gcmPropertyRegId = "";
			}
		}
		return gcmPropertyRegId;
	}

	public static void setGcmPropertyRegId(String registrationId) {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		// Version and expiry are written with the id in one commit, so getGcmPropertyRegId can
		// check them together.
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PROPERTY_REG_ID, registrationId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.commit();

	}

	private static int getAppVersion() {

		try {
			PackageInfo packageInfo = BaseApplication.getAppInstance().getPackageManager()
					.getPackageInfo(BaseApplication.getAppInstance().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			// A lookup failure becomes an unchecked exception, which propagates out of both
			// getGcmPropertyRegId and setGcmPropertyRegId.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static boolean isRegistrationExpired() {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		// checks if the information is not stale
		long expirationTime = settings.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		// With no stored expiry, the default -1 makes every current time count as expired.
		return System.currentTimeMillis() > expirationTime;
	}

	public static void setSessionId(String sessionId) {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SESSION_ID_KEY, sessionId);
		editor.commit();
	}

	public static void clearSessionId() {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(SESSION_ID_KEY);
		editor.commit();

		// Clearing the session also drops the in-memory profile but leaves the stored profile
		// fields.
		userData = null;
	}

	public static void saveUserData(UserModel userDataModel) {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_NAME_KEY, userDataModel.tuna_username);
		// Null counters are stored as 0, while string fields are passed to putString as given.
		editor.putInt(RANK_KEY, userDataModel.rank != null ? userDataModel.rank : 0);
		editor.putInt(COUNT_CURRENT_KEY, userDataModel.count_current != null ? userDataModel.count_current : 0);
		editor.putInt(COUNT_NEXT_KEY, userDataModel.count_next != null ? userDataModel.count_next : 0);
		editor.putString(USER_AVATAR_PATH_KEY, userDataModel.avatar);
		editor.putString(USER_GENDER_KEY, userDataModel.gender);
		editor.putString(USER_TITLE_KEY, userDataModel.title);
		editor.commit();

		// The same model object is kept, so later changes to it show in userData but are not
		// stored.
		userData = userDataModel;
	}

	public static UserModel getUserData() {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		// Missing keys come back as empty strings and zero counters, so a cleared profile gives a
		// blank model, not null.
		UserModel userDataModel = new UserModel();
		userDataModel.tuna_username = settings.getString(USER_NAME_KEY, "");
		userDataModel.rank = settings.getInt(RANK_KEY, 0);
		userDataModel.count_current = settings.getInt(COUNT_CURRENT_KEY, 0);
		userDataModel.count_next = settings.getInt(COUNT_NEXT_KEY, 0);
		userDataModel.avatar = settings.getString(USER_AVATAR_PATH_KEY, "");
		userDataModel.gender = settings.getString(USER_GENDER_KEY, "");
		userDataModel.title = settings.getString(USER_TITLE_KEY, "");
		return userDataModel;

	}

	public static void clearUserData() {

		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(USER_NAME_KEY);
		editor.remove(RANK_KEY);
		editor.remove(COUNT_CURRENT_KEY);
		editor.remove(COUNT_NEXT_KEY);
		editor.remove(USER_AVATAR_PATH_KEY);
		editor.remove(USER_GENDER_KEY);
		editor.remove(USER_TITLE_KEY);
		editor.commit();

		userData = null;
	}

	public static boolean getRememberPass() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		// Both remember flags default to false when never set.
		return settings.getBoolean(REMEMBER_PASS_KEY, false);
	}

	public static boolean getRememberUsername() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(REMEMBER_USERNAME_KEY, false);
	}

	public static void setRememberPass(boolean value) {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(REMEMBER_PASS_KEY, value);
		// Turning off password remembering also deletes the saved password in the same commit;
		// setRememberUsername(false) does not delete the username.
		if (!value)
			editor.remove(PASS_KEY);
		editor.commit();
	}

	public static void setRememberUsername(boolean value) {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(REMEMBER_USERNAME_KEY, value);
		editor.commit();
	}

	public static void clearRemembers() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(REMEMBER_USERNAME_KEY);
		editor.remove(REMEMBER_PASS_KEY);
		editor.commit();
		// The flags are committed before the stored credentials are cleared, each in its own
		// commit, and an exception while clearing is only printed.
		try {

			clearUsername();

			clearPassword();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getPass() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		// Returns the password as stored, or an empty string if none is stored.
		return settings.getString(PASS_KEY, "");
	}

	public static String getUsername() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(USERNAME_KEY, "");
	}

	public static void setPass(String value) {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as given; setRememberPass(false), clearRemembers and clearPassword remove it.
		editor.putString(PASS_KEY, value);
		editor.commit();
	}

	public static void setUsername(String value) {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USERNAME_KEY, value);
		editor.commit();
	}

	public static void clearUsername() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(USERNAME_KEY);
		editor.commit();
	}

	public static void clearPassword() {
		SharedPreferences settings = BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(PASS_KEY);

		editor.commit();
	}

}
