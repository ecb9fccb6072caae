/*
 * Application subclass that stores itself in a static field during onCreate, giving
 * ApplicationContext a process-wide instance.
 */
package com.ralvoria.mobileportal.lib.app;

import android.app.Application;

public class JaludaApplication extends Application {

	private static JaludaApplication appInstance;

	protected static JaludaApplication getAppInstance() {
		return appInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appInstance = this;
	}

}
