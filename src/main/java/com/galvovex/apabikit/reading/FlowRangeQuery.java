/*
 * Turns screen points and row counts in a reflowed document into text selections, using the
 * wrapper set through the constructor or setDoc. Touch selection runs hitRow, then hitTestRow (row
 * containing the point, element under x, word around it), then buildSelection, which turns the
 * word's first and last elements back into points. Every path ends in selectRange, which asks the
 * wrapper for flow positions and steps the end back one. readText and getRectsBetween then step a
 * copy of that end forward before fetching text and rectangles. Lists from the wrapper are copied
 * before its Clear calls.
 */
package com.galvovex.apabikit.reading;

import com.galvovex.apabikit.device.FloatRange;
import com.galvovex.apabikit.device.IndexRange;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.selection.SelectionRange;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.fixedflow.WordGetterForReflow;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowElemInfo;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FlowRangeQuery {
    private CEBXStructureDocWrapper doc = null;

    public FlowRangeQuery() {
    }

    public FlowRangeQuery(CEBXStructureDocWrapper doc_wrapper) {
        this.doc = doc_wrapper;
    }


    /**
     * Estimates the right edge of element index. With a bound, a lone or last element ends at
     * bound.right. Without one, a lone element is 2 units wide, and otherwise a quarter of the gap
     * to a neighbour is added: getHalfSpacing halves the gap and >> 1 halves it again. Elements at
     * 10 and 30, index 1, no bound: (30 - 10) / 2 = 10, 10 >> 1 = 5, result 35. A middle element
     * ignores bound.
     */
    private float getElemX(ArrayList<CxFlowElemInfo> flowElemInfos, int index, CommonRect bound) {
        float x;
        if (flowElemInfos.size() == 1) {
            if (bound == null) {
                x = flowElemInfos.get(index).getPosX() + 2;
            } else {
                x = bound.right;
            }
        } else if (index == flowElemInfos.size() - 1) {
            if (bound == null) {
                x = (int) (flowElemInfos.get(index).getPosX()) + (getHalfSpacing(flowElemInfos, index - 1) >> 1);
            } else {
                x = bound.right;
            }
        } else {
            x = flowElemInfos.get(index).getPosX() + (getHalfSpacing(flowElemInfos, index) >> 1);
        }
        return x;
    }

    /**
     * Returns the row, among the first targetRowIndex rows, that contains (x, y), and copies the
     * word range around the element under x into range when range is non-null. Returns -1 when no
     * row contains the point, the row has no elements, no element spans x, or no word is found.
     */
    private int hitTestRow(CEBXStructureDocWrapper reflowDoc, int targetRowIndex, float x, float y, IndexRange range) {

        int rowIndex = findRowIndex(reflowDoc, targetRowIndex, x, y, new CommonRect());
        if (rowIndex == -1) {
            return rowIndex;
        }

        ArrayList<CxFlowElemInfo> rowElems = getRowElems(reflowDoc, targetRowIndex, rowIndex);
        if (rowElems == null) {
            return -1;
        }

        int elemIndex = findIndexAt(rowElems, x);
        if (elemIndex == -1) {
            return -1;
        }

        IndexRange wordRange = new IndexRange();
        WordGetterForReflow wordGetter = new WordGetterForReflow();
        boolean success = wordGetter.getWordRange(wordRange, rowElems, elemIndex);
        if (!success) {
            return -1;
        }

        if (range != null) {
            wordRange.copyTo(range);
        }
        return rowIndex;
    }

    /**
     * The first containing row wins, so a point shared by two rows goes to the lower index; rows
     * whose bounds cannot be read are skipped.
     */
    private int findRowIndex(CEBXStructureDocWrapper doc, int row, float x, float y, CommonRect tmpRect) {

        for (int i = 0; i < row; i++) {

            if (!fetchRowBounds(doc, i, tmpRect)) {
                continue;
            }

            if (!tmpRect.contains(x, y)) {
                continue;
            }

            return i;
        }
        return -1;
    }

    /**
     * Walks downward from start to end, both inclusive; start must be a valid index.
     */
    private int findVisibleIndex(ArrayList<CxFlowElemInfo> rowElems, int start, int end) {

        if (rowElems == null || rowElems.isEmpty()) {
            return -1;
        }

        for (int i = start; i >= end; --i) {

            CxFlowElemInfo item = rowElems.get(i);
            if (item.visible) {
                return i;
            }
        }
        return -1;
    }

    private ArrayList<CxFlowElemInfo> getRowElems(CEBXStructureDocWrapper doc, int row, int rowIndex) {
        if (rowIndex == -1) {
            return null;
        }

        CommonRect rowBounds = new CommonRect();
        CxFlowPosition rowStart = new CxFlowPosition();
        return fetchRowElems(doc, rowIndex, rowBounds, rowStart);
    }

    /**
     * The copy is taken before ClearFlowElemInfo, so the result is a separate ArrayList; its
     * element objects are shared.
     */
    private ArrayList<CxFlowElemInfo> fetchRowElems(CEBXStructureDocWrapper doc, int row, CommonRect rowBounds, CxFlowPosition rowStart) {
        ArrayList<CxFlowElemInfo> elemInfos = doc.GetRowElemInfo(row, rowBounds, rowStart);
        ArrayList<CxFlowElemInfo> result = copyElems(elemInfos);
        doc.ClearFlowElemInfo();
        return result;
    }

    private ArrayList<CxFlowElemInfo> copyElems(ArrayList<CxFlowElemInfo> elemInfos) {
        if (elemInfos != null) {
            ArrayList<CxFlowElemInfo> result = new ArrayList<>();
            for (CxFlowElemInfo info : elemInfos) {
                result.add(info);
            }
            return result;
        } else {
            return null;
        }
    }

    private void fillSelection(ArrayList<CxFlowElemInfo> elems, int startIndex, int endIndex, SelectionRange range) {
        range.startElem = elems.get(startIndex);
        range.endElem = elems.get(endIndex);
        range.position.start = startIndex;
        range.position.end = endIndex + 1;
    }


    /**
     * When endIndex is not after startIndex, q keeps the end element's y but takes the start
     * element's center x.
     */
    private void computeBounds(ArrayList<CxFlowElemInfo> elems, int startIndex, int endIndex, FloatPoint p, FloatPoint q) {

        CxFlowElemInfo start = elems.get(startIndex);
        CxFlowElemInfo stop = elems.get(endIndex);

        p.y = start.getPosY();
        p.x = getElemCenterX(elems, startIndex);

        q.y = stop.getPosY();
        if (endIndex > startIndex) {
            q.x = getElemCenterX(elems, endIndex);
        } else {
            q.x = getElemCenterX(elems, startIndex);
        }

    }

    /**
     * IndexRange's end is exclusive and fillSelection adds one back: word range [3, 6) gives
     * elements 3 and 5 and position [3, 6).
     */
    private void fillSelectionFromRange(ArrayList<CxFlowElemInfo> rowElems, IndexRange indexRange, SelectionRange range) {

        fillSelection(rowElems, indexRange.start, indexRange.end - 1, range);
    }

    /**
     * Converts the stored element span into two points, maps them to flow positions, and fills
     * content; content is untouched when mapping fails.
     */
    private boolean buildSelection(SelectionRange range, TextRects content) {

        CxFlowPosition start = new CxFlowPosition();
        CxFlowPosition stop = new CxFlowPosition();

        FloatPoint p = new FloatPoint();
        FloatPoint q = new FloatPoint();
        computeBounds(range.rects, range.position.start, range.position.end - 1, p, q);

        if (!selectPoints(p, q, start, stop)) {
            return false;
        }

        fillSelectionInfo(start, stop, content);
        return true;
    }

    private boolean fetchRowBounds(CEBXStructureDocWrapper doc, int row, CommonRect outBounds) {

        CxFlowPosition tmp = new CxFlowPosition();
        return doc.GetRowBounds(row, outBounds, tmp);
    }

    /**
     * At document end the position is left as is and false returned; a failed step before the end
     * is logged. Callers ignore the result.
     */
    private boolean advancePosition(CxFlowPosition position) {

        boolean result = true;

        if (!position.isDocEnd()) {
            boolean valid = doc.GetNextFlowPosition(position);
            if (valid)
                return result;
            AppLog.error("ReflowCalculator", "false returned by GetNextFlowPosition when it is doc end, but it is told to go on...");
            result = false;
        } else {
            result = false;
        }

        return result;
    }

    private boolean isValidIndex(ArrayList rowElems, int index) {
        return rowElems != null && !rowElems.isEmpty() && index >= 0 && index < rowElems.size();
    }

    /**
     * The span runs from the element's x to the next element's x, or to getElemX's estimate for
     * the last one. Elements at 10 and 30: index 1 gives [30, 35]. An invalid index leaves fxRange
     * untouched.
     */
    private boolean computeSpan(ArrayList<CxFlowElemInfo> rowElems, int index, FloatRange fxRange, CommonRect rowBounds) {

        if (!isValidIndex(rowElems, index)) {
            return false;
        }

        CxFlowElemInfo current = rowElems.get(index);

        fxRange.min = current.getPosX();

        if (isValidIndex(rowElems, index + 1)) {
            CxFlowElemInfo next = rowElems.get(index + 1);
            fxRange.max = next.getPosX();
        } else {
            fxRange.max = getElemX(rowElems, index, rowBounds);

        }
        return true;
    }

    /**
     * Adds 1 for a lone element, else a quarter of the gap to the next element, or to the previous
     * one for the last. Elements at 10 and 30: index 0 gives 15, index 1 gives 35.
     */
    private int getElemCenterX(ArrayList<CxFlowElemInfo> rowElems, int index) {
        int x;

        if (rowElems == null || rowElems.isEmpty()) {
            return -1;
        }

        if (rowElems.size() == 1) {
            x = (int) rowElems.get(index).getPosX() + 1;
        } else if (index == rowElems.size() - 1) {
            x = (int) (rowElems.get(index).getPosX()) + (getHalfSpacing(rowElems, index - 1) >> 1);
        } else {
            x = (int) rowElems.get(index).getPosX() + (getHalfSpacing(rowElems, index) >> 1);
        }

        return x;
    }

    private ArrayList<CommonRect> copyRects(ArrayList<CommonRect> rectList) {
        if (rectList != null) {
            ArrayList<CommonRect> result = new ArrayList<>();
            for (CommonRect rect : rectList) {
                result.add(rect);
            }
            return result;
        } else {
            return null;
        }
    }

    private boolean retreatPosition(CxFlowPosition position) {
        return doc.GetPreviousFlowPosition(position);
    }

    /**
     * Shifts the pair (index, index + 1) into the list at either end: -1 uses 0 and 1, the last
     * index uses the last two. Positions are truncated to int first: 10.7 and 31.2 give (31 - 10)
     * / 2 = 10. Fewer than two elements gives -1.
     */
    private int getHalfSpacing(ArrayList<CxFlowElemInfo> flowElemInfos, int index) {
        if (flowElemInfos == null || flowElemInfos.size() < 2) {
            return -1;
        }

        int prevIndex = index;
        int nextIndex = index + 1;

        if (nextIndex >= flowElemInfos.size()) {
            nextIndex = flowElemInfos.size() - 1;
            prevIndex = nextIndex - 1;
        } else if (prevIndex < 0) {
            prevIndex = 0;
            nextIndex = 1;
        }

        int spacing = ((int) flowElemInfos.get(nextIndex).getPosX() - (int) flowElemInfos.get(prevIndex).getPosX()) / 2;


        return spacing;
    }

    /**
     * The copy carries only para and element index, so the caller's position never moves; it is
     * stepped forward once, mirroring the step back in selectRange.
     */
    private String readText(CxFlowPosition startPos, CxFlowPosition selectionEnd) {


        CxFlowPosition endClamped = new CxFlowPosition(selectionEnd.paraIndex, selectionEnd.elemIndex);
        advancePosition(endClamped);

        String text = doc.GetTextContent(startPos, endClamped);

        return text;
    }

    /**
     * The scan stops at the first visible, non-null text element whose baseline x is past x. The
     * candidate is the one before it, or the last element if none is past x, and it then walks
     * back to a visible element. A stop at index 0 means x is left of all text. Baselines 10, 20,
     * 30 and x = 25: stop at 2, candidate 1, span [20, 30] holds 25, result 1.
     */
    public int findIndexAt(ArrayList<CxFlowElemInfo> rowElems, float x) {
        if (rowElems == null || rowElems.isEmpty()) {
            return -1;
        }

        int found = -1;

        CxFlowElemInfo item;
        int size = rowElems.size();
        for (int i = 0; i < size; ++i) {

            item = rowElems.get(i);

            if (item == null) {
                continue;
            }

            if (!item.isTypeOfText()) {
                continue;
            }

            if (!item.visible) {
                continue;
            }

            float x2 = (float) item.baselinepos.xpos;

            if (x2 > x) {
                found = i;
                break;
            }
        }

        if (found == 0) {
            return -1;
        }

        int target = (found == -1) ? rowElems.size() - 1 : found - 1;
        target = findVisibleIndex(rowElems, target, 0);

        // The index is accepted only when its span can be computed and contains x
        FloatRange fxRange = new FloatRange();
        if (!computeSpan(rowElems, target, fxRange, null)) {
            return -1;
        }
        if (fxRange.contains(x)) {
            return target;
        }

        return -1;
    }

    public ArrayList<CommonRect> getRects(CxFlowPosition startPos, CxFlowPosition endPos) {
        return getRectsBetween(startPos, endPos);
    }

    public void setDoc(CEBXStructureDocWrapper docWrapper) {
        doc = docWrapper;
    }

    public void fillSelectionInfo(CxFlowPosition startPos, CxFlowPosition stopPos, TextRects info) {

        info.text = getText(startPos, stopPos);
        info.rects = getRectsBetween(startPos, stopPos);
    }

    public boolean hasDoc() {
        return doc != null;
    }

    /**
     * If the wrapper refuses the corners, it retries once with the second corner one unit up and
     * left. When the positions differ, end steps back one position unless already at document
     * begin. The result is true only if start is then equal to or before end.
     */
    public boolean selectRange(float x1, float y1, float x2, float y2, CxFlowPosition start, CxFlowPosition end) {

        boolean valid = doc.GetSelectionPosition(x1, y1, x2, y2, start, end);

        if (!valid) {
            valid = doc.GetSelectionPosition(x1, y1, x2 - 1, y2 - 1, start, end);
        }

        if (!valid) {
            return false;
        }

        if (!end.equals(start)) {
            if (end.isDocBegin() || retreatPosition(end)) {
                return CxFlowPosition.isEqualOrBefore(start, end);
            }

            AppLog.error("ReflowCalculator", "false returned by GetPreviousFlowPosition.");
            return false;
        }

        return CxFlowPosition.isEqualOrBefore(start, end);

    }

    /**
     * absoluteRowIndex counts rows: 3 selects rows 0 to 2, from row 0's top-left to one unit
     * inside row 2's bottom-right; 1 uses row 0 for both corners.
     */
    public boolean selectRowRange(int absoluteRowIndex, TextRects content, boolean reportFailure) {

        if (!hasDoc()) {
            return false;
        }

        if (absoluteRowIndex <= 0) {
            return false;
        }

        CommonRect rowBounds = new CommonRect();
        CxFlowPosition tmp = new CxFlowPosition();
        if (!doc.GetRowBounds(0, rowBounds, tmp)) {
            return false;
        }

        float x1 = rowBounds.left;
        float y1 = rowBounds.top;

        if (absoluteRowIndex != 1) {
            if (!doc.GetRowBounds(absoluteRowIndex - 1, rowBounds, tmp))
                return false;
        }

        float x2 = rowBounds.right - 1;
        float y2 = rowBounds.bottom - 1;

        CxFlowPosition start = new CxFlowPosition();
        CxFlowPosition stop = new CxFlowPosition();
        if (!selectRange(x1, y1, x2, y2, start, stop)) {
            return false;
        }

        TextRects info = new TextRects();
        fillSelectionInfo(start, stop, info);

        // Without reportFailure an empty result still overwrites content and returns true.
        if (!info.hasRects() && reportFailure) {
            content.clear();
            return false;
        }

        info.copyTo(content);

        return true;
    }

    /**
     * On a hit, range.rects holds the row's elements, position and start/end elements the word,
     * and index the row.
     */
    public boolean hitRow(FloatPoint targetPoint, int targetRowIndex, SelectionRange range) {
        IndexRange indexRange = new IndexRange();
        int rowIndex = hitTestRow(doc, targetRowIndex, targetPoint.x, targetPoint.y, indexRange);
        if (rowIndex == -1) {
            return false;
        }

        range.rects = getRowElems(doc, targetRowIndex, rowIndex);
        fillSelectionFromRange(range.rects, indexRange, range);
        range.index = rowIndex;
        return true;
    }

    public boolean selectAt(FloatPoint targetPoint, int targetRowIndex, TextRects content) {
        SelectionRange range = new SelectionRange();
        if (!hitRow(targetPoint, targetRowIndex, range)) {
            return false;
        }

        return buildSelection(range, content);
    }

    /**
     * corner1 must have y no greater than corner2's. content is replaced on success and cleared on
     * failure only with reportFailure.
     */
    public boolean selectBetween(FloatPoint corner1, FloatPoint corner2, TextRects content, boolean reportFailure) {
        boolean result = false;

        if (!hasDoc()) {
            if (reportFailure) {
                content.clear();
            }
        } else if (corner1.y <= corner2.y) {
            CxFlowPosition start = new CxFlowPosition();
            CxFlowPosition stop = new CxFlowPosition();

            result = selectPoints(corner1, corner2, start, stop);

            if (result) {
                TextRects info = new TextRects();
                info.text = readText(start, stop);
                info.rects = getRectsBetween(start, stop);

                info.copyTo(content);

            } else if (reportFailure) {
                content.clear();
            }
        } else if (reportFailure) {
            content.clear();
        }

        return result;
    }

    public boolean selectPoints(FloatPoint corner1, FloatPoint corner2, CxFlowPosition start, CxFlowPosition stop) {
        return selectRange(corner1.x, corner1.y, corner2.x, corner2.y, start, stop);
    }

    public String getText(CxFlowPosition startPos, CxFlowPosition stopPos) {
        return readText(startPos, stopPos);
    }

    /**
     * Steps a copy of the end forward like readText and copies the rectangles before
     * ClearElemRect.
     */
    public ArrayList<CommonRect> getRectsBetween(CxFlowPosition startPos, CxFlowPosition endPos) {

        CxFlowPosition clamped = new CxFlowPosition(endPos.paraIndex, endPos.elemIndex);
        advancePosition(clamped);

        ArrayList<CommonRect> source = doc.GetElemRects(startPos, clamped, 1);

        ArrayList<CommonRect> copy = copyRects(source);

        doc.ClearElemRect();

        return copy;
    }
}
