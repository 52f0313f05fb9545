/*
 * Shows one discussion item in a single container that switches between a detail fragment and a
 * comment fragment. The fragments ask for switches through OnWPReqOperatorListener, and each
 * fragment is built once per flag and then reused. The activity also times how long the app stays
 * in the background and, on return, opens the gesture lock screen once the saved timeout has
 * passed. Activity results go to UMShareAPI, which is released on destroy.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.WPBaseFragment;
import com.welmerex.kcool.fragment.WPMsgCommentFragment;
import com.welmerex.kcool.fragment.WPMsgDetailFragment;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.umeng.socialize.UMShareAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class WPMsgDetailActivity extends FragmentActivity {	
	
	/**
	 * Keys for fragmentMap and for switch requests coming from the fragments.
	 */
	public static final int FLAG_DETAIL = 1;
	public static final int FLAG_COMMENT = 2;

	private OnWPReqOperatorListener reqOperatorListener;
	private String itemId;
	private String disId;
	private String disName;
	/**
	 * Set in onStop when the app goes to the background; null means the lock timer is not armed.
	 */
	private Date startDate;
	
	
	private Map<Integer, WPBaseFragment> fragmentMap = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.kcool_layout_activity_public_cooperation_detail);
		initLayout();
	}
	
	/**
	 * Reads the item id, discussion id and name from the launching intent; the fragments are built
	 * from these values, so they are read before the first switch to the detail view.
	 */
	private void initLayout(){
		Intent data = getIntent();
		if (data != null){
			itemId = data.getStringExtra("data_tag_item_id");
			disId = data.getStringExtra("data_tag_discuss_id");
			disName = data.getStringExtra("data_tag_discuss_name");
		}
			
		fragmentMap = new HashMap<Integer, WPBaseFragment>();
		reqOperatorListener = new OnWPReqOperatorListener() {
			
			@Override
			public void onReqSwitchFragment(int flag, Bundle bundle) {
				switchFragment(flag, bundle);
			}
		};
		switchFragment(FLAG_DETAIL, null);
	}
	
	/**
	 * Puts the cached fragment for flag into the container with bundle as its arguments; an
	 * unknown flag makes getFragmentByTag return null and nothing changes. commitAllowingStateLoss
	 * lets the switch run after state is saved, and the change is lost if the activity is then
	 * recreated.
	 */
	@SuppressLint("NewApi")
	private void switchFragment(int flag, Bundle bundle) {
		WPBaseFragment newFragment = getFragmentByTag(flag);
		if (newFragment == null)
			return;
		newFragment.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.kcool_wp_detail_comment_fragment, newFragment).commitAllowingStateLoss();
	}
	
	/**
	 * Builds the fragment for a flag on first use and caches it, so returning to the detail view
	 * reuses the same instance.
	 */
	private WPBaseFragment getFragmentByTag(int flag) {
		Log.d("wpdetail", "flag="+flag);
		WPBaseFragment fragment = fragmentMap.get(flag);
		if (fragment == null) {
			switch (flag) {
			case FLAG_DETAIL:
				fragment = new WPMsgDetailFragment(this, itemId,disId, reqOperatorListener,disName);
				break;
			case FLAG_COMMENT:
				fragment = new WPMsgCommentFragment(this, itemId,disId, reqOperatorListener);
				break;
			}
			fragmentMap.put(flag, fragment);
		}
		return fragment;
	}
	
	/**
	 * 与当前时间比较，返回过了多少秒
	 * @param startDate
	 * @return
	 */
	public int getSeconds(Date startDate){
		long nowTime = new Date().getTime();
		long startTime = startDate.getTime();
		// Integer division drops part-seconds: 2999 ms gives 2.
		int seconds=(int) ((nowTime - startTime)/1000);
		return seconds;
	}
	
	/**
	 * Arms the timer only when the whole app has gone to the background and isphoto is "1";
	 * otherwise it clears the timer and marks it not started ("2").
	 */
	@Override
	protected void onStop() {
		String isphoto = ActivityUtil.getPreference(this, "gesture_lock_isset_type_isphoto", "1");
		if(ActivityUtil.isAppOnBackground(this) && isphoto.trim().equals("1")){
			startDate = new Date();
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "1");
		}else{
			startDate = null;
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "2");
		}
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		// Restores isphoto to "1" so the next onStop can arm the timer again.
		ActivityUtil.setPreference(this, "gesture_lock_isset_type_isphoto", "1");
		if(startDate != null){
			int seconds = getSeconds(startDate);
			String time = ActivityUtil.getPreference(this, "gesture_lock_isset_type_time", "5");
			String time_isstart = ActivityUtil.getPreference(this, "gesture_lock_isset_type_time_isstart", "2");
			// Timeout codes map to seconds: "1" is 0, "2" is 120, "3" is 300, "4" is 600 and "5"
			// is 1800, and an unknown code leaves 0. With code "3", returning after 400 seconds
			// passes 300 and shows the lock.
			int num = 0;
			if(time.equals("1")){
				num = 0;
			}else if(time.equals("2")){
				num = 2*60;
			}else if(time.equals("3")){
				num = 5*60;
			}else if(time.equals("4")){
				num = 10*60;
			}else if(time.equals("5")){
				num = 30*60;
			}
			if(time_isstart.trim().equals("1") && seconds > num){
				// The lock shows only when the app launched itself and the lock type is not
				// "ignore"; a missing preference reads as "null" and also shows it.
				if(Global.launchFromSelf){
					String gesture_lock_isset_type = ActivityUtil.getPreference(this,
							"gesture_lock_isset_type", "null");
					if(gesture_lock_isset_type.equalsIgnoreCase("null") || 
							!gesture_lock_isset_type.equalsIgnoreCase("ignore")){
						Intent intent = new Intent(this,GestureLockActivity.class);
						intent.putExtra("isReset", false);
						this.startActivity(intent);
					}
				}
				
			}
		}
		
		super.onRestart();
	}
   
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Leaving by back disarms the timer, so a later return does not ask for the gesture.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		startDate = null;
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "2");
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_isphoto", "1");
		}
    	// The superclass decides whether the key was handled.
    	return super.onKeyDown(keyCode, event);
    }

    public interface OnWPReqOperatorListener {
    	public void onReqSwitchFragment(int flag, Bundle bundle);
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
