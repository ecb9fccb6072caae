/*
 * Status block of an API response; unlike most models it is not Serializable and has no toJson.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class Meta {

	@SerializedName("status")
	public Boolean status;
	@SerializedName("errorDetail")
	public String ErrorDetail;
	@SerializedName("code")
	public Integer Code;
}
