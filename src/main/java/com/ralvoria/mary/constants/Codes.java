package com.ralvoria.mary.constants;

/**
 * Groups one request code and two result codes, success and unsuccess.
 */
public class Codes {

	public static int SEND_COMMENT_REQUEST_CODE = 5001;

	public static int RESULT_CODE_SUCCESS = 6001;
	public static int RESULT_CODE_UNSUCCESS = 6002;
}
