/*
 * Carries one error message per registration field. It mirrors RegisterModel's field names, but
 * optin and terms are Strings here.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

public class RegisterErrorModel extends BaseModel {

	private static final long serialVersionUID = -8805222858132203218L;

	public String username;
	public String email;
	public String password;
	public String password_verification;
	public String date_of_birth;
	public String gender;
	public String email_parent;
	public String optin;
	public String terms;
}
