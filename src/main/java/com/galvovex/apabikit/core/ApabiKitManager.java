/*
 * Prepares a process-wide environment for document handling. init checks for the native library or
 * loads it, then derives a storage root and its subdirectories and copies bundled asset resources
 * into that root. It next makes sure two default font files exist, copying system fonts over when
 * they are missing, and then initializes the CEBX, PDF and TXT engines with those fonts and
 * records the display density and a device identifier. All state lives in the fields of one lazily
 * created instance, so the path getters, the font getters and isReady only return meaningful
 * values after init has run. releaseAll hands newly built CEBX, EPUB, PDF and TXT wrappers to
 * their destroy helpers.
 */
package com.galvovex.apabikit.core;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.doc.epub.EpubSafeDestroyer;
import com.galvovex.apabikit.domain.doc.pdf.PdfInitializer;
import com.galvovex.apabikit.domain.doc.cebx.CebxFileHelper;
import com.galvovex.apabikit.domain.doc.d.TxtApiLock;
import com.galvovex.apabikit.util.FileNameFilter;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.StringEncoder;
import com.galvovex.apabikit.util.StringUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.txtkit.TXTAPIWrapper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 基础对象，文档管理类为单件，负责内部环境的初始化、变量管理等功能
 */
public class ApabiKitManager {

	/*内部文件目录相对路径的定义*/
	private static final String[] RESOURCE_DIRS = {"BinarySchema", "CodeConvert", "Font", "Hyphen", "CIDToUnicode", "CMap", "GuessLanguage"};
	/**
	 * Single asset files taken from under RESOURCE_PATH; copyAssetToDir writes each to baseDir
	 * plus the same relative path, so they land inside resourceDir.
	 */
	private static final String[] RESOURCE_FILES = {"Cmyk2rgb.dat","empty.cebx"};
	/**
	 * Used both as the asset folder prefix and as the resource subdirectory name under baseDir,
	 * which is what lets an asset-relative path double as its target path.
	 */
	private static final String RESOURCE_PATH = "Resource";
	
	// 存储路径
	private String baseDir;
	/**
	 * All path fields stay null until initPaths runs; each one is joined onto baseDir except
	 * workDir, which sits under the app's internal files directory.
	 */
	private String cacheDir;
	private String selfDefFontDir;
	private String workDir;
	private String cacheWorkDir;
	private String resourceDir;
	private String pageInfoDir;
	/**
	 * Null until readDeviceId runs with a non-null context.
	 */
	private String deviceId;
	/**
	 * Whole-number part of the display scale and 0 until init; the int cast truncates, so a
	 * density of 1.5 is stored as 1.
	 */
	private int displayDensity = 0;

	// 默认字体信息(DroidSansFallback.ttf、DroidSerif-Regular.ttf)
	private FontInfo defaultGbFont;
	/**
	 * The default fonts are the copies under resourceDir/Font that the engines register, while the
	 * fallback pair below holds system font files found by scanSystemFonts and only serves as the
	 * copy source.
	 */
	private FontInfo defaultAnsiFont;

	// 系统字体信息
	private FontInfo fallbackGbFonts;
	private FontInfo fallbackAnsiFonts;
	
	/**
	 * Shared instance behind getInstance; it is created on the first call and never reset.
	 */
	private static ApabiKitManager instance;
	
	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private ApabiKitManager(){
	}
	
	/**
	 * 获取文档管理对象实例
	 **/
	public static ApabiKitManager getInstance(){
		if (instance == null)
			instance = new ApabiKitManager();
		
		return instance;
	}
	 
