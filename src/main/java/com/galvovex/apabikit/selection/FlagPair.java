/*
 * Two flags always set together: both true, both false, or enabled alone with dirty cleared.
 */
package com.galvovex.apabikit.selection;

public class FlagPair {
	public boolean enabled;
	public boolean dirty;
	
	public void setAll() {
		set(true, true);
	}
	
	public void set(boolean aEnabled, boolean aDirty) {
		enabled = aEnabled;
		dirty = aDirty;
	}
	public void clearAll() {
		set(false, false);
	}
	
	public void setFirstOnly() {
		set(true, false);
	}
}
