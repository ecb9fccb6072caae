/*
 * Result of HttpHelper.upload, combining the parsed file name and status with the HTTP status line
 * or the failure.
 */
package com.ralvoria.mobileportal.lib.helpers;

public class HttpUploadResponseObject {

	public String FileName;
	public Exception Ex;
	public int StatusCode;
	public String StatusText;

	public boolean Status;
}
