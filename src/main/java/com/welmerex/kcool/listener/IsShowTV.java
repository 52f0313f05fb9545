/*
 * Single-method callback. The parameter is a boxed Boolean, so a caller may pass null as well as
 * true or false.
 */
package com.welmerex.kcool.listener;

/**
 * 标识数据是否为空
 */
public interface IsShowTV {
    public void hasData(Boolean flag);
}
