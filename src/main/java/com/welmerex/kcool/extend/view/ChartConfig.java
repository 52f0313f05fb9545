/*
 * Holds mutable chart settings (text sizes and colors, line and bar colors, chart size and bar
 * width); ChartView reads them, and its setRectColor writes RECT_COLOR back.
 */
package com.welmerex.kcool.extend.view;

import android.graphics.Color;

public class ChartConfig {
    public int FONT_SIZE                    = 35;//字体大小
    public int FONT_COLOR                   = Color.GREEN;//字体颜色
    
    public int LINE_COLOR                   = Color.YELLOW;//线的颜色
    public int LINE_K_COLOR                 = Color.YELLOW; //线的颜色  刻度的颜色
    
    public int RECT_COLOR                   = Color.GREEN; //柱形的颜色
    public int NAME_FONT_SIZE               = 20;//下标字体大小
    
    /**
     * Read once by the ChartView constructor, so later changes do not resize an existing chart.
     */
    public int W                            = 600;//宽度
    public int H                            = 500;//高度
    
    public int RECT_WHITH                   = 20; //柱形的宽度
}
