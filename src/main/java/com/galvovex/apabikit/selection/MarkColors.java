/*
 * A lazily created shared holder of mutable default mark colors, red for highlight and underline,
 * built on the first getInstance call.
 */
package com.galvovex.apabikit.selection;

import android.graphics.Color;

public class MarkColors {
	static MarkColors instance = null;	
	private MarkColors() {
	}
	public int highlightColor = Color.RED;
	public int underlineColor = Color.RED;
	public int noteColor = 0xFFFFEF71;
	
	public static MarkColors getInstance() {
		if (instance != null) {
			return instance;
		}
		
		instance = new MarkColors();
		return instance;
	}
}
