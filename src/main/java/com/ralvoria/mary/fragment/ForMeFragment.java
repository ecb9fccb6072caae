/*
 * Shows the signed-in user's game list in a grid on tablets or in a list otherwise, and shows
 * guests a message frame with a login button. onViewCreated binds the views and, on tablets, fills
 * the filter spinner. Each onResume checks the session and either shows the guest text or hides
 * the frame and starts ForMeGameListTask. The task fetches the list on a worker thread behind a
 * progress dialog and binds one ForMeFragmentAdapter, which is also given the tracker, to
 * whichever widget exists. Analytics calls run only while allowGA_ForMeFragment is set.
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
import com.ralvoria.mary.adapters.ForMeFragmentAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

import java.util.List;

@SuppressLint("ValidFragment")
public class ForMeFragment extends BaseConcreteFragment {

	/**
	 * Set in onViewCreated and read by onResume and by the task, so views must be created before
	 * either runs.
	 */
	ViewHolder mViewHolder;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	View emptyFrame;

	@Override
	public void onStart() {
		if(ApplicationDataContext.allowGA_ForMeFragment)
		{
		EasyTracker.getInstance().activityStart(getActivity());
		// A non-null, non-empty session id counts the page as the signed-in variant; otherwise it
		// counts as the Guest variant.
		if (ApplicationUserContext.getSessionId() != null && !ApplicationUserContext.getSessionId().isEmpty()) {
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_23_ForMe", (long) 1);
		} else {
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_23_ForMeGuest", (long) 1);
		}
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if(ApplicationDataContext.allowGA_ForMeFragment)
		{
		EasyTracker.getInstance().activityStop(getActivity());
		}
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGaInstance = GoogleAnalytics.getInstance(getActivity());

		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		// Built in onCreate so that onStart, and the adapter built later, get a ready tracker.
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_forme, null);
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

		// The guest branch uses emptyFrame and emptyCheckinText, which onViewCreated looks up.
		if (!ApplicationUserContext.hasSessionId()) {
			String message = String.format(getActivity().getString(R.string.KEY60),
					getActivity().getString(R.string.CONFIG_app_name));
			mViewHolder.emptyCheckinText.setText(message);
			mViewHolder.emptyFrame.setVisibility(View.VISIBLE);

		} else {

			// The frame is hidden before loading and onPostExecute never shows it again, so an
			// empty result leaves an empty grid or list rather than a message.
			mViewHolder.emptyFrame.setVisibility(View.GONE);
			// On phones onViewCreated never looks the spinner up, so it stays null and both
			// conditions fail.
			if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET && mViewHolder.filterSpinner != null) {
				mViewHolder.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
			}

			// A new ten-entry adapter on each resume replaces the one set in onViewCreated.
			if (mViewHolder.filterSpinner != null) {
				String[] filterNames = new String[] { "Filter 1", "Filter 2", "Filter 3", "Filter 4", "Filter 5",
						"Filter 6", "Filter 7", "Filter 8", "Filter 9", "Filter 10" };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, filterNames);
				mViewHolder.filterSpinner.setAdapter(adapter);
			}
			// Each resume with a session starts a new load, so coming back to the screen fetches
			// the list again.
			refreshData();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewHolder = new ViewHolder();
		mViewHolder.loginButton = (Button) view.findViewById(R.id.loginButtonForme);
		// Wired for every user, so openMainLogin can run whenever the layout shows the button.
		mViewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMainLogin();
			}
		});
		// The empty-frame views are looked up always: a logout made elsewhere brings onResume's
		// guest branch to a view created with a session.
		mViewHolder.emptyFrame = (LinearLayout) view.findViewById(R.id.emptyFrame);
		mViewHolder.emptyCheckinText = (TextView) view.findViewById(R.id.emptyCheckinText);
		// For a guest the frame is already visible at view creation, and onResume then fills in
		// its text.
		if (!ApplicationUserContext.hasSessionId()) {
			mViewHolder.emptyFrame.setVisibility(View.VISIBLE);
		}
		// Only one of grid or list is looked up, and the other stays null; onPostExecute uses that
		// to pick the widget.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
			mViewHolder.filterSpinner = (Spinner) view.findViewById(R.id.filterSpinner);
			mViewHolder.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});
			if (mViewHolder.filterSpinner != null) {
				String[] filterNames = new String[] { "Filter 1", "Filter 2", "Filter 3", "Filter 4", "Filter 5",
						"Filter 6", "Filter 7", "Filter 8", "Filter 9", "Filter 10" };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, filterNames);
				mViewHolder.filterSpinner.setAdapter(adapter);
			}
		} else {
			mViewHolder.list = (ListView) view.findViewById(R.id.list);
		}

	}

	/**
	 * Does nothing without a live MainActivity instance. Otherwise it logs the press when the
	 * ForMe flag allows and opens login with a null argument.
	 */
	public void openMainLogin() {
		if (MainActivity.instance != null) {
			if (ApplicationDataContext.allowGA_ForMeFragment) {
				mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_23_B3_Login", (long) 1);
			}
			MainActivity.instance.openLogin(null);
		}

	}

	private void refreshData() {
		// When offline, only a message dialog appears and no task starts.
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(getActivity(), getActivity().getString(R.string.KEY172));
		} else {
			new ForMeGameListTask(getActivity()).execute();
		}

	}

	/**
	 * Fetches the game list on AsyncTask's worker thread and binds it on the main thread.
	 */
	public class ForMeGameListTask extends AsyncTask<Void, List<CategoryGamePayloadModel>, List<CategoryGamePayloadModel>> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background work and kept in the field so onPostExecute can close
			// it.
			dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
		}

		public ForMeGameListTask(Context ctx) {
			mContext = ctx;
		}

		Context mContext;

		@Override
		protected List<CategoryGamePayloadModel> doInBackground(Void... params) {
			List<CategoryGamePayloadModel> model = null;
			try {
				// Exceptions are caught and printed and leave null, so a failed call and a null
				// reply look the same to onPostExecute.
				model = ApplicationDataContext.serviceData.getForMeGameList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return model;
		}

		@Override
		protected void onPostExecute(List<CategoryGamePayloadModel> result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.hide();
				dialog.dismiss();
			}

			// On null only a log line is written: no dialog tells the user, and the grid or list
			// keeps whatever adapter it had.
			if (result == null) {
				Log.e("ERROR", "For Me Game List Task Failed!!!");
			} else {
				// when game list as result
				ForMeFragmentAdapter adapter = new ForMeFragmentAdapter(mContext, result, mGaTracker);
				if (mViewHolder != null) {
					if (mViewHolder.grid != null) {
						mViewHolder.grid.setAdapter(adapter);
					}
					if (mViewHolder.list != null) {
						mViewHolder.list.setAdapter(adapter);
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
