/*
 * One check-in record inside a game's detail payload: which user checked in, for which app, and
 * when.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class CheckinModel extends BaseModel {

	private static final long serialVersionUID = -6805162380520170389L;
	
	@SerializedName("userid")
	public String userid;
	
	@SerializedName("username")
	public String username;
	
	@SerializedName("app_id")
	public String app_id;
	
	/**
	 * The date is kept as the raw string from the JSON.
	 */
	@SerializedName("checkin_date")
	public String checkin_date;
	
}
