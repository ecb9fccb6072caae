/*
 * Sends a RegisterModel to the shared ApplicationDataContext.serviceData off the main thread with
 * a progress dialog, then shows a popup on the main thread. A fresh Meta is filled by the service
 * and read in onPostExecute: a false status means failure, and when the response carries
 * errorMessages each form field on a RegisterLandActivity is marked red or reset. Any other
 * outcome with a response shows a success popup that then logs in with the username and password
 * from the model. A null response, from an exception or from the service, shows the generic KEY181
 * popup.
 */
package com.ralvoria.mary.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import com.google.analytics.tracking.android.Log;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.models.RegisterModel;
import com.ralvoria.mary.models.RegisterResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.model.Meta;

/**
 * Registers a new user and marks the fields reported as invalid on the register page.
 */
public class RegisterTask extends AsyncTask<Void, RegisterResponseModel, RegisterResponseModel> 
{
	
	/**
	 * Used for strings and popups, and cast to RegisterLandActivity when fields are marked.
	 */
	Context mContext;
	Dialog progressDialog;
	/**
	 * Its username and password are reused for the automatic login after a successful
	 * registration.
	 */
	RegisterModel mModel;
	/**
	 * Created in doInBackground and filled by registerUser; its status decides which branch
	 * onPostExecute takes.
	 */
	Meta meta;
	
	public RegisterTask(Context ctx,RegisterModel model){
		mContext = ctx;
		mModel = model;
		 
	}

	@Override
	protected void onPreExecute() {
		progressDialog = Dialogs.showProgressDialog(mContext);
		super.onPreExecute();
	}
	
