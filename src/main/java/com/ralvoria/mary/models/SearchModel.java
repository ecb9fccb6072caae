package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

/**
 * Pairs an app name with an app id. The id is an Integer here, while other models keep app ids as
 * Strings.
 */
public class SearchModel extends BaseModel {

	private static final long serialVersionUID = 3122298378638438689L;
	
	public String app_name;
	public Integer app_id;

}
