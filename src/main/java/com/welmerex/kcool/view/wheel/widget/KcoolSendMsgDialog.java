/*
 * Shows a bottom-anchored input popup for writing a text reply with optional images, either to a
 * task (SAVEXJTASKCOMMENT) or to a comment (SAVECVMMENTREPLY). The caller configures it with
 * setInfo, setZoneID, setXjlx and setCurrentComType, then calls showAtLocation. sendMsg checks the
 * input and builds one request event, which it hands to an HttpThread together with the Handler
 * given to the constructor. Images are then uploaded one at a time: the caller calls
 * initTotalCount and uploadAttachment, and for each later image it calls removeImageList and
 * uploadWhile. Public static fields carry the last sent text, assignees and problem flag to other
 * code, and saveDraft stores the same data locally.
 */
package com.welmerex.kcool.view.wheel.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsChoiceActivity;
import com.welmerex.kcool.activity.CMImgsSelectActivity;
import com.welmerex.kcool.activity.WMDynamicPicCreateAdapter;
import com.welmerex.kcool.dialog.RectificationPeopleDialog;
import com.welmerex.kcool.extend.view.ExtHorizontalScrollView;
import com.welmerex.kcool.extend.view.HorizontalListView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.ReqSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class KcoolSendMsgDialog extends PopupWindow {
	/**
	 * Both constants are compared with mCurrentComType, in sendMsg to pick the request type and in
	 * setCurrentComType to pick which controls are visible.
	 */
	public static final String SAVEXJTASKCOMMENT = "saveXjTaskComment";//任务回复
	public static final String SAVECVMMENTREPLY = "saveCommentReply";//二级回复
	/**
	 * Static, so every instance shares it; sendMsg overwrites it with the checked content just
	 * before the request is built.
	 */
	public static String tempContet = "";
	/**
	 * Like ISPROBLEM below, this is written only on the task-comment branch of sendMsg, so a
	 * comment reply leaves the previous values in place.
	 */
	public static String ASSIGNUSERIDSS = "";
	public static String ASSIGNUSERNAMES = "";
	public static String ISPROBLEM = "";
	private Context mContext;
	private View mSpaceView;
	private View mBlankTv;
	/*是否显示指派责任人*/
	private boolean isAssignLayout = false;
	/*责任人名字显示*/
	private TextView assignTitleTv,assignNameTv;
	/* 问题责任人布局容器*/
	private LinearLayout mAssignLayout;
	/* 问题开关*/
	private ToggleButton mProblemSwitch;
    /*打开图库选择图片的按钮*/
    private ImageButton mKcoolVmchatBtn;
    /*发送消息的按钮*/
    private Button mKcoolVmchatSendBtn;
    /*图片显示*/
    private HorizontalListView  mHorizontalListView;
    /*图片滚动容器*/
    private ExtHorizontalScrollView mScrollView;
    /*发送消息的编辑框*/
    private EditText commentEditText;
    /*设置紧急按钮*/
    private ImageButton mKcoolWranBtn;
    /*保存草稿按钮*/
    private TextView mSaveDraftTv;
    /*问题布局*/
    private LinearLayout mProblemlLayout;
    /*问题文字显示*/
    private TextView mProblemTv;
    /*整改按钮*/
	private ImageButton mKcoolRectificationBtn;
	/*提示布局*/
    private LinearLayout promptLayout;
    /*图片list*/
    private List<HashMap<String, Bitmap>> mImagesList;
    /*图片显示的adapter*/
    private WMDynamicPicCreateAdapter mImagsAdapter;
    private LayoutInflater mInflater;
    private InputMethodManager inputManager;
    /**
     * Set to true once an image upload request starts and set to false by quit; it decides whether
     * Back asks to cancel and whether uploadWhile goes on to the next image.
     */
    private boolean isSending = false;
    /* 剩余待上传的图片数*/
    private int mCount=0;
    /**
     * The progress label is built as (mTotalCount - mCount + 1)/mTotalCount. With 3 images,
     * initTotalCount gives 3 and 3, so the label is "1/3". After one removeImageList, uploadWhile
     * sets mCount to 2, so the label is "2/3".
     */
    private int mTotalCount = 0;
    /**本地保存区域ID*/
	private String mZoneID = null;
	private String mZoneName;
	/** 标识留言回复ID*/
	private String mCommentId = "";
	/**
	 * Each of the two loading dialogs is created once on first use and then shown again later:
	 * this one for sending text, the next one for image uploads.
	 */
	private AlertDialog mLoadingDialog;
	private AlertDialog mLoadingDialogImg;
	/*交流发送不同的接口*/
	private String mCurrentComType;
	/*二级交流ID作为标识*/
	private String mID;
	/*二级交流reid*/
	private String parcommentid;
	private View contentView;
	/**
	 * Compared against "3", "4" and "5" to change the problem switch default, the numeric input
	 * mode and the hint; it must stay non-null because equals is called on it.
	 */
	private String mXjlx = "";
	private TaskInfo info;
	/*是否是紧急任务*/
	private boolean mIsTaskWran = false;
	/*责任人显示对话框*/
	private RectificationPeopleDialog mPeopleDialog;
	
	/**
	 * Works out which control was tapped by comparing view identity, so each button must be one of
	 * the fields assigned in initView.
	 */
	private View.OnClickListener OnKcoolSendMsgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mKcoolVmchatSendBtn) {
				sendMsg();
			} else if (v == mKcoolVmchatBtn) {
				selectImg();
			} else if (v == mKcoolWranBtn) {
				setWranTask();
			} else if(v==mSaveDraftTv){
				saveDraft();
			}else if(v==mKcoolRectificationBtn){
				showRectificationPeopleDialog();
			}
		}
	};
	private String assignIDs = "";
	private String assignName = "";
	private boolean isProblem;
	
		public KcoolSendMsgDialog(Context context,Handler mHandler,boolean isProblem) {
			super(context);
			init(context, mHandler,isProblem);
		}

		/**
		 * initView must run before setIsShowProblem, because that method uses views that initView
		 * finds. SOFT_INPUT_ADJUST_RESIZE makes the popup resize when the soft keyboard opens, so
		 * the input row stays visible above it.
		 */
		private void init(Context context, Handler mHandler,boolean isProblem) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.mHandler = mHandler;
			
			if (isProblem) {//问题界面显示
				contentView = mInflater.inflate(
						R.layout.kcool_send_message_details_dm, null);
			}else {
				contentView = mInflater.inflate(
						R.layout.kcool_send_message_details, null);
			}
			setContentView(contentView);
			// 设置宽
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置高
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 是否获取焦点
			setFocusable(true);
			// 设置动画
			setAnimationStyle(R.style.AnimBottom);
			// 点击外部是否消失
			setOutsideTouchable(true);
			// 软键盘弹出时调整大小
			setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// 设置白色背景
			setBackgroundDrawable(new ColorDrawable(Color.WHITE)); 
			inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			initView(contentView);
			setIsShowProblem(isProblem);
			this.isProblem = isProblem;
		}
		
		/**
		 * The adapter gets a reference to mImagesList itself, so any later add, remove or clear on
		 * that list only shows up after notifyDataSetChanged. The image strip stays hidden until
		 * an image is added.
		 */
		private void initView(View contentView){
			
			mKcoolVmchatBtn=(ImageButton) contentView.findViewById(R.id.kcool_vmchat_btn_image);
			mKcoolVmchatSendBtn=(Button) contentView.findViewById(R.id.kcool_vmchat_btn_send);
			mHorizontalListView=(HorizontalListView) contentView.findViewById(R.id.hlv_simple_list);
			mScrollView=(ExtHorizontalScrollView) contentView.findViewById(R.id.hlv_scroll);
			commentEditText=(EditText) contentView.findViewById(R.id.kcool_vmchat_et_msg);
			mKcoolWranBtn=(ImageButton) contentView.findViewById(R.id.kcool_wran_btn_wran);
			mSaveDraftTv=(TextView) contentView.findViewById(R.id.kcool_save_draft);
			mProblemlLayout=(LinearLayout) contentView.findViewById(R.id.problem_main_layout);
			mSpaceView=contentView.findViewById(R.id.space);
			mProblemTv=(TextView) contentView.findViewById(R.id.problem_text);
			mProblemSwitch=(ToggleButton) contentView.findViewById(R.id.problem_switch);
			mKcoolRectificationBtn = (ImageButton) contentView.findViewById(R.id.kcool_rectification_img);
			mAssignLayout = (LinearLayout) contentView.findViewById(R.id.assign_layout);
			mBlankTv=contentView.findViewById(R.id.kcool_blank);
			
			mKcoolVmchatBtn.setOnClickListener(OnKcoolSendMsgClickListener);
			mKcoolVmchatSendBtn.setOnClickListener(OnKcoolSendMsgClickListener);
			mKcoolWranBtn.setOnClickListener(OnKcoolSendMsgClickListener);
			mSaveDraftTv.setOnClickListener(OnKcoolSendMsgClickListener);
			mKcoolRectificationBtn.setOnClickListener(OnKcoolSendMsgClickListener);
			mImagesList=new ArrayList<HashMap<String,Bitmap>>();
			mImagsAdapter=new WMDynamicPicCreateAdapter(mContext, mImagesList, R.layout.kcool_layout_view_friends_sendmsg, callBack);
			mImagsAdapter.setIsOnClick(false);
			mHorizontalListView.setAdapter(mImagsAdapter);
			mScrollView.setVisibility(View.GONE);
		}
		
		/**
		 * 根据项目类型和是否有评分设置输入类型及问题开关
		 */
		private void isDataNoGrade(){
			// When the type is "4" and the task has no grade, the box accepts decimal numbers only
			// and the problem switch is unchecked and hidden; in every other case it returns to
			// text input with the switch checked. info is read only on the "4" branch, so setInfo
			// must come first there.
			if(mXjlx.equals("4")&&TextUtils.isEmpty(info.mGrade)){
				commentEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				if (mProblemSwitch!=null) {
					mProblemSwitch.setChecked(false);
					mProblemSwitch.setVisibility(View.GONE);
				}
				if(mProblemTv!=null){
					mProblemTv.setVisibility(View.GONE);
				}
			}else{
				commentEditText.setInputType(InputType.TYPE_CLASS_TEXT);//使中英文键盘均可弹出
				if (mProblemSwitch!=null) {
					mProblemSwitch.setChecked(true);
					mProblemSwitch.setVisibility(View.VISIBLE);
				}
				if(mProblemTv!=null){
					mProblemTv.setVisibility(View.VISIBLE);
				}
			}
			// The hint is set only for type "5" and is never reset, so it stays after the type
			// changes.
			if(mXjlx.equals("5")){
				commentEditText.setHint("请登记位置信息，U数，序列号，财务编码");
			}
		}
		
		private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {
			@Override
			public void delete( int position) {
				removeImage(position);
			}
		};
	
		/**
		 * The list is not empty-checked against position, so position must be a valid index or
		 * remove throws. The strip hides once the last image is gone.
		 */
		public void removeImage(int position){
	  	  if( !mImagesList.isEmpty() )
	  			  {
	  		  		mImagesList.remove(position);
	  				mImagsAdapter.notifyDataSetChanged();
	  			if(mImagesList.size()==0){
	  				mScrollView.setVisibility(View.GONE);
	  			}
	  			  
	  		}
	  	  	
	  }
	    public void selectImg() 
		{
			// The cast requires the popup to have been built with an Activity context. The result
			// goes to that Activity with request code 1001, and the Activity must pass it on to
			// onImageResult.
			Activity activity=(Activity) mContext;
			Intent intent = new Intent(activity, CMImgsSelectActivity.class);
			intent.putExtra("com.welmerex.kcool.photouuid", "");
			intent.putExtra("type", 1);
			activity.startActivityForResult(intent, 1001);
		}
		public void onImageResult(int requestCode, int resultCode, Intent data)
		{
	        // -1 is Activity.RESULT_OK. A single returned path is stored as a one-key map with a
	        // null Bitmap, the same shape the adapter and the upload code read.
	        if ((-1 == resultCode) && (1001 == requestCode)) 
			 {
	        	 if( data != null )
				 {
					int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode",0);
					if( whichButtom != 0 )
					{
						String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
						
						if( !TextUtils.isEmpty(filePath) )				
						{
							 HashMap<String, Bitmap> maps = new HashMap<String, Bitmap>();
							 maps.put(filePath, null);
							 mImagesList.add(maps);
							 mImagsAdapter.notifyDataSetChanged();
							 if(mScrollView.getVisibility()==View.GONE){
									mScrollView.setVisibility(View.VISIBLE);	
								}
						}
						 else
						 {
							 
							 // When nothing was picked, this return also skips the requestInput
							 // call at the end of the method, so the keyboard is not brought back.
							 if( CMImgsChoiceActivity.getmImageFiles().size() == 0 ) return;
							 
							 if(mScrollView.getVisibility()==View.GONE){
								mScrollView.setVisibility(View.VISIBLE);	
							 }
							
							 setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
						 }
					}
				 }
	       }
	        // Refocuses the input after the picker closes, whatever the result was, as long as the
	        // popup is still showing.
	        if(isShowing()){
           	 requestInput();
            }
		}
        /**
         * Appends the map objects taken from CMImgsChoiceActivity's shared list; clears() later
         * empties that shared list as well.
         */
        private void setmImageFiles(List<HashMap<String, Bitmap>> getmImageFiles){
        		mImagesList.addAll(getmImageFiles);
        		mImagsAdapter.notifyDataSetChanged();
        }

		private void sendMsg()
		{
			// Order of checks: decimal inspection through Util, rejecting a plain "normal" reply,
			// rejecting input with neither text nor images, then the network check. Only after all
			// of these pass does the loading dialog appear.
			String content = commentEditText.getText().toString().trim();
			content = Util.dataInspectionDecimal(commentEditText, content);
			
			//"正常"不允许提交
			if(isCheckNormalStr(content)){
				return;
			}
			
			if( TextUtils.isEmpty(content) && mImagesList.size() == 0 )
			{
				Toast.makeText(mContext, mContext.getString(R.string.kcool_reply_no_info_tip), Toast.LENGTH_LONG).show();
				return;
			}
			
			//判断网络是否异常
			if( !ActivityUtil.isNetworkAvailable(mContext) )
			{
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				return;
			}
		
			if (mLoadingDialog==null) {
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext,"发送文字中...");
			}else {
				mLoadingDialog.show();
			}
			mLoadingDialog.setCancelable(false);
			// Back key presses on the loading dialog go to onKeyDown, which asks for confirmation
			// only while isSending is true.
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						System.out.println("arg2.getKeyCode()--->" + event.getKeyCode());

						return onKeyDown(event.getKeyCode(), event);
					}
					return false;
				}
			});
			//进行任务回复
			ReqKCoolEvent reqEvt = null;
			
			//判断接口类型
			if( TextUtils.isEmpty(mCurrentComType) )
			{
				return;
			}
			tempContet = content;
			// Copies the current image maps into tempHashMaps as a snapshot. The list object is
			// new, but the maps inside it are the same ones held in mImagesList.
			if(mImagesList!=null &&mImagesList.size()>0){
				if(tempHashMaps==null){
					tempHashMaps = new ArrayList<HashMap<String,Bitmap>>();
				}
				tempHashMaps.clear();
				tempHashMaps.addAll(mImagesList);
			}
				if(mCurrentComType.equals(SAVEXJTASKCOMMENT)){
					// Task replies use type "7" with an empty grade. The mail flag is "N" until
					// the rectification dialog has been opened, and after that it comes from that
					// dialog.
					String type = "7";
					if(mIsTaskWran){//判断是否紧急
					}
					String grade = "";
					ASSIGNUSERIDSS = assignIDs;
					ASSIGNUSERNAMES =assignName;
					String sendeMail;
					if (mPeopleDialog==null) {
						sendeMail ="N";
					}else {
						sendeMail = mPeopleDialog.getIsMail();
					}
					reqEvt = new ReqReplyDisEvent(info.mTaskID, mZoneID, "", 
							type, content, "", grade, "", assignIDs,sendeMail);
					// The problem flag is "Y" or "N" when the switch is visible and "" when it is
					// hidden; the same rule applies in saveDraft.
					if(mProblemSwitch.getVisibility()==View.VISIBLE){
						if (mProblemSwitch.isChecked()) {
							((ReqReplyDisEvent) reqEvt).setIsProblem("Y");
						}else {
							((ReqReplyDisEvent) reqEvt).setIsProblem("N");
						}
					}else {
						((ReqReplyDisEvent) reqEvt).setIsProblem("");
					}
					ISPROBLEM = ((ReqReplyDisEvent) reqEvt).getIsProblem();
					if (info != null) {
						// Wraps the task in a tree Node attached to the request.
						Node node = new Node();
						node.setObj(info);
						((ReqReplyDisEvent) reqEvt).setTreeNode(node);
					}
				}
				else if(mCurrentComType.equals(SAVECVMMENTREPLY)){
					// Comment replies use type "2" and are keyed by mID and parcommentid, so both
					// setters must have been called first.
					String type = "2";
					reqEvt = new ReqSaveCommentReplyEvent(mID, parcommentid, "", type, content);
				}
			// The constructor's Handler is passed to the thread along with the event, so the
			// caller's Handler is where the request is followed up.
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
		private Handler mHandler;
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Back is consumed (returns true) only while an image upload is in progress; the user
			// is then asked whether to cancel, and "yes" calls quit.
			if( keyCode == KeyEvent.KEYCODE_BACK && isSending )
			{
				AlertDialog dlg = 
				new AlertDialog.Builder( mContext ).setTitle("系统提示")
				.setMessage("内容上传中，是否取消？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { quit();}
				})
				.setNegativeButton("否", null).create();
				dlg.show();
				return true;
			}
			else
			{
				return false;
			}
		}
		/**
		 * Hides the image progress dialog and clears isSending, which makes uploadWhile stop
		 * starting further uploads.
		 */
		private void quit()
		{
			if (mLoadingDialogImg!=null) {
				mLoadingDialogImg.dismiss();
			}
			isSending = false;
		}
		/**
		 * Only the keys of the first list entry are uploaded. Because each entry normally holds
		 * one path, each call sends one image, and the caller moves through the list with
		 * removeImageList and uploadWhile.
		 */
		public void uploadAttachment(String disID){
			mCommentId = disID;
			if (mImagesList.size()>0) {
				Set<String> set = mImagesList.get(0).keySet();
				for (String key : set) {
					uploadAttachment(disID, key);
				}
			}else {
				return;
			}
		}
		
		private void uploadAttachment(String disID,String filePath)
		{
			File upload = new File(filePath);
			// Files that do not exist are skipped silently. If compression returns null the Base64
			// payload stays empty, and its length is sent as "0".
			if( upload != null && upload.exists() )
			{
				String fileBase64 = "";
				byte[] buff = ActivityUtil.compressBitmapFile(filePath);
				if( buff != null )
				{
					fileBase64 = Base64.encodeToString(buff , Base64.DEFAULT);
				}
				
				String type;
				
				type = "2";
				
				
				if( !ActivityUtil.isNetworkAvailable(mContext) )
				{
					Toast.makeText(mContext.getApplicationContext(),"网络异常，请检查网络", Toast.LENGTH_LONG).show();
				}else{
					// isSending is set only when the network is available, so an upload that fails
					// the network check leaves the cancel prompt off and stops uploadWhile from
					// continuing.
					isSending = true;
					String msg = "发送图片中...（" + (mTotalCount-mCount+1) + "/" + mTotalCount+"）" ;
					
					if (mLoadingDialogImg==null) {
						mLoadingDialogImg = ActivityUtil.ShowCustTextDialog(mContext,msg);
						mLoadingDialogImg.setCancelable(false);
						mLoadingDialogImg.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
									System.out.println("arg2.getKeyCode()--->" + event.getKeyCode());
									
									return onKeyDown(event.getKeyCode(), event);
								}
								return false;
							}
						});
					}else {
						// Reuses the existing dialog: shows it again if it was hidden and puts the
						// new progress label into its kcool_dialog_text view.
						if (!mLoadingDialogImg.isShowing()) {
							mLoadingDialogImg.show();
						}
						TextView tv = (TextView) mLoadingDialogImg.findViewById(R.id.kcool_dialog_text);
						tv.setText(msg);
					}
					
					// The size field sent is the length of the Base64 string, not the file size on
					// disk; the local path is attached so the upload's owner can tell which file
					// the request was for.
					ReqUploadFileEvent request = new ReqUploadFileEvent("",upload.getName(),fileBase64,type, disID,String.valueOf(fileBase64.length()));
					request.setLocalFilePath(filePath);//保存文件路径
					HttpThread httpThread = new HttpThread(mHandler, request, mContext);
					httpThread.start();
				}
			}
			
		}
		/**
		 * Asks for confirmation before flipping the urgent flag; the flag then sets the button
		 * icon and the draft's first grade value.
		 */
		private void setWranTask(){
			String msg;
			if(mIsTaskWran){
				msg = "已设置为了紧急任务，是否取消?";
			}else {
				msg = "是否设置为紧急任务?";
			}
			AlertDialog dlg = 
			new AlertDialog.Builder( mContext ).setTitle("提示")
			.setMessage(msg)
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					mIsTaskWran = !mIsTaskWran;
					updateWranButton();
					}
			})
			.setNegativeButton("否", null).create();
			dlg.show();
		}
		/**
		 * Continues the upload chain only if a reply ID is known and the user has not cancelled.
		 * When the list is already empty, it shows the "photos published" toast instead.
		 */
		public void uploadWhile(){
			if (mImagesList!=null&&mImagesList.size()>0) {
				mCount = mImagesList.size();
				if (!TextUtils.isEmpty(mCommentId) && isSending) {
					uploadAttachment(mCommentId);
				}
			}else {
				Toast.makeText(mContext, R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Drops the head entry, matching uploadAttachment, which always reads index 0.
		 */
		public void removeImageList(){
			if (mImagesList!=null&&mImagesList.size()>0) {
				mImagesList.remove(0);
				mImagsAdapter.notifyDataSetChanged();
			}
		}
		private void updateWranButton(){
			if( mIsTaskWran ){
				mKcoolWranBtn.setBackgroundResource( R.drawable.kcool_icon_wran );
			}else{
				mKcoolWranBtn.setBackgroundResource( R.drawable.kcool_icon_wran_degree );
			}
		}
		public TaskInfo getInfo() {
			return info;
		}
		public void setInfo(TaskInfo info) {
			this.info = info;
		}
		public void setZoneID(String zoneID) {
			this.mZoneID = zoneID;
		}
		public void setZoneName(String zoneName) {
			this.mZoneName = zoneName;
		}
		public AlertDialog getLoadingDialog() {
			return mLoadingDialog;
		}
		public int getImageLstSize(){
			return mImagesList.size();
		}
		/**
		 * Call this before the first upload so the total and the remaining count both start at the
		 * current number of images.
		 */
		public void initTotalCount(){
			mTotalCount = mImagesList.size();
			mCount = mImagesList.size();
		}
		public AlertDialog getLoadingDialogImg() {
			return mLoadingDialogImg;
		}
		/**
		 * Uses the same empty-input check as sendMsg but skips the "normal" check and the network
		 * check, because the draft is stored on the device.
		 */
		private void saveDraft() {
			String content = commentEditText.getText().toString().trim();
			if( TextUtils.isEmpty(content) && mImagesList.size() == 0 )
			{
				Toast.makeText(mContext, mContext.getString(R.string.kcool_reply_no_info_tip), Toast.LENGTH_LONG).show();
				return;
			}
			ReplyInfo info = Util.getTaskReplyInfo(mContext, mZoneID,
					mZoneName, this.info);
			info.mID = this.mCommentId;
			info.mContent = content;
			info.mDraftType = 1;
			if(mProblemSwitch.getVisibility()==View.VISIBLE){
				if (mProblemSwitch.isChecked()) {
					info.mIsProblem = "Y";
				}else {
					info.mIsProblem = "N";
				}
			}else {
				info.mIsProblem = "";
			}
			//images
			String images = "";
			if (mImagesList.size()>0) {
				images = Util.getKey(mImagesList.get(0));
				for (int i = 1; i < mImagesList.size(); i++) {
					String key = Util.getKey(mImagesList.get(i));
					images += "," + key;
				}
			}
			info.mType = 7;
			if(mIsTaskWran){
				info.mGrade = "1";
			}else {
				info.mGrade = "0";
			}
			if (mPeopleDialog==null) {
				info.mSendMail = "N";
			}else {
				info.mSendMail = mPeopleDialog.getIsMail();
			}
			// This later assignment decides mGrade: it is the task's grade for type "4" and empty
			// otherwise, replacing the urgent value set just above.
			if (mXjlx.equals("4")) {
				info.mGrade = this.info.mGrade;
			}else {
				info.mGrade = "";
			}
			info.mXjlx = this.mXjlx;
			info.mMaxGrade = "";
			info.mImageList = images;
			info.mAssignIDs = assignIDs;
			info.mAssignNames = assignName;
			// After saving, it notifies score listeners, resets the input and closes the popup, in
			// that order; updateScoreRecord needs info to still be set.
			Util.saveDraft(mContext, info);
			updateScoreRecord();
			clears();
			dismiss();
		}
		public void updateScoreRecord(){
			// Broadcasts the action "update_score_view" with the task ID under the key "TASKID".
			Intent intent = new Intent("update_score_view");
			intent.putExtra("TASKID", this.info.mTaskID);
			mContext.sendBroadcast(intent);
		}
		public void setMID(String mID) {
			this.mID = mID;
		}
		public void setParcommentid(String parcommentid) {
			this.parcommentid = parcommentid;
		}
		public String getCommentId()
		{
			return mCommentId;
		}
		//弹框显示与消失的回调
		 public interface IPopupWindowShowOrDisCall {
		        public void kcoolSendMsgPopupShow();
		        public void kcoolSendMsgPopupdismiss();
		 }
		 private IPopupWindowShowOrDisCall mIPopupWindowShowOrDisCall;
		 public void setIPopupWindowShowOrDisCall(IPopupWindowShowOrDisCall iPopupWindowShowOrDisCall){
			 mIPopupWindowShowOrDisCall=iPopupWindowShowOrDisCall;
		 }
		 /** 
		 * 设置提示布局，并获取其中的责任人显示控件
		 * @param promptLayout
		 */
		public void setPromptLayout(LinearLayout promptLayout) {
			this.promptLayout = promptLayout;
			if (this.promptLayout!=null) {
				assignTitleTv = (TextView) this.promptLayout.findViewById(R.id.assign_user_title);
				assignNameTv = (TextView) this.promptLayout.findViewById(R.id.assign_user_name);
			}
		}
		/**
		 * 显示提示布局，弹框固定在底部显示
		 */
		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			if (promptLayout!=null) {
				promptLayout.setVisibility(View.VISIBLE);
			}
			isDataNoGrade();//根据评分情况设置输入类型和问题开关
			super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			requestInput();
            if (mIPopupWindowShowOrDisCall!=null) {
            	//延迟200ms通知显示
    			mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						 mIPopupWindowShowOrDisCall.kcoolSendMsgPopupShow();
					}
				}, 200);
			}
            isShowRectificationBtn();
            assignLayoutData();
		}
		@Override
		public void dismiss() {
			// When ActivityUtil reports the Activity is finishing, nothing happens: the popup is
			// not dismissed, the callback does not fire and the prompt layout stays as it is.
			if(!ActivityUtil.isActivityFinishing(mContext)){
				super.dismiss();
				if (mIPopupWindowShowOrDisCall!=null) {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							 mIPopupWindowShowOrDisCall.kcoolSendMsgPopupdismiss();
						}
					}, 200);
				}
				if (promptLayout!=null) {
					if (assignTitleTv!=null&&assignNameTv!=null) {
						assignTitleTv.setVisibility(View.GONE);
						assignNameTv.setVisibility(View.GONE);
					}
					promptLayout.setVisibility(View.GONE);
				}
			}
		  }
		public void requestInput(){
			// The 300 ms delay gives the popup window time to attach before the input takes focus
			// and the keyboard is asked to open.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					commentEditText.requestFocus();
	                inputManager.showSoftInput(commentEditText, 0);
				}
			}, 300);
		}
		/**
		 * Must be called after construction, since it changes views. The urgent button is hidden
		 * for both types. Comment replies also hide the problem row and the draft button and show
		 * the spacer; task replies do the reverse.
		 */
		public void setCurrentComType(String mCurrentComType) {
			this.mCurrentComType = mCurrentComType;
			mKcoolWranBtn.setVisibility(View.GONE);
			if (mCurrentComType.equals(SAVECVMMENTREPLY)) {
				mProblemlLayout.setVisibility(View.GONE);
				mSaveDraftTv.setVisibility(View.GONE);
				if (isProblem) {
					// view_space may be missing from the problem layout, hence the null check.
					View view = contentView.findViewById(R.id.view_space);
					if (view!=null) {
						view.setVisibility(View.GONE);
					}
					mProblemTv.setVisibility(View.GONE);
					mProblemSwitch.setVisibility(View.GONE);
				}
				mSpaceView.setVisibility(View.VISIBLE);
			}else {
				mProblemlLayout.setVisibility(View.VISIBLE);
				mSaveDraftTv.setVisibility(View.VISIBLE);
				if (isProblem) {
					View view = contentView.findViewById(R.id.view_space);
					if (view!=null) {
						view.setVisibility(View.INVISIBLE);
					}
					mProblemTv.setVisibility(View.VISIBLE);
					mProblemSwitch.setVisibility(View.VISIBLE);
				}
				mSpaceView.setVisibility(View.GONE);
			}
		}
		private List<HashMap<String, Bitmap>> tempHashMaps;
		/**
		 * Resets text, images and assignees. The switch is checked again and then setXjlx applies
		 * the unchecked default for type "3". Dropping mPeopleDialog means the next opening
		 * creates a new dialog and the mail flag goes back to "N".
		 */
		public void clears() {
			mImagesList.clear();
			mImagsAdapter.notifyDataSetChanged();
			mScrollView.setVisibility(View.GONE);
			commentEditText.setText("");
			mProblemSwitch.setChecked(true);
			assignIDs = "";
			assignName = "";
			setXjlx(mXjlx);
			mPeopleDialog = null;
			CMImgsChoiceActivity.getmImageFiles().clear();
		}
		
		/**
		 * 检测输入内容是否为"正常"，是则弹出提示
		 * 
		 * @param content 输入框用户输入内容
		 */
		private boolean isCheckNormalStr(String content) {
			// Only an exact match with the str_normal resource blocks sending; the method returns
			// true so that sendMsg stops.
			if(content.equals(mContext.getString(R.string.str_normal))) {
				new AlertDialog.Builder( mContext ).setTitle("温馨提示")
				.setMessage("无异常的项目不需回复\"正常\"等内容，在评分处选择满分提交即可")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				return true;
			}
			
			return false;
		}
		public void setAssignLayout(boolean flag){
			this.isAssignLayout = flag;
		}
		/**
		 * 显示整改信息选择框
		 * */
		private void showRectificationPeopleDialog(){
			// The dialog is created once with the zone and type at that moment and reused until
			// clears() drops it. A selection is stored only when a task has been set.
			if(mPeopleDialog==null){
				mPeopleDialog = new RectificationPeopleDialog(mContext,mZoneID,mXjlx);
				mPeopleDialog.setListener(new RectificationPeopleDialog.OnSelectItemClickListener() {
					
					@Override
					public void onSelect(String userIDs,String names) {
						if (info!=null) {
							assignIDs  = userIDs;
							assignName = names;
						}
						assignLayoutData();
					}
				});
			}
			mPeopleDialog.show();
		}
		/**
		 * Updates both assignee displays: the external prompt views if they were found, and the
		 * in-popup assign layout when setAssignLayout(true) was called. Each is shown only when
		 * both IDs and names are non-empty.
		 */
		private void assignLayoutData(){
			if (assignTitleTv!=null&&assignNameTv!=null) {
				if (!TextUtils.isEmpty(assignIDs)&&!TextUtils.isEmpty(assignName)) {
					assignTitleTv.setVisibility(View.VISIBLE);
					assignNameTv.setVisibility(View.VISIBLE);
					assignNameTv.setText(assignName);
				}else {
					assignTitleTv.setVisibility(View.GONE);
					assignNameTv.setVisibility(View.GONE);
				}
			}
			if(isAssignLayout){
				TextView nameTv = (TextView) mAssignLayout.findViewById(R.id.assign_user_title);
				if (!TextUtils.isEmpty(assignIDs)&&!TextUtils.isEmpty(assignName)) {
					mAssignLayout.setVisibility(View.VISIBLE);
					nameTv.setText("问题整改负责人 : "+assignName);
				}else {
					mAssignLayout.setVisibility(View.GONE);
				}
			}
		}
		private void isShowRectificationBtn(){
			// The rectification button is shown only when the task's ISADMIN is "Y", and even then
			// it is hidden for type "4" tasks that have no grade yet.
			if (info!=null&&!TextUtils.isEmpty(info.ISADMIN)&&info.ISADMIN.equals("Y")) {
				if(mXjlx.equals("4")&&TextUtils.isEmpty(info.mGrade)){
					mKcoolRectificationBtn.setVisibility(View.GONE);
				}else {
					mKcoolRectificationBtn.setVisibility(View.VISIBLE);
				}
			}else {
				mKcoolRectificationBtn.setVisibility(View.GONE);
			}
		}
		
		private void setIsShowProblem(boolean flag){
			// The blank view is hidden whatever the flag is.
			mBlankTv.setVisibility(View.GONE);
			if (flag) {//是否是问题任务模块
				mProblemTv.setVisibility(View.VISIBLE);
				mProblemSwitch.setVisibility(View.VISIBLE);
			}else {
				mProblemTv.setVisibility(View.GONE);
				mProblemSwitch.setVisibility(View.GONE);
			}
		}
		public void setTempHashMaps(List<HashMap<String, Bitmap>> tempHashMaps) {
			this.tempHashMaps = tempHashMaps;
		}
		public void setXjlx(String xjlx) {
			this.mXjlx = xjlx;
			// Type "3" unchecks the problem switch; other values leave the switch as it is.
			if(xjlx.equals("3")){
				mProblemSwitch.setChecked(false);
			}
		}
}
