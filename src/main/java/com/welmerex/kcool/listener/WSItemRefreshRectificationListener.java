/*
 * Callback whose reFresh receives a target, the target's id and an operation type, all as strings.
 */
package com.welmerex.kcool.listener;

public interface WSItemRefreshRectificationListener {
    public void reFresh(String target,String target_id,String opera_type);
}
