/*
 * Holds one page of check-in entries together with the paging data for that page.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class CheckinsMenuModel extends BaseModel {

	private static final long serialVersionUID = -6624872212729254790L;

	public PaginationModel pagination;
	public List<CheckinsMenuPayloadModel> payload;
}
