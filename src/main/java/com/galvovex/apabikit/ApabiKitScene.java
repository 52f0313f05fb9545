/*
 * Wraps a DocumentFacade built for a parent view group and document type, giving the reading
 * screen one entry point for opening, paging, searching, catalog loading, annotations, settings
 * and history. Nearly every method first checks whether the facade is still held: if it is, the
 * call is forwarded, and if not, a fixed default is returned without touching anything. Many
 * boolean methods report only that the facade existed, not whether its operation worked. The type
 * given to create is kept for updateSetting, and static destroy releases the facade, after which
 * the scene is inert.
 */
package com.galvovex.apabikit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabikit.core.DocumentFacade;
import com.galvovex.apabikit.def.APABIKIT_CROPS_TYPE;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitAnnotationInfo;
import com.galvovex.apabikit.def.ApabiKitCropsInfo;
import com.galvovex.apabikit.def.ApabiKitPageInfo;
import com.galvovex.apabikit.def.ApabiKitPositionInfo;
import com.galvovex.apabikit.def.ApabiKitRect;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.HashMap;

/**
 * 该接口负责Apabi文档阅读场景操作，可在指定视图中打开并显示文档。<br>
 * <p>
 * <b>注意：</b>只能通过create获取，不能手动创建；每次退出时请注意用destroy销毁该对象
 * 
 *         大部分接口有返回值，场景未初始化时返回默认值
 * 
 */
public class ApabiKitScene {

    /**
     * 内部文档处理对象
     */
    private DocumentFacade facade;
    /**
     * Set once at creation and never changed by open or openSecurity; only updateSetting reads it,
     * passing it to applySettings.
     */
    private APABIKIT_DOC_TYPE docType;

    /**
     * 构造方法
     */
    private ApabiKitScene(DocumentFacade facade, APABIKIT_DOC_TYPE docType) {
        // Only create calls this, and only with a non-null facade. facade is set here and cleared
        // only in destroy, so null means destroyed.
        this.facade = facade;
        this.docType = docType;
    }

    /**
     * 创建ApabiKitScene实例对象
     * @return ApabiKitScene实例对象,有可能为null
     */
    public static ApabiKitScene create(Context context, ViewGroup parent, APABIKIT_DOC_TYPE type) {
        DocumentFacade facade = DocumentFacade.create(context, parent, type);
        // A failed facade build means no scene object is made at all, so the caller gets null
        // instead of an inert scene.
        if (facade == null) {
            return null;
        } else {
            return new ApabiKitScene(facade, type);
        }
    }

    /**
     * Clearing facade makes a second destroy a no-op. Every later call then returns its
     * uninitialized default: false, null, 0, true for isStoped, -1 for
     * getTypeOfActivatedAnnotation, or UNINITIALIZE for the open methods.
     */
    private void destroy() {
        if (facade != null) {
            facade.release();
            facade = null;
        }
    }

    /**
     * 销毁ApabiKitScene实例对象，释放相关资源
     */
    public static void destroy(ApabiKitScene inst) {
        // inst must not be null. Calling this twice on the same instance is harmless because the
        // private destroy checks facade first.
        inst.destroy();
    }

    public void addBookMark() {

    }

    /**
     * 创建书签信息
     */
    public BookmarkRecord createBookMarkInfo() {
        // Null comes back when the scene is destroyed; otherwise the record is whatever the facade
        // reports as its current bookmark.
        if (facade == null) {
            return null;
        } else {
            return facade.getCurrentBookmark();
        }
    }

    public void deleteBookMark(int index) {

    }

    public void editingBookMarkOldTitle(String title, int pageTag) {

    }

    /**
     * 删除条划线
     * @param dl 条划线信息
     */
    public boolean deleteDeleteLine(DeleteLine dl) {
        // The facade's own removal result is passed through, so false means either the scene is
        // destroyed or the facade refused the removal.
        if (facade == null) {
            return false;
        } else {
            return facade.removeDeleteLine(dl);
        }
    }

