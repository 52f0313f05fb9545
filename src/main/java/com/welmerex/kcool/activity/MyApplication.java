/*
 * Sets process-wide state as the app starts. The constructor registers sharing-platform keys, and
 * onCreate stores the instance in myApp, clears saved user data, and starts JPush when the
 * "isOpenPush" preference is "true". It then installs the crash handler and configures the shared
 * ImageLoader that list screens use.
 */
package com.welmerex.kcool.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.ebookdrift.DriftPassInfo;
import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.alarm.AlarmDatabase;
import com.welmerex.kcool.reading.bookstore.BorrowProcess;
import com.welmerex.kcool.reading.util.FileUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class MyApplication extends Application {

	/**
	 * Set in onCreate, so it stays null until the application has been created.
	 */
	public static MyApplication myApp = null;
	public static String sAsseTauth = null;
	public boolean isUpgrade = false;
	public String mTestDownload = "";
	public DriftPassInfo sDriftPassInfo = null;

	public MyApplication() {
		// Set in the constructor so the keys are in place before UMShareAPI.get runs in onCreate.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// 微信 appid appsecret
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// QQ和Qzone appid appkey
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myApp = this;
		ActivityUtil.clearUserDataXml(this);
		// Defaults to "true" and is compared ignoring case, so push stays on unless a different
		// value has been stored.
		String isOpenPush = ActivityUtil.getPreference(this, "isOpenPush","true");
		if (isOpenPush.equalsIgnoreCase("true")) {
			JPushInterface.init(this);	// 初始化 JPush		
			JPushInterface.resumePush(this);
			JPushInterface.setDebugMode(true); 
			JPushInterface.setLatestNotificationNumber(this, 1);//保留通知栏上最新的n个通知
		}
		
		// 在程序实现的地方这样初始化全局的错误捕捉实例：
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// Must run before any screen calls ImageLoader.getInstance() to load images.
		initImageLoader(this);
		AlarmDatabase.init(this);
		FileUtil.isEBookRedirect();
		BorrowProcess.initApp(getApplicationContext());

		// 友盟
		/**
		 * 设置组件化的Log开关
		 */
		Config.DEBUG = true;
		UMShareAPI.get(this);

	}

	/**
	 * Images are cached on disk only, not in memory, and decoded as RGB_565 at 2 bytes per pixel.
	 * The disk cache holds at most 100 files and 50 * 1024 * 1024 = 52,428,800 bytes. LIFO order
	 * serves the newest requests first, which suits fast-scrolling lists.
	 */
	public void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.kcool_file_download_error)
				.showImageOnFail(R.drawable.kcool_file_download_error)
				.cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.discCacheFileCount(100)
				.threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

}
