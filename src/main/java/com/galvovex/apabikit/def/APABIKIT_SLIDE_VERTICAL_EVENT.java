package com.galvovex.apabikit.def;

/**
 * NO_COPE, at ordinal 0, marks a vertical slide that triggers no action.
 */
public enum APABIKIT_SLIDE_VERTICAL_EVENT {
	/// useless slide action
	APABIKIT_EVENT_NO_COPE, 
	/// turn page action
	APABIKIT_SLIDE_TURN_PAGE,
	/// adjust brightness action
	APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS;
}
