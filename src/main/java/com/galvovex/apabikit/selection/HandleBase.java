/*
 * Base for selection handles on DragHandle. Subclasses draw themselves, and setUseAlternate
 * switches color between defaultThickness and defaultColor.
 */
package com.galvovex.apabikit.selection;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.device.DragHandle;
import com.galvovex.apabikit.view.BasePageView;

public abstract class HandleBase extends DragHandle{
	public void setUseAlternate(boolean alternate) {
		this.color = alternate ? this.defaultThickness : this.defaultColor;
	}

	public abstract void drawHandle(Canvas canvas, BasePageView pageView, Rect targetRect);
}
