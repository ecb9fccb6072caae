/*
 * Holds one page of activity entries together with the paging data for that page.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class ActivityMenuModel extends BaseModel {
	private static final long serialVersionUID = 3806265793873339299L;
	
	public PaginationModel pagination;
	public List<ActivityModel> payload;
}