	@Override
	protected RegisterResponseModel doInBackground(Void... params) {
		RegisterResponseModel result = null;
		// A new Meta for each run, so a status from an earlier registration is never read.
		meta = new Meta();
		try {  
			// The user name is logged only when allowLocalLog is on.
			if(ApplicationDataContext.allowLocalLog) Log.i("REGISTER REQUEST : "+mModel.username);
			result =  ApplicationDataContext.serviceData.registerUser(mModel, meta);

		} catch (Exception e) {
			e.printStackTrace();
			// A failed call is treated like an empty response and ends in the KEY181 popup.
			result = null;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(RegisterResponseModel result) {
		super.onPostExecute(result);
		if(progressDialog!=null)
		{
			progressDialog.hide();
			progressDialog.dismiss();
		}
		// status is compared only when non-null, so a null status is handled like success and
		// falls to the else branch.
		if(meta!=null && meta.status != null && meta.status == false)
		{
			// A false status with a null result or no errorMessages shows the generic KEY181.
			if(result != null && result.errorMessages != null)
			{
				//show error
				AppDialogs.showBlackPopup(mContext, "\n"+mContext.getString(R.string.KEY116a)+"\n", "");
				validateFields(result);
			}
			else
				AppDialogs.showBlackPopup(mContext, "\n     "+mContext.getString(R.string.KEY181)+"     \n", "");
			
		}
		else
		{
			// With a null or true status, a null result still shows KEY181; only a non-null result
			// goes on to the automatic login.
			if(result == null)
			{
				AppDialogs.showBlackPopup(mContext, "\n     "+mContext.getString(R.string.KEY181)+"     \n", "");
			}
			else if(result != null)
			{
				if(ApplicationDataContext.allowLocalLog) Log.i("REGISTER RESPONSE : "+result.toJson());
				//close dialog and login automatically 
				AppDialogs.showBlackPopupThenLogin(mContext, mContext.getString(R.string.KEY63), "", mModel.username, mModel.password);
			}
		}
	}
	
	/**
	 * Does nothing unless mContext is a RegisterLandActivity and errorMessages is set. For each
	 * field a non-null message sets the attention frame, the error text and red text, while a null
	 * message restores the normal frame, empty error text and black text, so a field fixed since
	 * the last try is cleared. Each view is touched only when present in the view holder.
	 */
	private void validateFields(RegisterResponseModel result)
	{
		if(mContext instanceof RegisterLandActivity && result.errorMessages!=null)	
		{
			// errMessage collects one HTML entry per failing field, for example a taken user name
			// adds "* " plus the KEY204 label, " :taken" and two line breaks.
			String errMessage = "",errTotal;
			RegisterLandActivity registerPage = (RegisterLandActivity) mContext;
			//username
			if(result.errorMessages.username != null)
			{
				if(registerPage.mViewHolder.usernameFrame != null)registerPage.mViewHolder.usernameFrame.setBackgroundResource(R.drawable.frame_colored_rounded_1);
				if(registerPage.mViewHolder.usernameError != null)registerPage.mViewHolder.usernameError.setText(result.errorMessages.username);
				if(registerPage.mViewHolder.username != null)registerPage.mViewHolder.username.setTextColor(Color.RED);
				errMessage += "* "+mContext.getString(R.string.KEY204)+" :"+result.errorMessages.username+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.usernameFrame != null)registerPage.mViewHolder.usernameFrame.setBackgroundResource(R.drawable.frame_colored_rounded_2);
				if(registerPage.mViewHolder.usernameError != null)registerPage.mViewHolder.usernameError.setText("");
				if(registerPage.mViewHolder.username != null)registerPage.mViewHolder.username.setTextColor(Color.BLACK);
			}
			//email
			if(result.errorMessages.email != null)
			{
				if(registerPage.mViewHolder.emailFrame != null)registerPage.mViewHolder.emailFrame.setBackgroundResource(R.drawable.frame_colored_rounded_1);
				if(registerPage.mViewHolder.emailError != null)registerPage.mViewHolder.emailError.setText(result.errorMessages.email);
				if(registerPage.mViewHolder.email != null)registerPage.mViewHolder.email.setTextColor(Color.RED);
				errMessage += "* "+mContext.getString(R.string.KEY205)+" :"+result.errorMessages.email+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.emailFrame != null)registerPage.mViewHolder.emailFrame.setBackgroundResource(R.drawable.frame_colored_rounded_2);
				if(registerPage.mViewHolder.emailError != null)registerPage.mViewHolder.emailError.setText("");
				if(registerPage.mViewHolder.email != null)registerPage.mViewHolder.email.setTextColor(Color.BLACK);
			}
			//parent email
			if(result.errorMessages.email_parent != null)
			{
				if(registerPage.mViewHolder.parentEmailFrame != null)registerPage.mViewHolder.parentEmailFrame.setBackgroundResource(R.drawable.frame_colored_rounded_1);
				if(registerPage.mViewHolder.parentEmailError != null)registerPage.mViewHolder.parentEmailError.setText(result.errorMessages.email_parent);
				if(registerPage.mViewHolder.parentEmail != null)registerPage.mViewHolder.parentEmail.setTextColor(Color.RED);
				errMessage += "* "+mContext.getString(R.string.KEY206)+" :"+result.errorMessages.email_parent+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.parentEmailFrame != null)registerPage.mViewHolder.parentEmailFrame.setBackgroundResource(R.drawable.frame_colored_rounded_2);
				if(registerPage.mViewHolder.parentEmailError != null)registerPage.mViewHolder.parentEmailError.setText("");
				if(registerPage.mViewHolder.parentEmail != null)registerPage.mViewHolder.parentEmail.setTextColor(Color.BLACK);
			}
			//password1
			if(result.errorMessages.password != null)
			{
				// The password field has no error text view, so only the frame, the text colour
				// and the summary entry change.
				if(registerPage.mViewHolder.password1Frame != null)registerPage.mViewHolder.password1Frame.setBackgroundResource(R.drawable.frame_colored_rounded_1);
				if(registerPage.mViewHolder.password1 != null)registerPage.mViewHolder.password1.setTextColor(Color.RED);
				errMessage += "* "+mContext.getString(R.string.KEY71)+" :"+result.errorMessages.password+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.password1Frame != null)registerPage.mViewHolder.password1Frame.setBackgroundResource(R.drawable.frame_colored_rounded_2);
				if(registerPage.mViewHolder.password1 != null)registerPage.mViewHolder.password1.setTextColor(Color.BLACK);
			}
			//password2
			if(result.errorMessages.password_verification != null)
			{
				if(registerPage.mViewHolder.password2Frame != null)
				{
					registerPage.mViewHolder.password2Frame.setBackgroundResource(R.drawable.frame_colored_rounded_1);
					registerPage.mViewHolder.password2.setTextColor(Color.RED);
				}
				if(registerPage.mViewHolder.password2 != null)registerPage.mViewHolder.password2.setTextColor(Color.RED);
				// Both password entries use the KEY71 label, so the summary tells them apart only
				// by the server message.
				errMessage += "* "+mContext.getString(R.string.KEY71)+" :"+result.errorMessages.password_verification+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.password2Frame != null)
				{
					registerPage.mViewHolder.password2Frame.setBackgroundResource(R.drawable.frame_colored_rounded_2);
					registerPage.mViewHolder.password2.setTextColor(Color.BLACK);
				}
				if(registerPage.mViewHolder.password2 != null)registerPage.mViewHolder.password2.setTextColor(Color.BLACK);
			}
			//birthdate
			if(result.errorMessages.date_of_birth != null)
			{
				if(registerPage.mViewHolder.birthdateFrame != null)registerPage.mViewHolder.birthdateFrame.setBackgroundResource(R.drawable.frame_colored_rounded_1);
				if(registerPage.mViewHolder.birthdateError != null)registerPage.mViewHolder.birthdateError.setText(result.errorMessages.date_of_birth);
				errMessage += "* "+mContext.getString(R.string.KEY208)+" :"+result.errorMessages.date_of_birth+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.birthdateFrame != null)registerPage.mViewHolder.birthdateFrame.setBackgroundResource(R.drawable.frame_colored_rounded_2);
				if(registerPage.mViewHolder.birthdateError != null)registerPage.mViewHolder.birthdateError.setText("");
			}
			//gender
			if(result.errorMessages.gender != null)
			{
				// The gender radios are changed only when both exist, so the pair always shows the
				// same drawable.
				if(registerPage.mViewHolder.genderFemaleRadio!=null && registerPage.mViewHolder.genderMaleRadio!=null)
				{
					registerPage.mViewHolder.genderFemaleRadio.setButtonDrawable(R.drawable.selector_radio_attention_1);
					registerPage.mViewHolder.genderMaleRadio.setButtonDrawable(R.drawable.selector_radio_attention_1);
				}
				errMessage += "* "+mContext.getString(R.string.KEY207)+" :"+result.errorMessages.gender+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.genderFemaleRadio!=null && registerPage.mViewHolder.genderMaleRadio!=null)
				{
					registerPage.mViewHolder.genderFemaleRadio.setButtonDrawable(R.drawable.selector_radio_1);
					registerPage.mViewHolder.genderMaleRadio.setButtonDrawable(R.drawable.selector_radio_1);	
				}
			}
			//terms
			if(result.errorMessages.terms != null)
			{
				if(registerPage.mViewHolder.agreed!= null)
					registerPage.mViewHolder.agreed.setButtonDrawable(R.drawable.selector_checkbox_attention_1);
				errMessage += "* "+mContext.getString(R.string.KEY209)+" :"+result.errorMessages.terms+"<br><br>";
			}
			else
			{
				if(registerPage.mViewHolder.agreed!= null)
					registerPage.mViewHolder.agreed.setButtonDrawable(R.drawable.selector_checkbox_1);
			}
			//optin
			if(result.errorMessages.optin != null)
			{
				if(registerPage.mViewHolder.emailSubscribe != null)
					registerPage.mViewHolder.emailSubscribe.setButtonDrawable(R.drawable.selector_checkbox_attention_1);
				// This entry ends in plain newlines rather than line-break tags, and Html.fromHtml
				// renders those as spaces, so the next entry runs on the same line.
				errMessage += "* "+result.errorMessages.optin+"\n\n";
			}
			else
			{
				if(registerPage.mViewHolder.emailSubscribe!= null)
					registerPage.mViewHolder.emailSubscribe.setButtonDrawable(R.drawable.selector_checkbox_1);
			}
			//set the error message : problems 
			if(registerPage.mViewHolder.attension != null)
			{
				// The panel is made visible with the KEY83 heading even when errMessage is empty,
				// which happens when every field message is null.
				registerPage.mViewHolder.attension.setVisibility(View.VISIBLE);
				errTotal = "<b>"+mContext.getString(R.string.KEY83)+"</b><br><br>"+errMessage;
				registerPage.mViewHolder.attension.setText(Html.fromHtml(errTotal));
		    }
		}
	}
	

}
