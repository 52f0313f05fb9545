/*
 * Keeps the cache directory under a size cap by deleting its oldest top-level entries first, and
 * reports the directory size in megabytes.
 */
package com.welmerex.kcool.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 服务器文件缓存（Global.External_Storage_Directory_FilePath下的.icache文件）
 */
public class CacheFileUtil {

	// 缓存上限50MB，超过时删除最早的文件
	private static final long MAX_CACHE_SIZE = 50 * 1024 * 1024;

	private File mCacheDir = new File(Global.External_Storage_Directory_FilePath);

	public void checkCacheSize() {
		long size = DataCleanManager.getFolderSize(mCacheDir);
		if (size <= MAX_CACHE_SIZE) {
			return;
		}
		// listFiles returns null if the directory is missing or unreadable, in which case nothing
		// is deleted.
		File[] files = mCacheDir.listFiles();
		if (files == null) {
			return;
		}
		// Ascending last-modified order makes the loop below delete the oldest entries first,
		// stopping as soon as the running total is back under the cap.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
		for (File f : files) {
			if (size <= MAX_CACHE_SIZE) {
				break;
			}
			// Size is measured before deleting, because a deleted entry would report zero; a
			// subdirectory counts and is removed as a single entry.
			long length = DataCleanManager.getFolderSize(f);
			ActivityUtil.deleteFileRecursively(f);
			size -= length;
		}
	}

	/**
	 * 缓存大小（MB，一位小数）
	 */
	public String getgetCacheFileSizeMB() {
		// For example 1,572,864 bytes gives 1.5 MB and is formatted as "1.5".
		return new DecimalFormat("0.0").format(DataCleanManager.getFolderSize(mCacheDir) / 1024.0 / 1024.0);
	}
}
