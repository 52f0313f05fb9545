package com.galvovex.apabikit.selection;

import com.galvovex.apabikit.device.DragHandle;

/**
 * Shared base of FrontHandle and BackHandle.
 */
public abstract class HandleBase extends DragHandle{
	public void setUseAlternate(boolean alternate) {
		this.color = alternate ? this.defaultThickness : this.defaultColor;
	}
}
