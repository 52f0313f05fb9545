/*
 * Drives page turning and rendering for a reader view. It keeps a page number, a current and a
 * spare page view, and three same-size bitmaps (previous, current and next) that rotate on each
 * turn, plus a cache bitmap and a scaled buffer. Navigation methods update pageNumber or the view
 * position and then enqueue PageTask objects on a RenderQueue that runs on its own thread. Results
 * come back through the RenderNotifier into updateView, which paints footer, clock, battery and
 * header onto the matching bitmap and passes it to the curl view or the pager view, chosen by the
 * animation setting. initPages or initPagesAt must run first, because they create the page views
 * and the queue.
 */
package com.galvovex.apabikit.view.pagerender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.selection2.ContentSelector;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.apabikit.view.cebx.ReflowPageView;
import com.galvovex.apabikit.view.cebx.ReflowView;
import com.galvovex.apabikit.view.cebx.RenderInfoHolder;
import com.galvovex.apabikit.view.reflow.highlight.ReflowSearcher;
import com.galvovex.apabikit.view.epub.EpubPageView;
import com.galvovex.apabikit.view.epub.EpubReflowView;
import com.galvovex.apabikit.view.epub.RenderPosition;
import com.galvovex.apabikit.view.txt.PageRenderResult;
import com.galvovex.apabikit.view.txt.TXTPageView;
import com.galvovex.apabikit.view.txt.TxtReader;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 翻页引擎
 */
public class PageController {
	/**
	 * 滑动方向
	 */
	public static int clickDirection = 0;
	/**
	 * 电量比例(用于绘制电池图标)
	 */
	public static float batteryLevel;
	/**
	 * 页码锁
	 */
	public static Object pageLock = new Object();
	/**
	 * 绘制页面第一次标记
	 */
	public static boolean firstDraw = true;	

	/**
	 * 缩放到页面尺寸
	 */
	private boolean fitToPage;
	
	/**
	 * 与页面大小匹配的结果集
	 */
	Rect fitRect = new Rect();

	/**
	 * 页码转向
	 */
	private boolean reverseFlip = false;
	
	/**
	 * 页面渲染回调对象
	 */
	RenderListener pageCallback = new RenderNotifier(this);
	// 文字空间
	private final int marginLeft = 15;
	/**
	 * marginTop is also scaled by density into headerY in initDimensions; the other margins are
	 * used as raw pixels when drawing the footer, clock and battery.
	 */
	private final int marginTop = 15;
	private final int marginRight = 15;
	private final int marginBottom = 15;
	// 电量布局
	private final int indicatorSize = 17;
	/**
	 * indicatorSize becomes iconSize, the battery outline width, and indicatorPadding becomes
	 * batteryHeight, its height, both scaled by density.
	 */
	private final int indicatorPadding = 10;
	// 显示标题
	private int headerMaxLength;
	/**
	 * iconSize, headerY, fontSize and batteryHeight are pixel values set once in initDimensions;
	 * until initPages or initPagesAt runs they are 0.
	 */
	private int iconSize;
	private int headerY;
	private float fontSize;
	private int batteryHeight;

	// 阅读器视图
	BaseReaderView host = null;

	// 渲染队列
	RenderQueue renderer = null;
	// 仿真翻页视图
	public VolumeView volumeView = null;
	/**
	 * pagerView is used when isCurlAnimation is false and volumeView when it is true; getPageView
	 * checks the setting on every call.
	 */
	public ViewPagerScroll pagerView = null;
	// 主页面
	public BasePageView currentPage = null;

	/**
	 * Spare engine from host.newPageView; prepareNextView returns this same instance for every
	 * neighbour or type-6 task, so those tasks all share one object.
	 */
	public BasePageView nextPageView = null;

	/**
	 * Set by setHighlights and consumed once by applyHighlights, which clears it after painting.
	 */
	ReflowSearcher pendingHighlights = null;

	/**
	 * 图片切换位图
	 */
	public Bitmap currentBitmap = null, nextBitmap = null, prevBitmap = null;
	// 非切图缓存位图
	public Bitmap cacheBitmap = null;
	// 非切图缩放位图
	public Bitmap bufferBitmap = null;
	/**
	 * 绘图矩阵
	 */
	public Matrix drawMatrix = new Matrix();
	/**
	 * 图片矩阵
	 */
	public Matrix imageMatrix = new Matrix();
	/**
	 * 滚屏矩阵
	 */
	public Matrix scrollMatrix = new Matrix();
	// 状态机
	public boolean busy = false;
	public boolean ready = false;
	public boolean idle = true;

	// 页码位置
	public long pageNumber = 0;

	// 需要重绘
	public boolean needsRedraw = false;
	// 保持位置
	public boolean keepPosition = false;

	// 真实手指触摸屏幕状态
	public boolean touching = false;
	// 控件析构中
	public boolean destroyed = false;

	// 滚屏锁
	Boolean scrollLock = false;
	// 是否为切图
	private boolean bitmapMode = true;
	// UI处理机
	Handler uiHandler = new RenderHandler(this);

	/**
	 * Engine selector: the code casts currentPage to TXTPageView when this is 1 and to
	 * EpubPageView when it is 4; in bitmap mode a value of 2 adds a type-5 task at page
	 * Integer.MAX_VALUE after loads.
	 */
	public int pageMode;

	/**
	 * viewWidth and viewHeight are fixed at construction and drive scroll clamping, landscape
	 * detection and the placement of footer items.
	 */
	private int viewWidth = 0;

	private int viewHeight = 0;

	// 缩放级别
	public float zoomLevel = 1;

	/**
	 * refreshPages queues the type-6 task only when pageNumber differs from this, so refreshing
	 * the same page twice queues it once; -1 lets the first refresh of any non-negative page
	 * through.
	 */
	private long lastLoadedPage = -1;
	// 记录上次的缩放比例
	private float lastScale = -1;

	// 初始化标志
	private boolean initialized;

	/**
	 * Only stores the size and, with a host, allocates bitmaps; no queue exists until initPages or
	 * initPagesAt.
	 */
	public PageController(BaseReaderView host, int width, int height) {

		this.host = host;

		viewWidth = width;
		viewHeight = height;

		if (host != null) {
			createBitmaps(width, height);
		}
	}

	/**
	 * 恢复渲染的结果
	 */
	final void recoverRenderResult() {
		// Copies the cached result for the current page from the static RenderQueue.resultCache
		// into the RenderInfoHolder singleton; a cache miss returns without change.
		CxFlowRenderResult result = (CxFlowRenderResult) RenderQueue.resultCache
				.get(pageNumber);
		if (result == null || !(result instanceof CxFlowRenderResult)) {
			return;
		}
		RenderInfoHolder.getInstance().saveRenderResult(
				result);
	}

