/*
 * Gives model subclasses Serializable support and JSON output through Gson, with null fields
 * always written as JSON null rather than dropped.
 */
package com.ralvoria.mobileportal.lib.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = -2101853305399991898L;

	public String toJson() {
		return this.toJson(false);		
	}
	
	public String toJson(boolean excludeFieldsWithoutExposeAnnotation) {
		
		Gson gson = null;
		
		// True keeps only fields annotated @Expose; both branches still serialize nulls.
		if (excludeFieldsWithoutExposeAnnotation) {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();  
		} else {
			gson = new GsonBuilder().serializeNulls().create();  
		}		
		
		// Passing the runtime class makes Gson write the subclass's fields, such as
		// AssetModel.path, rather than only BaseModel's.
		return gson.toJson(this, this.getClass());
		
	}
	
	/**
	 * exclusionStrategy filters only serialization, and nulls are still written.
	 */
	public String toJson(ExclusionStrategy exclusionStrategy) {
		Gson gson = new GsonBuilder().addSerializationExclusionStrategy(exclusionStrategy).serializeNulls().create();
		return gson.toJson(this, this.getClass());
	}
}
