/*
 * Maps a response whose "reviews" array becomes a list of ReviewModel entries.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class ReviewResponseModel extends BaseModel {

	private static final long serialVersionUID = 653741647843643458L;

	@SerializedName("reviews")
    public List<ReviewModel> reviews;

}
