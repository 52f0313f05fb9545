/*
 * Holds app-wide constants (intent extra keys, cache keys, external storage paths) plus a lazily
 * created singleton that keeps session, user, server and device data. Most string getters share
 * one pattern: if the field is empty they read it from ActivityUtil.getPreference under a fixed
 * key with default "" and cache it; setters write both the field and the preference. The
 * constructor loads screen metrics, seeds test and production hosts, ports and servers from string
 * resources, reads device details and builds two slide animations. setServerUrl copies either the
 * production or the test values into the "current" fields that getServerUrl and
 * getKcool_download_server read. All preference access goes through the static context, so a
 * Global must be constructed before any getter, setter or setSessionNull runs.
 */
package com.welmerex.kcool.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.TranslateAnimation;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;

import java.util.Date;

/**
 * 全局静态变量
 */
public class Global{
	/**
	 * Fixed endpoints, independent of the resource-configured hosts that setServerUrl switches
	 * between.
	 */
	public static final String KCOOL_PNS_REGISTER_URL = 
			"https://notify.example:8443/pns/services/register";
	/**
	 * getServerUrl builds the same "/process/c" path from the currently selected host and port
	 * instead of this fixed one.
	 */
	public static final String KCOOL_PNS_URL = 
			"https://notify.example:8443/process/c";
	public static final String KCOOL_REGISTER_URL = 
			"https://notify.example:8443/process/notify/notifydemo/directRegist.jsp";
	public static final String KCOOL_TCP_PUSH_URL = 
			"notify.example:8002";
	//侧滑菜单时的内容区偏移量
	public static final int SLIDING_MENU_RIGHT_MARGIN = 40;
	//侧滑菜单内容区渐变的淡化程度
	public static final float SLIDING_MENU_FADE_DEGREE = 0.55f;
	//传递参数用的，主题Id，但项目id，不同页面传递时代表不同含义
	public static final String DATA_TAG_ITEM_ID = "data_tag_item_id"; 
	//发现列表群组ID;
	public static final String DATA_TAG_GROUP_ID = "data_tag_group_id";
	//评论ID
	public static final String DATA_TAG_COMMENT_ID = "data_tag_comment_id";
	/**
	 * Unlike the other DATA_TAG keys the value is upper case, so sender and receiver must both use
	 * this constant.
	 */
	public static final String DATA_TAG_SHOPID = "SHOPID";
	//页面传递时扩展标签
	public static final String DATA_TAG_TITLE = "data_tag_comment_title";
	//讨论类型
	public static final String DATA_TAG_DISCUSS_TYPE = "data_tag_discuss_type";
	//讨论是否可以编辑
	public static final String DATA_TAG_DISCUSS_LIMIT = "data_tag_discuss_limit";
	//讨论ID
	public static final String DATA_TAG_DISCUSS_ID = "data_tag_discuss_id";
	//讨论Name
	public static final String DATA_TAG_DISCUSS_NAME = "data_tag_discuss_name";
	
	/**
	 * Extra key for passing data between screens; refer to it through this constant rather than
	 * the literal.
	 */
	public static final String DATA_TAG_DISCUSS_LEAN_PROJECT = "data_tag_discuss_lean_project";
	
	public static final String DATA_TAG_DISCUSS_DETAIL = "data_tag_discuss_detail";
	
	//发现列表类型
	public static final String DATA_TAG_GROUP_TYPE = "data_tag_group_type";
	public static final String PASSWORD = "PASSWORD";
	/**
	 * Static and shared by every instance; set by each constructor call, and used by all
	 * preference reads and writes, JPush and the package lookup.
	 */
	public static Context context;
	public static final String PROPERTY_COOKIE = "Cookie";
	public static String password;

	public static final String is_show_chat_guide = "is_show_chat_guide_";

