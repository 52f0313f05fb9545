/*
 * Reads an EPUB's metadata and cover data through the epubkit wrappers and packs them into a
 * BookInfo. open must run first: it stores the path, initializes an EPUBAPIWrapper with the
 * credentials, and opens the document either from an existing local copy through DocKernel,
 * marking fromCache, or directly, then checks its encryption. getTitle and getAuthor share one
 * lazily fetched CommonDocInfo, and getBookInfo combines them with a cover cached on disk. close
 * releases the document through the same route that opened it.
 */
package com.galvovex.apabikit.domain.doc.epub;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.AbstractDocInfoParser;
import com.galvovex.apabikit.domain.doc.book.BookInfo;
import com.galvovex.apabikit.domain.doc.cebx.DocHandle;
import com.galvovex.apabikit.domain.doc.cebx.DocKernel;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EpubDocInfoParser extends AbstractDocInfoParser {

    /**
     * Fetched once by whichever of getTitle or getAuthor runs first, then reused by both.
     */
    private CommonDocInfo docInfo = null;

    private EPUBAPIWrapper apiWrapper;
    private EPUBDocWrapper docWrapper = null;

    /**
     * 临时文件路径，null或者空表示无加密的本地缓存
     */
    private String localPath = null;

    /**
     * Set only when the document comes from a local copy; close checks it to choose the DRM
     * closing path.
     */
    private DocHandle cebxHandle = null;

    private boolean keepOpen = false;

    /** 是否加密 */
    private boolean encrypted;

    /**
     * True once open has loaded a local copy; it drives getDocType and the source value 99 in
     * getBookInfo.
     */
    private boolean fromCache;

    /**
     * 功能：缓存封面，获取封面
     * @param bookInfo 获取居于指定书籍信息对象
     *
     * @return         封面图片地址
     */
    private String cacheCover(BookInfo bookInfo) {
        String coverPath = null;
        if(cacheDir != null && isCacheReady()){
            try {
                // The cache file is named from filePath, so each document maps to one .dat file
                // under cacheDir.
                String cachePath = cachePathFor(filePath);

                File file = new File(cachePath);
                // An existing non-empty file is taken as a finished cover and returned at once; an
                // empty one is filled again.
                if (!file.exists()) {
                    file.createNewFile();
                } else if(file.length() != 0) {
                    return cachePath;
                }

                CommonFileInfo countedFileInfo = new CommonFileInfo();
                loadCover(countedFileInfo);
                if(countedFileInfo.filedatalength > 0 && countedFileInfo.filedataBuf != null){
                    FileOutputStream fos = new FileOutputStream(file);
                    DataOutputStream dos = new DataOutputStream(fos);
                    dos.write(countedFileInfo.filedataBuf, 0, (int)countedFileInfo.filedatalength);
                    dos.close();
                    fos.close();
                }
                // The path is returned even when no bytes were written, which leaves an empty file
                // that the next call retries.
                coverPath = cachePath;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return coverPath;
    }

    /**
     * 功能：加载封面
     * @param countedFileInfo 文件信息管理器
     *
     * @return                加载是否有效
     */
    private boolean loadCover(CommonFileInfo countedFileInfo) {
        // A cover counts as loaded only when GetCover returns 0 and reports a nonzero length; the
        // bytes stay in countedFileInfo.
        return docWrapper.GetCover(countedFileInfo) == 0 && countedFileInfo.filedatalength != 0;
    }

    /**
     * 功能：文件尺寸
     * @param filePath 文件路径
     *
     * @return         文件尺寸
     */
    private int fileSize(String filePath){
        int size = 0;

        if(filePath != null && filePath.length() != 0){
            size = (int) FileUtil.getFileSize(filePath);
        }
        return size;
    }

    /**
     * 功能：检查文件是否进行了EPUB加密
     */
    private void checkEncryption() {
        // Encryption method types 2 and 3 set encrypted; any other type leaves it unchanged.
        switch(apiWrapper.getEncryptMethod().getType()){
            case 2:
            case 3:
                encrypted = true;
                break;

            default:
                break;
        }
    }

    private void loadCachedDoc(){
        // Opens through DocKernel with the stored secret and extra. docWrapper is taken only when
        // the handle holds an EPUBDocWrapper; otherwise it stays null and open fails.
        cebxHandle = DocKernel.openEpubDoc(filePath, localPath, getAppSecret(), getAppExtra());
        if (cebxHandle != null && cebxHandle.doc instanceof EPUBDocWrapper) {
            docWrapper = (EPUBDocWrapper) cebxHandle.doc;
        }
    }

    private boolean hasLocalCopy(){
        return localPath == null ? false : new File(localPath).exists();
    }

    /**
     * 功能：打开文档
     * @param path    文件路径
     * @param extra   本地缓存路径
     * @param appKey   appkey
     * @param appId   appid
     * @param appSecret   证书
     *
     * @return        是否打开成功
     */
    @Override
    public boolean open(String path, String extra, String appKey, String appId, String appSecret) {
        super.setCredentials(appId, appKey, appSecret);

        filePath = path;
        this.localPath = extra;
        // An instance that is already open keeps its document and only updates the stored paths.
        if(docWrapper == null){
            apiWrapper = new EPUBAPIWrapper();
            // Init runs only when the wrapper reports it is not yet initialized; a failed Init
            // aborts before any document is opened.
            if(!apiWrapper.IsInitialized()){
                if(!apiWrapper.Init(appId, appKey, appSecret)){
                    return false;
                }
            }

            if(hasLocalCopy()){
                loadCachedDoc();
                fromCache = true;

                if(docWrapper == null)
                    return false;
            } else{
                // checkEncryption runs before the null check, so even a document that failed to
                // open can set encrypted.
                docWrapper = apiWrapper.OpenDoc(path);
                checkEncryption();
                if (docWrapper == null){
                    return false;
                }
            }
         }

        return true;
    }

    /**
     * 功能：关闭文档
     */
    @Override
    public void close() {
        if(!keepOpen && docWrapper != null){
            // A handle that carries a DRM wrapper must be closed through DocKernel; plain
            // documents go back to the API wrapper that opened them.
            if((cebxHandle != null) && cebxHandle.hasDrmWrapper()) {
                DocKernel.closeEpubDoc(cebxHandle);
            } else {
                apiWrapper.CloseDoc(docWrapper);
            }
        }
    }

    /**
     * 功能：获取Book信息
     *
     * @return Book信息对象
     */
    @Override
    public BookInfo getBookInfo() {
        Log.e("DocInfoParser", "EPUB:" + filePath + ", getBookInfo");

        BookInfo bookInfo = new BookInfo(filePath);

        String author = getAuthor();
        bookInfo.setAuthor(author);
        String bookName=getTitle();
        bookInfo.setTitle(bookName);
        bookInfo.setPath(filePath);
        // Null when caching failed or cacheDir is unset; setCoverPath would only log a null, so
        // the call is skipped.
        String cachePath = cacheCover(bookInfo);
        if (cachePath != null) {
            bookInfo.setCoverPath(cachePath);
        }
        //设置页数
        bookInfo.setPageCount(100);
        //设置文件类型
        bookInfo.setFormat(FileUtil.getFileExt(filePath));
        Log.e("DocInfoParser", "EPUB:" + filePath + ", isSecurity:" + encrypted);

        bookInfo.setSecurityProtected(encrypted);

        // 99 marks a document opened from a local copy and 0 one opened directly.
        bookInfo.setFileSource(fromCache ? 99 : 0);

        //书籍大小计算
        bookInfo.setFileSize(fileSize(filePath));

        return bookInfo;
    }

    /**
     * 功能：获取文档标题
     *
     * @return 返回文档标题
     */
    @Override
    public String getTitle() {
        String title = "";
        // Later calls return the cached title as stored, without the null-to-empty mapping done on
        // the first fetch.
        if (docInfo != null) {
            title = docInfo.title;
        } else if (docWrapper == null) {
            title = "";
        } else {
            docInfo = docWrapper.GetBookInfo();

            title = docInfo.title == null ? "" : docInfo.title;
        }
        return title;
    }

    /**
     * 功能：获取封面
     *
     * @return 返回封面数据
     */
    @Override
    protected byte[] getCoverData() {
        CommonFileInfo countedFileInfo = new CommonFileInfo();
        loadCover(countedFileInfo);

        // Null when the document has no cover, which makes getCover fall back to renderPage.
        return countedFileInfo.filedataBuf;
    }


    @Override
    public int getDocType() {
        // Cached wins over encrypted: fromCache gives 2, otherwise encrypted gives 3, otherwise 1.
        return fromCache ? 2 : (encrypted && !fromCache) ? 3 : 1;
    }

    /**
     * 功能：获取作者信息
     *
     * @return 作者信息
     */
    public String getAuthor() {
        String author = "";
        if (docInfo != null) {
            author = docInfo.author;
        } else if (docWrapper == null) {
            author = "";
        } else {
            docInfo = docWrapper.GetBookInfo();

            author = docInfo.author == null ? "" : docInfo.author;
        }
        return author;
    }
}
