/*
 * Shows the detail screen for one game, whose id arrives as an intent extra. onCreate finds the
 * views, builds the tab hosts, wires the buttons and, when online, starts GetGameDetailTask, which
 * fetches the game model and its bitmaps off the UI thread before fillDetail writes everything
 * into the views. A check-in (GameCheckInTask) or a review returned from SendCommentActivity
 * patches the stored model, clears the galleries and comment rows, and runs fillDetail again over
 * the whole model. Most buttons, tab switches and the page open also send an analytics event when
 * ApplicationDataContext.allowGA_GameDetail is set.
 */
package com.ralvoria.mary.activities;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.adapters.GameDetailCheckInsAdapter;
import com.ralvoria.mary.adapters.GameDetailCommentsAdapter;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.constants.Codes;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.enums.OperationType;
import com.ralvoria.mary.models.AssetModel;
import com.ralvoria.mary.models.CheckinResultModel;
import com.ralvoria.mary.models.GameDetailModel;
import com.ralvoria.mary.models.ReviewModel;
import com.ralvoria.mary.models.ReviewResponseModel;
import com.ralvoria.mary.utils.DateTimeUtils;
import com.ralvoria.mary.utils.ListViewUtil;
import com.ralvoria.mary.utils.LogUtil;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.constant.Keys;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

/**
 * Implements the image download listener so that avatar bitmaps requested per review row in
 * addCommentToCommentContainer come back through onImageDownloadAsyncTaskEnded. getTabHost, used
 * in initializeTabs, comes from the tab activity base.
 */
public class GameDetailActivity extends BaseTabActivity implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener
{
	/**
	 * Used only as the log tag in onImageDownloadAsyncTaskError.
	 */
	private String TAG = "GameDetailActivity extends TabActivity implements IImageDownloadAsyncTaskListener";
	
	/**
	 * Holds the five star images of one inflated review row so that setStars can recolour them
	 * together; a new holder is built for each row.
	 */
	class StarHolder
	{
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
	}	

	
	/**
	 * GameId is read from the intent once in initializeViewData. currentModel stays null until
	 * GetGameDetailTask succeeds, and the check-in and review handlers only refill the screen when
	 * it is set.
	 */
	private class ViewData
	{
		String GameId;
		GameDetailModel currentModel;
	}
	
	/**
	 * Every view field is looked up once in initializeViewHolder and stays null when the current
	 * layout has no view with that id, which is why fillDetail checks each one before use.
	 * VideosTabTitle and ScreenshotsTabTitle are filled in initializeTabs from the inflated tab
	 * indicators instead.
	 */
	private static class ViewHolder
	{
		Button freeRegisterButton;
		TextView logoutLabel;
		Button MenuButton;
		TextView PageHeader;
		ImageView Icon;
		TextView Name;
		TextView CompanyName;
		TextView CategoryName;
		Button Download;
		Button CheckIn;
		TextView CheckInDetail;
		TextView CommentsHeader;
		Button AddComment;
		TextView CheckInNews;
		TextView RatingValue;
		ImageView RatingBarStar1;
		ImageView RatingBarStar2;
		ImageView RatingBarStar3;
		ImageView RatingBarStar4;
		ImageView RatingBarStar5;
		TextView VideosTabTitle;
		TextView ScreenshotsTabTitle;
		TextView moreText;
		TextView Detail;
		TextView Developer;
		TextView Date;
		TextView ratingText;
		TextView Version;
		TextView Size;
		LinearLayout PictureGallery;
		LinearLayout VideoGallery;
		ListView CommentsList;
		LinearLayout CommentsContainer;
		ListView CheckInsList;
		TextView checkInsListHeader;
		Button searchButton;
	}
	
	/**
	 * Created on first call to initializeViewData and reused afterwards.
	 */
	ViewData mViewData;
	/**
	 * Created and filled in initializeViewHolder before any other setup step reads it.
	 */
	ViewHolder mViewHolder;
	/**
	 * Inflates the video tiles and review rows appended in addVideoToVideos and
	 * addCommentToCommentContainer.
	 */
	LayoutInflater mInflater;
	/**
	 * Holds the video tab at index 0 and the screenshot tab at index 1, in the order
	 * initializeTabs adds them. On phones it is a nested host found by id; on tablets it is the
	 * activity's own tab host.
	 */
	TabHost tabHost2;
	/**
	 * Created only in phone mode, so it is null on tablets; onResume and onPause check for null
	 * before forwarding lifecycle calls to it.
	 */
	LocalActivityManager mLam;
	View videosTabIndicator;
	
	// Google Analytics
	private GoogleAnalytics mGaInstance;
	/**
	 * Assigned in onCreate, which runs before onStart and before any listener can fire, so every
	 * sendEvent call below finds it set.
	 */
	private Tracker mGaTracker;
	
	
	/**
	 * Sends one page-open event per start, with a different label for a logged-in session and for
	 * a guest. The label joins the prefix, the game id and the name in brackets, e.g. id 42 named
	 * Chess gives GA_PREFIX + "_15_GamePageDetails_42(Chess)".
	 */
	@Override
	public void onStart()
	{
		if (ApplicationDataContext.allowGA_GameDetail)
		{
			// Start tracking
			EasyTracker.getInstance().activityStart(this);
			
			// Set Event Counter
			if (!TextUtils.isEmpty(ApplicationUserContext.getSessionId()))
			{
				// USER_PAGE_VIEWS
				mGaTracker.sendEvent("ui_action","Page_Open",GAText.GA_PREFIX +"_15_GamePageDetails_" + getIntent().getExtras().getString(Keys.GAME_ID) +"("+ getIntent().getExtras().getString(Keys.GAME_NAME) +")", 1L);
			}
			else
			{
				// GUEST_PAGE_VIEWS
				mGaTracker.sendEvent("ui_action","Page_Open",GAText.GA_PREFIX +"_15_GamePageDetailsGuest_" + getIntent().getExtras().getString(Keys.GAME_ID) +"("+ getIntent().getExtras().getString(Keys.GAME_NAME) +")", 1L);
			}
		}
	    // The base class is started only after the tracking calls.
	    super.onStart();
	}
	
