/*
 * Background task that opens an EPUB, applies the user's layout, paragraph and font settings,
 * paginates every chapter and writes the running page totals to a cache file. onStatusDetail must
 * supply the app id, key and book path before the task runs, and onStatus may supply a password.
 * dividePages prepares the cache directory and file names, deletes old cache files when updating,
 * initialises the API, paginates and writes the list. Progress published per chapter reaches the
 * updater through onProgressUpdate, and onPostExecute notifies the listener and closes the
 * document. The minProgress and maxProgress fields are used as the page width and height in pixels
 * for layout.
 */
package com.galvovex.apabikit.view.epub;

import android.util.Log;

import com.galvovex.apabikit.domain.IntFileStore;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.DensityUtil;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.DividePageTask;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;
import java.util.ArrayList;

/**
 * EPUB Pagination Task self-contained
 * 
 */
public class EpubPaginationTask extends DividePageTask
{
	// context for apikit
	private EPUBAPIWrapper apiWrapper=null;
	// doc handle
	private EPUBDocWrapper docWrapper=null;
	/**
	 * Screen density used to convert pixel sizes and margins into layout points.
	 */
	private int dpi=0;
	
	/**
	 * appId and appKey are set through onStatusDetail
	 */
	private String appId="";
	/**
	 * Sent to the API Init together with appId and license.
	 */
	private String appKey="";
	
	/**
	 * Set by onStatusDetail; it is opened for pagination, and its file name also names the cache
	 * files.
	 */
	private String bookPath="";
	
	/**
	 * Set by onStatus; null means the document is opened without a password.
	 */
	private String password=null;    
	
	/**
	 * Joined directly to the book's file name, so it must end with a path separator.
	 */
	private String cacheDir="";
	
	//EBPUB 版式参数
	private float  zoom;
	private float indent;// 缩进
	private float paragraphSpace;// 段落间距
	private float lineSpace; // 行间距
	private int align; // 对齐方式	
	
	/**
	 * Passed to the API Init with the app id and key.
	 */
	private String license;
	
	/**
	 * The progress bounds set here double as the page width (min) and height (max) in pixels
	 * during layout and cache naming.
	 */
	public EpubPaginationTask(int setMinProgress, int setMaxProgress, float setZoom, int setDpi, String cacheDir,String license)
	{
		super();
		this.maxProgress = setMaxProgress;
		this.minProgress = setMinProgress;
		zoom = setZoom;
		dpi = setDpi;
		
		this.indent = SettingsInfo.getInstance().getEPUBSettings().getIndent(); // 缩进
		this.paragraphSpace = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace(); // 段落间距
		this.lineSpace = SettingsInfo.getInstance().getEPUBSettings().getLineSpace(); // 行间距
		this.align = SettingsInfo.getInstance().getEPUBSettings().getAlign(); // 对齐方式
		
		
		this.cacheDir=cacheDir;
		this.license=license;
	}
	
    /** set layout params for the given doc wrapper **/
    private void applyLayoutParams(EPUBDocWrapper docWrapper)
    {
    	// Document-wide layout defaults; buildFontCharsets may return null when the fonts are not
    	// fully configured.
    	EbLayoutParam param=new EbLayoutParam();
    	param.dpi=dpi;
    	param.fontCharsets=buildFontCharsets();
    	
    	// CommonBox
    	float pWidth=DensityUtil.pixelsToPoints(this.minProgress, dpi);
    	float pHeight=DensityUtil.pixelsToPoints(this.maxProgress, dpi);
    	// Only the vertical box gets the real page size; the horizontal box and margins are zeroed
    	// below.
    	param.boxVertical=new CommonBox(0,0,pWidth,pHeight);
    	
    	param.fontSize=10.0f;
    	param.maxFontSize=0.0f;  	
    	param.marginOption=1;
    	param.screenDirection=0;
    	param.boxHorizontal=new CommonBox(0.0f, 0.0f, 0.0f, 0.0f);    	
    	
    	// update margin and hyphen    	
    	int marginLeft=SettingsInfo.getInstance().getPageMarginSettings().getLeft(); 
    	int marginRight=SettingsInfo.getInstance().getPageMarginSettings().getRight(); 
    	int marginTop=SettingsInfo.getInstance().getPageMarginSettings().getTop(); 
    	int marginBottom=SettingsInfo.getInstance().getPageMarginSettings().getBottom();
    	float left=DensityUtil.pixelsToPoints(marginLeft, dpi);
    	float right=DensityUtil.pixelsToPoints(marginRight, dpi);
    	float top=DensityUtil.pixelsToPoints(marginTop, dpi);
    	float bottom=DensityUtil.pixelsToPoints(marginBottom, dpi);
    	// CommonMargin takes top, bottom, left, right, which is a different order from the one the
    	// settings are read in.
    	param.marginVertical=new CommonMargin(top,bottom,left,right);
    	param.marginHorizontal=new CommonMargin(0.0f,0.0f,0.0f,0.0f);    	
    	param.zoom=zoom;
    	param.language=SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage();
    	
    	// Becomes the document default, so it must be set before any chapter is parsed.
    	docWrapper.SetDefaultLayoutParam(param);
    }
    
