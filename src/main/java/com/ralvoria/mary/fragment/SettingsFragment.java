/*
 * Shows the settings screen in one of two layouts chosen by ApplicationDataContext.DEVICE_MODE. On
 * a tablet, a radio menu switches panels in place for help, about, sharing, push notifications and
 * login options; on a phone, rows open separate activities and a logout button ends the session.
 * onCreateView builds a fresh ViewHolder, onViewCreated fills it for the current mode and attaches
 * that mode's listeners, and then refresViews (run from onResume) shows or hides the entries that
 * need a session, so every handler relies on its own mode's holder fields being set. Sharing goes
 * through intents, an action sheet model, the FacebookData helper, or a background task that
 * shortens the store link with Bitly before opening a tweet page. Push state is read in a
 * background task and written through PushNotificationSetAsyncTask, and analytics events go
 * through the tracker made in onCreate whenever the matching ApplicationDataContext flag allows.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.AboutAppActivity;
import com.ralvoria.mary.activities.HelpActivity;
import com.ralvoria.mary.activities.LoginSettingsActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.PushNotificationSettingsActivity;
import com.ralvoria.mary.async.PushNotificationSetAsyncTask;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.menu.MenuEnumLand;
import com.ralvoria.mary.menu.MenuEnumPort;
import com.ralvoria.mary.models.ActionSheetDialog1Model;
import com.ralvoria.mary.models.PushNotificaitonSettingsModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;
import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class SettingsFragment extends BaseConcreteFragment{

	/**
	 * Replaced in every onCreateView, so its views always belong to the layout now shown; the
	 * fields that belong to the other device mode stay null.
	 */
	ViewHolder mViewHolder;
	/** True while the fetched push setting is put on the checkbox, which is no change of the user's. */
	boolean mShowingPushSetting;
	/**
	 * Both are set in onCreate, and onStart and every listener use mGaTracker later without a null
	 * check, so that order must hold.
	 */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	

	@Override
	public void onStart() {
		// The activityStart here is paired with activityStop in onStop under the same flag. The
		// page-open event is sent only when the session id is neither null nor empty, so
		// logged-out visits send no such event.
		if (ApplicationDataContext.allowGA_SettingsActivity) {
			EasyTracker.getInstance().activityStart(getActivity());
			if (ApplicationUserContext.getSessionId() != null && !"".equals(ApplicationUserContext.getSessionId()))
			{
				mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_13_Settings", 1L);
			} 
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_SettingsActivity) {
			EasyTracker.getInstance().activityStop(getActivity());
			
		}
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGaInstance = GoogleAnalytics.getInstance(getActivity());

		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		// The tracker id comes from a string resource, and debug mode follows the app-wide flag.
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewHolder = new ViewHolder();
		// The view is inflated with no parent and returned, and the framework attaches it to the
		// container.
		View retView = inflater.inflate(R.layout.fragment_settings, null);
		
		//Do avoid click on under layout
		retView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch that no child view handled, so it cannot
				// reach views lying under this fragment in the same frame.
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);	
		
		// The initializer and listener calls must come in matching pairs for the same mode,
		// because each listener method reads only the holder fields that its own initializer set.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			initializeViewHolderForTablet(view);		 
			initializeListenersForTablet();			
		} else {
			initializeViewHolderForPhone(view);
			initializeListenersForPhone();
		} 

		// The version label is looked up in either layout and is written only when that layout has
		// it.
		mViewHolder.version = (TextView) view.findViewById(R.id.version);
		if (mViewHolder.version != null)
			mViewHolder.version.setText(ApplicationDataContext.getApplicationVersion());
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so logging in or out on another screen and then returning updates
		// the entries that need a session.
		refresViews();
		super.onResume();
	}
	
	/**
	 * Finds the tablet views, puts the saved remember choices on their boxes and starts the push
	 * read. It runs before initializeListenersForTablet, so setting the remember boxes here fires
	 * no listener and writes nothing back to ApplicationUserContext.
	 */
	private void initializeViewHolderForTablet(View view) {
		mViewHolder.PageHeader = (TextView) view.findViewById(R.id.pageHeader);

		mViewHolder.helpText = (TextView) view.findViewById(R.id.helpText);		
		mViewHolder.SettingsMenu = (RadioGroup) view.findViewById(R.id.settingsMenu);
		mViewHolder.HelpMenuItem = (RadioButton) view.findViewById(R.id.helpMenuItem);
		mViewHolder.AboutMenuItem = (RadioButton) view.findViewById(R.id.aboutMenuItem);
		mViewHolder.TellFriendsMenuItem = (RadioButton) view.findViewById(R.id.tellFriendsMenuItem);
		mViewHolder.pushNotificationMenuItem = (RadioButton) view.findViewById(R.id.pushNotificationMenuItem);
		mViewHolder.loginMenuItem = (RadioButton) view.findViewById(R.id.loginMenuItem);
		
		mViewHolder.HelpMenuItemLine = view.findViewById(R.id.helpMenuItemLine);
		mViewHolder.AboutMenuItemLine = view.findViewById(R.id.aboutMenuItemLine);
		mViewHolder.TellFriendsMenuItemLine = view.findViewById(R.id.tellFriendsMenuItemLine);
		mViewHolder.pushNotificationMenuItemLine = view.findViewById(R.id.pushNotificationMenuItemLine);
		mViewHolder.loginMenuItemLine = view.findViewById(R.id.loginMenuItemLine);
		
		mViewHolder.HelpTabContent = (ScrollView) view.findViewById(R.id.helpTabContent);
		mViewHolder.AboutTabContent = (LinearLayout) view.findViewById(R.id.aboutTabContent);
		mViewHolder.TellFriendsTabContent = (LinearLayout) view.findViewById(R.id.tellFriendsTabContent);
		mViewHolder.TellFriendsTabContent = (LinearLayout) view.findViewById(R.id.tellFriendsTabContent);
		mViewHolder.pushNotificationsTabContent = (LinearLayout) view.findViewById(R.id.pushNotificationsTabContent);
		mViewHolder.loginTabContent = (LinearLayout) view.findViewById(R.id.loginTabContent);
		
		mViewHolder.ContactButton = (Button) view.findViewById(R.id.contactUsButton);
		mViewHolder.EmailButton = (Button) view.findViewById(R.id.emailButton);
		mViewHolder.SmsButton = (Button) view.findViewById(R.id.smsButton);
		mViewHolder.FacebookButton = (Button) view.findViewById(R.id.facebookButton);
		mViewHolder.TwitterButton = (Button) view.findViewById(R.id.twitterButton);
		mViewHolder.CopyLinkButton = (Button) view.findViewById(R.id.copyLinkButton);
		
		// The remember boxes are null-checked before being set here; the listener method later
		// uses them without that check.
		mViewHolder.rememberPasswordCheckbox = (CheckBox) view.findViewById(R.id.rememberPasswordCheckbox);
		mViewHolder.rememberUsernameCheckbox = (CheckBox) view.findViewById(R.id.rememberUsernameCheckbox);
		mViewHolder.pushNotificationCheckBox = (CheckBox) view.findViewById(R.id.pushNotificationCheckbox);
		// The fetch below fills the push box: a state saved with an earlier view (another user's)
		// is not put back on it, where its listener would send it as this user's change.
		mViewHolder.pushNotificationCheckBox.setSaveEnabled(false);
		
		// Init
		boolean resultPass = ApplicationUserContext.getRememberPass();
		boolean resultUsername = ApplicationUserContext.getRememberUsername();		
		
		if (mViewHolder.rememberPasswordCheckbox != null)
			mViewHolder.rememberPasswordCheckbox.setChecked(resultPass);
		if (mViewHolder.rememberUsernameCheckbox != null)
			mViewHolder.rememberUsernameCheckbox.setChecked(resultUsername);

		// The push state is read only when a session exists. The result arrives after the tablet
		// listeners are attached; the checkbox listener skips the setChecked of onPostExecute.
		if (ApplicationUserContext.hasSessionId())
			new PushNotificationGetAsyncTask().execute();

	}

	/**
	 * Attaches every tablet handler. The remember boxes write to ApplicationUserContext on each
	 * toggle, the push box sends a request, each menu item swaps its panel, and the share buttons
	 * build the messages they send.
	 */
	private void initializeListenersForTablet(){
		
		//push notification check box listener
		mViewHolder.pushNotificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips the changes made by PushNotificationGetAsyncTask.onPostExecute, so showing
				// the server's value sends neither an analytics event nor a write request.
				if (mShowingPushSetting) {
					return;
				}
				if (ApplicationDataContext.allowGA_PushNotificationSettings) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_27_B3_NewsGamesNotificationOn/Off", 1L);
				}
				// Sends 1 for on and 0 for off. A new request starts on every user toggle without
				// waiting for the one before it.
				if(isChecked){
					new PushNotificationSetAsyncTask().execute(1);
				}
				else{
					new PushNotificationSetAsyncTask().execute(0);
				}
				
			}
		});
		
		// Every xSITEx in KEY140 becomes the CONFIG_app_name text. For example, "Use xSITEx" with
		// the name "App" gives "Use App".
		String helpText =  getActivity().getString(R.string.KEY140).
				replaceAll("xSITEx",getActivity().getString(R.string.CONFIG_app_name));
		mViewHolder.helpText.setText(helpText);	
		
		
		//remember user name check change listener
		mViewHolder.rememberUsernameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ApplicationDataContext.allowGA_LoginSettings) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_28_B3_RememberUsernameOn/Off", 1L);
				}
				// Stored at once on each toggle; there is no separate save step.
				ApplicationUserContext.setRememberUsername(isChecked);
				
			}
		});
		
		//remember password check change listener
		mViewHolder.rememberPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ApplicationDataContext.allowGA_LoginSettings) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_28_B4_RememberPasswordOn/Off", 1L);
				}
				ApplicationUserContext.setRememberPass(isChecked);
			}
		});		
		
		//Help Menu Item CHANGE
		mViewHolder.HelpMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   if (isChecked)
				   {
					   mViewHolder.HelpMenuItem.setTextColor(Color.RED);
					   mViewHolder.HelpTabContent.setVisibility(View.VISIBLE);
				   }
				   else
				   {
					   mViewHolder.HelpMenuItem.setTextColor(Color.BLACK);
					   mViewHolder.HelpTabContent.setVisibility(View.GONE);
				   }
			   }
			});
	 
	
		//ABOUT Menu Item Changed
		mViewHolder.AboutMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   if (isChecked)
				   {
					   mViewHolder.AboutMenuItem.setTextColor(Color.RED);
					   mViewHolder.AboutTabContent.setVisibility(View.VISIBLE);
				   }
				   else
				   {
					   mViewHolder.AboutMenuItem.setTextColor(Color.BLACK);
					   mViewHolder.AboutTabContent.setVisibility(View.GONE);
				   }
			   }
			});
		
		//TELL FRIENDS
		mViewHolder.TellFriendsMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   if (isChecked)
				   {
					   mViewHolder.TellFriendsMenuItem.setTextColor(Color.RED);
					   mViewHolder.TellFriendsTabContent.setVisibility(View.VISIBLE);
				   }
				   else
				   {
					   mViewHolder.TellFriendsMenuItem.setTextColor(Color.BLACK);
					   mViewHolder.TellFriendsTabContent.setVisibility(View.GONE);
				   }
			   }
		});
		
		//Push Notification		
		mViewHolder.pushNotificationMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					mViewHolder.pushNotificationMenuItem.setTextColor(Color.RED);
					mViewHolder.pushNotificationsTabContent.setVisibility(View.VISIBLE);
				}
				else
				{
					mViewHolder.pushNotificationMenuItem.setTextColor(Color.BLACK);
					mViewHolder.pushNotificationsTabContent.setVisibility(View.GONE);
				}
			}			   
		});
		
		//Login settings
		mViewHolder.loginMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					mViewHolder.loginMenuItem.setTextColor(Color.RED);
					mViewHolder.loginTabContent.setVisibility(View.VISIBLE);
				}
				else
				{
					mViewHolder.loginMenuItem.setTextColor(Color.BLACK);
					mViewHolder.loginTabContent.setVisibility(View.GONE);
				}
			}
		});
		
		
		//ADDITIONALS FUNCTIONS
		mViewHolder.ContactButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				
				/* EMAIL */
				ActionSheetDialog1Model model = new ActionSheetDialog1Model();
				String emailStr = getString(R.string.CONFIG_Email_Prefix) + getString(R.string.CONFIG_Email_Postfix);
				model.Email.To = emailStr;
				model.Email.Subject = "";
				model.Email.Message = "";
				
				/*SMS*/
				model.Sms.To = getString(R.string.CONFIG_phone);
				model.Sms.Message = "";
				AppDialogs.showActionSheetDialog1(getActivity(), model, mGaTracker, true);
			}
		});

		mViewHolder.EmailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_SEND with an empty recipient array leaves the addressee to the user. The
				// chooser lists each app that accepts the intent.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.KEY126c));
				// Three tokens are replaced: xSITEx with the long app name, xLINKIOSx with the
				// iTunes link and xLINKANGOOGLEx with the store link. Each token is distinct, so
				// the order of the calls matters only if an inserted value itself holds a token.
				String str = getString(R.string.KEY126a).replaceAll("xSITEx", getString(R.string.CONFIG_app_name_long));
				str = str.replaceAll("xLINKIOSx", ApplicationDataContext.applicationItunesLink);
				str = str.replaceAll("xLINKANGOOGLEx", ApplicationDataContext.applicationStoreLink);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,str);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		
		mViewHolder.SmsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The mms-sms type, together with the "address" and "sms_body" extras, is the form
				// that common messaging apps read to prefill the recipient and the text.
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		        smsIntent.setType("vnd.android-dir/mms-sms");
		        smsIntent.putExtra("address",getString(R.string.CONFIG_phone));
		        String mes = getString(R.string.KEY126b).replaceAll("xSITEx",getString(R.string.CONFIG_app_name_long));
		        mes = mes.replaceAll("xLINKIOSx", ApplicationDataContext.applicationItunesLink);
		        mes = mes.replaceAll("xLINKANGOOGLEx", ApplicationDataContext.applicationStoreLink);
		        smsIntent.putExtra("sms_body",mes);
		        startActivity(Intent.createChooser(smsIntent, "Send message..."));
			}
		});
		
		mViewHolder.FacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any exception from building or publishing is printed and dropped, so a failure
				// leaves the screen as it was and shows no message.
				try {
					FacebookData fb = new FacebookData(getActivity());
					fb.publishStory();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
		});
		
		mViewHolder.TwitterButton.setOnClickListener(new View.OnClickListener() {

			 
			@Override
			public void onClick(View v) {
				// The shortening call goes over the network, so it runs in UrlShortenAsyncTask
				// rather than on the click's main thread. A new task is made per click because an
				// AsyncTask instance can execute only once.
				new UrlShortenAsyncTask().execute();		
				
			}
		});
		
		mViewHolder.CopyLinkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				// clipboard api depends on android version
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("link",ApplicationDataContext.applicationStoreLink);
					clipboard.setPrimaryClip(clip);
				}
				else
				{
					android.text.ClipboardManager clipboard =(android.text.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
					clipboard.setText(ApplicationDataContext.applicationStoreLink);
				}			
				// The toast shows on both API paths, after the store link has been placed on the
				// clipboard.
				Toast.makeText(getActivity(), getActivity().getString(R.string.KEY176), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * str and tweetUrl are written in doInBackground and read in onPostExecute. AsyncTask makes
	 * the background writes visible to the main thread, so no extra synchronization is needed.
	 */
	public class UrlShortenAsyncTask extends AsyncTask<Void,Void,Void>{
		String str;
		String tweetUrl;
		
		
		@Override
		protected Void doInBackground(Void... params) {
		
			// Only xSITEx is replaced here. The link token waits until the shortening call has
			// either succeeded or failed.
			str = getString(R.string.KEY126b).replaceAll("xSITEx", getString(R.string.CONFIG_app_name_long));
			try {
				 
				// Any failure of this call, whether in the network or the reply, drops into the
				// catch. The catch inserts the full store link instead, so a tweet is still built.
				Url url = Bitly.as("YOUR_BITLY_LOGIN","YOUR_BITLY_API_KEY").call(  
				  Bitly.shorten(ApplicationDataContext.applicationStoreLink)  
				); 

				str = str.replaceAll("xLINKANGOOGLEx", url.getShortUrl());		
			} catch (Exception e) {
				str = str.replaceAll("xLINKANGOOGLEx", ApplicationDataContext.applicationStoreLink);
			}
			
			// The tweet text and CONFIG_url are joined into the query string exactly as they are,
			// with no encoding step in between.
			tweetUrl = "https://twitter.com/intent/tweet?text=" + 
					str + "&url=" +
					getActivity().getString(R.string.CONFIG_url);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and opens the composed page in whichever app handles
			// ACTION_VIEW for that URI.
			Uri uri = Uri.parse(tweetUrl);
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads the user's push setting once for each tablet view, and only when a session exists. The
	 * result is shown on the push checkbox.
	 */
	public class PushNotificationGetAsyncTask extends AsyncTask<Void, Void, PushNotificaitonSettingsModel>{
		
		@Override
		protected PushNotificaitonSettingsModel doInBackground(Void... params) {
			PushNotificaitonSettingsModel model = null;
			try {
				// Any exception leaves the model null. onPostExecute treats null as no result, so
				// the checkbox keeps its current state.
				model = ApplicationDataContext.serviceData.getPushNotification();	
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return model;
		}
		
		@Override
		protected void onPostExecute(PushNotificaitonSettingsModel result) {
			if (mViewHolder.pushNotificationCheckBox != null && result != null)
			{
				// setChecked calls the listener synchronously on this same main thread, so raising
				// the flag just around the two calls is enough. Any value other than 1 shows as
				// off; for example, 0 or 2 both uncheck the box.
				mShowingPushSetting = true;
				if (result.settings == 1)
				{
					mViewHolder.pushNotificationCheckBox.setChecked(true);
				}
				else
				{
					mViewHolder.pushNotificationCheckBox.setChecked(false);
				}									
				mShowingPushSetting = false;
			}
		}	
	}
	
	
	/**
	 * The phone layout only needs the menu rows and the logout button, with no initial values and
	 * no background read.
	 */
	private void initializeViewHolderForPhone(View view) {
		mViewHolder.PageHeader = (TextView) view.findViewById(R.id.pageHeader);
		
		mViewHolder.HelpMenuRow = (TableRow) view.findViewById(R.id.helpMenuRow);
		mViewHolder.AboutMenuRow = (TableRow) view.findViewById(R.id.aboutMenuRow);
		mViewHolder.TellFriendsMenuRow = (TableRow) view.findViewById(R.id.tellFriendsMenuRow);
		mViewHolder.PushNotificationMenuRow = (TableRow) view.findViewById(R.id.pushNotificationMenuRow);
		mViewHolder.LoginSettingsMenuRow = (TableRow) view.findViewById(R.id.loginSettingMenuRow);
		mViewHolder.LogoutButton = (Button) view.findViewById(R.id.logoutButton);		
	}
	
	/**
	 * Uses only the holder fields of the current mode. When there is no session id, the tablet
	 * hides the push and login menu items with their separator lines, and the phone hides the
	 * logout button and the login and push rows. All of them show again once a session exists, and
	 * the base refresh runs afterwards.
	 */
	@Override
	public void refresViews() {
		
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			if (!ApplicationUserContext.hasSessionId()) 
			{
				   mViewHolder.pushNotificationMenuItemLine.setVisibility(View.GONE);
				   mViewHolder.loginMenuItemLine.setVisibility(View.GONE);
				   mViewHolder.pushNotificationMenuItem.setVisibility(View.GONE);
				   mViewHolder.loginMenuItem.setVisibility(View.GONE);
			}
			else
			{
				   mViewHolder.pushNotificationMenuItemLine.setVisibility(View.VISIBLE);
				   mViewHolder.loginMenuItemLine.setVisibility(View.VISIBLE);
				   mViewHolder.pushNotificationMenuItem.setVisibility(View.VISIBLE);
				   mViewHolder.loginMenuItem.setVisibility(View.VISIBLE);				
			}			
		}
		else
		{
			if (!ApplicationUserContext.hasSessionId()) {
				mViewHolder.LogoutButton.setVisibility(View.GONE);
				mViewHolder.LoginSettingsMenuRow.setVisibility(View.GONE);
				mViewHolder.PushNotificationMenuRow.setVisibility(View.GONE);
			} else {
				mViewHolder.LogoutButton.setVisibility(View.VISIBLE);
				mViewHolder.LoginSettingsMenuRow.setVisibility(View.VISIBLE);
				mViewHolder.PushNotificationMenuRow.setVisibility(View.VISIBLE);
			}
		}
		
		super.refresViews();
	}
	/**
	 * Each phone row sends its analytics event when allowed and then opens a separate screen; the
	 * logout button asks for confirmation first.
	 */
	private void initializeListenersForPhone() {
		mViewHolder.HelpMenuRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_SettingsActivity) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_13_B3_Help", 1L);
				}
				// Uses the startActivity overload that takes a class, not the Intent form used by
				// the push and login rows.
				startActivity(HelpActivity.class);
			}
		});
		
		mViewHolder.AboutMenuRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_SettingsActivity) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_13_B4_AboutThisApp", 1L);
				}

				startActivity(AboutAppActivity.class);
			}
		});
		
		mViewHolder.TellFriendsMenuRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_SettingsActivity) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_13_B5_TellYourFriends", 1L);
				}
				// With no connection, shows the KEY172 message and returns before any sharing
				// sheet is built.
				if (!ApplicationDataContext.isInternetConnection()) {
					Dialogs.showMessageDialogV1(getActivity(),getString(R.string.KEY172));
					return;
				}
				tellFriends();
			}
		});
		
		mViewHolder.PushNotificationMenuRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_SettingsActivity){
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_13_B6_PushReport", 1L);
				}
				Intent intent = new Intent(getActivity(), PushNotificationSettingsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		mViewHolder.LoginSettingsMenuRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_SettingsActivity) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_13_B7_LoginSettings", 1L);
				}
				Intent intent = new Intent(getActivity(), LoginSettingsActivity.class);
				getActivity().startActivity(intent);
				
			}
		});

		mViewHolder.LogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing without a session; refresViews also hides this button in that case.
				if (ApplicationUserContext.hasSessionId())
				{
							
					if (ApplicationDataContext.allowGA_SettingsActivity) {
						mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_13_B8_Logout", 1L);
					}
					
					// A full-screen translucent dialog whose own layout supplies the confirm and
					// cancel buttons. They are looked up by id inside the dialog, not in the
					// fragment's view.
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.setContentView(R.layout.dialog_logout);
					Button logoutButton = (Button) dialog.findViewById(R.id.logoutButton2);
					Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
					
					cancelButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							dialog.hide();
							dialog.dismiss();
						}
					});
					logoutButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							dialog.dismiss();				
							dialog.hide();					
							// The session is cleared first, before the home fragment is shown.
							ApplicationUserContext.clearSessionId();
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction t = fragmentManager.beginTransaction();
			
							// The tag is the HOME name from the menu enum for the device mode. The
							// same string is used for the lookup, the fragment tag and the back
							// stack entry.
							String menuName;
							
							if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
								menuName = MenuEnumLand.HOME.name();
							else
								menuName = MenuEnumPort.HOME.name();
							
							Fragment fragment = fragmentManager.findFragmentByTag(menuName);
							
							if (fragment == null)
								fragment = new MainFragment();
			
							int frameLayoutID = R.id.content_frame; 
								
							// A new or detached home fragment is simply added. One that is already
							// added is removed and added again in the same transaction, which puts
							// it back as the newest child of content_frame. Both paths add a back
							// stack entry, so Back reverses the move.
							if (!fragment.isAdded()) {
								t.add(frameLayoutID, fragment, menuName);
								t.addToBackStack(menuName);
							} else {
								t.remove(fragment);
								t.add(frameLayoutID, fragment, menuName);			
								t.addToBackStack(menuName);
							}					
							t.commit();
							
							((MainActivity) getActivity()).toggleViewProfile();
						}
					});
					
					dialog.show();					
				}
			}
		}); 		
	}

	/**
	 * Holds every view this screen uses. The phone rows and LogoutButton are set only in phone
	 * mode, the tablet fields only in tablet mode, and version in both; all others stay null.
	 */
	private class ViewHolder {
		TextView PageHeader;
		
		Button LogoutButton;
		TextView version;
		
		TableRow HelpMenuRow;
		TableRow AboutMenuRow;
		TableRow TellFriendsMenuRow;
		TableRow PushNotificationMenuRow;
		TableRow LoginSettingsMenuRow;
		
		//tablet
		TextView helpText;
		CheckBox pushNotificationCheckBox;
		CheckBox rememberPasswordCheckbox;
		CheckBox rememberUsernameCheckbox;
		
		ScrollView HelpTabContent;
		LinearLayout AboutTabContent;
		LinearLayout TellFriendsTabContent;
		LinearLayout pushNotificationsTabContent;
		LinearLayout loginTabContent;
		
		View HelpMenuItemLine;
		View AboutMenuItemLine;
		View TellFriendsMenuItemLine;
		View pushNotificationMenuItemLine;
		View loginMenuItemLine;
		
		RadioButton HelpMenuItem;
		RadioButton AboutMenuItem;
		RadioButton TellFriendsMenuItem;
		RadioButton pushNotificationMenuItem;
		RadioButton loginMenuItem;
		
		RadioGroup SettingsMenu;
	
		
		Button ContactButton,EmailButton,SmsButton,FacebookButton,TwitterButton, CopyLinkButton;
	}
	
	
	
	/**
	 * Builds the phone share sheet. The email goes to the configured address with the KEY126a
	 * text, and the SMS has no recipient and the KEY126b text. The feed and tweet entries reuse
	 * those same two texts.
	 */
	private void tellFriends() {
		String emailStr;
		String feedStr;
		String tweetStr;
				
		ActionSheetDialog1Model model = new ActionSheetDialog1Model();
		emailStr = getString(R.string.CONFIG_Email_Prefix) + getString(R.string.CONFIG_Email_Postfix);
		// Both texts get all three tokens replaced. The order differs between them, but the
		// results match because the tokens are distinct.
		feedStr = getString(R.string.KEY126a).replaceAll("xSITEx", getString(R.string.CONFIG_app_name_long));
		feedStr = feedStr.replaceAll("xLINKANGOOGLEx", ApplicationDataContext.applicationStoreLink);
		feedStr = feedStr.replaceAll("xLINKIOSx", ApplicationDataContext.applicationItunesLink);
		
		tweetStr = getString(R.string.KEY126b).replaceAll("xSITEx", getString(R.string.CONFIG_app_name_long));
		tweetStr = tweetStr.replaceAll("xLINKIOSx", ApplicationDataContext.applicationItunesLink);
		tweetStr = tweetStr.replaceAll("xLINKANGOOGLEx", ApplicationDataContext.applicationStoreLink);
		
		
		/* EMAIL */
		model.Email.To = emailStr;
		model.Email.Subject = "Subject";
		model.Email.Message = feedStr;
		
		/*SMS*/
		model.Sms.To = "";
		model.Sms.Message = tweetStr;
		
		/*FEED */
		model.Feed.Message = feedStr;
		/* TWEET */
		model.Tweet.Message = tweetStr;
		
		// Passes false where the tablet contact button passes true.
		AppDialogs.showActionSheetDialog1(getActivity(), model, mGaTracker, false);
	}
}
