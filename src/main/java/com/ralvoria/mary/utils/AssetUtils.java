package com.ralvoria.mary.utils;

import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.AssetModel;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

public class AssetUtils {

	/**
	 * Method converts asset path to proper path
	 * considering device type and screen density
	 * Naming convention for assets shall be like this
	 * xxx.yy ( main asset filename ) -> xxx_resolutionCode.yy
	 * @param assetModel -> contains path parts
	 */
	public static String getProperAssetString( AssetModel assetModel )
	{
		String retVal = "";
		// Only PHONE mode uses the phone code, and every other mode uses the tablet code. Example:
		// path "img/logo", extension ".png" gives "img/logo_" + code + ".png". No dot is added, so
		// the extension must include it.
		if( ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE)
			retVal = assetModel.path+
					'_'+ApplicationDataContext.mScreenDensity.getPhoneCode()+
					assetModel.extension;
		else
			retVal = assetModel.path+
					'_'+ApplicationDataContext.mScreenDensity.getTabletCode()+
					assetModel.extension;
		return retVal;
	}

	/**
	 * Same rule as above, with the path parts passed in directly.
	 */
	public static String getProperAssetString( String realtivePath, String extension )
	{
		String retVal = "";
		if( ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE)
			retVal = realtivePath+
					'_'+ApplicationDataContext.mScreenDensity.getPhoneCode()+
					extension;
		else
			retVal = realtivePath+
					'_'+ApplicationDataContext.mScreenDensity.getTabletCode()+
					extension;
		return retVal;
	}
}
