/*
 * Renders a CEBX document as reflowed text. goToPage turns a fixed page number into a flow
 * position, and refreshLayout asks the structure document to render one screen from that position
 * into the view's bitmap. Each successful render records the first and last paragraph and element
 * shown, the row count and the render result, so the next render continues from the new start and
 * isAtDocBegin and isAtDocEnd can report the document's ends. The zoom steps only change
 * zoomScale, which takes effect on the next refreshLayout.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderOption;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class ReflowPageView extends ReflowView implements ReflowDocHost
{


	public ReflowPageView(final Context ctx, CEBXDocWrapper doc, final long timeStamp, VolumeView volumeView, final int width, final int height)
	{
		super(ctx, doc, timeStamp, width, height);
		this.volumeView = volumeView;
	}
	
	@Override
	public boolean isAtDocBegin()
	{
		// Only meaningful after a render: the flag comes from the last result stored by
		// refreshLayout.
		return renderResult.docbegin;
	}

	@Override
	public boolean isAtDocEnd()
	{
		return renderResult.docend;
	}

	@Override
	public CxFlowRenderResult getRenderResult()
	{
		// Callers get a new object filled from the stored result, not the field that the next
		// render overwrites.
		CxFlowRenderResult ret = new CxFlowRenderResult();
		renderResult.getData(ret, true);
		return ret;
	}
	  // While set, rectangles are mapped into bitmap coordinates without the page margins.
	  private boolean measuring;
	  @Override
	    public void onPagePrepared(){
		    // Raises the flag only while the hit detector draws; refreshLayout calls this before
		    // applyPageMargins.
		    measuring = true;
			Canvas canvas = new Canvas(getBitmap());
			if (hitDetector != null)
			{
				hitDetector.draw(canvas, this);
			}
		    measuring = false;
	    }

	  @Override
	  public Rect toScreenRect(CommonRect box) {
		  Rect ret = new Rect();
		  // Values round half up by adding 0.5 and truncating. For example, box.left 10.4 gives 10
		  // while measuring, and 26 outside measuring with marginLeft 16.
		  if(measuring){
			  ret.left = (int)(box.left + 0.5f);
			  ret.top = (int)(box.top + 0.5f);
			  ret.right = (int)(box.right + 0.5f);
			  ret.bottom = (int)(box.bottom + 0.5f);
		  }

		  else {
			  ret.left = (int)(box.left + marginLeft + 0.5f);
			  ret.top = (int)(box.top + marginTop + 0.5f);
			  ret.right = (int)(box.right + marginLeft + 0.5f);
			  ret.bottom = (int)(box.bottom + marginTop + 0.5f);

		  }
		  return ret;
	  }

	  @Override
	  public void setMargins(int left, int top, int right, int bottom) {
		  super.setMargins(left,top,right,bottom);
		  // The MATRIX scale type makes the ImageView draw with its image matrix instead of
		  // fitting the image to the view.
		  setScaleType(ImageView.ScaleType.MATRIX);
	  }

	  @Override
	  public void drawOverlay(Canvas canvas) {
		  if (hitDetector != null)
		  {
			  hitDetector.drawRenderView(canvas, this);
		  }
	  }

	@Override
	public boolean refreshLayout(boolean measureonly,boolean forceRefresh,boolean showErrorToast)
	{
		CEBXStructureDocWrapper sdoc = docWrapper.GetStructureDoc();
		boolean ret = false;

		CxFlowRenderOption renderoption = new CxFlowRenderOption();

		if (!measureonly)
			paintBackground();

		renderoption.measureonly = measureonly;

		renderoption.dpi = getDensityDpi();
		float pagewidth = contentWidth;
		float pageheight = contentHeight;		
		renderoption.dispbox.left = 0;
		renderoption.dispbox.right = pagewidth;
		renderoption.dispbox.top = 0;
		renderoption.dispbox.bottom = pageheight;
		// forwardScroll chooses the anchor: topalign 1 with the saved start position, otherwise
		// topalign 2 with the saved end position.
		if (forwardScroll)
		{
			renderoption.topalign = 1;
			renderoption.posbase.paraIndex = startParaIndex;
			renderoption.posbase.elemIndex = startElemIndex;
		}
		else
		{
			renderoption.topalign = 2;
			renderoption.posbase.paraIndex = endParaIndex;
			renderoption.posbase.elemIndex = endElemIndex;
		}
		renderoption.baseypos = scrollOffset;

		renderoption.scale = zoomScale;
		renderoption.smoothtag = getSmoothTag();

		CommonBitmapInfoDev bmpinfo = new CommonBitmapInfoDev();
		bmpinfo.biWidth = (int) pagewidth;
		bmpinfo.biHeight = (int) pageheight;
		bmpinfo.biPixelFormat = 2;
		bmpinfo.biStride = bmpinfo.biWidth * 4;
		bmpinfo.biDPI = getDensityDpi();
		Bitmap renderBitmap = bitmap;
		if(measureonly)
		{
			// A measure-only pass renders into a throwaway 1x1 bitmap, so the view's bitmap keeps
			// its current image.
			renderBitmap =  Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
		}
		try
		{
			if (!sdoc.RenderOnBitmap(renderBitmap, renderoption, renderResult))
			{
				if (showErrorToast)
					ToastHelper.getInstance().showResource(getContext(), R.string.error_render_page, false);
				// On failure the saved positions and scroll state stay as they were and false is
				// returned; the toast appears only when showErrorToast is set.
				return ret;
			}
			// The rendered range becomes the new start and end, and forwardScroll is forced true,
			// so the next call renders forward from this screen's start.
			startParaIndex = renderResult.posstart.paraIndex;
			startElemIndex = renderResult.posstart.elemIndex;
			endParaIndex = renderResult.posend.paraIndex;
			endElemIndex = renderResult.posend.elemIndex;
			pageOffset = renderResult.rowcount;
			scrollOffset = 0;
			forwardScroll = true;
			RenderInfoHolder.getInstance().saveRenderResult(renderResult);
			// The hit detector draws onto getBitmap even after a measure-only pass.
			onPagePrepared();
			if (!measureonly)
				applyPageMargins();

			ret = true;
		}
		catch (Exception e)
		{

		}
		catch (Error e)
		{

		}
		return ret;
	}
	

	@Override
	public void goToPage(long pageNo)
	{
		// Page numbers below 1 or above pageId are ignored.
		if (pageNo < 1 || pageNo > pageId)
			return;
		AppLog.debug("PageTaskInfo-reflow-render","isGonging2");
		ready = true;
		CEBXStructureDocWrapper sdoc = docWrapper.GetStructureDoc();
		if (sdoc == null)
			return;
		AppLog.debug("PageTaskInfo-reflow-render","isGonging3");
		CxFlowPosition paragpos = new CxFlowPosition();
		CxFixedPosition fixpos = new CxFixedPosition();
		fixpos.pagenum = pageNo;
		fixpos.xpos = 0;
		fixpos.ypos = 0;
		// If the fixed position cannot be mapped, rendering falls back to paragraph 0, element 0.
		if (!sdoc.GetFlowPosition(fixpos, paragpos))
		{
			paragpos.paraIndex = 0;
			paragpos.elemIndex = 0;
		}
		// Start and end both take the mapped position and the scroll offset is cleared; nothing is
		// rendered until refreshLayout runs.
		startParaIndex = paragpos.paraIndex;
		startElemIndex = paragpos.elemIndex;
		endParaIndex = paragpos.paraIndex;
		endElemIndex = paragpos.elemIndex;
		scrollOffset = 0;

		ready = false;
	}

	  // Steps down to the next smaller zoom level.
	  @Override
	  public void stepZoomOut()
	  {
		  // Example with zoomLevels {1.0, 1.5, 2.0}: 1.5 moves to 1.0 and 1.7 moves to 1.5. At 1.0
		  // a toast is shown, finished is set false and zoomScale stays. The downward scan finds
		  // the next lower level when zoomLevels is ascending.
		  if (Math.abs(zoomScale - zoomLevels[0]) < 0.001f) {
			  ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomout, false);
			  finished = false;
			  return;
		  }
		  else
			  finished = true;
		  float currentZoomLevel = zoomScale;
		  for(int i= zoomLevels.length-1;i >= 0;--i){
			  float level = zoomLevels[i];
			  if(level < currentZoomLevel){
				  currentZoomLevel = level;
				  break;
			  }
		  }
		  zoomScale = currentZoomLevel;
	  }

	  // Steps up to the next larger zoom level.
	  @Override
	  public void stepZoomIn()
	  {
		  // Mirror of stepZoomOut: with {1.0, 1.5, 2.0}, 1.2 moves to 1.5, and at 2.0 the toast is
		  // shown and finished is set false.
		  if (Math.abs(zoomScale - zoomLevels[zoomLevels.length-1]) < 0.001f) {
			  ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomin, false);
			  finished = false;
			  return;
		  }
		  else
			  finished = true;
		  float currentZoomLevel = zoomScale;
		  for(int i= 0;i <zoomLevels.length ;++i){
			  float level = zoomLevels[i];
			  if(level > currentZoomLevel){
				  currentZoomLevel = level;
				  break;
			  }
		  }

		  zoomScale = currentZoomLevel;
	  }
}