	public static final int gesture_lock_try_count = 5;
	// 手势密码
	public static final String gesture_lock_isset_type = "gesture_lock_isset_type";
	public static final String gesture_lock_isset_type_time_isstart = "gesture_lock_isset_type_time_isstart";
	public static final String gesture_lock_isset_type_time = "gesture_lock_isset_type_time";
	public static final String gesture_lock_isset_type_isphoto = "gesture_lock_isset_type_isphoto";
	public static final String gesture_lock_isset_value = "gesture_lock_isset_value";
	public static final String gesture_lock_isset_value_new = "gesture_lock_isset_value_new";

	// 最近访问
	public static String dynamicMsgList = "dynamicMsgList";
	// 讨论圈
	public static String xjQuestionMsgList = "xjQuestionMsgList";
	public static String xjFilterProjectMsgList = "xjFilterProjectMsgList";
	public static String xjFilterPeopleMsgList = "xjFilterPeopleMsgList";
	public static String xjMyQuestionMsgList = "xjMyQuestionMsgList";
	// 巡检
	public static String wsInspectionMsgList = "wsInspectionMsgList";
	// 巡检
	public static String wsDmInspectionMsgList = "wsDmInspectionMsgList";
	// 巡检主页
	public static String wsInspectionMain = "wsInspectionMain";
	// 产品页面
	public static String productMsgList = "productMsgList";
	public static String productWebMsg = "productWebMsg";
	// 授权缓存
	public static String findAppPageAuth = "findAppPageAuth";
	// 获取app首页内容列表
	public static String findMobileIndexInfo = "findMobileIndexInfo";
	// 获取知识库某个维度下的知识列表
	public static String findKnoByLibAndDimen = "FindKnoByLibAndDimen";
	// 获取机构下知识库某个维度下的知识列表
	public static String findKnoByLibAndDimen_instit = "findKnoByLibAndDimen_instit";
	// 地域维度下子地域列表的获取
	public static String getZoneListByParentId = "GetZoneListByParentId";
	// 微研究任务会议
	public static String wsTaskMeetingList = "wsTaskMeetingList";

	public static String findEbookIndex = "findEbookIndex";
	public static String REQ_findRecommendKnoList = "REQ_findRecommendKnoList";
	public static String REQ_findFriKnoList = "REQ_findFriKnoList";
	public static String REQ_findScanKnoList = "REQ_findScanKnoList";
	public static String REQ_findCommentKnoList = "REQ_findCommentKnoList";
	public static String REQ_findAllBooks = "REQ_findAllBooks";

	public static String imPmList = "imPmList";

	public static String institList = "institList";

	/**
	 * Preference key read by getSavedLoginUserIds and written by setSavedLoginUserIds; it is not
	 * final, so reassigning it changes where those ids are stored.
	 */
	public static String savedLoginUserIds = "savedLoginUserIds";

	/**
	 * The field name and the stored key text differ; use the field, not the literal.
	 */
	public static String saveddiscutionlist = "savedDiscusionList";

	public static String savedpubliccooperation = "savedPublicCooperation";
	public static String savedxtpmcooperation = "savedxtpmcooperation";
	public static String savedmtpmcooperation = "savedmtpmcooperation";
	public static String savedhsmtpmcooperation = "savedhsmtpmcooperation";
	public static String savedxjpmcooperation = "savedxjpmcooperation";
	public static String savedknomap = "savedKnoMap";
	// 项目管理导航映射
	public static String savedNormalPmPageList = "savedNormalPmPageList";
	public static String savedYLPmPageList = "savedYLPmPageList";
	// 外部启动的标志，默认上来是系统内部启动的;
	public static boolean launchFromSelf = true;
	// 通过微研究启动系统的标识;
	public static boolean launchFrommLearning = false;
	public static String navType = "";
	// 根目录
	public final static String External_Storage_Directory_Root = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/welmerex/kcool";
	// 日志文件目录
	public final static String External_Storage_Directory_LogPath = External_Storage_Directory_Root
			+ "/logs/";
	// 程序内部下载文件目录
	public final static String External_Storage_Directory_FilePath = External_Storage_Directory_Root
			+ "/files/";
	// 知识地图文件目录
	public final static String External_Storage_Directory_KnoMapFilePath = External_Storage_Directory_Root
			+ "/knoMapFiles/";
	/**
	 * Every path here is computed once at class load from Environment.getExternalStorageDirectory
	 * and ends with a slash, so file names can be appended directly.
	 */
	public final static String External_Storage_Directory_DownLoadFilePath = External_Storage_Directory_Root
			+ "/downloads/";
	/**
	 * Sits directly under the external storage root, outside the welmerex/kcool tree used by the
	 * other paths.
	 */
	public final static String External_Storage_Directory_PicPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/kcool/";
	// crash
	public final static String External_Storage_Directory_CrashFilePath = External_Storage_Directory_Root
			+ "/crash/";

