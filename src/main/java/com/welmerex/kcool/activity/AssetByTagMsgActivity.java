/*
 * Shows asset details passed in by intent and, when allowed, lets the user submit a fixed asset
 * score or a problem description with images. Both requests go out on background threads or
 * through KcoolSendMsgDialog and report back to mHandler on the main thread. A score reply or a
 * finished description ends the activity. A description reply starts a chain of attachment
 * uploads, one reply per image, before finishing. When anything was sent, onStop broadcasts
 * refresh intents so other screens reload their counts and scores.
 */
package com.welmerex.kcool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;

public class AssetByTagMsgActivity extends MyBaseActivity2 {
	/**
	 * Set once a reply or a completed description arrives; onStop reads it to decide whether to
	 * broadcast refreshes.
	 */
	private boolean isSend=false;//是否刷新界面
	private LinearLayout main_layout;
	private TextView assetbytag_tv;
	private TextView inspection_info;
	/**
	 * HTML fragment from the intent, wrapped in a paragraph for display.
	 */
	private String ASSETDATA;
	private String mDisID;
	private String mXjlx;
	private String TASKID;
	/**
	 * Defaults to false, which keeps both action buttons hidden.
	 */
	private boolean IS_SHOW_BUTTON=false;
	private TextView inspection_detail_description;
	private TextView inspection_detail_score;
	private KcoolSendMsgDialog mKcoolSendMsgPopupwindow;
	/**
	 * Set by submitGrade just before its request starts and cleared by the reply, because score
	 * and description replies share one event code.
	 */
	private boolean mIsGradeSending = false;
	/*********************活动消息处理***************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 评论
			case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT: {
				if (msg.obj == null || !(msg.obj instanceof RspPostCommentEvent)) {
					break;
				}					
				dissLoadingDialog();
				isSend = true;
				// Only showSendMsgPopWindow creates the dialog, and it is cleared only just before
				// finish. So a pending score, or null here, means the reply is a score reply, and
				// it is reported by its result.
				if (mIsGradeSending || mKcoolSendMsgPopupwindow == null) {
					mIsGradeSending = false;
					if (((RspPostCommentEvent) msg.obj).isSuccess()) {
						Toast.makeText(AssetByTagMsgActivity.this, "操作成功",Toast.LENGTH_SHORT)
													.show();
						finish();
					} else {
						onError();
					}
					return;
				}	
				// A description reply: hide the dialog's loading indicator before
				// problemDescription chooses between uploading images and finishing.
				if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialog() != null) {
					mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
				}
				problemDescription(msg);
				break;
			}// 评论

			// 评论上传一个图片
			case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT: {
				if (msg.obj == null
						|| !(msg.obj instanceof RspUploadFileEvent)) {
					break;
				}
				RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
				// Each successful upload reply calls removeImageList, then starts the next upload
				// while getImageLstSize is above zero. Once it reaches zero, the description is
				// finished; with three images, the third successful reply does this.
				if (res != null && res.isValidResult() && res.mIsSuccess) {
					mKcoolSendMsgPopupwindow.removeImageList();	
					if (mKcoolSendMsgPopupwindow != null
							&& mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
						mKcoolSendMsgPopupwindow.uploadWhile();
					} else if(mKcoolSendMsgPopupwindow.getImageLstSize() == 0){
						proDescriptionSendSucc();
					}
				}else{
					// On failure the image loading dialog is closed and no further upload is
					// started from here.
					if (mKcoolSendMsgPopupwindow != null
							&& mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null) {
						mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
					}
					Toast.makeText(AssetByTagMsgActivity.this,
							"上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}// 评论上传一个图片
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assetbytag_msg_activity);
		initView();
	}

	private void initView() {
		main_layout=(LinearLayout) findViewById(R.id.main_layout);
		setLeftBtnText("资产详情");
		setIsbtFunVisibility(View.INVISIBLE);
		// Missing string extras come back null, so a missing ASSETDATA is shown as the text
		// "null".
		ASSETDATA=getIntent().getStringExtra("ASSETDATA");
		TASKID=getIntent().getStringExtra("TASKID");
		IS_SHOW_BUTTON=getIntent().getBooleanExtra("IS_SHOW_BUTTON", IS_SHOW_BUTTON);
		mDisID=getIntent().getStringExtra("data_tag_discuss_id");
		mXjlx = getIntent().getStringExtra("INSPECTION_TYPE");
		inspection_info=(TextView) findViewById(R.id.inspection_info);
		assetbytag_tv=(TextView) findViewById(R.id.assetbytag_tv);
		assetbytag_tv.setText(Html.fromHtml("<p>"+ASSETDATA+"</p>"));
		inspection_detail_score=(TextView) findViewById(R.id.inspection_detail_score);
		inspection_detail_description=(TextView) findViewById(R.id.inspection_detail_description);
		// inspection_info ends up GONE in both branches, so its listener below fires only if its
		// visibility changes.
		if (IS_SHOW_BUTTON) {
			inspection_detail_score.setVisibility(View.VISIBLE);
			inspection_detail_description.setVisibility(View.VISIBLE);
			inspection_info.setVisibility(View.GONE);
		}else{
			inspection_detail_score.setVisibility(View.GONE);
			inspection_detail_description.setVisibility(View.GONE);
			inspection_info.setVisibility(View.GONE);
		}
		inspection_detail_score.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 提交评分
				submitGrade();
			}
		});
		inspection_detail_description.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//问题描述按钮
				showSendMsgPopWindow();
			}
		});
		
		//资产信息
		inspection_info.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only the discussion id, task id and inspection type vary; type 2 and XJAUTH "Y"
				// are fixed, and the other extras are empty.
				Intent intent=new Intent(v.getContext(),BankInspectionContent.class);
				intent.putExtra("data_tag_discuss_id", mDisID);
				intent.putExtra("data_tag_discuss_name", "资产信息");
				intent.putExtra("data_tag_discuss_lean_project", 0);
				intent.putExtra("data_tag_discuss_type", 2);	
				intent.putExtra("data_tag_item_id", TASKID);	
				intent.putExtra("data_tag_discuss_limit", "");	
				intent.putExtra("XJAUTH", "Y");
				intent.putExtra("GRANDE", "");
				intent.putExtra("SUBTASKNUM", "");
				intent.putExtra("ISADMIN", "");
				intent.putExtra("SHOPID", "");
				intent.putExtra("data_tag_group_id", "");
				intent.putExtra("INSPECTION_TYPE", mXjlx);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Returns at once with a toast when there is no network. Otherwise it posts a reply with mark
	 * type "6" and value "1" for TASKID and mDisID, and the result reaches the
	 * REQ_REPLY_DISCUSION_EVENT case.
	 */
	public void submitGrade(){ 
		TaskInfo info = new TaskInfo();
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), 
					"网络异常，请检查网络", Toast.LENGTH_LONG).show();	
			return;
		}
		else{
			String mMarkType="6";//按资产标签扫描提交的“资产评分”项
			String mMarkValues="1";
			String mMarkResult="";
			info.mTaskID=TASKID;
			showLoadingDialog();
			// Set before the thread starts, so the reply can never arrive before the flag is seen.
			mIsGradeSending = true;
			ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(
					info.mTaskID, mDisID, "",mMarkType,
					"", "", mMarkValues, mMarkResult, "", "N");
			// The TaskInfo travels with the request inside a Node.
			Node node = new Node();
			node.setObj(info);
			reqEvt.setTreeNode(node);
			HttpThread httpThread = new HttpThread(mHandler,
					reqEvt, this);
			httpThread.start(); 
		}
	}
	
	//问题描述
	private void showSendMsgPopWindow() {
		TaskInfo info = new TaskInfo();
			info.mTaskID=TASKID;
			info.mTaskName = "";
		
		
		// The dialog is kept between openings until proDescriptionSendSucc drops it; every setting
		// below is reapplied each time it is shown.
		if (mKcoolSendMsgPopupwindow == null) {
			mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this,
					mHandler, true);
		}
		mKcoolSendMsgPopupwindow.setCurrentComType("saveXjTaskComment");
		mKcoolSendMsgPopupwindow.setZoneID(mDisID);
		mKcoolSendMsgPopupwindow.setZoneName(WSActivityNew.mDisName);
		mKcoolSendMsgPopupwindow.setInfo(info);
		mKcoolSendMsgPopupwindow.setAssignLayout(true);
		// Inspection type "5" here is separate from the mark type "6" used by submitGrade.
		mKcoolSendMsgPopupwindow.setXjlx("5");//资产巡检
		mKcoolSendMsgPopupwindow.showAtLocation(main_layout,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 处理问题描述数据
	 * 
	 * @param msg
	 */
	private void problemDescription(Message msg) {
		// The cast holds because the handler already checked the type. The comment id is passed to
		// uploadAttachment so the images are sent against the new comment, and each upload reply
		// returns to the REQ_UPLOADATTACHMENT_EVENT case.
		RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;

		if (res.isSuccess()) {
			if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
				mKcoolSendMsgPopupwindow.initTotalCount();
				// 设置进度条，并且显示具体图片
				mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
			} else {
				proDescriptionSendSucc();
			}
		} else {
			onError();
		}
	}
	/**
	 * 发送问题描述消息成功之后的处理
	 */
	private void proDescriptionSendSucc() {
		// Reached both from a reply with no images and from the last image upload, so the dialog
		// may already be gone. The score record is updated before clears and dismiss, and then the
		// field is nulled.
		if (mKcoolSendMsgPopupwindow != null) {
			if (mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null) {
				mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
			}
			//维护评分记录
			mKcoolSendMsgPopupwindow.updateScoreRecord();
			mKcoolSendMsgPopupwindow.clears();
			mKcoolSendMsgPopupwindow.dismiss();
			mKcoolSendMsgPopupwindow=null;
		}
		isSend=true;
		Toast.makeText(getApplicationContext(),
				"发送成功", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	
	/************************活动实现************************/	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image picker results are passed on only while the dialog is showing; otherwise they are
		// dropped.
		if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
			mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data);
		}
	}

	/**关闭页面时，更新页面
	 *
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop after a send, not only on finish. It sends three intents: the
		// discussion count refresh, the score refresh for TASKID, and the inspection page refresh.
		if(isSend)
		{
			// 更新主页面评论总条数
			Intent intent = new Intent(
					"BROASTCAST_REFRESH_DISCUSSLIST");
			sendBroadcast(intent);
			// 更新主页面评分
			Intent scoreIntent = new Intent("update_score_view");
			scoreIntent.putExtra("TASKID", TASKID);
			sendBroadcast(scoreIntent);
			//更新上一页网点巡检页面
			Intent inspectionIntent = new Intent("UPDATE_WSInspectionActivity");
			sendBroadcast(inspectionIntent);
		}			
	}
	
}