    /**
     * 删除高亮
     * @param hl 高亮信息
     */
    public boolean deleteHighlight(Highlight hl) {
        if (facade == null) {
            return false;
        } else {
            return facade.removeHighlight(hl);
        }
    }

    /**
     * 删除笔记
     * @param note 笔记信息
     */
    public boolean deleteNote(Note note) {
        // Unlike the highlight, underline and delete-line removals, the facade gives no result
        // here, so true only means the facade was present.
        if (facade == null) {
            return false;
        } else {
            facade.deleteNote(note);
            return true;
        }
    }

    /**
     * 删除划线
     * @param ul 划线信息
     */
    public boolean deleteUnderLine(UnderLine ul) {
        if (facade == null) {
            return false;
        } else {
            return facade.removeUnderLine(ul);
        }
    }

    /**
     * 全部删除条划线
     */
    public void deleteAllDeletelines() {
        // Returns nothing, so on a destroyed scene the call is silently dropped and the caller
        // cannot tell.
        if (facade != null) {
            facade.deleteAllDeleteLines();
        }
    }

    /**
     * 全部删除高亮
     */
    public void deleteAllHighlights() {
        if (facade != null) {
            facade.deleteAllHighlights();
        }
    }

    /**
     * 全部删除笔记
     */
    public void deleteAllNotes() {
        if (facade != null) {
            facade.deleteAllNotes();
        }
    }

    /**
     * 全部删除划线
     */
    public void deleteAllUnderlines() {
        if (facade != null) {
            facade.deleteAllUnderLines();
        }
    }

    /**
     * 删除标注
     */
    public boolean deleteAnnotation() {
        // Takes no argument, so the facade decides what is removed; true only confirms the scene
        // was alive.
        if (facade == null) {
            return false;
        } else {
            facade.deleteAnnotation();
            return true;
        }
    }

    /**
     * 存为条划线
     */
    public boolean storeAsDeleteline() {
        // Like storeAsHighlight and storeAsUnderline, this returns true whenever the facade exists
        // and does not report whether anything was stored.
        if (facade == null) {
            return false;
        } else {
            facade.storeAsDeleteLine();
            return true;
        }
    }

    /**
     * 存为高亮
     */
    public boolean storeAsHighlight() {
        if (facade == null) {
            return false;
        } else {
            facade.storeAsHighlight();
            return true;
        }
    }

    /**
     * 存为下划线
     */
    public boolean storeAsUnderline() {
        if (facade == null) {
            return false;
        } else {
            facade.storeAsUnderLine();
            return true;
        }
    }

    /**
     * The facade's result is returned as is; false also covers a destroyed scene.
     */
    public boolean switchFlow() {
        if (facade == null) {
            return false;
        }
        return facade.switchFlow();
    }

    /**
     * 切换翻页动画
     */
    public boolean switchTurnPageAnimation() {
        // True whenever the facade exists, since the facade call returns nothing.
        if (facade == null) {
            return false;
        } else {
            facade.switchTurnPageAnimation();
            return true;
        }
    }

    /**
     * 初始化阅读器数据
     */
    public boolean initReaderData() {
        // False means either a destroyed scene or the facade's own failure to set up reader data.
        if (facade == null) {
            return false;
        } else {
            return facade.initReaderData();
        }
    }

    /**
     * 获取用于显示的标题
     */
    public String getCaptionForShowing() {
        // Backed by the facade's display name, which is a separate query from getFileTitle.
        if (facade == null) {
            return null;
        } else {
            return facade.getDisplayName();
        }
    }

    /**
     * 获取当前选中的文字
     */
    public String getCurSelectedText() {
        if (facade == null) {
            return null;
        } else {
            return facade.getSelectedText();
        }
    }

    /**
     * 获取阅读数据
     */
    public HashMap getReadingData(int pageTag) {
        // The map is keyed and filled by the facade for the given page tag; null when destroyed.
        if (facade == null) {
            return null;
        } else {
            return facade.getReadingData(pageTag);
        }
    }

