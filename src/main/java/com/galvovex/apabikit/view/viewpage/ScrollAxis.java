/*
 * Direction strategy for the scrolling pager. The horizontal implementation fills the X-named
 * methods and returns zero from the Y-named ones, and the vertical one does the reverse.
 * setScrollView must be called before any method that measures the view or scrolls it.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;
import android.widget.Scroller;

// used to distinguish between horizontal and vertical scrolling
interface ScrollAxis
{
    float getPointerX(MotionEvent motionEvent,int mIdPointer);
    int   getPageOffsetX(int currPageIdx);
    int   getEdgeOffsetX(final int w,final int h,int pageOffsets,final int desViewSize);
    int   getCurrentScrollX(final Scroller scroller);
    int   setScrollView(ViewPagerScroll scrollView);
    boolean isSwipeForward(final float dragDis,final float vX,final float swipForwardThres);
    boolean isOverNextEdge(final float disX,final float p3,final float rightMargin,final float rightEdge);
    /**
     * Implementations compare one of the two arguments with the view's width or height to tell
     * whether a full page has been covered.
     */
    boolean isPageSizeReached(final int disX,final int disY);   
    
    boolean scrollToPage(int destPage, int velocity, final int pageOffsetX, final int pageOffsetY, final int scrollRight);

    
    float getPointerY(MotionEvent motionEvent,int mIdPointer);//Y
    int   getPageOffsetY(int currPageIdx );//Y
    int   getEdgeOffsetY(final int w,final int h,int pageOffsets,final int desViewSize);//Y
    int   getCurrentScrollY(final Scroller scroller);//Y
    boolean isSwipeBackward(final float dragDis,final float vX,final float swipbackThres);
    boolean isOverPrevEdge(final float disX,final float p3,final float rightMargin,final float rightEdge);


    void scrollTo(int startX,int startY,int finalX,int finalY);
}
