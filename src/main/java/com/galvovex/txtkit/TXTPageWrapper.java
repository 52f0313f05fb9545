/*
 * Java handle for one laid-out page, held in the public page field, which the document wrapper's
 * page and render calls take as an argument. Its native methods report the page number, start
 * position, data size, word range and text rectangles. hitTest maps a point to a text position.
 */
package com.galvovex.txtkit;

import android.graphics.Point;

import com.galvovex.commondef.CommonLong;

import java.io.Serializable;

public class TXTPageWrapper implements Serializable{
	private static final long serialVersionUID = 267305043924681519L;

	public long page;	//TXTPage Wrapper
	
	public native int nativeGetPageNum();
	public native  int nativeGetTextRects(long start,long end,TPKTextRect text_rect);
	public native long nativeGetStartPos();
	public native int nativeGetDataSize();
	public native int nativeGetWordRange(long pos,CommonLong begin,CommonLong end);
	private native int nativeHitTest(int x,int y,CommonLong pos);
	
	public long GetPage(){
		return page;
	}

	public long hitTest(Point point){
		CommonLong pos = new CommonLong();
		// pos starts at -1, and the result stays -1 unless point is non-null and native hit
		// testing returns 0. In that case the position written into pos is returned.
		pos.longValue = -1;
		long resultPos = -1;
		if(point != null){
			int ret = nativeHitTest(point.x, point.y, pos);
			if(ret == 0){
				resultPos = pos.longValue;
			}
		}
		return resultPos;
	}
}