    /**
     * 默认 DOC_REFLOW
     */
    public APABIKIT_DOC_STRATEGY getDocStrategy() {
        // A constant that never consults the facade, so it answers DOC_REFLOW even after destroy;
        // isFixedType gives the facade's actual strategy.
        return APABIKIT_DOC_STRATEGY.DOC_REFLOW;
    }

    /**
     * 获取文档排版策略
     */
    public APABIKIT_DOC_STRATEGY isFixedType() {
        // Returns the strategy enum rather than a flag; null when destroyed.
        if (facade == null) {
            return null;
        } else {
            return facade.getDocumentStrategy();
        }
    }

    /**
     * 获取目录信息
     */
    public CatalogData getCatalog() {
        if (facade == null) {
            return null;
        } else {
            return facade.getCatalog();
        }
    }

    /**
     * 获取指定位置所在章节的标题
     */
    public String getChapterTitle(PositionData position) {
        if (facade == null) {
            return null;
        } else {
            // Uses the facade's label for the position as the chapter title.
            return facade.getPositionLabel(position);
        }
    }

    /**
     * 获取文档标题
     */
    public String getFileTitle() {
        if (facade == null) {
            return null;
        } else {
            return facade.getFileTitle();
        }
    }

    /**
     * 查询字符串
     * 返回false表示未初始化或查询字符串为空
     * @param string 需要查询的字符串
     */
    public boolean startSearchInBook(String string) {
        // Empty or null text is rejected here before the facade is reached: "" returns false,
        // while "abc" starts the search and returns true at once, before any hit is known. Hits
        // are then stepped with searchNext and searchPrevious and ended with closeSearch.
        if (facade == null || string == null || string.length() == 0) {
            return false;
        } else {
            facade.startSearch(string);
            return true;
        }
    }

    /**
     * 下一个检索条件命中位置
     */
    public boolean searchNext() {
        if (facade == null) {
            return false;
        } else {
            // Passes the facade's answer through, so false also arises when there is no further
            // hit or the scene is destroyed.
            return facade.searchNext();
        }
    }

    /**
     * 上一个检索条件命中位置
     */
    public boolean searchPrevious() {
        if (facade == null) {
            return false;
        } else {
            return facade.searchPrevious();
        }
    }

    /**
     * 设置选择文本回调函数
     * @param callback 选择文本回调函数
     */
    public boolean setSelectionCallBack(SelectionCallback callback) {
        if (facade == null) {
            return false;
        } else {
            // Unlike setSearchCallback, a null callback is not filtered out and is handed to the
            // facade.
            return facade.setSelectionCallback(callback);
        }
    }

    /**
     * 设置检索回调函数
     * @param callback 检索回调函数
     */
    public boolean setSearchCallback(SearchCallback callback) {
        // A null callback returns false without reaching the facade.
        if (facade != null && callback != null) {
            return facade.setSearchCallback(callback);
        }
        return false;
    }

    /**
     * 开始获取目录
     * @param callback 目录回调函数
     */
    public boolean startCatalogTask(CatalogCallback callback) {
        if (facade == null) {
            return false;
        } else {
            // True only means loadCatalog was requested; the callback is passed on without a null
            // check.
            facade.loadCatalog(callback);
            return true;
        }
    }

    /**
     * 开始获取目录
     */
    public boolean startCatalogTask() {
        if (facade == null) {
            return false;
        } else {
            // The no-argument form calls rebuildCatalog rather than loadCatalog, so no callback is
            // attached.
            facade.rebuildCatalog();
            return true;
        }
    }

    /**
     * 取消目录任务
     */
    public boolean cancleCatalogTask() {
        if (facade == null) {
            return false;
        } else {
            // True whenever the facade exists, whether or not a catalog task was running.
            facade.cancelCatalogTask();
            return true;
        }
    }

    /**
     * 关闭检索
     */
    public boolean closeSearch() {
        if (facade == null) {
            return false;
        } else {
            return facade.closeSearch();
        }
    }

    /**
     * 是否有重排信息
     */
    public boolean hasReflowInfo() {
        if (facade == null) {
            return false;
        } else {
            return facade.hasReflowInfo();
        }
    }

