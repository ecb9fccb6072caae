/*
 * Top-level detail response for one game: a single payload object, not a list, plus pagination.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class GameDetailModel extends BaseModel {

	private static final long serialVersionUID = 855616226790716922L;

	@SerializedName("payload")
	public GameDetailPayloadModel payload;

	@SerializedName("pagination")
	public PaginationModel pagination;
}
