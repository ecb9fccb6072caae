/*
 * Checked exception with a fixed message, for operations that are declared but do nothing yet.
 */
package com.ralvoria.mobileportal.lib.exception;

public class NotImplementedException extends Exception {

	private static final long serialVersionUID = 4460825160316469141L;
	
	public NotImplementedException(){
		
		super("Not implemented yet.");
	}
}
