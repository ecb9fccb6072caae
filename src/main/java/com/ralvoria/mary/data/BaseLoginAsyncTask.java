/*
 * Logs a user in with a user name and password and stores the resulting session in
 * ApplicationUserContext. onPreExecute shows a progress dialog, doInBackground fills a fresh Meta
 * through ServiceData.login, and onPostExecute reads both the response and that Meta to store the
 * session or pick an error message. Subclasses override onPostExecute, call super first, then
 * branch on success.
 */
package com.ralvoria.mary.data;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.model.Meta;

/** Base login task; stores the session on success and shows an error dialog otherwise.
 */
public class BaseLoginAsyncTask extends AsyncTask<Void, LoginResponseModel, LoginResponseModel>{

 
	/**
	 * Filled by the service during doInBackground and read on the main thread in onPostExecute to
	 * choose the error text.
	 */
	Meta meta;
	Dialog dialog;
	Context context;
	String mUserName;
	String mPassword;
	/**
	 * True only after the session, user data and login name (and the password, when it is to be
	 * remembered) are stored. Subclasses read it after calling super.onPostExecute.
	 */
	protected boolean success = false;
	
	public BaseLoginAsyncTask(String uname,String pass,Context context){
		this.mUserName = uname;
		this.mPassword = pass;
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown on the main thread before the background work starts and dismissed at the top of
		// onPostExecute.
		dialog = Dialogs.showProgressDialog(context,BaseApplication.getAppInstance().getString(R.string.KEY62a));
		 
	}
	
	@Override
	protected LoginResponseModel doInBackground(Void... params) {
		LoginResponseModel result = null;
		// A new Meta per run, so error details from an earlier login are never reused.
		meta =  new Meta(); 
		ServiceData service = new ServiceData(context.getApplicationContext());
		try {
			// Any exception is printed and swallowed, leaving result null, which onPostExecute
			// handles as a failed login.
			result = service.login(context, mUserName, mPassword, meta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return result;
	}
	
	@Override
	protected void onPostExecute(LoginResponseModel result) {
		super.onPostExecute(result);
		
		if(dialog!=null)
		{
			dialog.hide();
			dialog.dismiss();
		}
		
		// A true status with a null or empty session falls through both branches: nothing is
		// stored, no dialog appears and success stays false.
		if(result != null && result.status== true )
		{
			if(result != null && result.session != null && !result.session.isEmpty())
			{
				ApplicationUserContext.setSessionId(result.session);
				ApplicationUserContext.saveUserData(result.user);
				
				// The password is kept only while the remember-password setting is on.
				if (ApplicationUserContext.getRememberPass())
					ApplicationUserContext.setPass(mPassword);
				else
					ApplicationUserContext.clearPassword();
				ApplicationUserContext.setUsername(mUserName);
				success = true;
			}
		}
		else
		{
			ApplicationUserContext.userData = null;
			
			// Because && binds tighter than ||, this is true when meta is null or when status,
			// Code and ErrorDetail are all null.
			if(meta == null || meta.status == null  && meta.Code == null && meta.ErrorDetail==null){
				Dialogs.showMessageDialogV1(context,context.getString(R.string.KEY133a));

			}else if(meta.Code != null && meta.Code ==101){
				if(meta.ErrorDetail!=null && !meta.ErrorDetail.isEmpty()){
					Dialogs.showMessageDialogV1(context, meta.ErrorDetail);
				}else
					Dialogs.showMessageDialogV1(context,context.getString(R.string.KEY133a));
			}else{
				Dialogs.showMessageDialogV1(context,context.getString(R.string.KEY133a));
			}
			
		}
		
		
	}

}
