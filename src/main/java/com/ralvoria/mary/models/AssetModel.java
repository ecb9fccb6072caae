/*
 * Describes one media asset by path, extension, id and type, with an optional Bitmap held in
 * memory.
 */
package com.ralvoria.mary.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class AssetModel extends BaseModel {
	private static final long serialVersionUID = 1171788289799100110L;

	public AssetModel() {
		
	}
	
	/*
	 * Copy constructor
	 */
	public AssetModel(AssetModel source) {
		this.path = source.path;
		this.extension = source.extension;
		this.id = source.id;
		this.image = source.image;
		this.type = source.type;		
	}
	
	@SerializedName("path")
	public String path;
	
	@SerializedName("extension")
	public String extension;
	
	@SerializedName("id")
	public String id;

	public Bitmap image;

	@SerializedName("type")
	public String type;

}
