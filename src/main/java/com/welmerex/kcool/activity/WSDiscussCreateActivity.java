/*
 * Runs a compose screen that either creates or edits a discussion post, or replies to a
 * discussion, task or file, and can attach pictures. onCreate reads the mode and source data from
 * the Intent and may fetch the member list on an HttpThread. Every server response comes back as a
 * Message to mHandler on the main thread. After a post or reply succeeds, the handler keeps the
 * returned id and uploads the queued pictures one at a time from the head of mImageFiles, removing
 * each head only when its upload succeeds; when the queue is empty, quit() broadcasts a refresh
 * and finishes. mImageFiles is one list shared by the grid adapter, the picker result, the gallery
 * broadcast receiver and the upload chain, while isSending makes the back key ask before it
 * abandons a request.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.dialog.PickMemberDialog;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqPostDisEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.RspGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspPostDisEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WSDiscussCreateActivity extends MyBaseActivity2
{
	/**
	 * Intent extra keys. onCreate reads the type and the visible-range list, the latter as a
	 * parcelable MemberInfo list.
	 */
	public static final String 	PUBLISH_DISCUSS_TYPE = "publish_discuss_type";
	public static final String 	PUBLISH_DISCUSS_TARGET_RECEIVERS = "publish_discuss_target_receivers";
	public static final String 	PUBLISH_DISCUSS_VISIABLE_RANGE = "publish_discuss_visiable_range";
	/**
	 * Mode values. A missing extra means NEW; modes 2, 3 and 4 share the reply UI and differ only
	 * in header text and the upload type code.
	 */
	public static final int	PUBLISH_DISCUSS_TYPE_NEW = 0;
	public static final int	PUBLISH_DISCUSS_TYPE_EDIT = 1;
	public static final int	PUBLISH_DISCUSS_TYPE_REPLY= 2;
	public static final int	PUBLISH_TASK_TYPE_REPLY= 3;
	public static final int	PUBLISH_FILE_TYPE_REPLY= 4;
	
	/**
	 * Set once in onCreate; selects the header text, the visible rows, what the submit button
	 * sends and the type code of each upload.
	 */
	private int mPulishType = PUBLISH_DISCUSS_TYPE_NEW;
	private PickMemberDialog mReceivers;
	private PickMemberDialog mSelectVisible;
	/**
	 * Both selections stay null until the matching picker returns a choice; postDiscuss joins
	 * their user ids into comma-terminated strings.
	 */
	private ArrayList<MemberInfo> mTargetReceivers;
	private ArrayList<MemberInfo> mVisibleRange;
	/**
	 * Candidate list handed to both pickers; comes from the Intent and is replaced when a
	 * member-list response arrives.
	 */
	private ArrayList<MemberInfo> mSourceMembers;
	/**
	 * Free text returned by the receiver picker; sent only with new or edited posts, turned into
	 * "" when null.
	 */
	private String	mInputReceivers;
	private Context mContext = this;
	private String mDisCussID;
	private String mDisCussLean_Project;
	private DisInfo mDisInfoSrc; // for edit, reply
	/**
	 * mCount is the number of pictures still queued and mTotalCount the queue size when uploading
	 * began; the progress label shows total - count + 1, so with 3 pictures the first upload reads
	 * 1/3.
	 */
	private int mCount = 0;
	private int mTotalCount = 0;

	/**
	 * Upload queue; each map is keyed by a local file path and holds its bitmap. The adapter shows
	 * this same list, so every change is followed by notifyDataSetChanged, and index 0 is the
	 * picture currently being sent.
	 */
	private List<HashMap<String,Bitmap>> mImageFiles = new ArrayList<HashMap<String,Bitmap>>();
	private AlertDialog mLoadingDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		// Dispatches on msg.what, the request event that produced the response, and accepts a
		// payload only if it is the expected response class.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// A response that arrives after the send was cancelled (the screen is closing) is
			// dropped, so no dialog is shown and no picture is uploaded.
			if(isFinishing())
				return;
			// Cleared on every response, so the back key closes normally until the next request
			// sets it again.
			isSending = false;
			if(ReqKCoolEvent.REQ_POSTDIS_EVENT == msg.what)
			{
				if(msg.obj!=null && msg.obj instanceof RspPostDisEvent)
				{
					RspPostDisEvent res = (RspPostDisEvent)msg.obj;
					if(res!=null && res.isValidResult() && res.isSuccess())
					{
						// With pictures queued, the new post's id becomes the owner of the uploads
						// and both counters reset to the queue length; the success toast is shown
						// either way.
						if(mImageFiles !=null && mImageFiles.size() >0)
						{
							mReplyID = res.getDisId();
							mTotalCount = mImageFiles.size();
							mCount = mImageFiles.size();
							uploadAttachment(mReplyID);
						}else
						{
							quit();
						}
						Toast.makeText(WSDiscussCreateActivity.this, R.string.kcool_publish_discuss_ok, Toast.LENGTH_SHORT).show();
					}else
					{
						showDiscussErrorDialog(mPulishType);
					}
				}
			}else if(ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT == msg.what)
			{
				if(msg.obj!=null && msg.obj instanceof RspUploadFileEvent)
				{
					RspUploadFileEvent res = (RspUploadFileEvent)msg.obj;
					System.out.println("type---->"+res.getType()+","+res.mLocalFilePath);
					if(res!=null && res.isValidResult() && res.mIsSuccess)
					{
						// The head is removed only after a successful upload, so a failure leaves
						// it in place for the retry dialog to resend.
						mImageFiles.remove(0);
						imgsAdapter.notifyDataSetChanged();
						if(mImageFiles !=null && mImageFiles.size() >0)
						{
							// Example: with 3 pictures, after the first success mCount becomes 2
							// and the next label reads 2/3.
							mCount = mImageFiles.size();
							uploadAttachment(mReplyID);
						}else
						{
							quit();
							Toast.makeText(WSDiscussCreateActivity.this, R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();
						}
					}else
					{
						// The queue is left as is; the dialog either resends this same path under
						// mReplyID or quits with the rest unsent.
						showFileErrorDialog(mReplyID, res.mLocalFilePath);
					}
				}
			}else if(ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT == msg.what )
			{
				if(msg.obj!=null && msg.obj instanceof RspPostCommentEvent)
				{
					RspPostCommentEvent res = (RspPostCommentEvent)msg.obj;
					if(res!=null && res.isValidResult() && res.isSuccess())
					{
						System.out.println("cmd---->"+res.getCommentId() +",type---->"+res.getType());
						if(mImageFiles !=null && mImageFiles.size() >0)
						{
							// For replies, the returned comment id owns the attachments.
							mReplyID = res.getCommentId();
							mTotalCount = mImageFiles.size();
							mCount = mImageFiles.size();
							uploadAttachment(mReplyID);
						}else
						{
							quit();
						}
						Toast.makeText(WSDiscussCreateActivity.this, R.string.kcool_publish_reply_ok, Toast.LENGTH_SHORT).show();
						// Turns back on the title-bar action that was disabled when the reply was
						// submitted.
						setIvFunClickEnable(true);
					}else
					{
						showDiscussErrorDialog(mPulishType);
					}
				}else
				{
					showDiscussErrorDialog(mPulishType);
				}
			}else if(ReqKCoolEvent.REQ_GETZONEMEMBERLIST_EVENT == msg.what )
			{
				if(msg.obj!=null && msg.obj instanceof RspGetZoneMemberListEvent)
				{
					RspGetZoneMemberListEvent res = (RspGetZoneMemberListEvent)msg.obj;
					if(res!=null && res.isValidResult() )
					{
						// Builds the candidate list with the current user first, then the zone
						// members. A picker that was already opened keeps the list it got, since
						// setResourse runs only when a picker is first built.
						MemberInfo me = new MemberInfo();
						me.mUserID = global.getUserId();
						me.mUserName = global.getUserName();
						mSourceMembers = new ArrayList<MemberInfo>(); 
						mSourceMembers.add(me);
						ArrayList<MemberInfo> member = res.getZoneMemberList();
						if(member!=null && member.size() >0)
						{
							mSourceMembers.addAll(member);
						}
					}
				}
			}
		}
	};
	
	
	private String mReplyID ;

	private MyGridView mAddPhotoLayout;
	private WMDynamicPicCreateAdapter imgsAdapter;
	/**
	 * Appends the maps chosen in the multi-picker; needs imgsAdapter, which exists only after
	 * onCreate has run.
	 */
	public void setmImageFiles(List<HashMap<String, Bitmap>> files) {
		for(HashMap<String,Bitmap> map : files){
			mImageFiles.add(map);
		}
		imgsAdapter.notifyDataSetChanged();
	}
	/**
	 * Hidden in initOptButtons; the title-bar button does the submitting instead.
	 */
	TextView publish1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_publishdiscuss);
		// Registered first and removed in onDestroy; lets the gallery screen delete a queued
		// picture by position.
		IntentFilter filter=new IntentFilter("GALLERY_RECEIVED_ACTION");
		registerReceiver(mReceiver, filter);
		Intent data = getIntent();
		if(data!=null)
		{
			// Missing extras leave the type at NEW and the other fields null.
			mPulishType = data.getIntExtra(PUBLISH_DISCUSS_TYPE, PUBLISH_DISCUSS_TYPE_NEW);
			mDisCussID = data.getStringExtra("data_tag_discuss_id");
			mDisCussLean_Project = data.getStringExtra("data_tag_discuss_lean_project");
			mDisInfoSrc = (DisInfo)data.getSerializableExtra("data_tag_discuss_detail");
			mSourceMembers = data.getParcelableArrayListExtra(PUBLISH_DISCUSS_VISIABLE_RANGE);
		}
		
		// Members are fetched when none were passed or when creating a post; without a network
		// only a toast is shown and any list from the Intent stays in use.
		if(mSourceMembers ==null || mPulishType == PUBLISH_DISCUSS_TYPE_NEW)
		{
			if(!ActivityUtil.isNetworkAvailable(this))
			{
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			}
			else
			{
				ReqGetZoneMemberListEvent reqEvt = new ReqGetZoneMemberListEvent(mDisCussID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
				httpThread.start();
			}
		}
		
		// initHeader hides the title-bar button and initOptButtons shows it again, so this order
		// matters; initData must also run before the focus code, because it hides the subject
		// field in reply modes.
		initHeader();
		initOptButtons();
		
		initPickPhotoButton();//增加选择图片组件
		initData();
		// Focus and the soft keyboard go to the subject field when it is visible, otherwise to the
		// content field.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		EditText et = (EditText)findViewById(R.id.kcool_publishdiscuss_input_subject);
		if(et.getVisibility() == View.VISIBLE)
		{
			et.requestFocus();
			inputManager.showSoftInput(et, 0);  
		}else
		{
			et = (EditText)findViewById(R.id.kcool_publishdiscuss_input_content);
			et.requestFocus();
			inputManager.showSoftInput(et, 0);  
		}
		
		// The list is emptied before the adapter is bound to it, so the grid starts empty.
		mImageFiles.clear();
		mAddPhotoLayout = (MyGridView) findViewById(R.id.gridView);
		imgsAdapter = new WMDynamicPicCreateAdapter(this, mImageFiles,
				R.layout.kcool_layout_view_friends_addphoto, callBack);
		mAddPhotoLayout.setAdapter(imgsAdapter);
	}
	
	private void initData()
	{
		EditText title = (EditText)findViewById(R.id.kcool_publishdiscuss_input_subject);
		EditText content = (EditText)findViewById(R.id.kcool_publishdiscuss_input_content);
		
		// Any edit to the content re-enables the title-bar action, including after a reply submit
		// disabled it.
		content.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				setIvFunClickEnable(true);
				
			}
		});
		
		//edit
		if(PUBLISH_DISCUSS_TYPE_EDIT == mPulishType &&mDisInfoSrc!= null)
		{
			// In edit mode each field is filled from the source only when its text is not blank.
			String text = mDisInfoSrc.mName;
			if(text!=null && text.trim().length() >0)
			title.setText(text);
			text = mDisInfoSrc.mCommentContent;
			if(text!=null&&text.trim().length() >0)
			content.setText(text);
		}else
		//reply
		if(PUBLISH_DISCUSS_TYPE_REPLY == mPulishType||PUBLISH_TASK_TYPE_REPLY == mPulishType||PUBLISH_FILE_TYPE_REPLY == mPulishType )
		{
			// Reply modes hide the subject field and its two tag views, so postReplyDiscuss sends
			// content only.
			title.setVisibility(View.GONE);
			findViewById(R.id.iv_subject_tag1).setVisibility(View.GONE);
			findViewById(R.id.iv_subject_tag2).setVisibility(View.GONE);
		}
	}
	private void initHeader()
	{
		setIsbtFunVisibility(View.GONE);
		// Picks the header text by mode; any value not listed falls through to the new-post text.
		if(PUBLISH_DISCUSS_TYPE_EDIT== mPulishType)
		{
			setLeftBtnText(R.string.kcool_publish_discuss_edit);
		}
		else
			if(PUBLISH_DISCUSS_TYPE_REPLY== mPulishType)
		{
				setLeftBtnText(R.string.kcool_publish_discuss_reply);
		}
			else if(PUBLISH_TASK_TYPE_REPLY == mPulishType)
			{
				setLeftBtnText(R.string.kcool_publish_reply_task);
			}
			else if(PUBLISH_FILE_TYPE_REPLY == mPulishType)
			{
				setLeftBtnText(R.string.kcool_publish_reply_file);
			}
			else
		{
			setLeftBtnText(R.string.kcool_publish_discuss_new);
		}
	}
	
	private void initOptButtons()
	{
		// 提问范围，编辑，新建，其他时候不显示
		RelativeLayout range = (RelativeLayout)findViewById(R.id.kcool_publishdiscuss_opt_range);
		// The range row shows only for new or edit, and is hidden in any mode when the project
		// extra equals "3".
		if((PUBLISH_DISCUSS_TYPE_EDIT!= mPulishType&&PUBLISH_DISCUSS_TYPE_NEW != mPulishType)
				||(mDisCussLean_Project!=null&&mDisCussLean_Project.equals("3")))
		{
			range.setVisibility(View.GONE);
			findViewById(R.id.iv_range_tag1).setVisibility(View.GONE);
			findViewById(R.id.iv_range_tag2).setVisibility(View.GONE);
		}
		else
		{
			range.setVisibility(View.VISIBLE);
			range.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Each picker is built once, on its first click; later clicks reuse it,
					// restore the last selection through setSelected and install a fresh listener.
					if(mSelectVisible == null)
					{
						mSelectVisible = new PickMemberDialog(WSDiscussCreateActivity.this, 0);
						mSelectVisible.setTitle(R.string.kcool_publish_discuss_select_range);
						mSelectVisible.setPMID(mDisCussID);
						mSelectVisible.setResourse(mSourceMembers,true);
					}
					
					mSelectVisible.setSelected(mVisibleRange);
					mSelectVisible.setOnMemberPickedListener(new PickMemberDialog.OnMemberPickedListener()
					{

						@Override
						public void onClick(View view,
								ArrayList<MemberInfo> select,String input)
						{
							// The selection is stored only when the picker reports a choice;
							// postDiscuss reads it and this picker's getTotalSelect.
							mVisibleRange = select;
						}
					});
					mSelectVisible.startRefresh();
					mSelectVisible.show();
				}
			});
		}
		
		//接收人选择
		RelativeLayout receiver = (RelativeLayout)findViewById(R.id.kcool_publishdiscuss_opt_receiver);
		// This row is hidden only for project "3", so reply modes can pick receivers too and their
		// ids go into the reply request.
		if(mDisCussLean_Project!=null&&mDisCussLean_Project.equals("3"))
		{
			receiver.setVisibility(View.GONE);
			findViewById(R.id.iv_receiver_tag1).setVisibility(View.GONE);
			findViewById(R.id.iv_receiver_tag2).setVisibility(View.GONE);
		}
		else
		{
			receiver.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(mReceivers == null)
					{
						mReceivers = new PickMemberDialog(WSDiscussCreateActivity.this, 1);
						mReceivers.setTitle(R.string.kcool_publish_discuss_select_receiver);
						mReceivers.setPMID(mDisCussID);
						mReceivers.setResourse(mSourceMembers,false);
					}
					
					mReceivers.setSelected(mTargetReceivers);
					mReceivers.setOnMemberPickedListener(new PickMemberDialog.OnMemberPickedListener()
					{
						
						@Override
						public void onClick(View view,
								ArrayList<MemberInfo> select, String input)
						{
							mTargetReceivers = select;
							mInputReceivers = input;
						}
					});
					mReceivers.startRefresh();
					mReceivers.show();
				}
			});
		}
		
		publish1 = (TextView)findViewById(R.id.kcool_publishdiscuss_opt_submit);
		publish1.setVisibility(View.GONE);
		
		setIsbtFunVisibility(View.VISIBLE);
		setIsIvFunVisibility(View.GONE);
		setRightText("确定");
		setbtnOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.e("reply    + onclick; =     ");
				// Reply modes disable the action before sending; it comes back on after reply
				// success, any content edit or a picture deletion.
				if(mPulishType == PUBLISH_DISCUSS_TYPE_NEW ||
						mPulishType == PUBLISH_DISCUSS_TYPE_EDIT)
				{
					postDiscuss();
				}
				else if(mPulishType == PUBLISH_DISCUSS_TYPE_REPLY||PUBLISH_TASK_TYPE_REPLY == mPulishType||PUBLISH_FILE_TYPE_REPLY == mPulishType)
				{
					setIvFunClickEnable(false);
					postReplyDiscuss();
				}
			}
		});
		Logger.e("mPulishType    =     " + mPulishType);
	}

	private void initPickPhotoButton()
	{
		RelativeLayout pickPhoto = (RelativeLayout)findViewById(R.id.kcool_publishdiscuss_pick_attachment);
		pickPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1001 is what onActivityResult checks for.
				Intent intent = new Intent(WSDiscussCreateActivity.this, CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1001);
			}
		});
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 
                            1001 == requestCode) {
            if (data == null)
                return;
            // A result code of 0 means nothing was chosen and the queue stays unchanged.
            int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
            if (0 == whichButtom) {
                return;
            } else {
                //有拍照上传的文件
                String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
                // A non-empty path adds one picture keyed by that path; otherwise the whole
                // selection is taken from CMImgsChoiceActivity.getmImageFiles().
                if(filePath!=null&&!filePath.equals(""))
                {
                    // If the bitmap cannot be loaded, nothing is added.
                    Bitmap photo = ActivityUtil.getBitmap(filePath);
                    if (photo != null) {
                    	HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
                    	map.put(filePath, photo);
                    	mImageFiles.add(map);
                    	imgsAdapter.notifyDataSetChanged();
                    }
                }else
                {
                	setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
                }
            }
            
        }
    }
	
	private void postReplyDiscuss()
	{
		// Needs the source item; without it the method returns without sending anything.
		if(mDisInfoSrc == null)
			return;
		EditText content = (EditText)findViewById(R.id.kcool_publishdiscuss_input_content);
		String contentValue =	content.getText().toString();
		// Refused only when both the text and the picture queue are empty, so a reply may consist
		// of pictures alone.
		if(TextUtils.isEmpty(contentValue)
				&& mImageFiles.isEmpty())
		{
			Toast.makeText(this, getResources().getString(R.string.kcool_reply_no_info_tip), Toast.LENGTH_LONG).show();
			return;
		}
		
		String target = "";
		if(mTargetReceivers!=null && mTargetReceivers.size() >0)
		{
			for(MemberInfo info : mTargetReceivers)
			{
				// Ids joined with a trailing comma, e.g. receivers "a" and "b" give "a,b,".
				target += info.mUserID+",";
			}
		}
		
		String disType = "";
		// Maps the source item's type to the request code: 1 gives "0", 2 gives "2", 3 gives "5",
		// and anything else gives "".
		if(1 == mDisInfoSrc.mType)
		{
			disType = "0";
		}else if(2 == mDisInfoSrc.mType)
		{
			disType = "2";
		}else if(3 == mDisInfoSrc.mType)
		{
			disType = "5";
		}
		
		if(!ActivityUtil.isNetworkAvailable(this))
		{
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;	
		}
		// The response arrives in mHandler as REQ_REPLY_DISCUSION_EVENT.
		ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(mDisInfoSrc.mID,mDisCussID,"",disType,contentValue,target,"");
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
		httpThread.start();
	}
	
	private void postDiscuss()
	{
		EditText title = (EditText)findViewById(R.id.kcool_publishdiscuss_input_subject);
		String titleValue =	title.getText().toString();
		
		// A title is required; empty content is allowed.
		if(TextUtils.isEmpty(titleValue))
		{
			Toast.makeText(this, getResources().getString(R.string.kcool_discuss_no_title_tip), Toast.LENGTH_LONG).show();
			return;
		}
		
		EditText content = (EditText)findViewById(R.id.kcool_publishdiscuss_input_content);
		String contentValue =	content.getText().toString();
		
		String target = "";
		if(mTargetReceivers!=null && mTargetReceivers.size() >0)
		{
			for(MemberInfo info : mTargetReceivers)
			{
				target += info.mUserID+",";
			}
		}
		
		String visible = "";
		if(mVisibleRange!=null && mVisibleRange.size() >0)
		{
			for(MemberInfo info : mVisibleRange)
			{
				visible += info.mUserID+",";
			}
		}
		
		if(mInputReceivers == null)
			mInputReceivers = "";
		
		if(!ActivityUtil.isNetworkAvailable(this))
		{
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;	
		}
		
		// isSending is set before the request so the back key asks first; the title image stays
		// hidden until an error dialog restores it.
		isSending =true;
		findViewById(R.id.kcool_title_image).setVisibility(View.INVISIBLE);
		// Any earlier loading dialog is dismissed so only one is referenced and later closed.
		if( null != mLoadingDialog )
		{
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext,
				"发送文字中...");
		mLoadingDialog.setCancelable(false);
		// The dialog cannot be cancelled, so back presses are forwarded to onKeyDown, which shows
		// the cancel prompt while isSending is true.
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				boolean back = false;
				if (arg2.getAction() == KeyEvent.ACTION_DOWN
						&& arg2.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					System.out.println("arg2.getKeyCode()--->"+arg2.getKeyCode());
					back =  onKeyDown(arg2.getKeyCode(), arg2);
				}
				return back;
			}
		});
		//编辑提问
		if(PUBLISH_DISCUSS_TYPE_EDIT == mPulishType&&mDisInfoSrc!=null)
		{
			// "Y" is sent when the range picker was never opened; otherwise the picker supplies
			// the value.
			String totalSelect;
			if(mSelectVisible!=null)
				totalSelect = mSelectVisible.getTotalSelect();
			else
				totalSelect = "Y";
			
			// Edit passes the source item's id; the new-post branch below passes "" in that
			// position.
			ReqPostDisEvent reqEvt = new ReqPostDisEvent(mDisCussID, mDisInfoSrc.mID, titleValue, contentValue,global.getUserId(), visible,target,mInputReceivers,totalSelect);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
			httpThread.start();
		}
		//新建提问
		else if(PUBLISH_DISCUSS_TYPE_NEW == mPulishType)
		{
			String totalSelect;
			if(mSelectVisible!=null)
				totalSelect = mSelectVisible.getTotalSelect();
			else
				totalSelect = "Y";
			
			ReqPostDisEvent reqEvt = new ReqPostDisEvent(mDisCussID, "", titleValue, contentValue,global.getUserId(), visible,target,mInputReceivers,totalSelect);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
			httpThread.start();
		}
		
	}
	
	public boolean isHasAttachment()
	{
		// Checks the grid's laid-out child views rather than mImageFiles, so it reflects what the
		// grid has rendered.
		if(mAddPhotoLayout!=null && mAddPhotoLayout.getChildCount()>0)
		{
			return true;
		}
		return false;
	}
	
	private void uploadAttachment(String disID)
	{
		// Sends every path key of the head map; each map added here holds one path, so one request
		// runs at a time.
		if(mImageFiles !=null && mImageFiles.size() >0){
				Set<String> set = mImageFiles.get(0).keySet();
				for(String s : set){
					uploadAttachment(disID, s);
				}
			
		}
			
	}
	
	private void uploadAttachment(String disID,String filePath)
	{
		File upload = new File(filePath);
		// If the file does not exist, it is dropped from the queue and the next one is sent.
		if(upload!=null && upload.exists())
		{
			String convert = "";
			// The compressed bytes are Base64-encoded and the encoded length is sent as the size;
			// if compression returns null, the content is "" and the size "0".
			byte[] conv = ActivityUtil.compressBitmapFile(filePath);
			if(conv!=null)
				convert = Base64.encodeToString(conv, Base64.DEFAULT);
			
			// Upload type code by mode: discussion reply "3", task reply "2", file reply "5", new
			// or edit "0".
			String type = "0";
			if(mPulishType == PUBLISH_DISCUSS_TYPE_REPLY)
			{
				type = "3";
			}else if(mPulishType == PUBLISH_TASK_TYPE_REPLY)
			{
				type = "2";
			}else if(mPulishType == PUBLISH_FILE_TYPE_REPLY)
			{
				type = "5";
			}
			// Without a network the head stays queued and the retry dialog appears.
			if(!ActivityUtil.isNetworkAvailable(this))
			{
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				showFileErrorDialog(disID, filePath);
				return;	
			}
			isSending =true;
			// Example: 4 pictures, second upload, mTotalCount 4 and mCount 3 give "(2/4)".
			String text ="发送图片中...（"+ (mTotalCount - mCount + 1) + "/"+mTotalCount+"）";
			// The dialog from postDiscuss is reused and only its text changes; after a reply, one
			// is created here.
			if(mLoadingDialog!=null){
				TextView content = (TextView) mLoadingDialog.findViewById(R.id.kcool_dialog_text);
				content.setText(text);
			}else{
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext,text);
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						boolean back = false;
						if (arg2.getAction() == KeyEvent.ACTION_DOWN
								&& arg2.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							System.out.println("arg2.getKeyCode()--->"+arg2.getKeyCode());
							back =  onKeyDown(arg2.getKeyCode(), arg2);
						}
						return back;
					}
				});
			}
			ReqUploadFileEvent request = new ReqUploadFileEvent("",upload.getName(),convert,type,disID,String.valueOf(convert.length()));
			request.setLocalFilePath(filePath);
			HttpThread httpThread = new HttpThread(mHandler, request, this);
			httpThread.start();
		}
		else
		{
			mImageFiles.remove(0);
			imgsAdapter.notifyDataSetChanged();
			if(mImageFiles.size() >0)
			{
				mCount = mImageFiles.size();
				// Moves on to the new head; if every remaining file is missing, this walks the
				// queue down to quit without sending anything.
				uploadAttachment(disID);
			}else
			{
				quit();
			}
		}
	}
	
	
	
	/**
	 * True from the sending of a request until mHandler receives any response.
	 */
	private boolean isSending = false ;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Choosing yes finishes the screen, and responses that arrive afterwards are dropped by
		// the isFinishing check in mHandler.
		if(keyCode== KeyEvent.KEYCODE_BACK&& isSending){
			new AlertDialog.Builder(mContext)
			.setTitle("系统提示").setMessage(
					"内容上传中，是否取消？").setPositiveButton("是",new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							WSDiscussCreateActivity.this.finish();
						}
					}).setNegativeButton("否", null).create()
					.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		View focus = this.getCurrentFocus();
		// A touch that reaches the activity hides the keyboard when a view has focus and returns
		// that result in place of the default handling.
		if(focus == null)
			return super.onTouchEvent(event);
		return imm.hideSoftInputFromWindow(focus
	     .getWindowToken(), 0);  
	}
	
	/**
	 * 发送失败弹框
	 * 
	 */
	private void showDiscussErrorDialog(final int pulishType) {
		// Restores the title image and closes the loading dialog. Retry resends according to the
		// mode; cancel still calls quit, which broadcasts a refresh and finishes.
		findViewById(R.id.kcool_title_image).setVisibility(View.VISIBLE);
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(pulishType == PUBLISH_DISCUSS_TYPE_NEW ||
						mPulishType == PUBLISH_DISCUSS_TYPE_EDIT)
				{
					postDiscuss();
				}
				else if(pulishType == PUBLISH_DISCUSS_TYPE_REPLY||
						PUBLISH_TASK_TYPE_REPLY == mPulishType||PUBLISH_FILE_TYPE_REPLY == mPulishType)
				{
					postReplyDiscuss();
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				quit();
			}
		});

		builder.create();
		builder.show();
	}
	private void showFileErrorDialog(final String id,final String path){
		// Retry resends the same path under the same owner id, which is still the queue head;
		// cancel quits and leaves the remaining pictures unsent.
		findViewById(R.id.kcool_title_image).setVisibility(View.VISIBLE);
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				uploadAttachment(id, path);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				quit();
			}
		});
		
		builder.create();
		builder.show();
	}
	
	private void quit()
	{
		// The refresh broadcast goes out before finish, on success and on cancel after an error.
		ActivityUtil.sendBroastCast("BROASTCAST_REFRESH_DISCUSSLIST", this);
		WSDiscussCreateActivity.this.finish();
	}
	
	
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if(intent != null){
					// A missing position extra gives 0 and removes the first picture; out-of-range
					// positions are ignored.
					int position = intent.getIntExtra("position", 0);
					if(position >= 0 && position < mImageFiles.size())
					{
						mImageFiles.remove(position);
						imgsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Wrapped so that a failure while unregistering cannot keep super.onDestroy from running.
		try {
			if(mReceiver != null)
				unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {
		
		@Override
		public void delete(int position) {
			// Deleting a picture from the grid re-enables the title-bar action and removes that
			// index from the shared queue.
			setIvFunClickEnable(true);
			mImageFiles.remove(position);
			imgsAdapter.notifyDataSetChanged();
		}
	};
	
}