	/**
	 * Same folder as External_Storage_Directory_DownLoadFilePath plus "personalfile/", e.g. root +
	 * "/downloads/personalfile/".
	 */
	public final static String PERSONAL_FILE_PATH = External_Storage_Directory_Root
			+ "/downloads/personalfile/";

	/**
	 * Singleton slot: filled by getGlobal on first use and set back to null by exit, after which
	 * the next getGlobal builds a fresh instance.
	 */
	private static Global gInstance_ = null;
	/**
	 * In-memory copy of the "cookie" preference; see getCookie and setCookie.
	 */
	private String cookie;
	/**
	 * Initial value only; isUserSSL overwrites it from the preference on every call.
	 */
	private boolean userSSL = true;
	private boolean xjmem = true;
	private boolean othorg = true;
	/**
	 * Plain in-memory flag with getter and setter; never written to preferences.
	 */
	private boolean flag;
	private String loginUserIds;
	// 应用系统登录用户ID
	private String userId;
	// 缓存用户名
	private String userName;
	// 推送类型
	private String userPushType;
	// 登录用户人员头像
	private String userFace;
	// 登录用户人员头像图
	private Bitmap userFaceImage;
	// 以下缓存用户登录数据
	private String testIP;
	private String produceIP;
	/**
	 * Host currently in use, copied from produceIP or testIP by setServerUrl and read by
	 * getServerUrl.
	 */
	private String copyip;
	private String testport;
	private String produceport;
	/**
	 * Port currently in use, paired with copyip in the same way.
	 */
	private String copyport;
	// 当前使用的服务地址
	private String kcool_server;
	// 当前使用的下载服务
	private String kcool_download_server;
	// 正式环境服务地址
	private String kcool_product_server;
	// 正式环境下载服务
	private String kcool_product_download_server;
	// 测试环境服务地址
	private String kcool_test_server;
	// 测试环境下载服务
	private String kcool_test_download_server;
	// 更新服务地址
	private String kcool_update_server;

	/**
	 * Set by loadESN to the raw TelephonyManager value, which may be null.
	 */
	public String imei_;
	private String imsi_;
	private String osVersion_;
	private String phoneModel_;
	private String sysVersion;

	// 屏幕属性
	private int screenWidth_ = 0;
	/**
	 * Zero means "not loaded yet"; the screen getters call getDisplayInfo again while the value is
	 * 0.
	 */
	private int screenHeight_ = 0;
	private float screenDensity_ = 0.0f;

	/**
	 * Filled in the constructor from the package versionName, or "" if the lookup throws.
	 */
	private String versionId;

	/**
	 * Every new instance starts with false, so the constructor's guard skips setup only when the
	 * context is null.
	 */
	private boolean isInited = false;

	/**
	 * Asks JPush for the registration ID on each call using the static context; the result is not
	 * cached.
	 */
	public String getmPushID() {
		return JPushInterface.getRegistrationID(context);
	}

	/**
	 * Returns whatever loadSoftVersion or setVersionId stored; may be null or empty.
	 */
	public String getVersionId() {
		if (TextUtils.isEmpty(versionId)) {
		}
		return versionId;
	}

