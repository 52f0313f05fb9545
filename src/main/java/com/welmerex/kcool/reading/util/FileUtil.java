/*
 * Holds the ebook folder name and can switch it to a fallback name through a stored preference. It
 * also offers small file helpers. eBookFileRedirect only records the flag; the name changes when
 * isEBookRedirect runs at the next start, so the order is: check at startup, then use PathUtil.
 */
package com.welmerex.kcool.reading.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.util.ActivityUtil;

import java.io.File;

public class FileUtil {

	// 电子书目录名（Global.External_Storage_Directory_Root下），PathUtil.APP_ROOT由它得出
	public static String AbapiFileName = "apabi";
	private static final String REDIRECT_FILE_NAME = "apabi_redirect";
	private static final String REDIRECT_KEY = "ebook_file_redirect";

	/**
	 * 电子书目录不可写时，改用备用目录（下次启动生效）
	 */
	public static void eBookFileRedirect() {
		File root = new File(PathUtil.APP_ROOT);
		// mkdirs may fail without error; canWrite below is what decides the redirect.
		root.mkdirs();
		if (!root.canWrite()) {
			ActivityUtil.setPreference(MyApplication.myApp, REDIRECT_KEY, "true");
		}
	}

	/**
	 * 启动时调用（在PathUtil使用之前）：已改用备用目录时换成备用目录名
	 */
	public static boolean isEBookRedirect() {
		boolean redirect = "true".equals(ActivityUtil.getPreference(MyApplication.myApp,
				REDIRECT_KEY, "false"));
		if (redirect) {
			AbapiFileName = REDIRECT_FILE_NAME;
		}
		return redirect;
	}

	public static String getFileExt(String path) {
		return path == null ? null : com.galvovex.apabikit.util.FileUtil.getFileExt(path);
	}

	/**
	 * 扩展名（或文件名）是否图片
	 */
	public static boolean isImage(String ext) {
		if (ext == null) {
			return false;
		}
		// Keeps the text after the last dot, or the whole string when there is none. For example,
		// "Photo.JPG" gives "jpg" and "png" stays "png".
		ext = ext.substring(ext.lastIndexOf(".") + 1).toLowerCase();
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
				|| ext.equals("gif") || ext.equals("bmp");
	}

	public static Bitmap createVideoThumbnail(String path) {
		// Produces a MINI_KIND thumbnail; ThumbnailUtils returns null when it cannot read the
		// video.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
