/*
 * Lets the user write a reply to a discussion or task, with text, images, receivers and, for
 * tasks, a grade and a superior's remark, and either post it or keep it as a draft in a local
 * database. onCreate reads a ReplyInfo from the intent, then initView builds the widgets, initData
 * fills them from the draft and scoreOrDescription sets which parts are visible. Posting sends the
 * text first on an HttpThread. mHandler gets the response and, if images are queued, uploads them
 * one at a time from the head of mImagesList until the list is empty. quit deletes the draft,
 * broadcasts list refreshes and closes the screen, while the save button writes the draft with
 * saveOrUpdate instead.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.dialog.PickMemberDialog;
import com.welmerex.kcool.dialog.PickMemberDialog.OnMemberPickedListener;
import com.welmerex.kcool.dialog.RectificationPeopleDialog;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.view.MyGridView;
import com.welmerex.kcool.view.wheel.widget.OnWheelChangedListener;
import com.welmerex.kcool.view.wheel.widget.WheelAdapter;
import com.welmerex.kcool.view.wheel.widget.WheelView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint("CutPasteId")
public class WSReplyCreateActivity extends MyBaseActivity2 {

	/**
	 * Database file that getDBUtils opens; it holds the ReplyInfo drafts that are saved and
	 * deleted here.
	 */
	private static final String DBNAME = "kcool.db";
	private final Context mContext = this;
	// *** 回复讨论
	private Button selectimage;// 选择图片
	private MyGridView imageGridView;// 展示图片列表
	private EditText contentEdit;// 内容
	private RelativeLayout gradeLayout;// 分数类
	private TextView gradetText;// 分数
	private TextView selectAssign;// 选择负责人
	private RectificationPeopleDialog mRectificationDialog;// 整改负责人对话框
	private EditText zdqsxEdit;// 任务上级回复
	private RelativeLayout zdqsLayout;//zdqsxEdit所在的view
	private TextView sendBtn;// 右上角发布按钮
	private AlertDialog mLoadingDialog;
	// 展示图片
	private WMDynamicPicCreateAdapter mImagsAdapter;
	/**
	 * Maps built in this class hold one entry, a local file path mapped to a null bitmap. getKey
	 * reads the first key of a map, and uploadAttachment uploads every key of the head map, so
	 * each map stands for one image.
	 */
	private List<HashMap<String, Bitmap>> mImagesList;// 图片列表 ： key ： 文件名称
	/**
	 * Number of images still waiting to upload. With mTotalCount it builds the progress label:
	 * total 3 and count 3 give 1/3, and after one success count 2 gives 2/3.
	 */
	private int mCount = 0;
	/**
	 * Image count fixed when uploading starts, used only as the denominator of the progress label.
	 */
	private int mTotalCount = 0;

	private ArrayList<MemberInfo> mSourceMembers;// 源列表 包含群成员
	/**
	 * Filled from the draft's comma-separated IDs, with only mUserID set, or replaced wholesale by
	 * the member dialog's selection.
	 */
	private ArrayList<MemberInfo> mTargetReceivers;// 目标接收者
	private PickMemberDialog mReceiversDialog;// 成员选择框

	/**
	 * Wheel index in half points, so index i means i/2 points. Zero makes the wheel open at the
	 * last (full-mark) item.
	 */
	private int mTempGrade;// 弹出框选中分数 临时值
	/**
	 * Set in postReplyDiscuss from whether the grade label has text; chooses quit(1) or quit(2)
	 * after a successful send.
	 */
	private boolean isSetScore = false;//是否设置打分评论的标记
	// 图片的回调
	private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {

		@Override
		public void delete(int position) {
			// Removing an image changes the reply, so the send button is enabled again in case an
			// earlier tap disabled it.
			sendBtn.setEnabled(true);
			mImagesList.remove(position);
			mImagsAdapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created while the activity is constructed, so it runs these callbacks
			// on the main thread, where the views and lists can be changed.
			super.handleMessage(msg);
			// A response that arrives after the send was cancelled (the screen is closing) is
			// dropped, so no dialog is shown and no image is uploaded.
			if (isFinishing())
				return;
			// Any response ends the current request, so the back key stops asking to cancel until
			// uploadAttachment sets the flag again.
			isSending = false;
			// 发送回复讨论
			if (ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT == msg.what) {
				if (msg.obj != null && (msg.obj instanceof RspPostCommentEvent)) {
					RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
					if (res != null && res.isValidResult() && res.isSuccess()) {
						// 判断是否有图片要发送
						if (mImagesList.size() > 0) {
							// Images are attached to the comment the server just created, so its
							// ID is kept in mID for each upload and for a retry from
							// showFileErrorDialog.
							mReplyInfo.mID = res.getCommentId();
							// 修改显示图片
							mTotalCount = mImagesList.size();
							mCount = mImagesList.size();
							uploadAttachment(mReplyInfo.mID);
						} else {
							if(isSetScore){
								quit(1);
							}else{
								quit(2);
							}
							
						}
			// Shown once the text is posted, whether or not image uploads follow.
			Toast.makeText(mContext,R.string.kcool_publish_reply_ok,Toast.LENGTH_SHORT).show();
						sendBtn.setEnabled(true);
					} else {
						// Response valid but not successful: the loading dialog is closed and the
						// user can repost the whole reply or leave.
						showDiscussErrorDialog(mReplyInfo.mType);
					}
				} else {
					showDiscussErrorDialog(mReplyInfo.mType);
				}
			}
			// 上传图片
			else if (ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT == msg.what) {
				if (msg.obj != null && (msg.obj instanceof RspUploadFileEvent)) {
					RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
					if (res != null && res.isValidResult() && res.mIsSuccess) {
						// 发送成功的删除 旋转待发送列表中的该项
						mImagesList.remove(0);
						mImagsAdapter.notifyDataSetChanged();
						// Empty list means the last image was uploaded: the draft is deleted and
						// the screen closes.
						if (mImagesList == null || mImagesList.size() <= 0) {
							if(isSetScore){
								quit(1);
							}else{
								quit(2);
							}
							Toast.makeText(mContext,
									R.string.kcool_publish_photo_ok,
									Toast.LENGTH_LONG).show();
						} else {
							// Lowers the remaining count before the next upload so the label moves
							// on, for example from 1/3 to 2/3.
							mCount = mImagesList.size();
							uploadAttachment(mReplyInfo.mID);
						}
					} else {
						// The response carries the local path it was sent with, so retry uploads
						// that same file under the same comment ID.
						showFileErrorDialog(mReplyInfo.mID, res.mLocalFilePath);
					}
				}
			}
		}
	};

	/**
	 * The schema version follows the app's version code, and any upgrade drops the whole database,
	 * so drafts written by an older app version are lost.
	 */
	public static DbUtils getDBUtils(Context mContext) {
		int DBVERSION = Util.getVersionCode(mContext);
		DbUtils dbUtils = DbUtils.create(mContext, DBNAME, DBVERSION,
				new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
						try {
							db.dropDb();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
		return dbUtils;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, whose findViewById calls need this layout.
		super.setContentView(R.layout.kcool_layout_activity_publishdreply);

		// 接收相册的filter
		IntentFilter filter = new IntentFilter("GALLERY_RECEIVED_ACTION");
		// Lets the image gallery remove a picture from this screen; unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		dbUtils = getDBUtils(mContext);
		Intent data = getIntent();
		if (data != null) {
			// initView reads mReplyInfo.mType straight away, so the intent has to carry a
			// "replyinfo" extra.
			mReplyInfo = (ReplyInfo) data.getSerializableExtra("replyinfo");
		}
		// initView creates mImagesList and its adapter, which initData fills, and
		// scoreOrDescription runs last so its visibility settings win.
		initView();
		initData();
		//设置评论或打分布局的是否可见
		scoreOrDescription();
	}

	private DbUtils dbUtils;

	/**
	 * 给view填充数据
	 */
	private void initData() {
		if (mReplyInfo != null) {
			contentEdit.setText(mReplyInfo.mContent);
			// Posted so the cursor moves to the end of the restored text only after the view has
			// taken the new text.
			contentEdit.post(new Runnable() {
				@Override
				public void run() {
					
					contentEdit.setSelection(contentEdit.getText().length());
				}
			});

			// 照片列表
			if(!TextUtils.isEmpty(mReplyInfo.mImageList)){
				// Draft images are stored as one comma-separated path string, the same format the
				// save button writes.
				List<String> imagelist = Arrays.asList(mReplyInfo.mImageList.split(","));
				if (imagelist!=null&&imagelist.size() > 0) {
					for (String image : imagelist) {
						HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
						map.put(image, null);
						mImagesList.add(map);
					}
				}
			}
			mImagsAdapter.notifyDataSetChanged();
			// 选人
			if(!TextUtils.isEmpty(mReplyInfo.mReceiverList)){
				List<String> receiverList = Arrays.asList(mReplyInfo.mReceiverList.split(","));
				if (receiverList!=null&&receiverList.size() > 0) {
					mTargetReceivers = new ArrayList<MemberInfo>();
					for (String receiver : receiverList) {
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.mUserID = receiver;
						mTargetReceivers.add(memberInfo);
					}
				}
			}
			// 打分
			if(TextUtils.isEmpty(mReplyInfo.mGrade)){
				// An empty grade is normalised to "" so the request and the saved draft never
				// carry a null grade.
				mReplyInfo.mGrade = "";
			}else{
				gradetText.setText(mReplyInfo.mGrade);
			}
			if(TextUtils.isEmpty(mReplyInfo.mZDQSX)){
				mReplyInfo.mZDQSX = "";
			}else{
				zdqsxEdit.setText(mReplyInfo.mZDQSX);// 任务上级评语
			}
			
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// The function button is hidden while the title is set up, then shown with its new label.
		this.setIsbtFunVisibility(View.GONE);
		// Types 1 to 3 set the title text; any other type, such as 7, keeps the default.
		switch (mReplyInfo.mType) {
			case 1:
				setLeftBtnText(R.string.kcool_publish_discuss_reply);
				break;
			case 2:
				setLeftBtnText(R.string.kcool_publish_reply_task);
				break;
			case 3:
				setLeftBtnText(R.string.kcool_publish_reply_task);
				break;
		}
		sendBtn = getBtFun();
		sendBtn.setText("\u786e\u5b9a");
		this.setIsbtFunVisibility(View.VISIBLE);
		this.setIsIvFunVisibility(View.GONE);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled against double sends. Editing text, deleting an image, hitting the
				// empty-reply check or a successful text post enables it again.
				sendBtn.setEnabled(false);
				postReplyDiscuss();
			}
		});
		contentEdit = (EditText) findViewById(R.id.contenttext);
		contentEdit.requestFocus();
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sendBtn.setEnabled(true);
			}
		});
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(contentEdit, 0);

		// *** 展示图片
		mImagesList = new ArrayList<HashMap<String, Bitmap>>();
		mImagsAdapter = new WMDynamicPicCreateAdapter(mContext, mImagesList,
				R.layout.kcool_layout_view_friends_addphoto, callBack);
		imageGridView = (MyGridView) findViewById(R.id.gridView);
		imageGridView.setAdapter(mImagsAdapter);
		selectimage = (Button) findViewById(R.id.selectimage);
		selectimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加图片
				Intent intent = new Intent(mContext, CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type", 1);
				// Request code 1001 is matched in onActivityResult.
				startActivityForResult(intent, 1001);
			}
		});
		Button selectmember = (Button) findViewById(R.id.selectmember);
		selectmember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built once and reused; only the current selection is set again on
				// each open.
				if (mReceiversDialog == null) {
					mReceiversDialog = new PickMemberDialog(mContext,
							1);
					mReceiversDialog
							.setTitle(R.string.kcool_publish_discuss_select_receiver);
					mReceiversDialog.setPMID(mReplyInfo.mZoneID);
					mReceiversDialog.setResourse(mSourceMembers, false);
				}
				mReceiversDialog.setSelected(mTargetReceivers);
				mReceiversDialog
						.setOnMemberPickedListener(new OnMemberPickedListener() {

							@Override
							public void onClick(View v,
									ArrayList<MemberInfo> selected,
									String outers) {
								mTargetReceivers = selected;
							}
						});
				mReceiversDialog.startRefresh();
				mReceiversDialog.show();
			}
		});
		
		Button saveButton=(Button) findViewById(R.id.savetodraft);
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				//给有红点的回复草稿箱设置SharedPreferences
				if(gradetText!=null && !TextUtils.isEmpty(gradetText.getText().toString())){//回复并评论
					ActivityUtil.setPreference(mContext, "task_reply_2_"
							+ mReplyInfo.mZoneID + "_" + mReplyInfo.mHoldID + "_"
							+ Global.getGlobal(mContext).getUserId(),
							new Date().getTime() + "");
				}
				ActivityUtil.sendBroastCast("BROASTCAST_REFRESH_TASKLIST", mContext);
				String content = contentEdit.getText().toString();
				content= Util.dataInspectionDecimal(contentEdit, content);
				// A grading draft (type 2) may be saved with no text and no images; other types
				// need at least one.
				if ((mReplyInfo.mDraftType!=2) && TextUtils.isEmpty(content) && mImagesList.size() == 0) {
					Toast.makeText(mContext, "\u5185\u5bb9\u548c\u9644\u4ef6\u4e0d\u80fd\u540c\u65f6\u4e3a\u7a7a\uff01", Toast.LENGTH_LONG).show();
				}else{
					// Joins the image paths with commas, for example "a.jpg,b.jpg", the format
					// initData splits again.
					String images="";
					if(mImagesList.size()>0){
						images = getKey(mImagesList.get(0));
						for(int i = 1;i<mImagesList.size();i++){
							String key=getKey(mImagesList.get(i));
							images=images+","+key;
						}
					}
					String receivers="";
					// Joined without a trailing comma, unlike the receiver string built in
					// postReplyDiscuss.
					if (mTargetReceivers != null && mTargetReceivers.size() > 0) {
						receivers=mTargetReceivers.get(0).mUserID;
						for(int i = 1;i<mTargetReceivers.size();i++){
							receivers=receivers+","+mTargetReceivers.get(i).mUserID;
						}
					}
					if(zdqsxEdit != null) {//更新上级点评
						mReplyInfo.mZDQSX = zdqsxEdit.getText().toString();
					}
					mReplyInfo.mContent = content;
					mReplyInfo.mImageList = images;
					mReplyInfo.mReceiverList = receivers;
					mReplyInfo.mTime = ActivityUtil.getCurrentTime();
					
						try {
							// Inserts the draft row or updates the existing one.
							dbUtils.saveOrUpdate(mReplyInfo);
							System.out.println("\u4fdd\u5b58\u66f4\u65b0\u8349\u7a3f\u7bb1---->"+mReplyInfo.toString());
							//弹出提示框  
							if (TextUtils.isEmpty(ActivityUtil.getPreference(mContext, "draftflag", ""))) {
								new AlertDialog.Builder(mContext)
								.setTitle("\u7cfb\u7edf\u63d0\u793a")
								.setMessage(R.string.kcool_ws_savedraft)
								.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,int which) {
										finish();
									}
								})
								.setCancelable(false)
								.show();
					
								ActivityUtil.setPreference(mContext, "draftflag","0");
							}else{
								Toast.makeText(mContext, "\u5df2\u4fdd\u5b58\u81f3\u8349\u7a3f\u7bb1", Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (DbException e) {
							// If the database write fails, nothing is shown and the screen stays
							// open.
							e.printStackTrace();
						}
					 
				}
			
				
			}
		});

		gradeLayout = (RelativeLayout) findViewById(R.id.gradelayout);
		zdqsLayout = (RelativeLayout)findViewById(R.id.zdqslayout);
		// A non-empty maximum grade marks a task. Otherwise gradetText and zdqsxEdit are never
		// looked up and stay null, which is why other methods check them for null.
		if (TextUtils.isEmpty(mReplyInfo.mMaxGrade)) {
			// 非任务
			gradeLayout.setVisibility(View.GONE);
			zdqsLayout.setVisibility(View.GONE);
		} else {
			// 任务
			gradeLayout.setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.maxgradetext);
			textView.setText(" / " + mReplyInfo.mMaxGrade);// 任务分值
			gradetText = (TextView) findViewById(R.id.gradetext);// 分数

			Button gradebutton = (Button) findViewById(R.id.gradebutton);
			gradebutton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// One wheel item per half point, including zero: a maximum of 5 gives 5*2+1 =
					// 11 items, 0.0 to 5.0. The maximum must parse as a float.
					int grade = (int) (Float.valueOf(mReplyInfo.mMaxGrade) * 2 + 1);
					final String [] grades = new String[grade];
					float j = 0;
					for (int i = 0; i < grade; i++) {
						grades[i] = j + " \u5206";
						// Half-point steps are exact in float, so labels read 0.0, 0.5, 1.0 and so
						// on.
						j = (float) (j + 0.5);
					}

					WheelView wv = new WheelView(mContext);
					wv.setAdapter(new WheelAdapter() {
						@Override
						public int getMaximumLength() {
							return 10;
						}

						@Override
						public int getItemsCount() {
							return grades.length;
						}

						@Override
						public String getItem(int index) {
							return grades[index];
						}
					});

					// 默认设为满分
					if (mTempGrade == 0)
						mTempGrade = grades.length - 1;
					wv.setCurrentItem(mTempGrade);

					wv.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							mTempGrade = newValue;
						}
					});

					new AlertDialog.Builder(mContext)
							.setTitle("\u9009\u62e9\u5206\u6570")
							.setView(wv)
							.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Turns the index back into points and drops ".0": index 7
									// gives "3.5", and index 10 gives "5.0", shown as "5".
									mReplyInfo.mGrade = (mTempGrade / 2.0f) + "";
									mReplyInfo.mGrade =mReplyInfo.mGrade.replace(".0", "");
									gradetText.setText(mReplyInfo.mGrade);
									dialog.dismiss();
								}
							}).create().show();
				}
			});
			zdqsLayout.setVisibility(View.VISIBLE);
			zdqsxEdit = (EditText) findViewById(R.id.zdqsedit);// 上级点评
		}

		// 评论部分
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
		// The earlier comment and superior remark are shown read-only as HTML, and each row shows
		// only when it has text.
		if (TextUtils.isEmpty(mReplyInfo.mLHPFBZ)) {
			layout1.setVisibility(View.GONE);
		} else {
			layout1.setVisibility(View.VISIBLE);
			TextView mTextView = (TextView) findViewById(R.id.text1);
			mTextView.setText(Html.fromHtml(mReplyInfo.mLHPFBZ));
		}

		LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout2);
		if (TextUtils.isEmpty(mReplyInfo.mZDQS)) {
			layout2.setVisibility(View.GONE);
		} else {
			layout2.setVisibility(View.VISIBLE);
			TextView mTextView = (TextView) findViewById(R.id.text2);
			mTextView.setText(Html.fromHtml(mReplyInfo.mZDQS));
		}

		// 当 评论 上级点评都不存在时， 作分割线的bar不显示
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.otherlayout);
		// The separator bar only appears when at least one of the two rows is shown.
		if (layout1.getVisibility() == View.GONE
				&& layout2.getVisibility() == View.GONE) {
			layout.setVisibility(View.GONE);
		}

		selectAssign = (TextView) findViewById(R.id.select_assign);
		selectAssign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sleectAssignUser();
			}
		});
		// A reply with no text and no images gets no assignee selector here; otherwise
		// isDataNoGrade decides and the label shows the current assignee names.
		if(TextUtils.isEmpty(mReplyInfo.mContent)&&TextUtils.isEmpty(mReplyInfo.mImageList)){
			selectAssign.setVisibility(View.GONE);
		}else{
			isDataNoGrade();
			updateAssignTv();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On finger down, hides the keyboard if the touch falls outside the focused text field,
		// then dispatches as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch with the focused EditText's bounds in window coordinates. The
	 * inequalities are strict, so a touch exactly on the edge counts as outside and hides the
	 * keyboard.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 获取key 方法
	public static String getKey(Map<String, Bitmap> map) {
		Set<Entry<String, Bitmap>> set = map.entrySet();
		Iterator<Entry<String, Bitmap>> iterator = set.iterator();
		Entry<String, Bitmap> entry = iterator.next();
		return entry.getKey().toString();
	}

	// 接收相册的返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode
				&& 1001 == requestCode) {
			if (data == null) {
				return;
			}
			int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode",
					0);
			// A result code of 0 means nothing was picked, so the list is left alone.
			if (whichButtom == 0) {
				return;
			}
			String filePath = data
					.getStringExtra("com.welmerex.kcool.resultfilepath");
			// A single chosen path is added here; otherwise the batch kept by CMImgsChoiceActivity
			// is appended.
			if (!TextUtils.isEmpty(filePath)) {//单个
				HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
				map.put(filePath, null);
				mImagesList.add(map);
				mImagsAdapter.notifyDataSetChanged();
			} else {//批量
				setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
			}
		}
	}

	public void setmImageFiles(List<HashMap<String, Bitmap>> files) {
		// Appends after any images already queued, keeping upload order the same as display order.
		mImagesList.addAll(files);
		mImagsAdapter.notifyDataSetChanged();
	}

	/**
	 * 发送回复讨论信息
	 */
	private void postReplyDiscuss() {
		String type = "";
		// Maps the reply type to the request's type code: 1 gives "0", 2 gives "2", 3 gives "5", 7
		// gives "7", and anything else gives "".
		switch (mReplyInfo.mType) {
			case 1:
				type = "0";
				break;
			case 2:
				type = "2";
				break;
			case 3:
				type = "5";
				break;
			case 7:
				type = "7";
				break;
			default:
				break;
		}
		// Whether the reply counts as graded comes from the visible grade label, not from
		// mReplyInfo.mGrade.
		if(gradetText != null && !TextUtils.isEmpty(gradetText.getText().toString())) {
			isSetScore = true;
		} else {
			isSetScore = false;
		}
		
		String content = contentEdit.getText().toString();
		// The same emptiness rule as saving a draft: grading drafts may be sent empty.
		if ((mReplyInfo.mDraftType!=2) && TextUtils.isEmpty(content) && mImagesList.size() == 0) {
			Toast.makeText(mContext, getResources().getString(R.string.kcool_reply_no_info_tip), Toast.LENGTH_LONG).show();
			sendBtn.setEnabled(true);
		} else {
			// *** 人员id 以逗号隔开
			String receiver = "";
			// Each ID is followed by a comma, so two receivers give "u1,u2," and none give "".
			if (mTargetReceivers != null && mTargetReceivers.size() > 0) {
				for (MemberInfo member : mTargetReceivers) {
					receiver += member.mUserID + ",";
				}
			}
			// Offline, only a toast is shown: no request is made and isSending is not set.
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
						Toast.LENGTH_LONG).show();
			} else {
				mReplyInfo.delNullField();
				if(zdqsxEdit != null) {
					mReplyInfo.mZDQSX = zdqsxEdit.getText().toString();
				}
				if (mRectificationDialog != null) {
					// The mail flag is only taken from the assignee dialog once that dialog has
					// been opened.
					mReplyInfo.mSendMail = mRectificationDialog.getIsMail();
				}
				ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(mReplyInfo.mHoldID,
						mReplyInfo.mZoneID, "", type, content, receiver,
						mReplyInfo.mGrade, mReplyInfo.mZDQSX, mReplyInfo.mAssignIDs
						,mReplyInfo.mSendMail);
				reqEvt.setIsProblem(mReplyInfo.mIsProblem);
				isSending = true;
				this.findViewById(R.id.kcool_title_image).setVisibility(View.INVISIBLE);
				// Closes any earlier loading dialog so only one is on screen.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "\u53d1\u9001\u6587\u5b57\u4e2d...");
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
						if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
							// Back in the loading dialog goes to onKeyDown, which offers to cancel
							// while a send is running.
							return onKeyDown(event.getKeyCode(), event);
						}
						return false;
					}
				});
				// The thread reports back through mHandler, with msg.what set to the request's
				// event code.
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
				httpThread.start();
			}
		}
	}

	/**
	 * Uploads only the head image; the handler moves on to the next one after each success.
	 */
	private void uploadAttachment(String disID) {
		if (mImagesList.size() > 0) {
			Set<String> set = mImagesList.get(0).keySet();
			for (String s : set) {
				uploadAttachment(disID,s);
			}
		} else {
			return;
		}
	}

	private void uploadAttachment(String disID, String filePath) {
		File upload = new File(filePath);
		// A missing file opens the retry dialog instead of sending.
		if (upload != null && upload.exists()) {
			String fileBase64 = "";
			// The image is compressed and Base64-encoded; if compression returns null, an empty
			// string is sent.
			byte[] convert = ActivityUtil.compressBitmapFile(filePath);
			if (convert != null) {
				fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
			}
			// 附件类型：3 回复上图片，2 任务上图片，5 巡检项目上图片
			String type = "";

			switch (mReplyInfo.mType) {
				case 1:
					type = "3";
					break;
				case 2:
					type = "2";
					break;
				case 3:
					type = "5";
					break;
				// Type 7 uploads as a task image, the same as type 2.
				case 7:
					type = "2";
					break;
			}

			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
						Toast.LENGTH_LONG).show();
				// Offline here, the error dialog offers to retry this same file.
				showFileErrorDialog(disID, filePath);
			} else {
				isSending = true;
				// For example, total 3 with 2 left gives "(2/3)".
				String msg = "\u53d1\u9001\u56fe\u7247\u4e2d...\uff08" + (mTotalCount - mCount + 1) + "/"
						+ mTotalCount + "\uff09";
				// After a successful text post the loading dialog is still open, so only its text
				// changes.
				if (mLoadingDialog != null) {
					TextView textView = (TextView) mLoadingDialog
							.findViewById(R.id.kcool_dialog_text);
					textView.setText(msg);
				} else {
					mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, msg);
					mLoadingDialog.setCancelable(false);
					mLoadingDialog.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0,int arg1,KeyEvent arg2) {
							boolean onKey = false;
							if(arg2.getAction()==KeyEvent.ACTION_DOWN && arg2.getKeyCode()==KeyEvent.KEYCODE_BACK){
								System.out.println("arg2.getKeyCode()--->" + arg2.getKeyCode());
								onKey = onKeyDown(arg2.getKeyCode(), arg2);
							}
							return onKey;
						}
					});
				}
				ReqUploadFileEvent request = new ReqUploadFileEvent("",
						upload.getName(), fileBase64, type, disID,
						String.valueOf(fileBase64.length()));
				request.setLocalFilePath(filePath);
				HttpThread httpThread = new HttpThread(mHandler, request,
						this);
				httpThread.start();
			}
		} else {
			showFileErrorDialog(disID, filePath);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK && isSending) {
			new AlertDialog.Builder(mContext)
					.setTitle("\u7cfb\u7edf\u63d0\u793a")
					.setMessage("\u5185\u5bb9\u4e0a\u4f20\u4e2d\uff0c\u662f\u5426\u53d6\u6d88\uff1f")
					.setPositiveButton("\u662f",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									quit(2);
								}
							}).setNegativeButton("\u5426", null).create()
					.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard when a touch reaches the activity itself, and returns true only if a
		// view had focus and the keyboard was hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(),
				0);
	}

	/**
	 * Retry posts the whole reply again. Cancel closes the screen and keeps the draft.
	 */
	private void showDiscussErrorDialog(int pulishType) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);

		builder.setPositiveButton(getResources().getString(
						R.string.kcool_publish_error_retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Retry rebuilds the whole request from the current fields and
								// posts the text again.
								postReplyDiscuss();
							}
						});

		builder.setNegativeButton(getResources().getString(
						R.string.kcool_publish_error_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});

		builder.create();
		builder.show();
	}

	private void showFileErrorDialog(final String id, final String path) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);

		builder.setPositiveButton(getResources().getString(
						R.string.kcool_publish_error_retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Retry uploads only the failed file. That image is still at the
								// head of the list, so later successes carry on from there.
								uploadAttachment(id, path);
							}
						});

		builder.setNegativeButton(getResources().getString(
						R.string.kcool_publish_error_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancelling here still runs quit(2), because the comment text has
								// already been posted.
								quit(2);
							}
						});

		builder.create();
		builder.show();
	}

	/**
	 * 删除数据库中的草稿并退出 (type=1 已打分)
	 */
	private void quit(int type) {
		// *** 删除草稿数据
		try {
			// A failed delete is only logged, and the refresh broadcasts and finish still run.
			dbUtils.delete(mReplyInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A graded reply stamps the same preference key the save button uses, with the current
		// time.
		if(type== 1){
			// 刷新该条回复讨论的关联item
			ActivityUtil.setPreference(mContext, "task_reply_2_"
					+ mReplyInfo.mZoneID + "_" + mReplyInfo.mHoldID + "_"
					+ Global.getGlobal(mContext).getUserId(),
					new Date().getTime() + "");
		}
		// Both discussion and task lists are told to refresh, whatever the reply type.
		ActivityUtil.sendBroastCast("BROASTCAST_REFRESH_DISCUSSLIST", mContext);
		ActivityUtil.sendBroastCast("BROASTCAST_REFRESH_TASKLIST", mContext);
		finish();
	}

	@Override
	public void onDestroy() {
		 try {
		 // Wrapped in try so a failed unregister never stops the activity from being destroyed.
		 if (mReceiver != null) {
		 unregisterReceiver(mReceiver);
		 }
		 } catch (Exception ex) {
		
		 }
		super.onDestroy();
	}

	private ReplyInfo mReplyInfo;

	private boolean isSending = false;

	private void scoreOrDescription() {
		if (mReplyInfo != null) {
			// Draft type 1 shows only text and images, draft type 2 only grade and remark; any
			// other type keeps the layout initView set.
			if (mReplyInfo.mDraftType == 1) { 
				// 评论
				contentEdit.setVisibility(View.VISIBLE);
				imageGridView.setVisibility(View.VISIBLE);
				selectimage.setVisibility(View.VISIBLE);
				gradeLayout.setVisibility(View.GONE);
				zdqsLayout.setVisibility(View.GONE);
			} else if (mReplyInfo.mDraftType == 2) { 
				// 打分
				gradeLayout.setVisibility(View.VISIBLE);
				zdqsLayout.setVisibility(View.VISIBLE);
				contentEdit.setVisibility(View.GONE);
				imageGridView.setVisibility(View.GONE);
				selectimage.setVisibility(View.GONE);
			}
			// Runs for every draft, so the assignee selector and input type are set again after
			// the visibility changes.
			isDataNoGrade();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					// A missing position defaults to 0, and out-of-range positions are ignored so
					// remove cannot throw.
					int position = intent.getIntExtra("position", 0);
					if (position < 0 || position >= mImagesList.size()) {
						return;
					}
					mImagesList.remove(position);
					mImagsAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	private void sleectAssignUser() {
		// Built once per screen. Its listener stores the chosen IDs and names on the reply and
		// refreshes the label.
		if (mRectificationDialog == null) {
			mRectificationDialog = new RectificationPeopleDialog(mContext,
					mReplyInfo.mZoneID, "");
			mRectificationDialog
					.setListener(new com.welmerex.kcool.dialog.RectificationPeopleDialog.OnSelectItemClickListener() {

						@Override
						public void onSelect(String userIDs, String names) {
							mReplyInfo.mAssignNames = names;
							mReplyInfo.mAssignIDs = userIDs;
							updateAssignTv();
						}
					});
		}
		mRectificationDialog.show();
	}

	private void updateAssignTv() {
		selectAssign.setText("\u95ee\u9898\u6574\u6539\u8d1f\u8d23\u4eba : "
				+ mReplyInfo.mAssignNames);
	}


	/**
	 * 现场讨论("4")整改回复且没有打分时，选择负责人区域消失，内容只能输入数字
	 */
	private void isDataNoGrade() {
		// For reply kind "4" with no grade, the assignee selector is hidden and the text field
		// accepts only decimal numbers. Otherwise it takes plain text and the selector is shown.
		if (mReplyInfo != null && mReplyInfo.mXjlx.equals("4") && TextUtils.isEmpty(mReplyInfo.mGrade)) {
			selectAssign.setVisibility(View.GONE);
			contentEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		} else {
			selectAssign.setVisibility(View.VISIBLE);
			contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
}
