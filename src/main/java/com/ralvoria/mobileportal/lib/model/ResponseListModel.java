/*
 * Envelope whose "data" key holds a list of T alongside the inherited meta.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseListModel<T> extends ResponseBaseModel {

	@SerializedName("data")
	public List<T> Response;
}
