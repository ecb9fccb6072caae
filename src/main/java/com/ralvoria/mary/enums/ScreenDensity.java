/*
 * Five density levels, each pairing a scale factor with a phone code and a tablet code; LOW and
 * XXHIGH carry zero for both codes.
 */
package com.ralvoria.mary.enums;

public enum ScreenDensity
{
    LOW		  (0.75f, 0, 0), 		// @ 0.75x
    MEDIUM	  (1, 5, 8), 			// @ 1x
    HIGH	  (1.5f, 6, 9), 		// @ 1.5x
    XHIGH	  (2.0f, 7, 10), 		// @ 2x
    XXHIGH	  (3.0f, 0, 0); 		// @ 3x

	private int phoneCode;
	private int tabletCode;
	private float floatVal;
	
	/**
	 * Each constant fixes its three values here, and only the getters below expose them.
	 */
	private ScreenDensity(float dens, int pCode, int tCode)
	{
		this.floatVal = dens;
		this.phoneCode = pCode;
		this.tabletCode = tCode;
	}
	
	public float getFloatVal()
	{
		return this.floatVal;
	}
	
	public int getPhoneCode()
	{
		return this.phoneCode;
	}
	
	public int getTabletCode()
	{
		return this.tabletCode;
	}

}
