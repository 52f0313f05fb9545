/*
 * Base activity for titled screens that close on the "broastcast_time_out_event" broadcast and
 * show a gesture lock after the app has been in the background too long. When the app moves to the
 * background, onStop stores the time in Global.startDate and sets the
 * "gesture_lock_isset_type_time_isstart" preference. When the activity comes back, onRestart
 * compares the elapsed seconds with the wait time chosen in preferences and may open
 * GestureLockActivity. The back key clears that timer, so leaving with back does not trigger the
 * lock. It also provides helpers for a shared loading dialog.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;

import java.util.Date;

public class MyBaseActivity2 extends BaseTitleActivity {
  
    protected Global global;

    protected AlertDialog mLoadingDialog;

    private BroadcastReceiver notificationReceiver;

    /**
     * Set false in onStop once the app is no longer in the foreground, so onResume calls
     * appOnForeground only once per return.
     */
    protected boolean isActive = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global = Global.getGlobal(getApplicationContext());
        // 注册超时广播事件
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("broastcast_time_out_event"
                        .equalsIgnoreCase(intent.getAction())) {
                    if (notificationReceiver != null) {
                        finish();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(
                "broastcast_time_out_event");
        this.registerReceiver(notificationReceiver, filter);
        
        ActivityUtil.setPreference(this, "gesture_lock_isset_type_isphoto","1");
        String isFromTaskBar = getIntent().getStringExtra("isFromTaskBar");
        // 从任务栏进入时，按从后台返回处理
        if(isFromTaskBar!=null&&isFromTaskBar.trim().equals("1"))
        {
        	// Marks the timer as started and runs the lock check at once, because a newly created
        	// activity does not get onRestart. The lock still needs a stored Global.startDate.
        	ActivityUtil.setPreference(getApplicationContext(),"gesture_lock_isset_type_time_isstart","1");
			onRestart();
        }
    }
    
    //定义个获取两个时间间隔的秒数
  		public int getSeconds(Date h)
  		{
  			   // Returns whole seconds from h until now, truncated; for example 90500 ms gives 90.
  			   // A future h gives a negative value.
  			   Date date = new Date();  
  		        long diff = date.getTime() - h.getTime();  
  		        long sec = diff / 1000;// 秒  
  		        return (int) sec;
  		}

    @Override
    protected void onDestroy() {
        if (notificationReceiver != null) {
            this.unregisterReceiver(notificationReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive) {
            isActive = true;
            ActivityUtil.appOnForeground(this);
        }
    }

    @Override
    protected void onStop() {
        
    	String isphoto = ActivityUtil.getPreference(MyBaseActivity2.this, "gesture_lock_isset_type_isphoto","1");
  		// Starts the timer only when the app itself has gone to the background, not just when
  		// moving between its own screens.
  		if (ActivityUtil.isAppOnBackground(MyBaseActivity2.this)&&isphoto.trim().equals("1")) {
  			Global.startDate = new Date();
  			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "1");
  		} else {
  			Global.startDate = null;
  			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "2");
  		}
  		super.onStop();
  		// Checked after super.onStop so that this screen's stop is already counted.
  		if(!ActivityUtil.isAppOnForeground(MyBaseActivity2.this))
  		{
  			isActive = false;
  		}
    }
    
    /**
	 * k-cool应用程序由后台返回到前台时触发
	 */
	@Override
	protected void onRestart() {
		ActivityUtil.setPreference(MyBaseActivity2.this, "gesture_lock_isset_type_isphoto","1");
		if (Global.startDate != null) {
			// 获取已经过去的秒数
			int seconds = getSeconds(Global.startDate);
			// 从配置文件获取等待的时间
			String time = ActivityUtil.getPreference(this, "gesture_lock_isset_type_time", "5");
			String time_isstart = ActivityUtil.getPreference(this,"gesture_lock_isset_type_time_isstart","2");
			// Wait threshold in seconds. "1" gives 0, so any elapsed second is enough; "3" gives
			// 300. Any other value also leaves 0.
			int num=0;
			//定义个秒数的多个判断条件
			if(time.equals("1"))
			{num=0;}
			else if(time.equals("2"))
			{num=60*2;}
			else if(time.equals("3"))
			{num=5*60;}
			else if(time.equals("4"))
			{num=10*60;}
			else if(time.equals("5"))
			{num=30*60;}
			
			Logger.e("#################################等待秒数为："+ seconds);
			// For example, with time "2" and 121 seconds elapsed, 121 > 120 and the lock opens; at
			// exactly 120 it does not. Global.launchFromSelf must also be true.
			if (time_isstart.trim().equals("1") && seconds > num && Global.launchFromSelf) {

				// True unless the stored type equals "ignore", ignoring case.
				if (ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("null") || !ActivityUtil.getPreference(this, "gesture_lock_isset_type","null").equalsIgnoreCase("ignore")) {
					Intent intent = new Intent(this, com.welmerex.kcool.activity.GestureLockActivity.class);
					intent.putExtra("isReset", false);
					// Cleared before launching, so later restarts do not show the lock again until
					// the next trip to the background.
					Global.startDate=null;
					startActivity(intent);
				}
			}
		}
		super.onRestart();
	}

    public boolean onKeyDown(int keyCode, KeyEvent event)//接受来自按键事件的KEYCODE_BACK参数  
    {  
      if(keyCode==KeyEvent.KEYCODE_BACK)//1.判断是否点击了退回键  
      {  
    	// Leaving with back clears the background timer so the lock does not appear on return.
    	Global.startDate=null;
  		ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "2");
  		ActivityUtil.setPreference(this, "gesture_lock_isset_type_isphoto","1");
        finish();  
      }  
      super.onKeyDown(keyCode, event);//其他事件传递给父类的onKeyDown方法处理  
      // Returns false whether or not the key was back.
      return false;  
    }  

    protected void onError() {
        Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    public void showLoadingDialog() {
        // The first call builds the dialog; later calls show the same instance again.
        if (mLoadingDialog == null) {
            mLoadingDialog = ActivityUtil.ShowDialog(this);
        } else {
            mLoadingDialog.show();
        }
    }

    public void showLoadingDialog(String msg) {
        // The version with a message always replaces any existing dialog with a new one.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = ActivityUtil.ShowDialog(this, msg);
    }

    public void dissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

	protected void onPause() {
		super.onPause();
	}
}