	/**
	 * 计算尺寸
	 */
	private void initDimensions() {
		// Example: density 2.0 gives fontSize 30, iconSize (int)(34+0.5)=34, batteryHeight 20 and
		// headerY 30; adding 0.5 before the int cast rounds to nearest.
		Context context = host.getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		fontSize = metrics.density * 15;
		iconSize = (int) (indicatorSize * metrics.density + 0.5);
		batteryHeight = (int) (indicatorPadding * metrics.density + 0.5);
		headerY = (int) (marginTop * metrics.density + 0.5);

		headerMaxLength = (int) context.getResources().getDimension(
				R.dimen.reading_header_footer_max_length);
	}

	/**
	 * 制备渲染页位图
	 * 
	 * @return
	 */
	private BasePageView prepareNextView() {
		// In bitmap mode only reflow page views take currentPage's scale; otherwise the spare view
		// copies view mode 4, content box mode, scale and both scroll offsets so neighbour renders
		// match what is on screen.
		if (isBitmapMode()) {
			if (nextPageView instanceof ReflowPageView) {
				nextPageView.scaleBy(currentPage.getScale());
			}
		} else {
			nextPageView.setViewMode(4);
			nextPageView.setContentBoxMode(currentPage.isContentBoxMode());
			nextPageView.scaleBy(currentPage.getScale());
			nextPageView.setScrollOffsetX(currentPage.getScrollOffsetX());
			nextPageView.setScrollOffsetY(currentPage.getScrollOffsetY());
		}
		return nextPageView;
	}

	/**
	 * 判断页面动画是否为仿真
	 * 
	 * @return
	 */
	public boolean isCurlAnimation() {
		// Animation setting 3 means curl; this choice routes all drawing to volumeView instead of
		// pagerView.
		return SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation() == 3;

	}

	/**
	 * 重置翻页位置
	 */
	private void resetPagerPosition() {
		// 非仿真翻页，回零
		if (!isCurlAnimation()) {
			// Only the pager has a position to reset; in curl mode this does nothing.
			pagerView.setPagePosition(0);
		}
	}

	/**
	 * 刷新缓存页
	 */
	private void refreshPages() {
		// Unpins the curl view here; updateView pins it again when a type-6 result arrives.
		if (isCurlAnimation()) {
			volumeView.pinned = false;
		}
		updateFitState();
		// 加载下一页
		if (!isBitmapMode()) {
			if (lastLoadedPage != pageNumber) {
				lastLoadedPage = pageNumber;
				BasePageView nextView = prepareNextView();
				PageTask newTask = new PageTask(nextView, pageNumber,
						6, bitmapMode);
				renderer.enqueue(newTask);
			}
		}
		// 绘制当前页
		PageTask currentTask = new PageTask(currentPage, pageNumber,
				4, bitmapMode);
		// The type-4 task for the current page is queued on every refresh, in both modes.
		renderer.enqueue(currentTask);
		// 普通缩放模式
		if (!bitmapMode && isFitToPage()) {
			// 当非TXT阅读器时,绘制前后一页
			if (!(this.host instanceof TxtReader)) {
				// 绘制前一页
				if (!isFirstPage()) {
					// Edges are checked first: in non-bitmap mode isFirstPage is pageNumber == 1,
					// so at page 1 only the page-2 task is queued.
					PageTask task = new PageTask(prepareNextView(),
							pageNumber - 1, 2,
							bitmapMode);
					renderer.enqueue(task);
				}
				// 绘制后一页
				if (!isLastPage()) {
					PageTask task = new PageTask(prepareNextView(),
							pageNumber + 1, 3,
							bitmapMode);
					renderer.enqueue(task);
				}
			}

			// 继续化前边界
			if (pageMode == 2 && isBitmapMode()) {
				PageTask task = new PageTask(currentPage, Integer.MAX_VALUE,
						5, bitmapMode);
				renderer.enqueue(task);
			}
		}
	}

	/**
	 * 更新是否满屏的状态
	 */
	private void updateFitState() {
		// Example: scale 1.0 with minZoom 1.0 in portrait sets fitToPage, sets the static
		// PageTask.forceRedraw and queues a type-8 task; in bitmap mode fitToPage keeps its old
		// value.
		if (!isBitmapMode()) {
			// The page counts as fitted when its scale equals getMinZoom. The landscape zoom
			// setting on a wide view overrides this.
			boolean scaleFull = currentPage.getScale() == currentPage
					.getMinZoom();
			boolean zoomLandView = SettingsInfo.getInstance()
					.getCommonSettings().getZoomTypeForLandscapeView() == 1
					&& viewWidth > viewHeight;
			// 比例适中或横屏适配宽时进入
			fitToPage = scaleFull;
			if (zoomLandView) {
				fitToPage = false;
			}

			// forceRedraw is static, so this affects every PageTask, not only the ones queued
			// here.
			PageTask.forceRedraw = fitToPage;

			if (fitToPage) {
				PageTask task = new PageTask(currentPage, Integer.MAX_VALUE,
						8, bitmapMode);
				renderer.enqueue(task);
			}
		}
	}

	/**
	 * 标记初始化完成
	 */
	final void markInitialized() {
		// Only the first call divides the page; later calls do nothing.
		if (!initialized) {
			host.dividePage(false);
			initialized = true;
		}
	}

	/**
	 * 将字符串修剪为指定像素长度，并附加省略号
	 * 
	 * @param paint
	 *            绘图对象
	 * @param text
	 *            原始字符串
	 * @param bound
	 *            围绕矩形
	 * @param lengthLimit
	 *            长度上限
	 * @return 修剪后字符串
	 */
	private String ellipsize(Paint paint, String text, Rect bound,
			int lengthLimit) {
		// Drops one trailing character per recursive call until the measured width fits
		// lengthLimit, then appends "..." without measuring it again. Example: limit 580 and width
		// 640 keeps trimming until the width is at most 580; bound is overwritten on each step.
		paint.getTextBounds(text, 0, text.length(), bound);
		if (lengthLimit < bound.width()) {
			return ellipsize(paint, text.substring(0, text.length() - 1),
					bound, lengthLimit);
		} else {
			return text + "...";
		}
	}

