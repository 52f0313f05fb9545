/*
 * Drives the reading of one CEBX document inside the shared reader view framework, in either
 * fixed-page or reflow display. It prepares and opens the file through DocKernel, loads stored
 * reading data, then builds a PageController plus either a VolumeView or a ViewPagerScroll for the
 * current mode. Most operations branch on the mode held in the history record, and that record
 * also carries page, scale, offsets and reflow position whenever the renderer is rebuilt, so the
 * position is saved before a renderer is replaced. Selection, annotation and note requests go to
 * the current page view's reading data manager. Searches go to one of two lazily created
 * delegates, one per mode.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.catalog.CatalogSource;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Point2;
import com.galvovex.apabikit.domain.doc.cebx.CebxSearcher;
import com.galvovex.apabikit.domain.doc.cebx.DocHandle;
import com.galvovex.apabikit.domain.doc.cebx.DocKernel;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.markrender.SelectionOverlay;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.PageDataCollector;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.bookmark.BookmarkLocator;
import com.galvovex.apabikit.view.reflow.highlight.BookSearchDelegate;
import com.galvovex.apabikit.view.fixedflow3.SearchDelegate;
import com.galvovex.apabikit.view.gesture.FixedPageZoomOperator;
import com.galvovex.apabikit.view.gesture.GestureOperator;
import com.galvovex.apabikit.view.gesture.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.listener.PageLockListener;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.viewpage.ContinuousPagerAdapter;
import com.galvovex.apabikit.view.viewpage.FixedPagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFileVersion;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reader view for CEBX files. It runs in one of two modes, chosen by history.lastReadingMode: 1 is
 * fixed-page mode (isFixedLayout() is true) and 2 is reflow mode. Most methods branch on that
 * flag, and the history record is how state carries over when the mode or the layout is rebuilt.
 */
public class CebxHandler extends BaseReaderView {
    /**
     * Created by prepareCebxFile and released by Destroy in clearCatalog; every open path needs it
     * to exist first.
     */
    private CEBXFileWrapper fileWrapper = null;
    /**
     * Null until openCebxDocument or openDocument obtains a document. Most methods read it
     * directly, so they may only be called after a successful open.
     */
    private CEBXDocWrapper docWrapper = null;
    /**
     * Set by DocKernel.openFile and cleared again when no document wrapper results;
     * isOpenSuccessful skips reopening while it is true.
     */
    private boolean docOpened = false;
    /**
     * Set once DocKernel.initFile succeeds. It makes prepareCebxFile return early on later calls,
     * and it gates the teardown in clearCatalog.
     */
    private boolean filesPrepared = false;
    /**
     * Holds the layout built by playVideo; closeVideo removes it from the container and clears it.
     */
    private ViewGroup videoContainer;

    /**
     * Fixed-mode search delegate, created on the first fixed search; while null, the fixed search
     * navigation methods return false.
     */
    private SearchDelegate fixedSearch = null;
    /**
     * Reflow-mode search delegate, created on the first reflow search and reused afterwards.
     */
    private BookSearchDelegate reflowSearch = null;

    /**
     * Pager used when the page animation setting is anything but 3; buildPageViews and
     * reloadLayout replace it.
     */
    private ViewPagerScroll pageScroller2 = null; // 页面动画
    /**
     * Page view used when the page animation setting is 3; reloadLayout clears it before
     * rebuilding.
     */
    private VolumeView volumeView = null;

    private Point2 dataStore = new Point2();
    /**
     * Copied into renderer.keepPosition by buildPageViews and passed to reapplySettings by
     * initReaderData.
     */
    private boolean reflowLocked;
    /**
     * Set by dragSelectionHandle and consumed by the next onTouchEvent, which then shows the text
     * menu.
     */
    private boolean longPressPending = false;
    /**
     * Set to true after buildPageViews and reloadLayout initialise the renderer's pages.
     */
    public boolean pageChanging = false;
    /**
     * Cached zoom operator; getZoomOperator swaps it when its kind no longer matches the reading
     * mode.
     */
    private GestureOperator pageAnimator = null;
    /**
     * Read from the CEBX settings in setContainer and re-read in applyReflowStyle before being
     * pushed to the structure document.
     */
    float lineSpace;
    float paragraphSpace;
    /**
     * Set only when the file's security type is 2. When it carries a DRM wrapper, clearCatalog
     * closes the document through DocKernel.closeDoc.
     */
    private DocHandle docHandle = null;
    /**
     * Starts at 0; openCebxDocument stores 2711 or 2720 when an open attempt stops.
     */
    private int errorCode = 0;
    private boolean pendingSelection = false;
    /**
     * Defaults to true and is overwritten by initReaderData from hasReflowInfo. When false,
     * switchFlow and applyReflowStyle do nothing, and clampLastPage forces fixed mode.
     */
    boolean layoutReady = true;
    /**
     * Page count cached by createFixedView; -1 means it has not been read yet.
     */
    int pageCount = -1;

    @Override
    public String fetchTitle() {
        CommonDocInfo docInfo = new CommonDocInfo();
        docWrapper.GetDocInfo(docInfo);
        return docInfo.title;
    }

    @Override
    public BasePageView newPageView() {
        return buildPageView();
    }

    @Override
    public void clearCatalog() {
        super.clearCatalog();
        if (filesPrepared) {
            if (docOpened && docWrapper != null) {
                if (docHandle != null && docHandle.hasDrmWrapper()) {
                    DocKernel.closeDoc(docHandle);
                } else {
                    fileWrapper.CloseDoc(docWrapper);
                    docOpened = false;
                }
                fileWrapper.Close();
            }
            AppLog.trace("CEBX", "Destroy", "call");
            fileWrapper.Destroy();
            AppLog.trace("CEBX", "Destroy", "return");
        }
    }

    @Override
    public boolean isVerticalSlide() {
        boolean result = false;
        if (isFixedLayout()) {
            int slide_direction = SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical();
            if (slide_direction == 3 && viewWidth < viewHeight) {
                result = true;
            }
        } else {
            result = super.isVerticalSlide();
        }

        return result;
    }

    @Override
    public boolean isOpenSuccessful() {
        boolean opened = false;
        if (docOpened) {
            opened = true;
        } else {
            try {
                opened = openCebxDocument();
            } catch (Exception e) {
                e.printStackTrace();
                opened = false;
            }
        }
        return opened;
    }

    @Override
    public boolean hasReflowInfo() {
        CEBXStructureDocWrapper struct_doc = docWrapper.GetStructureDoc();
        // A non-empty structure document is what makes reflow possible. initReaderData stores this
        // in layoutReady.
        return struct_doc != null && !struct_doc.IsEmpty();
    }

    @Override
    public boolean isFixedLayout() {
        return getHistoryInfo().lastReadingMode == 1;
    }

    @Override
    public boolean initReaderData() {
        boolean result = false;
        prepareCebxFile();
        if (filesPrepared && isOpenSuccessful()) {
            long pager_count = docWrapper.GetPageCount();
            // 载入保存在文档中的阅读数据（书签、标注、笔记）
            reloadReadingData();
            layoutReady = hasReflowInfo();
            // Must follow the layoutReady assignment, because clampLastPage reads it to decide
            // whether reflow is allowed.
            clampLastPage(pager_count);
            reapplySettings(reflowLocked);
            result = true;
        }
        return result;
    }

    @Override
    public void reloadReadingData() {
        ReadingDataAccessor.getInstance().loadFrom(docWrapper);
    }

    @Override
    protected CatalogSource createCatalogSource(Handler loadHandler) {
        return loadCatalogSource();
    }

    @Override
    public MoveResult checkOperation(int moveX, int moveY) {
        MoveResult result = MoveResult.E_UNSUPPORTEDOPERATION;
        if (!isFixedLayout()) {
            return result;
        }

        BasePageView view = getCurrentPageView();
        if (view != null) {
            return view.checkMoveAllowed(moveX, moveY);
        }

        return result;
    }

