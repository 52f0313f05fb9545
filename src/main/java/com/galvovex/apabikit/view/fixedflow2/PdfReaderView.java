/*
 * A reader view for PDF files that opens the document, builds the page controller with its paging
 * widget, and routes search, bookmarks, selection and paging through the controller's current page
 * view. isOpenSuccessful prepares the PDF engine and opens the file, either through DocKernel when
 * an extra-info file exists or through PdfInitializer. prepareDocument then registers fonts and
 * marks the document open. buildPageViews measures the screen and builds a PageController paired
 * with either a VolumeView for page-animation setting 3 or a ViewPagerScroll fed by
 * FixedFlowPageAdapter. Page views are PageAnimationView instances restored from FileHistoryInfo,
 * which saveReadingPosition writes back, so opening must precede building, and renderer is null
 * until buildPageViews runs.
 */
package com.galvovex.apabikit.view.fixedflow2;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galvovex.apabikit.catalog.CatalogSource;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Point2;
import com.galvovex.apabikit.domain.doc.cebx.DocHandle;
import com.galvovex.apabikit.domain.doc.cebx.DocKernel;
import com.galvovex.apabikit.domain.doc.pdf.PdfFontRegister;
import com.galvovex.apabikit.domain.doc.pdf.PdfInitializer;
import com.galvovex.apabikit.domain.doc.pdf.PdfSearcher;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.fixedflow3.SearchDelegate;
import com.galvovex.apabikit.view.gesture.FixedPageZoomOperator;
import com.galvovex.apabikit.view.gesture.GestureOperator;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import java.io.File;

/**
 * Pdf阅读视图.
 * 
 * 
 */
public class PdfReaderView extends BaseReaderView {

	/**
	 * Replaced by a new instance on every isOpenSuccessful call. openDocument uses whichever
	 * instance that call left.
	 */
	private PdfInitializer docLoader; // pdf初始化器
	private boolean fullscreenReady = false; // 全屏标志
	private boolean enabled = true;
	private boolean docOpened = false; // 打开标志
	private ViewPagerScroll pagerScroll = null;
	private VolumeView volumeView = null;
	private PDFDocWrapper pdfDoc = null; // 文档对象
	/**
	 * Set to -1 when the document or base directory is missing, 1 when engine initialization
	 * fails, and 4 when font registration fails.
	 */
	private int openError = -1; // 错误标志
	/**
	 * Created lazily by the first search. searchPrevious, searchNext and closeSearch return false
	 * until then.
	 */
	private SearchDelegate searchTask = null; // 查询对象
	private FixedPageZoomOperator zoomOperator = null; // 页面操作对象
	/**
	 * Filled by buildPageViews. It sizes new page views and decides isVerticalSlide.
	 */
	private Point2 viewSize = new Point2(); // 视图尺寸
	/**
	 * Set only when an extra-info file exists. clearCatalog closes it.
	 */
	private DocHandle cebxDoc = null; // 电子书文档对象

	/**
	 * Copies paging state from view into newview, moves newview by pageStep, and reports the
	 * outcome through flags. isLastLoad holds what moveByStep returned. isFirstLoad and the return
	 * value are true only when the page number changed, for example 7 becoming 8 after a step of 1.
	 * Getters and setters are paired as written: view mode, x scroll offset and y scroll offset.
	 * Changing one side alone breaks the copy.
	 */
	private boolean copyPageState(
			PageAnimationView view,
			PageAnimationView newview,
			int pageStep,
			boolean prevRotated,
			PageFlags flags) {
		int cropType = view.getViewMode();
		float scale = view.getScale();
		boolean contentBox = view.isContentBoxMode();

		newview.setViewMode(cropType);
		newview.scaleBy(scale);

		newview.setContentBoxMode(contentBox);
		newview.setScrollOffsetX(view.getScrollOffsetX());
		newview.setScrollOffsetY(view.getScrollOffsetY());
		newview.setCurrentPageNo(view.getCurrentPageNo());
		// Read after setCurrentPageNo, so the comparison reflects only the move made by
		// moveByStep.
		long currentIndex = newview.getCurrentPageNo();
		boolean loadResult = newview.moveByStep(pageStep, prevRotated);
		flags.isLastLoad = loadResult;
		loadResult = newview.getCurrentPageNo() != currentIndex;
		flags.isFirstLoad = loadResult;
		return loadResult;
	}

