/*
 * Fetches the list of popular games in the background and shows it in a grid on tablets or in a
 * list otherwise. onViewCreated looks up views according to DEVICE_MODE, fills the tablet-only
 * spinner with fixed labels, and then calls refreshData. When online, refreshData starts
 * PopularGamesListTask, which shows a progress dialog and calls
 * ApplicationDataContext.serviceData.getPopularGameList() off the UI thread. It then binds a
 * PopularFragmentAdapter to whichever of grid or list exists. onDestroyView passes the task and
 * its dialog to stopLoad.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.adapters.PopularFragmentAdapter;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

import java.util.List;

@SuppressLint("ValidFragment")
public class PopularFragment extends BaseConcreteFragment {
	
	ViewHolder mViewHolder;
	/**
	 * Holds the task most recently started by refreshData; it stays null if the device was offline
	 * at every view creation.
	 */
	PopularGamesListTask mTask;
	
	public PopularFragment(List<CategoryGamePayloadModel> games, Context ctxt) {
		super();
	}
	
	public PopularFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View retView = inflater.inflate(R.layout.fragment_popular, null);
		
		// Consumes touches no child handled, so they stop at this root instead of reaching views
		// beneath the fragment.
		retView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return retView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		mViewHolder = new ViewHolder();
		
		mViewHolder.pageHeader = (TextView) view.findViewById(R.id.pageHeader);
		
		// Only one branch runs, so either grid and spinner or list stay null; the null checks in
		// onViewCreated and onPostExecute depend on that.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
			mViewHolder.filterSpinner = (Spinner) view.findViewById(R.id.filterSpinner);
		} else {
			mViewHolder.list = (ListView) view.findViewById(R.id.list);
		}

		
		
		if (mViewHolder.filterSpinner != null) {
			
			// Ten fixed labels, from "Filter 1" to "Filter 10", shown in the default spinner item
			// layout.
			String[] filterNames= {
					"Filter 1",
					"Filter 2",
					"Filter 3",
					"Filter 4",
					"Filter 5",
					"Filter 6",
					"Filter 7",
					"Filter 8",
					"Filter 9",
					"Filter 10"
			};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
	    			android.R.layout.simple_spinner_item,filterNames);
	    	mViewHolder.filterSpinner.setAdapter(adapter);
	    	mViewHolder.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
	    		
	    	});
		}

	    // A new load starts every time the view is created, for example after returning from the
	    // back stack.
	    refreshData();
	    
	}

	@Override
	public void onDestroyView() {
		// The load belongs to this view: stop it and close its progress dialog while the window
		// still exists.
		stopLoad(mTask, mTask != null ? mTask.dialog : null);
		super.onDestroyView();
	}

    /**
     * Opens WelcomeActivity through the base class's startActivity(Class) and then finishes the
     * host activity.
     */
    public void goToWelcome(View view) {
    	startActivity(WelcomeActivity.class);
    	getActivity().finish();
    }
    
    private class ViewHolder {
    	
    	GridView grid;
    	ListView list;
    	
    	TextView pageHeader;
    	
    	Spinner filterSpinner;
    	
    }
    
    private void refreshData() {
		
		// With no connection, a KEY172 message is shown and no task starts, so mTask keeps its
		// previous value.
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(getActivity(), 
					getString(R.string.KEY172));
		}
		else {
			
			// The activity is passed as the task's context; it is used for the progress dialog,
			// the error dialog and the adapter.
			mTask = new PopularGamesListTask(getActivity());
			mTask.execute();
			
		}
		
		
		
	}
    
    public class PopularGamesListTask extends AsyncTask<Void, List<CategoryGamePayloadModel>, List<CategoryGamePayloadModel>>  {

		Context mContext;

		Dialog dialog;

		/**
		 * Runs on the UI thread before doInBackground; the dialog is kept in a field so
		 * onPostExecute and onDestroyView can close it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			////////////////////////////////
			//PROGRESS DIALOG
			dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));		
		}

		public PopularGamesListTask(Context ctx) {
			mContext = ctx;
		}

		@Override
		protected List<CategoryGamePayloadModel> doInBackground(Void... params) {
			// Any exception from the service is caught and printed, leaving null, which
			// onPostExecute treats exactly like a null result from the service.
			List<CategoryGamePayloadModel> model = null;
			try {
				model = ApplicationDataContext.serviceData
						.getPopularGameList();

			} catch (Exception e) {
				//TODO : detaylandir
				e.printStackTrace();
			}

			return model;
		}

		@Override
		protected void onPostExecute(
				List<CategoryGamePayloadModel> result) {
			super.onPostExecute(result);

			////////////////////////////////
			//PROGRESS DIALOG HIDE
			if (dialog != null) {
				// Both hide and dismiss are called; dismiss is what removes the dialog for good.
				dialog.hide();
				dialog.dismiss();
			}

			// On failure the user is told, and the views keep whatever adapter they had.
			if (result == null) {
				Log.e("ERROR", "Popular Game List Task Failed!!!");
				Dialogs.showMessageDialogV1(mContext, getString(R.string.KEY181));
			}
			else {
				// The adapter gets the context, the fetched list and a literal false as its third
				// argument.
				PopularFragmentAdapter adapter = new PopularFragmentAdapter(
						mContext, 
						result,
						false);
				
				// Guarded because only the view matching the device mode was looked up in
				// onViewCreated.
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
    
    
}
