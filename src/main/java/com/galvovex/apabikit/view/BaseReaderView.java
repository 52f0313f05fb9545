/*
 * Abstract base for a document reader view: it keeps file paths, directories, callbacks and view
 * state, and leaves opening, searching, paging and page-view building to subclasses. The page
 * renderer and the catalog tree with its flattened list are static, so every instance shares them.
 * Methods such as seekTo, zoomIn and jumpToBookmark call the renderer without a null check, so
 * they rely on one being present. Touch input goes through dispatchTouch into a lazily built
 * multi-touch responder and an image zoom handler. Catalog data is filled either synchronously by
 * rebuildCatalog or asynchronously by a CatalogTask from loadCatalog, and getPositionTitle maps a
 * position to its nearest preceding catalog entry.
 */
package com.galvovex.apabikit.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabikit.catalog.CatalogSource;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.gesture.GestureOperator;
import com.galvovex.apabikit.view.gesture.ImageZoomHandler;
import com.galvovex.apabikit.view.gesture.MultiPointTouchResponder;
import com.galvovex.apabikit.view.gesture.TouchResponder;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseReaderView {
    private Context context;
    protected ViewGroup container;//阅读器最底容器
    private ReaderTouchHandler gestureHandler = null;
    private TouchResponder pageScroller = null;
    private ImageZoomHandler touchHandler = null;
    protected String filePath;
    /**
     * Static, so a catalog loaded by one reader instance is seen by every other, and clearCatalog
     * empties it for all of them.
     */
    static CatalogData catalogData = null;//电子书目录
    /**
     * Holds PositionHolder entries flattened in pre-order by collectCatalogEntries, which
     * findCatalogEntry scans from the end.
     */
    static ArrayList catalogList = null;//目录线性链
    protected int pageIndex;
    protected boolean autoScroll;
    // 分屏相关
    public DividePageUpdater dividePageUpdater;
    protected boolean ready;
    private String bookTitle;//书籍标题
    private String pageInfoDir;
    private String workDir;//工作目录
    private String baseDir;//资源根目录
    private String cacheWorkDir;//缓存工作目录
    private String extraInfo;//扩展信息
    private String fileName;

    private SelectionCallback selectionCallback;
    protected SearchCallback searchCallback;
    private String deviceId;
    protected FileHistoryInfo historyInfo;

    /**
     * Static and shared across instances; closeRenderer and dispose null it for every reader at
     * once.
     */
    protected static PageController renderer;//渲染内核渲染器，用来加载渲染某一页
    protected ViewPagerScroll viewPager;//滑动更多内容或是滑动下一页
    CatalogTask catalogTask;//目录加载task
    public ProgressDialog progressDialog;
    private boolean locked = false;//锁定翻页
    protected int viewWidth;//页面视图宽
    protected int viewHeight;//页面视图高
    protected boolean passwordProtected = false;//文档需要密码
    protected Dialog searchDialog;
	/**
	 * Compared with the first character of Build.VERSION.RELEASE in isUnsupportedDevice.
	 */
	private char minSdkChar = '4';

    public static PageController getRenderer() {
        return renderer;
    }

    /**
     * 获取电子书标题
     */
    public abstract String fetchTitle();

    /**
     * 获取显示用的名称，没有标题时使用文件名
     *
     */
    public String getDisplayName() {
        // The fetched title is cached in fileName, so a non-null title is fetched only once; a
        // null result leaves the field null and the title is fetched again on the next call.
        if (fileName == null) {
            fileName = fetchTitle();
        }
        String name;
        if (fileName != null && fileName.length() != 0) {
            name = getShortTitle(fileName);
        } else if (filePath != null && filePath.length() != 0) {
            fileName = FileUtil.getFileNameByPath(filePath);
            name = getShortTitle(fileName);
        } else {
            // Neither a title nor a path gives an empty string, never null.
            name = "";
        }
        return name;
    }

    /**
     * 循环等待阅读数据保存完毕
     *
     * @return 返回是否等到保存完毕
     */
    public boolean waitReadingDataSaved() {
        // Polls the shared accessor every 100 ms and blocks the calling thread until it reports
        // synced, so it must not run on the UI thread while a save is pending.
        while (!ReadingDataAccessor.getInstance().isSynced()) {
            try {
                AppLog.log("OpenCEBXTask", "waiting", "wait for work done.");
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 获取导航视图 子类重写
     */
    public BasePageView newPageView() {
        return null;
    }

    /**
     * 渲染器和文档都已存在时刷新视图
     */
    public boolean refreshIfLoaded() {
        // A reload only happens when both the shared renderer and an active page view exist;
        // otherwise nothing changes.
        if (renderer != null) {
            BasePageView view = getActivePageView();
            if (view != null) {
                reloadView();
            }
        }
        return false;
    }

    public View getRendererView() {
        return renderer.getPageView();
    }

    public void onPrepare() {

    }

    /**
     * 清除内存中缓存的目录. The subclasses also close the document.
     */
    public void clearCatalog() {
        catalogData = null;
        catalogList = null;
    }

    public void dividePage(final boolean divideAll) {
    }

    /**
     * 获取当前页号
     *
     * @return 当前页号
     */
    public int getCurrentPageNo() {
        BasePageView view = getActivePageView();
        // Needs an active page view; a null from getActivePageView makes this throw a
        // NullPointerException.
        return (int) view.getCurrentPageNo();
    }

    /*
	 * 获取当前页 @return 当前页号
	 */
    public int getActivatedAnnotationType() {
        return 0;
    }

    public abstract boolean hasText();

    public abstract boolean openDocument(String pwd);

    public abstract BasePageView getActivePageView();

    public float getReadingProgress() {
        return 0;
    }

    /*
	 * 是否锁定翻页
	 */
    public boolean isLocked() {
        return locked;
    }

    public boolean isVerticalSlide() {
        return SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == 3;
    }

    protected String getShortTitle(String pageTitle) {
        return truncateTitle(pageTitle, "...");
    }

    /**
     * 把字符串截成总有的最大长度.
     *
     * @param title     标题字符串
     * @param extention 扩展
     * @return 标题字符串
     */
    protected static String truncateTitle(String title, String extention) {
        int fullTitleLength = title.length();
        // The byte count from the platform default charset exceeds the char count only when some
        // character needs more than one byte, which marks the title as wide text with a tighter
        // limit.
        if (title.getBytes().length > fullTitleLength) {//中文，双字节
            // For example, a 20-character wide title becomes its first 5 characters, the extension
            // and its last 5, so 13 characters with "...".
            if (fullTitleLength > 12) {
                title = title.substring(0, 5) + extention
                        + title.substring(fullTitleLength - 5);
            }
        } else {//英文，单字节
            // For example, a 30-character single-byte title becomes 11 + 3 + 11 = 25 characters
            // with "..."; titles of 24 or fewer are returned unchanged.
            if (fullTitleLength > 24) {
                title = title.substring(0, 11) + extention
                        + title.substring(fullTitleLength - 11);
            }
        }
        return title;
    }

    public boolean isSelectionHandleActive() {
        return false;
    }

    public boolean isSelectingOrTransforming() {
        return false;
    }

    /**
     * 获得电子书全路径
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public HashMap getReadingData(int pageNo) {
        return null;
    }

    /**
     * 从后往前查找页号不大于index的目录项
     */
    private PositionHolder findCatalogEntry(int index,
                                            ArrayList catalogedPostions) {
        // Scanning backwards returns the last entry whose index is not above the target. With
        // entries at 0, 5 and 12 and target 7, entry 12 is skipped and entry 5 returned; a target
        // below the first entry gives null.
        for (int i = catalogedPostions.size() - 1; i >= 0; i--) {
            PositionHolder position = (PositionHolder) catalogedPostions.get(i);
            // Entries without a position are skipped and cannot match.
            if (position == null || position.getPosition() == null) {
                continue;
            }
            if (position.getPosition().index <= index) {
                return position;
            }
        }
        return null;
    }

    /**
     * 初始化多点触摸手势组件
     */
    private void initPageScroller() {
        // The responder is rebuilt when it is missing or has lost its detector; the gesture
        // handler is made first because the responder is built around it.
        if (pageScroller == null || !pageScroller.hasDetector()) {
            ensureGestureHandler();
            pageScroller = new MultiPointTouchResponder(gestureHandler, this);

            if (touchHandler == null)
                touchHandler = new ImageZoomHandler();
        }
    }

    /*
	 * 刷新视图
	 */
    public void reloadView() {
        // The old renderer is closed and the page views are rebuilt from scratch before
        // reattachSearch runs.
        closeRenderer();
        buildPageViews();
        reattachSearch();
    }

    public FileHistoryInfo getHistoryInfo() {
        return historyInfo;
    }

    public boolean isFixedLayout() {
        return false;
    }

    public boolean isBookOpen() {
        return ready;
    }

    /**
     * 重新载入阅读数据，子类重写
     */
    public void reloadReadingData() {
    }

    protected boolean isPagingEnabled() {
        return false;
    }

    /*
	 * 跳转到指点位置
	 * @param position 指点位置
	 */
    public void jumpToPosition(PositionData position) {
        renderer.setPageNumber(position.index);
    }

    public ViewGroup getContainer() {
        return container;
    }

    protected abstract CatalogSource loadCatalogSource();

    /**
     * 重新加载目录
     */
    public void rebuildCatalog() {
        CatalogSource loader = loadCatalogSource();
        if (loader != null) {
            // Both static fields are replaced; a null source leaves the previous catalog in place.
            catalogData = loader.getCatalog();
            catalogList = new ArrayList();
            // The list starts empty each time, so entries from an earlier catalog do not linger.
            collectCatalogEntries(catalogData, catalogList);
        }
    }

    /**
     * 取消目录加载Task
     *
     */
    public void cancelCatalogTask() {
        if (catalogTask == null || catalogTask.running)
            return;

        catalogTask.start();
    }

    /**
     * 是否已经完成加载
     */
    public boolean isReady() {
        return ready;
    }

    public void applyTheme() {
        // Fixed-layout documents keep their own background and skip the theme.
        if (!isFixedLayout()) {
            renderer.setBackground(SettingsInfo.getInstance().getCommonSettings().getTheme());
        }
    }

    /**
     * 把位置序号转换成页号，子类重写
     */
    protected int toPageIndex(int pageIndex) {
        return pageIndex;
    }

    protected String getWorkDir() {
        return workDir;
    }

    public void zoomOut() {
        renderer.zoomOut();
    }

    /**
     * 获取指定位置所在目录项的标题
     *
     * @param data 位置数据
     * @return 目录标题
     */
    public String getPositionTitle(PositionData data) {
        if (data == null || catalogData == null || catalogList == null) {
            return "";
        }
        // The caller's PositionData is changed in place: its index is converted through
        // toPageIndex once, and the flag stops a second conversion on later calls.
        if (data.indexIsFixedIndex == false) {
            data.indexIsFixedIndex = true;
            data.index = toPageIndex(data.index);
        }

        // Uses the flattened list, so nesting depth does not matter; the deepest entry starting at
        // or before the page wins.
        PositionHolder position = findCatalogEntry(data.index, catalogList);
        if (position == null) {
            return "";
        }
        return position.getTitle();
    }

    public void zoomIn() {
        renderer.zoomIn();
    }

    /*
     * 获取上下文
     * @return 窗体上下文
     */
    public Context getContext() {
        return context;
    }

    /*
     * 跳到下一个检索命中位置
     * @return 是否有进行中的检索
     */
    public abstract boolean searchNext();

    public void jumpToData(BaseData data) {

    }

    public boolean hasReflowInfo() {
        return false;
    }

    public void loadCatalog(CatalogCallback callback) {
        // Each call makes a new task, replacing the field that cancelCatalogTask looks at.
        catalogTask = new CatalogTask(this);
        catalogTask.setCallback(callback);
        // The task's handler is passed in, so the source can post its results back through the
        // task.
        CatalogSource loader = createCatalogSource(catalogTask.getHandler());
        // With no source the task is created but never executed.
        if (loader == null) {
            return;
        }
        catalogTask.setSource(loader);
        catalogTask.execute();
    }

    public boolean closeVideo() {
        return false;
    }

    /**
     * 设置分页调整更新对象
     */
    public void setDividePageUpdater(DividePageUpdater dividePageUpdater) {
        this.dividePageUpdater = dividePageUpdater;
    }

    /**
     * 设置电子书历史记录
     *
     */
    public void setHistoryInfo(FileHistoryInfo historyInfo) {
        this.historyInfo = historyInfo;
    }

    protected abstract CatalogSource createCatalogSource(Handler handler);

    /**
     * 获取资源根目录
     *
     * @return 资源根目录
     */
    protected String getBaseDir() {
        return baseDir;
    }

    public MoveResult checkOperation(int direction, int pageIndex) {
        return MoveResult.E_UNSUPPORTEDOPERATION;
    }

    /**
     * 获取缓存工作目录
     *
     * @return 缓存工作目录
     */
    protected String getCacheWorkDir() {
        return cacheWorkDir;
    }

    private void closeRenderer() {
        // The pager's children are removed and it is hidden before the renderer is dropped.
        if (viewPager != null) {
            viewPager.release();
            hideViewGroup(viewPager);
        }
        if (renderer != null) {
            // Loading is paused before the static reference is cleared, so work in progress stops
            // rather than running against a view that is being replaced.
            renderer.pauseLoading();
            renderer = null;
        }
    }

    private void hideViewGroup(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.GONE);
    }

    public String getPageInfoDir() {
        return pageInfoDir;
    }

    protected Boolean isUnsupportedDevice(Context context) {
        // Calls getDeviceId through the telephony service; the result is true only when no device
        // id is returned and the first character of the release string sorts below minSdkChar.
        TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = phoneManager.getDeviceId();
        if (null == deviceId) {
            String release = Build.VERSION.RELEASE;
            if (release.charAt(0) < minSdkChar) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过反射读取系统状态栏高度，失败时返回0
     */
    protected int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            // Reads the hidden framework dimension by reflection, creating an instance only to
            // read the field value as a resource id.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
            height = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            // Any failure along the reflection path leaves the height at 0.
            e.printStackTrace();
        }
        return height;
    }

    public String getRenderText(CxFlowRenderResult renderResult) {
        return "";
    }

    public String getRenderTitle(CxFlowRenderResult renderResult) {
        return "";
    }

    public boolean playVideoAt(MotionEvent e) {
        return false;
    }

    public void deleteNote(Note note) {

    }

    public void updateNote(Note note) {

    }

    /*
	 * 设置上下文
	 * @param context activity窗体上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /*
	 * 布局调整
	 * @param newConfig 布局属性
     */
    public void onConfigChanged(Configuration newConfig) {
        // Cached touch areas are cleared first, since they were computed for the old
        // configuration.
        if (gestureHandler != null) {
            gestureHandler.clearAreas();
        }

        // The page views are rebuilt only when a document is shown.
        if (renderer != null) {
            BasePageView view = getActivePageView();
            if (view != null) {
                reloadView();
            }
        }
    }

    /*
	 * 设置阅读器的最外层容器
	 * @param container 最外层容器
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public abstract void buildPageViews();

    protected void onCatalogTaskStart() {
    }

    protected void onCatalogTaskFinish() {
    }

    public abstract boolean searchPrevious();

    /*
	 * 跳转到指点页
	 * @param page 指点页号
     */
    public void seekTo(int page) {
        renderer.setPageNumber(page);
    }

    /**
     * 设置搜寻对话框对象
     *
     */
    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    public void showSearch(boolean show) {
        if (searchCallback != null) {
            searchCallback.showSearch(show);
        }
    }

    public boolean isFirstPage() {
        // Null-safe, unlike the navigation methods: with no renderer it reports false.
        return renderer != null && renderer.isFirstPage();
    }

    public String getPageText() {
        return null;
    }

    public abstract long getPageCount();

    private void ensureTouchHandler() {
        if (touchHandler == null)
            touchHandler = new ImageZoomHandler();
    }

    public abstract void applyThemeTextColor();

    public abstract void refreshPage();

    public abstract void updateSettings();

    public abstract void clearSelection();

    public void setThemeBackground(int theme) {
        if (!isFixedLayout()) {
            renderer.setBackground(theme);
        }
    }

    public abstract boolean search(String keyword);

    /**
     * 设置是否锁定翻页
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /*
	 * 清除渲染器
     */
    public void dispose() {
        // Clears the shared static renderer, affecting every reader instance.
        renderer = null;
    }

    public Note createNote() {
        return null;
    }

    /**
     * 分发触摸事件给手势组件
     *
     * @param ev 触摸事件
     */
    public void dispatchTouch(MotionEvent ev) {
        // Both handlers are created on first use, so the first touch event can arrive before any
        // setup call.
        initPageScroller();
        ensureTouchHandler();
        // Each event goes to the scroller first and then to the zoom handler; both see every
        // event, whatever the first one does with it.
        pageScroller.onTouchEvent(ev);
        touchHandler.onTouch(ev);
    }

    public void setPageInfoDir(String pageInfoDir) {
        this.pageInfoDir = pageInfoDir;
    }

    public void setDirectories(String workDir, String baseDir, String cacheWorkDir) {
        this.workDir = workDir;
        this.baseDir = baseDir;
        this.cacheWorkDir = cacheWorkDir;
    }

    public void setBlankLineStrategy(int strategy) {
    }

    public void onPageLoaded(int pageIndex) {
    }

    public void setLineGap(float lineGap) {

    }

    public void setParagraphSpace(float paragraphSpace) {

    }

    public abstract boolean reattachSearch();

    /**
     * 设置扩展信息
     *
     * @param extraInfo 扩展信息
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 获取扩展信息
     */
    protected String getExtraInfo() {
        return extraInfo;
    }

    protected String getBookTitle() {
        return bookTitle;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    public abstract boolean onTouchEvent(MotionEvent ev);

    public void saveHighlight() {
    }

    public void onSelectionStart() {
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public SelectionCallback getSelectionCallback() {
        return selectionCallback;
    }

    public boolean isPageScrollable() {
        return false;
    }

    public GestureOperator getZoomOperator() {
        return null;
    }

    public boolean isAnnotationSupported() {
        return false;
    }

    public void setAnnoMode(boolean enabled) {
    }

    public boolean handleAction(int action, boolean enabled) {
        return false;
    }

    public boolean onSelDown(int x, int y) {
        return false;
    }

    public void onDialogShowed() {
    }

    public void onDialogDismissed() {
    }

    public void onSelectionEnd() {
    }

    public void onSelectionPause() {
    }

    public void onSelectionResume() {
    }

    public boolean isLastPage() {
        return renderer != null && renderer.isLastPage();
    }

    public boolean onPointPress(Point point) {
        return false;
    }

    public boolean onPointMove(Point point) {
        return false;
    }

    public void dragSelectionHandle(Point point) {
    }

    public void onPointCancel(Point point) {
    }

    public boolean onRegionSelected(Rect rect) {
        return false;
    }

    public boolean onRegionChanged(Rect rect) {
        return false;
    }

    /**
     * 跳转到书签
     *
     * @param record 书签
     */
    public void jumpToBookmark(BookmarkRecord record) {
        renderer.setPageNumber(record.getIndex());
    }

    public abstract BookmarkRecord createBookmark();

    public void onLongPress() {
    }

    public boolean isSearchShowing() {
        return searchCallback == null ? false : searchCallback.isSearchShowing();

    }

    public void onReady() {
    }

    public CatalogData getCatalog() {
        return catalogData;
    }

    void collectCatalogEntries(CatalogData catalog,
                                       ArrayList catalogedPostions) {
        // A null catalog, null list or a catalog without children adds nothing; the root itself
        // never becomes an entry.
        if (catalog == null || catalogedPostions == null || !catalog.hasChildren()) {
            return;
        }
        // Pre-order flattening: a root with children A (holding A1, A2) and B yields A, A1, A2, B,
        // matching reading order when indices ascend.
        for (CatalogData sub : catalog.getChildren()) {
            if (sub != null) {
                PositionHolder entry = new PositionHolder();
                entry.setPosition(sub.getPosition());
                entry.setTitle(sub.getTitle());
                catalogedPostions.add(entry);
                if (sub.hasChildren()) {
                    collectCatalogEntries(sub, catalogedPostions);
                }
            }
        }
    }

    /**
     * 打开文档，成功返回 true，子类重写
     */
    public boolean isOpenSuccessful() {
        return false;
    }

    public boolean isSecurityFailed() {
        return passwordProtected;
    }

    /**
     * 初始化文档并应用设置，子类重写
     */
    public boolean initReaderData() {
        return false;
    }

    /**
     * 重绘当前显示的页面
     */
    public void redraw() {
        // postInvalidate is used, so redraw can be called from a non-UI thread.
        if (renderer != null && renderer.getPageView() != null) {
            renderer.getPageView().postInvalidate();
        }
    }

    /**
     * 页面布局重建完成
     */
    protected void notifyLayoutChanged() {
        // Sets the flag that both isReady and isBookOpen report.
        ready = true;
    }

    public void setActivatedAnnotationColor(int color) {
    }

    public void saveReadingPosition(boolean enabled) {
    }

    public void switchFlow() {
    }

    public void toggleContentBox() {
    }

    public void cancelDividePage() {
    }

    public String getSelectedText() {
        return null;
    }

    public void saveDeleteLine() {
    }

    public void saveUnderLine() {
    }

    public void resetSelection() {
    }

    public void deleteAnnotation() {
    }

    public void selectAll() {
    }

    public boolean closeSearch() {
        return false;
    }

    public boolean turnPage(int direction, boolean forward) {
        return false;
    }

    public boolean handleTouchPoint(Point point) {
        return false;
    }

    public boolean getSelectionBounds(Rect rect) {
        return false;
    }

    public boolean getMarkupBounds(Rect rect) {
        return false;
    }

    public boolean scrollPageBy(int dx, int dy) {
        return false;
    }

    public boolean handleDoubleTap(Point point) {
        return false;
    }

    public void selectAtPoint(Point point) {
    }

    private void ensureGestureHandler() {
        if (gestureHandler == null) {
            // The handler is given this view as its listener, so gesture results call back into
            // this reader.
            gestureHandler = new ReaderTouchHandler();
            gestureHandler.setListener(this);
        }
    }
}
