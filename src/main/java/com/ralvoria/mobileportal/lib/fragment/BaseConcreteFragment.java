package com.ralvoria.mobileportal.lib.fragment;

import android.content.Intent;

/**
 * Fragment base with a view refresh hook and a class-based startActivity.
 */
public class BaseConcreteFragment extends BaseAbstractFragment {

	/**
	 * Subclasses update their views from the current state, then call this to redraw.
	 */
	public void refresViews() {
		if (getView() != null) {
			getView().invalidate();
		}
	}

	public void startActivity(Class<?> clazz) {
		startActivity(new Intent(getActivity(), clazz));
	}

}
