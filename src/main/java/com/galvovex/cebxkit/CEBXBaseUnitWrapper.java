/*
 * Holds a native base-unit handle and reads the object's ID through nativeGetID.
 */
package com.galvovex.cebxkit;

public class CEBXBaseUnitWrapper {
	private long xekBaseUnit;
	public CEBXBaseUnitWrapper(long iekBaseUni)
	{
		this.xekBaseUnit = iekBaseUni;
	}
	
	public int getID()
	{
		int nativeID = nativeGetID();
		if(nativeID == 0)
		{
			return 0;
		}
		return nativeID;
	}
	//获取对象ID
	private native  int  nativeGetID();
	
}
