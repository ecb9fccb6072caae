/*
 * Base for MainActivity's tablet and phone view helpers, giving lazy access to the action bar
 * views and passing home navigation to a MenuHelper. Each getter looks up its view on the first
 * call and caches it, so the activity's layout must be set before any getter runs. The context
 * must be a MainActivity, since the constructor casts it. Subclasses supply toggleAuthView.
 */
package com.ralvoria.mary.activities;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvoria.mary.R;
import com.ralvoria.mary.menu.MenuHelper;
import com.ralvoria.mobileportal.lib.activity.ViewHelper;

public abstract class MainActivityViewHelperBase extends ViewHelper {
	LinearLayout actionbarSearchContainer;
	RelativeLayout actionbar;
	MainActivity activity;
	Button actionbarMenuButton;
	ImageView actionBarLogo;
	MenuHelper menuHelper;

	public MainActivityViewHelperBase(Context context) {
		super(context);

		activity = (MainActivity) context;
		menuHelper = new MenuHelper(activity);
	}

	public RelativeLayout getAppActionBar() {
		if (actionbar == null) {
			actionbar = (RelativeLayout) activity.findViewById(R.id.actionbar_container);
		}
		return actionbar;
	}
	public void changeActionBarBackgourd(int resourceID) {
		getAppActionBar().setBackgroundResource(resourceID);
	}
	
	public void changeActionBarLogo(int resourceID) {
		getActionBarLogo().setImageResource(resourceID);
	}

	public Button getActionbarMenuButton() {
		if (actionbarMenuButton == null) {
			actionbarMenuButton = (Button) activity.findViewById(R.id.actionbar_menu_button);
		}

		return actionbarMenuButton;
	}

	public ImageView getActionBarLogo() {
		if (actionBarLogo == null) {
			// The logo is looked up inside the action bar container, not the whole activity, so
			// the container must be present first.
			actionBarLogo = (ImageView) getAppActionBar().findViewById(R.id.actionbar_logo);
		}

		return actionBarLogo;
	}

	public LinearLayout getActionbarSearchContainer() {
		if (actionbarSearchContainer == null) {
			actionbarSearchContainer = (LinearLayout) activity.findViewById(R.id.actionbar_search_container);
		}

		return actionbarSearchContainer;
	}
	
	public abstract void toggleAuthView();
	public void toggleHome() {
		menuHelper.toggleHome();
	}

}
