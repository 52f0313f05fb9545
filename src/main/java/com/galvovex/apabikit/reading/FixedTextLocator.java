/*
 * Works with one fixed-layout page. It maps screen points to words and to positions inside the
 * page's graphic refs (ref ID, text-code index, char index), turns such positions back into
 * character centres, and reads text and rects inside the rectangle spanned by two points. The
 * page's text-code stream is cached in textContent and loaded on first use. The static point
 * checks fetch the page while holding PageView.LOCK, because they walk the page's ref cursor with
 * Restart, MoveNext and End.
 */
package com.galvovex.apabikit.reading;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.selection.CharCursor;
import com.galvovex.apabikit.selection.CursorPair;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.fixedflow.WordGetterForFixed;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.cebxkit.CxPos;
import com.galvovex.cebxkit.CxTextCodeInfo;

import java.util.ArrayList;

public class FixedTextLocator
{
    private CEBXPageWrapper page = null;
    private ArrayList textContent = null;
    /**
     * Lets refreshContent reload the cached stream; while it stays false, a refresh keeps the old
     * cache.
     */
    private boolean contentStale = false;

    public FixedTextLocator(CEBXPageWrapper pg) {
        page = pg;
    }

    public static int getCharOffset(CEBXPageWrapper page, CxGRefElemPos refElemPos) {
        // refElemPos -> char offset from the start of the graphic ref
        CEBXGraphicRefWrapper ref = page.GetGraphicREFByID(refElemPos.grefID);
        if (ref == null || ref.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
            return -1;
        }
        CxTextCodeInfo tc = new CxTextCodeInfo();
        int textCodeCount = ref.GetTextCodeCount();
        int nTC = refElemPos.tcIndex < textCodeCount ? refElemPos.tcIndex : textCodeCount;
        int charsInPrevTC = 0;
        for (int i = 0; i < nTC; i ++ ) {
            if (!ref.GetTextCode(i, tc)) {
                return -1;
            }
            charsInPrevTC += tc.size();
        }
        return charsInPrevTC + refElemPos.charIndex;
    }

    private FloatPoint getCharPoint(CharCursor cursor) {
        FloatPoint res = null;
        CxTextCodeInfo tc = cursor.textInfo;
        int charIndex = cursor.index;
        // Only indexes inside the cursor's text give a point; anything else, or a failed centre
        // lookup, gives null.
        if (charIndex >= 0 && charIndex < tc.text.length()) {
            res = new FloatPoint();
            if (!fillCharCenter(tc, charIndex, res)) {
                res = null;
            }
        }
        return res;
    }

    private CursorPair hitTest(float xPos, float yPos) {
        // query the element data by this xPos & yPos
        WordGetterForFixed getter = new WordGetterForFixed();
        getter.setPadding(24, 24);
        return getter.getWordAt(page, xPos, yPos);
    }

    private static CEBXGraphicRefWrapper findFirstTextRef(CEBXPageWrapper page) {
        // Restart and End bracket the scan so the page cursor is reset even when the loop breaks
        // early.
        page.Restart();
        CEBXGraphicRefWrapper firstTextRef = null;
        CEBXGraphicRefWrapper ref;
        while (page.MoveNext()) {
            ref = page.Current();
            if(ref == null) {
                AppLog.log("WordGetterForFixed","null pointer : graphic ref");
                continue;
            }
            if (ref.GetUnitType() == CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
                firstTextRef = ref;
                break;
            }
        }
        page.End();
        return  firstTextRef == null ||
                firstTextRef.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal() ? null : firstTextRef;
    }

    private static boolean isTextRef(CEBXGraphicRefWrapper ref) {
        return ref != null && ref.GetUnitType() == CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal();
    }

    private static boolean isPointAtRefElem(CEBXGraphicRefWrapper ref, RefPos refpos, FloatPoint retPt) {
        if (ref.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
            return false;
        }
        CxTextCodeInfo tc = new CxTextCodeInfo();
        // objectElemIndex counts characters across all codes of the ref, the reverse of
        // getCharOffset. With sizes 5 and 3, index 6 is past code 0, leaves 1, and picks char 1 of
        // code 1. An index past the last code logs and gives false.
        int charIndex = refpos.objectElemIndex;
        int tcCnt = ref.GetTextCodeCount();
        for (int i = 0; i < tcCnt; i ++) {
            if (!ref.GetTextCode(i, tc)) {
                return false;
            }
            if (charIndex < tc.size()) {
                return fillCharCenter(tc, charIndex, retPt);
            }
            charIndex -= tc.size();
            if (charIndex < 0) {
                AppLog.log("FixedCalculator", "obj elem calculation err.");
                return false;
            }
        }
        AppLog.log("FixedCalculator", "record invalid or other error");
        return false;
    }

    private static boolean fillCharCenter(CxTextCodeInfo textCodeInfo, int charIndex, FloatPoint retCenter) {
        if (textCodeInfo == null || retCenter == null) {
            return false;
        }
        CxPos pos = new CxPos();
        // Copies the centre into the caller's point as floats; the point is changed only on
        // success.
        if (textCodeInfo.getCharCenterPos(charIndex, pos)) {
            retCenter.x = (float) pos.xpos; retCenter.y = (float) pos.ypos;
            return true;
        }
        return false;
    }

