/*
 * Full detail of one game, including its nested check-ins and reviews, so one parse fills both
 * lists.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameDetailPayloadModel extends BaseModel {

	private static final long serialVersionUID = 855616226790716922L;

	@SerializedName("category_name")
	public String category_name;

	@SerializedName("link")
	public String link;

	/**
	 * Rating and size are kept as strings, not numbers.
	 */
	@SerializedName("rating")
	public String rating;

	@SerializedName("size")
	public String size;

	@SerializedName("app_name")
	public String app_name;

	@SerializedName("description")
	public String description;

	@SerializedName("checkins")
	public List<CheckinModel> checkins;

	@SerializedName("reviews")
	public List<ReviewModel> reviews;

	/**
	 * The id and application_id values come from two separate JSON keys.
	 */
	@SerializedName("id")
	public String id;

	@SerializedName("application_id")
	public String application_id;

}
