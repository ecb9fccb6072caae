/*
 * Holds process-wide static state and helpers: analytics switches, screen density, store links,
 * device mode, a shared ServiceData and an attribute map. The static initializer runs on first use
 * of the class and reads resources through BaseApplication's instance, so that instance must exist
 * first. The helpers check connectivity, start the game detail screen with id and name extras,
 * test whether a package has a launch intent, and format the app version.
 */
package com.ralvoria.mary.context;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.GameDetailActivity;
import com.ralvoria.mary.data.ServiceData;
import com.ralvoria.mary.enums.ScreenDensity;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mobileportal.lib.constant.Keys;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import java.util.HashMap;
import java.util.List;

public class ApplicationDataContext {

    /**
     * Set only by calculateDensity, which reduces the device density to MEDIUM, HIGH or XHIGH.
     */
    public static ScreenDensity mScreenDensity;

    /**
     * Public switches that callers can turn off; of these, this class reads only
     * allowGA_GameItemClick, in openGameDetail.
     */
    public static boolean allowGA_SplashScreen = true;
    public static boolean allowGA_WelcomeActivity = true;
    public static boolean allowGA_LoginChoice = true;
    public static boolean allowGA_LoginActivity = true;
    public static boolean allowGA_GameItemClick = true;
    public static boolean allowGA_RegisterActivity = true;
    public static boolean allowGA_MainFragment = true;
    public static boolean allowGA_Activities = true;
    public static boolean allowGA_LoginSettings = true;
    public static boolean allowGA_PushNotificationSettings = true;
    public static boolean allowGA_AboutThisApp = true;
    public static boolean allowGA_TellYourFriends = true;
    public static boolean allowGA_HelpActivity = true;
    public static boolean allowGA_ForMeFragment = true;
    public static boolean allowGA_MyRankingFragment = true;
    public static boolean allowGA_SearchButton = true;
    public static boolean allowGA_MenuButton = true;
    public static boolean allowGA_Checkins = true;
    public static boolean allowGA_SettingsActivity = true;
    public static boolean allowGA_Menu = true;
    public static boolean allowGA_GameDetail = true;
    public static boolean allowGA_SendCommentActivity = true;
    public static boolean allowGA_CategoryGamesList = true;
    public static boolean allowGA_CategoryList = true;

    public static boolean GADebugMode = false;

    public static List<CategoryGamePayloadModel> featuredGameList;

    /**
     * Replaced by values built from resources in the static block below.
     */
    public static String applicationStoreLink = "demo link";
    public static String applicationItunesLink = "demo link";

    public static DeviceMode DEVICE_MODE = DeviceMode.PHONE;

    public static boolean allowLocalLog = true;
    
    public static ServiceData serviceData;

	public static HashMap<String, Object> attributes;
    
    static {
	// The store link is the configured base URL with this app's package name appended.
	applicationStoreLink = BaseApplication.getAppInstance().getApplicationContext()
		.getString(R.string.CONFIG_Google_Base_Url) + BaseApplication.getAppInstance().getPackageName();
	applicationItunesLink = BaseApplication.getAppInstance().getApplicationContext()
		.getString(R.string.CONFIG_itunes_Base_Url);
	calculateDensity();
	// A single ServiceData shared through this static field, used for example by
	// PushNotificationSetAsyncTask.
	serviceData = new ServiceData(BaseApplication.getAppInstance());
	attributes = new HashMap<String, Object>();
    }

	public static void pulse() {

	}

	public static void clearAll() {

	}

	public static void calculateDensity() {

		try {

			float density = BaseApplication.getAppInstance().getResources().getDisplayMetrics().density;

			// Exact float comparisons; LOW is raised to MEDIUM, XXHIGH is lowered to XHIGH, and a
			// density that matches none of the constants falls through to XHIGH.
			if (density == ScreenDensity.LOW.getFloatVal()) {
				mScreenDensity = ScreenDensity.MEDIUM;
			} else if (density == ScreenDensity.MEDIUM.getFloatVal()) {
				mScreenDensity = ScreenDensity.MEDIUM;
			} else if (density == ScreenDensity.HIGH.getFloatVal()) {
				mScreenDensity = ScreenDensity.HIGH;
			} else if (density == ScreenDensity.XHIGH.getFloatVal()) {
				mScreenDensity = ScreenDensity.XHIGH;
			} else if (density == ScreenDensity.XXHIGH.getFloatVal()) {
				mScreenDensity = ScreenDensity.XHIGH;
			} else {
				mScreenDensity = ScreenDensity.XHIGH;
			}

		} catch (Exception e) {
			// A failure while reading the display metrics also falls back to XHIGH.
			mScreenDensity = ScreenDensity.XHIGH;
		}

	}

	public static boolean isInternetConnection() {

		// Starts true and is cleared when the manager is missing, there is no active network, or
		// the network is not connected or not available.
		boolean ret = true;

		ConnectivityManager conMgr = (ConnectivityManager) BaseApplication.getAppInstance().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE);

		if (conMgr != null) {
			NetworkInfo nInfo = conMgr.getActiveNetworkInfo();

			if (nInfo != null) {
				if (!nInfo.isConnected()) {
					ret = false;
				}
				if (!nInfo.isAvailable()) {
					ret = false;
				}
			} else {
				// nInfo is Null
				ret = false;
			}

		} else {
			ret = false;
		}

		return ret;
	}


	/**
	 * Starts GameDetailActivity with the id and name under Keys.GAME_ID and Keys.GAME_NAME; the
	 * overload below sends an analytics event first.
	 */
	public static void openGameDetail(Context context, String gameId, String gameName) {
		Intent gameDetailActivity = new Intent(context, GameDetailActivity.class);
		gameDetailActivity.putExtra(Keys.GAME_ID, gameId);
		gameDetailActivity.putExtra(Keys.GAME_NAME, gameName);

		context.startActivity(gameDetailActivity);
	}

	public static void openGameDetail(Context context, String gameId, String gameName, Tracker mGaTracker, String label) {

		if (allowGA_GameItemClick) {
			// Category and action are the same strings as GAText.UI_ACTION and BUTTON_PRESS, and
			// the value is always 1; mGaTracker must be non-null while the switch is on.
			mGaTracker.sendEvent("ui_action", "button_press", label, (long) 1);
		}

		Intent gameDetailActivity = new Intent(context, GameDetailActivity.class);
		gameDetailActivity.putExtra(Keys.GAME_ID, gameId);
		gameDetailActivity.putExtra(Keys.GAME_NAME, gameName);

		context.startActivity(gameDetailActivity);
	}

	public static boolean isApplicationInstalled(Context context, String namespace) {

		boolean isInstalled = false;
		if (namespace != null && namespace != "") {

			// A package counts as installed only if it has a launch intent, so an installed
			// package without a launcher activity gives false.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(namespace);
			if (intent != null) {
				isInstalled = true;
			}
		}

		return isInstalled;
	}

	public static String getApplicationVersion() {
		Context ctx = BaseApplication.getAppInstance();
		// Returned unchanged if the package lookup fails; otherwise versionName gets a "v" prefix,
		// so 1.2 becomes v1.2.
		String version = "v0.0";

		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			version = "v" + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return version;
	}
}
