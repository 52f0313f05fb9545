/*
 * Handles the horizontal direction of the pager's scroll logic. The X-named methods read the
 * pointer's X, page offsets built from the view width plus the host's pageMargin, and the
 * scroller's current X, while each Y-named method returns zero. It holds two pager references:
 * host, whose margin, swipe threshold and current page it reads, and scrollView, which stays null
 * until setScrollView is called. getPageOffsetX, isPageSizeReached, scrollToPage and scrollTo all
 * dereference scrollView, so they need that call first.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;
import android.widget.Scroller;

class HorizontalScrollAxis implements ScrollAxis {
    
    final ViewPagerScroll host;
    ViewPagerScroll scrollView;
    
    HorizontalScrollAxis(final ViewPagerScroll host) {
        this.host=host;
        this.scrollView=null;
    }

    public float getPointerX(MotionEvent motionEvent, int mIdPointer) {
        return MotionEventCompat2.getX(motionEvent,mIdPointer);
    }

    public int getPageOffsetX(int currPageIdx) {
        // Gives the left edge of a page: for a 1080-pixel view, a margin of 20 and page 3,
        // (1080+20)*3 = 3300.
        return (scrollView.getWidth()+host.pageMargin)*currPageIdx;
    }

    public int getEdgeOffsetX(final int w, final int h, int pageOffsets, final int desViewSize) {
         return host.pageMargin+pageOffsets;
    }

    public int getCurrentScrollX(final Scroller scroller) {
        return scroller.getCurrX();
    }
    
    public int setScrollView(ViewPagerScroll scrollView) {
        this.scrollView=scrollView;
        return 0;
    }

    public boolean isSwipeForward(final float dragDis, final float vX, final float swipForwardThres) {
        // Counts as forward only when the drag passes host.swipeThreshold and also exceeds vX. For
        // example, with a threshold of 50 and a drag of 80, vX 60 gives true and vX 90 gives
        // false.
        return dragDis>host.swipeThreshold && dragDis>vX;
    }

    public boolean isOverNextEdge(final float disX, final float p3, final float rightMargin, final float rightEdge) {
        return disX>rightMargin;
    }

    public boolean isPageSizeReached(final int distanceInfluenceForSnapDuration, final int velocity) {
        return (Math.abs(distanceInfluenceForSnapDuration)>=scrollView.getWidth());
    }

    public boolean scrollToPage(int destPage, int velocity, final int pageOffsetX, final int pageOffsetY, final int scrollRight) {
        int finalX=host.currentPage*(host.pageMargin+velocity);
        if(finalX !=host.getScrollX()) {
            host.completeScroll();
            
            scrollView.scrollTo(finalX,host.getScrollY());
        }
        return true;
    }

    public float getPointerY(MotionEvent motionEvent, int mIdPointer) {
        return 0;
    }

    public int getPageOffsetY(int currPageIdx) {
        return 0;
    }

    public int getEdgeOffsetY(int w, int h, int pageOffsets, int desViewSize) {
        return 0;
    }
    
    public int getCurrentScrollY(final Scroller scroller) {
        return 0;
    }
    public boolean isSwipeBackward(final float dragDis, final float vX, final float swipbackThres) {
        return dragDis>host.swipeThreshold;
    }
    public boolean isOverPrevEdge(final float disX, final float p3, final float rightMargin, final float rightEdge) {
        return disX < rightMargin;
    }

    public void scrollTo(int startY, int startX, int finalX, int finalY) {
        scrollView.scrollTo(startY,finalY);
    }
}
