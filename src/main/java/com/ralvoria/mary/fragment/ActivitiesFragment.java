/*
 * Shows recent activity in two tabs once a background task fetches it, or an empty frame with a
 * login prompt for guests. onCreate builds the analytics tracker that onStart, openMainLogin and
 * the task use later, so it has to run first. onViewCreated sets up the tab host, the view holder
 * and the login button, then starts the task when a session exists; onResume checks connectivity
 * and starts it again. The task's onPostExecute picks one of three screens: load failed, guest
 * prompt, or both lists bound to one adapter.
 */
package com.ralvoria.mary.fragment;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.adapters.ActivityFragmentAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.ActivityModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

/**
 * This fragment is used to view the recent user activity on M.A.R.Y.
 *
 */
public class ActivitiesFragment extends BaseConcreteFragment
{
	List<ActivityModel> mEveryone;
	List<ActivityModel> mFriends;
	private GoogleAnalytics mGaInstance;
	/**
	 * Set in onCreate; onStart, openMainLogin and the task call it without a null check, so they
	 * rely on onCreate having run.
	 */
	private Tracker mGaTracker;

	@Override
	public void onStart() 
	{
		// Analytics goes out only when the activities flag is on; the page name then separates
		// signed-in users from guests.
		if(ApplicationDataContext.allowGA_Activities)
		{
    		// GOOGLE ANALITICS
    	    EasyTracker.getInstance().activityStart(getActivity());
    		
    	 	// A null or empty session id counts as a guest, so both cases report the
    	 	// ActivitiesGuest page.
    	 	if (ApplicationUserContext.getSessionId() != null && !ApplicationUserContext.getSessionId().isEmpty())
    		{
    	 		mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_07_Activities", 1L);
    		}
    	 	else
    	 	{
    	 		mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_08_ActivitiesGuest", 1L);
    	 	}    		
		}
		
		super.onStart(); 
	}

	@Override
	public void onStop() 
	{
    	if(ApplicationDataContext.allowGA_Activities)
    	{
	        // Guarded by the same flag as activityStart in onStart, so the tracker's start and
	        // stop calls stay paired.
	        EasyTracker.getInstance().activityStop(getActivity());
    	}
    	
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The tracking id comes from a string resource, and debug mode follows the app-wide flag.
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View retView = inflater.inflate(R.layout.fragment_activity, null);
				
		// Returning true consumes every touch on the root view, so touches do not fall through to
		// views behind this fragment.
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
	public void onResume() 
	{
	
		super.onResume();
		
		// Runs after onViewCreated, so mViewHolder and tabHost already exist; with no connection
		// only a message dialog appears and the lists keep whatever they showed before.
		if (ApplicationUserContext.hasSessionId())
		{
			// Check for internet connection
        	if(!ApplicationDataContext.isInternetConnection())
        	{
        		Dialogs.showMessageDialogV1(getActivity(), getActivity().getString(R.string.KEY172));
        	}
        	else
        	{
        		new GetEveryneActivityTask(getActivity()).execute();
        	}
		}
		else
		{
			// Guests get the empty frame and the tabs are removed from layout with GONE, unlike
			// the INVISIBLE used after a load, which keeps their space.
			mViewHolder.EmptyActivityFrame1.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
		}
				
		
	}
	
	LocalActivityManager mlam;
	TabHost tabHost;
	ViewHolder mViewHolder;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// ** Adjust touch mode above mode
		//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
		((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				
		// ** Tabs initialize and adapters **
		//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
		mlam = new LocalActivityManager(getActivity(), false);
		tabHost = (TabHost) view.findViewById(R.id.tabHost_activity);
    	// The manager gets its create call before tabHost.setup uses it, and setup must come
    	// before setTabs adds any tab.
    	mlam.dispatchCreate(savedInstanceState);
    	tabHost.setup(mlam);
    	setTabs();
    	// Creates mViewHolder, which the empty-frame lookups below write into, so it has to come
    	// before them.
    	initializeViewHolder(view);
    	 
    	// ** Empty frame VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV
    	mViewHolder.EmptyActivityFrame1 = (LinearLayout) view.findViewById(R.id.emptyActivityFrame1);
    	mViewHolder.messageText = (TextView) view.findViewById(R.id.messageText);
    	mViewHolder.LoginButton2 = (Button) view.findViewById(R.id.loginButton2);
        mViewHolder.LoginButton2.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// LOGIN
				//---------------------------------------------------
				openMainLogin();
				//---------------------------------------------------
			}
		});
 		// -----------------------------------------------------------