	/**
	 * Ends the analytics activity session opened in onStart, under the same flag.
	 */
	@Override
	public void onStop() 
	{
		if (ApplicationDataContext.allowGA_GameDetail)
		{
			// Stop Tracking
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}	
	
    /**
     * The order of the setup calls matters. setContentView must come before the view lookups; the
     * view holder must exist before initializeTabs, which stores the tab title views in it; and
     * the game id must be read before refreshGameData passes it to the task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Google Analytics
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
        
        setContentView(R.layout.fragment_game_detail);

        // Kept in a field because it inflates every video tile and review row while the screen is
        // filled.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initializeViewHolder();
        initializeViewData();
        initializeTabs(savedInstanceState);
        initializeListeners();
        
        // When offline, only a message dialog is shown. No fetch starts, the views keep their
        // layout defaults and currentModel stays null.
        if(!ApplicationDataContext.isInternetConnection())
        {
        	Dialogs.showMessageDialogV1(GameDetailActivity.this, getString(R.string.KEY172)); 
        }
        else
        {
            refreshGameData();
        }
    }
    
    /**
     * Each call starts a new task with the current game id; its result reaches fillDetail on the
     * UI thread.
     */
    private void refreshGameData()
    {
    	new GetGameDetailTask(this).execute(mViewData.GameId);
    }
    
	/**
	 * Forwards resume to the local activity manager so the nested phone tab host follows the
	 * activity lifecycle. It also rechecks the login state, because a login started from the
	 * check-in or review buttons may have finished while this screen was paused.
	 */
	@Override
	protected void onResume()
	{
		if(mLam != null)
		{
			mLam.dispatchResume();
		}
        checkLoginStatus();
		super.onResume();
	}
    
	/**
	 * Tells the local activity manager whether this pause is part of finishing the activity.
	 */
	@Override
	protected void onPause()
	{
		if(mLam != null)
		{
			mLam.dispatchPause(this.isFinishing());
		}
		super.onPause();
	} 
	
    
	/**
	 * Index 0 is the video tab because initializeTabs adds it first. GONE also frees the space its
	 * indicator took in the tab widget.
	 */
	private void setVideosTabVisibility(boolean visibleMode)
	{
		if(tabHost2 != null)
		{
			if(visibleMode)
			{
				tabHost2.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);
			}
			else
			{
				tabHost2.getTabWidget().getChildAt(0).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Index 1 is the screenshot tab, the second one added in initializeTabs.
	 */
	private void setScreenshotTabVisibility(boolean visibleMode)
	{
		if(tabHost2 != null)
		{
			if(visibleMode)
			{
				tabHost2.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
			}
			else
			{
				tabHost2.getTabWidget().getChildAt(1).setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Writes one game model into every view that exists in the current layout. It appends a view
	 * for each screenshot, video and review, so callers clear the galleries and comment container
	 * first; otherwise a refill would show every item twice. It also picks the default gallery tab
	 * and builds the check-in summary text.
	 */
	private void fillDetail(GameDetailModel detail)
	{
		if(mViewHolder.PageHeader != null)
		{
			mViewHolder.PageHeader.setText(detail.payload.app_name);
		}
		
		// Shows the first icon whose bitmap downloaded. Icons whose download left image null are
		// skipped, and if none has a bitmap the layout's default image stays.
		if(mViewHolder.Icon != null && detail.payload.icons != null)
		{
			for(AssetModel icon : detail.payload.icons)
			{
				if(icon.image != null)
				{
					mViewHolder.Icon.setImageBitmap(icon.image);
					break;
				}
			}
		}
		
		if(mViewHolder.Name != null)
		{
			mViewHolder.Name.setText(detail.payload.app_name);
		}
		
		if(mViewHolder.CompanyName != null)
		{
			mViewHolder.CompanyName.setText(detail.payload.developer_name);
		}
		
		if (mViewHolder.ratingText != null) 
		{
			mViewHolder.ratingText.setText(getString(R.string.CONFIG_app_name) + " " + getString(R.string.KEY213));
		}
		
		if(mViewHolder.CategoryName != null)
		{
			mViewHolder.CategoryName.setText(detail.payload.category_name);
		}
		
		// When the game counts as installed, the button shows the installed text and a
		// white-on-btn_7 style, and no click listener is set in that branch. Otherwise it becomes
		// a buy button that opens the store.
		if(mViewHolder.Download != null)
		{
			if(ApplicationDataContext.isApplicationInstalled(this, detail.payload.link_id))
			{
				mViewHolder.Download.setText(getString(R.string.KEY34));
				
				// Change Button Style : IS_APP_INSTALLED_ON_THIS_DEVICE
				mViewHolder.Download.setBackgroundResource(R.drawable.btn_7);
				mViewHolder.Download.setTextColor(Color.WHITE);
			}
			else
			{

				// The fallback price text is used when priceFormatted is empty or the string "0".
				// For example "0" shows the KEY174 text, while "1.99" is shown as it is.
				String formattedPrice = getString(R.string.KEY174);
				if(!TextUtils.isEmpty(detail.payload.priceFormatted) && !detail.payload.priceFormatted.equalsIgnoreCase("0"))
					formattedPrice = detail.payload.priceFormatted;
				
				
				// The label is the KEY35 text, one space, then the chosen price.
				mViewHolder.Download.setText(String.format(getString(R.string.KEY35) + " %s", formattedPrice));	//Buy_x
				// Copied into a final local so the click listener can put it into the analytics
				// label.
				final String appID = detail.payload.app_id;								
				mViewHolder.Download.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View view) 
					{
						// Counts the buy press, tagged with the app id, before the store is
						// opened.
						if (ApplicationDataContext.allowGA_GameDetail)
						{
							// Update Buy counter
							mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B3_BuyGame<"+appID+">", 1L);
						}
 
						// First asks for the store page built from link_id with the market scheme.
						// If that throws ActivityNotFoundException, it retries with the payload's
						// plain link.
						try
						{
							ApplicationDataContext.serviceData.openMarket(GameDetailActivity.this, "market://details?id=" + detail.payload.link_id, detail.payload.app_id);
						}
						catch(android.content.ActivityNotFoundException anfe)
						{
							ApplicationDataContext.serviceData.openMarket(GameDetailActivity.this, detail.payload.link, detail.payload.app_id);
						}
					}
				});
			}
		}
		
		// The rating text is parsed as a float and rounded to the nearest whole star, e.g. "3.6"
		// gives 4 and "2.5" gives 3. An empty or null rating gives 0.
		int rating = 0;
		if(!TextUtils.isEmpty(detail.payload.rating))
		{
			rating = Math.round(Float.parseFloat(detail.payload.rating));		
		}
		
        if(mViewHolder.RatingValue != null)
        {
        	mViewHolder.RatingValue.setText(String.valueOf(rating));
        }
        
        // All five stars are reset to the empty image first, then the first rating stars are
        // filled, e.g. rating 4 fills stars 1 to 4 and leaves star 5 empty. Only star 1 is
        // null-checked, because initializeViewHolder assigns stars 2 to 5 together with it.
        if(mViewHolder.RatingBarStar1 != null)
        {
        	// Standart Status
        	mViewHolder.RatingBarStar1.setBackgroundResource(R.drawable.icon_star_1_normal);
        	mViewHolder.RatingBarStar2.setBackgroundResource(R.drawable.icon_star_1_normal);
        	mViewHolder.RatingBarStar3.setBackgroundResource(R.drawable.icon_star_1_normal);
        	mViewHolder.RatingBarStar4.setBackgroundResource(R.drawable.icon_star_1_normal);
        	mViewHolder.RatingBarStar5.setBackgroundResource(R.drawable.icon_star_1_normal);  	
        	
        	if(rating > 0)
        	{
        		mViewHolder.RatingBarStar1.setBackgroundResource(R.drawable.icon_star_2_normal);
        	}
        	if(rating > 1)
        	{
        		mViewHolder.RatingBarStar2.setBackgroundResource(R.drawable.icon_star_2_normal);
        	}
        	if(rating > 2)
        	{
        		mViewHolder.RatingBarStar3.setBackgroundResource(R.drawable.icon_star_2_normal);
        	}
        	if(rating > 3)
        	{
        		mViewHolder.RatingBarStar4.setBackgroundResource(R.drawable.icon_star_2_normal);
        	}
        	if(rating > 4)
        	{
        		mViewHolder.RatingBarStar5.setBackgroundResource(R.drawable.icon_star_2_normal);
        	}
        }
        
        if(mViewHolder.Detail != null)
        {
        	mViewHolder.Detail.setText(detail.payload.description);
        }
        
        if(mViewHolder.Developer != null)
        {
        	mViewHolder.Developer.setText(detail.payload.developer_name);
        }
        
        if(mViewHolder.Date != null)
        {
        	mViewHolder.Date.setText(detail.payload.publish_date);
        }
        
        if(mViewHolder.Version != null)
        {
        	mViewHolder.Version.setText(detail.payload.version);
        }
        
        if(mViewHolder.Size != null)
        {
        	mViewHolder.Size.setText(detail.payload.size);
        }
        
        // sCnt counts screenshots that have a bitmap, and vCnt counts non-null video entries
        // whether or not their thumbnail downloaded. Both feed the tab titles and the default tab
        // choice below.
        int sCnt = 0; 
        int vCnt = 0;
        if(mViewHolder.PictureGallery != null)
        {
        	if(detail.payload.screenshots != null)
        	{
	        	for(AssetModel screenshot : detail.payload.screenshots)
	        	{
	        		// Each screenshot gets a view even when its bitmap is null, but only those
	        		// with a bitmap are counted.
	        		addImageToScreenshots(screenshot.image, screenshot.path);
	        		if(screenshot.image != null)
	        		{
	        		  sCnt++;
	        		}
	        	}
	        	// Hide ScreenShots Tab, if there is no screenshot
	        	if(sCnt == 0)
	        	{
	        		// With no downloaded screenshot, the tab is hidden and its title keeps its
	        		// previous text.
	        		setScreenshotTabVisibility(false);
	        	}
	        	else
	        	{
	        		setScreenshotTabVisibility(true);
	        		// The KEY93 format receives the count, e.g. 3 screenshots with bitmaps put 3
	        		// into the title.
	        		mViewHolder.ScreenshotsTabTitle.setText(String.format(getString(R.string.KEY93), sCnt));
	        	}
        	}
        	else
        	{
        		// A null screenshot list hides the tab and still formats the title with 0.
        		setScreenshotTabVisibility(false);
        		mViewHolder.ScreenshotsTabTitle.setText(String.format(getString(R.string.KEY93), 0));
        	}
        }
        
        if(mViewHolder.VideoGallery != null)
        {
        	if(detail.payload.videos != null)
        	{
	        	for(AssetModel video : detail.payload.videos)
	        	{
	        		// The tile is added before the null check below, so the count only decides the
	        		// tab title and visibility.
	        		addVideoToVideos(video);
	        		if(video != null)
	        		{
	        			vCnt++;
	        		}
	        	}
	        	// Hide Video Tab, if there is no video
	        	if(vCnt == 0)
	        	{
	        		setVideosTabVisibility(false);
	        	}
	        	else
	        	{
	        		setVideosTabVisibility(true);
	        		// The KEY94 format receives the number of video entries, e.g. 2 videos put 2
	        		// into the title.
	        		mViewHolder.VideosTabTitle.setText(String.format(getString(R.string.KEY94), vCnt));
	        	}
        	}
        	else
        	{
        		setVideosTabVisibility(false);
        		mViewHolder.VideosTabTitle.setText(String.format(getString(R.string.KEY94), 0));
        	}
        }
        
        
        
        // Set Default Tab to be Visible : Videos(0) or Screenshots(1)
		if(sCnt == 0 && vCnt != 0)
		{
        	// The current tab changes only when exactly one gallery is empty, e.g. sCnt 0 and vCnt
        	// 2 selects videos. When both or neither have items, the current tab stays as it is,
        	// starting at tab 0 from initializeTabs.
        	tabHost2.setCurrentTab(0);
		}
		else if(sCnt != 0 && vCnt == 0)
		{
			tabHost2.setCurrentTab(1);
		}
		
        if(mViewHolder.CommentsList != null)
        {
        	// Used when the layout has a list for reviews; the adapter gets the model's review
        	// list, which may be null.
        	GameDetailCommentsAdapter commentsAdapter = new GameDetailCommentsAdapter(this, detail.payload.reviews, false);
        	mViewHolder.CommentsList.setAdapter(commentsAdapter);
        }
        
        // A null review list counts as 0, so the header still shows a number.
        int reviewsCount = detail.payload.reviews != null ? detail.payload.reviews.size() : 0;
        if(mViewHolder.CommentsHeader != null)
        {
        	mViewHolder.CommentsHeader.setText(String.format(getString(R.string.KEY49a), reviewsCount));
        }
        
        // Layouts with a plain container instead of a list get one inflated row per review,
        // appended in list order.
        if(mViewHolder.CommentsContainer != null && detail.payload.reviews != null)
        {
	        for(ReviewModel review : detail.payload.reviews)
	        {
	        	addCommentToCommentContainer(review);
	        }
        }
        
        // A null check-in list counts as 0 for both texts below.
        int checkInsCount = detail.payload.checkins != null ? detail.payload.checkins.size() : 0;
        if(mViewHolder.CheckInDetail != null)
        {
        	// The count fills the %s placeholder ahead of the KEY45 text, with two spaces between
        	// them.
        	mViewHolder.CheckInDetail.setText(String.format("%s  " + getString(R.string.KEY45), checkInsCount));
        }
        
        if(mViewHolder.CheckInNews != null)
        {
        	// With 0 check-ins the KEY46 text is shown. With 1 the first user's name is used. With
        	// more, the first name is shown with the number of others, e.g. 4 check-ins give that
        	// name and 3.
        	if(checkInsCount == 0)
        	{
        		mViewHolder.CheckInNews.setText(getString(R.string.KEY46));
        	}
        	else if(checkInsCount == 1)
        	{
        		mViewHolder.CheckInNews.setText(String.format("%s checked this game", detail.payload.checkins.get(0).username));
        	}
        	else if(checkInsCount > 1)
        	{
        		mViewHolder.CheckInNews.setText(String.format("%s " + getString(R.string.KEY51a) +" %s "+ getString(R.string.KEY170), detail.payload.checkins.get(0).username, checkInsCount -1));
        	}
        }
        
        if(mViewHolder.CheckInsList != null)
        {
        	// The adapter is built from the same check-in list that a successful check-in replaces
        	// before the next fillDetail.
        	GameDetailCheckInsAdapter checkInsAdapter = new GameDetailCheckInsAdapter(this, detail.payload.checkins, false);
        	mViewHolder.CheckInsList.setAdapter(checkInsAdapter);
        	
            // In tablet mode only, the list height is set from its rows, after setAdapter has
            // given it the new rows.
            if(ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
            {
        		// Set CheckInsList Height
            	ListViewUtil.setListViewHeightBasedOnChildren(mViewHolder.CheckInsList);
            }
        }        
	}

	/**
	 * Adds one screenshot tile to the picture gallery. The tile has 10 px margins on both sides
	 * (setMargins takes pixels) and is added even when the bitmap is null. Tapping it sends a view
	 * intent for the screenshot's path with the image/bmp type.
	 */
	private void addImageToScreenshots(Bitmap image, String link)
	{
		
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(image);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		imageView.setLayoutParams(lp);
        // Final copy so the click listener can parse the path when tapped.
        final String imageUrl = link;
        imageView.setOnClickListener(new View.OnClickListener() 
        {		
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse(imageUrl); 
				intent.setDataAndType(uri, "image/bmp");
				startActivity(intent);
			}
		});

		mViewHolder.PictureGallery.addView(imageView);
	}
	
	/**
	 * Empties both galleries before fillDetail appends new tiles. Any exception is printed and
	 * swallowed, so a refill always goes ahead.
	 */
	private void clearGalleries()
	{
		try 
		{
			if(mViewHolder.PictureGallery != null)
			{
				mViewHolder.PictureGallery.removeAllViews();
			}
			
			if(mViewHolder.VideoGallery != null)
			{
				mViewHolder.VideoGallery.removeAllViews();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the review rows appended by addCommentToCommentContainer, with the same printed and
	 * swallowed exceptions as clearGalleries.
	 */
	private void clearComments()
	{
		try 
		{
			if(mViewHolder.CommentsContainer != null)
			{
				mViewHolder.CommentsContainer.removeAllViews();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates one video tile and sizes its thumbnail to 240x180 dp on phones or 400x300 dp on
	 * tablets, converted to pixels for the current screen. At density 2.0, the phone size becomes
	 * 480x360 px.
	 */
	private void addVideoToVideos(final AssetModel video)
	{
		View videoView = mInflater.inflate(R.layout.video_view, mViewHolder.VideoGallery, false);
		ImageView thumbnail = (ImageView) videoView.findViewById(R.id.thumbnail);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics())), ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics())));
		if(ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
		{
			lp = new RelativeLayout.LayoutParams(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics())), ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics())));
		}
		
		// Set thumbnail
		thumbnail.setLayoutParams(lp);
		// The bitmap is the thumbnail GetGameDetailTask downloaded using the video's id; it may be
		// null if that download failed.
		thumbnail.setImageBitmap(video.image);
		
		// set video
		videoView.setOnClickListener(new View.OnClickListener() 
        {		
			@Override
			public void onClick(View v) 
			{
				// open the video in the YouTube app, falling back to its web link
				try
				{	
					final String videoUrl = String.format("vnd.youtube://%s", video.id);
					Intent intent = new Intent ("android.intent.action.VIEW" , Uri.parse( videoUrl)); 
					startActivity(intent);
				}
				catch(ActivityNotFoundException anfe)
		        { 
					// Fallback when no installed app handles the YouTube scheme: the asset's path
					// is parsed as it is and sent as a plain view intent.
					Intent intent = new Intent ("android.intent.action.VIEW" , Uri.parse( video.path)); 
					startActivity(intent);
		        }
			}
		});

		// Tiles are appended in the model's video order, so the gallery order follows the payload.
		mViewHolder.VideoGallery.addView(videoView);
	}
	
	/**
	 * Builds one review row. It is inflated with the container as parent but not attached, given
	 * full width, then added explicitly. Name, text and relative time are set at once, the avatar
	 * loads asynchronously, and the stars come from the review's rating string.
	 */
	private void addCommentToCommentContainer(ReviewModel review)
	{
		View commentView = mInflater.inflate(R.layout.item_comment, mViewHolder.CommentsContainer, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		commentView.setLayoutParams(lp);
		mViewHolder.CommentsContainer.addView(commentView);
		
		StarHolder starHolder = new StarHolder();
		Button addAsFriend = (Button)commentView.findViewById(R.id.addAsFriend);
		TextView userName = (TextView)commentView.findViewById(R.id.userName);
		TextView commentTime = (TextView)commentView.findViewById(R.id.commentTime);
		TextView commentText = (TextView)commentView.findViewById(R.id.commentText);
		ImageView userThumblain = (ImageView)commentView.findViewById(R.id.userImage);
		
		if(userName != null)
		{
			userName.setText(review.username);
		}
		if(commentText != null)
		{
			commentText.setText(review.comment);
		}
		if(commentTime != null)
		{
			// The text is worked out from the review's creation timestamp relative to the current
			// time.
			commentTime.setText(DateTimeUtils.calculateTimeAgoText(review.created_at_timestamp));
		}
		if(userThumblain != null)
		{
			// The image view is passed as the holder, and onImageDownloadAsyncTaskEnded casts it
			// back to set the downloaded bitmap.
			new ImageDownloadAsyncTask(this, userThumblain).execute(review.avatar);
		}
		
		starHolder.star1 = (ImageView)commentView.findViewById(R.id.point1);
		starHolder.star2 = (ImageView)commentView.findViewById(R.id.point2);
		starHolder.star3 = (ImageView)commentView.findViewById(R.id.point3);
		starHolder.star4 = (ImageView)commentView.findViewById(R.id.point4);
		starHolder.star5 = (ImageView)commentView.findViewById(R.id.point5);
		// The rating must parse as a whole number: "4" fills four stars, while "4.0", an empty
		// string or null throw and fall back to 0 stars through the catch.
		try
		{
			setStars(starHolder, Integer.valueOf(review.rating));
		} 
		catch (Exception e) 
		{
			setStars(starHolder, 0);
		}
		addAsFriend.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(GameDetailActivity.this, "Not implemented yet.", Toast.LENGTH_SHORT).show();				
			}
		});
	}
	
	/**
	 * Fills the first setCount stars and leaves the rest empty. Any value outside 0 to 5, e.g. 7
	 * or -1, shows all five empty, the same as 0.
	 */
	private void setStars(StarHolder holder, int setCount)
	{
		if (setCount == 0) 
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 1) 
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 2) 
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 3)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 4)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}
		else if (setCount == 5)
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_2_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_2_normal);
		}
		else
		{
			holder.star1.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star2.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star3.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star4.setBackgroundResource(R.drawable.icon_star_1_normal);
			holder.star5.setBackgroundResource(R.drawable.icon_star_1_normal);
		}		
	}
	
	/**
	 * Wires the menu, check-in and review buttons, each only when the layout has it. The check-in
	 * and review handlers read mViewData.GameId at click time, so they use the id read in
	 * onCreate.
	 */
	private void initializeListeners()
	{
        if(mViewHolder.MenuButton != null)
        {
        	mViewHolder.MenuButton.setOnClickListener(new View.OnClickListener() 
        	{		
    			@Override
    			public void onClick(View view) 
    			{
    				if (ApplicationDataContext.allowGA_GameDetail)
    				{
    					// Update Button Press counter
    					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B1_OpenMenu", 1L);
    				}
    				// The menu button closes this screen, going back to the previous activity.
    				finish();
    			}
        	});
        }
        
        if(mViewHolder.CheckIn != null)
        {
        	mViewHolder.CheckIn.setOnClickListener(new View.OnClickListener() 
        	{
        		@Override
    			public void onClick(View view) 
        		{
    				if (ApplicationDataContext.allowGA_GameDetail)
    				{
    					// Update Button Press counter
    					mGaTracker.sendEvent("ui_action","button_press", GAText.GA_PREFIX +"_15_B4_Checkin<"+ mViewData.GameId +">", 1L);  
    				}
            		
    				// Without a session, check-in opens the login screen instead. The operation
    				// type is recorded both in the shared attributes map and as an intent extra.
    				if(!ApplicationUserContext.hasSessionId())
    				{       				
        			  // save operation type
  					  ApplicationDataContext.attributes.put("OPERATION_TYPE", OperationType.GAME_DETAIL_REVIEW_BUTTON_CLICK);
          			  // Open Login Page not logged in
          			  Intent intent = new Intent(GameDetailActivity.this, LoginFragmentActivity.class);
          			  // put operation type
          			  intent.putExtra("OPERATION_TYPE", OperationType.GAME_DETAIL_REVIEW_BUTTON_CLICK);	
          			  startActivity(intent);
    				}
    				else
    				{
    					try 
    					{	
    			            // With a session, check-in still needs a connection; offline it only
    			            // shows the same message dialog as onCreate.
    			            if(!ApplicationDataContext.isInternetConnection())
    			            {
    			            	Dialogs.showMessageDialogV1(GameDetailActivity.this, getString(R.string.KEY172));    			        
    			            }
    			            else
    			            {
    			            	// Passes the id the screen was opened with; the result is handled
    			            	// in GameCheckInTask.onPostExecute.
    			            	new GameCheckInTask(GameDetailActivity.this).execute(mViewData.GameId);
    			            }
    					    
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			}
        	});
        }
        
        if(mViewHolder.AddComment != null)
        {
        	mViewHolder.AddComment.setOnClickListener(new View.OnClickListener() 
        	{
        		@Override
    			public void onClick(View arg0) 
        		{
    				if (ApplicationDataContext.allowGA_GameDetail)
    				{
    					// Update Button Press counter
    					mGaTracker.sendEvent("ui_action","button_press", GAText.GA_PREFIX +"_16_B8_LeaveReview", 1L);
    				}
            		
    				// Without a session, the review button opens login the same way the check-in
    				// button does, with the same operation type.
    				if(!ApplicationUserContext.hasSessionId())
    				{    				
    	  			  // save operation type
    	  			  ApplicationDataContext.attributes.put("OPERATION_TYPE", OperationType.GAME_DETAIL_REVIEW_BUTTON_CLICK);
            			  // Open Login Page not logged in
    	  			  	Intent intent = new Intent(GameDetailActivity.this, LoginFragmentActivity.class);
            			  // put operation type
    	  			  	intent.putExtra("OPERATION_TYPE", OperationType.GAME_DETAIL_REVIEW_BUTTON_CLICK);  			  
    	  			  	startActivity(intent);
    				}
    				else
    				{
    					// With a session, the review screen gets the game id and is started for a
    					// result, which onActivityResult matches on SEND_COMMENT_REQUEST_CODE.
    					Intent intent = new Intent(GameDetailActivity.this, SendCommentActivity.class);
    					intent.putExtra(Keys.GAME_ID, mViewData.GameId);
    					startActivityForResult(intent, Codes.SEND_COMMENT_REQUEST_CODE);
    				}
    			}        		
        	});
        }
	}
	
	/**
	 * Clears the stored session id and then shows the register button and hides the logout label,
	 * the same state checkLoginStatus sets for a guest.
	 */
	public void onLogoutClick(View view)
	{
		ApplicationUserContext.clearSessionId();
		
		// Update UI
       if(mViewHolder.freeRegisterButton != null)
       {
    	   mViewHolder.freeRegisterButton.setVisibility(View.VISIBLE);
       }
       
       if(mViewHolder.logoutLabel != null)
       {
    	   mViewHolder.logoutLabel.setVisibility(View.INVISIBLE);
       }
	}

	/**
	 * Starts the registration screen on top of this one without finishing it.
	 */
	public void onRegisterButtonClick(View view)
	{
		Intent intent = new Intent(this, RegisterLandActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Reuses ViewData if it already exists and overwrites only GameId from the launch intent's
	 * extras; currentModel is left as it is.
	 */
	private void initializeViewData()
	{
		if(mViewData == null)
		{
			mViewData = new ViewData();
		}
		
		mViewData.GameId = this.getIntent().getExtras().getString(Keys.GAME_ID);
	}
	
	/**
	 * Loads the game model and then downloads its icon, screenshot and video thumbnail bitmaps on
	 * the background thread, showing a progress dialog meanwhile. An exception is printed and ends
	 * the downloads early. The model is then returned with some images still null, or null if the
	 * fetch itself failed.
	 */
	private class GetGameDetailTask extends AsyncTask<String, Void, GameDetailModel>
	{
		Dialog mDialog;
		Context mContext;
		
		public GetGameDetailTask(Context context)
		{
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shown on the UI thread before the background work starts, using the context given to
			// the constructor.
			mDialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
		}

		@Override
		protected GameDetailModel doInBackground(String... params) 
		{
			String gameId = params[0];
			
			GameDetailModel gameDetail = null;
			
			try
			{
				// If this returns null, the next line throws, the catch prints it, and null is
				// returned to onPostExecute.
				gameDetail = ApplicationDataContext.serviceData.getGameDetail(gameId);
				
				if(gameDetail.payload.icons != null)
				{
					for(AssetModel asset : gameDetail.payload.icons)
					{
						// Each asset's bitmap is stored on the asset itself, which is where
						// fillDetail and the tile builders read it.
						asset.image = ApplicationDataContext.serviceData.imageDownload(asset.path);
					}
				}
				
				if(gameDetail.payload.screenshots != null)
				{
					for(AssetModel asset : gameDetail.payload.screenshots)
					{
						asset.image = ApplicationDataContext.serviceData.imageDownload(asset.path);
					}
				}
				
				if(gameDetail.payload.videos != null)
				{
					for(AssetModel asset : gameDetail.payload.videos)
					{
						// Video thumbnails are built from the asset's id on YouTube's thumbnail
						// host, not from the asset path that the video tile opens.
						String link = String.format("http://img.youtube.com/vi/%s/0.jpg", asset.id);
						asset.image = ApplicationDataContext.serviceData.imageDownload(link);
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return gameDetail;
		}
		
		@Override
		protected void onPostExecute(GameDetailModel result) 
		{
			super.onPostExecute(result);
			
			// Both hidden and dismissed before the result is handled.
			if(mDialog != null)
			{
				mDialog.hide();
				mDialog.dismiss();
			}
			
			// A failed load is only logged; the screen keeps what it showed before and
			// currentModel is not changed.
			if(result == null)
			{
				Log.e("ERROR", "Game Detail Task Failed!!!");
			}
			else
			{
				// Cleared first because fillDetail appends gallery tiles and review rows.
				clearGalleries();
				clearComments();
				// Stored so that later check-in and review results can patch this model and refill
				// the screen from it.
				mViewData.currentModel = result;
				fillDetail(mViewData.currentModel);
			}
		}
	}
	
	 /**
	  * In phone mode, the activity's tab host gets three tabs (details, reviews, check-ins) and a
	  * nested host is set up for the galleries. In tablet mode, the activity's own host is used
	  * for the galleries. In both modes the video tab is then added before the screenshot tab,
	  * which fixes the indices 0 and 1 used elsewhere.
	  */
	 private void initializeTabs(Bundle savedInstanceState)
	 {
		// -----------------------------------------------------------------------------------------------------------------
		// Game Detail Tabs
		if(ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE)
		{
			TabHost tabHost1 = getTabHost();
			
			View detailTabIndicator = getLayoutInflater().inflate(R.layout.indicator_tab_2, null);
			TextView tab1Title = (TextView)detailTabIndicator.findViewById(R.id.tabtitle);
			tab1Title.setText(getString(R.string.KEY19));
			
			View commentsTabIndicator = getLayoutInflater().inflate(R.layout.indicator_tab_2, null);
			TextView tab2Title = (TextView)commentsTabIndicator.findViewById(R.id.tabtitle);
			tab2Title.setText(getString(R.string.KEY20));
			
			View checkInsTabIndicator = getLayoutInflater().inflate(R.layout.indicator_tab_2, null);
			TextView tab3Title = (TextView)checkInsTabIndicator.findViewById(R.id.tabtitle);
			tab3Title.setText(getString(R.string.KEY4));
								
			// Each tab's tag is its localized title, which the listener below compares against the
			// same strings, ignoring case.
			tabHost1.addTab(tabHost1.newTabSpec(getString(R.string.KEY19)).setIndicator(detailTabIndicator).setContent(R.id.detailTab));
			tabHost1.addTab(tabHost1.newTabSpec(getString(R.string.KEY20)).setIndicator(commentsTabIndicator).setContent(R.id.detailComments));
			tabHost1.addTab(tabHost1.newTabSpec(getString(R.string.KEY4)).setIndicator(checkInsTabIndicator).setContent(R.id.detailCheckins));
			
			// Starts on the details tab and registers the listener afterwards.
			tabHost1.setCurrentTab(0);
			tabHost1.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
			{
				@Override
				public void onTabChanged(String tabId) 
				{
	                  // Sends one analytics event per tab selection, tagged with the game id.
	                  if (tabId.equalsIgnoreCase(getString(R.string.KEY19))) 
	                  {
	                	  if (ApplicationDataContext.allowGA_GameDetail)
	      				  {
	      					// Update Button Press counter
	      					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B5_Details<"+ mViewData.GameId +">", 1L);
	      				  }
	                  } 
	                  else if( tabId.equalsIgnoreCase(getString(R.string.KEY20))) 
	                  {
	                	  if (ApplicationDataContext.allowGA_GameDetail)
	      				  {
	      					// Update Button Press counter
	      					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B6_Reviews<"+ mViewData.GameId +">", 1L);
	      				  }
	                  }
	                  else if( tabId.equalsIgnoreCase(getString(R.string.KEY4))) 
	                  {
	                	  if (ApplicationDataContext.allowGA_GameDetail)
	      				  {
	      					// Update Button Press counter
	      					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B5_Check-ins<"+ mViewData.GameId +">", 1L);
	      				  }
	                  }
				}

			});
			
			// The nested gallery tab host needs its own activity manager
			mLam = new LocalActivityManager(this, false);
			// The nested host is found by id inside the phone layout.
			tabHost2 = (TabHost)findViewById(R.id.tabHost2);
			// The manager gets the saved state before the host is set up with it; TabHost.setup
			// with a LocalActivityManager needs that manager to be created first.
			mLam.dispatchCreate(savedInstanceState);
			tabHost2.setup(mLam);
		} // End if 	
		
		
		if(ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
		{	
			// On tablets the galleries use the activity's own tab host, so there is no local
			// activity manager.
			tabHost2 = getTabHost();
		}
		
		// The title view from each indicator is kept in the view holder so fillDetail can later
		// rewrite it with the item count.
		View videosTabIndicator = getLayoutInflater().inflate(R.layout.indicator_tab_1_left, null);
		mViewHolder.VideosTabTitle = (TextView)videosTabIndicator.findViewById(R.id.tabtitle);
		mViewHolder.VideosTabTitle.setText(getString(R.string.KEY55a));

		View pictureTabIndicator = getLayoutInflater().inflate(R.layout.indicator_tab_1_right, null);
		mViewHolder.ScreenshotsTabTitle = (TextView)pictureTabIndicator.findViewById(R.id.tabtitle);
		mViewHolder.ScreenshotsTabTitle.setText(getString(R.string.KEY56a));
		
		// The video tab is added first (index 0) and the screenshot tab second (index 1), matching
		// setVideosTabVisibility, setScreenshotTabVisibility and the default tab choice in
		// fillDetail.
		tabHost2.addTab(tabHost2.newTabSpec(getString(R.string.KEY55a)).setIndicator(videosTabIndicator).setContent(R.id.videoGallery));
		tabHost2.addTab(tabHost2.newTabSpec(getString(R.string.KEY56a)).setIndicator(pictureTabIndicator).setContent(R.id.pictureGallery));
		
		// Videos are shown first; fillDetail may switch to screenshots when only screenshots
		// exist.
		tabHost2.setCurrentTab(0);
		tabHost2.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
		{
			@Override
			public void onTabChanged(String tabId) 
			{
                // Tags are compared with the localized gallery titles to pick the analytics label,
                // tagged with the game id.
                if (tabId.equalsIgnoreCase(getString(R.string.KEY55a))) 
                {
                	if (ApplicationDataContext.allowGA_GameDetail)
    				{
    					// Update Button Press counter
    					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B9_Videos<"+ mViewData.GameId +">", 1L);
    				}
                } 
                else if( tabId.equalsIgnoreCase(getString(R.string.KEY56a))) 
                {
                	if (ApplicationDataContext.allowGA_GameDetail)
    				{
    					// Update Button Press counter
    					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B8_Screenshots<"+ mViewData.GameId +">", 1L);
    				}
                } 
			}
		});
	 }
	
	 /**
	  * Looks each view up by id and keeps it only when the current layout has it, so the holder
	  * fits both phone and tablet layouts. checkLoginStatus runs as soon as the register button
	  * and logout label are known, so their visibility matches the session from the first frame.
	  */
	 private void initializeViewHolder()
	 {
	        if(mViewHolder == null)
	        {
	        	mViewHolder = new ViewHolder();
	        }
	        
	        View menuButtonView = findViewById(R.id.menuButton);
	        if(menuButtonView != null)
	        {
	        	mViewHolder.MenuButton = (Button)menuButtonView;
	        }
	        
	        View freeRegisterButtonView = findViewById(R.id.freeRegisterButton);
	        if(freeRegisterButtonView != null)
	        {
	        	mViewHolder.freeRegisterButton = (Button)freeRegisterButtonView;
	        }
	        
	        View logoutLabelView = findViewById(R.id.logoutLabel);
	        if(logoutLabelView != null)
	        {
	        	mViewHolder.logoutLabel = (TextView)logoutLabelView;
	        }
	        checkLoginStatus();
	        
	        
	        View pageHeaderView = findViewById(R.id.pageHeader);
	        if(pageHeaderView != null)
	        {
	        	mViewHolder.PageHeader = (TextView)pageHeaderView;
	        }
	        
	        View gameIconView = findViewById(R.id.gameIcon);
	        if(gameIconView != null)
	        {
	        	mViewHolder.Icon = (ImageView)gameIconView;
	        }
	        
	        View gameNameView = findViewById(R.id.gameName);
	        if(gameNameView != null)
	        {
	        	mViewHolder.Name = (TextView)gameNameView;
	        }
	        
	        View companyNameView = findViewById(R.id.companyName);
	        if(companyNameView != null)
	        {
	        	mViewHolder.CompanyName = (TextView)companyNameView;
	        }
	        
	        View categoryNameView = findViewById(R.id.categoryName);
	        if(categoryNameView != null)
	        {
	        	mViewHolder.CategoryName = (TextView)categoryNameView;
	        }
	        
	        View downloadView = findViewById(R.id.download);
	        if(downloadView != null)
	        {
	        	mViewHolder.Download = (Button)downloadView;
	        }
	        
	        View checkinView = findViewById(R.id.checkin);
	        if(checkinView != null)
	        {
	        	mViewHolder.CheckIn = (Button)checkinView;
	        }
	        
	        View commentHeaderView = findViewById(R.id.commentHeader);
	        if(commentHeaderView != null)
	        {
	        	mViewHolder.CommentsHeader = (TextView)commentHeaderView;
	        }
	        
	        View addCommentView = findViewById(R.id.addComment);
	        if(addCommentView != null)
	        {
	        	mViewHolder.AddComment = (Button)addCommentView;
	        }
	        
	        View checkinNewsView = findViewById(R.id.checkin_news);
	        if(checkinNewsView != null)
	        {
	        	mViewHolder.CheckInNews = (TextView)checkinNewsView;
	        }
	        
	        View ratingValueView = findViewById(R.id.rating_value);
	        if(ratingValueView != null)
	        {
	        	mViewHolder.RatingValue = (TextView)ratingValueView;
	        }
	        
	        // Stars 2 to 5 are looked up only when star 1 exists, and are cast and tagged without
	        // a null check. Their tags hold the star positions 1 to 5.
	        View point1View = findViewById(R.id.point1);
	        if(point1View != null)
	        {
	        	mViewHolder.RatingBarStar1 = (ImageView)point1View;
	        	mViewHolder.RatingBarStar1.setTag(1);
	        	mViewHolder.RatingBarStar2 = (ImageView)findViewById(R.id.point2);
	        	mViewHolder.RatingBarStar2.setTag(2);
	        	mViewHolder.RatingBarStar3 = (ImageView)findViewById(R.id.point3);
	        	mViewHolder.RatingBarStar3.setTag(3);
	        	mViewHolder.RatingBarStar4 = (ImageView)findViewById(R.id.point4);
	        	mViewHolder.RatingBarStar4.setTag(4);
	        	mViewHolder.RatingBarStar5 = (ImageView)findViewById(R.id.point5);
	        	mViewHolder.RatingBarStar5.setTag(5);
	        }
	        
	        View gameDetailView = findViewById(R.id.gameDetail);
	        if(gameDetailView != null)
	        {
	        	mViewHolder.Detail = (TextView)gameDetailView;
	        }
	        
	        View gameDeveloperView = findViewById(R.id.gameDeveloper);
	        if( gameDeveloperView != null)
	        {
	        	mViewHolder.Developer = (TextView)gameDeveloperView;
	        }
	        
	        View gameDateView = findViewById(R.id.gameDate);
	        if(gameDateView != null)
	        {
	        	mViewHolder.Date = (TextView)gameDateView;
	        }
	        
	        View ratingTextView = findViewById(R.id.game_detail_rating_text);
	        if(ratingTextView != null)
	        {
	        	mViewHolder.ratingText = (TextView)ratingTextView;
	        }
	        
	        View gameVersionView = findViewById(R.id.gameVersion);
	        if(gameVersionView != null)
	        {
	        	mViewHolder.Version = (TextView)gameVersionView;
	        }
	        
	        View gameSizeView = findViewById(R.id.gameSize);
	        if(gameSizeView != null)
	        {
	        	mViewHolder.Size = (TextView)gameSizeView;
	        }
	        
	        View pictureGalleryView = findViewById(R.id.pictureGallery);
	        if(pictureGalleryView != null)
	        {
	        	mViewHolder.PictureGallery = (LinearLayout)pictureGalleryView;
	        }
	        
	        View videoGalleryView = findViewById(R.id.videoGallery);
	        if(videoGalleryView != null)
	        {
	        	mViewHolder.VideoGallery = (LinearLayout)videoGalleryView;
	        }
	        
	        View commentListView = findViewById(R.id.commentList);
	        if(commentListView != null)
	        {
	        	mViewHolder.CommentsList = (ListView)commentListView;
	        }
	        
	        View commentContainerView = findViewById(R.id.commentContainer);
	        if(commentContainerView != null)
	        {
	        	mViewHolder.CommentsContainer = (LinearLayout)commentContainerView;
	        }
	        
	        View checkinDetailView = findViewById(R.id.checkinDetailText);
	        if(checkinDetailView != null)
	        {
	        	mViewHolder.CheckInDetail = (TextView)checkinDetailView;
	        }
	        
	        View checkinListView = findViewById(R.id.checkinlist);
	        if(checkinListView != null)
	        {
	        	mViewHolder.CheckInsList = (ListView)checkinListView;
	        }

			View checkinListHeaderView = findViewById(R.id.checkinlistHeader);
			if(checkinListHeaderView != null)
			{
				mViewHolder.checkInsListHeader = (TextView)checkinListHeaderView;
			}
	        
	        View searchButtonView = findViewById(R.id.searchButton);
	        if(searchButtonView != null)
	        {
	        	mViewHolder.searchButton = (Button)searchButtonView;
	        }
	        
	        // The search button opens the search dialog with an empty starting string.
	        if(mViewHolder.searchButton != null)
	        {
	        	mViewHolder.searchButton.setOnClickListener(new View.OnClickListener() 
	        	{		
	    			@Override
	    			public void onClick(View v) 
	    			{
	    				if (ApplicationDataContext.allowGA_GameDetail)
	    				{
	    					// Update Button Press counter
	    					mGaTracker.sendEvent("ui_action","button_press",GAText.GA_PREFIX +"_15_B2_Search", 1L);
	    				}
	    				AppDialogs.showSearchDialog(GameDetailActivity.this, new String());
	    			}
				});
	        }
	 }


	 /**
	  * A session hides the register button and shows the logout label; without one it does the
	  * reverse. INVISIBLE keeps the hidden view's space, so the header layout does not shift when
	  * the state changes.
	  */
	 private void checkLoginStatus()
	 {
			if(ApplicationUserContext.hasSessionId())
			{				
		       if(mViewHolder.freeRegisterButton != null)
		       {
		    	   mViewHolder.freeRegisterButton.setVisibility(View.INVISIBLE);
		       }
		       
		       if(mViewHolder.logoutLabel != null)
		       {
		    	   mViewHolder.logoutLabel.setVisibility(View.VISIBLE);
		       }
			}
			else
			{
				if(mViewHolder.freeRegisterButton != null)
				{
			       mViewHolder.freeRegisterButton.setVisibility(View.VISIBLE);
				}
				
				if(mViewHolder.logoutLabel != null)
				{
			       mViewHolder.logoutLabel.setVisibility(View.INVISIBLE);
				}
			}		
	 }
	 
	  /**
	   * Only a successful result from the review screen is handled. Its serialized "result" extra
	   * replaces the review list of the current model, and the whole screen is refilled. When no
	   * model has loaded yet, the result is ignored.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    if(requestCode == Codes.SEND_COMMENT_REQUEST_CODE)
	    {
	      if(resultCode == Codes.RESULT_CODE_SUCCESS)
	      {
	    	  ReviewResponseModel model = (ReviewResponseModel) data.getSerializableExtra("result");
	    	  if(model != null)
	    	  {
	    		if(model.reviews != null && mViewData.currentModel != null)
	    		{
	    			// Only the reviews are replaced; the galleries are rebuilt from the bitmaps
	    			// already held by the model, with no new download.
	    			mViewData.currentModel.payload.reviews = model.reviews;
	    			clearGalleries();
	    			clearComments();
	    			fillDetail(mViewData.currentModel);
	    		}
	    	  }
	      }
	    }
	    // The base class is called for every request code, after the review handling.
	    super.onActivityResult(requestCode, resultCode, data);
	  }
	  
		/**
		 * Sends a check-in for the game off the UI thread with a progress dialog. A failure is
		 * kept in exception so that onPostExecute, back on the UI thread, can report it.
		 */
		private class GameCheckInTask extends AsyncTask<String, CheckinResultModel, CheckinResultModel>
		{
			Dialog mDialog;
			Exception exception = null;
			Context mContext;
			
			public GameCheckInTask(Context context)
			{
				mContext = context;
			}
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				mDialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));			
			}

			@Override
			protected CheckinResultModel doInBackground(String... params) 
			{
				String gameId = params[0];
				
				CheckinResultModel checkedResult = null;
				
				try
				{
					// An exception here leaves checkedResult null and is recorded for the failure
					// path in onPostExecute.
					checkedResult = ApplicationDataContext.serviceData.makeCheckin(gameId);
				}
				catch(Exception ex)
				{
					exception = ex;
					ex.printStackTrace();
				}

				return checkedResult;
			}
			
			@Override
			protected void onPostExecute(CheckinResultModel result) 
			{
				super.onPostExecute(result);
				
				if(mDialog != null)
				{
					mDialog.hide();
					mDialog.dismiss();
				}
				
				// A null result or a result without a check-in list counts as failure. The toast
				// is shown only when an exception was recorded; otherwise the failure is silent.
				if(result == null || result.checkins == null)
				{
					if(exception != null)
					{
						// The exception message names a string resource
						Toast.makeText(GameDetailActivity.this, getString(getResources().getIdentifier(exception.getMessage(), "string", getPackageName())), Toast.LENGTH_SHORT).show();
						Log.e("ERROR", "Game Check In Task Failed!!!");
					}
				}
				else
				{
					
					// A returned user replaces the in-memory user data and is also saved. A
					// level_up value of 1 shows the level-up dialog on top of the success message.
					if(result.user != null)
					{
						ApplicationUserContext.userData = result.user;
						ApplicationUserContext.saveUserData(result.user);
						
						if(result.user.level_up.intValue() == 1)
						{
							AppDialogs.ShowLevelUpDialog(GameDetailActivity.this);
						}
					}
					
			            	
					// Shown for every successful check-in, whether or not a user was returned.
					AppDialogs.showSuccessDialogAtBottomOfScreen(mContext, getString(R.string.KEY124));
					
					if(mViewData.currentModel != null)
					{
						// Only the check-in list is replaced; reviews and assets stay as they were
						// loaded.
						mViewData.currentModel.payload.checkins = result.checkins;
						// The galleries and comments are emptied before the refill for the same
						// reason as in GetGameDetailTask, because fillDetail appends a view per
						// screenshot, video and review.
						mViewHolder.VideoGallery.removeAllViews();
						mViewHolder.PictureGallery.removeAllViews();
						clearComments();
						
						// Update UI after checkin task
						fillDetail(mViewData.currentModel);
					}
				}
			}
		}

	/**
	 * Nothing to do when an avatar download starts.
	 */
	@Override
	public void onImageDownloadAsyncTaskStart()
	{
	}

	/**
	 * The holder is the ImageView that addCommentToCommentContainer passed to the download task,
	 * so the cast matches that call.
	 */
	@Override
	public void onImageDownloadAsyncTaskEnded(Bitmap bitmap, Object holder)
	{
		ImageView imageView = (ImageView)holder;
		imageView.setImageBitmap(bitmap);
	}
	
	@Override
	public void onImageDownloadAsyncTaskError(Exception exception)
	{
        // Download errors are only logged under TAG; the avatar keeps its default image.
        new LogUtil().error(TAG, exception.getMessage());
	}	 
}
