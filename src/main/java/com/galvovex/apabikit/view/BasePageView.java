/*
 * Abstract ImageView base for one reader page. It keeps the page size, the margins and the content
 * size derived from them, a target bitmap and a pixel source, and it gives default bodies for the
 * navigation, zoom and scroll methods that concrete page views override. Coordinate mapping and
 * zoom limits are left abstract, and mapPoint is built on toScreenPoint. paintBackground either
 * clears the bitmap or tiles a drawable over it. applyPageMargins takes a region of the bitmap,
 * repaints the background through paintBackground, then draws that region again shifted by the
 * configured margins.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.selection2.ContentSelector;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.apabikit.view.listener.PageLockListener;
import com.galvovex.apabikit.view.pagesize.LayoutFlags;
import com.galvovex.apabikit.view.pagesize.PageSizeProvider;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

public abstract class BasePageView extends ImageView implements PageRenderer {
    // margin
    protected int marginLeft = 10;
    protected int marginRight = 10;
    protected int marginTop = 10;
    protected int marginBottom = 10;

    /**
     * Page size minus the horizontal and vertical margins. Only setMargins, or a margin setter
     * called with update true, recomputes it, so it is 0 right after construction.
     */
    protected int contentWidth;
    protected int contentHeight;

    protected int pageHeight;
    protected int pageWidth;
    
    protected long pageId = 0;
    protected long timeStamp = 0;
		
    /**
     * Source of the pixel array for fillPixelBuffer and of the size check in checkRenderState;
     * when it is null, checkRenderState reports state 2.
     */
    protected PageSizeProvider bitmapSource = null;
    public Context context = null;
    public boolean ready = false;

    // 当前PageView监听对象
    protected Overlay listener = null;
    protected float scale = 0;
    protected boolean needsRedraw = false;
    private Bitmap cachedBitmap = null;

    protected VolumeView volumeView = null;
    
    /**
     * Changed only through setLocked(boolean); the listener overload of setLocked leaves it
     * untouched.
     */
    public boolean locked = false;
    protected PageLockListener lockListener = null;
    
    /**
     * Reported by isLoaded; nothing in this class sets it to true.
     */
    protected boolean finished = false;
    
    /**
     * Target of paintBackground and applyPageMargins, replaced through setBitmap; both methods do
     * nothing when it is null or recycled.
     */
    protected Bitmap bitmap = null; 
    
    protected int pixelBuffer[] = null;
    
    /**
     * 构造函数，初始化页宽高及pageID
     *
     */
    public BasePageView(Context context, long pageId, int pageWidth,
            int pageHeight) {
        // The content size is not derived here, although the margins default to 10, so call
        // setMargins before anything reads contentWidth or contentHeight.
        super(context);

        this.context = context;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageId = pageId;
    }

    public Bitmap getBitmap(){
    	return this.bitmap;
    }

    /**
     * This and the other bodies below that return 0, null or false, or that do nothing, are
     * defaults that subclasses may override.
     */
    public int getScaledPageWidth() {
        return 0;
    }

    public int getScaledPageHeight() {
        return 0;
    }

    // 就是一个放大镜图片
    @Override
    public Bitmap getMagnifierBitmap() {
        // Decodes the drawable again on every call, so each caller gets a new Bitmap; returns null
        // when there is no context or no resources.
        Bitmap magnifierBitmap = null;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                res.openRawResource(R.drawable.magnifier, new TypedValue());
                magnifierBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.magnifier);
            }
        }

        return magnifierBitmap;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public abstract float getMaxZoom();
    
    public double getScrollOffset() {
        return 0;
    }

    public int getParaIndex() {
        return 0;
    }

    public int getElemIndex() {
        return 0;
    }

    public int getPageOffset() {
        return 0;
    }

    // 上一页跳转提示
    public int getPrevPagePromptRes() {
        // Layout mode 1 selects the fixed-layout string; any other value, including the 0 returned
        // by the base getLayoutMode, selects the reflow string.
        return getLayoutMode() == 1 ? R.string.prompt_fixed_prevPage
                : R.string.prompt_reflow_prevPage;
    }
    // 下一页跳转提示
    public int getNextPagePromptRes() {
        return getLayoutMode() == 1 ? R.string.prompt_fixed_nextPage
                : R.string.prompt_reflow_nextPage;
    }
    // 上一页跳转
    public boolean promptIfFirstPage() {
        // Returns the check so callers can stop a backward turn; with the base isFirstPage
        // returning false, no toast appears unless a subclass overrides it.
        boolean firstPage = isFirstPage();

        if (firstPage) {
            showToast(getPrevPagePromptRes());
        }

        return firstPage;
    }
    // 下一页
    public boolean promptIfLastPage() {
        boolean lastPage = isLastPage();

        if (lastPage) {
            showToast(getNextPagePromptRes());
        }

        return lastPage;
    }

    // 图片背景
    protected void paintBackground() {
        if (this.bitmap != null && !bitmap.isRecycled()) {
        	int backgroundTheme = SettingsInfo.getInstance().getCommonSettings().getTheme();
        	// Only the single theme value tested here gets the tiled drawable; any other theme
        	// clears the bitmap to transparent.
        	if (-1187635 != backgroundTheme) {
        		this.bitmap.eraseColor(Color.TRANSPARENT);
        	}else {
                Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.reader_settings_theme_parcherment_bitmap_middle);
                int bgWidth = background.getWidth();
                int bgHeight = background.getHeight();
                
                int bmWidth = this.bitmap.getWidth();
                int bmHeight = this.bitmap.getHeight();
                
                // Ceiling division so a partial last row or column is still covered: a 1080-wide
                // bitmap with 500-wide tiles gives 1080 / 500 = 2, plus 1 for the 80-pixel
                // remainder, so 3 columns.
                int yBmCount = bmHeight % bgHeight == 0 ? bmHeight / bgHeight : bmHeight / bgHeight + 1;
                int xBmCount = bmWidth % background.getWidth() == 0 ? bmWidth / bgWidth : bmWidth / bgWidth + 1;
                Canvas canvas = new Canvas(this.bitmap);
                for (int y = 0 ; y < yBmCount ; ++y) {
                    for (int x = 0 ; x < xBmCount ; ++x) {
                        canvas.drawBitmap(background, x * bgWidth, y *bgHeight, new Paint());
                    }
                }
        	}
        }
    }
    
    /**
     * Example: a 1000x1600 bitmap with left and right margins of 20 and top and bottom margins of
     * 30 takes the 960x1540 top-left region and draws it at (20, 30).
     */
    protected void applyPageMargins() {
    	int leftMargin = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
    	int topMargin = SettingsInfo.getInstance().getPageMarginSettings().getTop();
    	int rightMargin = SettingsInfo.getInstance().getPageMarginSettings().getRight();
    	int bottomMargin = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
    	
    	if (this.bitmap != null && !this.bitmap.isRecycled()) {
    		// Bitmap.createBitmap rejects a width or height of zero or less, so each margin sum
    		// must stay below the bitmap size. This region must be taken before paintBackground
    		// overwrites the bitmap.
    		Bitmap cuttedBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth() - (leftMargin + rightMargin), this.bitmap.getHeight() - (topMargin + bottomMargin));
    		this.paintBackground();
    		Canvas canvas = new Canvas(this.bitmap);
    		canvas.drawBitmap(cuttedBitmap, leftMargin, topMargin, new Paint());
    	}
    }
    
    // 2: no source or not enough pixel data
    protected int checkRenderState() {
        // Returns 2 when there is no source or when getSizeFor returns fewer than pageWidth *
        // pageHeight entries. Otherwise it returns 0 if the flags came back changed and 1 if not.
        // A 100x200 page needs at least 20000 entries.
        int state = 2;

        if (bitmapSource != null) {
            LayoutFlags layoutFlags = new LayoutFlags();
            int[] data = bitmapSource.getSizeFor(layoutFlags);
            if (data != null && data.length >= pageWidth * pageHeight) {
                state = layoutFlags.changed ? 0 : 1;
            }
        }

        return state;
    }
    
    public int getPageId() {
        // Narrows the stored long to int, so ids beyond the int range wrap.
        return (int)pageId;
    }
    
    public boolean isLoaded() {
        return this.finished;
    }

    public boolean isAtDocBegin() {
        return false;
    }

    public boolean isAtDocEnd() {
        return false;
    }
    
    public CxFlowRenderResult getRenderResult() {
        return null;
    }
    
    public void onPagePrepared() {
    }

    public ContentSelector getPageLayout() {
        return null;
    }

	public abstract Point toScreenPoint(FloatPoint pagePoint);

	public DocRenderer getDocument() {
		return null;
	}

	public abstract Rect toScreenRect(CommonRect pageRect);

	public abstract FloatPoint toPagePoint(Point screenPoint);

	public MoveResult checkMoveAllowed(int moveDirX, int moveDirY) {
		return MoveResult.E_UNSUPPORTEDOPERATION;
	}

	public void setScrollOffset(double offset) {
		return;
	}
    
    public void setViewMode(int viewMode){
        return;
    }

    /**
     * Sets all four margins without per-setter updates, then recomputes the content size once. The
     * setters ignore negative values and keep the previous margin. Example: pageWidth 800 with
     * left 30 and right 20 gives contentWidth 750.
     */
    public void setMargins(int left, int right, int top, int bottom){
    	setMarginLeft(left, false);
    	setMarginRight(right, false);
    	setMarginTop(top, false);
    	setMarginBottom(bottom, false);
    	contentWidth = pageWidth - (marginLeft + marginRight);
    	contentHeight = pageHeight - (marginTop + marginBottom);
    }

    public void setCurrentPageNo(long pageNo) {
        return;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void drawOverlay(Canvas canvas) {
        return;
    }

    public void setPageLayout(ContentSelector selector) {
        return;
    }

    public void setListener(Overlay listener) {
        this.listener = listener;
    }

    public void setRenderResult(CxFlowRenderResult result) {
        return;
    }

    public void setActive(boolean active) {
        return;
    }

	public boolean scaleBy(float scale) {
		return false;
	}

	@Override
	public boolean mapPoint(int x, int y, Point point) {
	    // Treats x and y as page coordinates, converts them with the subclass's toScreenPoint and
	    // copies the result into the caller's point; it returns true in every case.
	    Point screenPoint = this.toScreenPoint(new FloatPoint (x, y));

	    point.x = screenPoint.x;
	    point.y = screenPoint.y;
		return true;
	}

	public boolean scrollToPoint(Point startPoint, boolean bCenter) {
		return false;
	}

	public boolean onGesture(SwitchState state) {
		return false;
	}

	/**
	 * Passes on the source's array as pixels, paired with the content size rather than the page
	 * size, and returns false when the source yields no array.
	 */
	@Override
    public boolean fillPixelBuffer(PixelBuffer pixelBuffer) {
	    // pixel
	    int[] size = bitmapSource.getSize();
        if (size == null) {
            return false;
        }

        pixelBuffer.pixels = size;
        // page width
        pixelBuffer.width = contentWidth;
        // page height
        pixelBuffer.height = contentHeight;

        return true;
    }

	public boolean refreshLayout(boolean init, boolean dataReloaded, boolean slightZoom) {
		return false;
	}

	public int getSelectionStart() {
		return 0;
	}

    public void onLayoutChanged() {
        return;
    }
    
    protected int getDensityDpi() {
        return getContext().getResources().getDisplayMetrics().densityDpi;
    }

	public Point toViewPoint(FloatPoint pagePoint) {
		return null;
	}

	public void setScrollOffsetX(float offsetX) {
		return;
	}

	public void goToPage(long pageNo) {
		return;
	}

	public void goToNextPage(boolean enable) {
		return;
	}

	public boolean isTransforming() {
		return false;
	}

	public boolean scrollContentBy(int x, int y) {
		return false;
	}

	public boolean computeBounds(Rect outRect) {
		return false;
	}
	
	public abstract float getMinZoom();
	
	public Point toScrollPoint(FloatPoint floatPoint) {
		return null;
	}

	public void beginTransform() {
		return;
	}

    public int getViewMode() {
        return 0;
    }

    public void setScrollOffsetY(float offsetY) {
        return;
    }

    public void setContentBoxMode(boolean contentBoxMode) {
        return;
    }

    public void setScaledPageHeight(int height) {
        return;
    }

	public float getScrollOffsetX() {
		return 0;
	}

	public float getScrollOffsetY() {
		return 0;
	}

	/**
	 * A negative value is ignored entirely. With update true, the content width is recomputed
	 * against the current right margin, for example pageWidth 800, right 10 and left 40 give 750;
	 * with update false it stays stale.
	 */
	public void setMarginLeft(int left, boolean update) {
		if (left >= 0) {
			marginLeft = left;
			if (update) {
				contentWidth = pageWidth - (marginLeft + marginRight);
			}
		}
	}

    public void setTimeStamp(long timeStamp) {
        this.timeStamp  = timeStamp;
    }

    public void endTransform() {
        return;
    }

    public void setScaledPageWidth(int width) {
        return;
    }

    protected void showToast(int promptRes) {
        ToastHelper.getInstance().showResource(getContext(), promptRes, false);
    }

	public void setMarginRight(int right, boolean update) {
		if (right >= 0) {
			marginRight = right;
			if (update) {
				contentWidth = pageWidth - (marginLeft + marginRight);
			}
		}
	}
    
    public int getLayoutMode() {
        return 0;
    }

    public void setParaIndex(int paraIndex) {
        return;
    }

	/**
	 * Follows the same rules as setMarginLeft, applied to contentHeight.
	 */
	public void setMarginTop(int top, boolean update) {
		if (top >= 0) {
			marginTop = top;
			if (update) {
				contentHeight = pageHeight - (marginTop + marginBottom);
			}
		}
	}

	public long getCurrentPageNo() {
		return 0;
	}
	
	public void goToPrevPage(boolean highlighted) {
		return;
	}

	public void setElemIndex(int elemIndex) {
		return;
	}

	public void setMarginBottom(int bottom, boolean update) {
		if (bottom >= 0) {
			marginBottom = bottom;
			if (update) {
				contentHeight = pageHeight - (marginTop + marginBottom);
			}
		}
	}

	public boolean isFirstPage() {
		return false;
	}

	public boolean isLastPage() {
		return false;
	}
	
	/**
	 * Returns a fixed 1.0 and does not read the scale field.
	 */
	public float getScale() {
		return 1.0f;
	}

	public void setPageOffset(int pageOffset) {
		return;
		
	}

	public void stepZoomOut() {
		
	}

	public void stepZoomIn() {
		
	}

	public void markViewportDirty() {
		
	}

	public int getOffsetX() {
		return 0;
	}

	public int getOffsetY() {
		return 0;
	}

    public boolean isContentBoxMode() {
        return false;
    }

	public boolean isPageTurnable() {
		return false;
	}

	/**
	 * 锁定页面
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * This overload only stores the lock listener and leaves locked unchanged.
	 */
	public void setLocked(PageLockListener listener) {
		this.lockListener = listener;
	}
}
