/*
 * Observer that only holds the pager it was created for.
 */
package com.galvovex.apabikit.view.viewpage;

public  class ViewPagerScrollHolder implements ViewPagerObserver{
    final ViewPagerScroll host;
    protected ViewPagerScrollHolder(ViewPagerScroll host)
    {
        this.host=host;
    } 
}
