/*
 * Keeps the page-break table of the open document and starts the background tasks that build it.
 * For epub, startEpubPagination first reads a cached table from a file named after the document
 * and layout, and only starts an EpubPaginationTask when no usable cache exists; the task returns
 * the table through onPagesDivided. getPageNumber and locatePage convert between a
 * chapter-and-page position and an absolute page number using that table. One shared instance is
 * created by getInstance(mode) and dropped by reset or release.
 */
package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.domain.IntFileStore;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.epub.EpubPaginationTask;
import com.galvovex.apabikit.view.epub.RenderPosition;
import com.galvovex.apabikit.view.txt.PageRenderTask;
import com.galvovex.txtkit.TXTDocWrapper;

import java.io.File;
import java.util.List;

/**
 * 分页管理器
 *
 */
public class PageIndexManager implements DividePageListener {
	/**
	 * Shared instance; reset sets it back to null so the next getInstance(mode) builds a fresh
	 * manager.
	 */
	private static PageIndexManager instance = null;
	/**
	 * Cumulative last pages: entry i is the absolute number of the final page of chapter i + 1.
	 */
	private List pageBreaks = null;								// 分页的信息
	private DividePageTask currentTask = null;					// 分页任务
	private DividePageUpdater pageUpdater = null;				// 分页任务回调接口
	private int readMode;										// 标示阅读模式
	private String basePath;									// 解压epub所在的绝对路径
	private String fileName = "";								// 文件名
	private int columns = 1;									// 分栏数
	private int rows = 1;										// 行数  
	
	
	public PageIndexManager(int readMode) {
		this.readMode = readMode;
	}
	
	public static PageIndexManager getInstance(){
		return instance;
	}
	
	public static PageIndexManager getInstance(int mode){
		if ( null == instance )
			instance = new PageIndexManager(mode);
		return instance;
	}
	
	public static void release(){
		if (instance != null)
			instance.reset();
		IntFileStore.closeFile();		
	}
	
	/**
	 * 检测分页信息文件是否已经存在
	 * @return
	 * true 已存在
	 */
	private boolean cacheFileExists(){
		return new File(getCacheFilePath()).exists();
	}

	/**
	 * 根据阅读模式获取分页信息文件的存储路径
	 * @return
	 */
	private String getBasePath(){
		// Only mode 4 uses basePath; every other mode yields an empty prefix, so the cache name is
		// the bare file name.
		String filePath = "";
		switch(readMode){
		case 4:
			filePath = basePath;
			break;
		default:
			break;
		}
		return filePath;
	}
	
	/**
	 * 获取分页信息文件的路径
	 * @return
	 */
	private String getCacheFilePath(){
		String cachePath = getBasePath() + FileUtil.getFileNameByPath(fileName);
		// Layouts with more rows than columns get .vrd and all others .hrd; for example 1 column
		// of 30 rows gives name.vrd.
		return cachePath + (rows > columns ? ".vrd" : ".hrd");
	}
	
	/**
	 * 根据章节号和章节内页码获取文档的绝对页码
	 * @param position
	 * 章节号和章节内页码
	 * @return
	 * 返回绝对页码
	 */
	public int getPageNumber(RenderPosition position){
		int pageNo;
		// With breaks [10, 25, 40], chapter 1 page 4 is page 4 and chapter 3 page 2 is 25 + 2 =
		// 27. Without a table, or with a chapter or page below 1, the result is 1.
		if (pageBreaks != null && position.chapterNo > 0 && position.pageNo > 0){
			if (position.chapterNo == 1)
				pageNo = position.pageNo;
			else
				pageNo = ((Integer)pageBreaks.get(position.chapterNo - 2)).intValue() + position.pageNo;
		}else
			pageNo = 1;
		return pageNo;
	}
	
