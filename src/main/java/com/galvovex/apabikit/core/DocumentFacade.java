package com.galvovex.apabikit.core;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.galvovex.apabikit.ApabiKitSceneDelegate;
import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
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
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.cebx.CebxHandler;
import com.galvovex.apabikit.view.epub.EpubReadingViewHandler;
import com.galvovex.apabikit.view.fixedflow2.PdfReaderView;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.txt.TxtReader;

import java.util.HashMap;

/**
 * Wraps one BaseReaderView. The reader is null only after release(), because create() never builds
 * a facade around a null reader. So each method checks for null and returns false, null, 0, -1 or
 * UNINITIALIZE instead of throwing.
 */
public class DocumentFacade {

	private BaseReaderView reader;

	private DocumentFacade(BaseReaderView reader) {
		this.reader = reader;
	}

	/**
	 * Returns null, not a facade, when the manager is not ready, when context or container is
	 * null, or when type is none of the four handled cases. A null type throws
	 * NullPointerException from the enum switch.
	 */
	public static DocumentFacade create(Context context, ViewGroup container, APABIKIT_DOC_TYPE type){
		BaseReaderView reader = null;
		if(ApabiKitManager.getInstance().isReady() && context != null && container != null){
			switch(type){
			case APABIKIT_DOC_TYPE_CEBX: reader = new CebxHandler(); break;
			case APABIKIT_DOC_TYPE_TXT: reader = new TxtReader(); break;
			case APABIKIT_DOC_TYPE_PDF: reader = new PdfReaderView(); break;
			case APABIKIT_DOC_TYPE_EPUB: reader = new EpubReadingViewHandler(); break;
			default: reader = null;
			}

			if(reader != null){
				// These values are read from the ApabiKitManager singleton once, at creation. The
				// reader keeps whatever the manager held at that moment.
				reader.setMetaInfo(ApabiKitManager.getInstance().getWorkDir(),
						ApabiKitManager.getInstance().getBaseDir(), ApabiKitManager.getInstance().getCacheWorkDir());
				reader.setContext(context);

				reader.setBookName(ApabiKitManager.getInstance().getPageInfoDir());
				reader.setLastQuery(ApabiKitManager.getInstance().getDeviceId());
				reader.setContainer(container);
			}
		}

		// The constructor is private, so this is the only way a facade gets made, and it always
		// starts with a non-null reader.
		return reader == null ? null: new DocumentFacade(reader);

	}

	public void onStartup(){

	}

	/**
	 * Works on the ReadingDataAccessor singleton, not on this reader. It has no null check and
	 * still runs after release().
	 */
	public void pauseCebx() {
		ReadingDataAccessor.getInstance().clearDeleteLines();
	}

	public void resumeCebx() {
		ReadingDataAccessor.getInstance().clearUnderLines();
	}

	public void releaseCebx() {
		ReadingDataAccessor.getInstance().clearNotes();
	}

	/**
	 * the delegate is ignored
	 * @param delegate
	 */
	public void setSceneDelegate(ApabiKitSceneDelegate delegate){

	}

	/**
	 * if the reader is rendering
	 * @return true if the reader is rendering,otherwise false
	 */
	public boolean isRendering() {
		// Returns false after release().
		return reader == null ? false : reader.waitUntilReady();
	}

	/**
	 * set the zoom of reader
	 * @param scale
	 * @return true if set zoom scale successfully,otherwise false
	 */
	public boolean setZoom(float scale) {
		BaseReaderView.getRenderer();
		// This static field is written before the null checks below, so it keeps the new scale
		// even when false is returned.
		PageController.scaleRatio = scale;

		// The renderer comes from a static accessor, not from this reader, so it is checked on its
		// own as well as the reader.
		if(reader == null || BaseReaderView.getRenderer() == null)
			return false;
		BaseReaderView.getRenderer().setPageScale(scale);
		return true;
	}

	/**
	 * get the count of pages 
	 * @return the count of pages 
	 */
	public int getPageCount(){
		return reader == null ? 0 : (int)reader.getCurrentOffset();
	}

