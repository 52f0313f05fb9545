/*
 * Handles the vertical direction of the pager's scroll logic. The Y-named methods read the
 * pointer's Y, page offsets built from the view height plus the host's pageMargin, and the
 * scroller's current Y, while each X-named method returns zero. The swipe tests compare vX against
 * the thresholds passed in, and the edge tests compare p3 against rightEdge. scrollView stays null
 * until setScrollView is called, and the height-based and scrolling methods dereference it.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;
import android.widget.Scroller;

class VerticalScrollAxis implements ScrollAxis {
    final ViewPagerScroll host;
    ViewPagerScroll scrollView;
    VerticalScrollAxis(final ViewPagerScroll host) {
        
        this.host=host;
        this.scrollView=null;
    }

    public float getPointerX(MotionEvent motionEvent, int mIdPointer) {
       
        return 0;
    }

    public int getPageOffsetX(int currPageIdx) {
       return 0;
    }

    public int getEdgeOffsetX(final int w, final int h, int pageOffsets, final int desViewSize) {
      return 0;
    }

    public int getCurrentScrollX(final Scroller scroller) {
       
        return 0;
    }
    
    public int setScrollView(ViewPagerScroll scrollView) {
        this.scrollView=scrollView;
        return 0;
    }


    public boolean isSwipeForward(final float dragDis, final float vX, final float swipForwardThres) {
        // Counts as forward only when vX exceeds both the threshold and the drag distance. For
        // example, a threshold of 10, vX of 30 and a drag of 20 gives true.
        return vX>swipForwardThres&& vX>dragDis; 
    }

    public boolean isOverNextEdge(final float disX, final float p3, final float rightMargin, final float rightEdge) {
     return p3>rightEdge;
    }

    public boolean isPageSizeReached(final int distanceInfluenceForSnapDuration, final int velocity) {
        return (Math.abs(velocity)>=scrollView.getHeight());
    }

    public boolean scrollToPage(int destPage, int velocity, final int pageOffsetX, final int pageOffsetY, final int scrollRight) {
        // The target is host.currentPage*(pageMargin+pageOffsetY). For page 2, a margin of 20 and
        // an offset of 1900, that is 3840. When the host is already at that Y, nothing happens;
        // otherwise completeScroll runs before the jump.
        int finalY=host.currentPage*(host.pageMargin+pageOffsetY);
        if(finalY !=host.getScrollY()) {
            host.completeScroll();
            scrollView.scrollTo(host.getScrollX(),finalY);
        }
        return true;
    }

    public float getPointerY(MotionEvent motionEvent, int mIdPointer) {
        return MotionEventCompat2.getY(motionEvent,mIdPointer);
    }

    public int getPageOffsetY(int currPageIdx) {
        // Gives the top of a page: for a view 1900 tall, a margin of 20 and page 2, (1900+20)*2 =
        // 3840.
        return ((scrollView.getHeight()+host.pageMargin)*currPageIdx);
    }
    public int getEdgeOffsetY(int w, int h, int pageOffsets, int desViewSize) {
        return host.pageMargin+desViewSize;
    }
    public int getCurrentScrollY(final Scroller scroller) {
        return scroller.getCurrY();
    }
    public boolean isSwipeBackward(final float dragDis, final float vX, final float swipbackThres) {
        return vX>swipbackThres;
    }
    public boolean isOverPrevEdge(final float disX, final float p3, final float rightMargin, final float rightEdge) {
     return p3 < rightEdge;
    }

    public void scrollTo(int startY, int startX, int finalX, int finalY) {
        scrollView.scrollTo(finalX, startX);
    }
}
