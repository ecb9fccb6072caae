/*
 * Sets up the menu side of every sliding activity. onCreate builds an empty frame with the
 * menu_frame id and installs it as the view behind the content. On a first creation it puts a new
 * MenuListFragment there; after a restore it finds the fragment again. Either way the fragment is
 * kept in mMenuFragment for subclasses.
 */
package com.ralvoria.mary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.ralvoria.mary.R;
import com.ralvoria.mary.fragment.MenuListFragment;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Sliding activity base: puts a MenuListFragment behind the content, in the menu_frame.
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	protected Fragment mMenuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout menuFrame = new FrameLayout(this);
		// The frame needs the menu_frame id before the transaction below runs, because replace and
		// findFragmentById both look the container up by that id.
		menuFrame.setId(R.id.menu_frame);
		setBehindContentView(menuFrame);

		// After a restore the fragment manager has already brought the menu fragment back.
		if (savedInstanceState == null) {
			mMenuFragment = new MenuListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment).commit();
		} else {
			mMenuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
	}

}
