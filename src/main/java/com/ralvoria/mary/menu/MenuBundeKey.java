package com.ralvoria.mary.menu;

/**
 * Used when sending data between activities or fragments
 *
 */
public interface MenuBundeKey {
	public static final String MENU_ENUM = "menu_enum";
	/**
	 * The value is an enum constant name, which is also used as the fragment tag.
	 */
	public static final String MENU_KEY = "menu_key";
	public static final String NFB = "NFB";
	public static final String LOGIN = "login_fragment";

}
