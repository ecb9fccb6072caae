/*
 * Shows the game categories in a grid on tablets or in a list otherwise. onViewCreated binds the
 * views and starts GameCategoryTask at once, with no session check. onDestroyView passes the
 * running task and its progress dialog to stopLoad, so each load lasts only as long as its view.
 * The task fetches categories on a worker thread and binds a GameCategoriesFragmentAdapter, given
 * the tracker, to whichever widget exists. While allowGA_CategoryList is set, onStart sends a
 * page-open event, and goToWelcome replaces the hosting activity with WelcomeActivity.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.adapters.GameCategoriesFragmentAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.models.CategoryModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import java.util.List;

@SuppressLint("ValidFragment")
public class GameCategoriesFragment extends BaseCategoriesFragment {

	ViewHolder mViewHolder;
	/**
	 * The last load started by refreshData; it is null when the view was created offline, which
	 * onDestroyView checks before reading its dialog.
	 */
	GameCategoryTask mTask;
	
	private GoogleAnalytics mGaInstance;
	private Tracker  mGaTracker;

	@Override
	public void onStart() {
		if(ApplicationDataContext.allowGA_CategoryList)
		{
		EasyTracker.getInstance().activityStart(getActivity()); 
		// One label serves all users here, since this screen makes no session check.
		mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_20_CategoryOverview", (long) 1);
		}
        super.onStart();
    }

    @Override
    public void onStop() {
    	if(ApplicationDataContext.allowGA_CategoryList)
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
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
    }
	
	public GameCategoriesFragment(List<CategoryGamePayloadModel> gameList, Context ctx) {
	}
	/**
	 * The framework uses this no-argument constructor when it recreates the fragment.
	 */
	public GameCategoriesFragment() { 
	}

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View retView = inflater.inflate(R.layout.fragment_game_categories, null);
    	// Consume touches so they don't reach views underneath
    	retView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return  retView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewHolder = new ViewHolder();
		mViewHolder.pageHeader = (TextView) view.findViewById(R.id.pageHeader);
		mViewHolder.loginButton = (Button) view.findViewById(R.id.loginButton);

		// One of grid or list stays null, and onPostExecute binds only the one that was found.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
		} else {
			mViewHolder.list = (ListView) view.findViewById(R.id.list);
		}

		// Loading starts once per view rather than once per resume, so coming back from another
		// activity keeps the categories on screen without fetching again.
		refreshData();
	}

	@Override
	public void onDestroyView() {
		// The load belongs to this view: stop it and close its progress dialog while the window
		// still exists.
		stopLoad(mTask, mTask != null ? mTask.dialog : null);
		super.onDestroyView();
	}

	@Override
	public void goToWelcome(View view) {
		startActivity(WelcomeActivity.class);
		getActivity().finish();
	}

	private void refreshData() {
		// When offline, no task is created and mTask keeps any earlier value.
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(getActivity(), getActivity().getString(R.string.KEY172));
		} else {
			mTask = new GameCategoryTask(getActivity());
			mTask.execute();
		}
	}

	/**
	 * Fetches the categories on AsyncTask's worker thread and binds them on the main thread;
	 * dialog holds the progress dialog opened in onPreExecute.
	 */
	public class GameCategoryTask extends AsyncTask<Void, List<CategoryModel>, List<CategoryModel>> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
		}

		public GameCategoryTask(Context ctx) {
			mContext = ctx;
		}

		Context mContext;

		@Override
		protected List<CategoryModel> doInBackground(Void... params) {
			List<CategoryModel> models = null;
			try {
				// Any exception is caught and printed and leaves null for the error branch in
				// onPostExecute.
				models = ApplicationDataContext.serviceData.getCategories(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return models;
		}

		@Override
		protected void onPostExecute(List<CategoryModel> result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.hide();
				dialog.dismiss();
			}

			// On failure the user is told, and the grid or list keeps whatever adapter it had.
			if (result == null) {
				Log.e("ERROR", "Game Category List Task Failed!!!");
				Dialogs.showMessageDialogV1(mContext, getString(R.string.KEY181));
			} else {
				// when category list as result
				GameCategoriesFragmentAdapter adapter = new GameCategoriesFragmentAdapter(mContext, result, mGaTracker);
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
	 * Header and login button are bound for every device mode; grid and list depend on it.
	 */
	private class ViewHolder {
		GridView grid;
		ListView list;
		TextView pageHeader;
		Button loginButton;
	}
}
