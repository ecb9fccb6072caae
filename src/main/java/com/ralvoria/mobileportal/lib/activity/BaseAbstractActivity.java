/*
 * Empty abstract base for activities; adds nothing to Activity.
 */
package com.ralvoria.mobileportal.lib.activity;

import android.app.Activity;

public abstract class BaseAbstractActivity extends Activity {
}
