/*
 * Builds cache folders under the app root on external storage, creating each folder on demand and
 * returning it as a File. The book cache keeps one subfolder per resource ID, and all paths are
 * derived from APP_ROOT.
 */
package com.welmerex.kcool.reading.util;

import android.os.Environment;
import android.util.Log;

import com.welmerex.kcool.util.Global;

import java.io.File;

public class PathUtil {
    public static String APP_ROOT = Global.External_Storage_Directory_Root
            + File.separator + FileUtil.AbapiFileName;
    /**
     * Computed once when the class loads, so it does not track later mount or unmount events.
     */
    public static boolean isExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    /**
     * Creates the books cache and the resourceID subfolder if needed, but returns the file path
     * without creating the file.
     */
    public static File bookDir(String resourceID, String filename) {
        final File bookdir = bookCache();
        final File bookPath = new File(bookdir, resourceID);
        if (!bookPath.exists()) {
            bookPath.mkdirs();
        }
        return new File(bookPath, filename);
    }

    /**
     * Makes APP_ROOT/Cache/workdir if it does not already exist and logs whether it was created or
     * already present.
     */
    public static File workdir() {
        final File workdir = new File(APP_ROOT, "/Cache/workdir/");
        if (!workdir.exists()) {
            workdir.mkdirs();
            Log.i("borrow", "workdir文件夹创建成功");
        } else {
            Log.i("borrow", "workdir文件夹已存在");
        }
        return workdir;
    }

    public static File bookCache() {
        final File workdir = new File(APP_ROOT, "/Cache/books/" );
        if (!workdir.exists()) {
            workdir.mkdirs();
        }
        return workdir;
    }
    
    public static File getCache()
    {
    	final File workdir = new File(APP_ROOT, "/Cache/" );
        if (!workdir.exists()) {
            workdir.mkdirs();
        }
        return workdir;
    }
}