    private boolean registerFontFace(String fontName, String FullPath) 
	{
		CEBXFileWrapper cebxFile = new CEBXFileWrapper();
		
		// Registration happens only when both the name and the path are non-empty; callers ignore
		// the returned value.
		if (FullPath != null && FullPath.length() != 0 && fontName != null &&fontName.length() != 0) 
		{
			if(cebxFile.RegisterFontFaceName(fontName, FullPath) == false)
			{
				return true;
			}
		}
		return false;
	}
    
    private void ensureCacheDir(){
		File cacheFolder=new File(cacheDir);
		if(!cacheFolder.exists())
		{
			// mkdirs also creates any missing parent folders.
			cacheFolder.mkdirs();
		}
    }
    
    private boolean initApi()
    {
    	apiWrapper=new EPUBAPIWrapper();
		// Must run before openDoc and CloseDoc, which use apiWrapper; appId and appKey come from
		// onStatusDetail.
		return apiWrapper.Init(appId, appKey, license);
    }
    
	/**
	 * Builds pages so that entry i-1 holds the cumulative page count through chapter i. For
	 * example, chapters of 3 pages, a null chapter and 5 pages give [3, 3, 8]. pageCount is added
	 * to here and never reset.
	 */
	private boolean paginateChapters()
	{
		long t1=System.currentTimeMillis();
		
		pages=new ArrayList<Integer>();
		
		//open doc for paginate
		docWrapper=openDoc(bookPath);

		if(docWrapper!=null)
		{
			int chapterCount=docWrapper.GetChapterCount();
			// All three settings calls come after openDoc, because the style and font calls use
			// the docWrapper field it sets, and all precede parsing.
			applyLayoutParams(docWrapper);
			applyParagraphStyle();
			applyCustomFonts();
			Log.e("dividePage", "chapterCount = " + chapterCount);
			// Chapters are numbered from 1 through chapterCount.
			for(int i=1;i<=chapterCount;i++)
			{
				 EPUBChapterWrapper chapter=docWrapper.GetChapter(i);
				 if(chapter==null)
				 {
					 if(i==1)
					 {
						 pages.add(0);
					 }else
					 {
						 // repeat the running total of the previous chapter
						 pages.add(pages.get(pages.size()-1));
					 }
					 continue;
				 }
				 // A stop request returns false, so dividePages reports -1 and writes no cache
				 // file.
				 if(isStopped()) return false;
				 
				 int chapterPageCount=chapter.parseAndPaginate();
				
				 pageCount+=chapterPageCount;
				 pages.add(pageCount);
				 
				 // update progress
				 if(!isStopped())
				 {
			    	// Publishes the chapter number and total, which reportProgress reads as
			    	// values[0] and values[1].
			    	this.publishProgress(new Integer[]{i,chapterCount});
				 }
			    
			    // Frees the parsed chapter once its page count has been recorded.
			    chapter.Clear(false);//just clear
			}
		}else
		{
			return false;
		}
		
		long t2=System.currentTimeMillis();
		
		long delta=t2-t1;
		
		return true;		
	}

