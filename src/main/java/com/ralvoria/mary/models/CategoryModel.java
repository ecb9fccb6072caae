/*
 * Describes one game category from parsed JSON and holds a Bitmap alongside its image path and
 * extension.
 */
package com.ralvoria.mary.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class CategoryModel extends BaseModel {

	private static final long serialVersionUID = 1188239574673734282L;

	@SerializedName("name")
    public String name;

	@SerializedName("description")
	public String description;


	@SerializedName("category_id")
	public String categoryId;


	@SerializedName("concept_id")
	public String conceptId;


	@SerializedName("created_at")
	public String created_at;


	@SerializedName("id")
	public String id;


	@SerializedName("image_path")
	public String image_path;


	@SerializedName("image_extension")
	public String image_extension;
	
	/**
	 * This field has no JSON key name. It holds a Bitmap kept next to image_path and
	 * image_extension.
	 */
	public Bitmap icon;

}
