/*
 * Runs a Facebook login with the Facebook SDK Session and exchanges the Facebook access token for
 * an app session, and can post a message to the user's feed. Login opens or reopens the active
 * session with statusCallback; on OPENED the callback hands the token to the listener, then starts
 * FacebookLoginTask, which calls ServiceData.facebookLogin off the main thread and, on the main
 * thread, stores the session and user data before notifying the listener. publishStory uses the
 * same listener field to retry itself after a login, so it replaces any listener set before.
 * mContext must be an Activity for Login, OpenActiveSession and publishing, since it is cast to
 * one.
 */
package com.ralvoria.mary.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.exception.DeserializationException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookData {

	private final String TAG = "FacebookData";
	private Context mContext;
	/**
	 * Called with the token once the session opens and with the response after the app session is
	 * stored; may be null, in which case both calls are skipped.
	 */
	private FacebookLoginListener mFacebookLoginListener;
	
	public void setFacebookLoginListener(FacebookLoginListener aFacebookLoginListener)
	{ mFacebookLoginListener = aFacebookLoginListener; }

	public FacebookData(Context ctx)
	{
		this.mContext = ctx;
	}
	
	/**
	 * Carries exceptions from doInBackground to onPostExecute in its fields, since only the result
	 * crosses between the two threads.
	 */
	private class FacebookLoginTask extends AsyncTask<String, Void, LoginResponseModel>{

		Context	mContext;
DeserializationException jsonException;
Dialog mDialog;
Exception exception;
		
		public FacebookLoginTask(Context ctx){
			this.mContext = ctx;
		}
		
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected LoginResponseModel doInBackground(String... params) {
			
			String facebookToken = params[0];
			LoginResponseModel result = null;
			ServiceData serviceData = new ServiceData(mContext);
			try {
				// The DeserializationException catch is listed before the general one, so a parse
				// failure keeps its shortMessage for the toast.
				result = serviceData.facebookLogin(mContext, facebookToken);
			} 
			catch (DeserializationException e) 
			{
				e.printStackTrace();
				jsonException = e;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				exception = e;
			}
	 
			return result;
		}
		
		@Override
		protected void onPostExecute(LoginResponseModel result) {
			
			super.onPostExecute(result);
			
			if(mDialog!=null){mDialog.hide();mDialog.dismiss();}
			
			String mess;
			Toast customtoast;
			
			// Branches are checked in priority order: parse error, other exception, non-empty
			// session, then the generic KEY133a message.
			if(jsonException != null)
			{
				// The toast text is padded with newlines and centred, for example a blank line,
				// the app name, the parse message, then a blank line.
				mess = "\n"+ BaseApplication.getAppInstance().getApplicationContext().getString(R.string.CONFIG_app_name_long)+"\n"+jsonException.shortMessage+"\n" ;
				customtoast = Toast.makeText(BaseApplication.getAppInstance().getApplicationContext(),mess,Toast.LENGTH_LONG);
				customtoast.setGravity(Gravity.CENTER, 0, 0);
				customtoast.show();
			}
			else if (exception != null)
			{
				mess = "\n"+ BaseApplication.getAppInstance().getApplicationContext().getString(R.string.CONFIG_app_name_long);
				mess += "\n"+ BaseApplication.getAppInstance().getApplicationContext().getString(R.string.KEY181)+"\n" ;
				customtoast = Toast.makeText(BaseApplication.getAppInstance().getApplicationContext(),mess,Toast.LENGTH_LONG);
				customtoast.setGravity(Gravity.CENTER, 0, 0);
				customtoast.show();
			} 
			else if(result != null && ! TextUtils.isEmpty(result.session)) 
			{
				// The session and user are stored before the listener runs, so a listener such as
				// the one in publishStory can rely on them.
				ApplicationUserContext.setSessionId(result.session);
				ApplicationUserContext.saveUserData(result.user);
				if(mFacebookLoginListener != null)
					mFacebookLoginListener.onFacebookLoginCompleted(result);
			}
			else
			{
				mess = "\n"+ BaseApplication.getAppInstance().getApplicationContext().getString(R.string.KEY133a)+"\n" ;
				customtoast = Toast.makeText(BaseApplication.getAppInstance().getApplicationContext(),mess,Toast.LENGTH_LONG);
				customtoast.setGravity(Gravity.CENTER, 0, 0);
				customtoast.show();
			} 
		}
		
	}
	
	private class FacebookSessionStatusCallback implements Session.StatusCallback 
	{

		@Override
		public void call(Session session, SessionState state,Exception exception) {

			// Only OPENED and CLOSED_LOGIN_FAILED act; every other session state is ignored.
			if (state == SessionState.OPENED) 
			{
				String facebookToken = session.getAccessToken();
				if(mFacebookLoginListener != null)
					mFacebookLoginListener.onCreatedTokenLoaded(facebookToken);
				
				// The token is passed to the listener first, then exchanged for an app session on
				// a background task.
				new FacebookLoginTask(mContext).execute(facebookToken);
				
			} 
			else if(state == SessionState.CLOSED_LOGIN_FAILED)
			{
				Dialogs.showMessageDialogV1(mContext,mContext.getString(R.string.KEY133a));
			}
			
		}
		
	}
	
	
	private Session.StatusCallback statusCallback = new FacebookSessionStatusCallback();
	
	/**
	 * A session that is neither opened nor closed, such as a newly created one, is opened for
	 * read; an opened or closed session goes through openActiveSession with the login UI allowed.
	 */
	public void Login()
	{
		Session session = Session.getActiveSession();
	    if (session == null) 
	    { session = new Session(mContext); Session.setActiveSession(session); }
	 
	    if (!session.isOpened() && !session.isClosed()) 
	    { session.openForRead(new Session.OpenRequest((Activity)mContext).setCallback(statusCallback)); } 
	    else 
	    {  Session.openActiveSession((Activity)mContext, true, statusCallback); }	
	}
	
	/**
	 * Closing also clears the cached token, so the next Login has to authorise again.
	 */
	public void Logout()
	{
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) 
		{ session.closeAndClearTokenInformation(); }
	}
	
	public void OpenActiveSession()
	{ Session.openActiveSession((Activity) mContext, true, statusCallback); }
	
	/**
	 * Permissions that publishStory requires before it posts.
	 */
	private final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	public void publishStory() {
	    Session session = Session.getActiveSession();

	    // With no session, a listener is installed that calls publishStory again after the app
	    // login completes, then Login starts the flow.
	    if (session == null) 
	    {
	    	this.setFacebookLoginListener(new FacebookLoginListener() {
				
				@Override
				public void onFacebookLoginCompleted(LoginResponseModel model) { publishStory(); }
				
				@Override
				public void onCreatedTokenLoaded(String authToken) { }
			});
	    	
	    	Login();
	    	
	    }
	    else if(!session.isOpened())
	    {
	    	OpenActiveSession();
	    }
	    else {
	        List<String> permissions = session.getPermissions();
	        // When publish_actions is missing, a permission request is made and the method returns
	        // without posting; nothing here posts again once it is granted.
	        if (!isSubsetOf(PERMISSIONS, permissions)) 
	        {
	            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
	                    (Activity) mContext,PERMISSIONS);
	            session.requestNewPublishPermissions(newPermissionsRequest);
	            return;
	        }

	        Bundle postParams = new Bundle();
	        String fbMess = mContext.getString(R.string.KEY126a);
	        // replaceAll reads its first argument as a regex and the replacement text with special
	        // meaning for dollar signs and backslashes, so the app name and links are subject to
	        // those rules.
	        fbMess = fbMess.replaceAll("xSITEx",mContext.getString(R.string.CONFIG_app_name_long));
	        fbMess = fbMess.replaceAll("xLINKIOSx",ApplicationDataContext.applicationItunesLink);
	        fbMess = fbMess.replaceAll("xLINKANGOOGLEx",ApplicationDataContext.applicationStoreLink);
	        // The message is wrapped in double quotes, so Hello becomes "Hello" in the post.
	        postParams.putString("message",String.format("\"%s\"", fbMess));
	        
	        Request.Callback callback = new Request.Callback() {
	            @Override
	            public void onCompleted(Response response) {
	                String postId = null;
	                try {
	                    // A missing graph object or id is caught here and leaves postId null; the
	                    // error check below decides what is logged.
	                    postId = response.getGraphObject().getInnerJSONObject().getString("id");
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                FacebookRequestError error = response.getError();
	                if (error != null) {
	                	Log.e(TAG,"" + error);
	                    
	                } else {
	                	Log.i(TAG,"" + postId);
	                }
	            }
	        };

	        Request request = new Request(session, "me/feed", postParams,HttpMethod.POST, callback);

	        RequestAsyncTask task = new RequestAsyncTask(request);
	        task.execute(); //Execution of the Async Task
	        
	    }
	}
	/**
	 * Returns true when every item of subset is in superset, so an empty subset gives true; for
	 * example publish_actions against a list holding only email gives false.
	 */
	private boolean isSubsetOf(Collection<String> subset,Collection<String> superset) 
	{
	    for (String string : subset) { if (!superset.contains(string)) { return false; } }
	    return true;
	}	
	
}
