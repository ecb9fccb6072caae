/*
 * Position in a paged listing: the current page as a number, the next page as a string.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.annotations.SerializedName;

public class PaginationModel extends BaseModel {

	private static final long serialVersionUID = 1538026011056311539L;
	
	@SerializedName("current_page")
	public Integer current_page;
	
	@SerializedName("next_page")
	public String next_page;
	
}
