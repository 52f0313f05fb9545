package com.galvovex.txtkit;

public class TPKTimeLineEX {
	
	/**
     * 数据成员
     * 
     * 每个文本对象关联的时间线
     */
	public int mID = 0;

	/**
     * 
     * 表示该对象所属音频段的号码，段的时间长度已在TPKTXTAudioCatalog的成员seg_timelen中指定了。
     */
	public int segIndex = 0;
	
	/**
     * 
     * 该时间线在本段与的时间尺座标(Maybe is the Relative Time On Segment)。
     */
	public TPKClockTime time = null;
	
	/**
     * 构造函数
     */
	public TPKTimeLineEX(){
		// time is always a fresh default clock after construction, never null.
		super();
		mID = 0;
		segIndex = 0;;
		time = new TPKClockTime();;
	}
}
