/*
 * Opens a PDF through pdfkit, either from a local copy via DocKernel or directly through a
 * PdfInitializer, and turns it into a BookInfo with title, author, publisher, page count and a PNG
 * cover thumbnail cached on disk. open must run before the other calls, since it creates pdfLoader
 * and sets docWrapper. close releases the document and clears the cached metadata, so a later open
 * starts fresh. Cover bitmaps are made by rendering a page into an int buffer through
 * PdfPageRender and centring it on a white canvas: renderThumbnail does this at 160 DPI and 68x100
 * pixels, renderPage at the caller's size and DPI.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.AbstractDocInfoParser;
import com.galvovex.apabikit.domain.doc.book.BookInfo;
import com.galvovex.apabikit.domain.doc.cebx.DocHandle;
import com.galvovex.apabikit.domain.doc.cebx.DocKernel;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.DensityUtil;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PdfDocInfoParser extends AbstractDocInfoParser {

    private PDFDocWrapper docWrapper = null;
    /**
     * Non-null only when the document came from a local copy; close checks it for a DRM wrapper.
     */
    private DocHandle cebxHandle = null;

    /**
     * Created anew by each open; close dereferences it, so open must have run first.
     */
    private PdfInitializer pdfLoader;
    /**
     * Lazy metadata cache shared by getTitle, getAuthor and getPublisher; close clears it.
     */
    private CommonDocInfo docInfo = null;
    private boolean released = false;

    /**
     * 临时文件路径，null或者空表示无加密的本地缓存
     */
    private String localPath = null;

    /** 是否加密 */
    private boolean encrypted;

    /**
     * Set by open when a local copy is loaded; it drives getDocType and the source value 99.
     */
    private boolean fromCache = false;

    public PdfDocInfoParser() {
        docWrapper = null;
    }

    /**
     * 功能：渲染缩率图
     * @param doc              PDF渲染文档
     * @param pixelWidth       渲染宽度
     * @param pixelHeight      渲染高度
     * @return                 返回结果图片
     */
    private Bitmap renderThumbnail(PDFDocWrapper doc, int pixelWidth,
                                   int pixelHeight) {

        CommonRect rectPageArea = new CommonRect();
        PdfPageRender pr = new PdfPageRender(doc);
        // Fills rectPageArea with the page area reported for page serial 1 at position 0.
        pr.hitTest(1, 0, rectPageArea);

        // computeScale turns the renderer's scale into a factor for 160 DPI, so fWidth and fHeight
        // are the page size in pixels at that density.
        float nScale = DensityUtil.computeScale(pr.getScale(), 160);

        float fWidth = Math.abs(rectPageArea.right - rectPageArea.left)
                * nScale;
        float fHeight = Math.abs(rectPageArea.bottom - rectPageArea.top)
                * nScale;

        // The smaller ratio fits the whole page inside the target. For example, a 600x800 page
        // into 68x100 gives min(0.113, 0.125) = 0.113, so the page is drawn at about 68x90.
        float nLimitScale = Math.min(pixelWidth / (fWidth),
                pixelHeight / fHeight);

        CommonRect areaRect = new CommonRect();
        areaRect.left = rectPageArea.left;
        areaRect.right = rectPageArea.right;
        areaRect.top = rectPageArea.top;
        areaRect.bottom = rectPageArea.bottom;

        CommonBitmapInfoDev engp = new CommonBitmapInfoDev();
        engp.biWidth = pixelWidth;
        engp.biHeight = pixelHeight;
        engp.biPixelFormat = 2;
        // Four bytes per pixel: a width of 68 pixels gives a stride of 272.
        engp.biStride = engp.biWidth << 2;
        engp.biDPI = 160;

        long nPageSN = pr.getPageHandle(true);

        int[] argbDestBuf = new int[(int) (engp.biWidth * engp.biHeight)];
        // Pre-filled with opaque white so that areas the renderer leaves untouched stay white.
        Arrays.fill(argbDestBuf, 0xffffffff);
        if (!pr.renderToBuffer(engp, argbDestBuf, 0x01, 160,
                areaRect, nLimitScale, nLimitScale, 0.0f, nPageSN)) {
            return null;
        } else {

            Bitmap bmpThumb = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpThumb);
            Rect rectBitmap = new Rect(0, 0, pixelWidth, pixelHeight);
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            // After the white fill, the buffer is drawn offset by half the leftover space; in the
            // 68x90 example the x offset is 0 and the y offset is (100 - 90) >> 1 = 5.
            canvas.drawRect(rectBitmap, paint);
            //将Bitmap 添加到本地canvas

            canvas.drawBitmap(argbDestBuf, 0, pixelWidth, (pixelWidth - (int) (fWidth * nLimitScale)) >> 1, (pixelHeight - (int) (fHeight * nLimitScale)) >> 1, pixelWidth, pixelHeight, false, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            // Restore canvas
            canvas.restore();

            return bmpThumb;
        }
    }

    /**
     * 功能：获取封面
     * @param title    文档标题
     * @param doc      渲染文档
     * @param bookInfo 书籍对象信息
     *
     * @return         封面路径
     */
    private String cacheCover(String title, PDFDocWrapper doc, BookInfo bookInfo) {
        String coverPath = null;
        if(cacheDir != null && isCacheReady()){
            try {
                // One cache file per filePath. An existing non-empty file is reused without
                // rendering, and in that case bookInfo.coverBitmap stays unset.
                String cachePath = cachePathFor(filePath);
                File file = new File(cachePath);
                if (!file.exists()) {
                    file.createNewFile();
                } else if(file.length() != 0) {
                    return cachePath;
                }

                // The thumbnail size is fixed at 68 by 100 pixels, whatever cover size a caller
                // later wants.
                Bitmap thumbnail = renderThumbnail(doc, 68, 100);

                if(thumbnail != null){
                    // The in-memory bitmap is handed over only when a fresh thumbnail has been
                    // rendered.
                    bookInfo.setCoverBitmap(thumbnail);
                    FileOutputStream out = new FileOutputStream(file);
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // coverPath stays null if rendering failed, leaving the empty file created
                    // above for the next call to retry.
                    coverPath = cachePath;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return coverPath;
    }

    /**
     * 功能：文档大小
     * @param filePath 文件路径
     *
     * @return         文档尺寸
     */
    private int fileSize(String filePath){
        int size = 0;

        if(filePath != null && filePath.length() != 0){
            size = (int) FileUtil.getFileSize(filePath);
        }
        return size;
    }

    private void loadCebxHandle(){
        // docWrapper is taken only when the handle holds a PDFDocWrapper; otherwise it stays null
        // and open fails.
        cebxHandle = DocKernel.openPdfDoc(filePath, localPath, getAppKey(), getAppExtra());
        if (cebxHandle != null && cebxHandle.doc instanceof PDFDocWrapper) {
            docWrapper = (PDFDocWrapper) cebxHandle.doc;
        }
    }

    private boolean hasLocalCopy(){
        return localPath == null ? false : new File(localPath).exists();
    }


    /**
     * 功能：渲染图片
     * @param renderWidth     渲染宽度
     * @param renderHeight    渲染高度
     * @param screenDPI       渲染DPI
     *
     * @return                封面缩率图
     */
    @Override
    protected Bitmap renderPage(int renderWidth, int renderHeight, int screenDPI){
        CommonRect rectPageArea = new CommonRect();
        // The same pipeline as renderThumbnail, but on docWrapper and at the caller's size and
        // DPI. getCover always reaches it for PDFs, because this class leaves getCoverData
        // returning null.
        PdfPageRender pr = new PdfPageRender(docWrapper);
        pr.hitTest(1, 0, rectPageArea);

        float nScale = DensityUtil.computeScale(pr.getScale(), screenDPI);

        float fWidth = Math.abs(rectPageArea.right - rectPageArea.left)
                * nScale;
        float fHeight = Math.abs(rectPageArea.bottom - rectPageArea.top)
                * nScale;

        // Fit factor for the whole page: a 300x400 pixel page into 150x150 gives min(0.5, 0.375) =
        // 0.375, so it is drawn at 112x150 with a horizontal offset of (150 - 112) >> 1 = 19.
        float nLimitScale = Math.min(renderWidth / (fWidth),
                renderHeight / fHeight);

        CommonRect areaRect = new CommonRect();
        areaRect.left = rectPageArea.left;
        areaRect.right = rectPageArea.right;
        areaRect.top = rectPageArea.top;
        areaRect.bottom = rectPageArea.bottom;

        CommonBitmapInfoDev engp = new CommonBitmapInfoDev();
        engp.biWidth = renderWidth;
        engp.biHeight = renderHeight;
        engp.biPixelFormat = 2;
        engp.biStride = engp.biWidth << 2;
        engp.biDPI = screenDPI;

        long nPageSN = pr.getPageHandle(true);

        int[] argbDestBuf = new int[(int) (engp.biWidth * engp.biHeight)];
        Arrays.fill(argbDestBuf, 0xffffffff);
        // A failed render gives null, which getCover passes on to its caller.
        if (!pr.renderToBuffer(engp, argbDestBuf, 0x01, screenDPI,
                areaRect, nLimitScale, nLimitScale, 0.0f, nPageSN)) {
            return null;
        } else {
            Bitmap bmpThumb = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpThumb);
            Rect rectBitmap = new Rect(0, 0, renderWidth, renderHeight);
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            //填充背景
            canvas.drawRect(rectBitmap, paint);
            //将Bitmap 添加到本地canvas
            canvas.drawBitmap(argbDestBuf, 0, renderWidth, (renderWidth - (int) (fWidth * nLimitScale)) >> 1, (renderHeight - (int) (fHeight * nLimitScale)) >> 1, renderWidth, renderHeight, false, null);
            // Save the changes to canvas
            canvas.save(Canvas.ALL_SAVE_FLAG);
            // Restore canvas
            canvas.restore();
            return bmpThumb;
        }
    }

    /**
     * 功能：打开PDF文件
     * @param path      PDF路径
     * @param extra     本地缓存路径
     * @param appKey   证书key
     * @param appId      证书id
     * @param appSecret   证书
     *
     * @return        是否打开成功
     */
    @Override
    public boolean open(String path, String extra, String appKey, String appId, String appSecret) {
        super.setCredentials(appId, appKey, appSecret);
        pdfLoader = new PdfInitializer();

        // Initialization runs only when the loader is not yet initialized; if it fails, open
        // returns false without touching filePath.
        if(pdfLoader.isInitialized() || pdfLoader.initialize(appId, appKey, appSecret)){
            filePath = path;
            this.localPath = extra;
            // An instance that still holds a document keeps it and reports success; only the
            // stored paths change.
            if(docWrapper != null){
                return true;
            }

            // A file left open in the loader is closed before a new one is opened.
            if(pdfLoader.isOpened()){
                pdfLoader.closeFile();
            }

            if(hasLocalCopy()){
                loadCebxHandle();
                // The loader receives the cached document, which may be null, before the null
                // check.
                pdfLoader.setDocument(docWrapper);
                fromCache = true;

                if(docWrapper == null)
                    return false;
                return true;
            } else{
                boolean openSuccess = pdfLoader.openFile(path);
                if (!openSuccess) {
                    // encrypted is updated only after a failed open, so getDocType can report an
                    // encrypted file that could not be opened.
                    encrypted = pdfLoader.isEncrypted();
                    //视为加密
                }

                docWrapper = pdfLoader.getDocument();
                // Success needs both the open call to succeed and a non-null document.
                return (openSuccess && docWrapper != null);
            }
        }

        return false;
    }

    /**
     * 功能：关闭PDF
     */
    @Override
    public void close() {
        // Dropping the metadata cache makes the next getter call read the document again.
        docInfo = null;
        if (!released) {
            if (docWrapper != null) {
                // A handle with a DRM wrapper closes through DocKernel; otherwise the loader
                // closes the file it opened.
                if ((cebxHandle != null) && cebxHandle.hasDrmWrapper()) {
                    DocKernel.closePdfDoc(cebxHandle);
                } else {
                    pdfLoader.closeFile();
                }
            }

            // docWrapper is cleared here, so a later open on this instance opens the document
            // again.
            pdfLoader.setDocument((PDFDocWrapper)null);
            docWrapper = null;
            cebxHandle = null;
        }
    }

    /**
     * 功能：获取Book信息
     *
     * @return Book信息对象
     */
    @Override
    public BookInfo getBookInfo() {
        Log.e("DocInfoParser", "PDF:" + filePath + ", getBookInfo");

        AppLog.debug("PDFDocInfoParser", "getBookInfo");
        BookInfo bookInfo = new BookInfo();
        String title = getTitle();
        // An empty document title falls back to the file name.
        if (title == null || title.length() == 0 ) {
            title = FileUtil.getFileNameByPath(filePath);
        }
        if(title != null && title.length() > 0){
            bookInfo.setTitle(title);
        }

        String author = getAuthor();
        if(author != null && author.length() > 0){
            bookInfo.setAuthor(author);
        }

        String publisher = getPublisher();
        if(publisher != null && publisher.length() > 0){
            bookInfo.setPublisher(publisher);
        }

        bookInfo.setPath(filePath);
        bookInfo.setFormat(getFormat());
        // Page count, fonts and cover need an open document; without one, the info keeps only the
        // text fields, path, format, security, source and size.
        if (docWrapper != null) {
            AppLog.debug("PDFDocInfoParser", "getBookInfo");

            //获取PDF文档页数
            bookInfo.setPageCount(docWrapper.GetPageCount());
            final PdfFontRegister fontRegister = new PdfFontRegister(docWrapper);
            // Font registration must succeed; if it does not, getBookInfo returns null rather than
            // partial info.
            boolean success = fontRegister.registerFonts(null,true);
            if(!success){
                AppLog.error("PDFDocInfoParser", "false returned by fontRegister.initialize");
                return null;
            }

            //缓存封面图片
            String coverPath = cacheCover(getTitle() == null || getTitle().length() == 0 ? FileUtil.getFileNameByPath(filePath) : getTitle(), docWrapper, bookInfo);
            // A null coverPath only logs in setCoverPath and leaves the field unset.
            bookInfo.setCoverPath(coverPath);
        }
        Log.e("DocInfoParser", "PDF:" + filePath + ", isSecurity:" + encrypted);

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
        // Without a document the title is empty. With one, the first getter call fills docInfo
        // through GetDocInfo, and later calls return its fields as stored, possibly null.
        if (docWrapper == null){
            title = "";
        } else if (docInfo != null) {
            title = docInfo.title;
        } else {
            docInfo = new CommonDocInfo();
            docWrapper.GetDocInfo(docInfo);

            title = docInfo.title == null ? "" : docInfo.title;
        }
        return title;
    }

    /**
     * 功能：获取文档类型
     *
     * @return 返回文档类型
     */
    @Override
    public int getDocType() {
        // fromCache gives 2, otherwise encrypted gives 3, otherwise 1; a failed open of an
        // encrypted file therefore reports 3.
        return fromCache ? 2 : (encrypted && !fromCache) ? 3 : 1;
    }

    /**
     * 功能：获取作者信息
     *
     * @return 返回作者信息
     */
    public String getAuthor() {
        String author = "";
        if (docWrapper == null){
            author = "";
        } else if (docInfo != null) {
            author = docInfo.author;
        } else {
            docInfo = new CommonDocInfo();
            docWrapper.GetDocInfo(docInfo);

            author = docInfo.author == null ? "" : docInfo.author;
        }
        return author;
    }

    /**
     * 功能：获取出版社信息
     *
     * @return 返回出版社信息
     */
    public String getPublisher() {
        String publisher = "";
        if (docWrapper == null){
            publisher = "";
        } else if (docInfo != null) {
            publisher = docInfo.publisher;
        } else {
            docInfo = new CommonDocInfo();
            docWrapper.GetDocInfo(docInfo);

            publisher = docInfo.publisher == null ? "" : docInfo.publisher;
        }
        return publisher;
    }


    protected String getFormat(){
        // The format is always pdf, independent of the file extension.
        return "pdf";
    }
}