    /**
     * 初始化并刷新视图
     */
    public boolean initAndRefreshView() {
        if (facade == null) {
            return false;
        } else {
            // Maps to refreshPage, while refreshView maps to redraw, so the two methods trigger
            // different facade operations.
            return facade.refreshPage();
        }
    }

    /**
     * 刷新视图
     */
    public boolean refreshView() {
        if (facade == null) {
            return false;
        } else {
            return facade.redraw();
        }
    }

    /**
     * 取得当前页码
     */
    public int getCurPageNo() {
        if (facade == null) {
            return 0;
        } else {
            // 0 is returned when destroyed, the same default as getPageCount.
            return facade.getCurrentPage();
        }
    }

    /**
     * 获取总页数
     */
    public int getPageCount() {
        if (facade == null) {
            return 0;
        } else {
            return facade.getPageCount();
        }
    }

    public ApabiKitRect getPageRect(int pageNo, APABIKIT_CROPS_TYPE value) {
        return null;
    }

    /**
     * 系统时间变化时调用
     */
    public boolean onTimeChanged() {
        if (facade == null) {
            return false;
        } else {
            // Forwards the notice and returns the facade's result; false when destroyed.
            return facade.onTimeChanged();
        }
    }

    public boolean videoClose() {
        if (facade == null) {
            return false;
        } else {
            return facade.closeVideo();
        }
    }

    public void setCropsInfo(ApabiKitCropsInfo cropsInfo) {

    }

    /**
     * 等待阅读数据保存完成
     */
    public boolean waitReadingDataSaving() {
        // Returns the facade's result; false when destroyed.
        if (facade == null) {
            return false;
        } else {
            return facade.waitReadingDataSaving();
        }
    }

    public boolean onBatChanged(float param) {
        if (facade == null) {
            return false;
        } else {
            // The float level is passed on unchecked; no range is enforced here.
            return facade.setBatteryLevel(param);
        }
    }

    public boolean updateTheme() {
        if (facade == null) {
            return false;
        } else {
            return facade.updateTheme();
        }
    }

    public boolean updateSetting(ApabiKitSettings settings) {
        if (facade == null) {
            return false;
        } else {
            // Always pairs the settings with the type stored at creation, even if a later open
            // named a different type.
            return facade.applySettings(settings, docType);
        }
    }

    /**
     * 获取阅读历史记录
     */
    public FileHistoryInfo getHistoryRecord() {
        if (facade == null) {
            return null;
        } else {
            return facade.getFileHistory();
        }
    }

    public boolean setHistoryRecord(FileHistoryInfo record) {
        if (facade == null) {
            return false;
        } else {
            // The record is forwarded without a null check, and the facade's result decides the
            // return value.
            return facade.restoreHistory(record);
        }
    }

    public boolean updateNote(Note note) {
        if (facade == null) {
            return false;
        } else {
            // True whenever the facade exists, since the facade call returns nothing.
            facade.updateNote(note);
            return true;
        }
    }

    /**
     * 设置当前激活标注的颜色
     */
    public boolean setColorOfActivatedAnnotation(int color) {
        if (facade == null) {
            return false;
        } else {
            // The colour int is forwarded unchecked.
            facade.setActivatedAnnotationColor(color);
            return true;
        }
    }

    public void setSharedEnabled(boolean param) {

    }

    public int getViewDegree() {
        if (facade == null) {
            return 0;
        } else {
            // The value comes from the facade's screen light state; 0 when destroyed.
            return facade.getScreenLightState();
        }
    }

    /**
     * 创建笔记
     */
    public Note createNote() {
        if (facade == null) {
            return null;
        } else {
            return facade.createNote();
        }
    }

    /**
     * 放大
     */
    public boolean onZoomIn() {
        if (facade == null) {
            return false;
        } else {
            return facade.zoomIn();
        }
    }

    public boolean onZoomOut() {
        if (facade == null) {
            return false;
        } else {
            return facade.zoomOut();
        }
    }

