/*
 * Abstract base for view helpers, keeping the constructor's Context for subclasses.
 */
package com.ralvoria.mobileportal.lib.activity;

import android.content.Context;

public abstract class ViewHelper implements IViewHelper {

    protected final Context context;

    public ViewHelper(final Context context) {
        this.context = context;
    }
}
