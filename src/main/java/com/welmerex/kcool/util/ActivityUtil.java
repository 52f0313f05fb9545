/*
 * Gathers static helpers used across the app: string settings in SharedPreferences, loading and
 * confirm dialogs, app and network state checks, and download-server URLs. It also covers
 * Universal Image Loader display calls, bitmap and file I/O, date formatting, and building image
 * grids and attachment rows inside a LinearLayout. Settings written to a named file through the
 * four-argument setPreference are recorded in the default file, so clearXmlCache can empty them
 * later. Every image display call turns server paths into URLs through getImageUrlByPath. An
 * attachment is first downloaded into a cache file and is only opened on a later tap.
 */
package com.welmerex.kcool.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsLookActivity;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetFileBase64Event;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.reading.util.FileUtil;
import com.welmerex.kcool.receiver.TestingUpgradeService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 公共工具：配置存取、对话框、网络、图片、文件、日期
 */
public class ActivityUtil {

	// 默认配置文件
	private static final String PREFERENCE_NAME = "kcool_preferences";
	// 记录用过的缓存配置文件名（默认配置文件中的键）
	private static final String CACHE_FILES_KEY = "kcool_cache_files";

	// 列表缓存文件名
	public static final String KMLIBLIST = "KMLIBLIST";
	public static final String KMDOORLIST = "KMDOORLIST";
	public static final String KMDOORMESSAGELIST = "KMDOORMESSAGELIST";
	public static final String INSTITUTION_LIB = "INSTITUTION_LIB";
	public static final String KMMAPHOTINFO = "KMMAPHOTINFO";
	public static final String MEMBERLIST = "MEMBERLIST";
	public static final String DISCUSSLIST = "DISCUSSLIST";
	public static final String DISCUSSLIST_REPLY = "DISCUSSLIST_REPLY";
	public static final String DISCUSSDETAIL = "DISCUSSDETAIL";
	public static final String TASKLIST = "TASKLIST";
	public static final String TASKCOMMENTLIST = "TASKCOMMENTLIST";
	public static final String TASKME_REPLY = "TASKME_REPLY";
	public static final String FILELIST = "FILELIST";
	public static final String FRIENDLIST = "FRIENDLIST";
	public static final String FRIENDCHATMEMBERS = "FRIENDCHATMEMBERS";
	public static final String FRIENDCONTACTLIST = "FRIENDCONTACTLIST";
	public static final String FRIENDDYNAMICLIST = "FRIENDDYNAMICLIST";
	public static final String FRIENDDYNAMIC_REPLYS = "FRIENDDYNAMIC_REPLYS";
	public static final String FRIENDMESSAGELIST = "FRIENDMESSAGELIST";
	public static final String findHyDisList = "findHyDisList";