    public int getTypeOfActivatedAnnotation() {
        if (facade == null) {
            return -1;
        } else {
            // -1 is the destroyed default.
            return facade.getActivatedAnnotationType();
        }
    }

    public boolean getIsAnnotation() {
        if (facade == null) {
            return false;
        } else {
            // Returns the facade's annotation-supported flag; false when destroyed.
            return facade.isAnnotationSupported();
        }
    }

    public float getPercent(ApabiKitPositionInfo posInfo){
        return 0;
    }

    public Bitmap getPageImage(int index, ApabiKitRect crops) {
        return null;
    }

    public void getPosfromPagesInfo(ApabiKitPageInfo pageInfo, ApabiKitPositionInfo posInfo) {

    }

    public void getPosfromPercent(float value, ApabiKitPositionInfo posInfo) {

    }

    /**
     * 翻页
     * @param gap 页的间隔
     * @param dir 前进或后退标志
     */
    public boolean flipScreen(int gap, boolean dir) {
        if (facade == null) {
            return false;
        } else {
            // Gap and direction go to the facade unchanged, and its result is returned.
            return facade.flipScreen(gap, dir);
        }
    }

    /**
     * 分页
     */
    public boolean dividePage(boolean flag) {
        if (facade == null) {
            return false;
        } else {
            // Passes the flag through and returns the facade's result.
            return facade.dividePage(flag);
        }
    }

    /**
     * 设置分页界面更新对象
     * @param divide 分页界面更新对象
     */
    public boolean setDividePageUIUpdater(DividePageUpdater divide) {
        if (facade == null) {
            return false;
        } else {
            // The updater is forwarded without a null check.
            return facade.setDividePageUpdater(divide);
        }
    }

    public boolean cancleDividePage() {
        if (facade == null) {
            return false;
        } else {
            // True whenever the facade exists, whether or not paging was in progress.
            facade.cancelDividePage();
            return true;
        }
    }

    public View getAnnotationsView() {
        return null;
    }

    /**
     * Unlike the static destroy, facade is not cleared here, so the other methods still reach the
     * facade afterwards instead of returning defaults.
     */
    public boolean onDestroy() {
        if (facade == null) {
            return false;
        } else {
            return facade.dispose();
        }
    }

    public boolean showContenBox() {
        if (facade == null) {
            return false;
        } else {
            // Calls the facade's toggleContentBox and returns its result.
            return facade.toggleContentBox();
        }
    }

    public void annMenuItem() {

    }

    public void updateView() {

    }

    public boolean loadFromFile() {
        if (facade == null) {
            return false;
        } else {
            // Takes no file argument and reloads the facade's view; true only means the facade was
            // present.
            facade.reloadView();
            return true;
        }
    }

    public View getApabiKitView() {
        return null;
    }

    public void setApabiKitViewFrame(ApabiKitRect rect) {

    }

    public void clearTextSelector() {
        if (facade != null) {
            // Silently does nothing once the scene is destroyed.
            facade.clearSelection();
        }
    }

    /**
     * 跳转到指定数据对应的位置
     */
    public boolean gotoPage(BaseData data) {
        if (facade == null) {
            return false;
        } else {
            // The BaseData and bookmark overloads return true whenever the facade exists, while
            // the PositionData overload returns the facade's jump result.
            facade.jumpToData(data);
            return true;
        }
    }

    /**
     * 跳转到指定位置
     * @param position 位置信息
     */
    public boolean gotoPage(PositionData position) {
        if (facade == null) {
            return false;
        } else {
            return facade.jumpToPosition(position);
        }
    }

    public boolean gotoPage(BookmarkRecord historyRecord) {
        if (facade == null) {
            return false;
        } else {
            // True whenever the facade exists; the record is passed without a null check.
            facade.jumpToBookmark(historyRecord);
            return true;
        }
    }

    public void saveExtentionData(byte[] data) {

    }

    public void startGenerateCatalog() {

    }

    public void getAnnotationfromPage(int pageNo, ApabiKitAnnotationInfo annotationInfo) {

    }

