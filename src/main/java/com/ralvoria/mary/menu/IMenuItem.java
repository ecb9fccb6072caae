/*
 * Lists the Android resource IDs a menu entry supplies: label text, normal and pressed text
 * colours, and normal and pressed icons.
 */
package com.ralvoria.mary.menu;

/**
 * MenuItem enumarator interface
 *
 */

public interface IMenuItem {

	int getColorResourceID();

	int getColorDownResourceID();

	int getStringResourceID();

	int getDrawableResourceID();

	int getDrawableDownResourceID();

}
