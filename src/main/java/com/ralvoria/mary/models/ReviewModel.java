/*
 * Describes one review: the reviewer, the rating, the comment, and the created and updated times.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class ReviewModel extends BaseModel {
	private static final long serialVersionUID = -2687222285481477422L;

	@SerializedName("userid")
    public String userid;
    
    @SerializedName("tuna_userid")
    public String tuna_userid;
    
    @SerializedName("username")
    public String username;
    
    @SerializedName("avatar")
    public String avatar;
    
    @SerializedName("rating")
    public String rating;
    
    @SerializedName("comment")
    public String comment;
    
    @SerializedName("created_at")
    public String created_at;
    
    @SerializedName("updated_at")
    public String updated_at;
    
    public String created_at_timestamp;
}
