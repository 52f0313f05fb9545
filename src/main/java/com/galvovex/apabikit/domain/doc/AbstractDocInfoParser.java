package com.galvovex.apabikit.domain.doc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabikit.domain.doc.book.BookInfo;
import com.galvovex.apabikit.util.FileUtil;

import java.io.File;

/**
 * 功能：基类，获取文档信息和封面
 */
public abstract class AbstractDocInfoParser {

    /**
     * 文档路径
     */
    protected String filePath = null;

    protected String docRoot;
    /**
     * 缓存路径
     */
    protected String cacheDir = null;

    /**
     * 是否需要创建缓存目录
     */
    protected boolean ensureDirs = true;

    private String appKey;
    private String appSecret;
    private String appExtra;
    private String appId;

    public AbstractDocInfoParser() {
    }


    /**
     * 计算根据采样率和目标建宽计算实际结果的合理宽高
     *
     * @param rawWidth    图片原始宽度
     * @param rawHeight   图片原始高度
     * @param reqWidth    目标宽度
     * @param reqHeight   目标高度
     * @return 合理采用率
     */
    private int computeSampleSize(int rawWidth, int rawHeight, int reqWidth, int reqHeight){
        // The sample size is the larger whole ratio of raw to requested size. For a 1000x3000
        // image and a 500x500 request the ratios are 2 and 6, giving 6. reqWidth and reqHeight
        // must be non-zero, or the division throws ArithmeticException.
        int inSampleSize = 1;
        int widthRatio = rawWidth / reqWidth;
        // A raw side smaller than the target gives 0, which is clamped to 1 so the image is never
        // upscaled.
        widthRatio = widthRatio > 0 ? widthRatio : 1;

        int heightRatio = rawHeight / reqHeight;
        heightRatio = heightRatio > 0 ? heightRatio : 1;

        inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;

        return inSampleSize;
    }

    /**
     * 根据设置的BitmapFactory.Options的采样率, 目标宽高来解析 (byte[]数据), 获取更加合理的Bitmap对象，避免OOM
     *
     * @param rawData    图片数据
     * @param reqWidth   目标宽度
     * @param reqHeight  目标高度
     * @return 采样后的Bitmap对象
     */
    private Bitmap decodeSampledBitmap(byte[] rawData, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
        options.inJustDecodeBounds = false; // 把此项置为false，才能获得bitmap对象
        // The same options object carries the bounds from the first pass into the second, real
        // decode.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        return BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
    }

    /**
     * 获取每一类型文档第一页的渲染图片
     *
     * @param renderWidth     渲染宽度
     * @param renderHeight    渲染高度
     * @param screenDPI       渲染DPI
     *
     * @return 第一页的Bitmap对象
     */
    protected Bitmap renderPage(int renderWidth, int renderHeight, int screenDPI){
        return null;
    }

    /**
     * 获取文档封面
     *
     * @param useCache   是否使用封面缓存
     * @param reqWidth   目标宽度
     * @param reqHeight  目标高度
     * @return            封面bitmap对象
     */
    public Bitmap getCover(boolean useCache, int reqWidth, int reqHeight, int screenDPI){
        Bitmap bitmap = null;
        byte[] rawData = getCoverData();

        // Null or empty embedded cover data falls back to rendering the first page, and the base
        // renderPage returns null.
        if(rawData != null && rawData.length > 0){
            bitmap = decodeSampledBitmap(rawData, reqWidth, reqHeight);
        }else{
            bitmap = renderPage(reqWidth, reqHeight, screenDPI);
        }

        return bitmap;
    }

    protected byte[] getCoverData(){
        return null;
    }

    protected String getAppKey() {
        return appKey;
    }

    /**
     * The path is cacheDir, a separator, the unique name for localPath, then ".dat". Callers check
     * cacheDir for null first.
     */
    protected String cachePathFor(String localPath){
        return new StringBuilder().append(cacheDir)
                .append(File.separator)
                .append(FileUtil.getUniqueFileName(localPath))
                .append(".dat").toString();
    }

    /**
     * 功能：设置证书
     * @param appId     appid
     * @param appKey     key
     * @param appSecret     证书
     */
    public void setCredentials(String appId, String appKey, String appSecret) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * 功能：打开文档
     * @param path 文件路径
     * @param extra 文档额外信息
     * @param appKey 证书key
     * @param appId 证书id
     * @param appSecret 证书
     * @return 是否打开
     */
    public abstract boolean open(String path, String extra, String appKey, String appId, String appSecret);

    protected String getAppSecret() {
        return appSecret;
    }

    protected String getAppExtra() {
        return appExtra;
    }

    /**
     * 功能：关闭文档
     */
    public abstract void close();

    /**
     * 功能：获取文档信息
     * @return 文档信息
     */
    public abstract BookInfo getBookInfo();

    /**
     * 功能：获取标题
     * @return 标题
     */
    public String getTitle() {
        return filePath == null ? null : FileUtil.getFileNameByPath(filePath);
    }

    /**
     * With ensureDirs false the cache counts as ready without touching the file system.
     */
    protected boolean isCacheReady() {
        return !ensureDirs ? true : createCacheDir();
    }

    /**
     * Returns false for a null cacheDir, a failed mkdirs or a SecurityException. An existing
     * directory counts as success.
     */
    protected boolean createCacheDir(){
        if(cacheDir != null){
            File file = new File(cacheDir);

            try {
                if(file.isDirectory()) {
                    return true;
                } else {
                    return file.mkdirs();
                }
            } catch (SecurityException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 功能：获取文档类型
     * @return 文档 类型
     */
    public abstract int getDocType();

}
