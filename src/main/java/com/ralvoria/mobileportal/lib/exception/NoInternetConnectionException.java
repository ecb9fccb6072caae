/*
 * Checked exception that HttpHelper.execute stores in the response when ConnectionHelper reports
 * no connected network.
 */
package com.ralvoria.mobileportal.lib.exception;

public class NoInternetConnectionException extends Exception {
	private static final long serialVersionUID = -7478200565642023443L;

	public NoInternetConnectionException(){
		
		super("NoInternetConnectionException");
	}
}