	/**
	 * Casts the current view to PageAnimationView and returns its manager, or null when the
	 * manager declines the page. When the manager has no author yet, the book title is filled in
	 * as the author.
	 */
	private AbstractReadingDataManager getReadingDataManager() {
		AbstractReadingDataManager dataManager = ((PageAnimationView) getCurrentPageView()).getSelection();
		if ((dataManager != null) && (!dataManager.hasAuthor())) {
			dataManager.setAuthor(getBookTitle());
		}
		return dataManager;
	}

	private SelectionTool getSelectionHandler() {
		AbstractReadingDataManager dataManager = getReadingDataManager();
		if (dataManager == null) {
			return null;
		}
		return dataManager.getControl();
	}

	/**
	 * Takes the loaded document from the loader. A null document sets openError -1, and a failed
	 * font registration sets it to 4. Only the success path applies fonts and sets docOpened.
	 */
	private boolean prepareDocument() {
		boolean loadResult = false;

		pdfDoc = this.docLoader.getDocument();

		if (pdfDoc == null) {
			openError = -1;
			return false;
		}

		PdfFontRegister fontInitializer = new PdfFontRegister(pdfDoc);

		if (!fontInitializer.initialize(getContext(), getBaseDir(),
				getWorkDir(), getCacheWorkDir())) {
			openError = 4;
			return false;
		}

		// Must follow the pdfDoc assignment, because applyPdfFonts calls methods on pdfDoc.
		this.applyFonts();
		docOpened = true;
		loadResult = true;
		return loadResult;
	}

	/**
	 * Returns without touching the document's default fonts when no font path is configured or the
	 * file name is empty. Otherwise it registers the font under its file name and sets it as the
	 * default for codes 0 and 134.
	 */
	private void applyPdfFonts() {
		SettingsInfo settings = SettingsInfo.getInstance();
		String pdfFont = settings.getPDFSettings().getCurFontFullPath();
		if ((pdfFont == null) || (pdfFont.length() == 0)) {
			return;
		}
		String fontName = FileUtil.getFileNameByPath(pdfFont);

		if ((fontName == null) || (fontName.length() == 0)) {
			return;
		}

		registerFont(fontName, pdfFont);

		// The check short-circuits. If setting code 0 fails, code 134 is not tried, and both codes
		// fall back to the named defaults.
		if ((fontName == null) || (fontName.length() == 0)
				|| (!pdfDoc.SetDefaultFontFaceName(fontName, 0))
				|| (!pdfDoc.SetDefaultFontFaceName(fontName, 134))) {
			pdfDoc.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
			pdfDoc.SetDefaultFontFaceName("DefaultGBFontName", 134);
		}
	}

	/**
	 * Uses a new CEBXFileWrapper on each call. A null or empty path or name returns false before
	 * the wrapper is called. Otherwise the result is the negation of RegisterFontFaceName.
	 */
	private boolean registerFont(String fontName, String fontPath) {
		CEBXFileWrapper kernel = new CEBXFileWrapper();
		if ((fontPath == null) || (fontPath.length() == 0)) {
			return false;
		}

		if ((fontName == null) || (fontName.length() == 0)) {
			return false;
		}

		return !kernel.RegisterFontFaceName(fontName, fontPath);
	}

