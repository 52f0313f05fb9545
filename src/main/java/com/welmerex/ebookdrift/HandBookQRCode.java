/*
 * Shows the QR code for a book drift record passed in as the "INFO" extra, fetching its image URL
 * from the server with the record's ID. It also listens for ACTION_QR_CODE_BOOKS broadcasts while
 * open; a "9_A" or "9_B" TYPE_BOOK opens a ReceiveBookDialog naming the user, and closing that
 * dialog finishes the activity, with result 1002 only when the receiver was correct.
 */
package com.welmerex.ebookdrift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqSaveTowBarCode;
import com.welmerex.ebookdrift.event.RspSaveTowBarCode;
import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HandBookQRCode extends EBookAnimBaseActivity{

	private ImageView scann_img;
	private TextView hand_book_info;
	private DriftInfo info;

	@Override
	public View inflate() {
		// Supplies the content view that the base activity attaches before it calls init().
		return LayoutInflater.from(HandBookQRCode.this).inflate(R.layout.hand_book_qr_code, null);
	}
	
	@Override
	public void init() {
		initTitleBar();
		initView();
		
		// Registered here and unregistered in onDestroy, so broadcasts are only handled while this
		// activity exists.
		mReceiver= new QrBroadcastReceiver();
		IntentFilter filter=new IntentFilter(ACTION_QR_CODE_BOOKS);
		registerReceiver(mReceiver, filter);

	}

	private void initTitleBar() {
		setLeftBtnText("返回");
		setIsbtFunVisibility(View.INVISIBLE);
	}

	private void initView() {
		drift_top_img.setVisibility(View.GONE);
		hand_book_info = (TextView) findViewById(R.id.hand_book_info);
		scann_img = (ImageView) findViewById(R.id.scann_img);
		book_font_img.setVisibility(View.GONE);// 书的正面
		book_shape_bg.setVisibility(View.GONE);// 书的背影
		cloud_layout.setVisibility(View.VISIBLE);// 云
		
		// Without an "INFO" extra the QR image and receiver text are hidden and no request is
		// sent.
		info = (DriftInfo) getIntent().getSerializableExtra("INFO");
		if (info==null) {
			scann_img.setVisibility(View.GONE);
			hand_book_info.setVisibility(View.GONE);
		}else {
			hand_book_info.setText("领书人："+ info.RECEIVEUSERANDORG);
			saveTowBarCode();
		}
		
	}
	
	private void saveTowBarCode() {
		if (!ActivityUtil.isNetworkAvailable(HandBookQRCode.this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			// The record's ID selects the QR code; the reply arrives on mHandler as
			// REQ_SAVETOWBARCODE.
			ReqSaveTowBarCode req = new ReqSaveTowBarCode(info.ID);
			HttpThread thread = new HttpThread(mHandler, req, HandBookQRCode.this);
			thread.start();
		}
	}
	
	public static final String ACTION_QR_CODE_BOOKS = "ACTION_QR_CODE_BOOKS";

	class QrBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two known TYPE_BOOK codes open a dialog; any other value is ignored.
			if (intent.getAction().equals(ACTION_QR_CODE_BOOKS)) {
				String type = intent.getStringExtra("TYPE_BOOK");
				String userName = intent.getStringExtra("userName");
				// 操作相应的。
				if (type.equalsIgnoreCase("9_A")) {
					// 领取图书
					showBookDialog(userName,true);
				} else if (type.equalsIgnoreCase("9_B")) {
					// 不是该图书的领取人，请核对
					showBookDialog(userName,false);
				}

			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dissLoadingDialog();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_SAVETOWBARCODE:
				RspSaveTowBarCode rsp = (RspSaveTowBarCode) msg.obj;
				// On a valid reply the image is loaded from the returned URL, with a default
				// drawable shown until it arrives.
				if (rsp.isValidResult()) {
					ActivityUtil.setImageByUrlNotFillet(scann_img, rsp.getURL(), R.drawable.item_img_default, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// A failed load removes the disk-cache entry for that path so a later
							// attempt downloads the image again.
							ImageLoader.getInstance().getDiskCache().remove(ActivityUtil.getImageUrlByPath(rsp.getURL()));
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							scann_img.setImageBitmap(loadedImage);
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
					
				}else {
					Toast.makeText(HandBookQRCode.this.getApplicationContext(), "获取图书二维码失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Stays null until init() registers it; onDestroy checks this before unregistering.
	 */
	QrBroadcastReceiver mReceiver ;

	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 显示弹窗
	 * @param userName
	 * @param correctReceive
	 */
	private void showBookDialog(String userName,final boolean correctReceive) {
		ReceiveBookDialog dialog = new ReceiveBookDialog(this);
        dialog.setImageRes(R.drawable.drift_scan_rst);
        dialog.setListener(new ReceiveBookDialog.IDismissListener() {
			
			@Override
			public void onDismiss() {
				// Result 1002 is set only for the correct receiver; the activity finishes in both
				// cases.
				if (correctReceive) {
					setResult(1002);
				}
				finish();
			}
		});
        dialog.setText(userName, correctReceive);
		dialog.show();
	}
}
