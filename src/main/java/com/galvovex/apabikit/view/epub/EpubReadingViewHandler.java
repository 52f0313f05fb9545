/*
 * Drives reading of one EPUB document: it starts the EPUB API, opens the file (through DocKernel
 * when the encryption type is 2), pushes paragraph, font and color settings into the document, and
 * builds a PageController shown through either a VolumeView or a ViewPagerScroll. Reading position
 * goes into the history info on save and is read back when page views are created or the book is
 * divided again. PageIndexManager divides the book in the background and reports through the
 * DividePageUpdater callbacks here. Until updatePageNums runs, page labels show a placeholder and
 * page numbers are unknown. Navigation, search, bookmarks and text selection all act on the
 * renderer's current EpubReflowView.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.catalog.CatalogSource;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Point2;
import com.galvovex.apabikit.domain.doc.ReadPosition;
import com.galvovex.apabikit.domain.doc.cebx.DocHandle;
import com.galvovex.apabikit.domain.doc.cebx.DocKernel;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.PageIndexManager;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.bookmark2.BookmarkCreator;
import com.galvovex.apabikit.view.search.SearchDelegate;
import com.galvovex.apabikit.view.selection.RangeSelection;
import com.galvovex.apabikit.view.gesture.GestureOperator;
import com.galvovex.apabikit.view.gesture.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;

public class EpubReadingViewHandler extends BaseReaderView implements DividePageUpdater {
    private static final String TAG = EpubReadingViewHandler.class.getName();
    /**
     * Created by initDocApi and destroyed in clearCatalog; every document open and close goes
     * through it unless a DRM session owns the document.
     */
    EPUBAPIWrapper apiWrapper = null;
    /**
     * Null until a document is opened; the no-argument openDocument and isOpenSuccessful treat a
     * non-null value as already open.
     */
    private EPUBDocWrapper docWrapper = null;
    private SearchDelegate searchController = null;
    private VolumeView volumeView;
    private ViewPagerScroll pagerScroll = null;
    /**
     * Set once buildPageViews has added either display view to the container.
     */
    private boolean pagerReady = false;
    /**
     * Keeps initDocApi from creating a second wrapper and tells clearCatalog whether there is an
     * API to destroy.
     */
    private boolean apiInitialized = false;
    private GestureOperator zoomOperator = null;
    private int readCount = 0;
    private boolean reflowOnStart = true;
    /**
     * Drawing area in pixels, filled by buildPageViews and read by createInitialPage and
     * dividePage.
     */
    private Point2 screenSize = new Point2();
    /**
     * Set only when a type-2 document was opened through DocKernel; clearCatalog then closes
     * through DocKernel instead of apiWrapper.
     */
    private DocHandle drmSession = null;
    /**
     * These four fields cache the last EPUB layout values applied, so epubSettingsChanged can tell
     * whether a new paragraph style is needed.
     */
    private float lineSpace, paragraphSpace;
    private int align;
    private float indent;
    private RangeSelection selection = null;
    /**
     * True while PageIndexManager is dividing, so getRenderText shows the placeholder instead of
     * numbers.
     */
    private boolean dividing = true;
    protected String bookPath = null;
    /**
     * Total page count reported by the last division; stays 0 until updatePageNums runs.
     */
    private long pageCount = 0;

    /**
     * Builds a page view and restores the reflow scale, paragraph, element and chapter that
     * saveReadingPosition last stored in the history info.
     */
    private EpubPageView createPageView(VolumeView vv, int width, int height) {
        FileHistoryInfo fileHistoryInfo = getHistoryInfo();
        EpubPageView epubPageView = new EpubPageView(this.getContext().getApplicationContext(), docWrapper,
                docWrapper.GetChapterCount(), vv, getSelection(), width, height);
        epubPageView.setZoomValue(fileHistoryInfo.lastReflowScale);
        epubPageView.setParaIndex(fileHistoryInfo.lastParaIndex);
        epubPageView.setElemIndex(fileHistoryInfo.lastElemIndex);
        epubPageView.setChapterNo(fileHistoryInfo.lastChapterNumber);
        return epubPageView;
    }

    private String describePosition(ReadPosition readPosition) {
        String result;
        if (readPosition == null) {
            // A null position gives a fixed error text instead of a title.
            result = "位置信息错误";
        } else {
            PositionData positionData = new PositionData(readPosition.chapterIndex, readPosition.pageIndex, readPosition.charOffset);
            // Marks index as a chapter index, the same flag jumpToPosition reads to use the index
            // directly instead of resolving a global page number.
            positionData.indexIsFixedIndex = true;
            result = this.getPositionTitle(positionData);
        }

        return result;
    }

    private void resolveChapterPosition(int pageNum, RenderPosition position) {
        // PageIndexManager fills position in place; callers then read its chapterNo and pageNo.
        PageIndexManager.getInstance().locatePage(pageNum, position);
    }

    private boolean handleSelectionTap(Point point, SelectionCallback callback) {
        boolean result = false;
        RangeSelection selectionTool = this.getSelection();
        // With no selected content the tap is not consumed and false lets normal tap handling
        // continue.
        if (selectionTool != null && selectionTool.hasContent()) {
            DragTarget target = selectionTool.handlePress(this.toFloatPoint(point), false);
            // A tap that hits neither the selection nor a handle dismisses the selection and its
            // menu.
            if (target.isNothing()) {
                callback.hideMenu();
                selectionTool.reset();
                this.refreshViews();
                result = true;
            } else {
                this.refreshViews();
                // Here isNothing() is false, so this is true: any tap while a selection exists is
                // consumed.
                result = target.isNothing() ^ true;
            }

        }

        return result;
    }

    private boolean initDocApi() {
        boolean ok;
        // Idempotent: after a successful init, later calls return true without building a new
        // wrapper.
        if (!apiInitialized) {
            apiWrapper = new EPUBAPIWrapper();
            String baseDir = this.getBaseDir();
            String workDir = this.getWorkDir();
            String cacheWorkDir = this.getCacheWorkDir();
            apiWrapper.Init(baseDir, workDir, cacheWorkDir);
            // The success flag comes from the wrapper itself, so a failed Init leaves
            // apiInitialized false and the next call tries again.
            apiInitialized = apiWrapper.IsInitialized();
            ok = apiInitialized;
        } else {
            ok = true;
        }
        return ok;
    }

    private boolean openDocument() {
        String filePath = this.getFilePath();
        boolean docOpened = false;
        // An already open document is reused; this never reopens.
        if (docWrapper != null) {
            docOpened = true;
        } else {
            docWrapper = apiWrapper.OpenDoc(filePath);
            // The encryption method is read after OpenDoc, so the plain open has to happen first
            // even for protected files.
            int encryptionType = apiWrapper.getEncryptMethod().getType();
            switch (encryptionType) {
                case 2:
                    // For type 2 the plainly opened handle is closed and replaced by one from
                    // DocKernel.
                    apiWrapper.CloseDoc(docWrapper);
                    docWrapper = null;
                    // The extra info must name an existing file; without it the book is marked
                    // password protected and this returns false.
                    if (this.fileExists(this.getExtraInfo())) {
                        drmSession = DocKernel.openEpubDoc(filePath, this.getExtraInfo(), getCacheWorkDir(), this.getDeviceId());
                        // DocKernel may return some other document type; then docWrapper stays
                        // null and the open fails.
                        if (drmSession.doc instanceof EPUBDocWrapper) {
                            AppLog.debug(TAG, "mDRMAssistant.docWrapper instanceof EPUBDocWrapper");
                            docWrapper = (EPUBDocWrapper) drmSession.doc;
                            docOpened = true;
                        } else {
                            AppLog.info(TAG, "mDRMAssiant.docWrapper not instanceof EPUBDocWrapper");
                        }
                    } else {
                        this.passwordProtected = true;
                        return docOpened;
                    }
                    break;
                case 3:
                    // Type 3 is reported as opened and password protected, whatever OpenDoc
                    // returned.
                    this.passwordProtected = true;
                    docOpened = true;
                    break;
                default:
                    break;
            }
            // Covers the default case: success depends only on OpenDoc having returned a document.
            if (docWrapper != null) {
                docOpened = true;
            }
        }
        return docOpened;
    }

    @Override
    public String fetchTitle() {
        String metaTitle;
        // Needs an open document; docWrapper is not checked for null here.
        CommonDocInfo docInfo = this.docWrapper.GetBookInfo();
        metaTitle = docInfo == null ? null : docInfo.title;
        return metaTitle;
    }

    @Override
    public BasePageView newPageView() {
        return this.createInitialPage();
    }

    @Override
    public void clearCatalog() {
        super.clearCatalog();
        // Teardown happens only if the API was started, so a second call does nothing more than
        // the base class.
        if (this.apiInitialized) {
            if (this.docWrapper != null) {
                // Chapters are cleared before the close, then the handle is closed by whichever
                // side opened it.
                this.docWrapper.ClearAllChapters(false);
                if (drmSession != null && drmSession.hasDrmWrapper()) {
                    DocKernel.closeEpubDoc(drmSession);
                } else {
                    this.apiWrapper.CloseDoc(this.docWrapper);
                }
                this.docWrapper = null;
                drmSession = null;
            }

            // Resetting the flag lets a later initDocApi build a fresh wrapper after Destroy.
            this.apiInitialized = false;
            this.apiWrapper.Destroy();
        }
    }

    @Override
    public int getCurrentPageNo() {
        EpubReflowView pageView = getCurrentPageView();
        // Assumes the current view is present and its render result is a RenderPosition.
        RenderPosition renderResult = (RenderPosition) pageView.getRenderResult();
        int physicalPageNumber = PageIndexManager.getInstance().getPageNumber(renderResult);
        return physicalPageNumber;
    }

    @Override
    public float getReadingProgress() {
        return this.computeProgress();
    }

    @Override
    public boolean isOpenSuccessful() {
        boolean opened = false;
        if (docWrapper == null) {
            try {
                opened = this.openDocument();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            opened = true;
        }
        return opened;
    }

    @Override
    public boolean initReaderData() {
        boolean status = false;
        // The API must be up before the open; settings are applied only after the document exists,
        // since they write into docWrapper.
        this.initDocApi();
        if (this.apiInitialized) {
            if (this.isOpenSuccessful()) {
                this.applyLayoutSettings(this.reflowOnStart);
                status = true;
            }
        } else {
            status = false;
        }

        return status;
    }

    @Override
    public void reloadReadingData() {
    }

    @Override
    protected CatalogSource createCatalogSource(Handler handler) {
        return this.loadCatalogSource();
    }

    @Override
    public MoveResult checkOperation(int moveX, int moveY) {
        // Always reports offset moves as unsupported.
        return MoveResult.E_UNSUPPORTEDOPERATION;
    }

    @Override
    public String getPositionTitle(PositionData position) {
        return super.getPositionTitle(position);
    }

    /**
     * While division is running this shows a placeholder text. Afterwards it shows
     * "current/total", for example "12/340". dividing starts true, updatePageNums clears it, and
     * dividePage sets it again.
     */
    @Override
    public String getRenderText(CxFlowRenderResult renderResult) {
        CharSequence divideText;
        RenderPosition position = (RenderPosition) renderResult;
        if (dividing) {
            divideText = getContext().getResources().getString(R.string.divide_doing);
        } else {
            divideText = PageIndexManager.getInstance().getPageNumber(position) + "/" + pageCount;
        }
        return divideText + "";
    }

    /**
     * Seeds the cached spacing values that epubSettingsChanged compares against. pageIndex holds
     * the status bar height, which buildPageViews subtracts when autoScroll is set.
     */
    @Override
    public void setContainer(ViewGroup group) {
        super.setContainer(group);
        this.lineSpace = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        this.paragraphSpace = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
        // Starts the API early; the later call from initReaderData is then a no-op.
        this.initDocApi();
        this.autoScroll = isUnsupportedDevice(getContext());
        this.pageIndex = getStatusBarHeight(getContext());
    }

    private boolean beginSearch(String keyword) {
        boolean result = false;
        // Null or empty keywords start nothing and return false.
        if (keyword != null && keyword.length() != 0) {
            // One SearchDelegate is created on first search and reused, so searchPrevious,
            // searchNext and closeSearch work on the same search.
            if (searchController == null) {
                searchController = new SearchDelegate();
            }
            EpubReflowView pageView = this.getCurrentPageView();
            this.searchController.search(this, pageView, keyword);
            searchController.setSearchCallback(searchCallback);
            result = true;
        }
        return result;
    }

    @Override
    public void jumpToBookmark(BookmarkRecord bookmark) {
        if (bookmark != null) {
            gotoBookmark(bookmark);
        }
    }

    /**
     * The pager only gets margins outside animation mode 3. In that mode buildPageViews builds a
     * VolumeView and no ViewPagerScroll.
     */
    public void applyPageMargins(BasePageView pageView) {
        // With no margin settings nothing is applied, to the page or to the pager.
        if (SettingsInfo.getInstance() != null && SettingsInfo.getInstance().getPageMarginSettings() != null) {
            int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
            int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
            int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
            int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
            pageView.setMargins(left, right, top, bottom);
            if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != 3) {
                pagerScroll.setMargins(left, right, top, bottom);
            }

        }
    }

    /**
     * Snapshots the current reading position into the history info. createPageView and
     * dividePage read these fields back, so this must run before the view is rebuilt or
     * divided again.
     */
    @Override
    public void saveReadingPosition(boolean paramBoolean) {
        FileHistoryInfo history = this.getHistoryInfo();
        EpubReflowView pageView = this.getCurrentPageView();
        // With no current page view the stored position is left unchanged.
        if (pageView != null) {
            history.lastReflowScale = pageView.getScale();
            history.lastParaIndex = pageView.getParaIndex();
            history.lastElemIndex = pageView.getElemIndex();
            history.lastChapterNumber = pageView.getChapterNo();
            history.lastReadingProcess = this.computeProgress();
        }
    }

    @Override
    public boolean turnPage(int direction, boolean forward) {
        AppLog.info("EPUBReadingViewHandler-flipScreen", "flipScreen");
        // direction is not read; forward true scrolls the renderer to the previous page and false
        // to the next, and the result is always true.
        if (forward) {
            renderer.scrollToPrevPage();
        } else {
            renderer.scrollToNextPage();
        }
        return true;
    }

    @Override
    public boolean handleTouchPoint(Point point) {
        boolean status;
        if (this.hasSelection()) {
            // The menu is toggled before the tap is handled, so a dismissing tap first flips the
            // menu and then hides it.
            this.toggleSelectionMenu(this.getSelectionCallback());
            status = this.handleSelectionTap(point, this.getSelectionCallback());
        } else {
            // Without a selection the tap is left to other handlers and the page-turn flag is
            // cleared.
            ReaderTouchHandler.isPageTurning = false;
            status = false;
        }

        return status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean status = false;

        return status;
    }

    public void reapplyMargins() {
        applyCurrentPageMargins();
    }

    public void applySettings() {
        // Margins are reapplied only when common settings are flagged as changed; the paragraph
        // style, fonts and color are pushed on every call.
        if (SettingsInfo.getInstance().getCommonSettings().isChanges()) {
            this.reapplyMargins();
        }

        this.applyParagraphStyle();
        this.applyCustomFonts();
        this.applyFrontColor();
    }


    public EpubPageView createInitialPage() {
        // Passes no VolumeView; page size comes from screenSize.
        EpubPageView pageView = createPageView(null, screenSize.x, screenSize.y);
        this.applyPageMargins(pageView);
        return pageView;
    }

    @Override
    public BookmarkRecord createBookmark() {
        EpubReflowView pageView = getCurrentPageView();
        // Returns null when there is no current page view.
        return pageView == null ? null : new BookmarkCreator(this).createBookmark(docWrapper, pageView);
    }


    @Override
    protected CatalogSource loadCatalogSource() {
        // Only the outline is passed to the catalog; without an open document there is no catalog.
        return docWrapper != null ?
                CatalogSource.create(null, docWrapper.GetOutline(), null, null, null) : null;
    }

    @Override
    public long getPageCount() {
        return pageCount;
    }

    @Override
    public boolean searchPrevious() {
        boolean searching = false;
        // searchController exists only after beginSearch, so each of these search calls returns
        // false before the first search.
        if (searchController == null) {
            searching = false;
        } else {
            searchController.previous();
            searching = true;
        }
        return searching;
    }

    @Override
    public boolean searchNext() {
        boolean searching = false;
        if (searchController == null) {
            searching = false;
        } else {
            searchController.next();
            searching = true;
        }
        return searching;
    }

    @Override
    public boolean closeSearch() {
        boolean result = false;
        if (searchController == null) {
            result = false;
        } else {
            searchController.confirmClose();
            result = true;
        }
        return result;
    }

    @Override
    public boolean reattachSearch() {
        boolean result = false;
        if (renderer != null && getCurrentPageView() != null) {
            // The page number is read before redraw and put back on the current view afterwards,
            // so the search reattaches to the same page.
            int currentPageNumber = this.getCurrentPageView().getPageNo();
            // Search is reattached only while its UI is showing; the result is still true whenever
            // renderer and view exist.
            if (searchController != null && searchCallback != null && searchCallback.isSearchShowing()) {
                renderer.redraw();
                EpubReflowView pageView = getCurrentPageView();
                pageView.setPageNo(currentPageNumber);
                searchController.attach(this, pageView);
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void applyThemeTextColor() {
        if (docWrapper != null) {
            this.applyFrontColor();
        }
    }

    @Override
    public void updateSettings() {
        this.applySettings();
    }

    @Override
    public BasePageView getActivePageView() {
        return this.getCurrentPageView();
    }

    @Override
    public void refreshPage() {
        EpubReflowView pageView = this.getCurrentPageView();
        // The current view is reloaded and both views get margins before renderer.reloadPage, so
        // reloaded pages use current settings.
        pageView.reload();
        applyPageMargins(renderer.nextPageView);
        applyPageMargins(pageView);
        renderer.reloadPage();
    }

    @Override
    public boolean isPageScrollable() {
        return false;
    }

    private void applyFrontColor() {
        EbARGBColor fontColor = null;
        // One theme id gets an EbARGBColor with all four components at 255; every other theme gets
        // the default-constructed color.
        if (SettingsInfo.getInstance().getCommonSettings().getTheme() == R.id.encode_succeeded) {
            fontColor = new EbARGBColor(255, 255, 255, 255);
        } else {
            fontColor = new EbARGBColor();  //使用默认值
        }
        // Needs an open document; applyThemeTextColor checks for it, applySettings does not.
        docWrapper.UseCustomFrontColor(fontColor);
    }

    private void applyCustomFonts() {
        EbFontCharsets fontCharset = this.buildFontCharsets();
        // When either font is missing nothing is sent, so the document keeps the fonts it already
        // had.
        if (fontCharset != null) {
            this.docWrapper.UseCustomFonts(fontCharset);
        }
    }

    private EbFontCharsets buildFontCharsets() {
        EbFontCharsets fontCharset = null;
        String engFullPath = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
        String cnFullPath = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
        // Both full paths and both extracted file names must be non-empty; the file names become
        // the face names.
        if (engFullPath != null && engFullPath.length() != 0 && cnFullPath != null && cnFullPath.length() != 0) {
            String engFileName = FileUtil.getFileNameByPath(engFullPath);
            String chineseFileName = FileUtil.getFileNameByPath(cnFullPath);

            if (engFileName != null && engFileName.length() != 0 &&
                    chineseFileName != null && chineseFileName.length() != 0) {
                // Both fonts are registered before the charset names them; the registration
                // results are not checked.
                this.registerFont(engFileName, engFullPath);
                this.registerFont(chineseFileName, cnFullPath);
                fontCharset = new EbFontCharsets();
                fontCharset.SetChineseFont(chineseFileName);    //中文字体
                fontCharset.SetEnglishFont(engFileName);    //英文字体
            }
        }
        return fontCharset;
    }

    private void applyParagraphStyle() {
        // When no value differs from the cache, no style is sent; the first call after
        // setContainer also compares indent and align against their defaults of 0.
        if (this.epubSettingsChanged()) {
            EbParagraphStyle paragraphStyle = null;
            float paragraphSpace = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
            paragraphStyle = new EbParagraphStyle();
            // customOption is a sum of flags: 2 for paragraph gap, 1 for line gap, 4 for indent, 8
            // for align. With paragraph space 0, line space 1.2, indent 0 and align 1 it becomes 0
            // + 1 + 8 = 9.
            if (paragraphSpace <= 0) {
                paragraphStyle.customOption = 0;
            } else {
                paragraphStyle.customOption = paragraphStyle.customOption + 2;
            }
            float lineSpace = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
            if (lineSpace > 0) {
                //行间距不为0
                paragraphStyle.customOption = paragraphStyle.customOption + 1;
            }
            float indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
            if (indent > 0) {  //缩进
                paragraphStyle.customOption = paragraphStyle.customOption + 4;
            }
            int align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
            if (align > 0) {
                //对齐
                paragraphStyle.customOption = paragraphStyle.customOption + 8;
            }

            paragraphStyle.lineGap = lineSpace;  //行间距
            paragraphStyle.paragraphGap = paragraphSpace;//段间距
            paragraphStyle.align = align;
            paragraphStyle.indent = indent;  //缩进

            docWrapper.UseCustompParagraphStyle(paragraphStyle);
        }
    }

    private boolean epubSettingsChanged() {
        boolean bChanged = true;
        // float values are compared exactly; any difference counts as a change.
        if (this.indent == SettingsInfo.getInstance().getEPUBSettings().getIndent()
                && this.align == SettingsInfo.getInstance().getEPUBSettings().getAlign()
                && this.paragraphSpace == SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace()
                && this.lineSpace == SettingsInfo.getInstance().getEPUBSettings().getLineSpace()) {
            bChanged = false;
        } else {
            // The cache is updated as part of the check, so calling this twice without a settings
            // change returns true, then false.
            this.indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
            this.align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
            this.paragraphSpace = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
            this.lineSpace = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        }
        return bChanged;
    }

    @Override
    public void clearSelection() {
        SelectionTool selectionTool = this.getSelection();
        if (selectionTool != null) {
            selectionTool.reset();
        }
    }

    public EpubReflowView getCurrentPageView() {
        EpubReflowView epubReflowView;
        if (renderer == null) {
            epubReflowView = null;
        } else {
            // Assumes every page view the renderer holds is an EpubReflowView.
            epubReflowView = (EpubReflowView) renderer.getCurrentPageView();
        }
        return epubReflowView;
    }


    public void applyCurrentPageMargins() {
        if (renderer != null && renderer.getCurrentPageView() != null) {
            applyPageMargins(renderer.getCurrentPageView());
        }
    }

    @Override
    public String getRenderTitle(CxFlowRenderResult renderResult) {
        String pageTitle = "";
        // Runs while holding the shared EpubReflowView lock, so no other code holding that lock
        // runs during the description.
        synchronized (EpubReflowView.lock) {
            pageTitle = describeRenderResult(renderResult);
        }
        return pageTitle;
    }


    @Override
    public void jumpToPosition(PositionData position) {
        RenderPosition renderPosition = new RenderPosition();
        // A fixed index is a chapter number and opens at page 1; otherwise the index is a global
        // page number resolved through PageIndexManager.
        if (position.indexIsFixedIndex) {
            renderPosition.chapterNo = position.index;
            renderPosition.pageNo = 1;
        } else {
            this.resolveChapterPosition(position.index, renderPosition);
        }

        renderer.scrollBy(renderPosition.chapterNo, renderPosition.pageNo);
    }

    @Override
    public boolean scrollPageBy(int dx, int dy) {
        BasePageView pageView = getCurrentPageView();
        // Returns false when there is no page view to scroll.
        return pageView == null ? false : pageView.scrollContentBy(dx, dy);
    }

    @Override
    public boolean onPointPress(Point point) {
        return false;
    }

    @Override
    public boolean getSelectionBounds(Rect rect) {
        return this.getMarkupBounds(rect);
    }


    @Override
    public void dragSelectionHandle(Point point) {
        // Drags only while a handle is active; a touch elsewhere does nothing here.
        if (this.isSelectionHandleActive()) {
            RangeSelection selectionTool = this.getSelection();
            if (selectionTool != null) {
                FloatPoint docPoint = this.toFloatPoint(point);
                if (docPoint != null) {
                    boolean ret = selectionTool.drag(docPoint);
                    // Either way the views are redrawn; a successful drag also hides the menu so
                    // it does not stay on the old range.
                    if (!ret) {
                        this.refreshViews();
                    } else {
                        if (this.getSelectionCallback() != null) {
                            this.getSelectionCallback().hideMenu();
                        }

                        this.refreshViews();
                    }
                }
            }
        }
    }

    @Override
    public boolean isSelectionHandleActive() {
        boolean handleActive = false;
        RangeSelection selectionTool = this.getSelection();
        if (selectionTool != null && selectionTool.hasContent()) {
            // updateHandles reports what lies under the current press; only a handle counts as
            // active.
            DragTarget target = selectionTool.updateHandles();
            if (target.isHandle()) {
                handleActive = true;
            }
        }
        return handleActive;
    }

    @Override
    public void seekTo(int pageNum) {
        RenderPosition position = new RenderPosition();
        // Global page number to chapter and page, then the renderer scrolls there.
        this.resolveChapterPosition(pageNum, position);
        renderer.scrollBy(position.chapterNo, position.pageNo);
    }

    @Override
    public void dispose() {
        // Releases the shared page index before the renderer is destroyed, then the dialog is
        // dismissed and dropped.
        PageIndexManager.release();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = null;
        if (renderer != null) {
            renderer.destroy();
        }
        super.dispose();
    }

    @Override
    public void timeTips(int tips) {

    }

    @Override
    public void showProgress(long offset) {
    }

    @Override
    public void onDivideStart() {

    }

    @Override
    public void updateProgress(int progress, int status) { //进度

        // Division progress is passed straight on to the outer updater.
        this.dividePageUpdater.updateProgress(progress, status);
    }

    @Override
    public void updatePageNums(int pagesums) {
        // Storing the total and clearing dividing switch getRenderText from the placeholder to
        // current/total.
        pageCount = pagesums;
        dividing = false;
        this.dividePageUpdater.updatePageNums(pagesums);
        if (renderer != null) {
            // Once the page map is complete, the renderer reapplies the reflow position.
            renderer.applyReflowPosition();
        }
    }

    @Override
    public void onDivideFalied() {

    }

    @Override
    public void onCancle() {

    }


    private String describeRenderResult(CxFlowRenderResult renderResult) {
        RenderPosition result = (RenderPosition) renderResult;
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterIndex = result.chapterNo;
        // Chapter 0 gets progress 0; other chapters use the render result's reflowScale as
        // progress.
        if (readPosition.chapterIndex == 0) {
            readPosition.progress = 0.0F;
        } else {
            readPosition.progress = result.reflowScale;
        }

        return this.describePosition(readPosition);
    }

    private FloatPoint toFloatPoint(Point point) {
        BasePageView pageView = getCurrentPageView();
        // Converts screen to page coordinates; null when there is no page view.
        return pageView == null ? null : pageView.toPagePoint(point);
    }

    private boolean fileExists(String path) {
        // A null path counts as missing.
        return path == null ? false : new File(path).exists();
    }

    private void prepareLayout() {
    }

    @Override
    public GestureOperator getZoomOperator() {
        // Created once and reused for every later zoom gesture.
        if (zoomOperator == null) {
            zoomOperator = new ReflowPageZoomOperator(this);
        }
        return zoomOperator;
    }

    private float computeProgress() {
        EpubReflowView pageView = getCurrentPageView();
        // Progress is 0 when no page view exists.
        return pageView != null ? pageView.getProgress() : 0.0F;
    }

    public void applyLayoutSettings(boolean paramBoolean) {
        // The argument is not read; this is the same as applySettings.
        this.applySettings();
    }


    /**
     * Opens the document with a second argument. On success that argument is kept as bookPath,
     * which dividePage passes on to division.
     */
    @Override
    public boolean openDocument(String password) {
        // Unlike the no-argument openDocument, this replaces docWrapper even when one is already
        // open.
        docWrapper = apiWrapper.OpenDoc(this.getFilePath(), password);
        boolean ret;
        if (docWrapper == null) {
            ret = false;
        } else {
            ret = true;
            bookPath = password;
        }
        return ret;
    }


    private void refreshViews() {
        // The current page view is invalidated directly and the renderer's page view through
        // postInvalidate.
        this.getCurrentPageView().invalidate();
        this.renderer.getPageView().postInvalidate();
    }

    private boolean hasSelection() {
        RangeSelection selectionTool = this.getSelection();
        return selectionTool == null ? false : selectionTool.hasContent();
    }

    private RangeSelection getSelection() {
        // Created on first use and reused, so this never returns null.
        if (selection == null) {
            selection = new RangeSelection();
        }
        return selection;
    }

    private void toggleSelectionMenu(SelectionCallback callback) {
        // A showing menu is hidden; otherwise it is shown and, if the selection has a rectangle on
        // the current page, placed there.
        if (callback.isMenuShowing()) {
            callback.hideMenu();
        } else {
            callback.popupMenuOnTextSelected(true);
            RangeSelection selectionTool = this.getSelection();
            if (selectionTool != null) {
                Rect rect = new Rect();
                if (selectionTool.getRect(rect, this.getCurrentPageView())) {
                    callback.setMenuPosition(rect);
                }
            }
        }

    }


    private boolean gotoBookmark(BookmarkRecord bookmark) {
        if (this.getCurrentPageView() == null) {
            return false;
        } else {
            // The bookmark's index is used as the chapter number; its paragraph and element
            // indices form the reflow position.
            int chapterNo = bookmark.getIndex();
            CommonReflowPosition flowPosition = new CommonReflowPosition(bookmark.getParaIndex(), bookmark.getElemIndex());
            renderer.setReflowPosition(chapterNo, flowPosition);
            return true;
        }
    }

    private boolean registerFont(String fontName, String fontPath) {
        CEBXFileWrapper fileWrapper = new CEBXFileWrapper();
        boolean ret = false;
        // Empty or null name or path returns false without registering; each call uses a new
        // CEBXFileWrapper.
        if (fontPath == null || fontPath.length() == 0 || fontName == null || fontName.length() == 0) {
            ret = false;
        } else {
            ret = fileWrapper.RegisterFontFaceName(fontName, fontPath);
            ret = !ret;
        }
        return ret;
    }


    @Override
    public boolean hasText() {
        return true;
    }

    @Override
    public String getSelectedText() {
        String selectedText = "";
        RangeSelection selectionTool = this.getSelection();
        // Returns an empty string when nothing is selected.
        if (selectionTool != null && selectionTool.hasContent()) {
            selectedText = selectionTool.getContent().text;
        }
        return selectedText;
    }


    @Override
    public boolean search(String keyword) {
        return this.beginSearch(keyword);
    }

    /**
     * Rebuilds the page views at screen size. It must run before createInitialPage and
     * dividePage, which read screenSize.
     */
    @Override
    public void buildPageViews() {
        Context context = this.getContext();
        this.prepareLayout();
        int displayWidth;
        int displayHeight;
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        // On devices where autoScroll is set the status bar height saved in pageIndex is
        // subtracted, e.g. 1920 - 72 = 1848 pixels.
        if (autoScroll) {
            displayHeight = displayHeight - pageIndex;
        }
        screenSize.x = displayWidth;
        screenSize.y = displayHeight;
        this.getContainer().removeAllViews();
        // The old renderer's bitmaps are recycled and it is dropped before a new one is made at
        // the new size.
        if (renderer != null) {
            renderer.recycleBitmaps();
            renderer = null;
        }
        renderer = new PageController(this, displayWidth, displayHeight);
        switch (SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
            case 3:   //仿真
                // Mode 3 draws through a VolumeView that takes the renderer's current and next
                // bitmaps after initPages has created them.
                volumeView = new VolumeView(context, this, displayWidth, displayHeight, 2);
                renderer.setVolumeView(volumeView);
                renderer.initPages(true, 4);
                volumeView.setController(renderer);
                volumeView.setPages(renderer.currentBitmap, renderer.nextBitmap);
                pagerReady = true;
                getContainer().addView(volumeView);
                break;
            default:
                // Every other mode uses a ViewPagerScroll whose adapter builds each page from
                // newPageView, starting at item 0.
                pagerScroll = new ViewPagerScroll(context, this);
                pagerScroll.setSlideVertical(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
                renderer.setPagerView(pagerScroll);
                FixedPageAdapter pagerAdapter = new FixedPageAdapter(this);
                // Keeps up to 6 pages offscreen and 4 cached.
                pagerScroll.setOffscreenLimit(6);
                pagerScroll.setCachedPageCount(4);
                pagerScroll.setAdapter(pagerAdapter);
                pagerScroll.setCurrentItem(0);
                pagerScroll.setController(renderer);
                pagerScroll.setTouchMode(2);
                renderer.initPages(true, 4);
                pagerScroll.refresh();
                pagerReady = true;
                getContainer().addView(pagerScroll);
                break;
        }
        // The theme is applied after the new view is in the container.
        applyTheme();

    }


    @Override
    public void dividePage(boolean divideAll) {
        // Setting dividing first makes page labels show the placeholder until updatePageNums.
        dividing = true;
        this.dividePageUpdater.onDivideStart();
        // The position is saved first so the history scale read next is the current one.
        this.saveReadingPosition(false);
        FileHistoryInfo history = this.getHistoryInfo();
        float reflowScale = history.lastReflowScale;
        DisplayMetrics dm = new DisplayMetrics();
        dm = this.getContext().getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // This handler is the updater, so progress and the page total come back through
        // updateProgress and updatePageNums.
        PageIndexManager pageIndexManager = PageIndexManager.getInstance(4);
        pageIndexManager.setPageUpdater(this);
        // Divides at the screenSize set by buildPageViews and the display density, passing
        // bookPath from openDocument(String).
        pageIndexManager.startEpubPagination(this.screenSize.x, this.screenSize.y, reflowScale, densityDpi, divideAll,
                this.getBaseDir(), this.getWorkDir(), this.getCacheWorkDir(), this.getPageInfoDir(), this.getFilePath(), this.bookPath);
    }

    @Override
    protected int toPageIndex(int pageNum) {
        RenderPosition position = new RenderPosition();
        // Only the chapter part of the resolved position is returned.
        this.resolveChapterPosition(pageNum, position);
        return position.chapterNo;
    }

}
