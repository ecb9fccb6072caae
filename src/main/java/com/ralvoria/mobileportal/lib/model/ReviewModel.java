/*
 * One user review nested in a game's detail payload: who wrote it, the rating, comment text and
 * timestamps.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class ReviewModel extends BaseModel {

	private static final long serialVersionUID = -2687222285481477422L;

	@SerializedName("userid")
	public String userid;

	@SerializedName("username")
	public String username;

	/**
	 * Rating and both timestamps stay strings exactly as sent, with no parsing.
	 */
	@SerializedName("rating")
	public String rating;

	@SerializedName("comment")
	public String comment;

	@SerializedName("created_at")
	public String created_at;

	@SerializedName("updated_at")
	public String updated_at;

}
