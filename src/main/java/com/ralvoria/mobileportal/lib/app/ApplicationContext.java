/*
 * Static access to the running application; before JaludaApplication.onCreate runs, getApplication
 * returns null and getAppContext throws a NullPointerException.
 */
package com.ralvoria.mobileportal.lib.app;

import android.content.Context;

public final class ApplicationContext {

    public static Context getAppContext() {
        return JaludaApplication.getAppInstance().getApplicationContext();
    }

    public static JaludaApplication getApplication() {
        return JaludaApplication.getAppInstance();
    }
}
