/*
 * Shows a bottom share panel as a popup and sends the content described by a
 * RspGetUserRoleLevelEvent to WeChat, WeChat Moments, QQ or QZone through the Umeng ShareAction
 * API. A button click stores the chosen platform in share_media, builds the media with
 * setShareContent and initWebInfo, then starts the share with shareListener as its callback. Every
 * outcome is reported to the hosting screen as a SHARE_CUSTOM_ACTIO broadcast whose
 * SHARE_CUSTOM_RST extra holds one of the SHARE_RET_* codes, and every dismiss adds a DISMISS_RET
 * broadcast. mRspEvent is shared state that setShareContent may change.
 */
package com.welmerex.kcool.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener{

	/**
	 * Broadcast action and int extra key used by both sendRetCast and dismiss; the host filters on
	 * the action and reads the code from the extra.
	 */
	public static final String SHARE_CUSTOM_ACTIO = "SHARE_CUSTOM_ACTIO";
	public static final String SHARE_CUSTOM_RST = "SHARE_CUSTOM_RST";
	public static final int SHARE_RET_SUCCESS = 1;
	public static final int SHARE_RET_CANCEL = 2;
	public static final int SHARE_RET_FAIL = 3;
	public static final int DISMISS_RET = 4;
	
	private Activity mActivity;
	private RspGetUserRoleLevelEvent mRspEvent;
	
	/**
	 * Bound to the main looper so the delayed WeChat report runs on the UI thread, where the
	 * dialog lives.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public CustomShareBoard(Activity activity, RspGetUserRoleLevelEvent rsp) {
		super(activity);
		this.mActivity = activity;
		this.mRspEvent = rsp;
		initView(activity);
    }

	private void initView(final Context context) {
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View rootView=inflater.inflate(R.layout.custom_board1, null);
		 rootView.findViewById(R.id.exit_button).setOnClickListener(this);
		 rootView.findViewById(R.id.wechat).setOnClickListener(this);
		 rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		 rootView.findViewById(R.id.qq).setOnClickListener(this);
		 rootView.findViewById(R.id.qzone).setOnClickListener(this);   
		 
		 this.setContentView(rootView);
		 this.setWidth(LayoutParams.MATCH_PARENT);
		 this.setHeight(LayoutParams.WRAP_CONTENT);
		 this.setFocusable(true);
	     this.setBackgroundDrawable(new BitmapDrawable());
		 this.setTouchable(true);
		 this.setOutsideTouchable(false);
		 this.setFocusable(false);
		 // The progress dialog is created here so that the listener's show and dismiss calls
		 // always have an instance to work on.
		 dialog = ActivityUtil.ShowDialog(context, "初始化组件...");
		 dialog.dismiss();
	}
	
	private AlertDialog dialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
			// share_media must be set before share(), because setShareContent and the WeChat timer
			// in onStart both read it.
			share_media = SHARE_MEDIA.WEIXIN;
			share();
			break;
		case R.id.wechat_circle:
			share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
			share();
			break;
		case R.id.qq:
			share_media = SHARE_MEDIA.QQ;
			share();
			break;
		case R.id.qzone:
			share_media = SHARE_MEDIA.QZONE;
			share();
			break;
		case R.id.exit_button:
			dismiss();
			sendRetCast(SHARE_RET_CANCEL);
			break;
		case R.id.add_button:
			Intent intent = new Intent(mActivity, WMActivity.class);
			intent.putExtra("flag",1);
			mActivity.startActivity(intent);
			this.dismiss();
			break;
		}
	}

	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			dialog.show();
			if(share_media == SHARE_MEDIA.WEIXIN){
				// For WeChat the dialog is closed and success is reported after 5000 ms whether or
				// not onResult arrives; an onResult that does arrive broadcasts success again.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						sendRetCast(SHARE_RET_SUCCESS);
					}
				}, 5000);
			}
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			sendRetCast(SHARE_RET_SUCCESS);
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			dialog.dismiss();
			Toast.makeText(mActivity, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
			sendRetCast(SHARE_RET_FAIL);
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			dialog.dismiss();
			sendRetCast(SHARE_RET_CANCEL);
		}
	};

	/**
	 * The result code goes out first, then dismiss() sends DISMISS_RET, so the host always sees
	 * the result before the dismiss code.
	 */
	private void sendRetCast(int ret){
		Intent intent = new Intent(SHARE_CUSTOM_ACTIO);
		intent.putExtra(SHARE_CUSTOM_RST, ret);
		mActivity.sendBroadcast(intent);
		dismiss();
	}
	
	/**
	 * Every dismissal, whatever its path, is announced with DISMISS_RET so the host knows the
	 * board is gone.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		Intent intent = new Intent(SHARE_CUSTOM_ACTIO);
		intent.putExtra(SHARE_CUSTOM_RST, DISMISS_RET);
		mActivity.sendBroadcast(intent);
	}
	
	private SHARE_MEDIA share_media;
	private void share(){
		setShareContent();
		// shareType is read after setShareContent: a type 2 QZone share has been switched to 1
		// there and takes the web branch instead. Any type other than 1 or 2 shares nothing.
		if(mRspEvent.shareType == 2){
			//本地
			ShareAction share = new ShareAction(mActivity);
			share.withMedia(imagelocal);
			share.setPlatform(share_media);
			share.setCallback(shareListener);
			share.share();
		}else if(mRspEvent.shareType == 1){
			ShareAction share = new ShareAction(mActivity);
			share.withMedia(web);
			share.setPlatform(share_media);
			share.setCallback(shareListener);
			share.share();
		}
	}
	
	
	private UMImage imagelocal;
	private UMWeb web;
	/**
	 * Type 2 builds a local image from imgResId and uses the same resource as its thumbnail. QZone
	 * gets a web link instead: shareType is rewritten to 1 on the shared event, so every later
	 * share from this board also sends the web link.
	 */
	private void setShareContent(){
		if (mRspEvent.shareType == 2) {
			imagelocal = new UMImage(mActivity, mRspEvent.imgResId);
			UMImage urlImage = new UMImage(mActivity, mRspEvent.imgResId);
			imagelocal.setThumb(urlImage);
			if(share_media == SHARE_MEDIA.QZONE){
				mRspEvent.shareType = 1;
				initWebInfo();
			}
		}else if(mRspEvent.shareType == 1){
			initWebInfo();
		}
	}
	
	/**
	 * The thumbnail is chosen in order: a non-empty shareImage string wins, then imgResId when it
	 * is positive, then the app icon. For example, an empty shareImage with imgResId 0 gives the
	 * app icon.
	 */
	private void initWebInfo(){
		UMImage image;
		Log.d("devuser", "url="+mRspEvent.shareImage);
		if (!(TextUtils.isEmpty(mRspEvent.shareImage))) {
			image = new UMImage(mActivity, mRspEvent.shareImage);
		} else {
			if (mRspEvent.imgResId > 0) {
				image = new UMImage(mActivity, mRspEvent.imgResId);
			} else {
				image = new UMImage(mActivity, R.drawable.kcool_app_icon);
			}
		}
		web = new UMWeb(mRspEvent.shareUrl);
		web.setTitle(mRspEvent.shareTitle);
		web.setDescription(mRspEvent.shareContent);
		web.setThumb(image);
	}
}
