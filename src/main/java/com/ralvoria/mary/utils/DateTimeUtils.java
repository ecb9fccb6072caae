/*
 * Turns a Unix timestamp in seconds, given as text, into a localized "N units ago" string,
 * stepping up from minutes through larger units until the count fits.
 */
package com.ralvoria.mary.utils;

import android.content.Context;

import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

	public static String dateFormatString = "yyyy-MM-dd HH:mm:ss";
	
	public static String calculateTimeAgoText( String timeStampString )
	{
		String retVal = "";
		
		// Null or empty input returns "unknown" without parsing.
		if( timeStampString == null || timeStampString.isEmpty() )
			return "unknown";
		
		// generate strings
		Date mCurrentDate = new Date();
		Calendar mTimeStamp = Calendar.getInstance();
		mTimeStamp.setTimeZone(TimeZone.getDefault());
		// A non-numeric string throws NumberFormatException here, outside the try block, so it
		// reaches the caller.
		mTimeStamp.setTimeInMillis(Long.parseLong(timeStampString)*1000);

		Context mContext = BaseApplication.getAppInstance();
		try
		{
			long startMillis = mTimeStamp.getTimeInMillis();
			long endMillis = mCurrentDate.getTime(); 
			
			// Integer division truncates, so 150 minutes becomes 2 hours below.
			long timePassed = (endMillis - startMillis ) / 60000 ;     // passed minutes
			
			if( timePassed < 60 )
			{
				// A future timestamp gives negative minutes, which are always under 60, so it
				// prints as an absolute minute count.
				retVal = Math.abs( timePassed ) + " "
						+ mContext.getString(R.string.KEY55); 
			}
			else
			{
				timePassed = timePassed / 60;
				
				if( timePassed < 24)
				{
					retVal = Math.abs( timePassed ) + " "
							+ mContext.getString(R.string.KEY56); 
				}
				else 
				{
					timePassed = timePassed / 24;
				
					if( timePassed < 30)
					{
						retVal = Math.abs( timePassed ) + " "
								+ mContext.getString(R.string.KEY54); 
					}
					else
					{
						// Months count as 30 days and years as 360.
						timePassed = timePassed / 30;
						
						if( timePassed < 12 )
						{
							retVal = Math.abs( timePassed ) + " "
									+ mContext.getString(R.string.KEY56_1); 
						}
						else
						{
							timePassed = timePassed / 12;
							retVal = Math.abs( timePassed ) + " "
									+ mContext.getString(R.string.KEY56_2); 
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			retVal = "";
		}
		
		return retVal;
	}
}
