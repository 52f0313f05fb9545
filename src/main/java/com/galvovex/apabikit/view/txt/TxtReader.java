/*
 * Opens a plain-text book through a native TXT wrapper and shows it as rendered pages.
 * setContainer initializes the native API, and isOpenSuccessful then converts the file, opens it
 * and pushes layout, color and font settings. buildPageViews then sizes the page views and builds
 * the page controller. Until pagination finishes, positions are offsets into the document.
 * updatePageNums then switches navigation to page numbers through the static pageNumberMode flag.
 * The static docWrapper, totalPages and page-number flags are shared by every instance. Selection,
 * search, bookmarks and catalog loading all act on the current page view or the native document.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.catalog.CatalogSource;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Point2;
import com.galvovex.apabikit.domain.doc.d.a.CatalogCallbackHandler;
import com.galvovex.apabikit.domain.doc.d.c.TxtFileConverter;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.selection2.ContentSelector;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.PageIndexManager;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.gesture.GestureOperator;
import com.galvovex.apabikit.view.gesture.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.Hyphen;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKLayoutParam;
import com.galvovex.txtkit.TXTAPIWrapper;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTTextConverter;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Implements DividePageUpdater so PageIndexManager can report pagination start, progress, page
 * counts and failure back to this reader, which forwards most of them to dividePageUpdater.
 */
public class TxtReader extends BaseReaderView implements DividePageUpdater {

    /**
     * Static. isOpenSuccessful creates it only while null, and clearCatalog destroys it and sets it
     * back to null. Every instance reads and writes the same native document.
     */
    private static TXTDocWrapper docWrapper;
    /**
     * Created lazily by getZoomOperator and reused afterwards.
     */
    private GestureOperator gestureOperator = null;
    /**
     * Set only after apiWrapper.init succeeds, so initApi builds and initializes a wrapper at most
     * once after a success.
     */
    private boolean apiInitialized = false;
    /**
     * Null until initApi runs. isOpenSuccessful, registerFont and clearCatalog dereference it, so
     * setContainer must come first.
     */
    public TXTAPIWrapper apiWrapper = null;
    /**
     * Filled by nativeGetDocInfo in isOpenSuccessful. Its docSize is the denominator for every
     * percent and progress value, and it is zero before that call.
     */
    private TPKDocInfo docInfo = new TPKDocInfo();
    /**
     * Setters and the apply* helpers change this object in place. The native side sees it only
     * when applyLayoutParams passes it to nativeSetLayoutParam.
     */
    private TPKLayoutParam layoutParam = new TPKLayoutParam();
    /**
     * Null until isOpenSuccessful creates it. applyFontColor and applyDefaultFont both dereference
     * it.
     */
    private TPKFont font;
    private int dpi = 96;
    private boolean titleFetched = false;
    private boolean pending = false;
    /**
     * Set in buildPageViews to the display size, minus pageIndex when autoScroll is on.
     * createPageImageView and the content size helpers read it.
     */
    private Point2 viewSize = new Point2();
    private ViewPagerScroll pagerScroll = null;
    private VolumeView volumeView = null;
    /**
     * Together with pageMode, this selects the page indicator. pageMode false shows a percent,
     * pageMode true while dividing shows a progress string, and pageMode true after dividing shows
     * page numbers.
     */
    private boolean dividing = true;
    private boolean pageMode = true;
    /**
     * Receives refreshMessage whenever dividePage is called by the pagination task.
     */
    public Handler refreshHandler = new RefreshHandler(this);
    static int refreshMessage = 0;
    // page index related members
    public static long totalPages = 1;
    /**
     * Set by dragSelectionHandle and cleared by the next onTouchEvent, which then shows or hides
     * the selection menu once.
     */
    private boolean menuRequested = false;
    /**
     * Gets the curOffset/fizeSize messages built in updateProgress.
     */
    public Handler progressHandler = new ProgressHandler(this);
    /**
     * Lives from createCatalogSource until onCatalogTaskFinish. onCatalogTaskStart uses it to stop
     * a pending catalog callback.
     */
    private CatalogCallbackHandler callbackHandler;
    /**
     * isOpenSuccessful sets this to 2 and passes it both to the conversion check and to
     * nativeOpen.
     */
    public int openMode;
    /**
     * Kept apart from layoutParam.blankLineStategy. applyLayoutParams reads the strategy straight
     * from settings, not from this field.
     */
    int blankLineStrategy;
    /**
     * When true, jumpToPosition, jumpToBookmark and seekToPosition navigate by page number instead
     * of by offset.
     */
    public static boolean pageNumberMode = false; // Page Mode
    public static boolean pageNumberReady = false; // Page Mode task finish
    /**
     * Created on the first non-empty search and reused afterwards. While null, closeSearch,
     * searchPrevious and searchNext return false.
     */
    private TxtSearchDelegate searchDelegate;

