/*
 * Displays a CEBX document in reflow mode. It tracks the position as start and end paragraph and
 * element indices plus a vertical scroll offset. Navigation methods update that position and the
 * zoom scale, then ask refreshLayout to redo the layout. setRenderResult takes the start, end and
 * document begin/end flags back from a render. Page jumps go through GotoPageTask, which fills the
 * indices in the background, and the last render result can also be read from the shared
 * RenderInfoHolder. Coordinate helpers shift points by the left and top margins between page and
 * screen space.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.fixedflow.ReflowReadingDataUIMgr;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

public class ReflowView extends DocPageView implements ReflowDocHost {

    public ReflowView(Context context, CEBXDocWrapper doc, long pageId, int w, int h) {
        super(context, doc, pageId, w, h);
        // Content size is the view size minus the margins from the superclass; for w 1080 with 40
        // px left and right margins, contentWidth is 1000.
        contentWidth = w - (marginLeft + marginRight);
        contentHeight = h - (marginTop + marginBottom);
        this.hitDetector = new ReflowReadingDataUIMgr(context, this);
    }

    @Override
    public float getScale() {
        return zoomScale;
    }

    @Override
    public float getMaxZoom() {
        return zoomLevels[zoomLevels.length - 1];
    }

    @Override
    public float getMinZoom() {
        return zoomLevels[0];
    }

    @Override
    public long getCurrentPageNo() {
        // Maps the current start position back to a fixed page; without a structure document the
        // page is reported as 0.
        CEBXStructureDocWrapper structureDoc = docWrapper.GetStructureDoc();
        if (structureDoc == null) {
            return 0;
        }
        CxFlowPosition position = new CxFlowPosition();
        position.paraIndex = getParaIndex();
        position.elemIndex = getElemIndex();
        CxFixedPosition fixedPosition = new CxFixedPosition();
        structureDoc.GetFixedPosition(position, fixedPosition);
        return fixedPosition.pagenum;
    }

    @Override
    public double getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public int getParaIndex() {
        return startParaIndex;
    }

    @Override
    public int getElemIndex() {
        return startElemIndex;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public boolean promptIfFirstPage() {
        boolean bFirstpage = false;
        if (renderResult.docbegin) {
            ToastHelper.getInstance().showResource(getContext(), R.string.prompt_reflow_prevPage, false);
            bFirstpage = true;
        }

        return bFirstpage;
    }

    @Override
    public boolean promptIfLastPage() {
        boolean bLastpage = false;
        if (renderResult.docend) {
            ToastHelper.getInstance().showResource(getContext(), R.string.prompt_reflow_nextPage, false);
            bLastpage = true;
        }

        return bLastpage;
    }

    @Override
    public Point toScreenPoint(FloatPoint pt) {
        Point point = new Point();
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: x 10.4
        // with a left margin of 20 gives 30.
        point.x = (int) (pt.x + marginLeft + 0.5f);
        point.y = (int) (pt.y + marginTop + 0.5f);
        return point;
    }

    @Override
    public Rect toScreenRect(CommonRect rect) {
        Rect screenRect = new Rect();
        screenRect.left = (int) (rect.left + marginLeft + 0.5f);
        screenRect.top = (int) (rect.top + marginTop + 0.5f);
        screenRect.right = (int) (rect.right + marginLeft + 0.5f);
        screenRect.bottom = (int) (rect.bottom + marginTop + 0.5f);
        return screenRect;
    }

    @Override
    public FloatPoint toPagePoint(Point pt) {
        FloatPoint point = new FloatPoint();
        // Inverse of toScreenPoint without rounding, so a tap inside the left or top margin gives
        // a negative page coordinate.
        point.x = pt.x - marginLeft;
        point.y = pt.y - marginTop;
        return point;
    }

    @Override
    public Point toViewPoint(FloatPoint pt) {
        Point point = new Point();
        point.x = (int) (pt.x + 0.5f);
        point.y = (int) (pt.y + 0.5f);
        return point;
    }

    @Override
    public void setParaIndex(int paraIndex) {
        // Setting start and end together collapses the range to one point until the next render
        // result widens it.
        startParaIndex = paraIndex;
        endParaIndex = paraIndex;
    }

    @Override
    public void setElemIndex(int elemIndex) {
        startElemIndex = elemIndex;
        endElemIndex = elemIndex;
    }

    @Override
    public void setScrollOffset(double offset) {
        this.scrollOffset = offset;
    }

    public void gotoPosition(CxFlowPosition position, boolean changePage) {
        // Moves to the top of the given flow position; only the indices and offset change, and no
        // layout is requested here.
        setParaIndex(position.paraIndex);
        setElemIndex(position.elemIndex);
        scrollOffset = 0;
    }

    @Override
    public void stepZoomIn() {
        // The 0.001 tolerance treats a scale within rounding distance of the top level as already
        // at the top.
        if (!(Math.abs(zoomScale - zoomLevels[zoomLevels.length - 1]) < 0.001f)) {
            float tempScale = zoomScale;
            // Picks the first level strictly above the current scale, so a scale of 1.1 set by
            // scaleBy steps to 1.25.
            for (int i = 0; i < zoomLevels.length; ++i) {
                if (zoomLevels[i] > tempScale) {
                    tempScale = zoomLevels[i];
                    break;
                }
            }
            zoomScale = tempScale;
            refreshLayout(false, true, true);
        } else {
            ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomin, false);
        }
    }

    @Override
    public void stepZoomOut() {
        if (!(Math.abs(zoomScale - zoomLevels[0]) < 0.001f)) {
            float tempfloat = zoomScale;
            // Scans down from the largest level for the first one below the current scale; 1.1
            // steps to 1.0.
            for (int i = zoomLevels.length - 1; i >= 0; --i) {
                if (zoomLevels[i] < tempfloat) {
                    tempfloat = zoomLevels[i];
                    break;
                }
            }
            zoomScale = tempfloat;
            refreshLayout(false, true, true);
        } else {
            ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomout, false);
        }
    }

    /**
     * Sorted ascending; the step methods and scaleBy rely on index 0 being the minimum and the
     * last entry the maximum.
     */
    protected float[] zoomLevels = new float[] {
            0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f, 2.0f, 2.5f
    };
    /**
     * The scale starts at the largest level, so stepZoomIn shows the zoom-in toast until the scale
     * is lowered.
     */
    protected float zoomScale = 2.5f;
    protected double scrollOffset = 0;
    /**
     * Start and end indices bound the rendered range; GotoPageTask writes them from its background
     * thread.
     */
    protected int startParaIndex = 0;
    protected int startElemIndex = 0;
    protected int pageOffset = 0;
    protected int endParaIndex = 0;
    protected int endElemIndex = 0;
    /**
     * Set to false when paging to the next page and to true when paging to the previous one,
     * alongside the matching scroll offset.
     */
    protected boolean forwardScroll = true;

    @Override
    public void setPageOffset(int offset) {
        pageOffset = offset;
    }

    @Override
    public void setRenderResult(CxFlowRenderResult result) {
        // A null result fails the instanceof test and is ignored, leaving the previous indices and
        // render data unchanged.
        if (result instanceof CxFlowRenderResult) {
            startParaIndex = result.posstart.paraIndex;
            startElemIndex = result.posstart.elemIndex;
            endParaIndex = result.posend.paraIndex;
            endElemIndex = result.posend.elemIndex;
            // Copies the render data into this view's own renderResult, whose docbegin and docend
            // flags gate previous and next paging.
            result.getData(renderResult, true);
        }
    }

    @Override
    public void goToPrevPage(boolean forward) {
        // At the start of the document there is no previous page, so the position is left
        // unchanged.
        if (renderResult.docbegin) {
            return;
        }
        // Starts at the bottom of the previous content: with a page height of 1200 and margins of
        // 50 each, the offset is 1100.
        scrollOffset = pageHeight - (marginTop + marginBottom);
        forwardScroll = true;
        refreshLayout(forward, true, true);
    }

    @Override
    public boolean scaleBy(float zoom) {
        boolean bRtn = false;
        // Clamps to the level table: 3.0 becomes 2.5 and the method returns false; an in-range
        // value is stored as is and returns true, and no refresh is requested.
        if (zoom < zoomLevels[0]) {
            zoom = zoomLevels[0];
            bRtn = true;
        } else if (zoom > zoomLevels[zoomLevels.length - 1]) {
            zoom = zoomLevels[zoomLevels.length - 1];
            bRtn = true;
        }

        zoomScale = zoom;
        return !bRtn;
    }

    @Override
    public boolean refreshLayout(boolean forward, boolean bAnim, boolean bStartWithPage) {
        return true;
    }

    @Override
    public void goToPage(long pageNo) {
        // pageNo is 1-based and is accepted only from 1 to pageId; ready
        // stays true until GotoPageTask finishes.
        if ((pageNo >= 1) && (pageNo <= pageId)) {
            ready = true;
            new GotoPageTask(this).execute((int) pageNo);
        }
    }

    @Override
    public void goToNextPage(boolean enable) {
        if (renderResult.docend) {
            return;
        }
        forwardScroll = false;
        scrollOffset = 0;
        refreshLayout(enable, true, true);
    }

    @Override
    public boolean isTransforming() {
        // layoutPaused starts as true; beginTransform clears it and endTransform sets it again.
        return !layoutPaused;
    }

    @Override
    public AbstractReadingDataManager getReadingManager() {
        // Callers get null when beginSelection refuses, so they must check before using the
        // manager.
        return hitDetector.beginSelection(true, this) ? hitDetector : null;
    }

    protected int getSmoothTag() {
        return layoutPaused ? 14 : 0;
    }

    @Override
    public boolean fillRenderResult(CxFlowRenderResult renderResult) {
        // Reads from the process-wide RenderInfoHolder rather than this view's renderResult; it
        // returns false until something has been saved there.
        return RenderInfoHolder.getInstance().loadRenderResult(renderResult);
    }

    @Override
    public float getZoomScale() {
        return this.zoomScale;
    }

    @Override
    public CEBXStructureDocWrapper getStructureDoc() {
        return docWrapper == null ? null : docWrapper.GetStructureDoc();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean fillScrollOffset(OffsetPair offset) {
        // Reports the margins as the offset of the page content within the view and never fails.
        offset.xOffset = getMarginLeft();
        offset.yOffset = getMarginTop();

        return true;
    }

    protected String label = null;
    protected ReflowReadingDataUIMgr hitDetector = null;

    protected boolean layoutPaused = true;

    @Override
    public void beginTransform() {
        layoutPaused = false;
    }

    @Override
    public void endTransform() {
        layoutPaused = true;
    }

    @Override
    public int getLayoutMode() {
        return 2;
    }

    @Override
    public boolean isPageReady() {
        return true;
    }

    /**
     * Holds this view's copy of the last render; until setRenderResult runs, its docbegin and
     * docend flags keep whatever a new CxFlowRenderResult starts with.
     */
    CxFlowRenderResult renderResult = new CxFlowRenderResult();
}
