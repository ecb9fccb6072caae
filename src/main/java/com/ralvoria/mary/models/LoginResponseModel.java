package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

/**
 * Holds a login reply: the user, a boxed status flag, and a session string.
 */
public class LoginResponseModel extends BaseModel {
	private static final long serialVersionUID = -6538715376641064447L;

	@SerializedName("user")
	public UserModel user;

	@SerializedName("status")
	public Boolean status;

	@SerializedName("session")
	public String session;
	
}
