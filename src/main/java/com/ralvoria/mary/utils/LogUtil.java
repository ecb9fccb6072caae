/*
 * Each method takes a tag and a message and does nothing with them.
 */
package com.ralvoria.mary.utils;

public class LogUtil {

	public void error( String TAG, String message )
	{
	}
	
	public void warning( String TAG, String message )
	{
	}
	
	public void info( String TAG, String message )
	{
	}
	
}
