/*
 * Gives a page position: the current page as a number and the next page as text.
 */
package com.ralvoria.mary.models;

import com.google.gson.annotations.SerializedName;
import com.ralvoria.mobileportal.lib.model.BaseModel;

public class PaginationModel extends BaseModel {
	private static final long serialVersionUID = 1538026011056311539L;

	@SerializedName("current_page")
	public Integer current_page;
	
	@SerializedName("next_page")
	public String next_page;
}
