/*
 * Holds a user's profile and level progress, plus an in-memory thumbnail Bitmap.
 */
package com.ralvoria.mary.models;

import android.graphics.Bitmap;

import com.ralvoria.mobileportal.lib.model.BaseModel;

public class UserModel extends BaseModel {

	private static final long serialVersionUID = -7647742252935813626L;

	public String tuna_username;
	public String title;
	public Integer rank;
	public Integer count_current;
	public Integer count_next;
	public Integer level_up;
	public String gender;
	public String avatar;
	
	// Not part of JSON 
	public Bitmap thumb = null;
	
	/**
	 * Returns true only when gender is "f" or "F". A null gender, or any other text such as
	 * "female", gives false.
	 */
	public boolean isFemale() {
		if (gender != null) {
			if (gender.equalsIgnoreCase("f")) {
				return true;
			}
		}
		
		return false;
	}

}
