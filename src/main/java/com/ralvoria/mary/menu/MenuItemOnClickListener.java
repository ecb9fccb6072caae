package com.ralvoria.mary.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvoria.mary.activities.BaseSlidingFragmentActivity;
import com.ralvoria.mary.activities.LoginActivity;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.fragment.LoginFragment;
import com.ralvoria.mobileportal.lib.constant.RequestCodes;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.ISecureFragment;

/**
 * Menu item onClickListener. <br>
 * Takes care how menuItem changes, when someone press some other button
 * 
 */
public class MenuItemOnClickListener implements View.OnClickListener {

	Fragment fragment;// fragment shown for this menu item
	int frameLayoutID;// frame layout on activity layout xml
	BaseSlidingFragmentActivity slidingFragmentActivity;
	FragmentManager fragmentManager;
	/**
	 * Created lazily on the first redirect and reused by this listener afterwards.
	 */
	Fragment loginFragment;
	/**
	 * Static cache, computed on the first click.
	 */
	private static Boolean isTablet;

	public MenuItemOnClickListener setFragment(Fragment fragment) {
		this.fragment = fragment;
		return this;
	}

	public MenuItemOnClickListener setFrameLayoutID(int frameLayoutID) {
		this.frameLayoutID = frameLayoutID;
		return this;
	}

	/**
	 * Must be called before any click, because it supplies fragmentManager.
	 */
	public MenuItemOnClickListener setSlidingFragmentActivity(BaseSlidingFragmentActivity slidingFragmentActivity) {
		this.slidingFragmentActivity = slidingFragmentActivity;
		fragmentManager = slidingFragmentActivity.getSupportFragmentManager();
		return this;
	}

	@Override
	public void onClick(View v) {
		// v must be a MenuItem whose menu is the enum type for the current device mode.
		MenuItem menuItem = (MenuItem) v;
		String menuName;
		boolean pushMenu = true;
		if (isTablet == null) {
			isTablet = ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET;
		}
		if (isTablet) {
			menuName = ((MenuEnumLand) menuItem.getMenu()).name();
		} else {
			menuName = ((MenuEnumPort) menuItem.getMenu()).name();
		}
		// Without a fragment, only a toast is shown; MenuStack is not changed.
		if (fragment == null) {
			Toast.makeText(v.getContext(), menuName + " Not Implemented(fragment == null->true)", Toast.LENGTH_SHORT)
					.show();
		} else {
			FragmentTransaction t = fragmentManager.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString(MenuBundeKey.MENU_KEY, menuName);
			// Flushes earlier commits so the tag lookup below sees them.
			fragmentManager.executePendingTransactions();
			// The tag is the enum name; null means the fragment is not currently added.
			if (fragmentManager.findFragmentByTag(menuName) == null) {
				// A secure fragment without a session redirects to login. On phones this starts
				// WelcomeActivity with RequestCodes.LOGIN and the menu name extra. On tablets it
				// shows LoginFragment tagged LOGIN.
				if ((fragment instanceof ISecureFragment) && !ApplicationUserContext.hasSessionId()) {
					// no session: fall back to login
					pushMenu = false;
					menuItem.setDefaultResources();
					if (!isTablet) {
						Intent intent = new Intent(slidingFragmentActivity, WelcomeActivity.class);
						intent.putExtra(MenuBundeKey.MENU_KEY, menuName);
						slidingFragmentActivity.startActivityForResult(intent, RequestCodes.LOGIN);
						slidingFragmentActivity.toggle();
						return;
					} else {
						menuName = MenuBundeKey.LOGIN;
						if (loginFragment == null) {
							loginFragment = new LoginFragment();
						}
						// If the secure fragment is already visible, it stays and login is not
						// shown.
						if (fragment.isVisible()) {// If already in this
													// fragment, than show
													// it.
							t.show(fragment);
							t.commitAllowingStateLoss();
							slidingFragmentActivity.toggle();
							return;
						} else {// If not in this fragment, than create it.
							t.replace(frameLayoutID, loginFragment, menuName);
							t.commit();
						}
					}
				} else {
					t.replace(frameLayoutID, fragment, menuName);
					t.commit();
				}
				slidingFragmentActivity.toggle();
			} else {
				// Same redirect as above, except that phones start LoginActivity and the sliding
				// menu is not toggled.
				if ((fragment instanceof ISecureFragment) && !ApplicationUserContext.hasSessionId()) {
					// no session: fall back to login
					pushMenu = false;
					menuItem.setDefaultResources();
					if (!isTablet) {
						Intent intent = new Intent(slidingFragmentActivity, LoginActivity.class);
						intent.putExtra(MenuBundeKey.MENU_KEY, menuName);
						slidingFragmentActivity.startActivityForResult(intent, RequestCodes.LOGIN);
						return;
					} else {
						menuName = MenuBundeKey.LOGIN;
						Log.i("MENU", menuName);
						if (loginFragment == null) {
							loginFragment = new LoginFragment();
						}
						if (fragment.isVisible()) {// If already in this
													// fragment, than show
													// it.
							t.show(fragment);
							t.commitAllowingStateLoss();
							slidingFragmentActivity.toggle();
							return;
						} else {// If not in this fragment, than create it.
							t.replace(frameLayoutID, loginFragment, menuName);
							t.commit();
						}
					}
				} else {
					if (fragment.isVisible()) {// If already in this fragment,
												// than show it.
						t.show(fragment);
						t.commitAllowingStateLoss();
						slidingFragmentActivity.toggle();
						return;
					} else {// If not in this fragment, than create it.
						t.replace(frameLayoutID, fragment, menuName);
						t.commit();
						slidingFragmentActivity.toggle();
					}
				}
			}
			// Only a successful switch becomes the active item. Login redirects leave MenuStack
			// unchanged and reset this item's look.
			if (pushMenu) {
				MenuStack.push(menuItem);// Remember the last selected menuItem
			} else {
				menuItem.setDefaultResources();
			}
		}
	}

}
