/*
 * Binds the portrait menu header's widgets and switches it between login/register buttons and a
 * user profile panel, based on ApplicationUserContext. The constructor looks up the views and
 * fills name, rank, counts and badge from the shared userData. It routes both buttons to listeners
 * registered through the setters, then calls toggleProfileView to set visibility. No login is
 * performed here; clicks only notify the caller. toggleProfileView starts an avatar download when
 * no thumb is cached, and the completion callback caches the bitmap in userData.thumb and displays
 * it.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.async.ImageDownloadAsyncTask;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.utils.LogUtil;
import com.ralvoria.mary.utils.RankUtil;

public class MenuListFragmentViewHelperPort extends MenuListFragmentViewHelper implements ImageDownloadAsyncTask.IImageDownloadAsyncTaskListener{
	/**
	 * Used only as the log tag when an avatar download fails.
	 */
	private String TAG = "MenuListFragmentViewHelperPort extends MenuListFragmentViewHelper implements IImageDownloadAsyncTaskListener";
	
	View view;
	ImageView profilePicture;
	TextView nick;
	ImageView badge;
	TextView levelNum;
	TextView levelLabel;
	TextView currentLabel;
	TextView currentNum;
	TextView nextLabel;
	TextView nextNum;
	LinearLayout notLoginButtonContainer;
	LinearLayout userContainer;
	Button login;
	Button register;
	/**
	 * Optional callbacks, null until their setters run; each click handler checks for null, so
	 * clicks before registration do nothing.
	 */
	private OnLoginListener loginListener;
	private OnRegisterListener registerListener;

	/**
	 * Leaves every widget field null; only the two-argument constructor looks the views up.
	 */
	public MenuListFragmentViewHelperPort(Context context) {
		super(context);
	}

	/**
	 * The view must contain every id looked up below, because the widgets are used without null
	 * checks right after the lookups.
	 */
	@SuppressLint("UseValueOf")
	public MenuListFragmentViewHelperPort(final Context context, View view) {
		super(context);
		this.view = view;
		
		profilePicture = (ImageView) view.findViewById(R.id.profile_picture);
		nick = (TextView) view.findViewById(R.id.nick);
		badge = (ImageView) view.findViewById(R.id.badge);
		levelNum = (TextView) view.findViewById(R.id.level_num);
		levelLabel = (TextView) view.findViewById(R.id.level);
		currentLabel = (TextView) view.findViewById(R.id.current);
		currentNum = (TextView) view.findViewById(R.id.currentVal);
		nextLabel = (TextView) view.findViewById(R.id.next);
		nextNum = (TextView) view.findViewById(R.id.nextVal);

		notLoginButtonContainer = (LinearLayout) view.findViewById(R.id.profile_not_login_button_container);
		userContainer = (LinearLayout) view.findViewById(R.id.userContainer);
		
		login = (Button) view.findViewById(R.id.btn_login);
		register = (Button) view.findViewById(R.id.btn_register);
		
		
		// Fills the profile fields whether or not a session exists; toggleProfileView at the end
		// decides which container is visible.
		if (ApplicationUserContext.userData != null){
			nick.setText(ApplicationUserContext.userData.tuna_username);
			levelNum.setText(RankUtil.getCurrentRankName());
			
			if (ApplicationUserContext.userData.count_current != null){
				currentNum.setText(ApplicationUserContext.userData.count_current.toString());
			}else{
				currentNum.setText("0");
			}
			if (ApplicationUserContext.userData.count_next != null){
				nextNum.setText(ApplicationUserContext.userData.count_next.toString());
			}else{
				nextNum.setText("0");
			}
			
			badge.setBackgroundResource(RankUtil.getBadgeResourceID(new Integer(ApplicationUserContext.userData.rank), ApplicationUserContext.userData.isFemale() == false));
			
		}else{
			// The picture is not reset here; toggleProfileView below sets the placeholder in both
			// of its branches that apply when userData is null.
			nick.setText("");			
			levelNum.setText("");
			nextNum.setText("0");
			currentNum.setText("0");
		}
		
		
		// Both buttons only forward the click; the caller decides how to log in or register.
		login.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (loginListener != null)
					loginListener.onLogin();
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (registerListener != null)
					registerListener.onRegister();				
			}
		});
		
		
		toggleProfileView();
	}
	
	
	public void setOnLoginListener(OnLoginListener listener) {
		loginListener = listener;
	}
	
	public void setOnRegisterListener(OnRegisterListener listener) {
		registerListener = listener;
	}
	
	
    /**
     * The session id chooses the container. With a session and userData it refreshes the fields
     * and avatar. With a session but no userData it shows zeros and the placeholder. Without a
     * session it shows the two buttons and the placeholder.
     */
    @SuppressLint("UseValueOf")
	@Override
    public void toggleProfileView(){
        if (ApplicationUserContext.hasSessionId()){
        	notLoginButtonContainer.setVisibility(View.GONE);
        	userContainer.setVisibility(View.VISIBLE);
        	if (ApplicationUserContext.userData != null){
        		nick.setText(ApplicationUserContext.userData.tuna_username);
        		levelNum.setText(RankUtil.getCurrentRankName());
        		if (ApplicationUserContext.userData.count_current != null){
        			currentNum.setText(ApplicationUserContext.userData.count_current.toString());
        		}else{
        			currentNum.setText("0");
        		}
        		if (ApplicationUserContext.userData.count_next != null){
        			nextNum.setText(ApplicationUserContext.userData.count_next.toString());
        		}else{
        			nextNum.setText("0");
        		}
        		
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
        		nextNum.setText("0");
        		currentNum.setText("0");
				profilePicture.setImageResource(R.drawable.profile_picture_placeholer);
        	}
        	
            
        }else{
        	notLoginButtonContainer.setVisibility(View.VISIBLE);
        	userContainer.setVisibility(View.GONE);
        	// Resets the picture so a previous user's avatar is not left behind in the hidden
        	// panel.
        	profilePicture.setImageResource(R.drawable.profile_picture_placeholer);
        }
    }

	
	public interface OnLoginListener {
		void onLogin();
	}
	
	public interface OnRegisterListener {
		void onRegister();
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
		// The bitmap is cached in the shared userData, unless a logout has cleared it before the
		// download ended.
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
