/*
 * A serializable record of one book's metadata: author, title, publisher, cover path, path,
 * format, size, page count, protection flag, source and timestamp. Equality, and the hash code,
 * are based on path alone.
 */
package com.galvovex.apabikit.domain.doc.book;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;

public final class BookInfo implements Serializable {

    public String author;
    public String title;
    public String publisher;
    public String coverPath;
    public String path;
    public String format;
    public int fileSize;
    public int pageCount;
    public boolean securityProtected;
    public int fileSource;
    /**
     * Transient, so a serialized copy comes back with a null bitmap and must reload it from
     * coverPath.
     */
    public transient Bitmap coverBitmap;
    public long timestamp;

    public BookInfo() {
    }

    public BookInfo(String path) {
        super();
        this.path = path;
    }

    /**
     * 功能：返回文件路径
     *
     * @return 返回文件路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 功能：设置文档来源
     * @param fileSource 文档来源
     */
    public void setFileSource(int fileSource) {
        this.fileSource = fileSource == -1 ? -1 : fileSource;
    }

    /**
     * 功能：设置封面图片
     * @param coverBitmap 封面图片
     */
    public synchronized void setCoverBitmap(Bitmap coverBitmap) {
        // Synchronized so that a cover set from one thread is seen by others that lock on this
        // object.
        this.coverBitmap = coverBitmap;
    }

    /**
     * 功能：设置文件路径
     * @param path 文件路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 功能：设置受保护状态
     * @param securityProtected 受保护状态
     */
    public void setSecurityProtected(boolean securityProtected) {
        this.securityProtected = securityProtected;
    }

    /**
     * 功能：获取标题
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 功能：设置页数
     * @param pageCount 页数
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * 功能：设置文件后缀
     * @param format 文件后缀
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * 功能：获取作者
     * @return 作者
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 功能：设置文件尺寸
     * @param fileSize 文件尺寸
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 功能：设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 功能：获取出版社
     * @return 出版社对象
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * 功能：设置作者
     * @param author 作者
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 功能：设置出版社
     * @param publisher 出版社
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * 功能：设置封面路径
     * @param coverBytes 封面路径
     */
    public void setCoverPath(String coverBytes) {
        // A null path is logged and ignored, so an earlier cover path is kept rather than cleared.
        if (coverBytes == null) {
            Log.e("FileInfo", "null cover path");
        } else {
            this.coverPath = coverBytes;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        if (o instanceof BookInfo) {
            BookInfo other = BookInfo.class.cast(o);
            // Paths are compared ignoring case; a null or empty path makes the object unequal to
            // everything, itself included.
            equal = path != null && path.length() != 0 ? path.equalsIgnoreCase(other.getPath()) : false;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Requires a non-null path; with a null path this throws NullPointerException.
        return path.hashCode();
    }

    @Override
    public String toString() {
        // Prints the path, cover path, timestamp and source, for example "/a.epub /c.dat,0, file
        // source 99".
        return path + " " + coverPath + "," + Long.toString(timestamp) + ", file source " + Integer.toString(fileSource);
    }
}