    /** register font faces and build the charsets from the configured fonts **/
    private EbFontCharsets buildFontCharsets()
    {
    	EbFontCharsets fontCharsets=null; 
    	
    	String enCurFontFullPath = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
    	String cnCurFontFullPath = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
		if (enCurFontFullPath != null && enCurFontFullPath.length() != 0 && cnCurFontFullPath != null && cnCurFontFullPath.length() != 0) 
		{
			String engCurFontName = FileUtil.getFileNameByPath(enCurFontFullPath);
			String cnCurFontName = FileUtil.getFileNameByPath(cnCurFontFullPath);
			if (engCurFontName != null && engCurFontName.length() != 0 && cnCurFontName != null && cnCurFontName.length() != 0) 
			{
				// register font face
				this.registerFontFace(engCurFontName, enCurFontFullPath);
				this.registerFontFace(cnCurFontName, cnCurFontFullPath);
				
				fontCharsets=new EbFontCharsets();
				fontCharsets.SetChineseFont(cnCurFontName);
				fontCharsets.SetEnglishFont(engCurFontName);
			}
		} 
    	
    	return fontCharsets;
    }
    
    
    /** for handle paragraphstyle **/
    private void applyParagraphStyle()
    {
    	float paragraphGap = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
    	// 默认设置所有原文样式恢复
		EbParagraphStyle paragraphStyle = new EbParagraphStyle();
		
		// set paragraph space
		if(paragraphGap <= 0)
		{
			paragraphStyle.customOption = 0; 
		}
		else
		{
			paragraphStyle.customOption += 2;
		}
		// The values are stored even when their bit is off; the bits decide which ones take
		// effect.
		paragraphStyle.paragraphGap = paragraphGap;
		
		// set line space
		float lineSpace = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
		if(lineSpace > 0)
		{
			paragraphStyle.customOption += 1;
		}
		paragraphStyle.lineGap = lineSpace;
		
		// set indent
		float indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		if(indent > 0)
		{
			paragraphStyle.customOption += 4;
		}
		paragraphStyle.indent = indent;
		
		// set align
		int align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
		if(align > 0)
		{
			paragraphStyle.customOption += 1<< 3;
		}
		paragraphStyle.align = align;
		
		// docWrapper must already be open, which paginateChapters ensures.
		docWrapper.UseCustompParagraphStyle(paragraphStyle);   	
    }
    
    private void applyCustomFonts()
    {
    	EbFontCharsets fontCharsets=buildFontCharsets();
    	if(fontCharsets!=null){
    		docWrapper.UseCustomFonts(fontCharsets);
    	}
    }

	@Override
	protected Integer dividePages(Void... params)
	{    	
		this.ensureCacheDir();
		
    	// page cache files (.hrd/.vrd)
    	String fileName=cacheDir+FileUtil.getFileNameByPath(bookPath);
    	
    	String primaryFile="";
    	String secondFile="";
    	
    	// A page taller than it is wide writes .vrd and otherwise .hrd; equal sizes go to .hrd.
    	if (maxProgress > minProgress)
		{
    		primaryFile=fileName+".vrd";
    		secondFile=fileName+".hrd";
		} else
		{
			primaryFile=fileName+".hrd";
			secondFile=fileName+".vrd";
		}
    	
    	// When updating, both orientation caches are deleted, but only the primary one is written
    	// again below.
    	if(updating)
    	{
	    	File file=new File(primaryFile);
	    	File secondaryFile=new File(secondFile);
	    	if(secondaryFile.exists())
	    	{
	    		secondaryFile.delete();
	    	}
	    	if(file.exists())
	    	{
	    		file.delete();
	    	}
    	}
    	
		if (!initApi()) return -1;

		if (isStopped())
			return -1;

		boolean rv = paginateChapters();

		if (!rv)
			return -1;
		
		// Stores the cumulative per-chapter totals built by paginateChapters.
		IntFileStore.writeIntList(pages,primaryFile);
		
		return 0;
	}

	protected void finishPagination(Integer result)
	{
		super.onPostExecute(result);
		
		if(!isStopped())
		{
			// The listener receives the cumulative list and the updater receives the grand total.
			listener.onPagesDivided(pages);
			updater.updatePageNums(pageCount);
		}
		
		if(docWrapper != null)
		{
			apiWrapper.CloseDoc(docWrapper);
			docWrapper=null;
		}		
		
	}

	@Override
	public void onStatus(String msg) {
		this.password=msg;
	}
	
	/** app id, app key and book path **/
	@Override
	public void onStatusDetail(String userId, String userKey, String filePath) 
	{
		// Must arrive before the task runs, since initApi and openDoc read these fields.
		this.appId=userId;
		this.appKey=userKey;
		this.bookPath=filePath;
	}

	protected void reportProgress(Integer... values)
	{
		super.onProgressUpdate(values);
		if (!isStopped())
		{
			updater.updateProgress(values[0], values[1]);
		}
	}
	
	/**
	 * With a password, it first opens and closes the file without one and then opens it with the
	 * password; it returns null on failure. apiWrapper must already be initialised.
	 */
	public EPUBDocWrapper openDoc(String fileName)
	{
		EPUBDocWrapper docWrapper=null;
		if(password!=null)
		{
			docWrapper=apiWrapper.OpenDoc(fileName);
			if(docWrapper!=null) apiWrapper.CloseDoc(docWrapper);
			docWrapper=apiWrapper.OpenDoc(fileName, password);
		}else {
			docWrapper=apiWrapper.OpenDoc(fileName);
	    }
		
		return docWrapper;
    }

	@Override
	protected void onPostExecute(Integer result) {
		finishPagination(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}
	


}
