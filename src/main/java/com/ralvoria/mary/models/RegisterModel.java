/*
 * Collects the registration form fields and turns them into one URL-encoded form body.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
	 * Joins key=value pairs with &. Values are URL-encoded; a null field becomes the text "null",
	 * e.g. "&optin=null".
	 */
	public String getAllFields() throws UnsupportedEncodingException {
		String retStr;
		
		// URLEncoder encodes a space as "+", so a username of "a b" yields "username=a+b". UTF-8
		// is a charset every Java platform must support, so the checked exception does not occur
		// with this name.
		retStr = "username=" + URLEncoder.encode(String.valueOf(username), "UTF-8");
		retStr += "&email=" + URLEncoder.encode(String.valueOf(email), "UTF-8");
		retStr += "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
		retStr += "&password_verification=" + URLEncoder.encode(String.valueOf(password_verification), "UTF-8");
		// The body lists gender before date_of_birth, which differs from the field declaration
		// order.
		retStr += "&gender=" + URLEncoder.encode(String.valueOf(gender), "UTF-8");
		retStr += "&date_of_birth=" + URLEncoder.encode(String.valueOf(date_of_birth), "UTF-8");
		retStr += "&email_parent=" + URLEncoder.encode(String.valueOf(email_parent), "UTF-8");
		// optin and terms are Integers appended without encoding. A value of 1 gives "&optin=1",
		// and null gives "&optin=null".
		retStr += "&optin=" + optin;
		retStr += "&terms=" + terms;
		
		return retStr;
	}

}
