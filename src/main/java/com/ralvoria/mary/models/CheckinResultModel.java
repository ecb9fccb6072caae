/*
 * Pairs a user with that user's list of check-ins.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

import java.util.List;

public class CheckinResultModel extends BaseModel {

	private static final long serialVersionUID = 42554258135630811L;

	public UserModel user;
	public List<CheckinModel> checkins;
}
