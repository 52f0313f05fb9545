/*
 * Manages a text selection on one page: it turns touch points into character indices through the
 * page wrapper, asks it for the rects covering a character range, and keeps those rects plus a
 * front and tail handle for drawing. Points are shifted by offsetX/offsetY into page coordinates
 * before hit testing unless piggybackOver is set, and page rects are shifted back after the
 * handles are placed. selectWordAt, selectAll and moveHandle rebuild the selection; draw,
 * getHitTarget and getSelectionBounds read it, and getSelectedText fetches the range's text from
 * the document wrapper.
 */
package com.galvovex.apabikit.selection2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.device.IndexRange;
import com.galvovex.apabikit.domain.Point2;
import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentSelector implements Overlay {
    /**
     * Translation from page coordinates to view coordinates; the handles copy these values each
     * time they are repositioned.
     */
    int offsetY = 0;
    int offsetX = 0;
    /**
     * Character range of the selection, with end exclusive as isInSelection treats it.
     */
    private IndexRange selectedRange = new IndexRange();
    private SelectionHandle frontHandle = new FrontHandle();
    private SelectionHandle tailHandle = new TailHandle();
    /**
     * Rects of the selected text, already shifted into view coordinates; an empty list means no
     * selection.
     */
    private ArrayList<Rect> selectedRects = new ArrayList<Rect>();
    /**
     * Handle chosen by the last resolveHandle call: 0 front, 1 tail, -1 none.
     */
    private int lastHandle = -1;
    private TXTDocWrapper docWrapper = null;
    private TXTPageWrapper pageWrapper = null;

    public ContentSelector(Point2 layoutOrigin, int offsetY, int offsetX, TXTPageWrapper pageWrapper, TXTDocWrapper docWrapper) {
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        this.pageWrapper = pageWrapper;
        this.docWrapper = docWrapper;
    }

    private int distanceSquared(Point pt1, Point pt2) {
        int dx = pt1.x - pt2.x;
        int dy = pt1.y - pt2.y;
        return dx * dx + dy * dy;
    }

    // Joins consecutive rects of the same horizontal extent that touch or overlap vertically.
    private ArrayList<Rect> mergeRects(ArrayList<Rect> sourceRects) {
        if ((sourceRects == null) || (sourceRects.size() == 0)) {
            return sourceRects;
        }
        ArrayList<Rect> rects = new ArrayList<Rect>();
        Rect last = null;
        Rect current;
        for (Iterator<Rect> iterator = sourceRects.iterator(); iterator.hasNext(); ) {
            current = iterator.next();
            if (last == null) {
                last = new Rect(current);
                rects.add(last);
            } else if (canMerge(last, current)) {
                mergeInto(last, current);
            } else {
                last = new Rect(current);
                rects.add(last);
            }
        }
        return rects;

    }

    private void offsetPoint(Point point) {
        point.x += this.offsetX;
        point.y += this.offsetY;
    }

    private void offsetRects(List<Rect> rects) {
        for (Rect rect : rects) {
            offsetRect(rect);
        }

    }

    /**
     * Rects merge only when their left and right edges match exactly and the earlier bottom
     * reaches the next top; a gap of even one pixel keeps them apart.
     */
    private boolean canMerge(Rect last, Rect rect) {
        if (last.bottom < rect.top) {
            return false;
        }
        if ((last.left != rect.left) || (last.right != rect.right)) {
            return false;
        }
        return true;
    }

    private void unoffsetPoint(Point pt) {
        pt.x -= this.offsetX;
        pt.y -= this.offsetY;
    }

    private void offsetRect(Rect rect) {
        rect.left += this.offsetX;
        rect.right += this.offsetX;
        rect.top += this.offsetY;
        rect.bottom += this.offsetY;
    }

    private boolean isInSelection(int position) {
        // Both handles must be positioned; the range is half-open, so with start 10 and end 15
        // positions 10 to 14 count and 15 does not.
        if ((this.frontHandle.isPositioned()) && (this.tailHandle.isPositioned()) && (position >= this.selectedRange.start && position < this.selectedRange.end)) {
            return true;
        }

        return false;
    }

    /**
     * Only the bottom moves, since canMerge already guarantees equal left and right edges and the
     * merged rect keeps the earlier top.
     */
    private boolean mergeInto(Rect mLast, Rect right) {
        mLast.bottom = right.bottom;
        return true;
    }

    public int resolveHandle(Point pt, boolean piggybackOver, boolean hysteresis) {
        int hitHandle = getClosestHandle(pt, piggybackOver);
        // With hysteresis a miss keeps the previously resolved handle, so a drag that briefly
        // leaves the hit area keeps its handle; without it a miss sets lastHandle to -1. The
        // return value is always this call's own result.
        if (hitHandle != -1) {
            this.lastHandle = hitHandle;
        } else if (!hysteresis) {
            this.lastHandle = hitHandle;
        }

        return hitHandle;
    }

    public void onSelectionChanged(int index) {
    }

    public void moveHandle(int which, Point dragPt, boolean piggybackOver) {
        // Works on a copy so the caller's drag point is not shifted.
        Point pt = new Point(dragPt);
        AppLog.info("ContentSelector", "moveHandle entry");
        if (!piggybackOver) {
            unoffsetPoint(pt);
        }
        if ((which != 0) && (which != 1)) {
            AppLog.info("ContentSelector", "invalid handle moveHandle entry");
        } else {
            long charIndex;
            // Handle 0 moves the selection start and handle 1 the end, each only while the other
            // handle is positioned; the check must come before clearSelection, which resets both
            // handles.
            if (which == 0) {
                if (!this.tailHandle.isPositioned()) {
                    AppLog.error("ContentSelector", "tail handle is invalid!");
                    return;
                }
                AppLog.info("ContentSelector", "About to move front handle");
                charIndex = this.pageWrapper.hitTest(pt);

                if (charIndex == -1) {
                    AppLog.debug("TXT_JAVA", "have not select any text! charIndex +:" + charIndex);
                    return;
                }
                // Old rects and handle positions are dropped only after a character was hit, so a
                // miss leaves the previous selection drawn.
                clearSelection();
                this.selectedRange.start = ((int) charIndex);
            } else {
                if (!this.frontHandle.isPositioned()) {
                    AppLog.error("ContentSelector", "front handle is invalid!");
                    return;
                }
                AppLog.info("ContentSelector", "About to move tail handle");
                charIndex = this.pageWrapper.hitTest(pt);

                if (charIndex == -1) {
                    AppLog.debug("TXT_JAVA", "have not select any text! charIndex :" + charIndex);
                    return;
                }
                clearSelection();
                this.selectedRange.end = ((int) charIndex);
            }
            // When the range is invalid nothing is rebuilt: rects stay empty and both handles stay
            // reset, though the range already holds the new index.
            if (!this.selectedRange.isInvalid()) {
                TPKTextRect textRect = new TPKTextRect();
                this.pageWrapper.nativeGetTextRects(this.selectedRange.start, this.selectedRange.end, textRect);
                ArrayList<CommonBox> rectList = textRect.rects;
                for (CommonBox box : rectList) {
                    Rect rect = new Rect();
                    rect.top = ((int) box.top);
                    rect.bottom = ((int) box.bottom);
                    rect.left = ((int) box.left);
                    rect.right = ((int) box.right);
                    this.selectedRects.add(rect);
                }

                if (this.selectedRects.isEmpty()) {
                    AppLog.info("ContentSelector", "nothing selected");
                    ReaderTouchHandler.isPageTurning = false;
                    return;
                }
                // Handles are placed from the unshifted page rects and add the offset themselves,
                // so offsetRects must run after this; the other order would shift the handles
                // twice.
                this.frontHandle.updateFromRect(this.selectedRects.get(0), piggybackOver, this);
                this.tailHandle.updateFromRect(this.selectedRects.get(this.selectedRects.size() - 1), piggybackOver, this);
                offsetRects(this.selectedRects);
            } else {
                ReaderTouchHandler.isPageTurning = false;
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.frontHandle.setIcon(bitmap);
        this.tailHandle.setIcon(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(HighlightColors.HIGHLIGHT_FILL_COLOR);

        // Merging builds fresh copies on each draw, so selectedRects itself stays unmerged.
        ArrayList<Rect> mergedRects = mergeRects(this.selectedRects);
        for (Rect rect : mergedRects) {
            canvas.drawRect(rect, paint);
        }
        if (this.frontHandle != null) {
            this.frontHandle.drawHandle(canvas, null);
        }
        if (this.tailHandle != null) {
            this.tailHandle.drawHandle(canvas, null);
        }
    }

    public boolean isFrontHandleDragging() {
        // Reports whether the front handle holds an icon, which setBitmap gives to both handles.
        return this.frontHandle.hasIcon();
    }

    public boolean selectWordAt(Point pt, boolean piggybackOver) {
        // Unlike moveHandle, this shifts the caller's Point in place.
        if (!piggybackOver) {
            unoffsetPoint(pt);
        }
        clearSelection();

        AppLog.debug("TXT_JAVA", "pt.x:" + pt.x);
        AppLog.debug("TXT_JAVA", "pt.y:" + pt.y);
        long charIndex = this.pageWrapper.hitTest(pt);
        AppLog.debug("TXT_JAVA", "mPageWrapper:" + this.pageWrapper);
        AppLog.debug("TXT_JAVA", "charIndex:" + charIndex);
        if (charIndex == -1) {
            AppLog.debug("TXT_JAVA", "have not select any text! charIndex +:" + charIndex);
            return false;
        }

        CommonLong startPostion = new CommonLong();
        CommonLong endPostion = new CommonLong();
        // The native call widens the hit character to the surrounding word; the result replaces
        // selectedRange only once rects were found, so a failure keeps the previous range.
        this.pageWrapper.nativeGetWordRange(charIndex, startPostion, endPostion);

        IndexRange wordRange = new IndexRange();
        wordRange.start = ((int) startPostion.longValue);
        wordRange.end = ((int) endPostion.longValue);
        AppLog.debug("TXT_JAVA", "startPos.longValue:" + startPostion.longValue);
        AppLog.debug("TXT_JAVA", "endPos.longValue:" + endPostion.longValue);
        if (!wordRange.isInvalid()) {
            TPKTextRect textRect = new TPKTextRect();
            this.pageWrapper.nativeGetTextRects(wordRange.start, wordRange.end, textRect);
            ArrayList<CommonBox> rectList = textRect.rects;
            for (CommonBox box : rectList) {
                Rect rect = new Rect();
                rect.top = ((int) box.top);
                rect.bottom = ((int) box.bottom);
                rect.left = ((int) box.left);
                rect.right = ((int) box.right);
                this.selectedRects.add(rect);
            }
            if (this.selectedRects.isEmpty()) {
                AppLog.info("ContentSelector", "nothing selected");
                ReaderTouchHandler.isPageTurning = false;
                return false;
            }
            this.frontHandle.updateFromRect(this.selectedRects.get(0), piggybackOver, this);
            this.tailHandle.updateFromRect(this.selectedRects.get(this.selectedRects.size() - 1), piggybackOver, this);
            offsetRects(this.selectedRects);

            this.selectedRange = wordRange;
            return true;
        }
        ReaderTouchHandler.isPageTurning = false;
        return false;
    }

    public boolean getSelectionBounds(Rect rect) {
        if (!hasSelection()) {
            return false;
        }
        // Rects are in view coordinates and in text order; top comes from the first and bottom
        // from the last, while left and right are the extremes across all rects.
        Rect firstRect = this.selectedRects.get(0);
        rect.top = firstRect.top;
        rect.bottom = this.selectedRects.get(this.selectedRects.size() - 1).bottom;
        rect.left = firstRect.left;
        rect.right = firstRect.right;
        for (Rect value : this.selectedRects) {
            if (value.left < rect.left) {
                rect.left = value.left;
            }
            if (value.right > rect.right) {
                rect.right = value.right;
            }
        }
        return true;
    }

    public DragTarget getHitTarget(Point pt, boolean piggybackOver) {
        DragTarget hit = DragTarget.eNothing;
        Point handlePt = new Point(pt);
        // Handles are tested first, so a touch on a handle wins over a touch inside the selected
        // text.
        int handle = getClosestHandle(new Point(handlePt), piggybackOver);
        if (handle != -1) {
            if (handle == 0) {
                hit = DragTarget.eFrontHandle;
            } else {
                hit = DragTarget.eTailHandle;
            }
        } else {
            if (!piggybackOver) {
                unoffsetPoint(handlePt);
            }

            // The point is shifted back to page coordinates because the page wrapper hit-tests in
            // page space.
            int charPos = (int) this.pageWrapper.hitTest(handlePt);
            if (isInSelection(charPos)) {
                hit = DragTarget.eContent;
            }
        }
        return hit;
    }

    public boolean selectAll() {
        clearSelection();
        this.selectedRange.start = ((int) this.pageWrapper.nativeGetStartPos());
        // The whole page is selected: a page starting at character 1200 with 800 characters gives
        // the range 1200 to 2000.
        this.selectedRange.end = (this.selectedRange.start + this.pageWrapper.nativeGetDataSize());
        if (!this.selectedRange.isInvalid()) {
            TPKTextRect textRect = new TPKTextRect();
            this.pageWrapper.nativeGetTextRects(this.selectedRange.start, this.selectedRange.end, textRect);
            ArrayList<CommonBox> rectList = textRect.rects;
            for (CommonBox box : rectList) {
                Rect rect = new Rect();
                rect.top = ((int) box.top);
                rect.bottom = ((int) box.bottom);
                rect.left = ((int) box.left);
                rect.right = ((int) box.right);
                this.selectedRects.add(rect);
            }
            if (this.selectedRects.isEmpty()) {
                AppLog.info("ContentSelector", "nothing selected");
                ReaderTouchHandler.isPageTurning = false;
                return false;
            }
            // Passing false makes the handles add the offset, since these rects come straight from
            // the page.
            this.frontHandle.updateFromRect(this.selectedRects.get(0), false, this);
            this.tailHandle.updateFromRect(this.selectedRects.get(this.selectedRects.size() - 1), false, this);
            offsetRects(this.selectedRects);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for the front handle, 1 for the tail handle, or -1 if neither is hit.
     */
    public int getClosestHandle(Point dragPt, boolean piggybackOver) {
        int handle = 0;
        if (!hasValidHandles()) {
            handle = -1;
            return handle;
        }
        Point ptOff = new Point(dragPt);
        if (!piggybackOver) {
            // Handle positions are stored in view coordinates, so the point is shifted forward
            // here, the opposite of the hit-test path.
            offsetPoint(ptOff);
        }
        boolean hitBase = this.frontHandle.hitTest(ptOff);
        boolean hitExtent = this.tailHandle.hitTest(ptOff);
        // Exactly one handle hit decides directly; if neither is hit the result is -1.
        if (hitBase != hitExtent) {
            if (hitBase) {
                handle = 0;
            } else {
                handle = 1;
            }
        } else if ((hitBase == hitExtent) && (!hitBase)) {
            handle = -1;
        } else {
            // Both handles hit: take the nearer one.
            Point ptBase = new Point(this.frontHandle.getAnchorX(), this.frontHandle.getTop());
            int distBaseSq = distanceSquared(new Point(ptOff), ptBase);
            Point ptExtent = new Point(this.tailHandle.getAnchorX(), this.tailHandle.getBottom());
            int distExtentSq = distanceSquared(new Point(ptOff), ptExtent);
            // Front distance is measured to its top and tail distance to its bottom; a tie goes to
            // the tail, so both at squared distance 400 returns 1.
            if (distBaseSq >= distExtentSq) {
                handle = 1;
            } else {
                handle = 0;
            }
        }
        return handle;
    }

    public boolean hasValidHandles() {
        if ((this.frontHandle == null) || (this.tailHandle == null) || (!this.frontHandle.isPositioned()) || (!this.tailHandle.isPositioned())) {
            return false;
        }
        return true;
    }

    public int getLastHandle() {
        return this.lastHandle;
    }

    public void clearSelection() {
        this.selectedRects.clear();
        this.frontHandle.reset();
        this.tailHandle.reset();
    }

    public boolean hasSelection() {
        return !this.selectedRects.isEmpty();
    }

    public String getSelectedText() {
        CommonString commonString = new CommonString();
        // The text comes from the document wrapper, not the page wrapper, using selectedRange as
        // last set.
        this.docWrapper.nativeGetText(this.selectedRange.start, this.selectedRange.end, commonString);
        return commonString.result;
    }
}
