/*
 * Abstract ViewHelper that adds one required hook, toggleProfileView, for subclasses to implement.
 */
package com.ralvoria.mary.fragment;

import android.content.Context;

import com.ralvoria.mobileportal.lib.activity.ViewHelper;

public abstract class MenuListFragmentViewHelper extends ViewHelper {
    public MenuListFragmentViewHelper(Context context) {
        super(context);
    }

    public abstract void toggleProfileView() ;
}
