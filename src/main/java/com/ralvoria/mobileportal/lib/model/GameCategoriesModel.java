/*
 * Paged list of game categories; unlike the other models, its payload items use CategoryModel from
 * a separate package.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mary.models.CategoryModel;

import java.util.List;

public class GameCategoriesModel extends BaseModel {

	private static final long serialVersionUID = 6791398082250581688L;
	
	@SerializedName("pagination")
	public PaginationModel pagination;
	
	/**
	 * The JSON key "payload" maps to gameCategories.
	 */
	@SerializedName("payload")
	public List<CategoryModel> gameCategories;

}
