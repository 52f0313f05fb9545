/*
 * Per-page animation state for rendering: segment index, clock time, background flags and a raw
 * list of TPKTimeLineEX objects. The private getTimeLineEx walks that list with an internal cursor
 * and copies one ID into a caller's object on each call.
 */
package com.galvovex.txtkit;

import java.util.ArrayList;

public class TPKAnimRenderInfo {
	
 	/**
     * Data members:
     */
	
    /**
     * 
     * 表示该对象所属音频段的号码，段的时间长度已在TPKTXTAudioCatalog的成员seg_timelen中指定了。
     */
	public int segIndex = 0;
	
	/**
     * 
     * 当前页面播放的时间尺座标。当该页面出现于多个段中时，指最后一段中的时间
     */
	public TPKClockTime time = null;
	
	/**
     * 
     * 指示是否背景页片
     */
	public boolean background = false;
	
	/**
     * 
     * 指示图片是否只作背景用, 当bAsBG为true时，图象的内容被作为属性赋给页面，对象本身并不显示
     */
	public boolean bAsBG = false;
	
	/**
     * 
     * 保存时间线对象的ID的数组，渲染时，可以根据该对象中的ID值将对应的时间线对象显示出来。
     */
	public ArrayList timeLineEx = new ArrayList();
	
	/**
     * 
     * 时间线的个数
     */
	public int timeLineExCount = 0;
	
	/**
	 * Cursor for getTimeLineEx. Only the constructor resets it, so the list is walked once per
	 * object. timeLineExCount is kept apart from timeLineEx.size() and is not changed here.
	 */
	private int index = 0;

	public TPKAnimRenderInfo() {
		super();
		segIndex = 0;
		this.time = new TPKClockTime();
		this.background = false;
		this.bAsBG = false;
		this.timeLineEx = new ArrayList();
		this.timeLineExCount = 0;
		this.index = 0;
	}
	
	/**
     * 把列表中下一个时间线对象的ID赋给参数对象，并前移内部索引。
     *
     * 
     * @param param 
     *            接收时间线ID的参数对象
     * 
     */
	private void getTimeLineEx(TPKTimeLineEX param) {
		// Past the end, the parameter is left untouched. With two entries, a third call changes
		// nothing.
		if(index >= 0 && index <= timeLineEx.size() - 1)
		{
			param.mID = ((TPKTimeLineEX)timeLineEx.get(index)).mID;
			index++;
		}
	}
	
}