    /**
     * Computes offset*100/docSize with two decimals. For example, offset 2500 of docSize 10000
     * gives "25.00". The multiplication stays in long arithmetic before the cast to float.
     */
    private String formatPercent(long offset) {
        // Without this guard, a zero docSize would make the float division produce Infinity or
        // NaN.
        if (docInfo.docSize == 0) {
            return "0.00";
        }
        float size = (float) (offset * 100) / docInfo.docSize;

        // DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
        // separator can be a comma.
        DecimalFormat formatter = new DecimalFormat("0.00");
        String percent = formatter.format(size);

        return percent;
    }

    /**
     * Shortens the position title for the page header. Any text with a multibyte character is cut
     * at 13 chars, and plain single-byte text is cut at 26.
     */
    private String formatPosition(long offset, boolean pageMode) {
        PositionData positionData = new PositionData((int) offset);
        String text = getPositionTitle(positionData);
        // 多字节字符带来的额外字节数
        int halfNum = text.getBytes().length - text.length();
        boolean isDBCMode = halfNum > 0;
        if (isDBCMode) {// 含全角字符
            // An over-long title keeps limit-1 characters plus the suspension points string. For
            // example, a 30-char ASCII title becomes its first 25 chars followed by that string.
            if (text.length() > 13) {
                text = text.substring(0, 13 - 1) + getContext().getString(R.string.suspention_points);
            }
        } else {// 全为半角字符
            if (text.length() > 26) {
                text = text.substring(0, 26 - 1) + getContext().getString(R.string.suspention_points);
            }
        }

        return text;
    }