	/**
	 * A null buffer gets 2048 bytes. Copying stops when read returns 0 or less, and IO errors are
	 * printed and the incomplete target file is removed.
	 */
	private void copyAssetFile(Context ctx, byte[] buffer, String fileName, File file) {
	    try {
	    	FileOutputStream fos = new FileOutputStream(file);
	        DataOutputStream outStream = new DataOutputStream(fos);
	        BufferedInputStream inStream = new BufferedInputStream(ctx.getAssets().open(fileName));
	        
	        if (buffer == null)
	        	buffer = new byte[2048];
	        int r;
	        
	        while ((r = inStream.read(buffer)) > 0) {
	        	outStream.write(buffer, 0, r);
	        }
	        
	        inStream.close();
	        outStream.close();
	        fos.close();
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        // Removing the partial file lets a later non-override copyAssetToDir retry, because
	        // that method skips only targets that already exist.
	        file.delete();
	    }
	}
	/**
	 * Copies only when the source exists and the target does not, so a present target is never
	 * refreshed; an IO error removes the incomplete target. The buffer must be non-null; callers
	 * pass 2048 bytes.
	 */
	private void copyFileIfAbsent(Context ctx, byte[] buffer, String systemFile, String selfDefFile) {
		try {
			// An empty source path means no system font was recorded, so nothing is copied and the
			// default font stays missing.
			if (StringUtil.isEmpty(systemFile))
				return;
			File systemFont = new File(systemFile);
			if (systemFont.exists()){
				File selfDefFont = new File(selfDefFile);
				if (!selfDefFont.exists()){
					selfDefFont.createNewFile();
					FileOutputStream fos = new FileOutputStream(selfDefFile);
			        DataOutputStream outStream = new DataOutputStream(fos);
			        FileInputStream inStream = new FileInputStream(systemFont);
			        
			        int r;
			        while ((r = inStream.read(buffer)) > 0) {
			        	outStream.write(buffer, 0, r);
			        }
			        
			        inStream.close();
			        outStream.close();
			        fos.close();
				}
			}
		} catch (IOException ex) {
	        ex.printStackTrace();
	        new File(selfDefFile).delete();
	    }
	}
	/**
	 * Writes one asset to baseDir plus the asset's relative path. An existing file is kept unless
	 * override is set, in which case it is deleted and rewritten; if the empty file cannot be
	 * created, the asset is skipped after printing the stack trace.
	 */
	private void copyAssetToDir(Context ctx, byte[] buffer, String fileName, boolean override) {
		String filePath = StringUtil.join(baseDir, File.separator, fileName);
	    File file = new File(filePath);
	    
	    if (file.exists()) {
	    	if (override)
		        FileUtil.delFile(filePath);
	    	else 
	        	return;
	    }
	    
	    try {
	    	file.createNewFile();
	    } catch (IOException e) {
	        e.printStackTrace();
	        return;
	    }
	    
	    copyAssetFile(ctx, buffer, fileName, file);
	}
	
	/**
	 * mkdirs also creates any missing parents, so the order of calls is not what makes deep paths
	 * work.
	 */
	private void ensureDir(String dirsName){
		File dirs = new File(dirsName);
    	if (!dirs.exists() || !dirs.isDirectory())
    		dirs.mkdirs();
	}
	
