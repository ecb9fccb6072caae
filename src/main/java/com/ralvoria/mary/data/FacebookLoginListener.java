package com.ralvoria.mary.data;

import com.ralvoria.mary.models.LoginResponseModel;

import java.util.EventListener;

public interface FacebookLoginListener extends EventListener {

	/**
	 * Warning : Usable only when success of login
	 * @param loginResponse
	 */
	public void onFacebookLoginCompleted(LoginResponseModel loginResponse);
	
	/**
	 * Called with the raw Facebook token as soon as the session opens, before the server login
	 * runs.
	 */
	public void onCreatedTokenLoaded(String facebookToken);
	
}
