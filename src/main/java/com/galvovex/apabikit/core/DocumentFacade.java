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
				reader.setDirectories(ApabiKitManager.getInstance().getWorkDir(),
						ApabiKitManager.getInstance().getBaseDir(), ApabiKitManager.getInstance().getCacheWorkDir());
				reader.setContext(context);

				reader.setPageInfoDir(ApabiKitManager.getInstance().getPageInfoDir());
				reader.setDeviceId(ApabiKitManager.getInstance().getDeviceId());
				reader.setContainer(container);
			}
		}

		// The constructor is private, so this is the only way a facade gets made, and it always
		// starts with a non-null reader.
		return reader == null ? null: new DocumentFacade(reader);

	}

	public void close(){

	}

	/**
	 * Works on the ReadingDataAccessor singleton, not on this reader. It has no null check and
	 * still runs after release().
	 */
	public void deleteAllDeleteLines() {
		ReadingDataAccessor.getInstance().clearDeleteLines();
	}

	public void deleteAllUnderLines() {
		ReadingDataAccessor.getInstance().clearUnderLines();
	}

	public void deleteAllNotes() {
		ReadingDataAccessor.getInstance().clearNotes();
	}

	/**
	 * the delegate is ignored
	 * @param delegate
	 */
	public void setSceneDelegate(ApabiKitSceneDelegate delegate){

	}

	/**
	 * waits until the reading data is saved
	 * @return true when the wait ended normally, otherwise false
	 */
	public boolean waitReadingDataSaving() {
		// Returns false after release().
		return reader == null ? false : reader.waitReadingDataSaved();
	}

	/**
	 * set the battery level drawn in the page's battery icon
	 * @param level
	 * @return true if the renderer took the level,otherwise false
	 */
	public boolean setBatteryLevel(float level) {
		BaseReaderView.getRenderer();
		// This static field is written before the null checks below, so it keeps the new level
		// even when false is returned.
		PageController.batteryLevel = level;

		// The renderer comes from a static accessor, not from this reader, so it is checked on its
		// own as well as the reader.
		if(reader == null || BaseReaderView.getRenderer() == null)
			return false;
		BaseReaderView.getRenderer().setBatteryLevel(level);
		return true;
	}

	/**
	 * get the count of pages 
	 * @return the count of pages 
	 */
	public int getPageCount(){
		return reader == null ? 0 : (int)reader.getPageCount();
	}

	/**
	 * get current page index
	 * @return the current page index or 0 if the reader is not initialized
	 */
	public int getCurrentPage(){
		return reader == null ? 0 : reader.getCurrentPageNo();
	}

	public String getDisplayName(){
		return reader == null ? null : reader.getDisplayName();
	}

	public float getReadingProgress(){
		// Returns 0 after release().
		return reader == null ? 0 : reader.getReadingProgress();
	}

	/**
	 * turn the page
	 * @return true success ,otherwise false
	 */
	public boolean flipScreen(int gap, boolean forward) {
		if(reader == null)
			return false;
		reader.turnPage(gap, forward);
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
		reader.updateSettings();
		return true;
	}

	public int getActivatedAnnotationType(){
		// Returns -1 after release().
		return reader == null ? -1 : reader.getActivatedAnnotationType();
	}
	/**
	 * start searching the document for the keyword
	 * @param keyword
	 * @return true if the search was started ,otherwise false
	 */
	public boolean startSearch(String keyword) {
		// Null and empty keywords are turned away here and never reach the reader.
		if(reader == null || keyword ==null || keyword.length() ==0)
			return false;
		reader.search(keyword);
		return true;
	}

	public boolean jumpToData(BaseData data){
		if(reader == null)
			return false;

		reader.jumpToData(data);
		return true;
	}

	/**
	 *  set the catalog callback
	 * @param callback
	 */
	public boolean loadCatalog(CatalogCallback callback){
		if(reader == null || callback == null)
			return false;

		reader.loadCatalog(callback);
		return true;
	}

	public boolean removeDeleteLine(DeleteLine data){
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

	public boolean removeHighlight(Highlight data){
		// The accessor's result is passed straight through, with no reader check.
		return ReadingDataAccessor.getInstance().removeHighlight(data);
	}

	public boolean deleteNote(Note data){
		if(reader == null || data == null)
			return false;

		reader.deleteNote(data);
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

	public boolean removeUnderLine(UnderLine data){
		// The accessor's result is passed straight through, with no reader check.
		return ReadingDataAccessor.getInstance().removeUnderLine(data);
	}

	public boolean jumpToBookmark(BookmarkRecord record){
		if(reader == null || record == null)
			return false;
		reader.jumpToBookmark(record);
		return true;
	}

	public boolean dividePage(boolean divideAll){
		if(reader == null )
			return false;
		reader.dividePage(divideAll);
		return true;
	}

	/**
	 * set the password to the reader
	 * @param password the password of the document
	 * @return the result of opening the document
	 */
	public APABIKIT_DOC_OPEN_RETURN openWithPassword(String filePath,String password,APABIKIT_DOC_TYPE docType) {
		if(reader == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;

		reader.setFilePath(filePath);

		// The result of openDocument is mapped to SUCCESSFUL or FAILED only. This path never gives
		// SECURITY.
		return reader.openDocument(password) ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL:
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

	public boolean setVolumeViewSuspended(boolean suspended){
		if(reader == null || BaseReaderView.getRenderer() == null)
			return false;

		BaseReaderView.getRenderer().setVolumeViewSuspended(suspended);
		return true;
	}


	public boolean setActivatedAnnotationColor(int color){
		if(reader == null)
			return false;
		reader.setActivatedAnnotationColor(color);
		return true;
	}

	/**
	 * stop the reader for Receiving a phone call or exiting document
	 */
	public void release(){
		// Calling this twice does nothing the second time. Once the reader is cleared, this facade
		// cannot get one back, so every later call returns its not-initialized value.
		if(reader != null){
			reader.dispose();
			reader = null;
		}
	}

	public boolean updateNote(Note note){
		if(reader == null )
			return false;
		reader.updateNote(note);

		return true;
	}

	public boolean reloadView(){
		if(reader == null)
			return false;
		reader.reloadView();
		return true;
	}

	/**
	 * set the theme as the page background
	 * @param theme
	 * @return true if the reader is initialized ,otherwise false
	 */
	public boolean switchThemeBackground(int theme) {
		if(reader == null )
			return false;
		reader.setThemeBackground(theme);

		return true;
	}

	/**
	 * @return the document strategy,APABIKIT_DOC_STRATEGY.DOC_FIXED if the reader is opening a fixed file
	 * or the APABIKIT_DOC_STRATEGY.DOC_REFLOW if the reader is opening a reflow file
	 */
	public APABIKIT_DOC_STRATEGY getDocumentStrategy(){
		// Returns null after release(), not one of the two strategies.
		return reader == null ? null : reader.isFixedLayout() ? APABIKIT_DOC_STRATEGY.DOC_FIXED : APABIKIT_DOC_STRATEGY.DOC_REFLOW;
	}

	/**
	 * @return the FileHistoryInfo of the current document, or null if the reader is not initialized
	 */
	public FileHistoryInfo getFileHistory() {
		if(reader == null )
			return null;
		// Reading the history also enables scrolling on the reader first, so this getter has a
		// side effect.
		reader.saveReadingPosition(true);
		return reader.getHistoryInfo();
	}

	/**
	 * get the markers of a page
	 * @param pageNo 
	 */
	public HashMap getReadingData(int pageNo){
		// Returns null after release(), not an empty map.
		return reader == null ? null : reader.getReadingData(pageNo);
	}

	/**
	 * check if the renderer's next draw is its first one: true until the page bitmaps are made,
	 * and again once the render queue stops
	 */
	public boolean isFirstDraw() {
		// Returns true after release(), unlike the boolean queries that return false.
		if(reader == null)
			return true;
		BaseReaderView.getRenderer();
		// Reads a static flag, so the value is shared and not tied to this reader.
		return PageController.firstDraw;
	}

	/**
	 * redraw the page bitmaps, which show the clock
	 * @return true is set successfully ,otherwise false
	 */
	public boolean onTimeChanged() {
		if(reader == null || BaseReaderView.getRenderer() == null)
		{
			return false;
		}else{
			BaseReaderView.getRenderer().refreshBitmaps();
			return true;
		}
	}

	public boolean refreshPage(){
		if(reader == null)
			return false;
		reader.refreshPage();
		return true;
	}

	public boolean hasReflowInfo(){
		return reader == null ? false : reader.hasReflowInfo();
	}

	public boolean switchFlow(){
		if(reader == null)
			return false;

		reader.switchFlow();
		return true;
	}

	public void deleteAllHighlights(){
		// Uses the ReadingDataAccessor singleton, so this still runs after release().
		ReadingDataAccessor.getInstance().clearHighlights();
	}

	public boolean zoomOut(){
		if(reader == null)
			return false;
		reader.zoomOut();
		return true;
	}

	public boolean zoomIn(){
		if(reader == null)
			return false;
		reader.zoomIn();
		return true;
	}

	public boolean toggleContentBox(){
		if(reader == null)
			return false;

		reader.toggleContentBox();
		return true;
	}

	public BookmarkRecord getCurrentBookmark(){
		return reader == null ? null : reader.createBookmark();
	}

	public CatalogData getCatalog(){
		return reader == null ? null : reader.getCatalog();
	}

	public boolean cancelDividePage() {
		if(reader == null)
			return false;

		reader.cancelDividePage();
		return true;
	}

	/**
	 * After release() the configuration change is dropped without any signal to the caller.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		if(reader != null)
			reader.onConfigChanged(newConfig);
	}

	public int getScreenLightState(){
		// Reads the global settings singleton and does not need a reader, so it still works after
		// release().
		return SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
	}

	public String getSelectedText(){
		return reader == null ? null : reader.getSelectedText();
	}

	public boolean storeAsDeleteLine(){
		if(reader == null)
			return false;
		reader.saveDeleteLine();
		return true;
	}

	public boolean storeAsHighlight(){
		if(reader == null)
			return false;
		reader.saveHighlight();
		return true;
	}

	public boolean storeAsUnderLine(){
		if(reader == null)
			return false;
		reader.saveUnderLine();
		return true;
	}

	public boolean deleteAnnotation(){
		if(reader == null)
			return false;
		reader.deleteAnnotation();

		return true;
	}

	public boolean selectAll(){
		if(reader == null)
			return false;
		reader.selectAll();

		return true;
	}

	public Note createNote(){
		return reader == null ? null : reader.createNote();
	}


	public boolean rebuildCatalog() {
		if(reader == null)
			return false;
		reader.rebuildCatalog();
		return true;
	}

	public String getFileTitle() {
		return reader == null ? null : reader.fetchTitle();
	}

	public void clearSelection() {
		if(reader != null)
			reader.clearSelection();
	}

	public boolean isAnnotationSupported() {
		return reader == null ? false : reader.isAnnotationSupported();
	}

	public boolean cancelCatalogTask() {
		if(reader == null)
			return false;
		reader.cancelCatalogTask();
		return true;
	}

	public boolean closeVideo(){
		return reader == null ? false : reader.closeVideo();
	}

	public boolean initReaderData() {
		return reader == null ? false : reader.initReaderData();
	}

	public boolean switchTurnPageAnimation(){
		if(reader == null)
			return false;
		reader.refreshIfLoaded();
		return true;
	}

	public APABIKIT_DOC_OPEN_RETURN openDocument(String filePath,String extraInfo,APABIKIT_DOC_TYPE docType){
		if(reader == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;

		// The path and the extra info are both set before the open state is read below.
		reader.setFilePath(filePath);
		reader.setExtraInfo(extraInfo);
		// Success is checked first, then security failure. Anything else is FAILED, so a document
		// that is neither open nor security-failed counts as a plain failure.
		return reader.isOpenSuccessful() ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL :
			reader.isSecurityFailed() ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY
					: APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
	}

	public boolean updateTheme(){
		if(reader == null)
			return false;

		reader.applyThemeTextColor();
		return true;
	}

	public boolean dispose(){
		if(reader == null)
			return false;

		reader.dispose();
		return true;
	}

	public boolean searchPrevious(){
		if(reader == null)
			return false;

		reader.searchPrevious();
		return true;
	}

	public boolean searchNext(){
		if(reader == null)
			return false;

		reader.searchNext();
		return true;
	}

	public boolean closeSearch(){
		return reader == null ? false : reader.closeSearch();
	}
}