    /**
     * Skips the bitmap while the front handle is being dragged. Otherwise it decodes the anchor
     * drawable afresh on every call.
     */
    private void setHandleBitmap(ContentSelector selector) {
        if (!selector.isFrontHandleDragging() && getContext() != null) {
            Bitmap bmpAnchor = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.select_text_anchor);
            selector.setBitmap(bmpAnchor);
        }
    }

    private void applyHyphen(Hyphen hyphen) {
    }

    /**
     * Only updates the field. The native layout changes on the next applyLayoutParams, which
     * updateSettings calls afterwards.
     */
    private void applySnapMode() {
        layoutParam.alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
    }

    /**
     * Leaves the font untouched when the settings path or the derived file name is empty. The face
     * name is registered with the native API before the font uses it. Needs font and docWrapper,
     * which isOpenSuccessful creates first.
     */
    private void applyDefaultFont() {
        AppLog.debug("TXTReaderViewHandler", "setDefaultFont()");
        String fontPath = SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath();
        if (fontPath == null || fontPath.length() == 0) {
            return;
        }
        String fontName = FileUtil.getFileNameByPath(fontPath);
        if (fontName == null || fontName.length() == 0) {
            return;
        }
        // The registration result is not checked, so the face name is applied even when
        // registerFont returns false.
        registerFont(fontName, fontPath);

        if (fontName != null && fontName.length() != 0) {
            font.fontfaceName = fontName;
        } else {
            font.fontfaceName = "DefaultGBFontName";
        }
        docWrapper.setFont(font);
    }

    /**
     * Builds the full native layout from display metrics and settings, overwriting any values the
     * setters stored earlier, then sends it to the document. docWrapper must already exist.
     */
    private void applyLayoutParams() {
        TPKLayoutParam param = layoutParam;

        dpi = getDpi();

        DisplayMetrics dm = new DisplayMetrics();
        dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        param.DPI = dpi;
        param.tabStop = 2;

        param.alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
        param.lineGap = SettingsInfo.getInstance().getTXTSettings().getLineSpace();
        param.paraSpace = SettingsInfo.getInstance().getTXTSettings().getParagraphSpace();
        param.blankLineStategy = SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy();
        // Portrait maps to 0, and every other orientation, including undefined, maps to 1.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            param.screenDirection = 0;
        } else
            param.screenDirection = 1;

        // Both boxes use the full display size, not viewSize, so the height reserved when
        // autoScroll is on is not subtracted here.
        param.rcBoxV = new CommonBox(0, 0, screenWidth, screenHeight);
        param.rcBoxH = new CommonBox(0, 0, screenWidth, screenHeight);

        int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
        int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();

        // CommonMargin takes top, bottom, left, right, an order different from the settings
        // getters. Both orientations get the same margins.
        param.marginV = new CommonMargin(top, bottom, left, right);
        param.marginH = new CommonMargin(top, bottom, left, right);

        docWrapper.nativeSetLayoutParam(param);
    }

    /**
     * Re-seeks to the start offset of the current page. In page-number mode the offset is first
     * turned into a page number by the native document.
     */
    private void seekToPosition() {

        TXTPageView pageImg = (TXTPageView) renderer.currentPage;
        long pos = pageImg.getStartPos();
        if (pageNumberMode) {
            int pageNum = docWrapper.getPageNumByPos(pos);
            renderer.clampX(pageNum);
        } else {
            renderer.seekOffset(pos);
        }
    }

    /**
     * Falls back to a scale of 1.0 when there is no history entry.
     */
    private float getReflowScale() {
        return getHistoryInfo() != null ? getHistoryInfo().lastReflowScale : 1.0f;
    }

    /**
     * invalidate must run on the UI thread, while postInvalidate queues the redraw and can be
     * called from any thread.
     */
    void refreshView() {
        getTextPageView().invalidate();
        renderer.getPageView().postInvalidate();
    }

    /**
     * Page width minus side margins, e.g. 1080 wide with margins 40 + 40 gives 1000. viewSize is
     * set in buildPageViews, so this is negative or zero before that.
     */
    private int getContentWidth() {
        int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
        return (viewSize.x - (left + right));
    }

    /**
     * Page height minus top and bottom margins. For example, viewSize.y 1800 with margins 60 + 60
     * gives 1680.
     */
    private int getContentHeight() {
        int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();

        return (viewSize.y - (top + bottom));
    }

    /**
     * Stops any running pagination and returns to the dividing state. It reloads the renderer and
     * clears the page-number flags so that navigation goes by offset again.
     */
    private void resetReading() {

        PageIndexManager.getInstance(1).cancelTask();
        pageMode = true;
        dividing = true;
        renderer.reload();
        renderer.reload();
        pageNumberMode = false;
        pageNumberReady = false;
    }

    /**
     * Returns the density bucket in dots per inch, for example 480 on an xxhdpi screen.
     */
    private int getDpi() {
        return getContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Works as a toggle: a showing menu is hidden, otherwise the menu pops up. The menu is
     * positioned only when the selector reports selection bounds.
     */
    private void showSelectionMenu(SelectionCallback callback) {
        if (callback.isMenuShowing()) {
            callback.hideMenu();
        } else {
            callback.popupMenuOnTextSelected(true);
            ContentSelector selector = getTextPageView().getPageLayout();
            if (selector != null) {
                Rect rect = new Rect();
                if (selector.getSelectionBounds(rect)) {
                    callback.setMenuPosition(rect);
                }
            }
        }
    }

    /**
     * Returns true only when the native call returns non-zero. Empty or null arguments return
     * false without calling native code.
     */
    private boolean registerFont(String fontName, String fontPath) {

        boolean success = false;
        if (fontPath == null || fontPath.length() == 0) {
            return success;
        }
        if (fontName == null || fontName.length() == 0) {
            return success;
        }

        int result = apiWrapper.RegisterFontFaceName(fontName, fontPath);
        if (result != 0) {
            return true;
        } else {
            return success;
        }
    }

    /**
     * A null or empty keyword returns false and leaves the delegate untouched. The callback is set
     * after openAndSearch, so the first search runs with whatever callback the delegate already
     * held.
     */
    private boolean openSearch(String keyword) {

        boolean started = false;
        // 如果搜索内容不为空
        if (keyword != null && keyword.length() != 0) {
            started = true;
            if (searchDelegate == null) {
                searchDelegate = new TxtSearchDelegate();
            }
            TXTPageView pageView = getTextPageView();
            searchDelegate.openAndSearch(this, pageView, keyword, getFilePath(), docWrapper);
            searchDelegate.setSearchCallback(searchCallback);
        }
        return started;
    }

    /**
     * The delegate is kept after confirmExit, so once a search has been opened, later calls keep
     * returning true.
     */
    @Override
    public boolean closeSearch() {
        if (searchDelegate == null) {
            return false;
        } else {
            searchDelegate.confirmExit();
            return true;
        }
    }

    /***
     * 搜索框显示时重绘并重新关联搜索。
     */
    @Override
    public boolean reattachSearch() {
        // Returns false only when there is no renderer or page view. Otherwise it returns true,
        // even when no search was reattached.
        if (renderer == null || getTextPageView() == null) {
            return false;
        }
        if (searchDelegate != null && searchCallback != null && searchCallback.isSearchShowing()) {
            renderer.redraw();
            TXTPageView pageView = getTextPageView();
            searchDelegate.attach(this, pageView);
        }
        return true;
    }

    @Override
    public boolean searchPrevious() {
        if (searchDelegate == null) {
            return false;
        } else {
            searchDelegate.prevMatch();
            return true;
        }
    }

    @Override
    public boolean searchNext() {
        if (searchDelegate == null) {
            return false;
        } else {
            searchDelegate.nextMatch();
            return true;
        }
    }

    /**
     * 返回文档的文件名。
     */
    @Override
    public String fetchTitle() {
        return FileUtil.getFileNameByPath(getFilePath());
    }

    /**
     * Depends on viewSize and docWrapper, so buildPageViews and isOpenSuccessful must both have
     * run.
     */
    @Override
    public BasePageView newPageView() {
        PageImageView pageView = createPageImageView();
        return pageView;
    }

    /**
     * Destroys the native document only when the API wrapper exists. Nulling the static reference
     * makes the next isOpenSuccessful create a new one.
     */
    @Override
    public void clearCatalog() {
        super.clearCatalog();
        if (apiWrapper != null) {
            apiWrapper.DestroyDoc(docWrapper);
            docWrapper = null;
        }
    }

    /**
     * Returns 1 while pagination is in progress. Afterwards, the native document maps the current
     * page's start offset to its page number.
     */
    @Override
    public int getCurrentPageNo() {
        int pageCount = 1;
        if (!dividing) {
            pageCount = (int) totalPages;
            long pos = getTextPageView().getStartPos();
            pageCount = docWrapper.getPageNumByPos(pos);
        } else {
            pageCount = 1;
        }

        return pageCount;
    }

    /**
     * Gives a fraction from 0 to 1. For example, start offset 2500 of docSize 10000 gives 0.25,
     * and a zero docSize gives 0.
     */
    @Override
    public float getReadingProgress() {
        if (docInfo.docSize == 0) {
            return 0;
        }
        return (float) getTextPageView().getStartPos() / docInfo.docSize;
    }

    /**
     * The order matters: the document must exist before layout is pushed, and the font must be
     * created before applyFontColor and applyDefaultFont use it. docInfo is read after layout is
     * set.
     */
    @Override
    public boolean isOpenSuccessful() {
        String path = getFilePath();
        openMode = 2;
        if (openMode == 2) {
            path = new TxtFileConverter(getContext()).convertFile(path);
        }
        if (docWrapper == null) {
            // Created only while the static reference is null, so a second instance reuses the
            // document already open.
            docWrapper = apiWrapper.CreateDoc(path);
        }
        String workPath = path.substring(0, path.lastIndexOf("."));
        File workDir = new File(workPath);
        if (!workDir.exists()) {
            try {
                // A false return from mkdir is not checked. Only a SecurityException is caught.
                workDir.mkdir();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        long startTime = System.currentTimeMillis();
        docWrapper.nativeOpen(workPath, openMode, TXTTextConverter.getTextConverter(), 1048576L);
        AppLog.debug("TXT_JAVA", "OpenTime:" + (System.currentTimeMillis() - startTime));
        applyLayoutParams();
        font = new TPKFont();
        applyFontColor();
        docWrapper.nativeGetDocInfo(docInfo);
        applyDefaultFont();
        return true;
    }

    /***
     * 把重排缩放比例设置到文档。
     */
    @Override
    public boolean initReaderData() {
        // Returns false when no document is open. Otherwise it applies the reflow scale from
        // history, or 1.0.
        boolean returnValue = true;
        if (docWrapper == null)
            returnValue = false;
        else
            docWrapper.nativeSetScaler(getReflowScale());
        return returnValue;
    }

    public void initPageScroller() {

    }

    /**
     * Returns null without a document or a handler. Each call replaces callbackHandler with a new
     * one bound to the given handler.
     */
    @Override
    protected CatalogSource createCatalogSource(Handler handler) {
        if (docWrapper == null || handler == null) {
            return null;
        }
        callbackHandler = new CatalogCallbackHandler();
        callbackHandler.setHandler(handler);
        return CatalogSource.create(null, null, null, docWrapper, callbackHandler);
    }

    @Override
    public String getPositionTitle(PositionData position) {

        return super.getPositionTitle(position);
    }

    /**
     * For example, pageMode false at offset 2500 of 10000 gives "25.00%". After pagination, a page
     * at offset 2500 that the native side maps to page 3 of 120 gives "3/120".
     */
    @Override
    public String getRenderText(CxFlowRenderResult flowResult) {
        long pageStart = ((PageRenderResult) flowResult).startPos;
        String indicatorPercent;
        if (!pageMode) {
            indicatorPercent = formatPercent(pageStart) + "%";
        } else {
            if (dividing) {
                indicatorPercent = getContext().getResources().getString(R.string.divide_doing);
            } else {
                long pages = totalPages;
                pages = docWrapper.getPageNumByPos(pageStart);
                indicatorPercent = pages + "/" + totalPages;
            }
        }
        return indicatorPercent;
    }

    /****
     * 设置行间距
     */
    @Override
    public void setLineGap(float lineGap) {
        // Stored only in layoutParam. applyLayoutParams later rereads the line gap from settings
        // when it pushes the layout.
        layoutParam.lineGap = lineGap;
    }

    /***
     * 设置空行策略
     */
    @Override
    public void setBlankLineStrategy(int strategy) {
        // Only this field changes, and applyBlankLineStrategy compares against it.
        blankLineStrategy = strategy;
    }

    /**
     * Runs only with an open document. It restarts the pagination state and re-pushes layout so
     * that screenDirection and the screen boxes match the new configuration.
     */
    @Override
    public void onConfigChanged(Configuration config) {
        super.onConfigChanged(config);

        if (docWrapper != null) {
            resetReading();
            applyLayoutParams();
            pageNumberMode = false; // Std Mode
            pageNumberReady = false;
        }
    }

    /**
     * initApi initializes the native API once here, before any document loads. The reserved
     * bottom height is read for buildPageViews.
     */
    @Override
    public void setContainer(ViewGroup group) {
        super.setContainer(group);
        initApi();
        // Both autoScroll and pageIndex are inherited fields, and buildPageViews reads them when
        // sizing pages.
        autoScroll = isUnsupportedDevice(getContext());
        pageIndex = getStatusBarHeight(getContext());
    }

    /**
     * The stored percent times docSize gives the offset, for example 0.25 * 10000 = 2500. In
     * page-number mode that offset is turned into a page number. A null record is only logged.
     */
    @Override
    public void jumpToBookmark(BookmarkRecord record) {
        if (record == null) {
            Log.e("Error", "return data not set properly!");
        } else {
            long offset = (long) (record.getPercent() * docInfo.docSize);
            if (pageNumberMode) {
                int pageNum = docWrapper.getPageNumByPos(offset);
                renderer.clampX(pageNum);
            } else {
                renderer.seekOffset(offset);
            }
        }
    }

    /**
     * Does nothing when the view or margin settings are missing. setMargins takes left, right,
     * top, bottom in that order.
     */
    public void applyMargins(BasePageView pageView) {
        if (pageView == null || SettingsInfo.getInstance() == null || SettingsInfo.getInstance().getPageMarginSettings() == null) {
            return;
        }

        pageView.setMargins(SettingsInfo.getInstance().getPageMarginSettings().getLeft(), SettingsInfo.getInstance().getPageMarginSettings()
                .getRight(), SettingsInfo.getInstance().getPageMarginSettings().getTop(), SettingsInfo.getInstance().getPageMarginSettings()
                .getBottom());
    }

    /**
     * The enabled flag is not read. Stores the start offset as an int, the page scale, and the
     * offset divided by the page view's docSize. It assumes getHistoryInfo is non-null.
     */
    @Override
    public void saveReadingPosition(boolean enabled) {

        FileHistoryInfo history = getHistoryInfo();
        TXTPageView pageView = getTextPageView();

        history.lastParaIndex = (int) pageView.getStartPos();
        history.lastReflowScale = pageView.getScale();
        history.lastReadingProcess = (float) history.lastParaIndex / pageView.docInfo.docSize;
    }

    @Override
    public boolean turnPage(int direction, boolean forward) {
        return forward ? renderer.scrollToPrevPage() : renderer.scrollToNextPage();
    }

    /**
     * With a selection, the tap is consumed. Tapping nothing clears the selection and hides the
     * menu, tapping the content shows the menu, and tapping a handle makes it the active handle.
     * Without a selection the page-turn flag is cleared and false lets other handlers take the
     * tap.
     */
    @Override
    public boolean handleTouchPoint(Point pt) {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector != null && selector.hasSelection()) {
            DragTarget target = selector.getHitTarget(pt, false);
            if (target == DragTarget.eNothing) {
                selector.clearSelection();
                if (getSelectionCallback() != null) {
                    getSelectionCallback().hideMenu();
                }
                refreshView();
            } else if (target == DragTarget.eContent) {
                refreshView();
                showSelectionMenu(getSelectionCallback());
            } else {
                // A result of -1 means no handle was resolved even though the hit test reported
                // one. That case is only logged.
                int selectionState = selector.resolveHandle(pt, false, true);
                if (selectionState == -1) {
                    AppLog.error("TXTReaderViewHandler", "program error , should be hit");
                }
            }

            return true;
        } else {
            ReaderTouchHandler.isPageTurning = false;
        }

        return false;
    }

    /**
     * Redraws on every event. The menu is handled only once after dragSelectionHandle sets
     * menuRequested, and the flag is cleared so later events skip it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector == null)
            return false;

        refreshView();

        if (!menuRequested) {
            return true;
        }
        menuRequested = false;

        // Returns false when there is no callback or the selection disappeared while dragging.
        if (getSelectionCallback() == null || !selector.hasSelection()) {
            return false;
        }

        if (getSelectionCallback().isMenuShowing()) {
            getSelectionCallback().hideMenu();
            return true;
        } else {
            // Returns false when no selection bounds can be computed, leaving the menu popped up
            // without a position.
            getSelectionCallback().popupMenuOnTextSelected(false);
            Rect rect = new Rect();
            if (selector.getSelectionBounds(rect)) {
                getSelectionCallback().setMenuPosition(rect);
                AppLog.error("TXTReadingViewHandler-onMotionUp", "viewShowing.getFontSize()");
                return true;

            }
        }

        return false;
    }

    /**
     * Writes into layoutParam only when the setting differs.
     */
    public void applyParagraphSpace() {
        if (layoutParam.paraSpace != SettingsInfo.getInstance().getTXTSettings().getParagraphSpace()) {
            setParagraphSpace(SettingsInfo.getInstance().getTXTSettings().getParagraphSpace());
        }
    }

    public void applyBlankLineStrategy() {
        if (blankLineStrategy != SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy()) {
            setBlankLineStrategy(SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy());
        }
    }

    /**
     * One theme value selects a color with all four channels at 255, and every other theme uses
     * the default-constructed color. The font and document must already exist.
     */
    public void applyFontColor() {

        if (SettingsInfo.getInstance().getCommonSettings().getTheme() == R.id.encode_succeeded) {// 夜间模式
            EbARGBColor argbColor = new EbARGBColor(255, 255, 255, 255);
            // 设置前景色
            font.setObjFontColor(argbColor);
            docWrapper.setFont(font);
        } else {
            EbARGBColor argbColor = new EbARGBColor();
            // 设置前景色
            font.setObjFontColor(argbColor);
            docWrapper.setFont(font);
        }
    }

    /**
     * The current page view must be a PageImageView, or the cast throws.
     */
    public TXTPageView getTextPageView() {
        return (PageImageView) renderer.getCurrentPageView();
    }

    public void applyHyphenSetting() {
        applyHyphen(SettingsInfo.getInstance().getCommonSettings().getHyphen());
    }

    /**
     * These steps only update layoutParam, blankLineStrategy and the font. updateSettings calls
     * applyLayoutParams afterwards to push the layout.
     */
    public void applyAllSettings() {
        applyLineSpace();
        applyParagraphSpace();
        applyBlankLineStrategy();
        applySnapMode();
        applyDefaultFont();
    }

    /**
     * Restores the saved scale and start offset from history into each new page view, so the page
     * opens where the reader left off. History must be non-null.
     */
    public PageImageView createPageImageView() {
        int width = viewSize.x;
        int height = viewSize.y;
        PageImageView pageImg = new PageImageView(getContext().getApplicationContext(), docWrapper, docInfo, font, volumeView, width,
                height);

        FileHistoryInfo history = getHistoryInfo();
        pageImg.scaleBy(history.lastReflowScale);
        pageImg.setStartPos(history.lastParaIndex);
        pageImg.setScaleType(ImageView.ScaleType.CENTER);
        applyMargins(pageImg);
        return pageImg;
    }

    /**
     * Saves the reading position into history before pagination starts, which page views created
     * later read back. Pagination uses the content size without margins, and results come back
     * through this object's DividePageUpdater methods.
     */
    void startDividePages() {
        dividing = true;
        pageMode = true;
        dividePageUpdater.onDivideStart();
        saveReadingPosition(false);

        DisplayMetrics dm = new DisplayMetrics();
        dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        PageIndexManager pageIndex = PageIndexManager.getInstance(1);
        pageIndex.setPageUpdater(this);
        pageIndex.startTxtPagination(getFilePath(), getContentWidth(), getContentHeight(), dm.density, true, docWrapper);
        pageNumberMode = false;
        pageNumberReady = false;
    }

    /**
     * Returns null when there is no page view or the document is empty. Otherwise it stores the
     * start offset as a fraction of docSize, together with the page text.
     */
    @Override
    public BookmarkRecord createBookmark() {
        TXTPageView pageView = getTextPageView();
        if (pageView != null && docInfo != null && docInfo.docSize > 0) {

            float percent = (float) pageView.getStartPos() / docInfo.docSize;
            String s = pageView.getText();
            BookmarkRecord bookmark = new BookmarkRecord(0, 0, 0, s);
            bookmark.setPercent(percent);
            return bookmark;
        }
        return null;
    }

    /**
     * Leaves page mode, so getRenderText shows a percent and getPageCount returns docSize. The
     * renderer is then reloaded with offsets.
     */
    @Override
    public void cancelDividePage() {
        PageIndexManager.getInstance(1).cancelTask(); // 取消分页任务
        pageMode = false;
        dividing = false;
        dividePageUpdater.onCancle();
        renderer.reload();
        pageNumberMode = false;
        pageNumberReady = false;
    }

    @Override
    protected CatalogSource loadCatalogSource() {
        return null;
    }

    /**
     * Tells a pending catalog callback to stop before rendering. onCatalogTaskFinish then drops it.
     */
    @Override
    protected void onCatalogTaskStart() {
        if (callbackHandler != null) {
            callbackHandler.setIsStop(true);
        }
    }

    /**
     * Drops the handler so that onCatalogTaskStart no longer signals it.
     */
    @Override
    protected void onCatalogTaskFinish() {
        callbackHandler = null;
    }

    /**
     * Sets the handle bitmap before selecting, then pops up the menu and redraws.
     */
    @Override
    public void selectAll() {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector != null) {
            setHandleBitmap(selector);
            selector.selectAll();
            if (getSelectionCallback() != null) {
                getSelectionCallback().popupMenuOnTextSelected(false);
            }

            refreshView();
        }
    }

    @Override
    public void clearSelection() {
        resetSelection();

    }

    /**
     * A missing resource or work directory, or a failed init, returns false without setting the
     * flag. The next call then builds a fresh wrapper and tries again.
     */
    boolean initApi() {
        if (!apiInitialized) {
            apiWrapper = new TXTAPIWrapper();
            String resDir = getBaseDir();
            if (resDir == null) {
                AppLog.error("CEBXHandler", "res dir is null.");
                return false;
            }

            String workDir = getWorkDir();
            if (workDir == null) {
                AppLog.error("CEBXHandler", "work dir is null.");
                return false;
            }

            if (apiWrapper.init(resDir, workDir)) {
                apiInitialized = true;
            }

            return (apiInitialized);

        }

        return true;
    }

    /**
     * Compares floats exactly and stores the new value only when it differs.
     */
    public void applyLineSpace() {
        if (layoutParam.lineGap != SettingsInfo.getInstance().getTXTSettings().getLineSpace()) {
            setLineGap(SettingsInfo.getInstance().getTXTSettings().getLineSpace());
        }
    }

    /**
     * Takes the page start from the native page wrapper rather than from the startPos field that
     * getRenderText uses.
     */
    @Override
    public String getRenderTitle(CxFlowRenderResult flowResult) {
        PageRenderResult result = (PageRenderResult) flowResult;
        long pageStart = result.pageWrapper.nativeGetStartPos();
        String indicatorPosition = formatPosition(pageStart, false);
        return indicatorPosition;
    }

    /****
     * 设置段间距
     */
    @Override
    public void setParagraphSpace(float paragraphSpace) {
        layoutParam.paraSpace = paragraphSpace;
    }

    /**
     * With page numbers active and a non-fixed index, the index is already a page number.
     * Otherwise it is an offset, which is converted to a page number in page-number mode or seeked
     * directly.
     */
    @Override
    public void jumpToPosition(PositionData position) {
        if (position == null)
            return;
        int index = position.index;
        if (pageNumberMode && !position.indexIsFixedIndex) {
            renderer.clampX(index);
        } else {

            if (pageNumberMode) {
                int pageNum = docWrapper.getPageNumByPos(index);
                renderer.clampX(pageNum);
            } else {
                renderer.seekOffset(index);
            }
        }
    }

    /**
     * Returns false when there is no selector or no selection, without touching rect.
     */
    @Override
    public boolean getSelectionBounds(Rect rect) {
        ContentSelector selector = getTextPageView().getPageLayout();
        return selector != null && selector.hasSelection() ? selector.getSelectionBounds(rect) : false;
    }

    /**
     * Clears the old selection first. On a miss it shades a 2-pixel band around the touch, for
     * example y 500 gives 499 to 501. On a hit it marks a page turn as in progress and shades the
     * selection's rows. A selection callback must be set.
     */
    @Override
    public void selectAtPoint(Point pt) {

        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector == null)
            return;

        selector.clearSelection();
        setHandleBitmap(selector);
        if (!selector.selectWordAt(pt, false)) {// 触摸到文字则选中
            refreshView();
            if (getSelectionCallback().isMenuShowing()) {
                getSelectionCallback().hideMenu();
            }
            getSelectionCallback().popupMenuOnNothingSelected();
            int top = pt.y;
            top -= 1;
            int bottom = pt.y + 1;
            getSelectionCallback().shadeRect(top, bottom);
        } else {
            ReaderTouchHandler.isPageTurning = true;

            refreshView();
            if (getSelectionCallback().isMenuShowing()) {
                getSelectionCallback().hideMenu();
            }
            getSelectionCallback().popupMenuOnTextSelected(false);
            Rect rect = new Rect();
            if (selector.getSelectionBounds(rect)) {
                getSelectionCallback().shadeRect(rect.top, rect.bottom);
            }
        }
    }

    /*****
     * 通知刷新视图
     */
    @Override
    public void dividePage(boolean divideAll) {
        refreshHandler.sendEmptyMessage(refreshMessage);
    }

    /**
     * Turns a logical page number into the document offset where that page starts.
     */
    @Override
    protected int toPageIndex(int logPageIndex) {
        return docWrapper.getPosByPageNum(logPageIndex);
    }

    /**
     * Returns early without an active handle. Setting menuRequested makes the next onTouchEvent
     * handle the menu once the drag is reported.
     */
    @Override
    public void dragSelectionHandle(Point pt) {
        if (!isSelectionHandleActive()) {
            return;
        }
        ContentSelector selector = getTextPageView().getPageLayout();

        if (selector.getLastHandle() == -1) {
            AppLog.error("TXTReaderViewHandler", "invalid handle");
        } else {
            menuRequested = true;
            selector.moveHandle(selector.getLastHandle(), pt, false);
            if (getSelectionCallback() == null) {
                refreshView();
            } else {
                getSelectionCallback().hideMenu();
                refreshView();
            }
        }

    }

    /**
     * Outside page mode the argument is treated as an offset, and inside page mode as a page
     * number.
     */
    @Override
    public void seekTo(int pageIndex) {
        if (!pageMode) {
            renderer.seekOffset(pageIndex);
        } else
            renderer.clampX(pageIndex);
    }

    /**
     * Always returns true. The document is opened in isOpenSuccessful.
     */
    @Override
    public boolean openDocument(String fileName) {
        return true;
    }

    @Override
    public boolean search(String keyword) {
        return openSearch(keyword);
    }

    /***
     * 按屏幕尺寸重建页面控制器和翻页视图。
     */
    @Override
    public void buildPageViews() {
        Context context = getContext();
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (autoScroll) {
            h = h - pageIndex;
        }
        viewSize.x = w;
        viewSize.y = h;

        getContainer().removeAllViews();
        if (renderer != null) {
            renderer.recycleBitmaps();
            renderer = null;
        }

        renderer = new PageController(this, w, h);
        int pageAnimation = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
        // Animation setting 3 selects the volume view fed with the controller's current and next
        // bitmaps. Any other value selects the view pager.
        switch (pageAnimation) {
            case 3:
                volumeView = new VolumeView(context, this, w, h, 2);
                volumeView.setController(renderer);
                renderer.setVolumeView(volumeView);
                volumeView.setPages(renderer.currentBitmap, renderer.nextBitmap);
                renderer.initPages(true, 1);
                getContainer().addView(volumeView);
                break;

            default:
                pagerScroll = new ViewPagerScroll(context, this);
                pagerScroll.setSlideVertical(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());// 设置上下滑动
                renderer.setPagerView(pagerScroll);
                CebxPageAdapter adapter = new CebxPageAdapter(this);
                // The pager keeps six pages cached.
                pagerScroll.setPageCacheSize(6);
                pagerScroll.setOpenAnimationMode(1);

                pagerScroll.setAdapter(adapter);
                pagerScroll.setCurrentItem(0);
                pagerScroll.setController(renderer);
                pagerScroll.setDisplayMode(2);
                renderer.initPages(true, 1);
                pagerScroll.refresh();
                getContainer().addView(pagerScroll);
                break;
        }
        applyTheme();

    }

    /***
     * 关闭进度对话框并释放分页与渲染资源。
     */
    @Override
    public void dispose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        PageIndexManager.release();
        if (renderer != null) {
            renderer.destroy();
        }
        super.dispose();
        pageNumberMode = false;
        pageNumberReady = false;
    }

    /****
     * 分页模式下返回总页数，否则返回文档大小。
     */
    @Override
    public long getPageCount() {
        if (pageMode) {
            return (int) totalPages;
        } else {
            return (int) (docInfo.docSize);
        }
    }

    @Override
    public void applyThemeTextColor() {
        applyFontColor();

    }

    @Override
    public void onCancle() {
    }

    /**
     * A failed pagination takes the same path as a user cancel.
     */
    @Override
    public void onDivideFalied() {
        cancelDividePage();
    }

    @Override
    public void onDivideStart() {
    }

    /**
     * The order matters: settings go into layoutParam and the font first, then the layout is
     * pushed, then the text color is reapplied.
     */
    @Override
    public void updateSettings() {
        applyHyphenSetting();
        applyAllSettings();
        applyLayoutParams();
        applyFontColor();
    }

    @Override
    public BasePageView getActivePageView() {
        return getTextPageView();
    }

    /****
     * 重新应用页边距并定位到当前位置
     */
    @Override
    public void refreshPage() {
        applyMargins(getTextPageView());
        applyMargins(renderer.nextPageView);
        seekToPosition();
    }

    /**
     * Forwards pagination progress to dividePageUpdater.
     */
    @Override
    public void showProgress(long size) {
        dividePageUpdater.showProgress(size);
    }

    /**
     * Returns true whenever a last handle is recorded. A selection with invalid handles is only
     * logged.
     */
    @Override
    public boolean isSelectionHandleActive() {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector == null)
            return false;

        if (selector.hasSelection() && !selector.hasValidHandles()) {
            AppLog.error("TXTReaderViewHandler", "selected but at least one handle is invalid");
        }

        return (selector.getLastHandle() != -1);
    }

    @Override
    public void timeTips(int offset) {
        dividePageUpdater.timeTips(offset);
    }

    @Override
    public boolean isSelectingOrTransforming() {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector == null)
            return false;

        if (selector.hasSelection() && !selector.hasValidHandles()) {
            AppLog.error("TXTReaderViewHandler", "selected but at least one handle is invalid");
        }

        return selector.hasSelection();
    }

    /**
     * dividing must be false before getCurrentPageNo, otherwise it returns 1 instead of the current
     * page number.
     */
    @Override
    public void updatePageNums(int pageNums) {
        totalPages = pageNums;
        dividing = false;
        dividePageUpdater.updatePageNums(pageNums);
        int currentCount = getCurrentPageNo();
        // The flags are set after the current page number is computed, and then the renderer
        // receives both that page and its start offset.
        pageNumberMode = true;
        pageNumberReady = true;
        renderer.setPageAndOffset(currentCount, getTextPageView().getStartPos());
    }

    /**
     * Packs both values as longs under the keys "curOffset" and "fizeSize" in a message with what
     * 0 for progressHandler.
     */
    @Override
    public void updateProgress(int curOffset, int fileSize) {

        Message message = new Message();
        message.what = 0;
        Bundle data = new Bundle();
        data.putLong("curOffset", curOffset);
        data.putLong("fizeSize", fileSize);
        message.setData(data);
        progressHandler.sendMessage(message);
    }

    /**
     * Does nothing when the page has no selector.
     */
    @Override
    public void resetSelection() {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector != null)
            selector.clearSelection();
    }

    /****
     * 创建手势监听器。
     */
    @Override
    public GestureOperator getZoomOperator() {
        if (gestureOperator == null) {
            gestureOperator = new ReflowPageZoomOperator(this);
        }

        return gestureOperator;
    }

    @Override
    public boolean hasText() {
        return true;
    }

    /**
     * Returns null when there is no selector or nothing is selected.
     */
    @Override
    public String getSelectedText() {
        ContentSelector selector = getTextPageView().getPageLayout();
        if (selector != null && selector.hasSelection()) {
            return selector.getSelectedText();
        }
        return null;
    }

}