    @Override
    public String getRenderText(CxFlowRenderResult result) {
        long curPage = 0;
        CEBXStructureDocWrapper strucDocWrapper = docWrapper.GetStructureDoc();
        if (strucDocWrapper != null) {
            CxFixedPosition fixedPosition = new CxFixedPosition();
            strucDocWrapper.GetFixedPosition(result.posstart, fixedPosition);
            curPage = fixedPosition.pagenum;
        } else {
            DocPageView docView = getCurrentPageView();
            curPage = docView.getCurrentPageNo();
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String percentage = decimalFormat.format(((float) curPage * 100f) / docWrapper.GetPageCount()).toString();//format 返回的是字符串

        // Document-end is tested first, so a result flagged as both end and beginning shows
        // "100.00".
        if (result.docend)
            percentage = "100.00";
        else if (result.docbegin)
            percentage = "0.00";

        return String.valueOf(percentage) + "%";
    }

    @Override
    public String getRenderTitle(CxFlowRenderResult result) {
        long curPage;
        CEBXStructureDocWrapper strucDocWrapper = docWrapper.GetStructureDoc();
        if (strucDocWrapper != null) {
            CxFixedPosition fixedPosition = new CxFixedPosition();
            strucDocWrapper.GetFixedPosition(result.posstart, fixedPosition);
            curPage = fixedPosition.pagenum;
        } else {
            curPage = getCurrentPageView().getCurrentPageNo();
        }
        return getPositionTitle(new PositionData((int) curPage));
    }

    @Override
    public void setContainer(ViewGroup container) {
        super.setContainer(container);

        lineSpace = SettingsInfo.getInstance().getCEBXSettings()
                .getLineSpace();
        paragraphSpace = SettingsInfo.getInstance().getCEBXSettings()
                .getParagraphSpace();

        prepareCebxFile();

        autoScroll = isUnsupportedDevice(getContext());
        pageIndex = getStatusBarHeight(getContext());
    }

    @Override
    public void jumpToData(BaseData data) {
        if (isFixedLayout()) {
            int page_index = getPageNoOf(data);
            if (page_index != -1) {
                seekTo(page_index);
            }
        } else {
            CxFlowPosition atPos = getReflowPosOf(data);
            gotoReflowPosition(atPos);
        }
    }

    @Override
    public void deleteNote(Note data) {
        getSelectionManager().removeNote(data);
    }

    @Override
    public void jumpToBookmark(BookmarkRecord bookmark) {
        if (isFixedLayout()) {
            int page_index = bookmark.getIndex();
            renderer.setPageNumber(page_index);
        } else {
            CxFlowPosition position = new CxFlowPosition();
            position.paraIndex = bookmark.getParaIndex();
            position.elemIndex = bookmark.getElemIndex();
            renderer.setPosition(position);
        }
    }

    /**
     * Pushes the margin settings in left, right, top, bottom order to the given view. Setting 3 is
     * the animation mode that builds a VolumeView rather than the pager, so the pager is given
     * margins only in the other modes.
     */
    public void applyMargins(BasePageView docView) {
        if (SettingsInfo.getInstance() == null) {
            return;
        }
        if (SettingsInfo.getInstance().getPageMarginSettings() == null) {
            return;
        }

        int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int right = SettingsInfo.getInstance().getPageMarginSettings()
                .getRight();
        int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int bottom = SettingsInfo.getInstance().getPageMarginSettings()
                .getBottom();
        docView.setMargins(left, right, top, bottom);
        int pageAnimationType = SettingsInfo.getInstance().getCommonSettings()
                .getPageAnimation();
        if (pageAnimationType != 3) {
            pageScroller2.setMargins(left, right, top, bottom);
        }
    }

    @Override
    public void saveReadingPosition(boolean scrolling) {
        FileHistoryInfo history = getHistoryInfo();
        BasePageView docView = getCurrentPageView();
        if (docView != null) {
            if (isFixedLayout()) {
                history.lastReadingMode = 1;
                // Stores 2 when paging is enabled and 1 otherwise; createFixedView restores scale
                // and offsets only when this flag matches the current paging state.
                history.lastFixedScreenOrientation = isPagingEnabled()?2:1;
                history.lastPageNumber = (int) docView.getCurrentPageNo();
                history.lastFixedScale = docView.getScale();
                history.lastFixedPageCropType = docView.getViewMode();
                history.lastFixedPageOffsetX = docView.getOffsetX();
                history.lastFixedPageOffsetY = docView.getOffsetY();
                history.isContentBox = docView.isContentBoxMode();
            } else {
                history.lastReadingMode = 2;
                CxFlowPosition position = new CxFlowPosition();
                history.lastReflowScale = docView.getScale();
                history.basePosY = (float) docView.getScrollOffset();
                history.lastParaIndex = docView.getParaIndex();
                history.lastElemIndex = docView.getElemIndex();
                history.rowCount = docView.getPageOffset();
                position.paraIndex = docView.getParaIndex();
                position.elemIndex = docView.getElemIndex();
                CEBXStructureDocWrapper strucDocWrapper = docWrapper
                        .GetStructureDoc();
                if (strucDocWrapper != null) {
                    CxFixedPosition pdf_position = new CxFixedPosition();
                    strucDocWrapper.GetFixedPosition(position, pdf_position);
                    history.lastPageNumber = (int) pdf_position.pagenum;
                }
            }
            history.lastReadingProcess = (float) history.lastPageNumber
                    / (float) docWrapper.GetPageCount();
        }
    }

    @Override
    public boolean turnPage(int direction, boolean forward) {
        boolean handled = false;
        // In reflow mode, or in a fixed page fitted to the screen without landscape zoom, the
        // wheel scrolls. forward true goes to the previous page.
        if (!isFixedLayout() || renderer.isFitToPage() && !renderer.isLandscapeZoom()) {
            if (forward)
                return renderer.scrollToPrevPage();
            return renderer.scrollToNextPage();
        } else {
            RenderFlags result = new RenderFlags();
            FixedPageView pageView = (FixedPageView) renderer.currentPage;
            // The view is copied onto itself, so only the move by direction takes effect. result
            // reports whether the page number changed.
            copyFixedState(pageView, pageView, direction,
                    forward, result);
            if (result.pageChanged) {
                handled = true;
                renderer.setPageNumber(renderer.currentPage.getCurrentPageNo());
                getSelectionCallback().onTurnPage();
            } else {
                // No page change: the view's page number is reset to the controller's and the page
                // is reloaded.
                renderer.currentPage.setCurrentPageNo(renderer.pageNumber);
                renderer.reloadPage();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean handleTouchPoint(Point point) {
        boolean selecting = false;
        if (hasSelection()) {
            toggleSelectionMenu(getSelectionCallback());
            selecting = handleSelectionTap(point,
                    getSelectionCallback());
        } else {
            ReaderTouchHandler.isPageTurning = false;
            boolean hasSelection = hitSelection(point);

            if (!hasSelection) {
                if (getSelectionCallback() != null
                        && getSelectionCallback().isMenuShowing()) {
                    getSelectionCallback().hideMenu();
                    selecting = true;
                }
            } else {
                AbstractReadingDataManager selectionManager = getSelectionManager();
                // Data type 4 is handled as a note: its Note object is fetched and passed to
                // onNoteClicked.
                if (selectionManager.getDataType() != 4) {
                    selecting = hasSelection;
                } else {
                    Note data = selectionManager.getNote();
                    if (data == null) {
                        AppLog.error("CEBXHandler", "program error");
                    } else {
                        handleNoteClick(selectionManager, data);
                        selecting = hasSelection;
                    }
                }
            }
        }
        return selecting;
    }

    @Override
    public boolean getMarkupBounds(Rect rect) {
        boolean hasMarkup = false;
        AbstractReadingDataManager selectionManager = getSelectionManager();
        if (selectionManager != null) {
            if (selectionManager.hasMarkup()) {
                Rect hilightRect = selectionManager
                        .getRect(getCurrentPageView());
                if (hilightRect == null) {
                    AppLog.error("CEBX handler, get bounding box",
                            "unexpected");
                } else {
                    rect.left = hilightRect.left;
                    rect.right = hilightRect.right;
                    rect.top = hilightRect.top;
                    rect.bottom = hilightRect.bottom;
                    hasMarkup = true;
                }
            }
        }
        return hasMarkup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        DocPageView view = getCurrentPageView();
        // While a zoom or scroll is under way, stepPage ends it and consumes the event.
        // longPressPending is then left set for a later event.
        if (!stepPage(view) && longPressPending) {
            // Set by dragSelectionHandle after a selection drag. The next touch event shows the text
            // menu at the selection bounds, then clears the flag.
            longPressPending = false;
            if (getSelectionCallback() == null) {
                handled = false;
            } else {
                SelectionTool selectionControl = getSelection();
                if (selectionControl == null) {
                    handled = false;
                } else {
                    if (getSelectionCallback().isMenuShowing()) {
                        getSelectionCallback().hideMenu();
                    }
                    getSelectionCallback().popupMenuOnTextSelected(true);
                    Rect textSelectionBounding = new Rect();
                    if (selectionControl.getRect(
                            textSelectionBounding, view)) {
                        getSelectionCallback().setMenuPosition(
                                textSelectionBounding);
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Reflow only; passes the hyphenation setting to the structure document.
     */
    public void applyHyphenation() {
        if (!isFixedLayout()) {
            docWrapper.GetStructureDoc().setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
        }
    }

    /**
     * The style is applied first, then applyEnFont, then applyCnFont, so the font defaults are set
     * on a document that already has the theme applied.
     */
    public void applyThemeAndFonts() {
        applyReflowStyle();
        applyEnFont();
        applyCnFont();
    }

    /**
     * 仅供reflow模式下使用
     */
    public void applyReflowStyle() {
        // When the theme setting equals R.id.encode_succeeded, the text colour becomes
        // 255,255,255,255 and SetUseDocumentFont gets 0xffffffef. Every other theme gets -1 and
        // 255,0,0,0. applyThemeTextColor repeats this branch without the mode and layoutReady
        // checks.
        if (!isFixedLayout() && layoutReady) {
            CEBXStructureDocWrapper wrapper = docWrapper.GetStructureDoc();
            if (wrapper != null) {
                int theme = SettingsInfo.getInstance().getCommonSettings()
                        .getTheme();
                if (theme == R.id.encode_succeeded) {
                    wrapper.SetUseDocumentFont(0xffffffef);
                    wrapper.SetTextColor(255, 255, 255, 255);
                } else {
                    wrapper.SetUseDocumentFont(-1);
                    wrapper.SetTextColor(255, 0, 0, 0);
                }

                // Re-read here so that spacing changed in settings since setContainer reaches the
                // document.
                lineSpace = SettingsInfo.getInstance().getCEBXSettings()
                        .getLineSpace();
                paragraphSpace = SettingsInfo.getInstance().getCEBXSettings()
                        .getParagraphSpace();

                wrapper.SetLineCap(lineSpace);
                wrapper.SetParaSpacing(paragraphSpace);
            }
        }
    }

    /**
     * Uses the current viewWidth and viewHeight and passes no VolumeView. Fixed views get a
     * background colour of 0; reflow views get the margin settings.
     */
    public DocPageView buildPageView() {
        DocPageView docView = null;
        int w = viewWidth;
        int h = viewHeight;
        if (isFixedLayout()) {
            docView = createFixedView(null, w, h);
            docView.setBackgroundColor(0);
        } else {
            docView = createReflowView(null, w, h);
            applyMargins(docView);
        }
        return docView;
    }

    @Override
    public void switchFlow() {
        if (layoutReady) {
            reloadLayout();
        }
    }

    @Override
    public void toggleContentBox() {
        if (isFixedLayout()) {
            BasePageView docView = getCurrentPageView();
            if (docView != null) {
                docView.setContentBoxMode(!docView.isContentBoxMode());
                docView.setViewMode(viewWidth <= viewHeight ? 2
                        : 1);
                renderer.reloadPage();
                saveReadingPosition(false);
            }
        }
    }

    @Override
    public BookmarkRecord createBookmark() {
        DocPageView docView = getCurrentPageView();
        if (docView != null) {
            BookmarkLocator locator = new BookmarkLocator(this);
            BookmarkRecord bookmark = locator.recordBookmark(docWrapper,
                    docView, isFixedLayout());
            return bookmark;
        }
        return null;
    }

    @Override
    protected CatalogSource loadCatalogSource() {
        return docWrapper != null ? CatalogSource.create(
                docWrapper.GetOutline(), null, null, null, null) : null;
    }

    @Override
    public Note createNote() {
        AbstractReadingDataManager m = getSelectionManager();
        if (m == null) {
            return null;
        }
        Note dataInfo = m.createNote(docWrapper, getBookTitle());
        refreshPage();
        return dataInfo;
    }

    /**
     * Returns -1 for any item that is not a highlight, underline/delete-line or note.
     */
    private int getPageNoOf(BaseData data) {
        int page_no = -1;
        if (data instanceof Highlight) {
            page_no = ((Highlight) data).getStartPageNo();
        } else if (data instanceof CommonBaseForUnderLineAndDeleteLine) {
            page_no = ((CommonBaseForUnderLineAndDeleteLine) data)
                    .getStartPageNo();
        } else if (data instanceof Note) {
            page_no = ((Note) data).getPageNo();
        }
        return page_no;
    }

    /**
     * Notes carry their own paragraph and element indices; other known types use their start
     * reference position.
     */
    private CxFlowPosition getReflowPosOf(BaseData data) {
        CxFlowPosition position = null;
        if (data instanceof Highlight) {
            position = ((Highlight) data).getStartRefPos().getReflowPos();
        } else if (data instanceof CommonBaseForUnderLineAndDeleteLine) {
            position = ((CommonBaseForUnderLineAndDeleteLine) data)
                    .getStartRefPos().getReflowPos();
        } else if (data instanceof Note) {
            Note note = (Note) data;
            position = new CxFlowPosition(note.paraIndex, note.elemIndex);
        } else {
            position = new CxFlowPosition();
        }
        return position;
    }

    @Override
    public void saveDeleteLine() {
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            m.saveDeleteLine(docWrapper);
            refreshPage();
        }
    }

    /**
     * The current view is invalidated directly, and the renderer's page view through
     * postInvalidate.
     */
    private void refreshViews() {
        getCurrentPageView().invalidate();
        renderer.getPageView().postInvalidate();
    }

    @Override
    public void saveHighlight() {
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            m.saveHighlight(docWrapper);
            refreshPage();
        }
    }

    @Override
    public void saveUnderLine() {
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            m.saveUnderLine(docWrapper);
            refreshPage();
        }
    }

    @Override
    public void deleteAnnotation() {
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            m.deleteData();
            refreshPage();
        }
    }

    @Override
    public void selectAll() {
        selectAllText();
        if (getSelectionCallback() != null) {
            if (hasSelection()) {
                getSelectionCallback().popupMenuOnTextSelected(true);
            }
        }
        refreshViews();
    }

    @Override
    public boolean searchPrevious() {
        boolean prev = isFixedLayout() ? fixedSearchPrevious() : reflowSearchPrevious();
        return prev;
    }

    @Override
    public boolean searchNext() {
        boolean next = isFixedLayout() ? fixedSearchNext() : reflowSearchNext();
        return next;
    }

    @Override
    public boolean closeSearch() {
        boolean clear = isFixedLayout() ? fixedSearchClear() : reflowSearchClear();
        return clear;
    }

    @Override
    public boolean reattachSearch() {
        if (isFixedLayout()) {
            if (fixedSearch != null) {
                if (searchCallback != null
                        && searchCallback.isSearchShowing()) {
                    fixedSearch.open(this, getCurrentPageView());
                }
            }
        } else {
            if (reflowSearch != null) {
                if (searchCallback != null
                        && searchCallback.isSearchShowing()) {
                    reflowSearch.attachView(this,
                            (ReflowView) getCurrentPageView());
                    // The search is attached before and after the redraw. The second call binds it
                    // to whatever view getCurrentPageView returns once the redraw is done.
                    renderer.redraw();
                    reflowSearch.attachView(this, (ReflowView) getCurrentPageView());
                }
            }
        }

        return true;
    }

    @Override
    public boolean closeVideo() {
        boolean closed = false;
        if (videoContainer != null) {
            if (getContainer() != null) {
                getContainer().removeView(videoContainer);
                videoContainer = null;
                closed = true;
            }
        }
        return closed;
    }

    @Override
    public boolean isAnnotationSupported() {
        boolean supported = false;
        if (fileWrapper != null) {
            CxFileVersion ver = new CxFileVersion();
            fileWrapper.GetFileVersion(ver);

            boolean is_obdx = ver.subset == 16;

            int minor = (ver.version & 0xff00) >> 8;
            int revise = ver.version & 0xff;
            if (is_obdx && minor >= 1 && revise >= 1) {
                supported = true;
            }
        }
        return supported;
    }

    @Override
    public void clearSelection() {
        SelectionTool selectionControl = getSelection();
        if (selectionControl != null) {
            selectionControl.reset();
        }
    }

    /**
     * Null before a renderer exists. The cast assumes the controller's current view is a
     * DocPageView.
     */
    public DocPageView getCurrentPageView() {
        return renderer == null ? null : (DocPageView) renderer.getCurrentPageView();
    }

    /**
     * Hyphenation is set before the theme, spacing and font defaults.
     */
    public void applySettings() {
        applyHyphenation();
        applyThemeAndFonts();
    }

    /**
     * False when there is no selection tool as well as when the selection is empty.
     */
    private boolean hasSelection() {
        SelectionTool selectionControl = getSelection();
        return selectionControl != null ? selectionControl.hasContent()
                : false;
    }

    /**
     * The anchor bitmap is set before enabling, and setEnabled's result decides success. Failure
     * is logged and returns false.
     */
    private boolean selectAllText() {
        boolean selected = false;
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            SelectionTool selectionControl = m.getControl();
            if (selectionControl != null) {
                setSelectionAnchor(selectionControl);
                selected = selectionControl.setEnabled(true);
                if (!selected) {
                    AppLog.error("cebxhandler", "select all failed");
                }
            }
        }
        return selected;
    }

    /**
     * Requires a current page view. Gives the manager the book title as author the first time it
     * is reached without one.
     */
    private AbstractReadingDataManager getSelectionManager() {
        DocPageView pageView = getCurrentPageView();
        AbstractReadingDataManager dataManager = pageView.getReadingManager();
        if (dataManager != null && !dataManager.hasAuthor()) {
            dataManager.setAuthor(getBookTitle());
        }
        return dataManager;
    }

    /**
     * Null when the current view has no reading data manager.
     */
    private SelectionTool getSelection() {
        AbstractReadingDataManager dataManager = getSelectionManager();
        if (dataManager == null) {
            return null;
        }
        return dataManager.getControl();
    }

    /**
     * Content of the stored annotation the manager holds, or null without a manager.
     */
    private String getSelectionText() {
        AbstractReadingDataManager dataManager = getSelectionManager();
        String text = dataManager != null ? dataManager.getDataContent()
                : null;
        return text;
    }

    /**
     * Succeeds only in reflow mode with a current view; otherwise returns false without moving.
     */
    private boolean gotoReflowPosition(CxFlowPosition pos) {
        if (getCurrentPageView() != null) {
            if (!isFixedLayout()) {
                renderer.setPosition(pos);
                return true;
            }
        }
        return false;
    }

    /**
     * The face name is the font file's name taken from the configured path. It is registered, then
     * used as the default for 0x86; if the document rejects it, "DefaultGBFontName" is set
     * instead. An empty path or name stops early.
     */
    private void applyCnFont() {
        String font_file_path = SettingsInfo.getInstance().getCEBXSettings()
                .getCnCurFontFullPath();
        if (font_file_path == null || font_file_path.length() == 0) {
            return;
        }
        String path = FileUtil.getFileNameByPath(font_file_path);
        if(path==null||path.length()==0){
            return;
        }
        registerFontFace(path, font_file_path);
        if (!docWrapper.SetDefaultFontFaceName(path, 0x86)) {
            docWrapper.SetDefaultFontFaceName("DefaultGBFontName", 0x86);
        }
    }

    /**
     * Same steps as applyCnFont with the English font path and 0x00; "DefaultAnsiFontName" is the
     * fallback face.
     */
    private void applyEnFont() {
        String font_file_path = SettingsInfo.getInstance().getCEBXSettings()
                .getEnCurFontFullPath();
        if (font_file_path == null || font_file_path.length() == 0) {
            return;
        }
        String path = FileUtil.getFileNameByPath(font_file_path);
        if(path==null||path.length()==0){
            return;
        }
        registerFontFace(path, font_file_path);
        if (!docWrapper.SetDefaultFontFaceName(path, 0x00)) {
            docWrapper.SetDefaultFontFaceName("DefaultAnsiFontName", 0x00);
        }
    }

    /**
     * These six helpers share one rule: false when the mode's delegate is null, otherwise the step
     * is forwarded and true is returned.
     */
    private boolean fixedSearchPrevious() {
        if (fixedSearch == null) {
            return false;
        }
        fixedSearch.findPrevious();
        return true;
    }

    private boolean reflowSearchPrevious() {
        if (reflowSearch == null) {
            return false;
        }
        reflowSearch.previous();
        return true;
    }

    private boolean fixedSearchNext() {
        if (fixedSearch == null) {
            return false;
        }
        fixedSearch.findNext();
        return true;
    }

    private boolean reflowSearchNext() {
        if (reflowSearch == null) {
            return false;
        }
        reflowSearch.next();
        return true;
    }

    private boolean fixedSearchClear() {
        if (fixedSearch == null) {
            return false;
        }
        fixedSearch.requestQuit();
        return true;
    }

    private boolean reflowSearchClear() {
        if (reflowSearch == null) {
            return false;
        }
        reflowSearch.detach();
        return true;
    }

    /**
     * Flips between fixed and reflow mode and rebuilds the renderer, pager or volume view, and
     * pages, starting at the saved page. Without a structure document nothing changes.
     */
    private void reloadLayout() {
        if (docWrapper.GetStructureDoc() == null) {
            return;
        }

        // Captured before the renderer is replaced below, because getCurrentPageView() reads from the
        // renderer. The saved location and scale come from this old view.
        BasePageView prevPageView = getCurrentPageView();
        boolean fixLayoutTo = isFixedLayout();
        Context ctx = getContext();

        // Saved before anything is torn down, while the old view and renderer are still in place.
        saveReadingPosition(false);
        FileHistoryInfo history = getHistoryInfo();
        System.gc();
        volumeView = null;
        // Loading on the old renderer is paused before its views are removed and its bitmaps
        // recycled.
        renderer.pauseLoading();

        // The full screen size is used; with autoScroll the status bar height is removed, so a
        // 1920-pixel screen with a 63-pixel bar gives a height of 1857.
        DisplayMetrics dm = new DisplayMetrics();
        dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (autoScroll) {
            h = h - pageIndex;
        }

        viewWidth = w;
        viewHeight = h;

        // removeAllViews also drops any video container added by playVideo.
        getContainer().removeAllViews();
        // Must run before the mode flip below, because saveLocation writes lastReadingMode itself.
        // Run after the flip, it would store the position under the wrong mode. The page number it
        // saves is the one passed to initPagesAt at the end. It reads the old renderer's page, so
        // it runs before that renderer is replaced.
        saveLocation(prevPageView);
        // Bitmaps of the old controller are recycled before the new PageController is made.
        if (renderer != null) {
            renderer.recycleBitmaps();
            renderer = null;
        }
        renderer = new PageController(this, w, h);

        // fixLayoutTo true means leaving fixed mode: the fixed scale and crop are kept and the
        // mode becomes 2. applyReflowStyle comes after that assignment because it does nothing
        // while isFixedLayout is still true.
        if (fixLayoutTo) {
            history.lastFixedScale = prevPageView.getScale();
            history.lastFixedPageCropType = prevPageView
                    .getViewMode();
            history.lastReadingMode = 2;
            applyReflowStyle();

            switch (SettingsInfo.getInstance().getCommonSettings()
                    .getPageAnimation()) {
            case 3:

                // Same VolumeView argument, 2, that buildPageViews uses for reflow mode.
                volumeView = new VolumeView(ctx, this, w, h, 2);
                volumeView.setController(renderer);
                renderer.setVolumeView(volumeView);
                volumeView.setPages(renderer.currentBitmap,
                        renderer.nextBitmap);
                getContainer().addView(volumeView);
                break;

            default:
                // The previous pager is emptied before a new one replaces it, so pageScroller2
                // must already exist here.
                pageScroller2.removeAllViews();
                pageScroller2.clearPages();
                pageScroller2 = new ViewPagerScroll(ctx, this);
                pageScroller2.setSlideVertical(SettingsInfo.getInstance()
                        .getCommonSettings().getSlideEvent()
                        .getSlideVertical());
                renderer.setPagerView(pageScroller2);
                FixedPagerAdapter adapter = new FixedPagerAdapter(
                        this);
                // Reflow gets the FixedPagerAdapter with page type 6 and direction 2, matching
                // buildPageViews' reflow branch.
                pageScroller2.setPageType(6);
                pageScroller2.setDirection(2);
                pageScroller2.setAdapter(adapter);
                pageScroller2.setController(renderer);
                pageScroller2.setOffscreenLimit(2);
                pageScroller2.refresh();
                getContainer().addView(pageScroller2);
                break;
            }
        } else {
            // Leaving reflow: the reflow scale is kept and the mode becomes 1, so the views built
            // next are fixed ones.
            history.lastReflowScale = prevPageView.getScale();
            history.lastReadingMode = 1;

            switch (SettingsInfo.getInstance().getCommonSettings()
                    .getPageAnimation()) {
            case 3:

                volumeView = new VolumeView(ctx, this, w, h, 1);
                volumeView.setController(renderer);
                renderer.setVolumeView(volumeView);
                volumeView.setPages(renderer.currentBitmap,
                        renderer.nextBitmap);
                getContainer().addView(volumeView);
                break;

            default:
                // Fixed mode gets the ContinuousPagerAdapter with page type 5 and a background
                // colour of -1.
                pageScroller2.removeAllViews();
                pageScroller2.clearPages();
                pageScroller2 = new ViewPagerScroll(ctx, this);
                pageScroller2.setBackgroundColor(-1);
                pageScroller2.setSlideVertical(SettingsInfo.getInstance()
                        .getCommonSettings().getSlideEvent()
                        .getSlideVertical());
                renderer.setPagerView(pageScroller2);
                ContinuousPagerAdapter adapter = new ContinuousPagerAdapter(
                        this);
                pageScroller2.setPageType(5);
                pageScroller2.setAdapter(adapter);
                pageScroller2.setController(renderer);
                pageScroller2.setOffscreenLimit(2);
                pageScroller2.refresh();
                getContainer().addView(pageScroller2);
                break;
            }

        }

        // The first argument is true exactly when the new mode is reflow, like buildPageViews'
        // !fixLayoutTo. Pages start at lastPageNumber, which in reflow was mapped from paragraph
        // and element.
        pageChanging = true;
        renderer.initPagesAt(fixLayoutTo, 2,
                history.lastPageNumber);
        pageChanging = true;
        notifyLayoutChanged();

    }

    /**
     * The anchor bitmap is decoded only when the tool has no controller, so repeat calls do not
     * reload the resource.
     */
    private void setSelectionAnchor(SelectionTool selectionControl) {
        if (!selectionControl.hasController()) {
            selectionControl
                    .setBitmap(BitmapFactory.decodeResource(
                            getContext().getResources(),
                            R.drawable.select_text_anchor));
        }
    }

    /**
     * Disables the overlay without redrawing, then tests the press against the selection. A miss
     * hides the menu and clears the selection. Returns true whenever a selection with content
     * exists and false otherwise.
     */
    private boolean handleSelectionTap(Point point,
            SelectionCallback selectionCallback) {
        SelectionTool selectionControl = getSelection();
        if (selectionControl != null) {
            if (selectionControl.hasContent()) {
                updateSelectionState(true, false);
                DragTarget part = selectionControl.handlePress(
                        toDocPoint(point), false);
                if (part.isNothing()) {
                    selectionCallback.hideMenu();
                    selectionControl.reset();
                    refreshViews();
                    return true;
                } else {
                    refreshViews();
                    return !part.isNothing();
                }
            }
        }
        return false;

    }

    /**
     * A showing menu is hidden. Otherwise the menu is opened and, if the selection has bounds,
     * placed at them.
     */
    private void toggleSelectionMenu(SelectionCallback selectionCallback) {
        if (selectionCallback.isMenuShowing()) {
            selectionCallback.hideMenu();
        } else {
            selectionCallback.popupMenuOnTextSelected(true);
            SelectionTool selectionControl = getSelection();
            if (selectionControl != null) {
                Rect selectionRect = new Rect();
                if (selectionControl.getRect(selectionRect, getCurrentPageView())) {
                    selectionCallback.setMenuPosition(selectionRect);
                }
            }
        }
    }

    /**
     * Does nothing when the manager or its overlay is missing; redraws only when refresh is true.
     */
    private void updateSelectionState(boolean enabled, boolean refresh) {
        AbstractReadingDataManager selectionManager = getSelectionManager();
        if (selectionManager != null) {
            SelectionOverlay overlay = selectionManager
                    .getRenderView();
            if (overlay != null) {
                overlay.setEnabled(enabled);
                if (refresh) {
                    refreshViews();
                }
            }
        }
    }

    /**
     * Runs chmod with target as the mode string, for example "444", on path. The started process
     * is not waited for, and an IOException is only printed.
     */
    public static void chmodPath(String target, String path) {
        try {
            // Arguments are passed separately so that paths with spaces stay intact
            String[] command = {"chmod", String.valueOf(target), String.valueOf(path)};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts screen coordinates to page coordinates; null when there is no current view.
     */
    private FloatPoint toDocPoint(Point point) {
        BasePageView view = getCurrentPageView();
        return view == null ? null : view.toPagePoint(point);
    }

    /**
     * Passes a non-null note to the callback's onNoteClicked.
     */
    private void handleNoteClick(AbstractReadingDataManager m,
            Note data) {
        if (data != null) {
            getSelectionCallback().onNoteClicked(data);
        }
    }

    /**
     * A null path counts as missing.
     */
    private boolean fileExists(String path) {
        return path == null ? false : new File(path).exists();
    }

    /**
     * Hit-tests stored reading data at the raw screen point on the current view; any found item
     * counts as a hit.
     */
    private boolean hitSelection(Point point) {
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            DocPageView docView = getCurrentPageView();
            BaseData data = (BaseData) m.findReadingData(point.x, point.y, docView);
            return data != null;
        }
        return false;
    }

    /**
     * Same fields as saveReadingPosition, without the orientation flag and progress. The mode is
     * read from the history, so the call must happen before that mode is changed.
     */
    private void saveLocation(BasePageView docView) {
        FileHistoryInfo history = getHistoryInfo();
        // Requires a non-null view.
        if (isFixedLayout()) {
            history.lastReadingMode = 1;
            history.lastPageNumber = (int) docView
                    .getCurrentPageNo();
            history.lastFixedScale = docView.getScale();
            history.lastFixedPageCropType = docView
                    .getViewMode();
            history.lastFixedPageOffsetX = docView.getOffsetX();
            history.lastFixedPageOffsetY = docView.getOffsetY();
            history.isContentBox = docView.isContentBoxMode();
        } else {
            history.lastReadingMode = 2;
            CxFlowPosition position = new CxFlowPosition();
            history.lastReflowScale = docView.getScale();
            history.basePosY = (float) docView.getScrollOffset();
            history.lastParaIndex = docView.getParaIndex();
            history.lastElemIndex = docView.getElemIndex();
            history.rowCount = docView.getPageOffset();
            position.paraIndex = docView.getParaIndex();
            position.elemIndex = docView
                    .getElemIndex();
            CEBXStructureDocWrapper strucDocWrapper = docWrapper
                    .GetStructureDoc();
            if (strucDocWrapper != null) {
                CxFixedPosition pdf_position = new CxFixedPosition();
                strucDocWrapper.GetFixedPosition(position,
                        pdf_position);
                history.lastPageNumber = (int) pdf_position.pagenum;
            }
        }
    }

    /**
     * Without reflow information, fixed mode is forced. The saved page is then clamped into 1 to
     * page count: with 200 pages, 250 becomes 200 and 0 becomes 1.
     */
    private void clampLastPage(long totalPages) {
        FileHistoryInfo history = getHistoryInfo();
        if (history != null) {
            if (!layoutReady && history.lastReadingMode != 1) {
                history.lastReadingMode = 1;
            }
            if (history.lastPageNumber > totalPages) {
                history.lastPageNumber = docWrapper.GetPageCount();
            }
            if (history.lastPageNumber < 1) {
                history.lastPageNumber = 1;
            }
        }
    }

    /**
     * The path only has to contain "mp4" somewhere; otherwise the callback is told the video is
     * unsupported. The player is centred in a full-size layout and started with a MediaController.
     */
    private void playVideo(String path) {
        if (path == null || !path.contains("mp4")) {
            getSelectionCallback().videoUnsupported(path);
            return;
        }
        VideoView video = new VideoView(getContext());
        RelativeLayout.LayoutParams paramsvideo = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsvideo.addRule(RelativeLayout.CENTER_IN_PARENT);
        video.setLayoutParams(paramsvideo);

        videoContainer = new RelativeLayout(getContext());
        videoContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer.addView(video);
        // The video container goes in at index 0, so it is drawn beneath the container's other
        // children. closeVideo removes it again.
        getContainer().addView(videoContainer, 0);

        Uri uri = Uri.parse(path);
        video.setVideoURI(uri);
        video.setVisibility(View.VISIBLE);
        MediaController mc = new MediaController(getContext());
        mc.setMediaPlayer(video);
        video.setMediaController(mc);
        video.start();
        video.requestFocus();
    }

    /**
     * Empty or null patterns return false in either mode.
     */
    private boolean startSearch(String pattern) {
        return isFixedLayout() ? startFixedSearch(pattern) : startReflowSearch(pattern);
    }

    /**
     * Returns false when the file wrapper is missing or either argument is empty; otherwise
     * returns the negation of RegisterFontFaceName's result.
     */
    private boolean registerFontFace(String facename, String path) {
        if (fileWrapper == null) {
            return false;
        }
        if (path == null || path.length() == 0) {
            return false;
        }
        if (facename == null || facename.length() == 0) {
            return false;
        }
        return !fileWrapper.RegisterFontFaceName(facename, path);
    }

    /**
     * The file is opened first, then its security type chooses the path. Type 2 opens through
     * DocKernel.openDoc with the extra-info file, which must exist, plus the cache directory and
     * device id. Type 1 marks the file password-protected and stops with 2720. Any other type
     * opens directly.
     */
    private boolean openCebxDocument() {
        String filePath = getFilePath();
        docOpened = DocKernel.openFile(fileWrapper, filePath);
        if (!docOpened) {
            return false;
        }

        int securityType = DocKernel.getSecurityType(fileWrapper);
        if (securityType == 2) {
            if (!fileExists(getExtraInfo())) {
                errorCode = 2711;
            } else {
                docHandle = DocKernel.openDoc(filePath, getExtraInfo(),
                        getCacheWorkDir(), getDeviceId());
                // Only a CEBXDocWrapper is accepted as the document; any other type leaves
                // docWrapper unchanged.
                if (docHandle.doc instanceof CEBXDocWrapper) {
                    docWrapper = (CEBXDocWrapper) docHandle.doc;
                }

                if (docWrapper == null) {
                    errorCode = 2711;
                }
            }
        } else if (securityType == 1) {
            passwordProtected = true;
            errorCode = 2720;
            docOpened = false;
            return false;
        } else {
            docWrapper = DocKernel.openCebxDoc(fileWrapper);
        }

        // Any path that ended without a document wrapper clears docOpened, so isOpenSuccessful
        // will try to open again.
        if (docWrapper == null) {
            docOpened = false;
            return false;
        }
        return true;
    }

    /**
     * Each call made while not yet prepared creates a new CEBXFileWrapper before checking the
     * directories.
     */
    private boolean prepareCebxFile() {
        if (filesPrepared) {
            return true;
        }

        fileWrapper = new CEBXFileWrapper();
        // The resource, work and DRM directories come from the base, work and cache work directory
        // fields. If any of them is null, initialisation stops before DocKernel.initFile.
        String res_dir = getBaseDir();
        if (res_dir == null) {
            AppLog.error("CEBXHandler", "res dir is null.");
            return false;
        }
        String work_dir = getWorkDir();
        if (work_dir == null) {
            AppLog.error("CEBXHandler", "work dir is null.");
            return false;
        }
        String drmWorking_dir = getCacheWorkDir();
        if (drmWorking_dir == null) {
            AppLog.error("CEBXHandler", "drmWorking dir is null.");
            return false;
        }

        boolean result = DocKernel.initFile(fileWrapper, res_dir, work_dir,
                drmWorking_dir);
        if (result) {
            filesPrepared = true;
        }
        return filesPrepared;
    }

    /**
     * The delegate and its CebxSearcher are created once and reused. Each call restarts the search
     * on the current fixed view with the given pattern.
     */
    private boolean startFixedSearch(String pattern) {
        if (pattern == null || pattern.length() == 0) {
            return false;
        }
        if (fixedSearch == null) {
            fixedSearch = new SearchDelegate();
            CebxSearcher searcher = new CebxSearcher(docWrapper);
            fixedSearch.setDocument(searcher);
        }
        PageViewBase fixedView = null;
        fixedView = (PageViewBase) getCurrentPageView();
        fixedSearch.begin(this, fixedView, pattern);
        fixedSearch.setCallback(searchCallback);
        return true;
    }

    /**
     * The structure document is set again on every call, and the search runs on the current reflow
     * view.
     */
    private boolean startReflowSearch(String pattern) {
        if (pattern == null || pattern.length() == 0) {
            return false;
        }
        if (reflowSearch == null) {
            reflowSearch = new BookSearchDelegate();
        }

        ReflowView flowView = (ReflowView) getCurrentPageView();
        reflowSearch.setDocument(docWrapper.GetStructureDoc());
        reflowSearch.searchIn(this, flowView, pattern);
        reflowSearch.setCallback(searchCallback);
        return true;
    }

    private boolean stepPage(BasePageView docView) {
        // Returns false when no zoom or scroll is under way. Otherwise it is ended, the page is
        // reloaded, and the return value tells the caller the event was used.
        if (!docView.isTransforming()) {
            return false;
        }
        // Requires a non-null view; the transform is ended before the page is reloaded.
        docView.endTransform();
        renderer.reloadPage();
        return true;
    }

    /**
     * Copies crop, scale, content-box mode, offsets and page number from view1 to view2, then
     * moves view2. pageChanged compares page numbers before and after the move: from page 5, a
     * move to 6 gives true, staying at 5 gives false.
     */
    private boolean copyFixedState(FixedPageView view1,
            FixedPageView view2, int direction, boolean forward, RenderFlags result) {
        int cropType = view1.getViewMode();
        float scale = view1.getScale();
        boolean contentBox = view1.isContentBoxMode();
        view2.setViewMode(cropType);
        view2.scaleBy(scale);
        view2.setContentBoxMode(contentBox);
        view2.setScrollOffsetX(view1.getOffsetX());
        view2.setScrollOffsetY(view1.getOffsetY());
        view2.setCurrentPageNo(view1.getCurrentPageNo());

        long oldValue = view2.getCurrentPageNo();
        result.moveResult = view2.moveByDirection(direction, forward);
        result.pageChanged = oldValue != view2.getCurrentPageNo();
        return result.pageChanged;
    }


    /**
     * Opens at the saved page with the saved content-box mode. The saved scale, offsets and crop
     * are restored only when the orientation flag matches; otherwise view mode 4 is applied.
     */
    private DocPageView createFixedView(VolumeView volumeDocwrapper,
            int width, int height) {
        FileHistoryInfo history = getHistoryInfo();
        if (pageCount <= 0) {
            pageCount = docWrapper.GetPageCount();
        }

        ZoomPolicy zoomPolicy = new ZoomPolicy(this);
        FixedPageView docView = new FixedPageView(getContext(), docWrapper,
                pageCount, volumeDocwrapper, width, height, zoomPolicy);
        docView.goToPage(history.lastPageNumber);
        docView.setCurrentPageNo(history.lastPageNumber);
        docView.setContentBoxMode(history.isContentBox);

        // Parsed as (lastFixedScreenOrientation == 2) == isPagingEnabled(). A saved 2 with paging
        // on gives true == true and restores; a saved 1 with paging on gives false == true and
        // falls back to mode 4.
        if (history.lastFixedScreenOrientation == 2 == isPagingEnabled()) {
            docView.scaleBy(history.lastFixedScale);
            docView.setScrollOffsetX(history.lastFixedPageOffsetX);
            docView.setScrollOffsetY(history.lastFixedPageOffsetY);
            docView.setViewMode(history.lastFixedPageCropType);
        } else {
            docView.setViewModeAndApply(4, null);
        }

        // The current page's scale, or lastFixedScale when there is no current page, is applied
        // after the branch above.
        if (renderer.currentPage != null) {
            docView.scaleBy(renderer.currentPage.getScale());
        } else {
            float zoom1 = getHistoryInfo().lastFixedScale;
            docView.scaleBy(zoom1);
        }

        return docView;
    }

    /**
     * Restores the reflow scale, scroll offset, paragraph, element and row count written by
     * saveReadingPosition or saveLocation, using the application context.
     */
    private DocPageView createReflowView(VolumeView volumeDocwrapper,
            int lw, int lh) {
        FileHistoryInfo history = getHistoryInfo();
        DocPageView docView = new ReflowPageView(getContext().getApplicationContext(), docWrapper,
                docWrapper.GetPageCount(), volumeDocwrapper, lw, lh);
        docView.scaleBy(history.lastReflowScale);
        docView.setScrollOffset((double) history.basePosY);
        docView.setParaIndex(history.lastParaIndex);
        docView.setElemIndex(history.lastElemIndex);
        docView.setPageOffset(history.rowCount);
        return docView;
    }

    @Override
    public void refreshPage() {
        BasePageView docView = getCurrentPageView();
        docView.markViewportDirty();
        applyMargins(docView);
        applyMargins(renderer.nextPageView);
        renderer.reloadPage();
    }

    @Override
    public HashMap getReadingData(int pageIndex) {
        PageDataCollector provider = new PageDataCollector();
        HashMap<Integer, ArrayList<BaseData>> dataMap = provider
                .collectDataMap(false);
        Set<Map.Entry<Integer, ArrayList<BaseData>>> entries = dataMap
                .entrySet();
        for (Map.Entry<Integer, ArrayList<BaseData>> entry : entries) {
            Integer pageNo = entry.getKey();
            ArrayList<BaseData> dataList = entry.getValue();
            AbstractReadingDataManager m = getSelectionManager();

            for (BaseData data : dataList) {
                if (isFixedLayout()) {
                    data.setContent(m.getDataTextAt(data, pageNo.intValue(), null));
                } else {
                    data.setContent(m.getDataText(data));
                }
            }
        }
        return dataMap;
    }

    @Override
    public boolean openDocument(String password) {
        docWrapper = DocKernel.openCebxDocWithKey(fileWrapper, password);
        docOpened = docWrapper != null;
        return docOpened;
    }

    @Override
    public boolean search(String keyword) {
        return startSearch(keyword);
    }

    @Override
    public void buildPageViews() {
        Context ctx = getContext();
        boolean fixLayoutTo = isFixedLayout();

        DisplayMetrics dm = new DisplayMetrics();
        dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (autoScroll) {
            h = h - pageIndex;
        }

        viewWidth = w;
        viewHeight = h;

        if (pageScroller2 != null) {
            getContainer().removeView(pageScroller2);
        }
        if (volumeView != null) {
            getContainer().removeView(volumeView);
        }

        if (renderer != null) {
            renderer.recycleBitmaps();
            renderer = null;
            System.gc();
        }

        renderer = new PageController(this, w, h);
        // Set before the pages are initialised at the end of this method.
        renderer.keepPosition = reflowLocked;

        if (fixLayoutTo) {
            switch (SettingsInfo.getInstance().getCommonSettings()
                    .getPageAnimation()) {
            // In fixed mode, animation setting 3 uses a VolumeView with argument 1. Other settings
            // use the ContinuousPagerAdapter with page type 5, starting at item 0.
            case 3:
                volumeView = new VolumeView(ctx, this, w, h, 1);
                volumeView.setController(renderer);
                renderer.setVolumeView(volumeView);
                volumeView.setPages(renderer.currentBitmap,
                        renderer.nextBitmap);
                getContainer().addView(volumeView);
                break;

            default:
                pageScroller2 = new ViewPagerScroll(ctx, this);
                pageScroller2.setSlideVertical(SettingsInfo.getInstance()
                        .getCommonSettings().getSlideEvent()
                        .getSlideVertical());
                renderer.setPagerView(pageScroller2);
                ContinuousPagerAdapter adapter = new ContinuousPagerAdapter(
                        this);
                pageScroller2.setPageType(5);
                pageScroller2.setAdapter(adapter);
                pageScroller2.setController(renderer);
                pageScroller2.setCurrentItem(0);
                pageScroller2.setOffscreenLimit(2);
                pageScroller2.refresh();
                getContainer().addView(pageScroller2);
                break;
            }
        } else {

            switch (SettingsInfo.getInstance().getCommonSettings()
                    .getPageAnimation()) {
            case 3:

                // In reflow mode, setting 3 uses a VolumeView with argument 2 and matrix scaling.
                // Otherwise the FixedPagerAdapter with page type 6 and direction 2 is used.
                volumeView = new VolumeView(ctx, this, w, h, 2);
                volumeView.setController(renderer);
                renderer.setVolumeView(volumeView);
                volumeView.setPages(renderer.currentBitmap,
                        renderer.nextBitmap);
                volumeView.setScaleType(ImageView.ScaleType.MATRIX);
                getContainer().addView(volumeView);
                break;

            default:
                pageScroller2 = new ViewPagerScroll(ctx, this);
                pageScroller2.setSlideVertical(SettingsInfo.getInstance()
                        .getCommonSettings().getSlideEvent()
                        .getSlideVertical());
                renderer.setPagerView(pageScroller2);
                FixedPagerAdapter adapter = new FixedPagerAdapter(
                        this);
                pageScroller2.setPageType(6);
                pageScroller2.setDirection(2);
                pageScroller2.setAdapter(adapter);
                pageScroller2.setCurrentItem(0);
                pageScroller2.setController(renderer);
                pageScroller2.setOffscreenLimit(2);
                pageScroller2.refresh();
                getContainer().addView(pageScroller2);
                break;
            }

        }

        // The first argument is true for reflow mode, as in reloadLayout.
        renderer.initPages(!fixLayoutTo, 2);
        pageChanging = true;
        notifyLayoutChanged();
    }

    @Override
    public void dispose() {
        ReadingDataAccessor.getInstance().saveTo(docWrapper);
        if (searchDialog != null) {
            if (searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
        }
        if (renderer != null) {
            renderer.destroy();
        }
        super.dispose();
    }

    @Override
    public long getPageCount() {
        return docWrapper == null ? 0 : docWrapper.GetPageCount();
    }

    @Override
    public void updateSettings() {
        applySettings();
    }

    @Override
    public void applyThemeTextColor() {
        if (docWrapper != null) {
            CEBXStructureDocWrapper struct = docWrapper.GetStructureDoc();
            if (struct != null) {
                int theme = SettingsInfo.getInstance().getCommonSettings()
                        .getTheme();
                if (theme == R.id.encode_succeeded) {
                    struct.SetUseDocumentFont(0xffffffef);
                    struct.SetTextColor(255, 255, 255, 255);
                } else {
                    struct.SetUseDocumentFont(-1);
                    struct.SetTextColor(255, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public BasePageView getActivePageView() {
        return getCurrentPageView();
    }

    @Override
    public boolean isPageScrollable() {
        DocPageView docView = getCurrentPageView();
        if (docView != null) {
            if (isFixedLayout()) {
                docView.setLocked((PageLockListener) null);
                if (docView.getViewMode() != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSelectionHandleActive() {
        SelectionTool selectionControl = getSelection();
        if (selectionControl != null
                && selectionControl.hasContent()) {
            return selectionControl.updateHandles().isHandle();
        }
        return false;
    }

    @Override
    public boolean isSelectingOrTransforming() {
        SelectionTool selectionControl = getSelection();
        boolean hasContent = selectionControl != null ? selectionControl
                .hasContent() : false;
        if (hasContent) {
            // An active selection is enough, so the check on the view's transform flag is
            // skipped.
            return true;
        }
        BasePageView docView = getCurrentPageView();
        return docView.isTransforming();
    }


    @Override
    public void resetSelection() {
        SelectionTool selectionControl = getSelection();
        if (selectionControl != null) {
            selectionControl.reset();
        }
    }

    @Override
    public GestureOperator getZoomOperator() {
        if (pageAnimator == null) {
            pageAnimator = isFixedLayout() ? new FixedPageZoomOperator(this)
                    : new ReflowPageZoomOperator(this);
            return pageAnimator;
        } else {
            if (isFixedLayout() != (pageAnimator instanceof FixedPageZoomOperator)) {
                pageAnimator = isFixedLayout() ? new FixedPageZoomOperator(this)
                        : new ReflowPageZoomOperator(this);
            }
            return pageAnimator;
        }
    }

    @Override
    public boolean hasText() {
        return true;
    }

    @Override
    public String getSelectedText() {
        SelectionTool selectionControl = getSelection();
        if (selectionControl != null && selectionControl.hasContent()) {
            return selectionControl.getContent().text;
        }
        return getSelectionText();
    }

    @Override
    public int getActivatedAnnotationType() {
        AbstractReadingDataManager m = getSelectionManager();
        int dataType = m == null ? 0 : m.getDataType();
        return dataType;
    }

    @Override
    public void setActivatedAnnotationColor(int color) {
        AbstractReadingDataManager m = getSelectionManager();
        if (m != null) {
            m.updateColor(color);
            refreshPage();
        }
    }

    @Override
    public void updateNote(Note note) {
        AbstractReadingDataManager m = getSelectionManager();
        m.updateData(docWrapper, note);
    }

    @Override
    public boolean scrollPageBy(int dx, int dy) {
        DocPageView docView = getCurrentPageView();
        // Returns false when there is no page view. Otherwise the controller scrolls by dx and dy.
        return docView == null ? false : renderer.scrollByOffset(
                dx, dy);
    }

    @Override
    public boolean handleDoubleTap(Point point) {
        return false;
    }

    @Override
    public boolean getSelectionBounds(Rect rect) {
        return getMarkupBounds(rect);
    }

    @Override
    public boolean playVideoAt(MotionEvent e) {
        synchronized (PageView.LOCK) {
            if (!isFixedLayout()) {

                return false;
            }

            VideoPosterLoader loader = new VideoPosterLoader(getContext());
            FixedPageView fixedView = (FixedPageView) getCurrentPageView();
            CEBXDocWrapper pageDoc = fixedView.getDocument2();
            int pageNo = fixedView.getPageNumber();
            Point point = new Point((int)e.getX(),(int)e.getY());
            if (loader.extractVideo(fixedView.toPagePoint(point),
                    pageDoc, pageNo)) {
                CEBXPageWrapper pageWrapper = pageDoc.GetPage(pageNo);
                if (pageWrapper == null) {
                    return false;
                }
                CEBXGraphicRefEnumeratorWrapper enumratorWrapper = pageWrapper.getPageGraphicRefEnumerator(CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO);
                while(enumratorWrapper.MoveNext()) {
                    CEBXGraphicRefWrapper wrapper = enumratorWrapper.current();
                    CommonRect rect = new CommonRect();
                    wrapper.GetBoundary(rect);
                    Rect videoRect = fixedView.toRect(rect);
                    if(!videoRect.contains((int)e.getX(),(int)e.getY())){
                        continue;
                    }
                    String path = loader.getVideoPath();
                    // A match with no usable file still returns true, so the touch counts as
                    // handled without playback.
                    if (path != null && !path.equals("")
                            && FileUtil.isFileExist(path)) {
                        chmodPath("444", path);
                        playVideo(path);

                        return true;
                    } else {

                        return true;
                    }

                }
            }
            return false;
        }
    }

    @Override
    public void selectAtPoint(Point point) {
        SelectionTool selectionControl = getSelection();
        if (selectionControl != null) {
            setSelectionAnchor(selectionControl);
            boolean selected = selectionControl.moveTo(
                    toDocPoint(point), true);
            if (selected) {

                ReaderTouchHandler.isPageTurning = true;
                refreshViews();
                if (getSelectionCallback() != null) {
                    Rect selectionRect = new Rect();
                    if (selectionControl.getRect(
                            selectionRect, getCurrentPageView())) {
                        if (getSelectionCallback().isMenuShowing()) {
                            getSelectionCallback().hideMenu();
                        }
                        getSelectionCallback().popupMenuOnTextSelected(
                                true);
                        getSelectionCallback().shadeRect(
                                selectionRect.top, selectionRect.bottom);
                    }
                }
            } else {
                selectionControl.reset();

                if (getSelectionCallback() != null) {
                    if (getSelectionCallback().isMenuShowing()) {
                        getSelectionCallback().hideMenu();
                    }
                    getSelectionCallback().popupMenuOnNothingSelected();
                    int y = point.y;
                    getSelectionCallback().shadeRect(y - 1, y + 1);
                    refreshViews();
                }
            }
        }
    }

    @Override
    public void dragSelectionHandle(Point e) {
        if (isSelectionHandleActive()) {
            SelectionTool selectionControl = getSelection();
            if (selectionControl == null) {
                return;
            }
            longPressPending = true;
            FloatPoint docPoint = toDocPoint(e);
            if (docPoint != null) {
                if (selectionControl.drag(docPoint)) {
                    if (getSelectionCallback() != null) {
                        getSelectionCallback().hideMenu();
                    }
                    refreshViews();
                } else {
                    refreshViews();
                }
            }
        }
    }

    /**
     * Same steps as applySettings: hyphenation first, then theme, spacing and fonts.
     */
    public void reapplySettings(boolean openLayoutTo) {
        applyHyphenation();
        applyThemeAndFonts();
    }
}