		if (ApplicationUserContext.hasSessionId())
		{
        	// ACTIVITIES
        	//################################################
			new GetEveryneActivityTask(getActivity()).execute();
        	//################################################
		}
		else
		{
			mViewHolder.EmptyActivityFrame1.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
		}
			
	}
	
	public void openMainLogin()
	{		
		// Does nothing unless the main activity has published its instance; the login button event
		// is sent only in that case.
		if (MainActivity.instance != null)
		{
			if(ApplicationDataContext.allowGA_Activities)
			{
				mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_08_B3_Login", 1L);
			}

			MainActivity.instance.openLogin(null);
		}

	}
	
	/**
	 * Initialize tabs
	 */
	private void setTabs()
	{
		// Two indicator layouts give the left and right tab shapes; each tab uses one string as
		// both tag and label, so tab 0 (KEY87) shows list1 and tab 1 (KEY86) shows list2.
		View tabView1 = getActivity().getLayoutInflater().inflate(R.layout.indicator_tab_1_left, null);
		TextView tVTitleIndicator1 = (TextView)tabView1.findViewById(R.id.tabtitle);
        tVTitleIndicator1.setText(getString(R.string.KEY87));

		View tabView2 = getActivity().getLayoutInflater().inflate(R.layout.indicator_tab_1_right, null);
        TextView tVTitleIndicator2 = (TextView)tabView2.findViewById(R.id.tabtitle);
        tVTitleIndicator2.setText(getString(R.string.KEY86));
        
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.KEY87)).setIndicator(tabView1).setContent(R.id.list1));
    	tabHost.addTab(tabHost.newTabSpec(getString(R.string.KEY86)).setIndicator(tabView2).setContent(R.id.list2));
    	tabHost.setCurrentTab(0);
	}

	/**
	 * Initialize the view holder
	 */
	private void initializeViewHolder(View parent)
	{
		mViewHolder = new ViewHolder();
		
		// Tab list view
        mViewHolder.mList1 = (ListView)parent.findViewById(R.id.list1);
        mViewHolder.mList2 = (ListView)parent.findViewById(R.id.list2);

	}
	
	/**
	 * View holder class
	 */
	private class ViewHolder
	{
		ListView mList1;
		ListView mList2;
		
	    // failed loading 
		public LinearLayout EmptyActivityFrame1;
        TextView messageText;
        Button LoginButton2;

	}
	
	/**
	 * Background task for getting activities for current user.
	 */
	class GetEveryneActivityTask extends AsyncTask<Void, List<ActivityModel>, List<ActivityModel>>
    {
    	Context mContext;
    	Dialog dialog;
    	
		public GetEveryneActivityTask(Context ctx)
    	{
    		mContext = ctx;
    	}
    	
    	@Override
    	protected void onPreExecute() 
    	{
    		super.onPreExecute();
    		
    		// Spawn dialog
    		dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
    	}
    	
    	@Override
    	protected List<ActivityModel> doInBackground(Void... params) 
    	{
    		List<ActivityModel> model = null;
    		
			// Any exception is printed and becomes a null result, which onPostExecute shows as the
			// load-failed screen.
			try 
			{
				model = ApplicationDataContext.serviceData.getAllActivities();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
    		
    		return model;
    	}
    	
		@Override
		protected void onPostExecute(List<ActivityModel> result)
		{
			super.onPostExecute(result);

			// Closes the progress dialog from onPreExecute before any view changes.
			if (dialog != null)
			{
				dialog.hide();
				dialog.dismiss();
			}
			
			// Null means the fetch failed: a failure message shows with the tabs INVISIBLE, and if
			// no session exists by now the text switches to the login prompt and its button
			// appears.
			if(result == null)
			{
    			mViewHolder.EmptyActivityFrame1.setVisibility(View.VISIBLE);
    			mViewHolder.messageText.setText(mContext.getString(R.string.KEY80a));
    			
    			tabHost.setVisibility(View.INVISIBLE);
    			
    			if(!ApplicationUserContext.hasSessionId())
    			{
    		 		mViewHolder.LoginButton2.setVisibility(View.VISIBLE);
    		 		mViewHolder.messageText.setText(mContext.getString(R.string.KEY61));
    			}
    			else
    			{
    				mViewHolder.LoginButton2.setVisibility(View.INVISIBLE);
    			}
			}
			else if(!ApplicationUserContext.hasSessionId())
			{
    	 		if(ApplicationDataContext.allowGA_Activities && result.size() == 0)
    	 		{
    	 			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_09_ActivitiesNone", 1L);
    	 		} 

    			mViewHolder.EmptyActivityFrame1.setVisibility(View.VISIBLE);
    			mViewHolder.messageText.setText(mContext.getString(R.string.KEY61));

    			tabHost.setVisibility(View.INVISIBLE);
    			mViewHolder.LoginButton2.setVisibility(View.VISIBLE);
			}
			else
			{				
				// Both tabs get the same adapter instance, so list1 and list2 show the same items.
				ActivityFragmentAdapter adapter = new ActivityFragmentAdapter(getActivity(),result,false);
		        mViewHolder.mList2.setAdapter(adapter);
		        mViewHolder.mList1.setAdapter(adapter);
		        
    			mViewHolder.EmptyActivityFrame1.setVisibility(View.INVISIBLE);
    			mViewHolder.LoginButton2.setVisibility(View.INVISIBLE);

    			tabHost.setVisibility(View.VISIBLE);
			}
		}
    }
}
