/*
 * Lists the games of one category, named by the CategoryID and CategoryName arguments, in a grid
 * on tablets or a list on phones. onViewCreated turns the action bar menu button into a back
 * button after saving its background, reads the arguments, and starts CategoryDetailListTask
 * through refreshData. The task fetches the games off the UI thread and binds an adapter in
 * onPostExecute. onDestroyView gives the button back its menu toggle and background and stops the
 * task, using fields that onAttach and onViewCreated set, so those must have run first.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.BaseSlidingFragmentActivity;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.adapters.CategoryDetailFragmentAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;
import com.ralvoria.mobileportal.lib.fragment.ISecureFragment;

import java.util.List;

/**
 * CategoryDetailFragment:
 * 		Controls functionality of the category detail which contains a list of
 * 		all the games for a speficied category ID
 */
@SuppressLint("ValidFragment")
public class CategoryDetailFragment extends BaseConcreteFragment implements ISecureFragment
{
	private GoogleAnalytics mGaInstance;
	/**
	 * Set in onCreate; it is used for the page-open event and also handed to the list adapter.
	 */
	private Tracker mGaTracker;

	@Override
	public void onStart() 
	{
		// Only activity start and stop are tracked here; the page-open event is sent from
		// onViewCreated once the category id is known.
		if(ApplicationDataContext.allowGA_CategoryGamesList)
		{
			// GOOGLE ANALITICS
			EasyTracker.getInstance().activityStart(getActivity());
		}
		
		super.onStart();
	}

	@Override
	public void onStop() 
	{
		if(ApplicationDataContext.allowGA_CategoryGamesList)
    	{
			EasyTracker.getInstance().activityStop(getActivity());
    	}
		
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	}

	public CategoryDetailFragment(List<CategoryGamePayloadModel> gameList, Context ctx)
	{
		
	}
	
	/**
	 * Android recreates fragments through the no-argument constructor, so the category comes from
	 * getArguments rather than from constructor parameters.
	 */
	public CategoryDetailFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View retView = inflater.inflate(R.layout.fragment_category_detail, null);
		
		// Returning true consumes every touch on the root view, so touches do not reach views
		// behind this fragment.
		retView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		return retView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{		
		super.onActivityCreated(savedInstanceState);
		
	}
	
