/*
 * Reads a bitmap from a local path and writes one to a path as JPEG at quality 100.
 */
package com.welmerex.kcool.reading.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 读取本地图片，文件不存在时返回null
	 */
	public static Bitmap readBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		// decodeFile can still return null for a file that exists but is not a decodable image.
		return BitmapFactory.decodeFile(path);
	}

	public static void saveMyBitmap(String path, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}
}
