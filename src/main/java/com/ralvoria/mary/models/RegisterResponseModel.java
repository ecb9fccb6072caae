package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

/**
 * Carries a registration reply: a boxed status flag and the per-field error messages.
 */
public class RegisterResponseModel extends BaseModel {

	private static final long serialVersionUID = 5127243740446592088L;

	public Boolean status;
	public RegisterErrorModel errorMessages;
}
