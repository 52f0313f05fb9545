/*
 * Declares what a page view exposes for interaction: hit tests of a point against the content and
 * margin areas, plus the page number, zoom level and document.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.cebxkit.CEBXDocWrapper;

/**
 * 交互式接口
 */
public interface PageInteraction {

    public boolean isInsideContent(FloatPoint pt);

    public boolean isInsideMargin(FloatPoint pt);

    public int getPageNumber();

    /**
     * 获取当前的缩放级别
     * 
     * @return
     */
    public float getZoomLevel();

    /**
     * 获取文件对象
     * 
     * @return
     */
    public CEBXDocWrapper getDocument2();

}
