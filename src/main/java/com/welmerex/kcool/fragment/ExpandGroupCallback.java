/*
 * Single-method callback asking its implementer to expand a group, with a flag.
 */
package com.welmerex.kcool.fragment;

public interface ExpandGroupCallback {
	public void expandGroup(boolean showExpandTextView);
}
