/*
 * Portrait helper that lazily finds and caches the search button inside the action bar search
 * container. Its toggleAuthView does nothing, so session changes leave this layout as it is.
 */
package com.ralvoria.mary.activities;

import android.content.Context;
import android.widget.Button;

import com.ralvoria.mary.R;

public class MainActivityViewHelperPort extends MainActivityViewHelperBase {

	
	Button actionbarSearchButton;
	
	
	public MainActivityViewHelperPort(Context context) {
		super(context);
	}
	
	
	public Button getActionbarSearchButton () {
		if ( actionbarSearchButton == null)
			actionbarSearchButton = (Button) getActionbarSearchContainer().findViewById(R.id.actionbar_search);
		
		return actionbarSearchButton;
	}

	
	@Override
	public void toggleAuthView() {
	}
}
