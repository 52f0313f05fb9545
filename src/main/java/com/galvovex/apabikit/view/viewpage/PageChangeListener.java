/*
 * Callback for changes in the pager's scroll state and for the index of the newly selected page.
 */
package com.galvovex.apabikit.view.viewpage;

public interface PageChangeListener
{
    void onPageScrollStateChanged(int state);
    void onPageSelected(int page);
}
