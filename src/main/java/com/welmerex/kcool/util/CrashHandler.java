/*
 * Installs one shared handler for uncaught exceptions in the process. For each crash it writes the
 * package name, the version and the stack trace to a timestamped log file, then passes the
 * exception to the handler that was installed before it. init must be called with a Context before
 * any crash; otherwise writing the log fails and is only logged.
 */
package com.welmerex.kcool.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：异常信息写入Global.External_Storage_Directory_CrashFilePath，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		// 重复初始化时不把自己当作默认处理
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The previous handler is kept so uncaughtException can chain to it.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Global.External_Storage_Directory_CrashFilePath);
			dir.mkdirs();
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
			PrintWriter pw = new PrintWriter(new FileOutputStream(new File(dir, name)));
			pw.println(mContext.getPackageName() + " " + ActivityUtil.getSoftwareVersion(mContext));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "save crash log", e);
		}
		// If no handler was installed before init, nothing more happens here once the log is
		// written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
