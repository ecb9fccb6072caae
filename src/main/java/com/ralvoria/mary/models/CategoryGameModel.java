/*
 * Maps a response whose "payload" array becomes the games list and whose "pagination" object gives
 * the page position.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class CategoryGameModel extends BaseModel {
	private static final long serialVersionUID = -4072483482994441854L;

	@SerializedName("payload")
	public List<CategoryGamePayloadModel> games;

	@SerializedName("pagination")
	public PaginationModel pagination;
}
