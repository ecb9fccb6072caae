/*
 * Envelope whose "data" key holds a single T beside meta.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class ResponseModel<T> extends ResponseBaseModel {

	@SerializedName("data")
	public T Data;
}
