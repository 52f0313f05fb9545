/*
 * Empty marker interface; PagerAdapter2.setObserver stores an instance of it.
 */
package com.galvovex.apabikit.view.viewpage;

interface ViewPagerObserver
{
}
