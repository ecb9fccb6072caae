/*
 * Queries the system ConnectivityManager for the active network, both as a yes/no answer and as a
 * network type. HttpHelper.execute calls isConnected before every request and skips the request
 * when it returns false.
 */
package com.ralvoria.mobileportal.lib.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {
	public static boolean isConnected(Context context){
		
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		
		// A null NetworkInfo means there is no active network, which counts as not connected.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
				
		return false;
	}
	
	public static int getConnectionType(Context context){
		
		// Stays -1 when there is no active network or it is not connected, so callers can test for
		// -1 before comparing types.
		int connectionType = -1;
		
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if(netInfo!=null && netInfo.isConnected()){
		
			// The value is one of the ConnectivityManager TYPE_ constants, such as TYPE_WIFI or
			// TYPE_MOBILE.
			connectionType = netInfo.getType();
		
		}
		return connectionType;
	}
}
