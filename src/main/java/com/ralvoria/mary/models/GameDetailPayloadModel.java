/*
 * Holds the full detail of one game: its store data, its assets by kind, and its nested check-ins
 * and reviews.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class GameDetailPayloadModel extends BaseModel {

    /**
     * This value matches GameDetailModel's. Java serialization still distinguishes the two classes
     * by name.
     */
    private static final long serialVersionUID = 855616226790716922L;

    @SerializedName("id")
    public String id;

    @SerializedName("app_id")
    public String app_id;

    @SerializedName("app_name")
    public String app_name;

    @SerializedName("category_name")
    public String category_name;

    @SerializedName("description")
    public String description;

    @SerializedName("rating")
    public String rating;
    
    public String priceFormatted;

    @SerializedName("size")
    public String size;

    @SerializedName("asset_icon")
    public List<AssetModel> icons;

    @SerializedName("asset_screenshot")
    public List<AssetModel> screenshots;

    @SerializedName("asset_youtube")
    public List<AssetModel> videos;

    @SerializedName("link")
    public String link;

    @SerializedName("link_id")
    public String link_id;
    
    @SerializedName("publish_date")
    public String publish_date;
    
    @SerializedName("developer_name")
    public String developer_name;
    
    @SerializedName("version")
    public String version;

    /**
     * The check-ins and reviews arrive nested inside the game detail, so one response carries the
     * game and both lists.
     */
    @SerializedName("checkins")
    public List<CheckinModel> checkins;
    
    @SerializedName("reviews")
    public List<ReviewModel> reviews;
}
