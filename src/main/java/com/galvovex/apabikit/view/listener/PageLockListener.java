package com.galvovex.apabikit.view.listener;

/**
 * 页面锁定状态的监听者，由页面视图的 setLocked(PageLockListener) 登记
 */
public interface PageLockListener {
}