	// 当前登录用户的会话ID
	private String sessionId;

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	/**
	 * Holds Build.VERSION.SDK as loaded in the constructor by loadSystemNo.
	 */
	public String getSysVersion() {
		return sysVersion;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public static Date startDate;

	/**
	 * 左移动画
	 */
	private TranslateAnimation moveToLeft;

	/**
	 * 右移动画
	 */
	private TranslateAnimation moveToRight;

	/**
	 * Stores the context statically even when it is null; setup below runs only for a non-null
	 * context.
	 */
	public Global(Context context) {
		Global.context = context;
		if (!isInited && context != null) {
			// Must run before the animations are built at the end, because they use screenWidth_
			// as their start or end x.
			getDisplayInfo(context);
			// 测试环境服务地址
			setTestIP(context.getResources()
					.getString(R.string.kcool_setting_default_server));

			// Each setter here writes both the field and its preference, so every new instance
			// resets the stored hosts, ports and servers to the resource defaults.
			setTestport(context.getResources()
					.getString(R.string.kcool_setting_default_port));
			// 正式环境服务地址
			setProduceIP(context.getResources().getString(
					R.string.kcool_setting_default_server2));

			setProduceport(context.getResources().getString(
					R.string.kcool_setting_default_port2));
			// admin后台配置的服务
			setKcool_product_server(context.getResources().getString(
					R.string.kcool_server));
			// 下载服务
			setKcool_product_download_server(context.getResources().getString(
					R.string.kcool_download_server));
			// 测试服务
			setKcool_test_server(context.getResources().getString(
					R.string.kcool_test_server));
			// 测试下载服务
			setKcool_test_download_server(context.getResources().getString(
					R.string.kcool_test_download_server));

			setKcool_update_server(context.getResources().getString(
					R.string.kcool_update_server));

			// The load methods fill the device fields; the placeholder strings that loadESN and
			// loadIMSI return on null are discarded here.
			loadMobileInfo(context);
			loadESN(context);
			loadIMSI(context);
			loadSoftVersion();
			loadSystemNo();// 存储系统版本号
			// Marks setup done before the animations are created; they depend only on
			// screenWidth_, which is already loaded.
			isInited = true;

			// Slides horizontally from the right screen edge to x=20 over 400 ms; e.g. on a 1080
			// px wide screen the animation runs from 1080 to 20, and moveToRight runs it back.
			moveToLeft = new TranslateAnimation(screenWidth_, 20, 0, 0);
			moveToLeft.setDuration(400);
			moveToRight = new TranslateAnimation(20, screenWidth_, 0, 0);
			moveToRight.setDuration(400);
		}
	}

	/**
	 * 获取手机型号
	 */
	public void loadMobileInfo(Context context) {
		// Reads static Build constants, so no system service is needed.
		phoneModel_ = android.os.Build.MODEL;
		osVersion_ = android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取屏幕信息
	 */
	public void getDisplayInfo(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// Width and height are in pixels; density is the dp-to-pixel factor, e.g. 2.0 means 1 dp =
		// 2 px.
		screenWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		screenDensity_ = dm.density;
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static Global getGlobal(Context context) {
		if (gInstance_ == null) {
			gInstance_ = new Global(context);
		}
		return gInstance_;
	}

	/**
	 * 退出操作，清空所有资源
	 */
	public static void exit(Context context) {
		// 取消所有的Notification
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, not only those from a single feature.
		mNotificationManager.cancelAll();

		if (gInstance_ != null) {
			// setSessionId(null) clears only the in-memory value, because it skips the preference
			// write for empty ids.
			gInstance_.setSessionId(null);
			gInstance_ = null;
		}
		// Needed because the step above leaves the stored session id untouched; this blanks it so
		// getSessionId cannot reload it.
		setSessionNull();
	}

	public String getServerUrl() {
		String serverIp;
		String port;
		serverIp = getCopyip();
		port = getCopyport();
		return "https://" + serverIp + ":" + port + "/process/c";

	}

	/**
	 * 设置服务器地址
	 */
	public void setServerUrl(boolean testEvn) {
		// false selects production and stores userSSL true; true selects test and stores userSSL
		// false. Both branches update host, port, main server and download server together so they
		// stay from the same environment.
		if (!testEvn) {// 正式环境
			setCopyip(getProduceIP());
			setCopyport(getProduceport());
			setKcool_server(getKcool_product_server());
			setKcool_download_server(getKcool_product_download_server());
			setUserSSL(true);
		} else {// 测试环境
			setCopyip(getTestIP());
			setCopyport(getTestport());
			setKcool_server(getKcool_test_server());
			setKcool_download_server(getKcool_test_download_server());
			setUserSSL(false);
		}

	}

	/**
	 * 获取ENS号
	 * 
	 */
	public String loadESN(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The raw device id from TelephonyManager; when it is null the fixed placeholder is
		// returned but imei_ stays null.
		imei_ = tm.getDeviceId();
		if (imei_ == null) {
			return "s00000000000004";
		}
		return imei_;
	}

	/**
	 * 获取IMSI
	 */
	public String loadIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Same pattern as loadESN: a null subscriber id returns a placeholder while imsi_ stays
		// null.
		imsi_ = tm.getSubscriberId();
		if (imsi_ == null) {
			return "100000000000004";
		}
		return imsi_;
	}

	/**
	 * 获取软件版本号
	 */
	private String loadSoftVersion() {
		// Any failure, including a missing package, leaves versionId as "" instead of propagating.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionId = pi.versionName;
		} catch (Exception e) {
			versionId = "";
			e.printStackTrace();
		}
		return versionId;
	}

	private String loadSystemNo() {
		// The string form of the platform API level.
		sysVersion = Build.VERSION.SDK;
		return sysVersion;
	}

	private Bitmap loadLoginUserFaceImage(Context context) {
		return null;
	}

	/**
	 * 获取会话ID
	 */
	public String getSessionId() {
		// Falls back to the "SESSIONID" preference whenever the in-memory id is null or empty.
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = ActivityUtil
					.getPreference(context, SESSIONID, "");
			return sessionId;
		}
		return sessionId;
	}