	/**
	 * 对epub文档进行分页
	 * @param columns
	 * 分栏数
	 * @param rows
	 * 每栏文字行数
	 * @param stretch 
	 * 缩放比例
	 * @param dpi
	 * 分辨率
	 * @param divideAll
	 * ture 重新分页
	 * @param fileName
	 * 文件名
	 * @param basePath
	 * 已解压epub所在的绝对路径
	 */
	public void startEpubPagination(int columns, int rows, float stretch, int dpi, boolean divideAll, final String title, final String author, final String text, String basePath,
			String fileName, final String formatTipText){
		this.rows = rows;
		this.columns = columns;
		this.fileName = fileName;
		pageBreaks = null;
		this.basePath = basePath;
		// A cache is used only when its last stored int, the total page count, is non-zero;
		// otherwise the document is repaginated in full.
		if (cacheFileExists() && !divideAll){
			// 读取已存在的数据文件
			IntFileStore.closeFile();
			pageBreaks = IntFileStore.readIntList(getCacheFilePath());
			int totalPages = IntFileStore.readLastInt(getCacheFilePath());
			if (totalPages != 0){
				pageUpdater.updatePageNums(totalPages);
				return;
			}
			divideAll = true;
		}
		// Only one pagination task runs at a time; a running one is cancelled before the new one
		// replaces it.
		if (currentTask != null)
			currentTask.cancel();
		currentTask = new EpubPaginationTask(columns, rows, stretch, dpi, basePath, text);
		currentTask.setListener(this);
		currentTask.setUpdater(pageUpdater);
		currentTask.onStatusDetail(title, author, fileName);
		currentTask.setUpdating(divideAll);
		currentTask.onStatus(formatTipText);
		currentTask.execute();
	}
	
	/**
	 * 根据绝对页码，查找章节号和章节内页码
	 * @param absPageNum
	 * 绝对页码
	 * @param position
	 * 标记返回值，存放章节号和章节内页码的对象
	 */
	public void locatePage(int absPageNum, RenderPosition position){
		// Walks the cumulative breaks: with [10, 25, 40], page 7 maps to chapter 1 page 7 and page
		// 17 to chapter 2 page 7 (17 - 10). A page above the last break, or a missing table,
		// leaves position unchanged.
		if (pageBreaks != null){
			for (int i=0; i<pageBreaks.size(); i++){
				int chapNum = i + 1;
				int pageNum = ((Integer)pageBreaks.get(i)).intValue();
				if (absPageNum <= pageNum){
					position.chapterNo = chapNum;
					position.pageNo = absPageNum;
					break;
				}else if (absPageNum > pageNum && i + 1 < pageBreaks.size() && absPageNum <= ((Integer)pageBreaks.get(i + 1)).intValue()){
					position.chapterNo = chapNum + 1;
					position.pageNo = absPageNum - pageNum;
					break;
				}	
			}
		}
	}
	
	/**
	 * 为分页任务设置回调接口
	 * @param pageUpdater
	 * 回调接口
	 */
	public void setPageUpdater(DividePageUpdater pageUpdater){
		this.pageUpdater = pageUpdater;
	}
	
	/**
	 * 对txt和xml文件进行分页
	 * @param fileName
	 * 文件路径
	 * @param columns
	 * 分栏数
	 * @param rows
	 * 每栏文字行数
	 * @param stretch 
	 * 缩放比例
	 * @param divideAll
	 * ture 重新分页
	 */
	public void startTxtPagination(String fileName, int columns, int rows, float stretch, boolean divideAll, TXTDocWrapper docWrapper) {
		this.rows = rows;
		this.columns = columns;
		this.fileName = fileName;
		
		if (currentTask != null)
			currentTask.cancel();
		currentTask = new PageRenderTask(fileName, columns, rows,
				stretch, docWrapper);
		currentTask.setUpdater(pageUpdater);
		currentTask.setUpdating(divideAll);
		currentTask.execute();
		
	}
	
	@Override
	public void onPagesDivided(List pageBreaks) {
		this.pageBreaks = pageBreaks;
	}
	
	/**
	 * Clears the shared instance and stops the running task; a caller still holding this object
	 * keeps a manager with no table, no updater and mode -1.
	 */
	public void reset(){
		instance = null;
		if (currentTask != null) {			
			currentTask.cancel();
			currentTask = null;
		}
		pageBreaks = null;
		pageUpdater = null;
		readMode = -1;
	}
	
	public void cancelTask(){
		if (currentTask != null) 			
			currentTask.cancel();
	}
}
