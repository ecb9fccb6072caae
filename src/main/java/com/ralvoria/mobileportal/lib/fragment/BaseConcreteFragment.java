/*
 * Base fragment with three helpers: a redraw hook, a startActivity overload that builds an
 * explicit intent from the hosting activity, and a static helper that cancels a screen's load and
 * closes its progress dialog together.
 */
package com.ralvoria.mobileportal.lib.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Fragment base with a view refresh hook and a class-based startActivity.
 */
public class BaseConcreteFragment extends BaseAbstractFragment {

	/**
	 * Subclasses update their views from the current state, then call this to redraw.
	 */
	public void refresViews() {
		// getView is null before onCreateView and after onDestroyView, so the redraw is skipped at
		// those times.
		if (getView() != null) {
			getView().invalidate();
		}
	}

	public void startActivity(Class<?> clazz) {
		startActivity(new Intent(getActivity(), clazz));
	}

	/**
	 * Stops a load that belongs to this fragment's screen and closes its progress dialog while the
	 * window still exists; a cancelled task runs no onPostExecute.
	 */
	protected static void stopLoad(AsyncTask<?, ?, ?> task, Dialog dialog) {
		if (task != null) {
			task.cancel(true);
			// The dialog is closed only inside the task check, so with a null task a dialog that
			// is showing stays open.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

}
