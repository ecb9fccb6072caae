/*
 * Holds one asset entry: Gson fills path from the JSON "path" key, while image carries a Bitmap.
 */
package com.ralvoria.mobileportal.lib.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class AssetModel extends BaseModel{

	private static final long serialVersionUID = 1171788289799100110L;
	@SerializedName("path")
	public String path;
	public Bitmap image;
}
