/*
 * Holds one activity record: who did what in which app, and when.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class ActivityModel extends BaseModel {

	private static final long serialVersionUID = -6313973643594876663L;
		
	// Json
	@SerializedName("username")
	public String username;
	@SerializedName("app_id")
	public String app_id;
	@SerializedName("app_name")
	public String app_name;
	@SerializedName("activity_type")
	public String activity_type;
	@SerializedName("activity_date")
	public String activity_date;
	public String activity_date_timestamp;
}
