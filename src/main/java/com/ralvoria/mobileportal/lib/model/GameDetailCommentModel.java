/*
 * Declares no fields or methods and does not extend BaseModel, so it has no toJson.
 */
package com.ralvoria.mobileportal.lib.model;

public class GameDetailCommentModel {

}