    private static CEBXGraphicRefWrapper findLastTextRef(CEBXPageWrapper page) {
        page.Restart();
        CEBXGraphicRefWrapper lastTextRef = null, ref=null;
        // Walks the whole page keeping the last text ref seen, so the result is the last text ref,
        // or null if there is none.
        while (page.MoveNext()) {
            ref = page.Current();
            if (isTextRef(ref)) {
                lastTextRef = ref;
            }
        }
        page.End();
        return !isTextRef(ref) ? lastTextRef : ref;
    }

    private static boolean hasLastTextAt(CEBXPageWrapper page, FloatPoint center) {
        CEBXGraphicRefWrapper goodRef = findLastTextRef(page);
        boolean res = false;
        if (goodRef == null) {
            return res;
        }
        int tcCount = goodRef.GetTextCodeCount();
        if (tcCount > 0) {
            CxTextCodeInfo tcInfo = new CxTextCodeInfo();

            // Takes the centre of the final character of the final text code.
            if (goodRef.GetTextCode(tcCount - 1, tcInfo)) {
                res = fillCharCenter(tcInfo, tcInfo.size() - 1, center);
            }
        }

        return res;
    }

    /**
     * Reloads only when asked, then treats a missing or empty stream as empty.
     */
    private boolean isEmptyAfterRefresh(boolean needRefresh) {
        if (needRefresh) {
            ensureTextContent(true);
        }
        return textContent == null || textContent.isEmpty();
    }

    private TextRects selectRange(FloatPoint firstPt, FloatPoint secondaryPt) {
        TextRects texRect = new TextRects();
        // The rect list is filled while the text is read; selectTextOnly passes null, so no rects
        // are collected there.
        texRect.setRects(new ArrayList());
        texRect.text = getTextBetween(firstPt, secondaryPt, texRect.rects);
        return  texRect;
    }

    private TextRects selectTextOnly(FloatPoint firstPt, FloatPoint secondaryPt) {
        TextRects texRect = new TextRects();

        texRect.text = getTextBetween(firstPt, secondaryPt, null);
        return texRect;
    }

    public static boolean isPointOnFirstText(CEBXDocWrapper doc, int pageIdx, FloatPoint center) {
        // The page is fetched and walked under PageView.LOCK.
        synchronized (PageView.LOCK) {
            CEBXPageWrapper page = doc.GetPage(pageIdx);
            if (page == null) {
                return false;
            }
            return hasFirstTextAt(page, center);
        }
    }

    public static boolean isPointOnLastText(CEBXDocWrapper doc, int pageIdx, FloatPoint center) {
        synchronized (PageView.LOCK) {
            CEBXPageWrapper page = doc.GetPage(pageIdx);
            if (page == null) {
                return false;
            }
            return hasLastTextAt(page, center);
        }
    }

    /**
     * page must not be null.
     */
    public static boolean isPointAtElem(CEBXPageWrapper page, CxGRefElemPos refElemPos, FloatPoint center) {
        CEBXGraphicRefWrapper goodRef = page.GetGraphicREFByID(refElemPos.grefID);
        if (goodRef == null || goodRef.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){
            return false;
        }
        CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
        // Unlike getCharOffset, tcIndex is used directly and is not cut to the code count.
        if (goodRef.GetTextCode(refElemPos.tcIndex, textCodeInfo)) {
            return fillCharCenter(textCodeInfo, refElemPos.charIndex, center);
        }
        return false;
    }

    private static boolean hasFirstTextAt(CEBXPageWrapper page, FloatPoint pos) {
        CEBXGraphicRefWrapper firstRef = findFirstTextRef(page);
        boolean res = false;
        if (firstRef == null) {
            return res;
        }
        int tcCount = firstRef.GetTextCodeCount();
        if (tcCount > 0) {
            CxTextCodeInfo tcInfo = new CxTextCodeInfo();

            // The character taken is the first of code 0.
            if (firstRef.GetTextCode(0, tcInfo)) {
                res = fillCharCenter(tcInfo, 0, pos);
            }
        }

        return res;
    }

    public boolean hitTestRef(RefPos refpos, FloatPoint resultPt) {
        long refID = refpos.getObjId();

        // Needs the page given to the constructor; the object ID of refpos names the graphic ref.
        CEBXGraphicRefWrapper wrapper = this.page.GetGraphicREFByID(refID);
        return wrapper != null && isPointAtRefElem(wrapper, refpos, resultPt);
    }

    private static boolean addAllRects(ArrayList srcRects, ArrayList dest) {
        // Appends in source order and reports false only when there is no source list.
        if (srcRects != null) {
            for ( Object obj : srcRects) {
                dest.add(obj);
            }
            return true;
        }
        return false;
    }