    public void getCurrentPosition(ApabiKitPositionInfo posInfo) {

    }

    public void searchingFor(ApabiKitPositionInfo posInfo) {

    }

    public void gotoPosition(ApabiKitPositionInfo posInfo) {

    }

    public void setAnnotationEnabled(boolean enabled) {

    }

    public void setSearchingEnabled(boolean enabled) {

    }

    public void setSelectionEnabled(boolean enabled) {

    }

    public void getBookMarks(ApabiKitAnnotationInfo annotationInfo) {

    }

    public String getSelectText() {
        return null;
    }

    public float getPercent() {
        if (facade == null) {
            return 0.0F;
        } else {
            // The no-argument form reads reading progress from the facade; 0.0F when destroyed.
            return facade.getReadingProgress();
        }
    }

    public void stopSearching() {

    }

    public void highlightMenuItem() {

    }

    public void noteMenuItem() {

    }

    public void underlineMenuItem() {

    }

    public void copyTextMenuItem() {

    }

    public void crosslineMenuItem() {

    }

    public void selectAllTextItem() {

    }

    public void backMainMenuItem() {

    }

    public void highlightPosition(ApabiKitPositionInfo posInfo) {

    }

    public byte[] getExtentionData() {
        return null;
    }

    public void startProcessPagesBreak() {

    }

    public void cancleProcessPagesBreak() {

    }

    public boolean canSwitchStrategy() {
        return false;
    }

    public void switchStrategy() {

    }

    public void setDoubleTapZoomInEnabled(boolean enabled) {

    }

    public void setCopyEnabled(boolean enabled) {

    }

    public void cancelGenerateCatalog() {

    }

    public boolean isStoped() {
        if (facade == null) {
            // Here the destroyed default is true, the opposite of most boolean methods; otherwise
            // the facade's first-draw flag is returned.
            return true;
        } else {
            return facade.isFirstDraw();
        }
    }

    public boolean setVolumeViewMenuShowed(boolean flag) {
        if (facade == null) {
            return false;
        } else {
            // Maps the flag to the facade's volume-view suspension and returns true whenever the
            // facade exists.
            facade.setVolumeViewSuspended(flag);
            return true;
        }
    }

    public boolean switchThemeBackground(int theme) {
        if (facade == null) {
            return false;
        } else {
            // The theme int is forwarded, and the facade's result is returned.
            return facade.switchThemeBackground(theme);
        }
    }

    public boolean selectAll() {
        if (facade == null) {
            return false;
        } else {
            // True whenever the facade exists, since the facade call returns nothing.
            facade.selectAll();
            return true;
        }
    }

    public void setDocStrategy(APABIKIT_DOC_STRATEGY strategy) {

    }

    public void setApabiKitDelegate(ApabiKitSceneDelegate delegate) {
        // A null delegate is ignored, so an earlier delegate cannot be cleared through this
        // method.
        if (facade != null && delegate != null) {
            facade.setSceneDelegate(delegate);
        }
    }

    public APABIKIT_DOC_OPEN_RETURN open(String filePath, String fileName, APABIKIT_DOC_TYPE type) {
        // Path and name go to the facade as separate arguments, and the type given here does not
        // replace the stored creation type.
        if (facade == null) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
        } else {
            return facade.openDocument(filePath, fileName, type);
        }
    }

    public APABIKIT_DOC_OPEN_RETURN openSecurity(String filePath, String pwd, APABIKIT_DOC_TYPE type) {
        // Same as open, but with a password; UNINITIALIZE when destroyed.
        if (facade == null) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
        } else {
            return facade.openWithPassword(filePath, pwd, type);
        }
    }

    public void close() {
        // Closes through the facade but keeps it, unlike destroy, so later calls still reach the
        // facade.
        if (facade != null) {
            facade.close();
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are dropped once the scene is destroyed.
        if (facade != null) {
            facade.onConfigurationChanged(newConfig);
        }
    }


    public void updateViewWithoutDrawing() {

    }
}
