/*
 * Picks between the phone and tablet device modes.
 */
package com.ralvoria.mobileportal.lib.enums;

public enum DeviceMode {
	PHONE,
	TABLET
}