	/**
	 * 刷新页面视图
	 * 
	 * @param type
	 *            任务类型
	 * @param result
	 *            渲染结果
	 */
	void updateView(int type, CxFlowRenderResult result) {
		// 图片矩阵复位
		imageMatrix.reset();
		// Gets a type already passed through classifyTask; highlights are painted only for the
		// current page (type 1) in bitmap mode, before the footer, clock, battery and header.
		needsRedraw = false;
		if (pendingHighlights != null && bitmapMode
				&& type == 1) {
			applyHighlights();
		}

		drawPageContent(type, result);

		if (isCurlAnimation()) {
			if (type == 1) {
				volumeView.setImageMatrix(imageMatrix);
				// Neighbours are queued only after the current page (type 1) arrives, so
				// preloading is relative to the page now shown.
				volumeView.setPages(currentBitmap, currentBitmap);

				preloadPages();
			}
			volumeView.restoreTouchAnchor();

			if (type == 6) {
				// refreshPages clears this pin at the start of the next refresh.
				volumeView.pinned = true;
			}
			/**
			 * 重绘视图
			 */
			if (volumeView != null) {
				volumeView.postInvalidate();
			}
		} else { // 底上滚屏模式
			// In pager mode every result type is forwarded, but only type 1 triggers preloading.
			pagerView.onPageRendered(type);
			if (type == 1) {
				// 绘制前后一页
				preloadPages();
			}
		}
	}

	/**
	 * Renders a neighbour on the shared spare view; a previous-page task (type 2) is cacheable
	 * only when reverseFlip was set by setPageAndOffset.
	 */
	private void loadPage(long num, int type) {
		BasePageView nextView = prepareNextView();
		PageTask newTask = new PageTask(nextView, num, type, bitmapMode);
		if (type == 2) {
			newTask.setCacheable(reverseFlip);
		}
		renderer.enqueue(newTask);
		// 继续化前边界
		if (pageMode == 2 && isBitmapMode()) {
			PageTask task = new PageTask(getCurrentPageView(),
					Integer.MAX_VALUE, 5, bitmapMode);
			renderer.enqueue(task);
		}
	}

	/**
	 * 绘制电池图标
	 * 
	 * @param bitmap
	 *            绘图目标
	 */
	private void drawBatteryIcon(Bitmap bitmap) {
		// Example, view 1080x1920, iconSize 34, batteryHeight 20: outline (1031,1885)-(1065,1905),
		// a 4 px nub (20/5) centred at y 1895, interior cleared 2 px inside the stroke, and at
		// level 0.5 the fill runs from x 1033 to 1065-17-2 = 1046.
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		// 电量框 左上右下
		int left = viewWidth - marginRight - iconSize;
		int top = viewHeight - marginBottom - batteryHeight;
		int right = viewWidth - marginRight;
		int bottom = viewHeight - marginBottom;
		canvas.drawRect(left, top, right, bottom, paint);
		// 电量头
		paint.setStyle(Style.FILL);
		canvas.drawRect(right, (top + bottom) / 2 - batteryHeight / 5, right
				+ batteryHeight / 5, (top + bottom) / 2 + batteryHeight / 5,
				paint);
		// 清除电量
		clearRect(bitmap, left + 2, top + 2, right - 2, bottom - 2);
		// 绘制电量
		canvas.drawRect(left + 2, top + 2, right - iconSize
				* (1 - batteryLevel) - 2, bottom - 2, paint);
	}

	/**
	 * 清除矩形区域
	 * 
	 * @param bitmap
	 *            绘制图片
	 * @param left
	 *            左上角起笔点
	 * @param top
	 * @param right
	 *            右下角起笔点
	 * @param bottom
	 */
	private void clearRect(Bitmap bitmap, int left, int top, int right,
			int bottom) {
		// 添加清除显示部分
		for (int y = top; y <= bottom; y++) {
			// Both bounds are inclusive and pixels are cleared one setPixel at a time; setPixel
			// throws for coordinates outside the bitmap and needs a mutable bitmap.
			for (int x = left; x <= right; x++) {
				bitmap.setPixel(x, y, Color.TRANSPARENT);
			}
		}
	}

	private void drawHeaderText(Bitmap bitmap, CxFlowRenderResult result) {
		// A null title skips the header; the title is trimmed, then ellipsized when wider than the
		// limit and drawn with headerY as its baseline.
		String title = host.getRenderTitle(result);
		if (title == null) {
			return;
		}
		title = title.trim();
		Rect bound = new Rect();

		// Width limit: for example view 1080 and headerMaxLength 100 give 1080-500 = 580 px.
		int sz = viewWidth - headerMaxLength * 5;
		int left = marginLeft;
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);

		paint.getTextBounds(title, 0, title.length(), bound);

		title = bound.width() > sz ? ellipsize(paint, title, bound, sz)
				: title;

