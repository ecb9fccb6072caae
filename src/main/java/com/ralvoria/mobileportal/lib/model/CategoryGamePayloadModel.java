/*
 * Describes one game in a category listing as Gson maps it from JSON: identity, store link,
 * assets, price, rating, size and description.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryGamePayloadModel extends BaseModel {

	private static final long serialVersionUID = -4072483482994441854L;
	
	@SerializedName("app_id")
	public String appId;
	@SerializedName("app_name")
	public String appName;
	@SerializedName("category_name")
	public String categoryName;
	@SerializedName("link")
	public String link;
	/**
	 * Icon, screenshot and video assets each arrive as a list of AssetModel.
	 */
	@SerializedName("asset_icon")
	public List<AssetModel> iconAssets;
	@SerializedName("asset_screenshot")
	public List<AssetModel> screenshotAssets;
	@SerializedName("asset_youtube")
	public List<AssetModel> videoAssets;
	/**
	 * Numeric price; the display text comes separately from the camel-case key "priceFormatted",
	 * unlike the snake-case keys around it.
	 */
	@SerializedName("price")
	public Float price;
	@SerializedName("priceFormatted")
	public String priceFormatted;
	@SerializedName("rating")
	public String rating;
	@SerializedName("size")
	public String size;
	@SerializedName("description")
	public String description;
	/**
	 * Boxed Float and Boolean stay null when their key is missing.
	 */
	@SerializedName("is_download")
	public Boolean isDownload;
	@SerializedName("store_name")
	public String store_name;

}
