/*
 * Base activity that gives subclasses a back-press flag and a startActivity overload that builds
 * an explicit intent for the given class.
 */
package com.ralvoria.mobileportal.lib.activity;

import android.content.Intent;

/**
 * Activity base with the back-press flag and a class-based startActivity.
 */
public class BaseConcreteActivity extends BaseAbstractActivity {

	/**
	 * Set by subclasses on the first back press; never reset here.
	 */
	protected boolean backPressed;

	public void startActivity(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

}
