/*
 * Wraps a single game detail object from "payload". The payload is one object, not a list,
 * together with pagination.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class GameDetailModel extends BaseModel {

	private static final long serialVersionUID = 855616226790716922L;

    @SerializedName("payload")
    public GameDetailPayloadModel payload;

    @SerializedName("pagination")
    public PaginationModel pagination;

}
