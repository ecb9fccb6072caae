/*
 * Checked exception with a fixed message and no detail, for data that could not be serialized.
 */
package com.ralvoria.mobileportal.lib.exception;

public class SerializationException extends Exception {

	
	
	private static final long serialVersionUID = 2061768329785767739L;

	public SerializationException() {
		
		super("SerializationException");
	}
}
