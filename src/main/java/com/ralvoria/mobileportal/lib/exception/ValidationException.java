/*
 * Checked exception for rejected input; the message prefixes the class name and a newline to the
 * detail.
 */
package com.ralvoria.mobileportal.lib.exception;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 744207787718463574L;

	
	public ValidationException(String detailMessage) {
		
		super("ValidationException\n"+detailMessage);
	}
}
