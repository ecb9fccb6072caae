/*
 * Hosts the sliding-menu home screen and keeps its menu and action bar in step with the login
 * state. onCreate sets up the analytics tracker and picks a tablet or phone view helper. onResume
 * fetches the menu's view helper once, registers this activity for its login, register,
 * forgot-password and Facebook callbacks, and refreshes the profile and auth views. Login and
 * register are opened either as activities for result or, on tablets, as a LoginFragment in
 * content_frame, and each successful return refreshes the same views. The static instance field
 * holds the most recently created MainActivity.
 */
package com.ralvoria.mary.activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.facebook.Session;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.fragment.LoginFragment;
import com.ralvoria.mary.fragment.MenuListFragment;
import com.ralvoria.mary.fragment.MenuListFragmentViewHelper;
import com.ralvoria.mary.fragment.MenuListFragmentViewHelperLand;
import com.ralvoria.mary.fragment.MenuListFragmentViewHelperPort;
import com.ralvoria.mary.menu.MenuEnumLand;
import com.ralvoria.mary.menu.MenuEnumPort;
import com.ralvoria.mary.menu.MenuHelper;
import com.ralvoria.mobileportal.lib.Util.DeviceUtil;
import com.ralvoria.mobileportal.lib.activity.IViewHelper;
import com.ralvoria.mobileportal.lib.constant.RequestCodes;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends BaseAnimationSlidingFragmentActivity implements MenuListFragmentViewHelperPort.OnLoginListener, MenuListFragmentViewHelperPort.OnRegisterListener,
		MenuListFragmentViewHelperLand.OnForgotPassListener, MenuListFragmentViewHelperLand.OnMenuLoginListener, MenuListFragmentViewHelperLand.OnMenuFacebookLoginListener, LoginFragment.OnLoginListener {
    // Google Analytics settings
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
	private AtomicInteger msgId = new AtomicInteger();
	// this will close the menu when user press backbutton
	private boolean backPressed;
	/**
	 * Taken from MenuListFragment in onResume and kept once it is non-null.
	 */
	MenuListFragmentViewHelper menuListFragmentViewHelper;
	/**
	 * Set to this activity in onCreate.
	 */
	public static MainActivity instance;
	IViewHelper vieHelper;
	/**
	 * Tag of the most recently attached fragment, sent as the menu key when login is opened.
	 */
	String current_fragmentag;

	@Override
	public boolean onSearchRequested() {
		AppDialogs.showSearchDialog(MainActivity.this, new String());
		// Shows the app's search dialog and still lets the default search handling run.
		return super.onSearchRequested();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook session receives the result only when one is active.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		// RequestCodes.LOGIN is the login request (openLogin, onLogin) and REGISTER the register request
		// (goToRegister, onRegister). On success the profile and auth views refresh first, then a
		// returned menu_key opens that menu entry.
		if (resultCode == RESULT_OK && (RequestCodes.LOGIN == requestCode || RequestCodes.REGISTER == requestCode)) {
			if (menuListFragmentViewHelper != null) {
				menuListFragmentViewHelper.toggleProfileView();
			}
			getVieHelper().toggleAuthView();
			if(data.getExtras().getString("menu_key") != null){
				MenuHelper.replaceFragmentWith(data.getExtras().getString("menu_key"));
			}
			
		}
	}

	public void toggleViewProfile() {
		if (menuListFragmentViewHelper != null) {
			menuListFragmentViewHelper.toggleProfileView();
		}
	}

	public void toggleMenu(View view) {
		// Toggle the menu using the toggle() method. This method shows/hides
		// the menu depending on the current state.
		if (ApplicationDataContext.allowGA_MainFragment) {
			// A non-empty session id counts as signed in and sends the _05 event; a null or empty
			// id sends the _06 event.
			if (ApplicationUserContext.getSessionId() != null && !"".equals(ApplicationUserContext.getSessionId())){
				mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_05_B1_OpenMenu", 1L);
			}else{
				mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_06_B1_OpenMenu", 1L);
			}
			
		}
		toggle();
	}

	@Override
	public void onBackPressed() {
		// The first back press vibrates and toggles the menu; the flag is not cleared here, so
		// every later press goes to the default back handling.
		if (!backPressed) {
			backPressed = true;
			DeviceUtil.exitVibrateNotification(this);
			toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		 
		mGaInstance = GoogleAnalytics.getInstance(this);
        mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		// The helper chosen here decides what toggleAuthView does, and getVieHelper casts it to
		// MainActivityViewHelperBase.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			vieHelper = new MainActivityViewHelperLand(this);
		} else {
			vieHelper = new MainActivityViewHelperPort(this);
		}

	}

	public MainActivity() {
		// Scales the canvas about its centre from 0.75 when closed to 1.0 when fully open; for
		// example, percentOpen 0.5 gives 0.5 * 0.25 + 0.75 = 0.875.
		super(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The helper and its listeners are set up once; later resumes only refresh the profile and
		// auth views.
		if (menuListFragmentViewHelper == null) {

			menuListFragmentViewHelper = MenuListFragment.getViewHelper();

			// The helper is either the portrait or the landscape type, and each registers only the
			// callbacks its interface offers.
			if (menuListFragmentViewHelper != null && menuListFragmentViewHelper instanceof MenuListFragmentViewHelperPort) {
				((MenuListFragmentViewHelperPort) menuListFragmentViewHelper).setOnLoginListener(this);
				((MenuListFragmentViewHelperPort) menuListFragmentViewHelper).setOnRegisterListener(this);
			}

			if (menuListFragmentViewHelper != null && menuListFragmentViewHelper instanceof MenuListFragmentViewHelperLand) {
				((MenuListFragmentViewHelperLand) menuListFragmentViewHelper).setOnForgotPassListener(this);
				((MenuListFragmentViewHelperLand) menuListFragmentViewHelper).setOnMenuLoginListener(this);
				((MenuListFragmentViewHelperLand) menuListFragmentViewHelper).setOnMenuFacebookLoginListener(this);
			}

		}

		menuListFragmentViewHelper.toggleProfileView();
		getVieHelper().toggleAuthView();

	}
	
    public void openLogin(View view) {
    	
    	// On tablets LoginFragment goes into content_frame, with the current fragment tag as menu
    	// key or "NFB" when there is none. Other devices start WelcomeActivity for request LOGIN.
    	if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) 
    	{
    		FragmentManager fragmentManager = getSupportFragmentManager();
    		FragmentTransaction t = fragmentManager.beginTransaction();
    		LoginFragment fragment = new LoginFragment();
    		if (!TextUtils.isEmpty(current_fragmentag)){
    			Bundle bundle = new Bundle();
    			bundle.putString("menu_key" , current_fragmentag);
    			fragment.setArguments(bundle);
    		}else{
    			Bundle bundle = new Bundle();
    			bundle.putString("menu_key" , "NFB");
    			fragment.setArguments(bundle);
    		}
    		if (fragment .isAdded()) { // if the fragment is already in container
    			t.show(fragment);
            } else { // fragment needs to be added to frame container           
            	t.replace(R.id.content_frame, fragment ,"login_fragment");
            }
    		// Complete the changes added above
            t.commit();		
		}
		else {
			// With no fragment attached yet, current_fragmentag is null and the extra carries
			// null.
			Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
			intent.putExtra("menu_key", current_fragmentag);
			startActivityForResult(intent, RequestCodes.LOGIN);
		}
    }
    
    /**
     * Both this and onRegister start RegisterLandActivity under REGISTER, so one success path in
     * onActivityResult serves both.
     */
    public void goToRegister(View view) {
    	
			Intent intent = new Intent(MainActivity.this, RegisterLandActivity.class);
			startActivityForResult(intent, RequestCodes.REGISTER);
		
    }

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Every attach overwrites the tag; a LoginFragment also gets this activity as its
		// listener, so its onLogined call refreshes the views here.
		current_fragmentag = fragment.getTag();
		if (fragment instanceof LoginFragment) {
			((LoginFragment)fragment).setOnLoginListener(this);
		}
	}


	public void logout(View view) {
		// Only confirming the dialog clears the session id, then refreshes the profile and auth
		// views and returns to the home entry.
		AppDialogs.showLogoutDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationUserContext.clearSessionId();
				menuListFragmentViewHelper.toggleProfileView();
				getVieHelper().toggleAuthView();
				new MenuHelper(MainActivity.this).toggleHome();
			}
		});
	}

	public MainActivityViewHelperBase getVieHelper() {
		return (MainActivityViewHelperBase) vieHelper;
	}

	@Override
	public void onLogin() {
		// No menu_key extra is passed here, unlike openLogin.
		Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
		startActivityForResult(intent, RequestCodes.LOGIN);
	}

	@Override
	public void onRegister() {
		Intent intent = new Intent(MainActivity.this, RegisterLandActivity.class);
		startActivityForResult(intent, RequestCodes.REGISTER);
	}

	@Override
	public void onForgotPass() {
	}

	@Override
	public void onMenuLogin() {
		// The landscape enum name is used on tablets and the portrait one otherwise; the name is
		// the tag used to find the settings fragment to refresh.
		String menuName = MenuEnumLand.SETTINGS.name();
		if (ApplicationDataContext.DEVICE_MODE != DeviceMode.TABLET) {
			menuName = MenuEnumPort.SETTINGS.name();

		}
		getVieHelper().toggleAuthView();

		// A failed lookup is printed and ignored, so the auth view toggled above stays as it is.
		try {

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentByTag(menuName);
			if (fragment instanceof BaseConcreteFragment) {
				((BaseConcreteFragment) fragment).refresViews();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMenuFacebookLogin() {
		getVieHelper().toggleAuthView();
	}

	@Override
	public void onLogined() {
		getVieHelper().toggleAuthView();
		menuListFragmentViewHelper.toggleProfileView();
		
	}


}
