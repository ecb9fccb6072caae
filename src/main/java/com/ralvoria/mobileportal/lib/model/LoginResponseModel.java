/*
 * Login result parsed by Gson: a status flag and a session string, each null when its key is
 * absent.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponseModel extends BaseModel {

	private static final long serialVersionUID = -6538715376641064447L;
	
	@SerializedName("status")
	public Boolean status;
	@SerializedName("session")
	public String session;
	
}
