package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

/**
 * Maps a response whose "payload" array becomes the category list and whose "pagination" object
 * gives the page position.
 */
public class GameCategoriesModel extends BaseModel {
	private static final long serialVersionUID = 6791398082250581688L;

	@SerializedName("payload")
	public List<CategoryModel> gameCategories;

	@SerializedName("pagination")
	public PaginationModel pagination;
}
