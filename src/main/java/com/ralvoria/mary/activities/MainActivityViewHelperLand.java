/*
 * Finds the action bar's logout and free-signup buttons and the search button through the base
 * helper's containers, caching each one on first request. toggleAuthView shows exactly one of
 * logout or signup, depending on whether ApplicationUserContext reports a session id.
 */
package com.ralvoria.mary.activities;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationUserContext;

public class MainActivityViewHelperLand extends MainActivityViewHelperBase {
	
	Button actionbarLogoutButton;
	Button actionbarSignupFreeButton;
	
	Button searchBox;

	public MainActivityViewHelperLand(Context context) {
		super(context);
	}
	
	
	/**
	 * Lazy lookup: the first call searches the app action bar and later calls reuse the field. If
	 * findViewById returns null, the field stays null and the next call searches again.
	 */
	public Button getActionbarSignupFreeButton () {
		if ( actionbarSignupFreeButton == null)
			actionbarSignupFreeButton = (Button) getAppActionBar().findViewById(R.id.actionbar_signup_free);
		
		return actionbarSignupFreeButton;
	}
	
	public Button getActionbarLogoutButton () {
		if ( actionbarLogoutButton == null)
			actionbarLogoutButton = (Button) getAppActionBar().findViewById(R.id.actionbar_logout);
		
		return actionbarLogoutButton;
	}
	
	public Button getSearchBox ()
	{
		if ( searchBox == null)
			searchBox = (Button) getActionbarSearchContainer().findViewById(R.id.searchButton);
		
		return searchBox;
	}
	

	@Override
	public void toggleAuthView() {
		// With a session, logout is shown and signup is removed from layout. Without one, the two
		// swap, so both are never visible together.
		if ( ApplicationUserContext.hasSessionId()) {
			getActionbarLogoutButton().setVisibility(View.VISIBLE);
			getActionbarSignupFreeButton().setVisibility(View.GONE);
		} else {
			getActionbarLogoutButton().setVisibility(View.GONE);
			getActionbarSignupFreeButton().setVisibility(View.VISIBLE);
		}
	}
}