		drawText(bitmap, title, left, headerY);
	}

	private void drawText(Bitmap bitmap, String title, int left, int top) {
		// Each call builds its own Canvas and gray Paint; top is the text baseline, as
		// Canvas.drawText expects, and a null bitmap is ignored.
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);
			canvas.drawText(title, left, top, paint);
		}
	}

	/**
	 * Keeps a horizontal move inside the content. getScrollOffsetX is the current x and getOffsetY
	 * is the content width. At x <= 0 only positive moves pass, and at x >= width only negative
	 * ones pass. In between the move is cut at either edge. Example: x 100, view 1080, width 1300, dx
	 * 200 gives 100+1080+200 = 1380 > 1300, so dx becomes 1300-100-1080 = 120.
	 */
	public int clampX(int dx) {
		int cropLeft = (int) currentPage.getScrollOffsetX();
		int extraWidth = currentPage.getOffsetY();
		// 检查起始页位置
		if (cropLeft <= 0) {
			if (dx <= 0) {
				dx = 0;
			} else if (cropLeft + viewWidth + dx > extraWidth) {
				dx = extraWidth - cropLeft - viewWidth;
			}
		} else if (cropLeft >= extraWidth) {
			if (dx >= 0) {
				dx = 0;
			}
		} else {
			// 检查终止页位置
			if (dx > 0 && cropLeft + viewWidth + dx > extraWidth) {
				dx = extraWidth - cropLeft - viewWidth;
			} else if (dx < 0 && cropLeft + dx < 0) {
				dx = -cropLeft;
			}
		}
		// Content no wider than the view never scrolls, whatever the branches above chose.
		if (extraWidth <= viewWidth) {
			dx = 0;
		}
		return dx;
	}

	/**
	 * Only types 1, 2 and 3 map to the current, previous and next bitmap; other types and
	 * non-bitmap mode draw nothing, and recycled bitmaps are skipped.
	 */
	private void drawPageContent(int type, CxFlowRenderResult result) {
		// 在页面位图上绘制页脚、时钟、电量与页眉
		if (isBitmapMode()) {
			Bitmap bitmap = null;
			switch (type) {
			case 1:
				bitmap = currentBitmap;
				break;
			case 2:
				bitmap = prevBitmap;
				break;
			case 3:
				bitmap = nextBitmap;
				break;
			default:
				return;
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				drawFooterText(bitmap, result);
				drawClock(bitmap);
				drawBatteryIcon(bitmap);
				drawHeaderText(bitmap, result);
			}
		}

	}

	/**
	 * 绘制时钟
	 * 
	 * @param bitmap
	 */
	private void drawClock(Bitmap bitmap) {
		if (bitmap != null) {
			// 设置日期格式
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			Calendar c = Calendar.getInstance();
			String time = df.format(c.getTime());
			// 计算自定义文字的宽度
			Rect bound = new Rect();
			Paint paint = new Paint();
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.getTextBounds(time, 0, time.length(), bound);
			// 清除原字
			paint.setColor(Color.TRANSPARENT);
			// 计算左上角位置
			int left = viewWidth - marginRight - iconSize - 5 - bound.width();
			if (currentBitmap != null) {
				// The baseline uses currentBitmap's height even when drawing into the previous or
				// next bitmap; createBitmaps gives all three the same size.
				int top = currentBitmap.getHeight() - marginBottom;

				// Draw the text
				clearRect(bitmap, left - 1, top - bound.height(),
						left + bound.width() + 1, top);
				drawText(bitmap, time, left, top);
			}
		}
	}

	private void drawFooterText(Bitmap bitmap, CxFlowRenderResult result) {
		// The host is asked for the text even when no bitmap is drawn; it is placed at the left
		// margin on the bottom baseline.
		String renderText = host.getRenderText(result);
		if (bitmap != null && currentBitmap != null) {
			this.drawText(bitmap, renderText, marginLeft,
					currentBitmap.getHeight() - marginBottom);
		}
	}

	/**
	 * Same rules as clampX on the vertical axis. getScrollOffsetY is the current y and getOffsetX
	 * is the content height.
	 */
	private int clampY(int dy) {
		int cropTop = (int) currentPage.getScrollOffsetY();
		int extraHeight = currentPage.getOffsetX();
		// 检查起始页位置
		if (cropTop <= 0) {
			if (dy <= 0) {
				dy = 0;
			} else if (cropTop + viewHeight + dy > extraHeight) {
				dy = extraHeight - cropTop - viewHeight;
			}
		} else if (cropTop >= extraHeight) {
			if (dy >= 0) {
				dy = 0;
			}
		} else {
			// 检查终止页位置
			if (dy > 0 && cropTop + viewHeight + dy > extraHeight) {
				dy = extraHeight - cropTop - viewHeight;
			} else if (dy < 0 && cropTop + dy < 0) {
				dy = -cropTop;
			}
		}
		if (extraHeight <= viewHeight) {
			dy = 0;
		}
		return dy;
	}

	/**
	 * 是否为上下滑动
	 * 
	 * @return
	 */
	public boolean isSlideVertical() {

		// Vertical sliding is on when the slide setting equals 3.
		return SettingsInfo.getInstance().getCommonSettings().getSlideEvent()
				.getSlideVertical() == 3;
	}

	/**
	 * Redraws only the clock on all three page bitmaps and invalidates the active view; null
	 * bitmaps are skipped inside drawClock, and non-bitmap mode does nothing.
	 */
	public void refreshBitmaps() {
		if (isBitmapMode()) {
			drawClock(currentBitmap);
			drawClock(nextBitmap);
			drawClock(prevBitmap);
			getPageView().invalidate();
		}
	}

	/**
	 * 应用流式阅读位置
	 */
	public void applyReflowPosition() {
		// The current page's render result must be a RenderPosition; its paragraph and element
		// indexes become a CommonReflowPosition, and setReflowPosition needs currentPage to be an
		// EpubReflowView.
		RenderPosition pos = (RenderPosition) getCurrentPageView()
				.getRenderResult();
		CommonReflowPosition __pos = new CommonReflowPosition(pos.paraIndex,
				pos.elemIndex);
		setReflowPosition(pos.chapterNo, __pos);
	}

	/**
	 * 重新渲染页面
	 */
	public void reload() {
		// Delegates to reloadPage, which also clears the host lock and the scroll lock.
		reloadPage();
	}

	/**
	 * 获取页面显示宽度
	 * 
	 * @return
	 */
	public int getDisplayWidth() {
		// When updateFitState has set fitToPage the size of fitRect is reported, otherwise the
		// scaled page size.
		return fitToPage ? fitRect.width() : currentPage.getScaledPageWidth();
	}

	public int getDisplayHeight() {
		return fitToPage ? fitRect.height() : currentPage.getScaledPageHeight();
	}

	/**
	 * 判断任务所属页面位置
	 * 
	 * @param task
	 * @return 当前/前一页/后一页
	 */
	public int classifyTask(PageTask task) {
		// Types 6 and 8 keep their type; others are classed by page. Example: with pageNumber 10,
		// page 9 gives 2, page 11 gives 3 and page 12 gives -1, so a type-4 task for page 10 comes
		// back as 1.
		if (task.getType() == 6) {
			return 6;
		} else if (task.getType() == 8) {
			return 8;
		} else if (pageNumber == task.getPageNo()) {
			return 1;
		} else if (pageNumber - 1 == task.getPageNo()) {
			return 2;
		} else if (pageNumber + 1 == task.getPageNo()) {
			return 3;
		} else {
			return -1;
		}
	}

	/**
	 * 获取并替换用于渲染的位图对象，连带设置缩放位图
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap obtainPageBitmap(Bitmap bitmap, Rect cropArea) {
		// 获取渲染位图并替换缓冲区
		Bitmap backup = renderer.getBitmap();
		// Swaps buffers: the queue's old bitmap is returned and the supplied one takes its place.
		renderer.setBitmap(bitmap);

		// 与匹配状态不同时，调整缓存图片内容

		if (!isBitmapMode()) {
			// When cropArea differs from a non-empty fitRect, the top-left cropArea of the
			// returned bitmap is copied and redrawn centred on white. Example: fitRect 1080x1500
			// and crop 900x1200 give offsets (90,150).
			if (fitToPage && !cropArea.equals(fitRect) && !fitRect.equals(new Rect())) { // 有效结果集
				if (backup != null && !backup.isRecycled()) {
					Bitmap snap = Bitmap.createBitmap(backup, 0, 0,
							cropArea.width(), cropArea.height());
					backup.eraseColor(Color.WHITE);
					Canvas canvas = new Canvas(backup);
					int offsetLeft = (fitRect.width() - cropArea.width()) / 2;
					int offsetTop = (fitRect.height() - cropArea.height()) / 2;

					canvas.drawBitmap(snap, offsetLeft, offsetTop, new Paint());
				}
			}
		}
		return backup;
	}

	/**
	 * 应用悬停状态的划线
	 */
	public void applyHighlights() {
		// With no searcher or no rectangles nothing happens; otherwise each rectangle is mapped to
		// screen space and filled on currentBitmap, then the list is cleared and the searcher
		// dropped so highlights apply once.
		ArrayList<CommonRect> results = null;
		if (pendingHighlights == null
				|| (results = pendingHighlights.currentRects()) == null) {
			return;
		}
		Canvas canvas = new Canvas(currentBitmap);
		Paint paint = new Paint();
		paint.setColor(HighlightColors.HIGHLIGHT_FILL_COLOR);

		int length = results.size();

		for (int i = 0; i < length; i++) {
			canvas.drawRect(currentPage.toScreenRect(results.get(i)), paint);
		}

		canvas.setBitmap(currentBitmap);
		results.clear();
		pendingHighlights = null;
	}

	/**
	 * 设置电量比例并重绘电池图标
	 * 
	 * @param percent
	 */
	public void setBatteryLevel(float percent) {
		// batteryLevel is static, so the battery level is shared by all controllers. It is updated
		// only in bitmap mode with a live current buffer.
		if (isBitmapMode() && currentBitmap != null) {
			batteryLevel = percent;
			drawBatteryIcon(currentBitmap);
			drawBatteryIcon(nextBitmap);
			drawBatteryIcon(prevBitmap);
		}
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackground(int color) {
		// Curl mode (setting 3) un-suspends the curl view before colouring and invalidating it;
		// other settings only colour the pager.
		switch (SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation()) {
		case 3:
			setVolumeViewSuspended(false);
			volumeView.setBackgroundColor(color);
			volumeView.invalidate();
			break;
		default:
			pagerView.setBackgroundColor(color);
			break;
		}
	}

	/**
	 * 分配渲染位图
	 * 
	 * @param width
	 * @param height
	 */
	public void createBitmaps(int width, int height) {
		// All five buffers are recycled first, but only four are recreated; bufferBitmap is
		// allocated by initPages or initPagesAt. ARGB_8888 takes 4 bytes per pixel, so at
		// 1080x1920 each bitmap is 8,294,400 bytes, about 33 MB for four.
		recycleBitmaps();
		firstDraw = false;
		this.currentBitmap = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		this.prevBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		this.nextBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		this.cacheBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
	}

	/**
	 * 流式模式重定位
	 * 
	 * @param chapterNo
	 *            章节
	 * @param pos
	 *            坐标
	 */
	public void setReflowPosition(int chapterNo, CommonReflowPosition pos) {
		// currentPage must be an EpubReflowView or the cast throws; a type-1 render of the new
		// position is queued before refreshPages adds the others.
		EpubReflowView reflowPage = (EpubReflowView) currentPage;
		reflowPage.gotoPosition(chapterNo, pos);

		PageTask page = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(page);

		refreshPages();
	}

	/**
	 * 设置页码
	 * 
	 * @param pageNumber
	 *            页码
	 */
	public void setPageNumber(long pageNumber) {
		// In bitmap mode with pageMode other than 1, the number goes to the view through goToPage
		// and pageNumber drops to 0, so the type-1 task and cache lookups below use key 0.
		this.pageNumber = pageNumber;

		// 普通缩放模式
		if (isBitmapMode() && pageMode != 1) {
			// 重置翻页控件
			resetPagerPosition();
			currentPage.goToPage(this.pageNumber);
			this.pageNumber = 0;
		}

		// 文本缩放模式
		if (pageMode == 1 && pagerView != null) {
			// For TXT the view's start position is saved before the pager update and restored
			// after onPageRendered(1), so repositioning the pager leaves the text where it was.
			long preNumber = ((TXTPageView) currentPage).getStartPos();
			pagerView.beginUpdate();
			pagerView.setPagePosition((int) this.pageNumber);
			pagerView.onPageRendered(1);
			((TXTPageView) currentPage).setStartPos(preNumber);
			pagerView.endUpdate();
		}

		PageTask newTask = new PageTask(currentPage, this.pageNumber,
				1, bitmapMode);
		renderer.enqueue(newTask);

		refreshPages();
	}

	/**
	 * 设置页码和偏移量
	 * 
	 * @param num
	 *            页码
	 * @param offset
	 *            偏移量
	 */
	public void setPageAndOffset(long num, long offset) {
		// Needs a TXTPageView; queues type 1 and then type 4 for the same page without
		// refreshPages.
		this.pageNumber = num;
		// TXT模式恢复页面
		if (pageMode == 1 && pagerView != null) {
			pagerView.beginUpdate();
			pagerView.setPagePosition((int) this.pageNumber);
			pagerView.onPageRendered(1);
			pagerView.endUpdate();
		}
		((TXTPageView) currentPage).setPosition(offset);

		PageTask newTask = new PageTask(currentPage, this.pageNumber,
				1, bitmapMode);
		renderer.enqueue(newTask);
		// Example: when getPosByPage(5) returns 4000 and offset is 4120, reverseFlip becomes true,
		// and later previous-page tasks are marked cacheable.
		reverseFlip = offset != ((TXTPageView) currentPage).getPosByPage(num);

		PageTask task = new PageTask(currentPage, this.pageNumber,
				4, bitmapMode);
		renderer.enqueue(task);
	}

	/**
	 * Needs volumeView to be set; at the last page a toast is shown instead of a turn, otherwise
	 * the static clickDirection becomes 3 before the curl animation and turnToNext.
	 */
	public void clickNext(MotionEvent e) {
		if (isLastPage()) {
			AppLog.debug("PageDatas-clickToNextPage", "PageDatas-clickToNextPage");
			volumeView.showToast(volumeView.getContext().getString(
					R.string.prompt_fixed_nextPage));
		} else {
			clickDirection = 3;
			volumeView.startFlipForward(e);
			turnToNext();
		}
	}

	/**
	 * A null argument keeps any pending highlights, but the pages are still refreshed.
	 */
	public void setHighlights(ReflowSearcher highlights) {
		if (highlights != null) {
			pendingHighlights = highlights;
		}
		refreshPages();

	}

	/**
	 * 设置页面偏移量
	 * 
	 * @param page
	 *            准备的页面
	 * @param type
	 *            页面状态
	 */
	public void setPageOffset(BasePageView page, int type) {
		// A previous page (2) is scrolled to its bottom, content height minus view height: for
		// example 3000-1920 = 1080; a next page (3) starts at the top, and other types are left as
		// they are.
		switch (type) {
		case 2:
			page.setScrollOffsetY(currentPage.getOffsetX() - viewHeight);
			break;
		case 3:
			page.setScrollOffsetY(0);
			break;
		default:
			break;
		}
	}

	public void setPagerView(ViewPagerScroll pagerView) {
		this.pagerView = pagerView;
	}

	public void setVolumeView(VolumeView volumeView) {
		this.volumeView = volumeView;
	}

	/**
	 * Needs a ReflowView; pageNumber drops to 0 because the view now holds the position, then a
	 * type-1 render and a refresh are queued.
	 */
	public void setPosition(CxFlowPosition pos) {
		// 重置翻页控件
		resetPagerPosition();
		((ReflowView) currentPage).gotoPosition(pos, false);
		pageNumber = 0;

		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);
		refreshPages();
	}

	/**
	 * 启用或禁用仿真翻页
	 * 
	 * @param enabled
	 */
	public void setVolumeViewSuspended(boolean suspended) {
		// Does nothing when no curl view is attached.
		if (volumeView != null) {
			volumeView.setSuspended(suspended);
		}
	}

	/**
	 * 初始化第一页
	 * 
	 * @param bitmapMode
	 *            缩放模式
	 * @param pageMode
	 *            页面模式
	 */
	public void initPages(boolean bitmapMode, int pageMode) {
		// Order matters here: volumeView must be set before this when curl is on, initDimensions
		// runs before any drawing, and refreshPages queues the first tasks before the render
		// thread starts.
		this.pageMode = pageMode;
		this.bitmapMode = bitmapMode;
		// 创建引擎
		currentPage = host.newPageView();
		nextPageView = host.newPageView();

		if (this.pageMode == 4) {
			((EpubPageView) currentPage).reload();
			// For pageMode 4 and 1 the stored reflow scale seeds lastScale, which updateScale
			// later compares against.
			lastScale = host.getHistoryInfo().lastReflowScale;

		} else if (this.pageMode == 1) {
			((TXTPageView) currentPage)
					.scaleBy(host.getHistoryInfo().lastReflowScale);
			lastScale = host.getHistoryInfo().lastReflowScale;
		}
		if (this.bitmapMode) {
			pageNumber = 0;
			if (isCurlAnimation()) {
				volumeView.setDimBackground(false);
			}
		} else {
			// Non-bitmap mode needs the scaled buffer and resumes at the stored page number;
			// bitmap mode starts at key 0 and passes a null scaled buffer to the queue.
			bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Config.ARGB_8888);
			pageNumber = host.getHistoryInfo().lastPageNumber;
			currentPage.isPageTurnable();
			// Unlike initPagesAt, the fit zoom is applied here only when keepPosition is set.
			if (keepPosition) {
				currentPage.scaleBy(currentPage.getMinZoom());
			}
			if (isCurlAnimation()) {
				volumeView.setDimBackground(true);
			}
		}

		// 计算尺寸
		initDimensions();

		// 初始化页面
		currentPage.setCurrentPageNo(pageNumber);

		// 准备绘图
		renderer = new RenderQueue();
		// Result caching is on only in bitmap mode.
		renderer.setCacheEnabled(this.bitmapMode);
		renderer.setListener(pageCallback);
		renderer.setBitmap(cacheBitmap);
		renderer.setScaledBitmap(bufferBitmap);

		Thread render = new Thread(renderer);
		refreshPages();
		render.start();
	}

	/**
	 * 初始化第一页
	 * 
	 * @param bitmapMode
	 *            缩放模式
	 * @param pageMode
	 *            页面模式
	 */
	public void initPagesAt(boolean bitmapMode, int pageMode, long pageNo) {
		// Unlike initPages, no stored scale is restored, the non-bitmap view always starts at
		// minimum zoom, and the start page is pageNo through setPageNumber, which replaces the
		// stored page number.
		this.pageMode = pageMode;
		this.bitmapMode = bitmapMode;
		// 创建引擎
		currentPage = host.newPageView();
		nextPageView = host.newPageView();

		if (this.pageMode == 4) {
			((EpubPageView) currentPage).reload();
		}
		if (this.bitmapMode) {
			pageNumber = 0;
			if (isCurlAnimation()) {
				volumeView.setDimBackground(false);
			}
		} else {
			bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Config.ARGB_8888);
			pageNumber = host.getHistoryInfo().lastPageNumber;
			currentPage.scaleBy(currentPage.getMinZoom());
			if (isCurlAnimation()) {
				volumeView.setDimBackground(true);
			}
		}

		// 计算尺寸
		initDimensions();

		// 初始化页面
		currentPage.setCurrentPageNo(pageNumber);

		// 准备绘图
		renderer = new RenderQueue();
		renderer.setCacheEnabled(this.bitmapMode);
		renderer.setListener(pageCallback);
		renderer.setBitmap(cacheBitmap);
		renderer.setScaledBitmap(bufferBitmap);

		Thread render = new Thread(renderer);
		setPageNumber(pageNo);
		render.start();
	}

	/**
	 * 预加载页面数据
	 */
	public void preloadPages() {
		// Neighbours are queued only when isFitToPage holds (always in bitmap mode) and not past
		// the document edges; both use the same spare view, with its offset set just before each
		// task.
		BasePageView nextView = prepareNextView();
		// 绘制前一页
		if (!isFirstPage() && isFitToPage()) {
			setPageOffset(nextView, 2);
			PageTask task = new PageTask(nextView, pageNumber - 1,
					2, bitmapMode);
			task.setCacheable(reverseFlip);
			renderer.enqueue(task);
		}

		// 绘制后一页
		if (!isLastPage() && isFitToPage()) {
			setPageOffset(nextView, 3);
			PageTask task = new PageTask(nextView, pageNumber + 1,
					3, bitmapMode);
			renderer.enqueue(task);
		}

		// After neighbours, bitmap pageMode 2 adds the type-5 task; in non-bitmap mode a type-6
		// task for the current page is queued.
		if (pageMode == 2 && isBitmapMode()) {
			PageTask task = new PageTask(currentPage, Integer.MAX_VALUE,
					5, bitmapMode);
			renderer.enqueue(task);
		} else if (!isBitmapMode()) {
			PageTask task = new PageTask(nextView, pageNumber,
					6, bitmapMode);
			renderer.enqueue(task);
		}
	}

	/**
	 * Needs an EpubReflowView; dx and dy go to jumpToPage, and pageNumber drops to 0 before the
	 * render and refresh.
	 */
	public void scrollBy(int dx, int dy) {
		// 重置翻页控件
		resetPagerPosition();
		EpubReflowView reflowPage = (EpubReflowView) currentPage;
		reflowPage.jumpToPage(dx, dy);
		pageNumber = 0;

		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);
		refreshPages();
	}

	/**
	 * TXT only; unlike setPageNumber, pageNumber keeps the given value after seeking.
	 */
	public void jumpToPage(long page) {
		this.pageNumber = page;
		// TXT预加载显示
		if (pageMode == 1 && pagerView != null) {
			pagerView.beginUpdate();
			pagerView.setPagePosition((int) this.pageNumber);
			pagerView.onPageRendered(1);
			pagerView.endUpdate();
		}
		((TXTPageView) currentPage).seekToPage(page);

		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);
		refreshPages();

	}

	/**
	 * Mirror of clickNext: records direction 2 and starts the backward curl animation.
	 */
	public void clickPrev(MotionEvent e) {
		if (isFirstPage()) {
			AppLog.debug("PageDatas-clickToPrePage", "PageDatas-clickToPrePage");
			volumeView.showToast(volumeView.getContext().getString(
					R.string.prompt_fixed_prevPage));
		} else {
			clickDirection = 2;
			volumeView.startFlipBackward(e);
			turnToPrev();
		}
	}

	/**
	 * Same as setPosition except that refreshPages is not called, so neighbours and fit state are
	 * not updated.
	 */
	public void setPositionSilently(CxFlowPosition position) {
		// 重置翻页控件
		resetPagerPosition();
		((ReflowView) currentPage).gotoPosition(position, false);
		pageNumber = 0;

		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);

	}

	/**
	 * 跳转TXT阅读位置
	 * 
	 * @param startPos
	 *            阅读位置
	 */
	public void seekOffset(long startPos) {
		// 重置翻页控件
		resetPagerPosition();
		((TXTPageView) currentPage).setPosition(startPos);
		// The TXT view holds the offset, so pageNumber drops to 0 before the render and refresh.
		pageNumber = 0;
		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);

		refreshPages();
	}

	/**
	 * 是否为最后一页
	 * 
	 * @return
	 */
	public boolean isLastPage() {
		// In bitmap mode a page with no cached result is never the last, so a turn can proceed
		// before rendering ends; a cache hit also stores that result on currentPage.
		if (bitmapMode) {
			CxFlowRenderResult r = (CxFlowRenderResult) RenderQueue.resultCache
					.get(pageNumber);
			if (r == null) {
				return false;
			} else {
				currentPage.setRenderResult(r);
				return currentPage.isAtDocEnd();
			}
		} else {
			return pageNumber == currentPage.getPageId();
		}
	}

	/**
	 * 滚动页面指定距离
	 * 
	 * @param dx
	 *            X轴移动距离
	 * @param dy
	 *            Y轴移动距离
	 * @return 回滚结果
	 */
	public boolean scrollByOffset(int dx, int dy) {
		// Example: a dx of 200 clamped to 120 moves the content by 120 and translates both
		// matrices by -120 so the drawn bitmap follows; the lock flag stays true until
		// unlockScroll or reloadPage.
		synchronized (scrollLock) {
			scrollLock = true;

			dx = clampX(dx);
			dy = clampY(dy);

			currentPage.scrollContentBy(dx, dy);
			scrollMatrix.postTranslate(-dx, -dy);
			drawMatrix.postTranslate(-dx, -dy);
			getPageView().postInvalidate();
		}
		return true;
	}

	public boolean isFirstPage() {
		// Same cache rules as isLastPage; non-bitmap page numbers start at 1.
		if (bitmapMode) {
			CxFlowRenderResult r = (CxFlowRenderResult) RenderQueue.resultCache
					.get(pageNumber);
			if (r == null) {
				return false;
			} else {
				currentPage.setRenderResult(r);
				return currentPage.isAtDocBegin();
			}
		} else {
			return pageNumber == 1;
		}
	}

	/**
	 * 切换到前一页
	 */
	public void turnToPrev() {
		// Uses the static pageLock shared by every controller. Example: page 5 becomes 4, the old
		// current bitmap becomes next, the old previous becomes current, and the old next is
		// erased and gets page 3.
		synchronized (pageLock) {

			// 防误触保护
			if (isFirstPage()) {
				return;
			}

			pageNumber--;
			currentPage.setCurrentPageNo(pageNumber);
			Bitmap backup = nextBitmap;
			nextBitmap = currentBitmap;
			currentBitmap = prevBitmap;
			prevBitmap = backup;
			if (prevBitmap != null) {
				if (isBitmapMode()) {
					// Bitmap mode erases to transparent, other modes to white.
					prevBitmap.eraseColor(Color.TRANSPARENT);
				} else {
					prevBitmap.eraseColor(Color.WHITE);
				}
				host.onPrepare();
				host.getSelectionCallback().onTurnPage();
				// 渲染前一页
				loadPage(pageNumber - 1, 2);
			}
		}
	}

	/**
	 * Mirror of turnToPrev, except host.onPrepare is not called. Example: page 5 becomes 6 and the
	 * recycled bitmap gets page 7.
	 */
	public void turnToNext() {
		synchronized (pageLock) {

			// 防误触保护
			if (isLastPage()) {
				return;
			}

			pageNumber++;
			currentPage.setCurrentPageNo(pageNumber);
			Bitmap backup = prevBitmap;
			prevBitmap = currentBitmap;
			currentBitmap = nextBitmap;
			nextBitmap = backup;

			if (nextBitmap != null) {
				if (isBitmapMode()) {
					nextBitmap.eraseColor(Color.TRANSPARENT);
				} else {
					nextBitmap.eraseColor(Color.WHITE);
				}
				host.getSelectionCallback().onTurnPage();
				loadPage(pageNumber + 1, 3);
			}
		}
	}

	// 放大
	public void zoomIn() {
		// lastScale is taken after stepping in zoomIn and before stepping in zoomOut; the render
		// and refresh run only when the page is loaded or in non-bitmap mode.
		currentPage.stepZoomIn();
		lastScale = currentPage.getScale();
		if (currentPage.isLoaded() || !isBitmapMode()) {
			PageTask task = new PageTask(currentPage, pageNumber,
					1, bitmapMode);
			renderer.enqueue(task);
			refreshPages();
			host.dividePage(true);
		}
	}

	// 缩小
	public void zoomOut() {
		lastScale = currentPage.getScale();
		currentPage.stepZoomOut();
		if (currentPage.isLoaded() || !isBitmapMode()) {
			PageTask task = new PageTask(currentPage, pageNumber,
					1, bitmapMode);
			renderer.enqueue(task);
			refreshPages();
			host.dividePage(true);
		}
	}

	/**
	 * 当前加载位图模式
	 * 
	 * @return
	 */
	public boolean isBitmapMode() {
		return bitmapMode;
	}

	public void destroy() {
		// The flag is set before a type-0 task (the type pauseLoading also queues) for pageNumber
		// + 1, and the curl view is dropped afterwards.
		destroyed = true;
		PageTask task = new PageTask(currentPage, pageNumber + 1,
				0, bitmapMode);
		renderer.enqueue(task);
		this.volumeView = null;
	}

	public void pauseLoading() {
		// Holds the static RenderQueue.renderLock while the bitmaps are recycled and the type-0
		// task is queued; createBitmaps is needed before drawing again.
		synchronized (RenderQueue.renderLock) {
			recycleBitmaps();
			host.saveReadingPosition(false);
			PageTask task = new PageTask(currentPage, pageNumber,
					0, bitmapMode);
			renderer.enqueue(task);
		}
	}

	/**
	 * 重绘当前页
	 */
	public void redraw() {
		// Saves the position and queues only the current page, with no neighbours or fit update.
		host.saveReadingPosition(false);

		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);
	}

	/**
	 * 回收绘图位图
	 */
	public void recycleBitmaps() {
		// Each field is set to null after recycling, so drawing methods that check for null skip
		// them; System.gc is only a request.
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (prevBitmap != null) {
			prevBitmap.recycle();
			prevBitmap = null;
		}
		if (nextBitmap != null) {
			nextBitmap.recycle();
			nextBitmap = null;
		}
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		if (bufferBitmap != null) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}
		System.gc();
	}

	/**
	 * 获取当前页面视图
	 * 
	 * @return
	 */
	public BasePageView getCurrentPageView() {
		// For a cached TXT result the cached layout and text are put back into the view and the
		// selection start is reapplied, but only when a layout is found; the result is then stored
		// on the view and in RenderInfoHolder.
		if (bitmapMode) {
			CxFlowRenderResult r = (CxFlowRenderResult) RenderQueue.resultCache
					.get(pageNumber);
			if (r == null) {
				return currentPage;
			} else {
				if (r instanceof PageRenderResult) {
					ContentSelector layout = (ContentSelector) RenderQueue.layoutCache
							.get(pageNumber);
					String text = (String) RenderQueue.textCache
							.get(pageNumber);
					if (layout != null) {
						layout.onSelectionChanged(currentPage
								.getSelectionStart());
						currentPage.setPageLayout(layout);
						((TXTPageView) currentPage).setText(text);
					}
				}
				currentPage.setRenderResult(r);
				if (r instanceof CxFlowRenderResult) {
					RenderInfoHolder.getInstance().saveRenderResult(r);
				}
				return currentPage;
			}
		} else {
			// Non-bitmap mode only syncs the page number into the view.
			currentPage.setCurrentPageNo(pageNumber);
			return currentPage;
		}
	}

	public void unlockScroll() {
		synchronized (scrollLock) {
			scrollLock = false;
		}
	}

	/**
	 * 是否存在闭锁
	 * 
	 * @return
	 */
	public boolean isReadyToDraw() {
		// Returns the host's lock state unchanged.
		if (host.isLocked()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重绘当前页面
	 */
	public void reloadPage() {
		// Clears the host lock, queues the current page, releases the scroll lock and refreshes.
		host.setLocked(false);
		PageTask task = new PageTask(currentPage, pageNumber,
				1, bitmapMode);
		renderer.enqueue(task);
		unlockScroll();
		refreshPages();
	}

	/**
	 * 更新缩放比例
	 */
	public void updateScale() {
		// Example (pageMode 1): lastScale 1.0 and scale 1.25 record 1.25, call applyScaler, reload
		// and divide the page; an unchanged scale only reloads. Other modes always reload and
		// divide.
		BasePageView pageView = getCurrentPageView();
		// txt 引擎
		if (pageMode == 1) {
			// 用户由适应转为缩放时重新初始化
			float scale = pageView.getScale();
			if (lastScale == scale) {
				reloadPage();
				return;
			} else {
				lastScale = scale;
				((TXTPageView) pageView).applyScaler();
			}
		} else if (pageMode == 4) {
			// 用户由适应转为缩放时重新初始化
			float scale = getCurrentPageView().getScale();
			if (lastScale == scale) {
				reloadPage();
				return;
			} else {
				lastScale = scale;
			}
		}
		// 恢复锁定状态
		reloadPage();
		host.dividePage(true);
	}

	public boolean scrollToPrevPage() {
		// The curl branch passes a null event to clickPrev; this method returns true while
		// scrollToNextPage returns false.
		if (!isCurlAnimation()) {
			pagerView.scrollToPrevious();
		} else {
			clickPrev(null);
		}
		return true;
	}

	public boolean scrollToNextPage() {
		if (!isCurlAnimation()) {
			pagerView.scrollToNext();
		} else {
			clickNext(null);
		}
		return false;
	}

	public View getPageView() {
		// Re-reads the animation setting on each call.
		return isCurlAnimation() ? volumeView : pagerView;
	}

	/**
	 * 当前页的叠加层（选择、标注、搜索结果），由翻页视图画在页面位图之上
	 */
	public Overlay getPageOverlay() {
		// The overlay reads the currentPage field at draw time rather than capturing it, and is
		// null when no page view exists.
		if (currentPage == null) {
			return null;
		}
		return new Overlay() {
			@Override
			public void draw(Canvas canvas) {
				currentPage.drawOverlay(canvas);
			}
		};
	}

	/**
	 * 是否缩放到页面
	 * 
	 * @return
	 */
	public boolean isFitToPage() {
		// Recomputed rather than read from the fitToPage field. Example: a 1920x1080 view with
		// landscape zoom type 1 is not fitted even at minimum zoom.
		if (!isBitmapMode()) {
			boolean zoomLandView = SettingsInfo.getInstance()
					.getCommonSettings().getZoomTypeForLandscapeView() == 1
					&& viewWidth > viewHeight;
			boolean scaleFull = currentPage.getScale() == currentPage
					.getMinZoom();
			return !zoomLandView && scaleFull;
		}

		return true;
	}

	/**
	 * 是否超过宽度
	 * 
	 * @return
	 */
	public boolean isOverflowWidth() {
		// Bitmap mode always reports overflow; a scale below minimum zoom in portrait makes both
		// this and isFitToPage false.
		if (!isBitmapMode()) {
			boolean zoomLandView = SettingsInfo.getInstance()
					.getCommonSettings().getZoomTypeForLandscapeView() == 1
					&& viewWidth > viewHeight;
			boolean largeScale = currentPage.getScale() > currentPage
					.getMinZoom();
			return zoomLandView || largeScale;
		}

		return true;
	}
	
	/**
	 * 是否横屏缩放进入
	 * 
	 * @return
	 */
	public boolean isLandscapeZoom() {
		// Landscape zoom needs non-bitmap mode, setting 1 and a view wider than tall.
		if (!isBitmapMode()) {
			return SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView() == 1
					&& viewWidth > viewHeight;
		}else{
			return false;
		}
	}
	
	
	public boolean isWidthFull() {
		// Equal sizes count as full, for width here and height below.
		return currentPage.getScaledPageWidth() >= viewWidth;
	}

	public boolean isHeightFull() {
		return currentPage.getScaledPageHeight() >= viewHeight;
	}

}
