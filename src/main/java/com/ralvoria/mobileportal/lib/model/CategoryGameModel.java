/*
 * One page of games within a category: Gson fills pagination and a list of per-game entries.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryGameModel extends BaseModel {

	private static final long serialVersionUID = -4072483482994441854L;
	
	@SerializedName("pagination")
	public PaginationModel pagination;
	
	/**
	 * The JSON key "payload" maps to games.
	 */
	@SerializedName("payload")
	public List<CategoryGamePayloadModel> games;
	
}