	/**
	 * Empty or null ids update only the field; the stored id keeps its old value until
	 * setSessionNull is called.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		if (!TextUtils.isEmpty(sessionId)) {
			ActivityUtil.setPreference(context, SESSIONID, sessionId);
		}
	}

	/**
	 * Static so exit can call it after the singleton is dropped; it still needs the static context
	 * set by an earlier constructor.
	 */
	public static void setSessionNull() {
		ActivityUtil.setPreference(context, SESSIONID, "");
	}

	// 应用服务器登录用户ID
	public final static String USERID = "USERID";
	public final static String SESSIONID = "SESSIONID";
	public final static String USERNAME = "USERNAME";
	public final static String USERCODE = "USERCODE";
	public final static String USERPUSHTYPE = "USERPUSHTYPE";
	/**
	 * Static, in-memory only; nothing in this class stores it under USERCODE.
	 */
	public static String userCode;

	public String getSavedLoginUserIds() {
		if (TextUtils.isEmpty(loginUserIds)) {
			loginUserIds = ActivityUtil.getPreference(context,
					savedLoginUserIds, "");
			return loginUserIds;
		}
		return loginUserIds;
	}

	/**
	 * Unlike setSessionId, this writes the preference even when the value is empty or null.
	 */
	public void setSavedLoginUserIds(String loginUserIds) {
		this.loginUserIds = loginUserIds;
		ActivityUtil.setPreference(context, savedLoginUserIds, loginUserIds);
	}

	// 应用服务器登录用户ID
	public String getUserId() {
		// Reloads from the "USERID" preference whenever the cached id is empty, so an empty id is
		// re-read on each call.
		if (TextUtils.isEmpty(userId)) {
			userId = ActivityUtil.getPreference(context, USERID, "");
			return userId;
		}
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		ActivityUtil.setPreference(context, USERID, userId);
	}

	// 应用服务器登录userPushType
	public String getUserPushType() {
		if (TextUtils.isEmpty(userPushType)) {
			userPushType = ActivityUtil.getPreference(context,
					USERPUSHTYPE, "");
			return userPushType;
		}
		return userPushType;
	}

	public void setUserPushType(String userPushType) {
		this.userPushType = userPushType;
		ActivityUtil.setPreference(context, USERPUSHTYPE, userPushType);
	}

