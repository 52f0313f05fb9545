/*
 * Measures the size of a file tree recursively and deletes the contents of a tree, optionally
 * together with its root; the size method is also used by CacheFileUtil in the same package.
 */
package com.welmerex.kcool.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小统计与清理
 */
public class DataCleanManager {

	/**
	 * 目录大小（MB，一位小数）
	 */
	public static String getCacheSize(File file) throws Exception {
		return new DecimalFormat("0.0").format(getFolderSize(file) / 1024.0 / 1024.0);
	}

	/**
	 * Null or missing gives 0, a file gives its length, a directory gives the sum over its
	 * children; a directory whose listing fails counts as 0.
	 */
	static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的文件，deleteThisPath为true时连同该目录
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are always deleted, subdirectories included, because each recursive
					// call passes true.
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		// The root is removed only when deleteThisPath is set, or when the path itself is a plain
		// file.
		if (deleteThisPath || file.isFile()) {
			file.delete();
		}
	}
}
