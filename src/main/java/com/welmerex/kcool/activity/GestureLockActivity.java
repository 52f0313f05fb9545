/*
 * Runs the gesture-lock screen: a large GestureLockView reports each finished gesture as an
 * integer type, and the activity turns that type into a prompt text and color, mirrors the drawn
 * pattern on a small view, or closes. init() first normalises the stored preference
 * gesture_lock_isset_type and then chooses the opening prompt from it. The label under the pattern
 * acts as a two-mode button whose action is chosen by its current text. Key presses return false
 * without reaching the default handling.
 */
package com.welmerex.kcool.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.GestureLockView;

import java.util.List;

public class GestureLockActivity extends Activity {

	private TextView gesture_lock_tip;
	private TextView gesture_lock_ignore;
	
	/**
	 * Read from the "isReset" extra; when false, init() rewrites most stored states to init_2
	 * before choosing the prompt.
	 */
	private boolean isReset = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.kcool_gesture_lock);
		
		isReset = this.getIntent().getBooleanExtra("isReset", false);
		gesture_lock_tip = (TextView) this.findViewById(R.id.gesture_lock_tip);
		gesture_lock_ignore = (TextView) this.findViewById(R.id.gesture_lock_ignore);
		final GestureLockView gv_min = (GestureLockView) this.findViewById(R.id.gesture_lock_view_min);
		// The small view only shows copies of patterns drawn on the large one, passed through
		// smallView; only the large view has a listener.
		gv_min.setIsSmall("1");
		GestureLockView gv = (GestureLockView) this.findViewById(R.id.gesture_lock_view);
		gv.setIsSmall("2");
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void OnGestureFinish(int type, String key,
					List<Integer> chooseList, Path path, int s_x, int s_y) {
				// Every listed type mirrors the pattern onto gv_min; types 2, 4 and 9 then close
				// the screen, the others only change the prompt and the ignore label. Types
				// outside 0 to 10 reach default and are handled only by the check below.
				switch (type) {
				case 0:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.red));
					gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_less);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 1:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.kcool_color_darkest_gray));
					gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_3);
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 2:
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					GestureLockActivity.this.finish();
					break;
				case 3:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.red));
					gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_error_1);
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 4:
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					GestureLockActivity.this.finish();
					break;
				case 5:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.red));
					// Types 5 and 7 always show a remaining count of 4, regardless of any stored
					// count.
					gesture_lock_tip.setText(GestureLockActivity.this.getString(R.string.kcool_gesture_lock_tip_error_2, 4));
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore_2);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 6:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.kcool_color_darkest_gray));
					gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_new);
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 7:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.red));
					gesture_lock_tip.setText(GestureLockActivity.this.getString(R.string.kcool_gesture_lock_tip_error_2, 4));
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore_2);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 8:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.kcool_color_darkest_gray));
					gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_3);
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					break;
				case 9:
					gv_min.smallView(key, chooseList, path, s_x, s_y);
					GestureLockActivity.this.finish();
					break;
				case 10:
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.red));
					gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_error_1);
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
				default:
					break;
				}
				// 大于 1000 表示已错误的次数 (type - 1000)，显示剩余次数
				if(type>1000) {
					gesture_lock_tip.setTextColor(GestureLockActivity.this.getResources().getColor(R.color.red));
					// For type 1002 the remaining count is 5 - (1002 - 1000) = 3; the codes 0 to
					// 10 never reach this block.
					gesture_lock_tip.setText(GestureLockActivity.this.getString(R.string.kcool_gesture_lock_tip_error_2, (5-(type-1000))));
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore_2);
					gv_min.smallView(key, chooseList, path, s_x, s_y);
				}
			}
		});
		
		// Runs after the listener is attached, so the prompt set here is what shows until the
		// first gesture.
		init();
	}
	
	/**
	 * Unless isReset is true, any stored type other than a failure count (init_2_n) is overwritten
	 * with init_2 here. That means the reset and init_1 branches below are reached only on a reset.
	 */
	private void init() {
		//---判断是否来自设置中的重置手势锁密码
		if(!isReset) {
			// The preference is read twice; an absent value (the "null" default) and any init_2_
			// count such as init_2_3 are kept, while anything else, such as reset or ignore,
			// becomes init_2.
			if(!ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("null")
					&& !ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").toLowerCase().startsWith("init_2_")) {
				ActivityUtil.setPreference(this, "gesture_lock_isset_type", "init_2");
			}
			// Every non-reset entry discards any pending new pattern value.
			ActivityUtil.setPreference(this, "gesture_lock_isset_value_new", null);
		}
		
		// All comparisons are case-insensitive, and the first matching state in this chain sets
		// the prompt.
		if(ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("null")) {
			//第一次使用手势锁
			gesture_lock_tip.setTextColor(this.getResources().getColor(R.color.kcool_color_darkest_gray));
			gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip);
			gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
		} else if(ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("reset")) {
			//---重置手势锁
			gesture_lock_tip.setTextColor(this.getResources().getColor(R.color.kcool_color_darkest_gray));
			gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip_2);
			gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore_2);
		} else if(ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("init_1")) {
			//---清除已保存的手势锁，重新设置
			ActivityUtil.setPreference(this, "gesture_lock_isset_type", null);
			ActivityUtil.setPreference(this, "gesture_lock_isset_value", null);
			gesture_lock_tip.setTextColor(this.getResources().getColor(R.color.kcool_color_darkest_gray));
			gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip);
			gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore);
		} else if(ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("init_2")) {
			gesture_lock_tip.setTextColor(this.getResources().getColor(R.color.kcool_color_darkest_gray));
			gesture_lock_tip.setText(R.string.kcool_gesture_lock_tip);
			gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore_2);
		} else {
			//---已有错误次数时显示剩余次数
			for(int i=1; i<5; i++) {
				if(ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase(new StringBuilder("init_2_").append(i).toString())) {
					gesture_lock_tip.setTextColor(this.getResources().getColor(R.color.red));
					gesture_lock_tip.setText(this.getString(R.string.kcool_gesture_lock_tip_error_2, (5-i)));
					gesture_lock_ignore.setText(R.string.kcool_gesture_lock_ignore_2);
				}
			}
		}
		
		gesture_lock_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action depends on the label's current text, which the gesture cases and
				// init() switch between the two ignore strings; any other text does nothing.
				if(gesture_lock_ignore.getText().equals(GestureLockActivity.this.getString(R.string.kcool_gesture_lock_ignore))) {
					// First label: store that the lock was skipped, drop the saved pattern and
					// close.
					ActivityUtil.setPreference(GestureLockActivity.this, "gesture_lock_isset_type", "ignore");
					ActivityUtil.setPreference(GestureLockActivity.this, "gesture_lock_isset_value", null);
					GestureLockActivity.this.finish();
				} else if(gesture_lock_ignore.getText().equals(GestureLockActivity.this.getString(R.string.kcool_gesture_lock_ignore_2))) {
					// Second label: wipe the lock state and the saved user code and password, then
					// open the login screen without finishing this activity.
					ActivityUtil.setPreference(GestureLockActivity.this, "gesture_lock_isset_type", null);
					ActivityUtil.setPreference(GestureLockActivity.this, "gesture_lock_isset_value", null);
					ActivityUtil.setPreference(GestureLockActivity.this, "USERCODE", null);
					ActivityUtil.setPreference(GestureLockActivity.this, "PASSWORD", null);
					Intent intent = new Intent(GestureLockActivity.this, MyLogInActivity.class);
					GestureLockActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		//----禁用按键
    	return false;
    }
}