	/**
	 * Copies the direct entries listed under the asset folder, and each listed name is passed to
	 * copyAssetToDir as a file.
	 */
	private void copyAssetDir(String fileName, Context ctx, byte[] buffer, boolean override) {
		try {
			String[] list = ctx.getAssets().list(fileName);
			if (list == null || list.length == 0)
				return;
			
			for (String item : list) {
				if (item != null && item.length() != 0)
					copyAssetToDir(ctx, buffer, StringUtil.join(fileName, File.separator, item), override);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * One 2048-byte buffer is shared by every copy in the pass. Each target subdirectory is
	 * created first because copyAssetToDir creates only the file, not its parent directory.
	 */
	private void copyAssets(Context ctx, boolean override){
		byte buf[] = new byte[2048];
    	for (String item : RESOURCE_DIRS){
    		ensureDir(StringUtil.join(resourceDir, File.separator, item));
    		if (item != null && item.length() != 0){
    			copyAssetDir(StringUtil.join(RESOURCE_PATH, File.separator, item), ctx, buf, override);
    		}
    	}
    	
    	for (String item : RESOURCE_FILES){
    		if (item != null && item.length() != 0)
    			copyAssetToDir(ctx, buf, StringUtil.join(RESOURCE_PATH, File.separator, item), override);
    	}
	}
	
	
	/**
	 * Asks FileNameFilter for ttf files using four names, then keeps the last file whose name
	 * contains DroidSansFallback as the GB fallback and the last one containing DroidSerif-Regular
	 * as the ANSI fallback. For example, DroidSansFallbackFull.ttf becomes the GB fallback, while
	 * a listed file containing neither Droid name is assigned to neither.
	 */
	private boolean loadFallbackFonts(File fontFilesDir){
		if(!fontFilesDir.exists())
			return false;
			
		ArrayList<String> fontNames = new ArrayList<String>();
		fontNames.add("DroidSansFallback"); fontNames.add("DroidSerif-Regular");
		fontNames.add("fallback"); fontNames.add("regular");
		
		File[] systemFontFiles = fontFilesDir.listFiles(new FileNameFilter("ttf", fontNames));
		if (systemFontFiles == null || systemFontFiles.length == 0)
			return false;
			
		if (fallbackGbFonts == null)
			fallbackGbFonts = new FontInfo();
		if (fallbackAnsiFonts == null)
			fallbackAnsiFonts = new FontInfo();
		
		String curFontName;
		for (File file : systemFontFiles){
			if (file == null || !file.exists())
				continue;
			
			curFontName = file.getName();
			if (curFontName.equals("DroidSansFallback") || curFontName.contains("DroidSansFallback")){
				fallbackGbFonts.setFileName(file.getAbsolutePath());
				fallbackGbFonts.setName(readFontName(fallbackGbFonts.getFileName()));
			} else if (curFontName.equals("DroidSerif-Regular") || curFontName.contains("DroidSerif-Regular")){
				fallbackAnsiFonts.setFileName(file.getAbsolutePath());
				fallbackAnsiFonts.setName(readFontName(fallbackAnsiFonts.getFileName()));
			}
		}
		
		// True if either fallback has a file name, even when the other is still empty; values left
		// from earlier calls also count.
		if ((fallbackGbFonts != null && !StringUtil.isEmpty(fallbackGbFonts.getFileName())) || 
				(fallbackAnsiFonts != null && !StringUtil.isEmpty(fallbackAnsiFonts.getFileName())))
			return true;
		
		return false;
	}
	
	/**
	 * The name later used for font registration is the StringEncoder encoding of the font's path;
	 * an empty path gives an empty name.
	 */
	private String readFontName(String fontPath){
		if (StringUtil.isEmpty(fontPath))
			return "";
	
		StringEncoder se = new StringEncoder();
		return se.encode(fontPath);
	}
	
	private void initDisplayDensity(Context ctx){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		displayDensity = (int)dm.density;
	}

	/**
	 * With an empty path, the root is first set to external storage plus the package name when
	 * that storage is writable, then replaced by internal files plus the package name when that is
	 * writable, so internal storage wins whenever both are writable. Returns false for a null
	 * context or when no root could be chosen.
	 */
	private boolean initPaths(Context ctx, String path){
		if (ctx == null)
			return false;
		
		if (StringUtil.isEmpty(path)){
			// 赋值各种路径
			File sdCardDir = Environment.getExternalStorageDirectory();
			String packageName;
			packageName = ctx.getPackageName();
			if(sdCardDir.canWrite()&& !StringUtil.isEmpty(packageName)){
				path = StringUtil.join(sdCardDir.getAbsolutePath(), File.separator, packageName);
			}
			
			File filesDir = ctx.getFilesDir();
			if(filesDir.canWrite()){
				path = StringUtil.join(filesDir.getAbsolutePath(), File.separator, packageName);
			}
			if (StringUtil.isEmpty(path))
				return false;
		}
    	
		baseDir = path;
		cacheDir = StringUtil.join(baseDir, File.separator, "Cache");
		selfDefFontDir = StringUtil.join(baseDir, File.separator, "Resource", File.separator, "SelfDefFont");
		// workDir is always under internal storage, whatever root was chosen.
		workDir = StringUtil.join(ctx.getFilesDir().getAbsolutePath(), File.separator, "workdir");
    	cacheWorkDir = StringUtil.join(baseDir, File.separator, "Cache", File.separator, "workdir");
    	resourceDir = StringUtil.join(baseDir, File.separator, RESOURCE_PATH);
    	
    	// 用于存放页码信息
    	pageInfoDir = StringUtil.join(baseDir, File.separator, "Cache", File.separator, "pageInfo", File.separator, "epub");
    	
    	// 路径目录创建,注意目录创建顺序
    	ensureDir(baseDir);
    	ensureDir(cacheDir);
    	ensureDir(workDir);
    	ensureDir(cacheWorkDir);
    	ensureDir(resourceDir);
    	ensureDir(pageInfoDir);
    	
    	// 默认字体信息
    	if (defaultGbFont == null){
    		defaultGbFont = new FontInfo();
    		defaultGbFont.setFileName(StringUtil.join(resourceDir, File.separator, "Font", File.separator, "DroidSansFallback.ttf"));
			defaultGbFont.setName("DefaultGBFontName");
    	}
    	if (defaultAnsiFont == null){
    		defaultAnsiFont = new FontInfo();
    		defaultAnsiFont.setFileName(StringUtil.join(resourceDir, File.separator, "Font", File.separator, "DroidSerif-Regular.ttf"));
    		defaultAnsiFont.setName("DefaultAnsiFontName");
    	}
    	
    	return true;
	}

	/**
	 * When either default font file is missing, the method reuses earlier fallbacks if both still
	 * exist and otherwise scans the system font directory. The copies then fill only the defaults
	 * that are absent. Returns false only when defaults are missing and the scan fails.
	 */
	private boolean prepareFonts(Context ctx){
		if (!hasDefaultFontFiles()){
			if (!hasFallbackFontFiles() && !scanSystemFonts()){
				return false;
			}
			// 初始化默认字体
			// 拷贝系统字体到默认字体路径
			byte buf[] = new byte[2048];
			copyFileIfAbsent(ctx, buf, fallbackGbFonts.getFileName(), defaultGbFont.getFileName());
			copyFileIfAbsent(ctx, buf, fallbackAnsiFonts.getFileName(), defaultAnsiFont.getFileName());
		}
		
		return true;
	}
	
	/**
	 * Initializes each engine with the shared directories and registers both default fonts only
	 * when that engine's initialization reports success. The method always returns true, and init
	 * does not look at the result.
	 */
	private boolean buildDocumentCaches(){
		// 初始化CEBX
    	CEBXFileWrapper cebx = new CEBXFileWrapper();
    	if (CebxFileHelper.initialize(cebx, baseDir, workDir, cacheWorkDir)){
    		CebxFileHelper.registerFont(cebx, defaultGbFont.getName(), defaultGbFont.getFileName());
    		CebxFileHelper.registerFont(cebx, defaultAnsiFont.getName(), defaultAnsiFont.getFileName());
    	}
    	
    	// 初始化PDF
    	PdfInitializer pdf = new PdfInitializer();
    	if (pdf.initialize(baseDir, workDir, cacheWorkDir)){
    		pdf.registerFont(defaultGbFont.getName(), defaultGbFont.getFileName());
    		pdf.registerFont(defaultAnsiFont.getName(), defaultAnsiFont.getFileName());
    	}
    	
    	// 初始化TXT
    	TXTAPIWrapper txt = new TXTAPIWrapper();
    	if (TxtApiLock.init(txt, baseDir, workDir)){
    		TxtApiLock.registerFontFaceName(txt, defaultGbFont.getName(), defaultGbFont.getFileName());
    		TxtApiLock.registerFontFaceName(txt, defaultAnsiFont.getName(), defaultAnsiFont.getFileName());
    	}
    	
    	return true;
	}
	
	/**
	 * A link failure and a security refusal are both turned into false.
	 */
	private boolean loadNativeLibrary(){
		boolean res = true;
		
		try {
			System.loadLibrary("xekdpkmercepub");
		}catch(UnsatisfiedLinkError error) {
			error.printStackTrace();
			res = false;
		}catch(SecurityException error) {
			error.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Returns 0 when the CEBX probe call already works or the library loads now, and 1 otherwise;
	 * the probe runs first, so an already usable library is not loaded again.
	 */
	private int nativeStatus(){
		if (isNativeAvailable() || loadNativeLibrary())
			return 0;
		else {
			return 1;
		}
	}

	private boolean hasDefaultFontFiles(){
		// Both files must exist; one missing file is enough for prepareFonts to start copying.
		return (defaultGbFont != null && FileUtil.isFileExist(defaultGbFont.getFileName())) && (defaultAnsiFont != null && FileUtil.isFileExist(defaultAnsiFont.getFileName()));
	}
	
	private boolean hasFallbackFontFiles(){
		return (fallbackGbFonts != null && FileUtil.isFileExist(fallbackGbFonts.getFileName())) && (fallbackAnsiFonts != null && FileUtil.isFileExist(fallbackAnsiFonts.getFileName()));
	}
	
	/**
	 * 从系统字体目录（fonts 或 font）中查找后备字体
	 */
	private boolean scanSystemFonts(){
		// Looks in the system root's fonts directory and falls back to font only when fonts does
		// not exist; a fonts directory that exists but cannot be read fails without trying font.
		File sdFontDir = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!sdFontDir.exists()){
			sdFontDir = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!sdFontDir.exists() || !sdFontDir.canRead()){
				return false;
			}
		} else if (!sdFontDir.canRead())
			return false;
		
		return loadFallbackFonts(sdFontDir);
	}
	
	/**
	 * 获取硬件设备ID
	 */
	public void readDeviceId(Context ctx){
		if (ctx == null)
			return;
		
		// Tries the telephony device id, then the subscriber id, then the secure ANDROID_ID
		// setting, moving on whenever the previous one is null or empty.
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		if (deviceId == null || deviceId.length() == 0)
			deviceId = tm.getSubscriberId();
		if (deviceId == null || deviceId.length() == 0)
			deviceId  = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 初始化内部环境
	 *@param context 上下文环境
	 *@param safetyPath 存储路径
	 *@return 是否初始化成功
	 */
	public boolean init(Context context, String safetyPath){
		// The order matters: paths must exist before assets are copied into resourceDir, and the
		// default fonts must exist before the engines register them.
		if (nativeStatus() != 0)
			return false;
	    
		// 各路径赋值创建
		if (!initPaths(context, safetyPath))
			return false;
		
		
		// 初始化文档资源
    	copyAssets(context, false);
    	
    	// 初始化fallback字体
    	if (!prepareFonts(context)){
    		return false;
    	}
		
		// 初始化各类文档库
		buildDocumentCaches();
		initDisplayDensity(context);
		readDeviceId(context);
		
		return true;
	}
	
	/**
	 * 获取APABIKIT 版本信息
	 * @return String 
	 */
	public String getVersion(){
		return "ApabiKit v1.0.0";
	}
	
	/**
	 * 释放所有文档对象
	 */
	public void releaseAll(){
		// Each destroy helper gets a newly constructed wrapper rather than one kept from init.
		CEBXFileWrapper cebx = new CEBXFileWrapper();
		CebxFileHelper.destroy(cebx);

		EPUBAPIWrapper epub = new EPUBAPIWrapper();
		EpubSafeDestroyer.destroyWrapper(epub);

		PdfInitializer pdf = new PdfInitializer();
    	pdf.destroy();

    	TXTAPIWrapper txt = new TXTAPIWrapper();
    	TxtApiLock.destroy(txt);
	}
	
	/**
	 * 检测CEBX本地库是否可用
	 * @return boolean  
	 */
	public boolean isNativeAvailable() {
		try {
			// Any Error or Exception thrown by the probe makes the method return false.
			new CEBXFileWrapper().GetDocumentCount();//如果能正常调用此函数且没有异常抛出则代表本地库可用

			return true;
		} catch (UnsatisfiedLinkError error) {
			error.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public String getBaseDir(){
		return baseDir;
	}
	
	public String getWorkDir(){
		return workDir;
	}
	
	public String getCacheWorkDir(){
		return cacheWorkDir;
	}
	
	public String getPageInfoDir(){
		return pageInfoDir;
	}
	
	public boolean isReady(){
		// Requires a non-empty baseDir, which only initPaths sets, and a working native probe; the
		// probe is rerun on every call.
		return !(baseDir == null || baseDir.length() == 0 || !isNativeAvailable());
	}
	
	public int getDisplayDensity(){
		return displayDensity;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
	public String getDefaultAnsiFontPath(){
		// Null before initPaths has created the default font entries.
		return defaultAnsiFont == null ? null : defaultAnsiFont.getFileName();
	}
	
	public String getDefaultGbFontPath(){
		return defaultGbFont == null ? null : defaultGbFont.getFileName();
	}
}
