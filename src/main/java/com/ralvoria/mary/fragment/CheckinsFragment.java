/*
 * Shows the signed-in user's check-ins in a grid on tablets or in a list otherwise, and shows
 * guests a message with a login button. Each resume reads the session again. With a session it
 * fills the filter spinner and starts MyCheckInsTask, which fetches the list on a worker thread
 * behind a progress dialog and swaps the empty frame for the grid or list. mTask holds the running
 * load so onPause can pass it and its dialog to stopLoad. Page-open and login events go to the
 * Google Analytics tracker only while the matching flags are set.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.adapters.CheckinsFragmentAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.CheckinsMenuPayloadModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

import java.util.List;

@SuppressLint("ValidFragment")
public class CheckinsFragment extends BaseConcreteFragment {

	/**
	 * Set in onViewCreated and read by onResume and by the task, so the view must exist before
	 * either runs.
	 */
	ViewHolder mViewHolder;
	/**
	 * The last load started by refreshData; it stays null when no load has started, as for a guest
	 * or when offline, which onPause checks before reading its dialog.
	 */
	MyCheckInsTask mTask;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is built here so that onStart, which runs after onCreate, can send the
		// page-open event.
		mGaInstance = GoogleAnalytics.getInstance(getActivity());

		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	}

	@Override
	public void onStart() {
		// With this flag off, neither EasyTracker nor the tracker is called, here or in onStop.
		if (ApplicationDataContext.allowGA_Checkins) {
			EasyTracker.getInstance().activityStart(getActivity());
			// A non-null, non-empty session id picks the signed-in label and anything else picks
			// the Guest label, so the same page is counted separately for the two audiences.
			if (ApplicationUserContext.getSessionId() != null && !ApplicationUserContext.getSessionId().isEmpty()) {
				mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_11_Checkins", 1L);
			} else {
				mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_11_CheckinsGuest", 1L);
			}
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_Checkins) {
			EasyTracker.getInstance().activityStop(getActivity());
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_checkins, null);
		// Consume touches so they don't reach views underneath
		retView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return retView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The session is checked on every resume, so a login or logout made on another screen
		// shows when the user comes back.
		if (ApplicationUserContext.hasSessionId()) {
			// If user is logged in
			mViewHolder.emptyCheckinText.setText(getResources().getString(R.string.KEY46b));
			mViewHolder.loginButton.setVisibility(View.GONE);
			// onViewCreated looks the spinner up only in tablet mode, so on phones this block is
			// skipped.
			if (mViewHolder.filterSpinner != null) {
				String[] filterNames = new String[] { "Filter 1", "Filter 2", "Filter 3", "Filter 4", "Filter 5",
						"Filter 6", "Filter 7", "Filter 8", "Filter 9", "Filter 10" };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, filterNames);
				mViewHolder.filterSpinner.setAdapter(adapter);
				mViewHolder.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
			}
			// A fresh network load starts on every resume with a session, so leaving and returning
			// fetches again.
			refreshData();
		} else {
			// The guest message is a format string with the app name as its argument, and only
			// this branch shows the login button.
			String message = String.format(getActivity().getString(R.string.KEY59),
					getActivity().getString(R.string.CONFIG_app_name));
			mViewHolder.emptyCheckinText.setText(message);
			mViewHolder.loginButton.setVisibility(View.VISIBLE);
		}

		// Shown in both branches; for a signed-in user it stays up until onPostExecute hides it
		// because at least one check-in came back.
		mViewHolder.emptyFrame.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPause() {
		// The load starts on each resume, so a pause stops it and closes its progress dialog while
		// the window still exists.
		stopLoad(mTask, mTask != null ? mTask.dialog : null);
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mViewHolder = new ViewHolder();

		mViewHolder.emptyFrame = (LinearLayout) view.findViewById(R.id.emptyFrame);
		mViewHolder.emptyCheckinText = (TextView) view.findViewById(R.id.emptyCheckinText);
		mViewHolder.loginButton = (Button) view.findViewById(R.id.loginButtonOnCheckin);
		mViewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMainLogin();
			}
		});

		// Only one of grid or list is looked up, and the other field stays null; that null is how
		// onPostExecute picks the widget to fill.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
			mViewHolder.filterSpinner = (Spinner) view.findViewById(R.id.filterSpinner);
		} else {
			mViewHolder.list = (ListView) view.findViewById(R.id.list);
		}

	}

	/**
	 * Does nothing without a live MainActivity instance. Otherwise it logs the press, gated by the
	 * activities flag rather than the check-ins flag, and asks the activity to open login with a
	 * null argument.
	 */
	public void openMainLogin() {
		if (MainActivity.instance != null) {
			if (ApplicationDataContext.allowGA_Activities) {
				mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_11_B3_Login", 1L);
			}
			MainActivity.instance.openLogin(null);
		}

	}

	private void refreshData() {
		// When offline, no task is created and mTask keeps its earlier value; the user gets a
		// message dialog instead.
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(getActivity(), getActivity().getString(R.string.KEY172));
		} else {
			mTask = new MyCheckInsTask(getActivity());
			mTask.execute();
		}
	}

	public class MyCheckInsTask extends AsyncTask<Void, List<CheckinsMenuPayloadModel>, List<CheckinsMenuPayloadModel>> {
		/**
		 * Opened in onPreExecute and closed in onPostExecute; onPause also reads it so stopLoad
		 * can close it early.
		 */
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
		}

		public MyCheckInsTask(Context ctx) {
			mContext = ctx;
		}

		Context mContext;

		@Override
		protected List<CheckinsMenuPayloadModel> doInBackground(Void... params) {
			// Any exception from the service is caught and printed and leaves null, so
			// onPostExecute treats a thrown error and a null reply the same way.
			List<CheckinsMenuPayloadModel> model = null;
			try {
				model = ApplicationDataContext.serviceData.getCheckinList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return model;
		}

		@Override
		protected void onPostExecute(List<CheckinsMenuPayloadModel> result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.hide();
				dialog.dismiss();
			}

			// On failure the user is told, and the empty frame set in onResume stays visible.
			if (result == null) {
				Log.e("ERROR", "Checkins List Task Failed!!!");
				Dialogs.showMessageDialogV1(mContext, getString(R.string.KEY181));
			} else {

				// Worked cases: null has already gone to the error branch; an empty list keeps the
				// frame and hides grid and list; three check-ins hide the frame and bind one
				// adapter to whichever widget exists.
				if (result != null && result.size() != 0) {
					// when check-ins are returned
					mViewHolder.emptyFrame.setVisibility(View.GONE);
					CheckinsFragmentAdapter adapter = new CheckinsFragmentAdapter(mContext, result, false);
					if (mViewHolder != null) {
						if (mViewHolder.grid != null) {
							mViewHolder.grid.setVisibility(View.VISIBLE);
							mViewHolder.grid.setAdapter(adapter);
						}
						if (mViewHolder.list != null) {
							mViewHolder.list.setVisibility(View.VISIBLE);
							mViewHolder.list.setAdapter(adapter);
						}
					}
				} else {
					// Also hides a grid or list still showing an earlier load, so a refresh that
					// now returns nothing leaves no stale rows.
					mViewHolder.emptyFrame.setVisibility(View.VISIBLE);
					if (mViewHolder.grid != null) {
						mViewHolder.grid.setVisibility(View.GONE);
					}
					if (mViewHolder.list != null) {
						mViewHolder.list.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Fields left null are the views absent from the current device mode's layout.
	 */
	private class ViewHolder {
		GridView grid;
		Spinner filterSpinner;
		ListView list;
		TextView emptyCheckinText;
		LinearLayout emptyFrame;
		Button loginButton;
	}

}