	/**
	 * get current page index
	 * @return the current page index or 0 if the reader is not initialized
	 */
	public int getCurrentPage(){
		return reader == null ? 0 : reader.getPageCount();
	}

	public String getFileName(){
		return reader == null ? null : reader.getDisplayName();
	}

	public float getZoom(){
		// Returns 0 after release().
		return reader == null ? 0 : reader.getZoomLevel();
	}

	/**
	 * set the page option 
	 * @return true success ,otherwise false
	 */
	public boolean setPageOption(int option, boolean enabled) {
		if(reader == null)
			return false;
		reader.handleWheel(option, enabled);
		return true;
	}

	/**
	 * apply a new setting to the setting of the page
	 * @param settings
	 * @return true if apply the settings successfully,otherwise false
	 */
	public boolean applySettings(ApabiKitSettings settings, APABIKIT_DOC_TYPE fileType) {
		if(reader == null)
			return false;
		// The shared settings are updated before the reader is touched. A false return therefore
		// means nothing was applied, not even the settings.
		SettingsInfo.getInstance().updateSettingInfo(settings, fileType);
		reader.previousPage();
		return true;
	}

	public int getOrientation(){
		// Returns -1 after release().
		return reader == null ? -1 : reader.getCurrentPageIndex();
	}
	/**
	 * set the file path of the doc which to be opened
	 * @param filePath
	 * @return true if set file successfully ,otherwise false
	 */
	public boolean setFilePath(String filePath) {
		// Null and empty paths are turned away here and never reach the reader.
		if(reader == null || filePath ==null || filePath.length() ==0)
			return false;
		reader.verifyPassword(filePath);
		return true;
	}

	public boolean addBaseData(BaseData data){
		if(reader == null)
			return false;

		reader.onDataLoaded(data);
		return true;
	}

	/**
	 *  set the catalog callback
	 * @param callback
	 */
	public boolean setCatalogCallback(CatalogCallback callback){
		if(reader == null || callback == null)
			return false;

		reader.loadCatalog(callback);
		return true;
	}

	public boolean addDeleteLine(DeleteLine data){
		// The accessor's result is passed straight through. There is no reader check, so this can
		// return true after release().
		return ReadingDataAccessor.getInstance().removeDeleteLine(data);
	}

	public boolean setDividePageUpdater(DividePageUpdater callback) {
		if(reader == null )
			return false;
		reader.setDividePageUpdater(callback);
		return true;
	}

	public boolean restoreHistory(FileHistoryInfo fileHistoryInfo) {
		if(reader == null || fileHistoryInfo == null)
			return false;

		reader.setHistoryInfo(fileHistoryInfo);
		return true;
	}

	public boolean addHighlight(Highlight data){
		// The accessor's result is passed straight through, with no reader check.
		return ReadingDataAccessor.getInstance().removeHighlight(data);
	}

	public boolean addNote(Note data){
		if(reader == null || data == null)
			return false;

		reader.onNoteChanged(data);
		return true;
	}

	public boolean jumpToPosition(PositionData positionData){
		if(reader == null || positionData == null)
			return false;
		reader.jumpToPosition(positionData);
		return true;
	}

	public boolean setSearchCallback(SearchCallback callback) {
		if(reader == null  || callback == null)
			return false;
		reader.setSearchCallback(callback);
		return true;
	}

	public boolean setSelectionCallback(SelectionCallback callback) {
		if(reader == null )
			return false;
		reader.setSelectionCallback(callback);
		return true;
	}

	public boolean addUnderLine(UnderLine data){
		// The accessor's result is passed straight through, with no reader check.
		return ReadingDataAccessor.getInstance().removeUnderLine(data);
	}

	public boolean addBookmark(BookmarkRecord record){
		if(reader == null || record == null)
			return false;
		reader.jumpToBookmark(record);
		return true;
	}

	public boolean setFullScreen(boolean fullScreen){
		if(reader == null )
			return false;
		reader.onFullScreenChanged(fullScreen);
		return true;
	}

