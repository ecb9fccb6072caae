/*
 * Base response envelope whose "meta" key holds the status as a Meta.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class ResponseBaseModel {

	@SerializedName("meta")
	public Meta Meta;
}
