/*
 * Downloads an application package from a URL given in the start intent, shows a status-bar
 * notification while it runs, and opens the saved file when done. A start request passes through
 * toUpdate, which checks the URL and external storage, takes a partial wake lock, starts
 * downloadApk and posts the notification. The download callbacks only post messages to mHandler,
 * which is created in onCreate. The handler rewrites the notification text and broadcasts
 * progress. On success or failure it releases the wake lock, cancels the notification and stops
 * the service. downloadPercent, length and curre are shared between the callbacks and the handler.
 */
package com.welmerex.kcool.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUpdateService extends Service
{
    public interface OnProgressListener
    {
        // 参数代表当前的完成百分比
        void onProgress(int curPercent);
    }

    /**
     * Intent extra key under which callers pass the download URL; both start entry points read it.
     */
    public static final String DATA_TAG_UPDATE_URL = "data_tag_update_url";
    /**
     * 保持CPU处于工作状态的控制对象
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 标记此Notification的ID
     */
    private int NOTIFICATIONID = 12321;
    /**
     * 用来实现将一个Notification对象显示在状态条
     */
    private NotificationManager mNotificationManager = null;
    /**
     * 定义一个notification
     */
    private Notification notification = null;
    /**
     * Notification body layout, rebuilt by showNotification and reused by the handler to rewrite
     * the progress text without a null check.
     */
    private RemoteViews mRemote = null;
    /** 下载更新结束-成功 */
    private static final int UPDATA_SUCCESS = 0x0001;
    /** 下载更新结束-失败 */
    private static final int UPDATA_FAILED = 0x0002;
    /** 下载更新-下载中 */
    private static final int UPDATA_PROGRESS = 0x0003;

    /** 下载更新进度 */
    private Handler mHandler = null;
    /**
     * Plain download label, loaded from resources on each update and shown when the notification
     * first appears.
     */
    private String downloadMsg = null;
    /**
     * Format built from the label plus a two-space percent placeholder, so 40 formats as the label
     * followed by "  40%".
     */
    private String downloadPerMsg = null;
    /**
     * Last percent posted to the handler; onLoading posts again only after a rise of at least 5
     * points or on reaching 99.
     */
    private int downloadPercent = 0;
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        // The handler is created here on the main thread, so every download message is handled
        // there and may touch views and the notification.
        assignHandler();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        if (intent != null)
        {
            String urlString = intent.getStringExtra(DATA_TAG_UPDATE_URL);

            // 获取到url
            toUpdate(urlString);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String urlString = intent.getStringExtra(DATA_TAG_UPDATE_URL);

            // 获取到url
            toUpdate(urlString);
        }
        // START_STICKY lets the system recreate the service after it is killed; such a restart can
        // deliver a null intent, which the null check skips.
        return START_STICKY;
    }

    private void toUpdate(String urlString)
    {
        // A missing or blank URL only shows a toast; nothing is downloaded and the service is not
        // stopped.
        if (urlString == null || urlString.trim().length() == 0)
        {
            Toast.makeText(getApplicationContext(), R.string.kcool_seting_updateservice_addressunusual, Toast.LENGTH_LONG)
                    .show();

            return;
        }
        downloadMsg = getResources().getString(R.string.kcool_updateservice_progressbar_text);
        downloadPerMsg = downloadMsg + "  %d%%";
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The download starts only when the external storage root is non-blank and readable.
        if (sdcardPath == null || sdcardPath.trim().length() == 0 || !new File(sdcardPath).canRead())
        {
            Toast.makeText(getApplicationContext(), R.string.kcool_setting_updateservice_intputscd, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Taken before downloading and released only by the handler on a success or failure
            // message.
            acquireWakeLock();
            // The file name starts with the current time down to seconds
            // (year-month-day-hour-minute-second-) followed by Kcool.apk, so each update writes a
            // new file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-");
            String datestr = sdf.format(new Date());
            datestr += "Kcool.apk";
            // 程序保存apk路径

            String savePath = Global.External_Storage_Directory_FilePath + datestr;
            // Download messages are handled on the main thread only after this method returns, so
            // showNotification has set mRemote and notification by then.
            downloadApk(urlString, savePath);
            showNotification(this);
        }

    }

    /**
     * 取消这个Notification
     */
    private void cancelNotification()
    {
        if (mNotificationManager == null)
        {
            String ns = Context.NOTIFICATION_SERVICE;
            mNotificationManager = (NotificationManager) getSystemService(ns);
        }
        // The manager is fetched here when not yet set, so cancelling works whatever ran before.
        mNotificationManager.cancel(NOTIFICATIONID);
    }

    private void showNotification(Context context)
    {

        if (null == mNotificationManager)
        {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        long when = System.currentTimeMillis(); // createTime
        // Tapping the notification sends a broadcast whose action is the package name plus
        // ".updateapp".
        PendingIntent mPendingIntent = PendingIntent
                .getBroadcast(context, 0, new Intent(context.getPackageName() + ".updateapp"), 0);
        // 1）要显示在通知栏中的图标
        int stateFlags = android.R.drawable.stat_sys_download;
        // The Notification object is created once and kept; later calls replace only its content
        // view, flags and intent.
        if (null == notification)
        {
            // 2.创建Notification对象。
            notification = new Notification(stateFlags, getString(R.string.kcool_setting_updateservice_updateapplication), when);
        }
        // 我们自定义一个layout
        mRemote = new RemoteViews(context.getPackageName(),
                R.layout.kcool_layout_update_progressbar);
        // 显示文本
        mRemote.setTextViewText(R.id.update_text, downloadMsg);
        notification.contentView = mRemote;
        // Only alert once for this notification.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | 0x18000000;
        notification.contentIntent = mPendingIntent;
        notification.ledOnMS = 5000;
        // notification颜色
        notification.ledARGB = 1;
        mNotificationManager.notify(NOTIFICATIONID, notification);
    }

    /**
     * 获取WakeLock，下载期间保持CPU运行
     */
    private void acquireWakeLock()
    {
        // The first call creates a partial wake lock tagged with the class name; errors are only
        // logged, so the download still goes ahead.
        if (wakeLock == null)
        {
            try
            {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm != null)
                {
                    // power.PARTIAL_WAKE_LOCK:保持CPU运转，屏幕和键盘灯有可能是关闭的。

                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyUpdateService.class.getName());
                }

                if (wakeLock != null)
                {
                    wakeLock.acquire();
                }

            }
            catch (Exception e)
            {
                Logger.debugMessage("UpdateService.acquireWakeLock(): " + e.getMessage());
            }
        }
        else
        {
            // An existing lock is acquired again.
            wakeLock.acquire();
        }
    }

    /**
     * Releses wake lock
     */
    private void relesseWakeLock()
    {
        if (wakeLock != null)
        {
            // The field is cleared after release, so the next acquireWakeLock creates a new lock.
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void assignHandler()
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (UPDATA_PROGRESS == msg.what)
                {// 进度条
                    // The text is built from the downloadPercent field, which onLoading sets to
                    // the same value it puts in msg.obj.
                    mRemote.setTextViewText(R.id.update_text, String.format(downloadPerMsg, downloadPercent));
                    Intent intent = new Intent("UPDATE_LOAD_PROGRESS");
                    // The percent travels as a string extra, e.g. "45".
                    intent.putExtra("percent", downloadPercent + "");// 进度百分比
                    sendBroadcast(intent);
                    if (notification == null)
                        return;
                    notification.contentView = mRemote;
                    if (mNotificationManager != null)
                        mNotificationManager.notify(NOTIFICATIONID, notification);
                }
                else if (UPDATA_SUCCESS == msg.what)
                {// 成功
                    relesseWakeLock();
                    ActivityUtil.openFile((String) msg.obj, MyUpdateService.this);
                }
                else if (UPDATA_FAILED == msg.what)
                {// 不成功
                    relesseWakeLock();
                    Toast.makeText(getApplicationContext(), R.string.kcool_setting_updateservice_updatefail, Toast.LENGTH_LONG)
                            .show();
                }
                // Any terminal message, success or failure, removes the notification and stops the
                // service.
                if (UPDATA_PROGRESS != msg.what)
                {
                    cancelNotification();
                    stopSelf();
                }
            }
        };
    }
    /**
     * Total size from the first progress callback and the latest byte count; onSuccess compares
     * them to detect an incomplete file.
     */
    long length = 0;
    long curre;
    public void downloadApk(final String url ,final String filepath)
	{
		HttpUtils http = new HttpUtils();
		http.download(url, filepath, true, true, new RequestCallBack<File>()
		{
		    @Override
		    public void onSuccess(ResponseInfo<File> response)
		    {
		    	// 未下载完整时重新下载
		    	if(length > 0 && curre != length){
		    		// Restarts with the same URL and path whenever the last reported count differs
		    		// from the recorded total; no success message is sent until they match.
		    		downloadApk(url,filepath);
		    		Log.d("devtrace", "filepath="+filepath);
		    	}else{
		    		Log.d("devtrace", "path="+response.result.getAbsolutePath());
		    		// The saved file's absolute path travels in msg.obj to the handler, which
		    		// opens it.
		    		Message message = mHandler.obtainMessage(UPDATA_SUCCESS, response.result.getAbsolutePath());
		            mHandler.sendMessage(message);
		    	}
		    }
		
		    @Override
		    public void onFailure(HttpException error, String msg)
		    {
		        // The handler reads only the message type here, not the object argument.
		        Message message = mHandler.obtainMessage(MyUpdateService.UPDATA_FAILED, -1);
		        mHandler.sendMessage(message);
		    }
		
		    @Override
		    public void onLoading(long total, long current, boolean isUploading)
		    {
		    	// The total is captured only once, so retries compute percentages against the
		    	// first size seen.
		    	if(length == 0){
		    		length = total;
		    	}
		        curre = current;
		        double a = current;
		        double b = length;
		        double percent = a / b;
		        // Example: current 512000 of length 2048000 gives 0.25, so c is 25.
		        int c = (int) (percent*100);
		        // Posts when total is positive and c is at least 5 above the last posted value, or
		        // when c reaches 99; e.g. after 20 was posted, 24 posts nothing and 25 posts.
		        if ((total > 0 && c - downloadPercent >= 5)|| c >= 99)
		        {
		            downloadPercent = c;
		            Message message = mHandler.obtainMessage(UPDATA_PROGRESS, downloadPercent);
		            mHandler.sendMessage(message);
		        }
		        
		    }
		});
	}
}
