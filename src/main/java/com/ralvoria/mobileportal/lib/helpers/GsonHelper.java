/*
 * Returns a new default Gson on every call, with no type adapters or naming policy registered.
 */
package com.ralvoria.mobileportal.lib.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson that reads the service responses.
 */
public class GsonHelper {

	public Gson Create() {
		return new GsonBuilder().create();
	}

}
