/*
 * Abstract base for the categories list that leaves each subclass to decide how a click on a view
 * takes a guest to the welcome screen.
 */
package com.ralvoria.mary.fragment;

import android.view.View;

import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

/**
 * Base of the categories list; the subclass decides how a guest goes to the welcome screen.
 */
public abstract class BaseCategoriesFragment extends BaseConcreteFragment {

	public abstract void goToWelcome(View view);

}
