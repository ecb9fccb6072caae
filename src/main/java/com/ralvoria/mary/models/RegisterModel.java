package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

public class RegisterModel extends BaseModel {

	private static final long serialVersionUID = -3718537524620639957L;

	public String username;
	public String email;
	public String password;
	public String password_verification;
	public String date_of_birth;
	public String gender;
	public String email_parent;
	public Integer optin;
	public Integer terms;
	
	/**
	 * Joins key=value pairs with &. Values go in as-is, without URL encoding; a null field becomes
	 * the text "null", e.g. "&optin=null".
	 */
	public String getAllFields() {
		String retStr;
		
		retStr = "username=" + username;
		retStr += "&email=" + email;
		retStr += "&password=" + password;
		retStr += "&password_verification=" + password_verification;
		retStr += "&gender=" + gender;
		retStr += "&date_of_birth=" + date_of_birth;
		retStr += "&email_parent=" + email_parent;
		retStr += "&optin=" + optin;
		retStr += "&terms=" + terms;
		
		return retStr;
	}

}
