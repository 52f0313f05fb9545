/*
 * Color constants for highlights: a translucent blue fill, an opaque blue border, and a default
 * equal to the border.
 */
package com.galvovex.apabikit.view.area;

import android.graphics.Color;

public class HighlightColors
{
  public static final int HIGHLIGHT_FILL_COLOR = Color.argb(91, 12, 119, 216);
  
  public static final int HIGHLIGHT_BORDER_COLOR = Color.argb(255, 0, 5, 255);

  public static final int DEFAULT_HIGHLIGHT_COLOR = HIGHLIGHT_BORDER_COLOR;
}