    private String getTextInRect(float left, float top , float right, float bottom, ArrayList rectsHolder) {
        // GetTextContentRects takes no bounds, so it is read right after this query. Rects are
        // gathered only when a holder is given.
        String text = this.page.GetTextContentEx(left, top, right, bottom, 1, true, false);
        if (rectsHolder != null) {
            addAllRects(page.GetTextContentRects(), rectsHolder);
        }
        return text;
    }

    private String getTextBetween(FloatPoint topLeft, FloatPoint bottomRight, ArrayList rectsHolder) {
        return this.getTextInRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, rectsHolder);
    }

    private void ensureTextContent(boolean needRefresh) {
        // The first call always loads, whatever the flag; later calls reload only through
        // refreshContent.
        if (textContent == null) {
              textContent = page.GetPageTextCodeContentStream();
        }
        else if (needRefresh) {
            refreshContent();
        }
    }

    /**
     * @return the selected area occupied by the word at the given point, or null
     */
    public TextRects selectAt(FloatPoint pt, boolean needRefresh) {
        // Finds the word under the point, takes the centres of its start and end characters, and
        // returns the text and rects between them. Gives null on a miss, an invalid pair or a
        // missing centre.
        ensureTextContent(needRefresh);

        CursorPair res = hitTest(pt.x, pt.y);
        if (res != null && res.isValid()){
            FloatPoint start = getCharPoint(res.startCursor);
            FloatPoint end = getCharPoint(res.endCursor);
            if (start == null || end == null) {
                return null;
            }
            return selectRange(start, end);
        }
        return null;
    }

    public String getTextForRange(RefPos first, RefPos secondary, ArrayList retRects, boolean needCopyRects) {
        FloatPoint start = new FloatPoint();
        FloatPoint end = new FloatPoint();
        if (!hitTestRef(first, start)) {
            return null;
        }
        // With no second position, the range runs to the last character on the page.
        if (secondary != null ? !hitTestRef(secondary, end) : !hasLastTextAt(this.page, end)) {
            return null;
        }

        // Without a rect list only text is read; with one, the rects found are appended to it.
        TextRects texrects = retRects == null ? selectTextOnly(start, end) : selectRange(start, end);
        if (retRects == null) {
            return texrects.text;
        }
        if (needCopyRects) {
            retRects.addAll(texrects.rects);
        }
        else {
            AppLog.log("FixedCalculator", "need deep clone here ! not implemented!");
            retRects.addAll(texrects.rects);
        }
        return texrects.text;
    }

    public String getPageText(ArrayList rects) {
        // Loads or reloads first, so the emptiness check below does not reload again.
        ensureTextContent(true);
        if (isEmptyAfterRefresh(false)) {
            return null;
        }
        CxTextCodeInfo firstCodeInfo = (CxTextCodeInfo) textContent.get(0);
        CxTextCodeInfo lastCodeInfo = (CxTextCodeInfo) textContent.get(textContent.size() - 1);
        if ( ! (firstCodeInfo.isValid() && lastCodeInfo.isValid()) ) {
            return null;
        }
        // Spans from the first code's box to the last code's box, pulled in by 1 on each side. A
        // first box at (10,20) and a last box ending at (300,400) give the query rectangle
        // (11,21)-(299,399).
        return getTextInRect(firstCodeInfo.box.left + 1.0f, firstCodeInfo.box.top + 1.0f, lastCodeInfo.box.right - 1.0f,
                lastCodeInfo.box.bottom - 1.0f, rects);
    }

    /**
     * Gets the rects of the text between the two points.
     */
    public ArrayList getSelectionRects(FloatPoint firstPt, FloatPoint secondaryPt){
        // Does not touch the cached stream; it reads straight from the page.
        TextRects tres = selectRange(firstPt, secondaryPt);
        if (tres == null) {
            return null;
        }
        else {
            return tres.rects;
        }
    }

    public void refreshContent() {
        // Clears the flag before reloading, so one staleness mark causes one reload.
        if (contentStale && contentStale) {
            contentStale = false;
            textContent = page.GetPageTextCodeContentStream();
        }
    }

    public boolean fillRefPos(float xPos, float yPos, RefPos refpos, int idx, CxGRefElemPos refElemPos) {
        if (page == null) {
            AppLog.log("FixedCalculator", "not ready, CEBXPageWrapper object not set.");
            return false;
        }
        // The start endpoint goes into the caller's refElemPos when one is given, so the caller
        // sees the hit; the end endpoint is thrown away.
        CxGRefElemPos elemPos = refElemPos != null ? refElemPos : new CxGRefElemPos(), endPos = new CxGRefElemPos();

        // Both corners are the same point, so this finds the element under that single point.
        if(!page.GetSelectionEndpoint(xPos,yPos, xPos,yPos,elemPos,endPos ,true)) {
            return false;
        }

        // Turns the hit into a char offset from the start of its graphic ref, which is the form
        // hitTestRef reads back.
        int offset =  getCharOffset(page, elemPos);
        if (offset == -1) {
            return false;
        }

        refpos.setRefPosFixedPart(elemPos.grefID, idx, offset );
        return true;
    }

    public TextRects selectRangeInPage(FloatPoint firstPt, FloatPoint secondaryPt) {
        return selectRange(firstPt , secondaryPt);
    }

}