	BaseSlidingFragmentActivity baseSlidingFragmentActivity;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The host must be a BaseSlidingFragmentActivity or this cast throws; onDestroyView uses
		// it to restore the menu toggle.
		baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
	}
	
	FrameLayout frameLayout;
	/**
	 * The menu button's background from before onViewCreated swapped it; onDestroyView puts it
	 * back.
	 */
	Drawable drawableBeforeSwap;
	
	@SuppressLint("NewApi")
	@Override
	public void onDestroyView()
	{
		// Set back original button config
		Button button = (Button) ((View)frameLayout.getParent()).findViewById(R.id.actionbar_menu_button);
		// Finds the same action bar button through the container's parent, as onViewCreated did,
		// and points its click back at the sliding menu toggle.
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				baseSlidingFragmentActivity.toggle();
			}
		});
		
	    // setBackground exists from API 16 (Jelly Bean); older versions fall back to
	    // setBackgroundDrawable.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
	    	button.setBackground(drawableBeforeSwap);
	    else
	    	button.setBackgroundDrawable(drawableBeforeSwap);
	    
		// The load belongs to this view: stop it and close its progress dialog while the window
		// still exists.
		stopLoad(mTask, mTask != null ? mTask.dialog : null);
		
		super.onDestroyView();
	}
	
	ViewHolder mViewHolder;
	String categoryID;
	CategoryDetailListTask mTask;
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		mViewHolder = new ViewHolder();
		
		// The fragment's view sits inside a container whose parent holds the action bar button;
		// the lookup below and the one in onDestroyView depend on that nesting.
		frameLayout = (FrameLayout) view.getParent();
		
		Button button = (Button) ((View)frameLayout.getParent()).findViewById(R.id.actionbar_menu_button);
		
		drawableBeforeSwap = button.getBackground();
		
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
	    	button.setBackground(getResources().getDrawable(R.drawable.selector_btn_9));
	    else
	    	button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_9));
			
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Go back to the previous fragment
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();			
		        // While this fragment is shown, the menu button pops the most recent back stack
		        // entry.
		        fragmentManager.popBackStack();
			}
		});
		
		Bundle bundle = this.getArguments();
		// getArguments must be non-null; categoryID is later read by doInBackground on the worker
		// thread, so it has to be set before refreshData starts the task.
		categoryID = bundle.getString("CategoryID");
		
		if(ApplicationDataContext.allowGA_CategoryGamesList)
		{
	 		// For a categoryID of "12", the event label is the prefix followed by
	 		// _21_CategoryPagels<12>.
	 		mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_21_CategoryPagels<" + categoryID + ">", 1L);
		}
		
		mViewHolder.pageHeader = (TextView) view.findViewById(R.id.pageHeader);
		mViewHolder.pageHeader.setText(bundle.getString("CategoryName"));
		
		// Only the tablet branch looks up grid and spinner, so on phones they stay null; the
		// spinner check below and onPostExecute rely on that.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
		{
			mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
			mViewHolder.filterSpinner = (Spinner) view.findViewById(R.id.filterSpinner);
		}
		else
		{
			mViewHolder.list = (ListView) view.findViewById(R.id.list);
		}
		

		if (mViewHolder.filterSpinner != null)
		{
			String[] filterNames = new String[] 
			{ 
			    "Filter 1", 
			    "Filter 2", 
			    "Filter 3", 
			    "Filter 4", 
			    "Filter 5", 
			    "Filter 6", 
			    "Filter 7",
			    "Filter 8",
			    "Filter 9",
			    "Filter 10",
			};
	
			// Application of the Array to the Spinner
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
			        android.R.layout.simple_spinner_item, filterNames);
			mViewHolder.filterSpinner.setAdapter(adapter);
			mViewHolder.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
		
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
				{
				}
		
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
				
			});
		}
		

		// Load the games
		refreshData();
	}
	
	public void goToWelcome(View view)
	{
		startActivity(WelcomeActivity.class);
		getActivity().finish();
	}

	/**
	 * With no connection only a message dialog appears and no new task starts, so mTask keeps its
	 * previous value, which is null if no load ever started.
	 */
	private void refreshData()
	{
		// Check for internet connection
		if(!ApplicationDataContext.isInternetConnection())
		{
			Dialogs.showMessageDialogV1(getActivity(), getActivity().getString(R.string.KEY172));
		}
		else
		{			 
			// Get list of category games
			mTask = new CategoryDetailListTask(getActivity());
			mTask.execute();
		}
	}
	
	/**
	 * Class for getting and displaying the games of the category
	 */
	public class CategoryDetailListTask extends AsyncTask<Void, List<CategoryGamePayloadModel>, List<CategoryGamePayloadModel>>
	{
		Context mContext;
		/**
		 * Also read by onDestroyView through mTask.dialog, so the dialog can be closed if the view
		 * goes away during a load.
		 */
		Dialog dialog;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Spawn dialog
			dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
		}

		public CategoryDetailListTask(Context ctx)
		{
			mContext = ctx;
		}

		@Override
		protected List<CategoryGamePayloadModel> doInBackground(Void... params)
		{
			// Any exception leaves model null, which onPostExecute reports with a message dialog.
			List<CategoryGamePayloadModel> model = null;
			try
			{
				
				// Get category games list
				model = ApplicationDataContext.serviceData.getCategoryGameList(categoryID);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return model;
		}
		
		@Override
		protected void onPostExecute(List<CategoryGamePayloadModel> result)
		{
			super.onPostExecute(result);
			

			// Closes the progress dialog from onPreExecute before the outcome is shown.
			if (dialog != null)
			{
				dialog.hide();
				dialog.dismiss();
			}

			
			// A failed load is told to the user and leaves the views as they are.
			if (result == null)
			{
				Dialogs.showMessageDialogV1(mContext, getString(R.string.KEY181));
				return;
			}
			
	        // The adapter goes to whichever of grid or list was looked up.
	        CategoryDetailFragmentAdapter adapter = new CategoryDetailFragmentAdapter(mContext, result, false, mGaTracker);
		    // grid is looked up only on tablets and list only on phones, so at most one of them
		    // receives the adapter.
		    if (mViewHolder != null)
		    {
		    	if (mViewHolder.grid != null)
		    	{
		    		mViewHolder.grid.setAdapter(adapter);
		    	}
		    	
			    if (mViewHolder.list != null)
			    {	
			    	mViewHolder.list.setAdapter(adapter);
			    }
		    }

		}

	}

	/**
	 * Holds the views looked up in onViewCreated; grid and filterSpinner are set on tablets only,
	 * and list on phones only.
	 */
	private class ViewHolder
	{
		GridView grid;
		ListView list;
		TextView pageHeader;
		Spinner filterSpinner;
	}
}
