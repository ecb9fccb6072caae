/*
 * Integer request codes for user agreement, registration and login: 10001, 10002, 10003.
 */
package com.ralvoria.mobileportal.lib.constant;

public interface RequestCodes {
	int USER_AGREEMENT = 10001;
	int REGISTER = 10002;
	int LOGIN = 10003;

}
