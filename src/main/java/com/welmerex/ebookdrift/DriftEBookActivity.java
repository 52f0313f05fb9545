/*
 * Lets the user post a book for drifting by picking a cover image, typing a name and choosing a
 * category, then submitting. Submitting uploads the cover as Base64 on an HttpThread. mHandler
 * receives the upload reply and chains the save request with the returned path and file ID, and a
 * successful save opens a share board. The category list and the name and phone labels come from
 * the shared DriftPassInfo on the application object, which is fetched when absent. A broadcast
 * with the action SHARE_CUSTOM_ACTIO closes the screen, and onDestroy unregisters the receiver
 * that init registers.
 */
package com.welmerex.ebookdrift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindBookStart;
import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.ReqSaveSendBook;
import com.welmerex.ebookdrift.event.RspFindBookStart;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.ebookdrift.event.RspSaveSendBook;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsSelectActivity;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class DriftEBookActivity extends EBookAnimBaseActivity
{
	/**
	 * Result code that makes onActivityResult re-read the labels and category list from the shared
	 * DriftPassInfo, whatever the request code was.
	 */
	public static final int UPDATE_COMMAND = 110;
	private Button submit;
	private TextView hand_book_info, book_phone;
	private TextView book_update_tv;
	private TextView like_book_type_tv;
	private ImageView update_img, book_img;
	private EditText book_name;
	private LinearLayout book_update_layout, like_book_type_layout;
	/**
	 * Categories offered in the picker. The field stays null until initStart or a category lookup
	 * fills it, and while it is null showBookType fetches instead of opening.
	 */
	private List<BookStartInfo> STARTLIST;
	/**
	 * Category picked in the dialog, or the first entry of a freshly fetched list. Its STARTID
	 * goes into the save request.
	 */
	private BookStartInfo currentBookStartInfo;
	private ImageView add_img_icon;
	private ShareCastReceiver mReceiver;

	@Override
	public View inflate()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		return factory.inflate(R.layout.drift_ebook_layout, null);
	}

	@Override
	public void init()
	{
		initTitleBar();
		initView();
		mReceiver = new ShareCastReceiver();
		// The filter admits only this action string, and the same string is compared in
		// ShareCastReceiver.
		IntentFilter filter = new IntentFilter(
				"SHARE_CUSTOM_ACTIO");
		registerReceiver(mReceiver, filter);
	}

	private void initTitleBar()
	{
		setLeftBtnText("漂书");
		setIsbtFunVisibility(View.INVISIBLE);
		setRightBtnText("漂书记录");
		setRightClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(v.getContext(),
						DriftRecordActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView()
	{
		hand_book_info = (TextView) findViewById(R.id.hand_book_info);
		book_phone = (TextView) findViewById(R.id.book_phone);
		update_img = (ImageView) findViewById(R.id.update_img);
		book_update_layout = (LinearLayout) findViewById(R.id.book_update_layout);
		book_update_tv = (TextView) findViewById(R.id.book_update_tv);
		book_img = (ImageView) findViewById(R.id.book_img);
		like_book_type_layout = (LinearLayout) findViewById(R.id.like_book_type_layout);
		like_book_type_tv = (TextView) findViewById(R.id.like_book_type_tv);
		submit = (Button) findViewById(R.id.submit);
		book_name = (EditText) findViewById(R.id.book_name);
		add_img_icon =  (ImageView) findViewById(R.id.add_img_icon);
		// book_font_img is not declared here, so it comes from the base class. It is hidden on
		// this screen.
		book_font_img.setVisibility(View.GONE);
		like_book_type_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showBookType();

			}
		});
		book_update_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(v.getContext(),
						CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type", 1005);
				// Request code 1001 is the one onActivityResult treats as the cover pick. The
				// empty photo UUID and the type 1005 are passed to the picker as given.
				startActivityForResult(intent, 1001);
			}
		});
		update_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intentEbookDrift = new Intent(v.getContext(),
						EBookDriftCountersign.class);
				intentEbookDrift.putExtra("TYPE", 1);
				// Request code 1 is not checked on return. Only a result code of UPDATE_COMMAND,
				// from any request, causes a refresh.
				startActivityForResult(intentEbookDrift, 1);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The checks run in the order cover, name, category. The first one that fails
				// shows a toast and stops, and the upload starts only after all three pass.
				if (TextUtils.isEmpty(imgPath))
				{
					Toast.makeText(v.getContext(), "请选择图书封面", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The name is kept in a field because the save request and the share text are
				// built later, in handler callbacks.
				bookName = book_name.getText().toString();
				if (TextUtils.isEmpty(bookName))
				{
					Toast.makeText(v.getContext(), "请输入图书名字",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(like_book_type_tv.getText().toString()))
				{
					Toast.makeText(v.getContext(), "请选择图书分类",
							Toast.LENGTH_LONG).show();
					return;
				}

				uploadAttachment(imgPath);
			}
		});
		// Runs after the views are bound, so initStart can fill the labels whether the data is
		// cached or comes from the reply.
		findUserCommand();
	}

	@SuppressLint("InlinedApi")
	private void showBookType()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle("选择图书的类型");
		// With no list yet, the first tap only starts a lookup. The reply fills the list and
		// preselects its first entry, and a second tap then opens the picker.
		if (STARTLIST == null)
		{
			findBookStart();
			return;
		}
		String[] cities = new String[STARTLIST.size()];
		for (int i = 0; i < STARTLIST.size(); i++)
		{
			cities[i] = STARTLIST.get(i).STARTNAME;
		}
		builder.setItems(cities, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				currentBookStartInfo = STARTLIST.get(which);
				like_book_type_tv.setText(currentBookStartInfo.STARTNAME);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog show = builder.show();
		// The transparent window background lets the Holo dialog theme draw without the default
		// frame.
		show.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	/**
	 * Server path of the uploaded cover, kept so share() can build the share image URL.
	 */
	private String netWorkPath;

	/**
	 * Second step of submission, called from mHandler after a valid upload reply. The loading
	 * dialog opened by uploadAttachment stays up until the save reply dismisses it.
	 */
	private void SaveSendBook(String path, String annexId)
	{
		netWorkPath = path;
		if (!ActivityUtil.isNetworkAvailable(this))
		{
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			ReqSaveSendBook req = new ReqSaveSendBook(path, currentBookStartInfo.STARTID, annexId,
					bookName);
			HttpThread thread = new HttpThread(mHandler, req, this);
			thread.start();
		}
	}

	private void findBookStart()
	{
		if (!ActivityUtil.isNetworkAvailable(this))
		{
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			showLoadingDialog();

			ReqFindBookStart req = new ReqFindBookStart();
			HttpThread httpThread = new HttpThread(mHandler, req, this);
			httpThread.start();
		}
	}

	/**
	 * Created during field initialisation on the main thread, so every HttpThread reply is handled
	 * on the UI thread. Dispatch is by msg.what, and each branch casts msg.obj to that request's
	 * reply type.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT)
			{

				RspUploadFileEvent rsp = (RspUploadFileEvent) msg.obj;
				if (rsp.isValidResult())
				{
					// The upload reply is not the end of the flow: the dialog stays open while the
					// save request is sent.
					SaveSendBook(rsp.getPath(), rsp.mFileID);
				}
				else
				{
					dissLoadingDialog();
					Toast.makeText(getApplicationContext(), "漂书失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			else if (msg.what == ReqKCoolEvent.REQ_SAVESENDBOOK)
			{
				RspSaveSendBook rsp = (RspSaveSendBook) msg.obj;
				dissLoadingDialog();
				if (rsp.isValidResult())
				{
					// The RECSIZE from the reply is copied onto the shared info, so other screens
					// reading it get the new value without a fetch.
					if (MyApplication.myApp.sDriftPassInfo != null)
					{
						MyApplication.myApp.sDriftPassInfo.RECSIZE = rsp
								.getRECSIZE();
					}
					Toast.makeText(getApplicationContext(), "漂书成功",
							Toast.LENGTH_SHORT).show();
					share();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "漂书失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			else if (msg.what == ReqKCoolEvent.REQ_FINDBOOKSTART)
			{
				dissLoadingDialog();
				RspFindBookStart rsp = (RspFindBookStart) msg.obj;
				if (rsp.isValidResult())
				{
					STARTLIST = rsp.getSTARTLIST();
					// A non-null empty list still replaces STARTLIST, so the next tap opens an
					// empty picker rather than fetching again. A null list makes the next tap
					// fetch again.
					if (!ListUtil.isEmpty(STARTLIST))
					{
						currentBookStartInfo = STARTLIST.get(0);
						like_book_type_tv
								.setText(currentBookStartInfo.STARTNAME);
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "查询图书类型失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			else if (msg.what == ReqKCoolEvent.REQ_FINDUSERCOMMAND)
			{
				dissLoadingDialog();
				// Only this branch checks the reply type. Any other object is ignored after the
				// dialog is dismissed.
				if (msg.obj instanceof RspFindUserCommand)
				{
					RspFindUserCommand rsp = (RspFindUserCommand) msg.obj;
					if (rsp.isValidResult())
					{
						DriftPassInfo info = rsp.getInfo();
						if (info != null)
						{
							initStart(info);
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "查询图书类型失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	private String imgPath;
	private String bookName;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwarded first, for every request code, so the sharing library receives the results of
		// its own screens.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1001)
		{
			if (data != null)
			{
				int actionType = data.getIntExtra(
						"com.welmerex.kcool.resultcode", 0);
				// A result-code extra of 0, which is also the value when the extra is absent,
				// means nothing was picked and the current cover is kept.
				if (actionType == 0)
				{
					return;
				}
				imgPath = data
						.getStringExtra("com.welmerex.kcool.resultfilepath");
				if (!TextUtils.isEmpty(imgPath))
				{
					Log.d("drift_debug", "imgPath=" + imgPath);
					// imgPath is already set before decoding finishes, so submit accepts it even
					// if loading fails. On completion the placeholder text and icon are hidden and
					// the bitmap is shown.
					ImageLoader.getInstance().displayImage("file://" + imgPath, book_img,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1)
								{
									// The dialog shown here is dismissed in
									// onLoadingComplete or onLoadingFailed.
									showLoadingDialog();
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2)
								{
									dissLoadingDialog();
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap bm)
								{
									dissLoadingDialog();
									book_update_tv.setVisibility(View.GONE);
									add_img_icon.setVisibility(View.GONE);
									book_img.setVisibility(View.VISIBLE);
									book_img.setImageBitmap(bm);
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1)
								{
								}
							});
				}
			}
			else
			{
				Toast.makeText(this, "图像获取失败！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (resultCode == UPDATE_COMMAND)
		{
			// Re-reads the shared DriftPassInfo. initStart ignores null.
			initStart(MyApplication.myApp.sDriftPassInfo);
		}
	}

	private void uploadAttachment(String filePath)
	{
		// A missing file sends nothing and shows no message.
		File upload = new File(filePath);
		if (upload != null && upload.exists())
		{
			String fileBase64 = "";
			// When compression returns null, fileBase64 stays empty and the request is sent with
			// the length "0".
			byte[] convert = ActivityUtil.compressBitmapFile(filePath);
			if (convert != null)
			{
				fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
			}
			String type = "11";
			if (!ActivityUtil.isNetworkAvailable(this))
			{
				Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			}
			else
			{
				showLoadingDialog("正在漂向书海...");
				ReqUploadFileEvent request = new ReqUploadFileEvent("",
						upload.getName(), fileBase64, type, "",
						String.valueOf(fileBase64.length()));
				request.setLocalFilePath(filePath);
				HttpThread httpThread = new HttpThread(mHandler, request, this);
				httpThread.start();
			}
		}
	}

	private void findUserCommand()
	{
		// Cached shared info is used without a request. Otherwise the reply reaches initStart
		// through mHandler, but it is not stored back on the application object.
		if (MyApplication.myApp.sDriftPassInfo != null)
		{
			initStart(MyApplication.myApp.sDriftPassInfo);
			return;
		}
		if (!ActivityUtil.isNetworkAvailable(this))
		{
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			showLoadingDialog();

			ReqFindUserCommand req = new ReqFindUserCommand();
			HttpThread httpThread = new HttpThread(mHandler, req, this);
			httpThread.start();
		}
	}

	private void initStart(DriftPassInfo info)
	{

		if (info != null)
		{
			// Replaces STARTLIST with the shared list but leaves currentBookStartInfo and the
			// category label unchanged.
			STARTLIST = info.STARTLIST;
			hand_book_info.setText(info.TRANSACTIONSNAME);
			book_phone.setText(info.PHONE);
		}
	}

	private void share()
	{
		RspGetUserRoleLevelEvent shareEvent = new RspGetUserRoleLevelEvent();
		shareEvent.shareTitle = "K-CooL图书漂流功能火热上线";// 分享标题
		// Uses the server path saved in SaveSendBook, so share() only makes sense after a
		// successful save.
		shareEvent.shareImage = ActivityUtil.getImageUrlByPath(netWorkPath);
		shareEvent.shareContent = "我漂出了《"+bookName+"》，大家快来摇吧。";// 分享内容

		shareEvent.shareViewTitle = "K-CooL图书漂流功能火热上线";
		postShare(shareEvent);
	}

	private void postShare(RspGetUserRoleLevelEvent rsp)
	{
		rsp.shareType = 1;

		LinkedHashMap<String, String> parames = new LinkedHashMap<String, String>();
		parames.put("typeName", "float");
		parames.put("typeCode", "2");
		// The share type and the two fixed parameters go to ActivityUtil together with the
		// inherited global to build the link.
		rsp.shareUrl = ActivityUtil.getDriftShareURL(parames, global);

		CustomShareBoard shareBoard = new CustomShareBoard(this,rsp);
		// Anchored to the decor view so the board slides up at the bottom of the whole window.
		shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}
	
	class ShareCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("SHARE_CUSTOM_ACTIO"))
			{
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// mReceiver is null only if init never ran, and calling unregisterReceiver on a receiver
		// that was never registered throws IllegalArgumentException.
		if(mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
		// Releases the sharing library's hold on this activity once it is destroyed.
		UMShareAPI.get(this).release();
	}
}
