/*
 * Describes one check-in: the user, the app, the place, and the activity and creation times.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class CheckinModel extends BaseModel {
	private static final long serialVersionUID = -1874184167460898264L;

	// Json fields
	@SerializedName("userid")
	public String userid;
	@SerializedName("username")
	public String username;
	@SerializedName("avatar")
	public String avatar;
	@SerializedName("application_id")
	public String application_id;
	@SerializedName("place")
	public String place;
	@SerializedName("activity_date")
	public String activity_date;
	@SerializedName("created_at")
	public String created_at;

	public String created_at_timestamp;
}
