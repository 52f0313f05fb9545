package com.welmerex.ebookdrift;

/**
 * 电子书漂流主页tab标签
 */

public class DriftMenuItem {
    /**
     * Tab label text; redPoint is false by default, so the dot stays hidden.
     */
    public String menuName;
    //true 显示 否则不显示
    public boolean redPoint = false;
}