	/**
	 * set the password to the reader
	 * @param password the password of the document
	 * @return the result of opening the document
	 */
	public APABIKIT_DOC_OPEN_RETURN openWithPassword(String password,String fileProtocol,APABIKIT_DOC_TYPE doc_TYPE) {
		if(reader == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;

		reader.setFilePath(password);

		// The result of openDocument is mapped to SUCCESSFUL or FAILED only. This path never gives
		// SECURITY.
		return reader.openDocument(fileProtocol) ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL:
			APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
	}

	public String getPositionLabel(PositionData positionData){
		return reader != null && positionData != null ? reader.getPositionTitle(positionData): null;
	}

	public boolean redraw(){
		if(reader == null)
			return false;
		reader.redraw();
		return true;
	}

	public boolean setNightMode(boolean nightModeOn){
		if(reader == null)
			return false;

		BaseReaderView.getRenderer().setCurlEnabled(nightModeOn);
		return true;
	}


	public boolean goToPage(int pageIndex){
		if(reader == null)
			return false;
		reader.onScrollChanged(pageIndex);
		return true;
	}

	/**
	 * stop the reader for Receiving a phone call or exiting document
	 */
	public void release(){
		// Calling this twice does nothing the second time. Once the reader is cleared, this facade
		// cannot get one back, so every later call returns its not-initialized value.
		if(reader != null){
			reader.clearRenderer();
			reader = null;
		}
	}

	public boolean removeNote(Note note){
		if(reader == null )
			return false;
		reader.onNoteRemoved(note);

		return true;
	}

	public boolean reloadView(){
		if(reader == null)
			return false;
		reader.reloadView();
		return true;
	}

	/**
	 * jump to the page of the number you set
	 * @param pageNo
	 * @return true if the reader is initialized ,otherwise false
	 */
	public boolean setFontSize(int pageNo) {
		if(reader == null )
			return false;
		reader.jumpToPage(pageNo);

		return true;
	}

	/**
	 * @return the document strategy,APABIKIT_DOC_STRATEGY.DOC_FIXED if the reader is opening a fixed file
	 * or the APABIKIT_DOC_STRATEGY.DOC_REFLOW if the reader is opening a reflow file
	 */
	public APABIKIT_DOC_STRATEGY getDocumentStrategy(){
		// Returns null after release(), not one of the two strategies.
		return reader == null ? null : reader.isThemeLocked() ? APABIKIT_DOC_STRATEGY.DOC_FIXED : APABIKIT_DOC_STRATEGY.DOC_REFLOW;
	}

	/**
	 * @return the FileHistoryInfo of the current document, or null if the reader is not initialized
	 */
	public FileHistoryInfo getFileHistory() {
		if(reader == null )
			return null;
		// Reading the history also enables scrolling on the reader first, so this getter has a
		// side effect.
		reader.setScrollEnabled(true);
		return reader.getHistoryInfo();
	}

	/**
	 * get the markers of a page
	 * @param pageNo 
	 */
	public HashMap getPageAnnotations(int pageNo){
		// Returns null after release(), not an empty map.
		return reader == null ? null : reader.getPageLinks(pageNo);
	}

	/**
	 * check if use the actual size of the page or the size that fit in screen
	 */
	public boolean isAutoSize() {
		// Returns true after release(), unlike the boolean queries that return false.
		if(reader == null)
			return true;
		BaseReaderView.getRenderer();
		// Reads a static flag, so the value is shared and not tied to this reader.
		return PageController.firstDraw;
	}

	/**
	 * fit to the screen
	 * @return true is set successfully ,otherwise false
	 */
	public boolean fitToScreen() {
		if(reader == null || BaseReaderView.getRenderer() == null)
		{
			return false;
		}else{
			BaseReaderView.getRenderer().refreshBitmaps();
			return true;
		}
	}

	public boolean clearCache(){
		if(reader == null)
			return false;
		reader.refreshPage();
		return true;
	}

	public boolean isOpened(){
		return reader == null ? false : reader.isAnnotationSupported();
	}

	public boolean startReading(){
		if(reader == null)
			return false;

		reader.onShow();
		return true;
	}

	public void clearCebxCache(){
		// Uses the ReadingDataAccessor singleton, so this still runs after release().
		ReadingDataAccessor.getInstance().clearHighlights();
	}

	public boolean lockScreen(){
		if(reader == null)
			return false;
		reader.pauseRendering();
		return true;
	}

	public boolean unlockScreen(){
		if(reader == null)
			return false;
		reader.resumeRendering();
		return true;
	}

	public boolean toggleBookmark(){
		if(reader == null)
			return false;

		reader.onHide();
		return true;
	}

	public BookmarkRecord getCurrentBookmark(){
		return reader == null ? null : reader.createBookmark();
	}

	public CatalogData getCatalog(){
		return reader == null ? null : reader.getCatalog();
	}

	public boolean saveSettings() {
		if(reader == null)
			return false;

		reader.onScrollStop();
		return true;
	}

	/**
	 * After release() the configuration change is dropped without any signal to the caller.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		if(reader != null)
			reader.onConfigChanged(newConfig);
	}

	public int getScreenLightState2(){
		// Reads the global settings singleton and does not need a reader, so it still works after
		// release().
		return SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
	}

	public String getDocumentTitle(){
		return reader == null ? null : reader.getPageTitle();
	}

	public boolean selectAllText(){
		if(reader == null)
			return false;
		reader.onSelectionChanged();
		return true;
	}

	public boolean copySelection(){
		if(reader == null)
			return false;
		reader.onSearchStarted();
		return true;
	}

	public boolean startSearch(){
		if(reader == null)
			return false;
		reader.onCatalogLoaded();
		return true;
	}

	public boolean cancelSearch(){
		if(reader == null)
			return false;
		reader.onRenderStart();

		return true;
	}

	public boolean showCatalogPanel(){
		if(reader == null)
			return false;
		reader.onRenderFinish();

		return true;
	}

	public Note getSelectedNote(){
		return reader == null ? null : reader.getNote();
	}


	public boolean clearAnnotations() {
		if(reader == null)
			return false;
		reader.rebuildCatalog();
		return true;
	}

	public String getSelectedText() {
		return reader == null ? null : reader.fetchTitle();
	}

	public void clearSelection() {
		if(reader != null)
			reader.recycle();
	}

	public boolean isSearching() {
		return reader == null ? false : reader.isAnnotating();
	}

	public boolean hideMenu() {
		if(reader == null)
			return false;
		reader.cancelCatalogTask();
		return true;
	}

	public boolean isTouchEnabled(){
		return reader == null ? false : reader.canSelectText();
	}

	public boolean isReady() {
		return reader == null ? false : reader.supportsZoom();
	}

	public boolean recalculateLayout(){
		if(reader == null)
			return false;
		reader.refreshIfLoaded();
		return true;
	}

	public APABIKIT_DOC_OPEN_RETURN openDocument(String filePath,String password,APABIKIT_DOC_TYPE doc_TYPE){
		if(reader == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;

		// The path and the extra info are both set before the open state is read below.
		reader.setFilePath(filePath);
		reader.setExtraInfo(password);
		// Success is checked first, then security failure. Anything else is FAILED, so a document
		// that is neither open nor security-failed counts as a plain failure.
		return reader.isOpenSuccessful() ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL :
			reader.isSecurityFailed() ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY
					: APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
	}

	public boolean goToNextPage(){
		if(reader == null)
			return false;

		reader.nextPage();
		return true;
	}

	public boolean goToPreviousPage(){
		if(reader == null)
			return false;

		reader.clearRenderer();
		return true;
	}

	public boolean startPlayback(){
		if(reader == null)
			return false;

		reader.hasNextPage();
		return true;
	}

	public boolean stopPlayback(){
		if(reader == null)
			return false;

		reader.hasPreviousPage();
		return true;
	}

	public boolean isPlaybackRunning(){
		return reader == null ? false : reader.isDocumentLoaded();
	}
}
