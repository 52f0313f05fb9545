/*
 * Callback contract: implementers receive a Boolean through canScroll saying whether scrolling is
 * allowed.
 */
package com.welmerex.kcool.listener;

public interface CanScrollViewPager {
    public void canScroll(Boolean flag);
}
