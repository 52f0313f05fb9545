package com.welmerex.kcool.util;

/**
 * These are mutable statics, so changing one affects every later loading popup.
 */
public class UIGlobal {
	
	// 加载时弹出窗口shape 宽130 高130 alpha 180
    public static int loadPopupWindowWidth = 130;
    public static int loadPopupWindowHeight = 130;
  //不透明度
    public static int loadPopupWindowAlpha = 180;
}
