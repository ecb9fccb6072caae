/*
 * Empty interface with no members, so implementing it only tags a type as ISecureFragment.
 */
package com.ralvoria.mobileportal.lib.fragment;

public interface ISecureFragment {

}
