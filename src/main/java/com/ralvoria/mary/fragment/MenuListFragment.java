/*
 * Builds the sliding menu's view and chooses its helper by device mode: TABLET gets the Land
 * helper, any other mode gets the Port helper. The helper is stored in a static field, so it is
 * null until onCreateView first runs. After that it always belongs to the most recently created
 * menu view.
 */
package com.ralvoria.mary.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

/**
 * The sliding menu: header and menu items. Its view helper is kept statically for MainActivity,
 * which reads it from onResume on, after this fragment's view was created.
 */
public class MenuListFragment extends Fragment {

	/**
	 * Static, so it outlives the fragment instance, and each onCreateView overwrites it.
	 */
	private static MenuListFragmentViewHelper viewHelper;

	public static MenuListFragmentViewHelper getViewHelper() {
		return viewHelper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with the activity as context: MenuItemListContainer casts its context to the
		// sliding activity.
		View retView = getActivity().getLayoutInflater().inflate(R.layout.fragment_menu_list, container, false);
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			viewHelper = new MenuListFragmentViewHelperLand(getActivity(), retView);
		} else {
			viewHelper = new MenuListFragmentViewHelperPort(getActivity(), retView);
		}
		return retView;
	}

}