	// 应用服务器登录用户名
	public String getUserName() {
		if (TextUtils.isEmpty(userName)) {
			userName = ActivityUtil.getPreference(context, USERNAME,
					"");
			return userName;
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		ActivityUtil.setPreference(context, USERNAME, userName);
	}

	public String getUserFace() {
		if (TextUtils.isEmpty(userFace)) {
			userFace = ActivityUtil.getPreference(context, "userFace",
					"");
			return userFace;
		}
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
		ActivityUtil.setPreference(context, "userFace", userFace);
	}

	public Bitmap getUserFaceImage(Context context) {
		if (userFaceImage == null) {
			loadLoginUserFaceImage(context);
		}
		return userFaceImage;
	}

	/**
	 * Kept in memory only; nothing writes the bitmap to preferences.
	 */
	public void setUserFaceImage(Bitmap userFaceImage) {
		this.userFaceImage = userFaceImage;
	}

	public String getTestIP() {
		// The constructor seeds testIP from resources, so this fallback matters only when the
		// field has been set empty.
		if (TextUtils.isEmpty(testIP)) {
			testIP = ActivityUtil.getPreference(context, "testIP", "");
			return testIP;
		}
		return testIP;
	}

	public void setTestIP(String testIP) {
		this.testIP = testIP;
		ActivityUtil.setPreference(context, "testIP", testIP);
	}

	public String getProduceIP() {
		if (TextUtils.isEmpty(produceIP)) {
			produceIP = ActivityUtil.getPreference(context, "produceIP",
					"");
			return produceIP;
		}
		return produceIP;
	}

	public void setProduceIP(String produceIP) {
		this.produceIP = produceIP;
		ActivityUtil.setPreference(context, "produceIP", produceIP);
	}

	public String getCopyip() {
		if (TextUtils.isEmpty(copyip)) {
			copyip = ActivityUtil.getPreference(context, "copyip", "");
			return copyip;
		}
		return copyip;
	}

	public void setCopyip(String copyip) {
		this.copyip = copyip;
		ActivityUtil.setPreference(context, "copyip", copyip);
	}

	public String getTestport() {
		if (TextUtils.isEmpty(testport)) {
			testport = ActivityUtil.getPreference(context, "testport",
					"");
			return testport;
		}
		return testport;
	}

	public void setTestport(String testport) {
		this.testport = testport;
		ActivityUtil.setPreference(context, "testport", testport);
	}

	public String getProduceport() {
		if (TextUtils.isEmpty(produceport)) {
			produceport = ActivityUtil.getPreference(context,
					"produceport", "");
			return produceport;
		}
		return produceport;
	}

	public void setProduceport(String produceport) {
		this.produceport = produceport;
		ActivityUtil.setPreference(context, "produceport", produceport);
	}

	public String getCopyport() {
		if (TextUtils.isEmpty(copyport)) {
			copyport = ActivityUtil
					.getPreference(context, "copyport", "");
			return copyport;
		}
		return copyport;
	}

	public void setCopyport(String copyport) {
		this.copyport = copyport;
		ActivityUtil.setPreference(context, "copyport", copyport);
	}

	public boolean isUserSSL() {
		// Reads the preference on every call with default "true"; Boolean.parseBoolean returns
		// false for anything but "true" in any case, e.g. "yes" gives false.
		userSSL = Boolean.parseBoolean(ActivityUtil.getPreference(
				context, "userSSL", "true"));
		return userSSL;
	}

	public void setUserSSL(Boolean userSSL) {
		// Writes only the preference; the field is refreshed on the next isUserSSL call. A null
		// argument throws on toString.
		ActivityUtil.setPreference(context, "userSSL", userSSL.toString());
	}

	public boolean isOTHORG() {
		// Same scheme as isUserSSL under key "othorg", default true.
		othorg = Boolean.parseBoolean(ActivityUtil.getPreference(
				context, "othorg", "true"));
		return othorg;
	}

	public void setOTHORG(Boolean orth) {
		ActivityUtil.setPreference(context, "othorg", orth.toString());
	}

	public boolean isXJMEM() {
		// Same scheme under key "xjmem", default true.
		xjmem = Boolean.parseBoolean(ActivityUtil.getPreference(
				context, "xjmem", "true"));
		return xjmem;
	}

	public void setXJMEM(Boolean mem) {
		ActivityUtil.setPreference(context, "xjmem", mem.toString());
	}

	public String getKcool_server() {
		if (TextUtils.isEmpty(kcool_server)) {
			kcool_server = ActivityUtil.getPreference(context,
					"kcool_server", "");
			return kcool_server;
		}
		return kcool_server;
	}

	/**
	 * Uses the caller's context rather than the static one.
	 */
	public String getNameSpace(Context context) {
		return context.getString(R.string.name_space);
	}

	public void setKcool_server(String kcool_server) {
		this.kcool_server = kcool_server;
		ActivityUtil.setPreference(context, "kcool_server", kcool_server);
	}

	public String getKcool_product_server() {
		if (TextUtils.isEmpty(kcool_product_server)) {
			kcool_product_server = ActivityUtil.getPreference(context,
					"kcool_product_server", "");
			return kcool_product_server;
		}
		return kcool_product_server;
	}

	public void setKcool_product_server(String kcool_product_server) {
		this.kcool_product_server = kcool_product_server;
		ActivityUtil.setPreference(context, "kcool_product_server",
				kcool_product_server);
	}

	/**
	 * A non-empty MyApplication.myApp.mTestDownload overrides the stored value in both branches;
	 * e.g. if it is set, the stored download server is loaded and cached but not returned.
	 */
	public String getKcool_download_server() {
		if (TextUtils.isEmpty(kcool_download_server)) {
			kcool_download_server = ActivityUtil.getPreference(context,
					"kcool_download_server", "");
			return MyApplication.myApp != null
					&& !TextUtils.isEmpty(MyApplication.myApp.mTestDownload) ? MyApplication.myApp.mTestDownload
					: kcool_download_server;
		}
		return MyApplication.myApp != null
				&& !TextUtils.isEmpty(MyApplication.myApp.mTestDownload) ? MyApplication.myApp.mTestDownload
				: kcool_download_server;
	}

	public void setKcool_download_server(String kcool_download_server) {
		this.kcool_download_server = kcool_download_server;
		ActivityUtil.setPreference(context, "kcool_download_server",
				kcool_download_server);
	}

	public String getKcool_product_download_server() {
		if (TextUtils.isEmpty(kcool_product_download_server)) {
			kcool_product_download_server = ActivityUtil
					.getPreference(context, "kcool_product_download_server", "");
			return kcool_product_download_server;
		}
		return kcool_product_download_server;
	}

	public void setKcool_product_download_server(
			String kcool_product_download_server) {
		// setServerUrl copies this value into kcool_download_server when production is selected.
		this.kcool_product_download_server = kcool_product_download_server;
		ActivityUtil.setPreference(context, "kcool_product_download_server",
				kcool_product_download_server);
	}

	public String getKcool_test_server() {
		if (TextUtils.isEmpty(kcool_test_server)) {
			kcool_test_server = ActivityUtil.getPreference(context,
					"kcool_test_server", "");
			return kcool_test_server;
		}
		return kcool_test_server;
	}

	public void setKcool_test_server(String kcool_test_server) {
		this.kcool_test_server = kcool_test_server;
		ActivityUtil.setPreference(context, "kcool_test_server",
				kcool_test_server);
	}

	public String getKcool_test_download_server() {
		if (TextUtils.isEmpty(kcool_test_download_server)) {
			kcool_test_download_server = ActivityUtil.getPreference(
					context, "kcool_test_download_server", "");
			return kcool_test_download_server;
		}
		return kcool_test_download_server;
	}

	public void setKcool_test_download_server(
			String kcool_test_download_server) {
		// setServerUrl copies this value into kcool_download_server when test is selected.
		this.kcool_test_download_server = kcool_test_download_server;
		ActivityUtil.setPreference(context, "kcool_test_download_server",
				kcool_test_download_server);
	}

	public String getKcool_update_server() {
		if (TextUtils.isEmpty(kcool_update_server)) {
			kcool_update_server = ActivityUtil.getPreference(context,
					"kcool_update_server", "");
			return kcool_update_server;
		}
		return kcool_update_server;
	}

	public void setKcool_update_server(String kcool_update_server) {
		this.kcool_update_server = kcool_update_server;
		ActivityUtil.setPreference(context, "kcool_update_server",
				kcool_update_server);
	}

	/**
	 * Retries loadESN when empty; if the device still gives null, the placeholder is returned
	 * without being stored.
	 */
	public String getImei_() {
		if (TextUtils.isEmpty(imei_)) {
			loadESN(context);
		}
		if (imei_ == null) {
			return "s00000000000004";
		}
		return imei_;
	}

	public void setImei_(String imei_) {
		this.imei_ = imei_;
	}

	/**
	 * May return null, since loadIMSI keeps its placeholder out of imsi_.
	 */
	public String getImsi_() {
		if (TextUtils.isEmpty(imsi_)) {
			loadIMSI(context);
		}
		return imsi_;
	}

	public void setImsi_(String imsi_) {
		this.imsi_ = imsi_;
	}

	public String getOsVersion_() {
		if (TextUtils.isEmpty(osVersion_)) {
			loadMobileInfo(context);
		}
		return osVersion_;
	}

	public void setOsVersion_(String osVersion_) {
		this.osVersion_ = osVersion_;
	}

	public String getPhoneModel_() {
		if (TextUtils.isEmpty(phoneModel_)) {
			loadMobileInfo(context);
		}
		return phoneModel_;
	}

	public void setPhoneModel_(String phoneModel_) {
		this.phoneModel_ = phoneModel_;
	}

	public int getScreenWidth_() {
		// Retries getDisplayInfo while the width is 0, using the static context.
		if (screenWidth_ == 0) {
			getDisplayInfo(context);
		}
		return screenWidth_;
	}

	public void setScreenWidth_(int screenWidth_) {
		this.screenWidth_ = screenWidth_;
	}

	public int getScreenHeight_() {
		if (screenHeight_ == 0) {
			getDisplayInfo(context);
		}
		return screenHeight_;
	}

	public void setScreenHeight_(int screenHeight_) {
		this.screenHeight_ = screenHeight_;
	}

	public float getScreenDensity_() {
		// A float compared with 0, so only an unloaded density triggers the reload.
		if (screenDensity_ == 0) {
			getDisplayInfo(context);
		}
		return screenDensity_;
	}

	public void setScreenDensity_(float screenDensity_) {
		this.screenDensity_ = screenDensity_;
	}

	/**
	 * 获取cookie
	 */
	public String getCookie() {
		// Falls back to the "cookie" preference when the cached cookie is null or empty.
		if (TextUtils.isEmpty(cookie)) {
			cookie = ActivityUtil.getPreference(context, "cookie", "");
			return cookie;
		}
		return cookie;
	}

	/**
	 * 设置cookie
	 */
	public void setCookie(String cookie) {
		// Null or empty cookies are stored as "", while the field keeps the argument, so a null
		// field is re-read from the preference as "".
		if (TextUtils.isEmpty(cookie)) {
			ActivityUtil.setPreference(context, "cookie", "");
		} else {
			ActivityUtil.setPreference(context, "cookie", cookie);
		}

		this.cookie = cookie;
	}

	/**
	 * type为1时把&mid转义，type为2时还原
	 */
	public static String replaceSpecialHtmlTag(String name, int type) {
		// replaceAll treats the first argument as a regex; neither pattern contains special
		// characters. Type 1 turns "a&mid" into "a&#Tag_mid_Tag#", type 2 reverses it, any other
		// type returns name unchanged. A null name throws for types 1 and 2.
		if (type == 1)
			name = name.replaceAll("&mid", "&#Tag_mid_Tag#");
		else if (type == 2)
			name = name.replaceAll("&#Tag_mid_Tag#", "&mid");
		return name;
	}
}
