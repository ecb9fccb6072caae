/*
 * Describes one app entry in a check-in listing. None of its fields carry @SerializedName, so if
 * Gson reads this class, each field name must equal its JSON key.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class CheckinsMenuPayloadModel extends BaseModel {

	private static final long serialVersionUID = 3601157146861706118L;

	public String app_id;
	public String app_name;
	public String category_name;
	public String description;
	public String rating;
	public String priceFormatted;
	public String link;
	public String size;
	public List<AssetModel> asset_icon;
	public List<AssetModel> asset_screenshot;
	public List<AssetModel> asset_youtube;
	public Integer checkin_count;
	public String checkin_date;
	public String checkin_date_timestamp;
	public String link_id;
	public String developer_name;
	public String publish_date;
	public String version;
}
