/*
 * Binds the landscape menu header's widgets and switches it between a username/password login form
 * and a user profile panel, based on ApplicationUserContext. The constructor looks up the views,
 * fills name, rank, counts and badge from the shared userData, and wires forgot-password, password
 * login and Facebook login clicks. It ends by calling toggleProfileView so that visibility matches
 * the session. After a login finishes, the panel is refreshed through toggleProfileView and the
 * matching listener is told. When a signed-in user has an avatar URL but no cached thumb, the
 * avatar is downloaded and stored back into userData.thumb for later redraws.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.BaseLoginAsyncTask;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.data.FacebookLoginListener;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mary.utils.LogUtil;
import com.ralvoria.mary.utils.RankUtil;
import com.ralvoria.mobileportal.lib.Util.Dialogs;

public class MenuListFragmentViewHelperLand extends MenuListFragmentViewHelper implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener {
	
	/**
	 * Used only as the log tag when an avatar download fails.
	 */
	private String TAG = "MenuListFragmentViewHelperLand extends MenuListFragmentViewHelper implements IImageDownloadAsyncTaskListener";
	
	TextView currentLabel;
	TextView currentVal;
	TextView nextLabel;
	TextView nextVal;
	TextView loginUserNameLabel;
	EditText loginUserName;
	LinearLayout authenticationContainer;
	TextView forgotPass;
	EditText loginPassword;
	Button loginButton;
	Button loginFacebookButton;
	LinearLayout userContainer;
	ImageView profilePicture;
	ImageView badge;
	TextView levelNum;
	TextView welcomeMessage;
	TextView nick;
	TextView levelLabel;
	
	private View view;
	/**
	 * Optional callbacks, null until their setters run; each is read and null-checked when its
	 * event fires, so they can be set any time after construction.
	 */
	private OnForgotPassListener forgotPassListener; 
	private OnMenuLoginListener menuLoginListener;
	private OnMenuFacebookLoginListener menuFacebookLoginListener;		

	/**
	 * Leaves every widget field null; only the two-argument constructor looks the views up.
	 */
	public MenuListFragmentViewHelperLand(Context context) {
		super(context);
	}


	/**
	 * The view must contain every id looked up below, because the widgets are used without null
	 * checks right after the lookups.
	 */
	@SuppressLint("UseValueOf")
	public MenuListFragmentViewHelperLand(final Context context, View view) {
		super(context);
		this.view = view;
		
		
		currentLabel = (TextView) view.findViewById(R.id.current);
		currentVal = (TextView) view.findViewById(R.id.currentVal);
		nextLabel = (TextView) view.findViewById(R.id.next);
		nextVal = (TextView) view.findViewById(R.id.nextVal);
		loginUserNameLabel = (TextView) view.findViewById(R.id.login_user_name_label);
		loginUserName = (EditText) view.findViewById(R.id.login_user_name);
		authenticationContainer = (LinearLayout) view.findViewById(R.id.authenticationContainer);
		forgotPass = (TextView) view.findViewById(R.id.forgot_pass);
		loginPassword = (EditText) view.findViewById(R.id.login_password);
		loginButton = (Button) view.findViewById(R.id.login_button);
		loginFacebookButton = (Button) view.findViewById(R.id.login_facebook_button);
		userContainer = (LinearLayout) view.findViewById(R.id.userContainer);
		profilePicture = (ImageView) view.findViewById(R.id.profile_picture);
		badge = (ImageView) view.findViewById(R.id.badge);
		levelNum = (TextView) view.findViewById(R.id.level_num);
		welcomeMessage = (TextView) view.findViewById(R.id.welcome_message);
		nick = (TextView) view.findViewById(R.id.nick);
			
		// Fills the profile fields whether or not a session exists; toggleProfileView at the end
		// decides which container is actually visible.
		if (ApplicationUserContext.userData != null) {
			nick.setText(ApplicationUserContext.userData.tuna_username);
			// A missing rank shows "0" instead of a rank name, and the badge below is left
			// unchanged.
			if (ApplicationUserContext.userData.rank != null){
				levelNum.setText(RankUtil.getCurrentRankName());
			}else{
				levelNum.setText("0");
			}
			if (ApplicationUserContext.userData.count_current != null){
				currentVal.setText(ApplicationUserContext.userData.count_current.toString());
			}else{
				currentVal.setText("0");
			}
			if (ApplicationUserContext.userData.count_next != null){
				nextVal.setText(ApplicationUserContext.userData.count_next.toString());
			}else{
				nextVal.setText("0");
			}
			if (ApplicationUserContext.userData.rank != null)
				badge.setBackgroundResource(RankUtil.getBadgeResourceID(new Integer(ApplicationUserContext.userData.rank), ApplicationUserContext.userData.isFemale() == false));
		}else{
			nick.setText("");
			levelNum.setText("");
			nextVal.setText("0");
			currentVal.setText("0");
			levelNum.setText("0");
			profilePicture.setImageResource(R.drawable.profile_picture_placeholer);
		}
		
			
		// The dialog opens first, and the listener is then told only if one is registered.
		forgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDialogs.showForgotPasswordDialog(context);
				
				if (forgotPassListener != null)
					forgotPassListener.onForgotPass();			
			}
		});
		// Wraps the label's existing text in parentheses with a leading space, e.g. "Forgot"
		// becomes " (Forgot)".
		forgotPass.setText(" ("+forgotPass.getText().toString()+")");
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection no login task is created; a message dialog is shown
				// instead.
				if (!ApplicationDataContext.isInternetConnection()) {
					Dialogs.showMessageDialogV1(context, context.getString(R.string.KEY172)); 
				}else {
					// The username and password are read at click time, and each click starts a
					// new task.
					new LoginTask(loginUserName.getText().toString(), loginPassword.getText().toString(), context).execute();
				}							
			}
		});
		
		
		loginFacebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// A fresh FacebookData is made per click; its completion callback refreshes the
				// panel without checking for a session first.
				FacebookData facebookData = new FacebookData(context);
				facebookData.setFacebookLoginListener(new FacebookLoginListener() {
					@Override
					public void onFacebookLoginCompleted(LoginResponseModel response) {
						toggleProfileView();
						if (menuFacebookLoginListener != null)
							menuFacebookLoginListener.onMenuFacebookLogin();										
					}
					
					// The token callback is intentionally empty; only the completed login response
					// matters here.
					@Override
					public void onCreatedTokenLoaded(String token) {}
				});
				
				facebookData.Login();							
			}
		});
		
		// Sets the initial container visibility and starts an avatar download if one is needed.
		toggleProfileView();
	}
	
	
	public void setOnForgotPassListener(OnForgotPassListener listener) {
		forgotPassListener = listener;
	}
	
	public void setOnMenuLoginListener(OnMenuLoginListener listener) {
		menuLoginListener = listener;
	}
	
	public void setOnMenuFacebookLoginListener(OnMenuFacebookLoginListener listener) {
		menuFacebookLoginListener = listener;
	}
	
	
    /**
     * The session id chooses the container. With a session and userData it refreshes every field
     * and the avatar. With a session but no userData it shows zeros and the placeholder. With no
     * session it shows the login form, prefilled only from remembered credentials.
     */
    @SuppressLint("UseValueOf")
	@Override
    public void toggleProfileView(){
        if (ApplicationUserContext.hasSessionId()){
        	authenticationContainer.setVisibility(View.GONE);
        	userContainer.setVisibility(View.VISIBLE);
        	if (ApplicationUserContext.userData != null){
        		nick.setText(ApplicationUserContext.userData.tuna_username);
        		if (ApplicationUserContext.userData.rank != null){
        			levelNum.setText(RankUtil.getCurrentRankName());
        		}else{
        			levelNum.setText("0");
        		}
        		if (ApplicationUserContext.userData.count_current != null){
        			currentVal.setText(ApplicationUserContext.userData.count_current.toString());
        		}else{
        			currentVal.setText("0");
        		}
        		if (ApplicationUserContext.userData.count_next != null){
        			nextVal.setText(ApplicationUserContext.userData.count_next.toString());
        		}else{
        			nextVal.setText("0");
        		}
        		
        		if (ApplicationUserContext.userData.rank != null)
        			badge.setBackgroundResource(RankUtil.getBadgeResourceID(new Integer(ApplicationUserContext.userData.rank), ApplicationUserContext.userData.isFemale() == false));
        		
        		// A download starts only when no bitmap is cached and an avatar URL exists; the
        		// picture is set later in onImageDownloadAsyncTaskEnded.
        		if (ApplicationUserContext.userData.thumb == null && ApplicationUserContext.userData.avatar!=null){
        			new ImageDownloadAsyncTask(this,null).execute(ApplicationUserContext.userData.avatar);
        		}
        			            		
        		// A cached thumb is shown at once, with no download.
        		if (ApplicationUserContext.userData.thumb != null)
        			profilePicture.setImageBitmap(ApplicationUserContext.userData.thumb);
        		
        	}else{
        		nick.setText("");
        		levelNum.setText("");
        		nextVal.setText("0");
        		currentVal.setText("0");
				levelNum.setText("0");
				profilePicture.setImageResource(R.drawable.profile_picture_placeholer);
        	}
        	
            
        }else{
        	authenticationContainer.setVisibility(View.VISIBLE);
        	userContainer.setVisibility(View.GONE);
        	// Resets the picture so a previous user's avatar is not left behind in the hidden
        	// panel.
        	profilePicture.setImageResource(R.drawable.profile_picture_placeholer);
        	
        	// Fields are cleared when not remembered, so text typed before an earlier login does
        	// not stay.
        	if(ApplicationUserContext.getRememberUsername()) {
        		loginUserName.setText(ApplicationUserContext.getUsername());		
			}else{
				loginUserName.setText("");
			}
			if(ApplicationUserContext.getRememberPass()) {
				loginPassword.setText(ApplicationUserContext.getPass());		
			}else{
				loginPassword.setText("");
			}
        }
    }

	
	public interface OnForgotPassListener {
		void onForgotPass();
	}
	
	/**
	 * Fired after every password login attempt, whether or not it produced a session.
	 */
	public interface OnMenuLoginListener {
		void onMenuLogin();
	}
	
	/**
	 * Fired only from the Facebook completion callback, after the panel has been refreshed.
	 */
	public interface OnMenuFacebookLoginListener {
		void onMenuFacebookLogin();
	}
	
	/**
	 * Runs the password login. Once the base class has handled the result, the panel is switched
	 * to the profile view only if a session now exists, and the listener is notified in either
	 * case.
	 */
	private class LoginTask extends BaseLoginAsyncTask{
		public LoginTask(String uname, String pass, Context context) {
			super(uname, pass, context);
		}
		
		protected void onPostExecute(LoginResponseModel result) {
			super.onPostExecute(result);
			
			if (ApplicationUserContext.hasSessionId())
				toggleProfileView();
			
			if (menuLoginListener != null)
				menuLoginListener.onMenuLogin();
		};
		
	}


	/**
	 * No progress indicator; the start of a download is ignored.
	 */
	@Override
	public void onImageDownloadAsyncTaskStart() {		
	}


	/**
	 * Completion callback for the avatar download started in toggleProfileView.
	 */
	@Override
	public void onImageDownloadAsyncTaskEnded(Bitmap result, Object taskData) {
		// The bitmap is kept in the shared userData, unless a logout has cleared it before the
		// download finished.
		if (ApplicationUserContext.userData != null)
			ApplicationUserContext.userData.thumb = result;
        profilePicture.setImageBitmap(result);
	}


	/**
	 * Only the message is logged; the picture keeps whatever it was showing.
	 */
	@Override
	public void onImageDownloadAsyncTaskError(Exception exception) {
		new LogUtil().error(TAG, exception.getMessage());		
	}
}
