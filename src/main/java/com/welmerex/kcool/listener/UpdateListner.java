/*
 * Single-method callback whose Refresh receives a boolean refresh flag.
 */
package com.welmerex.kcool.listener;

public interface UpdateListner {
	public void Refresh(boolean refresh);
}
