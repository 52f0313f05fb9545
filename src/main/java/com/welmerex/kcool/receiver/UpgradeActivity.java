/*
 * Hosts the upgrade prompt opened by TestingUpgradeService. onCreate reads ForceToUpdate and
 * downUrl from the intent and shows a dialog; accepting it opens a progress dialog and starts
 * MyUpdateService with the URL. The service reports progress through UPDATE_LOAD_PROGRESS
 * broadcasts to mReceiver, which updates the bar and finishes the activity near completion.
 * MyApplication's isUpgrade flag is cleared on cancel or completion so a later check can open this
 * screen again.
 */
package com.welmerex.kcool.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.activity.MyUpdateService;
import com.welmerex.kcool.util.ActivityUtil;

public class UpgradeActivity extends Activity{

	/**
	 * Action that the download service broadcasts, carrying a string "percent" extra.
	 */
	public final static String UPDATE_LOAD_PROGRESS = "UPDATE_LOAD_PROGRESS";
	
	private ProgressBar progressBar_update;
	private TextView progressBar_update_text;
	private AlertDialog dialog_update;// 显示进度条
	private View update_view;
	private AlertDialog alert_dialog;
	private AlertDialog.Builder builder_update;
	private MyApplication app;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		// Keeps the screen on while the download runs; onStop clears the flag.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		IntentFilter filter = new IntentFilter(UPDATE_LOAD_PROGRESS);
		// Registered before any dialog is shown so no progress broadcast is missed; onDestroy
		// unregisters it.
		registerReceiver(mReceiver, filter);
		builder_update = new AlertDialog.Builder(this);
		update_view = LayoutInflater.from(this).inflate(
				R.layout.update_show_process, null);
		progressBar_update = (ProgressBar) update_view
				.findViewById(R.id.progressBar_update);
		progressBar_update_text = (TextView) update_view
				.findViewById(R.id.progressBar_update_text);
		// A maximum of 100 lets the parsed percent be used directly as the bar's progress.
		progressBar_update.setMax(100);
		String ForceToUpdate = this.getIntent().getStringExtra("ForceToUpdate");
		String downUrl = this.getIntent().getStringExtra("downUrl");
		checkVersion(ForceToUpdate,downUrl);
		// app is assigned after the dialog is shown, but it is only read later, in button and
		// receiver callbacks.
		app = ((MyApplication) getApplication());
	}
	
	protected void checkVersion(String ForceToUpdate,final String downUrl) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// ForceToUpdate "1" gives a non-cancelable dialog with no cancel button, so downloading is
		// the only way out; any other value, null included, adds a cancel button.
		if(ForceToUpdate != null && ForceToUpdate.equals("1")){
			alert.setTitle(getResources().getString(R.string.client_latest)).setCancelable(false)
				.setMessage(getResources().getString(R.string.client_latest_tip1))
				.setPositiveButton(getResources().getString(R.string.client_latest_upd), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载进度
						builder_update.setView(update_view);
						dialog_update = builder_update.show();
						dialog_update.setCanceledOnTouchOutside(false);
						dialog_update.setOnKeyListener(keyDialogListener);

						// 开启下载服务
						Intent intent = new Intent(
								"android.intent.action.RUN");
						// The explicit class is what delivers the intent to MyUpdateService; the
						// action string plays no part in routing it.
						intent.setClass(UpgradeActivity.this,
								MyUpdateService.class);
						intent.putExtra("data_tag_update_url",
								downUrl);
						startService(intent);
					}
				});
		}else{
			alert.setTitle(getResources().getString(R.string.client_latest))
			.setMessage(getResources().getString(R.string.client_latest_tip1))
			.setPositiveButton(getResources().getString(R.string.client_latest_upd), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 显示下载进度
					builder_update.setView(update_view);
					dialog_update = builder_update.show();
					dialog_update.setCanceledOnTouchOutside(false);
					dialog_update.setOnKeyListener(keyDialogListener);

					// 开启下载服务
					Intent intent = new Intent(
							"android.intent.action.RUN");
					intent.setClass(UpgradeActivity.this,
							MyUpdateService.class);
					intent.putExtra("data_tag_update_url",
							downUrl);
					startService(intent);
				}
			}).setNegativeButton(getResources().getString(R.string.sys_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clearing the shared flag lets TestingUpgradeService show this screen again
					// on a later check.
					app.isUpgrade = false;
					UpgradeActivity.this.finish();
				}
			});
		}
		alert_dialog = alert.show();
		// Outside taps and the back key are blocked so the prompt can only be answered through its
		// buttons.
		alert_dialog.setCanceledOnTouchOutside(false);
		alert_dialog.setOnKeyListener(keyDialogListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	private DialogInterface.OnKeyListener keyDialogListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			switch (keyCode) {
			// Back key events with a repeat count of 0, both down and up, are consumed; repeats
			// from a held key fall through to false.
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					return true;
				}
			}
			return false;
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// 处理进度条显示
			if (UPDATE_LOAD_PROGRESS.equals(intent.getAction())
					&& progressBar_update != null&& progressBar_update_text != null) {
				String percent = intent.getStringExtra("percent");
				progressBar_update_text.setText("正在下载升级包,请稍候 " + percent
						+ "% ");
				// An empty or missing percent leaves the bar unchanged, and a non-numeric value is
				// dropped by the catch.
				if (percent != null && !percent.equals("")) {
					try {
						progressBar_update.setProgress(Integer
								.parseInt(percent));
						// At 99 or more, for example percent "99", the progress dialog closes, the
						// upgrade flag is cleared and the activity finishes. This happens only if
						// the dialog is still showing.
						if (Integer.parseInt(percent) >= 99
								&& dialog_update != null) {
							if (dialog_update.isShowing()) {
								dialog_update.dismiss();
								app.isUpgrade = false;
								UpgradeActivity.this.finish();
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	};

}
