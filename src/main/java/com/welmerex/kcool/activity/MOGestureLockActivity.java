/*
 * Settings screen for the gesture lock: it shows the chosen lock timeout, a switch that turns the
 * lock on or off, a row that opens GestureLockActivity to set or reset the pattern, and a row that
 * opens a dialog to pick the timeout. All state lives in preferences read and written through
 * ActivityUtil. gesture_lock_isset_type is "ignore" while the lock is off.
 * gesture_lock_isset_value reads as "null" when no pattern is stored. gesture_lock_isset_type_time
 * holds a code from "1" to "5". The switch is re-read from gesture_lock_isset_type on each resume
 * and restart, so it matches any change made in GestureLockActivity.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class MOGestureLockActivity extends MyBaseActivity2{
	
	/**
	 * Label for the current timeout; initView sets it from the stored code and setLockTime updates
	 * it after each pick in the dialog.
	 */
	private TextView gesturelock_time_info;
	/**
	 * Assigned in initView, so onResume and onRestart rely on onCreate having run first.
	 */
	private ToggleButton startset;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kcool_layout_activity_gesturelock);
		gesturelock_time_info = (TextView) this
				.findViewById(R.id.kcool_gesturelock_time_info);
		setLeftBtnText(R.string.kcool_setting_gesturelock);
		setIsbtFunVisibility(View.INVISIBLE);
		
		initView();
	}
	
	private void initView() {
		
		// The default "5" means a first run shows the same text as code "5", which
		// MainActivity.onRestart maps to 1800 seconds.
		String time = ActivityUtil.getPreference(MOGestureLockActivity.this,
				"gesture_lock_isset_type_time", "5");
		// A stored value outside "1" to "5" leaves the label with its layout text.
		if (time.equals("1")) {
			gesturelock_time_info
					.setText(R.string.kcool_gesture_lock_time_set_1);
		} else if (time.equals("2")) {
			gesturelock_time_info
					.setText(R.string.kcool_gesture_lock_time_set_2);
		} else if (time.equals("3")) {
			gesturelock_time_info
					.setText(R.string.kcool_gesture_lock_time_set_3);
		} else if (time.equals("4")) {
			gesturelock_time_info
					.setText(R.string.kcool_gesture_lock_time_set_4);
		} else if (time.equals("5")) {
			gesturelock_time_info
					.setText(R.string.kcool_gesture_lock_time_set_5);
		}
		setIsbtFunVisibility(View.INVISIBLE);
		startset = (ToggleButton) this
				.findViewById(R.id.gesturelock_start_switch);
		// Only "ignore" (ignoring case) counts as off; a missing key reads as "null" and shows the
		// switch on.
		if (ActivityUtil.getPreference(MOGestureLockActivity.this,
				"gesture_lock_isset_type", "null").equalsIgnoreCase("ignore")) {
			startset.setChecked(false);
		} else {
			startset.setChecked(true);
		}
		// The checked state is set above before this listener is attached, so that first setting
		// writes nothing back.
		startset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean ischecked) {
				// Turning the switch on with no stored pattern clears the type to null; with a
				// pattern it stores "init_2". Turning it off stores "ignore", which MainActivity
				// tests before it shows the lock screen.
				if (ischecked) {
					if (ActivityUtil
							.getPreference(MOGestureLockActivity.this,
									"gesture_lock_isset_value", "null")
							.equalsIgnoreCase("null")) {
						ActivityUtil.setPreference(MOGestureLockActivity.this,
								"gesture_lock_isset_type", null);
					} else {
						ActivityUtil.setPreference(MOGestureLockActivity.this,
								"gesture_lock_isset_type", "init_2");
					}
				} else {
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type", "ignore");
				}
			}
		});
		
		RelativeLayout reset = (RelativeLayout) this
				.findViewById(R.id.kcool_gesturelock_reset_layout);
		reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both this row and the timeout row refuse to act while the lock is off and show a
				// toast instead.
				if (ActivityUtil.getPreference(MOGestureLockActivity.this,
						"gesture_lock_isset_type", "null").equalsIgnoreCase(
						"ignore")) {
					Toast.makeText(MOGestureLockActivity.this,
							"请先开启手势密码！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// With no stored pattern, the type is cleared and GestureLockActivity opens with
				// isReset false; otherwise the type becomes "reset" and it opens with isReset
				// true.
				if (ActivityUtil
						.getPreference(MOGestureLockActivity.this,
								"gesture_lock_isset_value", "null")
						.equalsIgnoreCase("null")) {
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type", null);
					// start Activity to
					// set GestureLock
					Intent intent = new Intent(
							MOGestureLockActivity.this,
							GestureLockActivity.class);
					intent.putExtra("isReset", false);
					startActivity(intent);
				} else {
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type", "reset");
					// start Activity to
					// reset GestureLock
					Intent intent = new Intent(
							MOGestureLockActivity.this,
							GestureLockActivity.class);
					intent.putExtra("isReset", true);
					startActivity(intent);
				}
			}
		});
		RelativeLayout timeout = (RelativeLayout) this
				.findViewById(R.id.kcool_gesturelock_timeout_layout);
		timeout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Six options get listeners, but only indexes 0 to 4 store a timeout; index 5
				// falls to the default case and just closes the dialog.
				TextView[] times = new TextView[6];
				if (ActivityUtil.getPreference(MOGestureLockActivity.this,
						"gesture_lock_isset_type", "null").equalsIgnoreCase(
						"ignore")) {
					Toast.makeText(MOGestureLockActivity.this,
							"请先开启手势密码！", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MOGestureLockActivity.this);
				View dialog_view = LayoutInflater.from(
						MOGestureLockActivity.this).inflate(
						R.layout.gesture_lock_dialog, null);
				builder.setView(dialog_view);
				// The option views are looked up in the inflated dialog_view after show(), and
				// each is bound to its own index by setLockTime.
				AlertDialog dialog = builder.show();

				times[0] = (TextView) dialog_view
						.findViewById(R.id.kcool_gesturelock_time_1);
				times[1] = (TextView) dialog_view
						.findViewById(R.id.kcool_gesturelock_time_2);
				times[2] = (TextView) dialog_view
						.findViewById(R.id.kcool_gesturelock_time_3);
				times[3] = (TextView) dialog_view
						.findViewById(R.id.kcool_gesturelock_time_4);
				times[4] = (TextView) dialog_view
						.findViewById(R.id.kcool_gesturelock_time_5);
				times[5] = (TextView) dialog_view
						.findViewById(R.id.kcool_gesturelock_time_100);
				for (int i = 0; i < 6; i++) {
					setLockTime(dialog, times, i);
				}
			}
		});
	}

	/**
	 * Binds times[i] to store timeout code i+1 and update the label. For example, i = 2 stores
	 * "3", which MainActivity.onRestart turns into 300 seconds. Every click, including the
	 * unmatched index, dismisses dialog_alert.
	 */
	private void setLockTime(final AlertDialog dialog_alert,
			final TextView[] times, final int i) {
		times[i].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (i) {
				case 0:
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type_time", "1");
					gesturelock_time_info
							.setText(R.string.kcool_gesture_lock_time_set_1);
					break;
				case 1:
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type_time", "2");
					gesturelock_time_info
							.setText(R.string.kcool_gesture_lock_time_set_2);
					break;
				case 2:
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type_time", "3");
					gesturelock_time_info
							.setText(R.string.kcool_gesture_lock_time_set_3);
					break;
				case 3:
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type_time", "4");
					gesturelock_time_info
							.setText(R.string.kcool_gesture_lock_time_set_4);
					break;
				case 4:
					ActivityUtil.setPreference(MOGestureLockActivity.this,
							"gesture_lock_isset_type_time", "5");
					gesturelock_time_info
							.setText(R.string.kcool_gesture_lock_time_set_5);
					break;
				default:
					break;
				}
				dialog_alert.dismiss();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		// The lock type is re-read before the base call so the switch matches changes made in
		// GestureLockActivity. The listener is attached by now, so a change of checked state here
		// also runs it and rewrites gesture_lock_isset_type to null, "init_2" or "ignore".
		if (ActivityUtil.getPreference(MOGestureLockActivity.this,
				"gesture_lock_isset_type", "null").equalsIgnoreCase("ignore")) {
			startset.setChecked(false);
		} else {
			startset.setChecked(true);
		}
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Same check as onRestart, with the same side effect when the checked state changes.
		if (ActivityUtil.getPreference(MOGestureLockActivity.this,
				"gesture_lock_isset_type", "null").equalsIgnoreCase("ignore")) {
			startset.setChecked(false);
		} else {
			startset.setChecked(true);
		}
		super.onResume();
	}
}
