/*
 * Hands back the app's Application object typed as BaseApplication, by casting the instance that
 * the JaludaApplication base holds.
 */
package com.ralvoria.mary;

import com.ralvoria.mobileportal.lib.app.JaludaApplication;

/**
 * The application class named in the manifest. The static accessors of the context classes read
 * their resources through it, so they work only after onCreate has run.
 */
public class BaseApplication extends JaludaApplication {

	public static BaseApplication getAppInstance() {
		return (BaseApplication) JaludaApplication.getAppInstance();
	}

}
