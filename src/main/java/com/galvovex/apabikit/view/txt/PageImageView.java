/*
 * Page view for a TXT document that saves its page range as a render result and draws overlays on
 * top of the page image. getRenderResult packs the current start and end positions and the
 * pageWrapper into a PageRenderResult, and setRenderResult restores those three values from one.
 * This lets one view take over another view's page state. The document begin and end checks defer
 * to the first-page and last-page tests, and drawOverlay paints on the canvas after the page
 * content.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.galvovex.apabikit.selection2.ContentSelector;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TXTDocWrapper;

public class PageImageView extends TXTPageView
{
    private ContentSelector contentSelector = null;

    public PageImageView(Context context, TXTDocWrapper docWrapper_, TPKDocInfo docInfo_,
                    TPKFont typeface, VolumeView volumeView, int width, int height)
    {
        super(context, docWrapper_, docInfo_, typeface, width, height);
        this.volumeView = volumeView;
    }

    @Override
    public boolean isAtDocBegin()
    {
        return isFirstPage();
    }

    @Override
    public boolean isAtDocEnd()
    {
        return isLastPage();
    }

    /**
     * Returns a new snapshot on each call, so later page moves do not change a result that was
     * already handed out.
     */
    @Override
    public CxFlowRenderResult getRenderResult()
    {
        PageRenderResult result = new PageRenderResult();
        result.endPos = getEndPos();
        result.startPos = getStartPos();
        result.pageWrapper = pageWrapper;
        return result;
    }

    @Override
    public ContentSelector getPageLayout()
    {
        return contentSelector;
    }

    @Override
    public void setMargins(int width, int height, int marginLeft, int marginTop)
    {
        super.setMargins(width, height, marginLeft, marginTop);
        // Matrix scaling makes the image draw through the view's image matrix instead of being
        // fitted to the new margins.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void drawOverlay(Canvas canvas)
    {
        // The content selector is drawn first, so the listener (for example the search
        // highlighter) paints above the selection.
        if(contentSelector != null)
           contentSelector.draw(canvas);
        if(listener != null)
           listener.draw(canvas);
    }

    @Override
    public void setPageLayout(ContentSelector contentSelector)
    {
        this.contentSelector = contentSelector;
    }

    @Override
    public void setRenderResult(CxFlowRenderResult renderResult)
    {
        // Any other result type is ignored, and the page keeps its current range and wrapper.
        if (renderResult instanceof PageRenderResult)
        {
            PageRenderResult result = (PageRenderResult) renderResult;
            setStartPos(result.startPos);
            setEndPos(result.endPos);
            pageWrapper = result.pageWrapper;
        }
    }
}
