/*
 * String keys; only AGREED is final, the others are reassignable static fields.
 */
package com.ralvoria.mobileportal.lib.constant;

public class Keys {
	public static final String AGREED = "Agreed";
	
    public static String GAME_CATEGORY = "GAME_CATEGORY";
    public static String GAME = "GAME";
    
    public static String GAME_ID = "GAME_ID";
    public static String GAME_NAME = "GAME_NAME";
	
}