	public static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 内容图片
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.imgbg)
			.showImageForEmptyUri(R.drawable.kcool_file_download_error)
			.showImageOnFail(R.drawable.kcool_file_download_error)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	// 知识、图书封面
	public static DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.kno_default)
			.showImageForEmptyUri(R.drawable.kno_default)
			.showImageOnFail(R.drawable.kno_default)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// ============================ 配置 ============================

	private static SharedPreferences getSp(Context context, String file) {
		// MODE_PRIVATE makes each file readable only by this app.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getPreference(Context context, String key, String def) {
		return getPreference(context, PREFERENCE_NAME, key, def);
	}

	/**
	 * A null context is ignored; writes to the default file are not recorded for clearXmlCache, so
	 * they survive it.
	 */
	public static void setPreference(Context context, String key, String value) {
		if (context != null) {
			getSp(context, PREFERENCE_NAME).edit().putString(key, value).commit();
		}
	}

	/**
	 * With a null context the default is returned without touching storage.
	 */
	public static String getPreference(Context context, String file, String key, String def) {
		if (context == null) {
			return def;
		}
		return getSp(context, file).getString(key, def);
	}

	/**
	 * After the write, the file name is added to the set stored under CACHE_FILES_KEY in the
	 * default file, so clearXmlCache knows which files to empty.
	 */
	public static void setPreference(Context context, String file, String key, String value) {
		if (context == null) {
			return;
		}
		getSp(context, file).edit().putString(key, value).commit();
		SharedPreferences sp = getSp(context, PREFERENCE_NAME);
		Set<String> files = sp.getStringSet(CACHE_FILES_KEY, new HashSet<String>());
		if (!files.contains(file)) {
			// The set returned by getStringSet must not be modified in place, so a copy is
			// extended and written back.
			files = new HashSet<String>(files);
			files.add(file);
			sp.edit().putStringSet(CACHE_FILES_KEY, files).commit();
		}
	}

	public static void removePreferenceKey(Context context, String key) {
		getSp(context, PREFERENCE_NAME).edit().remove(key).commit();
	}

	/**
	 * 启动时清除上次的列表缓存；默认配置（账号、会话、服务地址）保留
	 */
	public static void clearUserDataXml(Context context) {
		clearXmlCache(context);
	}

	/**
	 * 清理列表缓存（各缓存配置文件）
	 */
	public static void clearXmlCache(Context context) {
		// Each recorded file has its entries cleared, not deleted, and the list is then dropped so
		// later setPreference calls start a new one.
		SharedPreferences sp = getSp(context, PREFERENCE_NAME);
		for (String file : sp.getStringSet(CACHE_FILES_KEY, new HashSet<String>())) {
			getSp(context, file).edit().clear().commit();
		}
		sp.edit().remove(CACHE_FILES_KEY).commit();
	}

	// 清理头像等图片缓存
	public static void clearUserPhotoCache() {
		// deleteChildren empties the directory but keeps the directory itself.
		deleteChildren(new File(Global.External_Storage_Directory_FilePath));
	}

	// 清理已下载附件
	public static void clearAttachmentCache() {
		deleteChildren(new File(Global.External_Storage_Directory_DownLoadFilePath));
	}

	private static void deleteChildren(File dir) {
		// listFiles returns null for a missing path or a non-directory, which leaves nothing to
		// delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFileRecursively(f);
			}
		}
	}

	public static boolean getTestEnv() {
		// The flag is stored as text; only the exact string true reads as enabled.
		return "true".equals(getPreference(MyApplication.myApp, "testEnv", "false"));
	}

	public static void setTestEnv(boolean testEnv) {
		setPreference(MyApplication.myApp, "testEnv", String.valueOf(testEnv));
	}

	// ============================ 对话框 ============================

	public static AlertDialog ShowDialog(Context context) {
		return ShowDialog(context, null);
	}

	/**
	 * 加载提示框，文字在R.id.kcool_dialog_text
	 */
	public static AlertDialog ShowDialog(Context context, String text) {
		// The dialog is shown first and its content then replaced with the custom layout; the text
		// view can only be found after setContentView.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.kcool_layout_dialog_customtext);
		((TextView) dialog.findViewById(R.id.kcool_dialog_text)).setText(text == null ? "加载中..." : text);
		return dialog;
	}

	public static AlertDialog ShowCustTextDialog(Context context, String text) {
		return ShowDialog(context, text);
	}

	public static AlertDialog ShowDialogWithText(Context context, String text) {
		return ShowDialog(context, text);
	}

	public static AlertDialog ShowLoadDialog(Context context) {
		return ShowDialog(context, null);
	}

	public static void showComfrimDialog(Context context, String title, String msg, String ok,
			String cancel, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener);
		// An empty or null message leaves just the title and the two buttons.
		if (!TextUtils.isEmpty(msg)) {
			builder.setMessage(msg);
		}
		builder.show();
	}

	/**
	 * 退出确认
	 */
	public static void quitAppDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出K-CooL吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming broadcasts CLOSEAPP, calls Global.exit and finishes the
						// caller when it is an Activity; the cancel button only dismisses.
						context.sendBroadcast(new Intent("CLOSEAPP"));
						Global.exit(context);
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	// ============================ 应用、网络状态 ============================

	public static boolean isActivityFinishing(Context context) {
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	/**
	 * 本进程不在前台
	 */
	public static boolean isAppOnBackground(Context context) {
		// The process is matched by package name, and only IMPORTANCE_FOREGROUND counts as
		// foreground, so any lower importance, including visible, reads as background.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A null process list or no matching process is treated as background.
		return true;
	}

	public static boolean isAppOnForeground(Context context) {
		return !isAppOnBackground(context);
	}

	/**
	 * 最上层的界面不是本应用
	 */
	public static boolean isAppOnBackground2(Context context) {
		return isApplicationBroughtToBackground(context);
	}

	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; if its top activity belongs to another package, or no
		// task info comes back, the app counts as in the background.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
		}
		return true;
	}

	/**
	 * 应用有界面在运行
	 */
	public static boolean IsAppRun(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 tasks and returns true as soon as one has a base activity from this
		// package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo info : tasks) {
				if (info.baseActivity != null
						&& info.baseActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 回到前台时检查新版本
	 */
	public static void appOnForeground(Context context) {
		appOnForeground(context, false);
	}

	public static void appOnForeground(Context context, boolean isSettings) {
		// A new TestingUpgradeService is created on every call, and isSettings is passed straight
		// to findClientLatest.
		new TestingUpgradeService(context).findClientLatest(isSettings);
	}

	public static void sendBroastCast(String action, Context context) {
		context.sendBroadcast(new Intent(action));
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when the active network is connected and is of type WIFI.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getSoftwareVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string instead of an exception.
			return "";
		}
	}

	// ============================ 服务地址 ============================

	private static Global global() {
		// Server settings come from the Global bound to the application object, so these helpers
		// need no caller context.
		return Global.getGlobal(MyApplication.myApp);
	}

	// 图书服务（下载服务）地址，以?或&结尾
	public static String getEbookUrl() {
		return global().getKcool_download_server();
	}

	// 推送类型查询地址（下载服务）
	public static String getPushUrl() {
		Global g = global();
		// Parameters are appended straight after the server base, which must therefore end with ?
		// or &; the session and user ids are not URL-encoded.
		return g.getKcool_download_server() + "method=findPushType&sessionId=" + g.getSessionId()
				+ "&userId=" + g.getUserId();
	}

	/**
	 * 服务器图片路径转成下载服务上的地址；完整地址、本地文件原样返回
	 */
	public static String getImageUrlByPath(String path) {
		// Null, empty, or already-schemed paths (anything containing ://) are returned unchanged.
		if (TextUtils.isEmpty(path) || path.contains("://")) {
			return path;
		}
		if (path.startsWith("/") && new File(path).exists()) {
			return "file://" + path;
		}
		try {
			// Other paths are URL-encoded into a download request, e.g. upload/a b.png becomes
			// path=upload%2Fa+b.png; an encoding exception returns the raw path.
			return global().getKcool_download_server() + "method=download&type=image&path="
					+ URLEncoder.encode(path, "UTF-8");
		} catch (Exception e) {
			return path;
		}
	}

	/**
	 * 图书漂流分享页链接
	 */
	public static String getDriftShareURL(LinkedHashMap<String, String> params, Global global) {
		// The base URL is chosen by isUserSSL. Parameters follow in the map's insertion order and
		// are not encoded, so {a=1, b=2} appends a=1&b=2, and an empty map leaves the URL ending
		// in ?.
		StringBuilder url = new StringBuilder(global.isUserSSL()
				? "https://share-ssl.example:8443/km/openApp.html?"
				: "https://share.example:8443/km/openApp.html?");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				url.append("&");
			}
			url.append(entry.getKey()).append("=").append(entry.getValue());
			first = false;
		}
		return url.toString();
	}

	// ============================ 图片 ============================

	private static DisplayImageOptions imageOptions(int defRes, boolean fillet) {
		// A new options object is built on every call, with the same resource for the loading,
		// empty and failed states; RGB_565 drops alpha and uses two bytes per pixel.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defRes).showImageForEmptyUri(defRes).showImageOnFail(defRes)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (fillet) {
			// The rounded display uses a 10-pixel corner radius.
			builder.displayer(new RoundedBitmapDisplayer(10));
		}
		return builder.build();
	}

	// 头像（圆角）
	public static void setImageByUrl(ImageView imageView, String path) {
		setImageByUrl(imageView, path, R.drawable.kcool_userface_default);
	}

	public static void setImageByUrl(ImageView imageView, String path, int defRes) {
		ImageLoader.getInstance().displayImage(getImageUrlByPath(path), imageView,
				imageOptions(defRes, true));
	}

	// 个人资料页头像
	public static void setImageByUrlGrey(ImageView imageView, String path, int defRes) {
		// Only delegates to setImageByUrl, so the picture is rounded like any avatar and otherwise
		// left as it is.
		setImageByUrl(imageView, path, defRes);
	}

	// 不带圆角
	public static void setImageByUrlNotFillet(ImageView imageView, String path, int defRes) {
		setImageByUrlNotFillet(imageView, path, defRes, null);
	}

	public static void setImageByUrlNotFillet(ImageView imageView, String path, int defRes,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(getImageUrlByPath(path), imageView,
				imageOptions(defRes, false), listener);
	}

	public static void setImageToUrl(ImageView imageView, String path, int defRes) {
		setImageByUrlNotFillet(imageView, path, defRes);
	}

	// uri已是完整地址（如file://）
	public static void displayImage(ImageView imageView, String uri, int defRes) {
		// Unlike the path helpers, the uri is not passed through getImageUrlByPath.
		ImageLoader.getInstance().displayImage(uri, imageView, imageOptions(defRes, false));
	}

	public static void displayFromDrawable(int resId, ImageView imageView) {
		// Cancelling first stops a pending network load from later replacing the resource image on
		// this view.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
		imageView.setImageResource(resId);
	}

	/**
	 * Html图片：src为drawable资源id
	 */
	public static Html.ImageGetter getImageGetterInstance(final Context context) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The img src must be a decimal drawable resource id; any other text makes
				// parseInt throw.
				Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
				// Bounds must be set for Html to size the image; a drawable without them is laid
				// out with zero size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}

	// 文件类型图标
	public static int getFileExtFromKnoDetailId(String ext, Context context) {
		return getResByType(ext);
	}

	public static Drawable getFileExtFromKnoDetail(String ext, Context context) {
		return context.getResources().getDrawable(getResByType(ext));
	}

	public static int getResByType(String ext) {
		if (ext == null) {
			return R.drawable.kno_default;
		}
		// Only the text after the last dot is kept, lowercased, so report.DOCX gives docx and a
		// name without a dot is used whole. The prefix tests map doc/docx, ppt/pptx and xls/xlsx
		// to one icon each, and anything unlisted, such as gif, gets kno_default.
		ext = ext.substring(ext.lastIndexOf(".") + 1).toLowerCase();
		if (ext.startsWith("doc")) {
			return R.drawable.kno_doc;
		} else if (ext.equals("pdf")) {
			return R.drawable.kno_pdf;
		} else if (ext.startsWith("ppt")) {
			return R.drawable.kno_ppt;
		} else if (ext.startsWith("xls")) {
			return R.drawable.kno_xls;
		} else if (ext.equals("txt")) {
			return R.drawable.kno_txt;
		} else if (ext.equals("rar")) {
			return R.drawable.kno_rar;
		} else if (ext.equals("zip")) {
			return R.drawable.kno_zip;
		} else if (ext.equals("jpg") || ext.equals("jpeg")) {
			return R.drawable.kno_jpg;
		} else if (ext.equals("png")) {
			return R.drawable.kno_png;
		}
		return R.drawable.kno_default;
	}

	/**
	 * 按长边不超过1280读入图片
	 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int size = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// The sample size doubles until the longer side divided by it is at most 1280: a 4000x3000
		// image tries 1 and 2, stops at 4, and decodes at about 1000x750. An unreadable file
		// reports -1 sizes, so the loop is skipped and the final decode returns null.
		while (size / opts.inSampleSize > 1280) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 压缩图片用于上传
	public static byte[] compressBitmapFile(String path) {
		Bitmap bitmap = getBitmap(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80; a null bitmap from getBitmap has already returned null.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try {
			// If createFile returns null, the stream constructor throws, and that error is logged
			// like any other write failure.
			OutputStream out = new FileOutputStream(createFile(path));
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("ActivityUtil", "saveBitmapToFile", e);
		}
	}

	/**
	 * 图片存到本地图片目录（Global.External_Storage_Directory_PicPath）
	 */
	public static void saveFile(Bitmap bitmap, String fileName, String srcName) {
		if (bitmap == null) {
			return;
		}
		try {
			// fileName is appended directly to the picture directory path; srcName is used only in
			// the log message.
			OutputStream out = new FileOutputStream(createFile(Global.External_Storage_Directory_PicPath
					+ fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("ActivityUtil", "saveFile " + srcName, e);
		}
	}

	public static String getPhotoFileName() {
		// Names have one-second resolution, so two calls within the same second return the same
		// name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/**
	 * 已下载文件缓存的图片（Global.External_Storage_Directory_FilePath + fileName + ".icache"），
	 * 没有时向服务器取（结果经handler返回）并返回null
	 */
	public static Bitmap getUserPhoto_废弃(String fileName, Handler handler, Context context) {
		String path = Global.External_Storage_Directory_FilePath + fileName + ".icache";
		if (fileExists(path)) {
			return BitmapFactory.decodeFile(path);
		}
		new HttpThread(handler, new ReqGetFileBase64Event(fileName), context).start();
		return null;
	}

	// ============================ 文件 ============================

	public static byte[] fileToByteArrays(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks and holds the whole file in memory; any read failure returns
			// null.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean byteArrayaToFile(byte[] bytes, String path) {
		// Null input returns false, so passing in the result of a failed fileToByteArrays call
		// reports failure here.
		if (bytes == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(createFile(path));
			out.write(bytes);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 创建文件（含上级目录），失败返回null
	 */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				// mkdirs creates every missing parent directory. An existing file is reused, and
				// the FileOutputStream that callers then open truncates it.
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (Exception e) {
			// An I/O or security failure returns null.
			return null;
		}
	}

	public static boolean fileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static void deleteFileRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Contents are deleted first because File.delete cannot remove a non-empty directory;
			// this method and deleteChildren recurse into each other.
			deleteChildren(file);
		}
		file.delete();
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// The unit is chosen by binary thresholds and shown with one decimal: 1023 gives 1023B,
		// 1536 gives 1.5KB, and 3 * 1024 * 1024 gives 3.0MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "MB";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}

	/**
	 * 打开下载的文件：解密为“路径.扩展名”后交给其它应用查看
	 */
	public static void openFilePdf(String path, String name, String ext, String fileId) {
		if (TextUtils.isEmpty(ext)) {
			ext = FileUtil.getFileExt(name);
		}
		// EncryptTempFile produces the readable copy carrying the extension; a null result means
		// nothing is opened.
		File file = EncryptFileUtil.EncryptTempFile(new File(path), ext);
		if (file == null) {
			return;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		// NEW_TASK is required because the activity is started from the application context rather
		// than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			MyApplication.myApp.startActivity(intent);
		} catch (Exception e) {
			Log.e("ActivityUtil", "openFilePdf " + fileId, e);
		}
	}

	public static void openFilePdf(String path, String name, String fileId) {
		openFilePdf(path, name, FileUtil.getFileExt(name), fileId);
	}

	// 安装apk
	public static void openFile(String apkPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type hands the file to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 通知媒体库扫描存储卡
	public static void scanFiles(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
	}

	// ============================ 日期 ============================

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String TimeStamp2Date(String timestamp, String format) {
		try {
			// The trimmed timestamp is read as milliseconds since the epoch; null or non-numeric
			// input, or a bad pattern, returns the input unchanged.
			return new SimpleDateFormat(format).format(new Date(Long.parseLong(timestamp.trim())));
		} catch (Exception e) {
			return timestamp;
		}
	}

	// 解析"yyyy-MM-dd HH:mm[:ss]"或"yyyy-MM-dd"，失败返回null
	private static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// parse reads only a leading match, so yyyy-MM-dd HH:mm:ss text parses with the
			// seconds ignored; date-only text fails here and is retried with the date pattern.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
		} catch (Exception e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(date);
			} catch (Exception e1) {
				return null;
			}
		}
	}

	// 与今天相差的天数
	private static int daysBefore(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		int days = 0;
		// Steps the date forward one day at a time until it reaches today's year and day of year,
		// stopping after the second step. Today gives 0, yesterday 1, and anything older 2. The
		// year test lets the last day of one year reach the first day of the next in a single
		// step.
		while (day.get(Calendar.YEAR) < today.get(Calendar.YEAR)
				|| day.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
			day.add(Calendar.DAY_OF_YEAR, 1);
			if (++days > 1) {
				break;
			}
		}
		return days;
	}

	/**
	 * 分组日期：今天、昨天或年月日
	 */
	public static String formatDateString(String date, Context context) {
		Date d = parseDate(date);
		if (d == null) {
			return date;
		}
		// Anything two or more days old falls through to the full date; text that does not parse
		// is returned unchanged.
		int days = daysBefore(d);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/**
	 * 消息时间：今天显示时分，昨天显示“昨天 时分”，更早显示月日时分
	 */
	public static String formatTime(String time) {
		Date d = parseDate(time);
		if (d == null) {
			return time;
		}
		int days = daysBefore(d);
		String hm = new SimpleDateFormat("HH:mm").format(d);
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		// Older messages show month and day without the year.
		return new SimpleDateFormat("MM-dd HH:mm").format(d);
	}

	/**
	 * 距今时间：刚刚、n分钟前、n小时前、n天前，超过30天显示日期
	 */
	public static String parseIntervalDate(Context context, long time) {
		// Elapsed time is in whole minutes, truncated. 90 minutes gives 1小时前, 1500 minutes gives
		// 1天前, and from 43200 minutes (30 days) on the date is shown. A future time gives a
		// negative value and reads as 刚刚.
		long diff = (System.currentTimeMillis() - time) / 1000 / 60;
		if (diff < 1) {
			return "刚刚";
		} else if (diff < 60) {
			return diff + "分钟前";
		} else if (diff < 60 * 24) {
			return diff / 60 + "小时前";
		} else if (diff < 60 * 24 * 30) {
			return diff / 60 / 24 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String parseIntervalDate(Context context, String time) {
		if (time == null) {
			return "";
		}
		// Ten or more digits are taken as a millisecond timestamp; other text goes through
		// parseDate, and text that fails both is returned as it is.
		if (time.trim().matches("\\d{10,}")) {
			return parseIntervalDate(context, Long.parseLong(time.trim()));
		}
		Date d = parseDate(time);
		return d == null ? time : parseIntervalDate(context, d.getTime());
	}

	// ============================ 数字、屏幕、输入 ============================

	public static boolean isInteger(String str) {
		try {
			// Surrounding spaces are trimmed; null, empty, non-numeric or out-of-range text gives
			// false.
			Integer.parseInt(str.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int parseToInt(String str, int def) {
		try {
			// Follows the same rules as isInteger, returning def where isInteger returns false.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 5 dp at density
		// 1.5 is 7.5, which becomes 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// Uses scaledDensity, so the result follows the user's font scale.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// 当前是否竖屏
	public static boolean getScreenDirection(Activity activity) {
		// True for portrait; landscape and undefined both give false.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static void setNoTitle(Activity activity) {
		// requestWindowFeature only takes effect when called before the activity sets its content
		// view.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void hideSoftInputFromWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void requestInput(Context context, EditText editText) {
		// Both focusable flags are set before requestFocus so the field can take focus even if its
		// layout disabled it; the keyboard is then asked to show.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	// ============================ 附件列表 ============================

	private static boolean isImage(FileInfo info) {
		String ext = info.mFileExt;
		// An empty mFileExt falls back to the extension in mFileName; FileUtil.isImage makes the
		// final decision.
		if (TextUtils.isEmpty(ext) && info.mFileName != null) {
			ext = FileUtil.getFileExt(info.mFileName);
		}
		return FileUtil.isImage(ext);
	}

	/**
	 * 图片九宫格：每行cols张，点击查看大图
	 */
	public static void updateFileList(Context context, List<FileInfo> files, LinearLayout layout,
			int cols) {
		ArrayList<FileInfo> images = new ArrayList<FileInfo>();
		if (files != null) {
			for (FileInfo info : files) {
				// Non-image files are dropped here; updateNoImgFileList lists them.
				if (isImage(info)) {
					images.add(info);
				}
			}
		}
		showImages(context, images, layout, cols, false);
	}

	/**
	 * 本地图片（路径列表）
	 */
	public static void updateFileList1(Context context, List<String> paths, LinearLayout layout) {
		ArrayList<FileInfo> images = new ArrayList<FileInfo>();
		for (String path : paths) {
			FileInfo info = new FileInfo();
			info.mFilePath = path;
			info.mFileName = new File(path).getName();
			info.mFileExt = FileUtil.getFileExt(path);
			// Local entries keep the raw path, which getImageUrlByPath turns into a file URI when
			// the file exists.
			info.isLocal = true;
			images.add(info);
		}
		// Local grids always use four columns and mark every image as local for the viewer.
		showImages(context, images, layout, 4, true);
	}

	private static void showImages(final Context context, final ArrayList<FileInfo> images,
			LinearLayout layout, int cols, final boolean local) {
		layout.removeAllViews();
		layout.setOrientation(LinearLayout.VERTICAL);
		// An empty list hides the whole layout.
		layout.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
		int space = dip2px(context, 4);
		// Cell size leaves 32 dp of side margin and one gap per cell. At 1080 px wide and density
		// 3 the gap is 12 px, and (1080 - 96) / 4 - 12 = 234 px, so four cells plus their gaps
		// fill 984 px.
		int size = (getScreenWidth(context) - dip2px(context, 32)) / cols - space;
		LinearLayout row = null;
		for (int i = 0; i < images.size(); i++) {
			// A new row starts at every multiple of cols, so row is always set before the first
			// image is added to it.
			if (i % cols == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row);
			}
			FileInfo info = images.get(i);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, space, space, 0);
			row.addView(image, lp);
			// mFileCondensePath is preferred when set, otherwise mFilePath.
			String path = TextUtils.isEmpty(info.mFileCondensePath) ? info.mFilePath
					: info.mFileCondensePath;
			setImageByUrlNotFillet(image, path, R.drawable.imgbg);
			final int position = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CMImgsLookActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isHideTitle", true);
					// The viewer receives a copy of the whole image list together with the tapped
					// position.
					intent.putExtra("fileinfo", new ArrayList<FileInfo>(images));
					if (local) {
						boolean[] locals = new boolean[images.size()];
						java.util.Arrays.fill(locals, true);
						intent.putExtra("isLocals", locals);
					}
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 非图片附件列表
	 */
	public static void updateNoImgFileList(List<FileInfo> files, LinearLayout layout,
			Context context, Handler handler, boolean clickable) {
		ArrayList<FileInfo> others = new ArrayList<FileInfo>();
		if (files != null) {
			for (FileInfo info : files) {
				// Keeps only the entries that isImage rejects.
				if (!isImage(info)) {
					others.add(info);
				}
			}
		}
		AddFileList(others, layout, context, handler, clickable);
	}

	/**
	 * 全部附件列表
	 */
	public static void updateNoImgFileList1(List<FileInfo> files, LinearLayout layout,
			Context context, Handler handler, boolean clickable) {
		// Unlike updateNoImgFileList, images are listed too, as plain rows.
		AddFileList(files, layout, context, handler, clickable);
	}

	/**
	 * 附件列表：类型图标+文件名；clickable时点击打开，
	 * 未缓存的文件先向服务器取（getFileString，结果经handler返回，what为10）
	 */
	public static void AddFileList(List<FileInfo> files, LinearLayout layout,
			final Context context, final Handler handler, boolean clickable) {
		// Old rows are removed before the null check, so a null list leaves the layout empty.
		layout.removeAllViews();
		layout.setOrientation(LinearLayout.VERTICAL);
		if (files == null) {
			return;
		}
		int padding = dip2px(context, 5);
		for (final FileInfo info : files) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(padding, padding, padding, padding);
			ImageView icon = new ImageView(context);
			// mFileExt takes priority; otherwise the extension comes from the file name and picks
			// the 24 dp type icon.
			String ext = TextUtils.isEmpty(info.mFileExt) ? FileUtil.getFileExt(info.mFileName)
					: info.mFileExt;
			icon.setImageResource(getResByType(ext));
			row.addView(icon, new LinearLayout.LayoutParams(dip2px(context, 24),
					dip2px(context, 24)));
			TextView name = new TextView(context);
			name.setText(info.mFileName);
			name.setPadding(padding, 0, 0, 0);
			row.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (clickable) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAttachment(context, handler, info);
					}
				});
			}
			layout.addView(row);
		}
	}

	private static void openAttachment(Context context, Handler handler, FileInfo info) {
		// Images open straight in the viewer as a one-item list, with no download or cache step.
		if (isImage(info)) {
			ArrayList<FileInfo> list = new ArrayList<FileInfo>();
			list.add(info);
			Intent intent = new Intent(context, CMImgsLookActivity.class);
			intent.putExtra("position", 0);
			intent.putExtra("isHideTitle", true);
			intent.putExtra("fileinfo", list);
			context.startActivity(intent);
			return;
		}
		// Downloaded content is cached under mFilePath plus .icache in the file directory.
		String cache = Global.External_Storage_Directory_FilePath + info.mFilePath + ".icache";
		if (!fileExists(cache)) {
			if (!isNetworkAvailable(context)) {
				Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				return;
			}
			// With no cached copy, a request is started and the method returns at once; the user
			// has to tap again after it finishes.
			Toast.makeText(context, "正在获取文件，完成后请再次点击", Toast.LENGTH_SHORT).show();
			new HttpThread(handler, new ReqGetFileBase64Event(info.mFilePath), context).start();
			return;
		}
		String ext = TextUtils.isEmpty(info.mFileExt) ? FileUtil.getFileExt(info.mFileName)
				: info.mFileExt;
		// The cache is copied once to a name ending in the real extension, e.g. x.icache plus
		// .pdf, so viewer apps can tell the type; if the copy fails, nothing is opened.
		String target = cache + "." + ext;
		if (!fileExists(target) && !byteArrayaToFile(fileToByteArrays(new File(cache)), target)) {
			return;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(target)), mime == null ? "*/*" : mime);
		try {
			// When no app can handle the file, the exception becomes a toast.
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
