/*
 * Logs in with the base task and, once the session is stored, opens MainActivity and closes the
 * register screen.
 */
package com.ralvoria.mary.data;

import android.content.Context;
import android.content.Intent;

import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.models.LoginResponseModel;

/** Login task that opens the main activity after a successful login.
 */
public class LoginTaskEx extends BaseLoginAsyncTask{
	
	public LoginTaskEx(String uname, String pass, Context context) {
		super(uname, pass, context);
		 
	}
	
	@Override
	protected void onPostExecute(LoginResponseModel result) {
		super.onPostExecute(result);
		// success is set by the base onPostExecute, so super must run first; a context that is not
		// a RegisterLandActivity fails the cast, which is caught and printed, and that screen
		// stays open.
		if(success)
		{
			Intent i = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			//finish current activity
			try{
				((RegisterLandActivity)context).finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
