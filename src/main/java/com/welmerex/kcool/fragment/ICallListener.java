/*
 * Callback that passes an integer tag to its implementer.
 */
package com.welmerex.kcool.fragment;

public interface ICallListener {
    public void transfermsg(int tag);
}
