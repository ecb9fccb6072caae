/*
 * Marker interface with no methods, implemented by ViewHelper.
 */
package com.ralvoria.mobileportal.lib.activity;

public interface IViewHelper {
}
