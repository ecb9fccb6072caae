/*
 * A checked exception for data that could not be turned back into objects, with an optional short
 * message for display.
 */
package com.ralvoria.mobileportal.lib.exception;

public class DeserializationException extends Exception {

	private static final long serialVersionUID = 4498905578380492647L;

	/**
	 * Stays null when the one-argument constructor is used; only the two-argument constructor sets
	 * it.
	 */
	public String shortMessage;
	
	public DeserializationException(String msg){
		
		// The message always starts with the class name and a newline, followed by the detail.
		super("DeserializationException\n"+msg);
		
	}
	
	public DeserializationException(String detailMsg,String shortmsg){
		
		super("DeserializationException\n"+detailMsg);
		shortMessage = shortmsg;
		
	}
}