	private boolean fileExists(String filePath) {
		if (filePath == null) {
			return false;
		}
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Empty text returns false. One SearchDelegate is reused across searches, but each search gets
	 * a new PdfSearcher over the current document, and it starts on the current page view before
	 * the callback is attached.
	 */
	private boolean startSearch(String text) {
		boolean isStarted = false;

		if ((text == null) || (text.length() == 0)) {
			return false;
		}
		if (this.searchTask == null) {
			this.searchTask = new SearchDelegate();
		}
		PdfBasePageView pageView = getCurrentPageView();
		PdfSearcher searcher = new PdfSearcher(this.pdfDoc);
		this.searchTask.setDocument(searcher);
		this.searchTask.begin(this, pageView, text);
		this.searchTask.setCallback(this.searchCallback);
		isStarted = true;

		return isStarted;
	}

	/**
	 * Fills a fresh CommonDocInfo from pdfDoc and returns its title. This requires an open
	 * document.
	 */
	@Override
	public String fetchTitle() {
		CommonDocInfo info = new CommonDocInfo();
		pdfDoc.GetDocInfo(info);
		return info.title;
	}

	@Override
	public String getPositionTitle(PositionData position) {
		return super.getPositionTitle(position);
	}

	@Override
	public void setContainer(ViewGroup group) {
		super.setContainer(group);
		this.autoScroll = isUnsupportedDevice(getContext());
		// pageIndex holds the status bar height here. buildPageViews subtracts it from the screen
		// height when autoScroll is set.
		this.pageIndex = getStatusBarHeight(this.getContext());
	}

	/**
	 * Initializes the engine only when the new loader reports it is not yet initialized. If an
	 * extra-info file exists and DocKernel yields a PDFDocWrapper, this returns true without
	 * prepareDocument, so fonts are not applied and docOpened stays false. An encrypted file that
	 * fails to open sets ready and returns false, and openDocument with a password continues from
	 * there.
	 */
	@Override
	public boolean isOpenSuccessful() {
		boolean loadResult = false;
		this.docLoader = new PdfInitializer();
		if (!this.docLoader.isInitialized()) {
			String dirPath = getBaseDir();
			if (dirPath == null) {
				return false;
			}
			if (!FileUtil.isDirectoryExist(dirPath)) {
				openError = -1;
				return false;
			}

			if (!this.docLoader.initialize(dirPath,
					getWorkDir(), getCacheWorkDir())) {
				openError = 1;
				return false;
			}
		}

		if (fileExists(getExtraInfo())) {
			this.cebxDoc = DocKernel.openPdfDoc(this.filePath, getExtraInfo(),
					getCacheWorkDir(), getDeviceId());
			if ((this.cebxDoc.doc instanceof PDFDocWrapper)) {
				this.pdfDoc = ((PDFDocWrapper) this.cebxDoc.doc);
				return true;
			}
		}
		loadResult = this.docLoader.openFile(this.filePath);
		if (!loadResult) {
			if (this.docLoader.isEncrypted()) {
				this.ready = true;
			}

		} else {
			loadResult = this.prepareDocument();
		}
		return loadResult;
	}

	@Override
	public BasePageView newPageView() {
		return createScreenPageView();
	}

	@Override
	public boolean isFixedLayout() {
		return true;
	}
	@Override
	public boolean initReaderData() {
		return true;
	}

	/**
	 * The kernel document is closed only when it was opened through DocKernel, pdfDoc is set, and
	 * it has a DRM wrapper.
	 */
	@Override
	public void clearCatalog() {
		super.clearCatalog();
		if ((this.pdfDoc != null) && (this.cebxDoc != null)
				&& (this.cebxDoc.hasDrmWrapper())) {
			DocKernel.closePdfDoc(this.cebxDoc);
		}
	}

	/**
	 * True only when the vertical slide setting equals 3 and the view is taller than wide.
	 * Example: a 1080x1800 view with setting 3 gives true, and a 1800x1080 view gives false.
	 */
	@Override
	public boolean isVerticalSlide() {
		if ((SettingsInfo.getInstance().getCommonSettings().getSlideEvent()
				.getSlideVertical() != 3) || (this.viewSize.x >= this.viewSize.y))
			return false;
		return true;
	}

	@Override
	public void reloadReadingData() {
	}

	@Override
	protected CatalogSource createCatalogSource(Handler handler) {
		return loadCatalogSource();
	}

	/**
	 * With no current view, the move is reported as unsupported.
	 */
	@Override
	public MoveResult checkOperation(int moveX, int moveY) {
		BasePageView pageView = getCurrentPageView();
		if (pageView == null) {
			return MoveResult.E_UNSUPPORTEDOPERATION;
		}
		return pageView.checkMoveAllowed(moveX, moveY);
	}

	/**
	 * Returns null before a document is open. GetPageCount() is passed in the constructor's
	 * pageNum position. The last page number goes into the time stamp, then scale, crop type and
	 * offsets are restored. These are the same fields saveReadingPosition writes.
	 */
	protected PageAnimationView createPageView(VolumeView volumeView, int width,
			int height) {
		if (this.pdfDoc == null) {
			return null;
		}
		int maxPage = this.pdfDoc.GetPageCount();

		Context context = getContext();
		LandscapeZoomMode zoomMode = new LandscapeZoomMode(this);
		PageAnimationView pageAnimationView = new PageAnimationView(context,
				this.pdfDoc, maxPage, volumeView, width, height, zoomMode);
		FileHistoryInfo historyInfo = getHistoryInfo();
		pageAnimationView.setTimeStamp((long) historyInfo.lastPageNumber);
		pageAnimationView.scaleBy(historyInfo.lastFixedScale);
		pageAnimationView.setViewMode(historyInfo.lastFixedPageCropType);
		pageAnimationView.setScrollOffsetX(historyInfo.lastFixedPageOffsetX);
		pageAnimationView.setScrollOffsetY(historyInfo.lastFixedPageOffsetY);
		return pageAnimationView;
	}

	/**
	 * Orientation is stored as 2 when paging is enabled and as 1 otherwise. Progress is page
	 * divided by count, so page 30 of 120 gives 0.25. With 0 pages the float division yields
	 * infinity or NaN.
	 */
	@Override
	public void saveReadingPosition(boolean bool) {
		FileHistoryInfo history = getHistoryInfo();
		BasePageView pageView = getCurrentPageView();
		if ((history == null) || (pageView == null)) {
			return;
		}
		history.lastFixedScreenOrientation = this.isPagingEnabled() ? 2 : 1;
		history.lastPageNumber = (int) pageView.getCurrentPageNo();
		history.lastFixedScale = pageView.getScale();
		history.lastFixedPageCropType = pageView.getViewMode();
		history.lastFixedPageOffsetX = pageView.getScrollOffsetX();
		history.lastFixedPageOffsetY = pageView.getScrollOffsetY();
		history.lastReadingProcess = pageView.getCurrentPageNo()
				/ (float) this.pdfDoc.GetPageCount();
	}

	@Override
	public void jumpToBookmark(BookmarkRecord record) {
		if (record == null) {
			return;
		}
		// The bookmark index is used directly as the controller's page number.
		renderer.setPageNumber((long) record.getIndex());
	}

	/**
	 * A current view is required, but the scroll itself is done by the controller, whose result is
	 * returned.
	 */
	@Override
	public boolean scrollPageBy(int distX, int distY) {
		BasePageView pageView = getCurrentPageView();
		if (pageView == null) {
			return false;
		}
		boolean isFling = renderer.scrollByOffset(distX, distY);
		return isFling;
	}

	/**
	 * In fit-to-page mode without landscape zoom, forward true calls scrollToPrevPage and false
	 * calls scrollToNextPage, and their result is returned. The other branch always returns true.
	 */
	@Override
	public boolean turnPage(int direction, boolean forward) {
		boolean handled = true;
		if (this.renderer.isFitToPage() && !this.renderer.isLandscapeZoom()) {
			if (forward) {
				handled = this.renderer.scrollToPrevPage();
			} else {
				handled = this.renderer.scrollToNextPage();
			}
		} else {
			// The same view is both source and target here, so the copy mainly moves the page by
			// direction. When the page number changed, the controller jumps to the new page and
			// selection is notified. Otherwise the page is reset to the controller's page number
			// and reloaded.
			PageFlags pageFlags = new PageFlags();
			copyPageState((PageAnimationView) renderer.currentPage,
					(PageAnimationView) renderer.currentPage,
					direction, forward, pageFlags);
			if (pageFlags.isFirstLoad) {
				this.renderer.setPageNumber(renderer.currentPage
						.getCurrentPageNo());
				getSelectionCallback().onTurnPage();
			} else {
				renderer.currentPage.setCurrentPageNo(renderer.pageNumber);
				renderer.reloadPage();
			}
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed. The page is reloaded only while the current view is transforming.
		BasePageView pageView = getCurrentPageView();
		if ((pageView != null) && (pageView.isTransforming())) {
			this.renderer.reloadPage();
		}
		return true;
	}

	/**
	 * Has no VolumeView and uses the full view size. newPageView returns this.
	 */
	public PageAnimationView createScreenPageView() {
		return createPageView(null, this.viewSize.x, this.viewSize.y);
	}

	@Override
	public BookmarkRecord createBookmark() {
		BasePageView pageView = getCurrentPageView();
		if (pageView == null) {
			return null;
		}
		// The page number is narrowed to int and used as the bookmark index, with both offsets 0.
		int pageNo = (int) pageView.getCurrentPageNo();
		PositionData position = new PositionData(pageNo);
		String text = getPositionTitle(position);
		return new BookmarkRecord(pageNo, 0, 0, text);
	}

	/**
	 * Returns null without a document. Only the outline slot of the catalog source is filled.
	 */
	@Override
	protected CatalogSource loadCatalogSource() {
		if (this.pdfDoc == null) {
			return null;
		}
		return CatalogSource.create(null, null, new PDFOutlineWrapper(
				this.pdfDoc.GetOutline()), null, null);
	}

	/**
	 * Steps backward through hits, and returns false if no search has been started.
	 */
	@Override
	public boolean searchPrevious() {
		if (this.searchTask == null) {
			return false;
		}
		this.searchTask.findPrevious();
		return true;
	}

	@Override
	public boolean searchNext() {
		if (this.searchTask == null) {
			return false;
		}
		this.searchTask.findNext();
		return true;
	}

	@Override
	public boolean closeSearch() {
		if (this.searchTask == null) {
			return false;
		}
		this.searchTask.requestQuit();
		return true;
	}

	/**
	 * Always returns true. It reopens the search on the current view only when a search exists and
	 * the callback reports the search is showing.
	 */
	@Override
	public boolean reattachSearch() {
		BasePageView pageView;
		if (this.searchTask != null) {
			if ((this.searchCallback == null)
					|| (!this.searchCallback.isSearchShowing())) {
				return true;
			}
			pageView = getCurrentPageView();
			this.searchTask.open(this, pageView);
			return true;
		}
		return true;
	}

	@Override
	public void clearSelection() {
		SelectionTool selectionTool = getSelectionHandler();
		if (selectionTool != null) {
			selectionTool.reset();
		}
	}

	public PdfBasePageView getCurrentPageView() {
		// Returns null until buildPageViews has built a renderer. The cast assumes the current page
		// view is a PdfBasePageView.
		if (this.renderer == null) {
			return null;
		}
		return (PdfBasePageView) this.renderer.getCurrentPageView();
	}

	/**
	 * Called by prepareDocument and updateSettings, so a font setting change is reapplied to the
	 * open document.
	 */
	public void applyFonts() {
		applyPdfFonts();
	}

	/**
	 * Relies on the loader created by isOpenSuccessful, so it must be called after that method.
	 */
	@Override
	public boolean openDocument(String password) {
		boolean result = false;
		if (this.docLoader.openWithPassword(this.filePath, password)) {
			result = prepareDocument();
		} else {
			result = false;
		}
		return result;

	}

	@Override
	public boolean search(String keyword) {
		return startSearch(keyword);
	}

	/**
	 * Example: heightPixels 1920, a 60-pixel status bar and autoScroll give viewSize.y 1860, and
	 * the controller is built with 1860 as well.
	 */
	@Override
	public void buildPageViews() {
		Context context = this.getContext();

		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getContext().getResources().getDisplayMetrics();

		// 屏幕尺寸, 需要时扣除状态栏高度
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		viewSize.x = screenWidth;
		if (autoScroll)
			screenHeight -= pageIndex;
		viewSize.y = screenHeight;

		this.getContainer().removeAllViews();
		// The old controller's bitmaps are recycled before it is dropped, so views built on it
		// must not draw afterward.
		if (renderer != null) {
			renderer.recycleBitmaps();
			renderer = null;
			System.gc();
		}
		renderer = new PageController(this, screenWidth, screenHeight);
		switch (SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation()) {
		// initPages runs before setPages, so the controller's current and next bitmaps exist when
		// they are handed to the VolumeView.
		case 3:
			volumeView = new VolumeView(context, this, screenWidth,
					screenHeight, 1);
			renderer.setVolumeView(volumeView);
			renderer.initPages(false, 3);

			volumeView.setController(renderer);
			volumeView.setPages(renderer.currentBitmap, renderer.nextBitmap);
			this.fullscreenReady = true;

			this.getContainer().addView(volumeView);
			return;
		// Any other setting uses a pager with five offscreen pages that starts at item 0.
		default:
			this.pagerScroll = new ViewPagerScroll(context, this);
			this.pagerScroll.setSlideVertical(SettingsInfo.getInstance()
					.getCommonSettings().getSlideEvent().getSlideVertical());
			renderer.initPages(false, 3);
			renderer.setPagerView(this.pagerScroll);

			FixedFlowPageAdapter adapter = new FixedFlowPageAdapter(this);
			this.pagerScroll.setOffscreenLimit(5);
			this.pagerScroll.setAdapter(adapter);
			this.pagerScroll.setController(renderer);
			this.pagerScroll.setCurrentItem(0);
			this.pagerScroll.setScrollMode(2);
			this.pagerScroll.refresh();
			this.fullscreenReady = true;

			this.getContainer().addView(this.pagerScroll);
		}

	}

	/**
	 * Dismisses any visible progress dialog and destroys the controller before the base cleanup.
	 */
	@Override
	public void dispose() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		if (this.renderer != null) {
			this.renderer.destroy();
		}
		super.dispose();
	}

	/**
	 * Requires an open document.
	 */
	@Override
	public long getPageCount() {
		return pdfDoc.GetPageCount();
	}

	@Override
	public String getSelectedText() {
		return null;
	}

	@Override
	public void applyThemeTextColor() {
	}

	@Override
	public void updateSettings() {
		this.applyFonts();
	}

	@Override
	public boolean hasText() {
		return true;
	}

	@Override
	public BasePageView getActivePageView() {
		return getCurrentPageView();
	}

	/**
	 * While a search is quitting, the hit is redisplayed instead of reloading the page.
	 */
	@Override
	public void refreshPage() {
		if ((this.searchTask != null) && (this.searchTask.isQuitting())) {
			this.searchTask.redisplayHit();
			return;
		}
		this.renderer.reloadPage();
	}

	/**
	 * Calls onGesture(null) on the view before reading its mode. Any mode other than 2 counts as
	 * scrollable, and no view means not scrollable.
	 */
	@Override
	public boolean isPageScrollable() {
		boolean scrollable = false;
		BasePageView pageView = getCurrentPageView();
		if (pageView != null) {
			pageView.onGesture(null);
			if (pageView.getViewMode() != 2) {
				scrollable = true;
			}
		}
		return scrollable;
	}

	@Override
	public boolean isSelectingOrTransforming() {
		BasePageView pageView = getCurrentPageView();
		if (pageView == null) {
			return false;
		}
		return pageView.isTransforming();
	}

	/**
	 * Created on first request and reused afterward.
	 */
	@Override
	public GestureOperator getZoomOperator() {
		if (this.zoomOperator == null) {
			this.zoomOperator = new FixedPageZoomOperator(this);
		}
		return this.zoomOperator;
	}
}
