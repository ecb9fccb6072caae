/*
 * HttpHelper.execute stores this after host-connect failures and connect or read timeouts.
 */
package com.ralvoria.mobileportal.lib.exception;

public class NotRespondingException extends Exception {

	private static final long serialVersionUID = -5485799651772857813L;

	public NotRespondingException(){
		
		super("NotRespondingException");
	}
}
