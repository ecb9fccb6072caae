/*
 * Describes one game in a category listing: its store data, its price as both a number and display
 * text, its assets grouped by kind, and its check-in count.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class CategoryGamePayloadModel extends BaseModel {

	/**
	 * This value matches CategoryGameModel's. Java serialization still tells the two classes apart
	 * by class name.
	 */
	private static final long serialVersionUID = -4072483482994441854L;

	@SerializedName("app_id")
	public String appId;

	@SerializedName("app_name")
	public String appName;

	@SerializedName("description")
	public String description;

	@SerializedName("rating")
	public String rating;

	/**
	 * This is a boxed Float, so it is null when the key is absent. priceFormatted carries the text
	 * meant for display.
	 */
	@SerializedName("price")
	public Float price;

	@SerializedName("priceFormatted")
	public String priceFormatted;

	@SerializedName("category_name")
	public String categoryName;

	@SerializedName("size")
	public String size;

	@SerializedName("link")
	public String link;

	@SerializedName("asset_icon")
	public List<AssetModel> iconAssets;

	@SerializedName("asset_screenshot")
	public List<AssetModel> screenshotAssets;

	@SerializedName("asset_youtube")
	public List<AssetModel> videoAssets;

	@SerializedName("asset_featured_small")
	public List<AssetModel> featuredAssetsSmall;

	@SerializedName("asset_featured_big")
	public List<AssetModel> featuredAssetsBig;

	/**
	 * Like isDownload below, this is boxed and stays null when the response omits the key.
	 */
	@SerializedName("checkin_count")
	public Integer checkin_count;

	@SerializedName("is_download")
	public Boolean isDownload;
	
	@SerializedName("store_name")
	public String store_name;
}
