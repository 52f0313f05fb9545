/*
 * Shows a bottom popup where the user picks a score on a wheel of half-point steps and may also
 * type a major missing count, then either sends it or saves it as a draft. All clickable views
 * share one listener, and it dispatches to the cancel, view switch, submit and draft methods.
 * setInfo fills the wheel from the task's grade. submit starts an HttpThread that reports to the
 * supplied Handler, which can then read getCurrentType and getLoadingDialog. setInfo, and
 * setZoneID, setZoneName and setNode where needed, must be called before submitting or saving.
 */
package com.welmerex.kcool.view.wheel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.view.JPWheelView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class ScorePopupwindow extends PopupWindow{
	private JPWheelView mJPWheelView;
	private LinearLayout mScoreLayout;
	private Button mScoreInputNumer;
	private Button mScoreCancelBt;// 评分的取消
	private Context mContext;
	private LinearLayout mMajorMissingDataLayout;
	private TextView mMajorMissingDataCancelTv;// 重大缺失数的取消
	private Button mScoreSubmit;
	private Button mMajorMissingDataBt;
	private TextView mScoreDraftTv;
	private TextView mMajorMissingDraftTv;
	private EditText mMajorMissingDataEdit;
	private InputMethodManager inputManager;
	/**
	 * The suffix is appended to every wheel label in initScoreRange and stripped again in submit
	 * and setGrade, so the grade sent or saved is only the number.
	 */
	private String StrScore = " 分";
	/**
	 * These codes are stored in mCurrentType by submit so the handler can tell which kind of reply
	 * it received.
	 */
	public static final int REQ_TYPE_SCROE = 100;
	public static final int REQ_TYPE_ZDQSX = 101;
	private TaskInfo info;
	private Handler mHandler;
	private String mZoneID=null;
	private AlertDialog mLoadingDialog=null;
	private int mCurrentType;// 当前是评分要不是重大缺失数
    private LinearLayout promptLayout;
    private Node node;
    private View mMojorMissingLine;
    private String mZoneName;
    private KcoolSendMsgDialog.IPopupWindowShowOrDisCall mIPopupWindowShowOrDisCall;
	/**
	 * The handler receives the HttpThread result and also runs the delayed show and dismiss
	 * callbacks.
	 */
	public ScorePopupwindow(Context ctx,Handler handler) {
		super(ctx);
		mContext=ctx;
		View view = LayoutInflater.from(ctx).inflate(R.layout.score_popupwindow_layout, null);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is focusable so the count EditText can take the soft keyboard;
		// SOFT_INPUT_ADJUST_RESIZE resizes the window to fit it.
		this.setFocusable(true);
	
		this.setAnimationStyle(R.style.AnimBottom);
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Outside touchable plus a background drawable lets a tap outside the popup dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		mHandler=handler;
		
		inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(view);
	}
	private void initView(View view){
		mJPWheelView=(JPWheelView)view.findViewById(R.id.score_jpwheelview);
		
		mScoreLayout=(LinearLayout)view.findViewById(R.id.score_layout);
		mScoreInputNumer=(Button)view.findViewById(R.id.score_input_numer);
		mScoreCancelBt=(Button)view.findViewById(R.id.score_cancel);
		mMajorMissingDataLayout=(LinearLayout)view.findViewById(R.id.major_missing_data_layout);
		mMajorMissingDataCancelTv=(TextView)view.findViewById(R.id.major_missing_data_cancel);
		
		mScoreSubmit=(Button)view.findViewById(R.id.score_submit);
		mMajorMissingDataBt=(Button)view.findViewById(R.id.major_missing_data_submit);
		mMajorMissingDataEdit=(EditText)view.findViewById(R.id.major_missing_data_edit);
		mScoreDraftTv=(TextView)view.findViewById(R.id.score_draft);
		mMajorMissingDraftTv=(TextView)view.findViewById(R.id.major_missing_data_draft);
		mMojorMissingLine=view.findViewById(R.id.mojor_missing_line);
		
		
		// Every clickable view gets the same listener, and onClick tells them apart by reference.
		mScoreDraftTv.setOnClickListener(OnScreBtnClikLitener);
		mScoreSubmit.setOnClickListener(OnScreBtnClikLitener);
		mScoreInputNumer.setOnClickListener(OnScreBtnClikLitener);
		mScoreCancelBt.setOnClickListener(OnScreBtnClikLitener);
		mMajorMissingDataCancelTv.setOnClickListener(OnScreBtnClikLitener);
		mMajorMissingDataBt.setOnClickListener(OnScreBtnClikLitener);
		mMajorMissingDraftTv.setOnClickListener(OnScreBtnClikLitener);
		
		// 设置JPWheelView的宽度
		mJPWheelView.post(new Runnable() {
			
			@Override
			public void run() {
				int w=ActivityUtil.getScreenWidth(mContext);
				Log.d("score_dev", "w="+w);
				ViewGroup.LayoutParams params= mJPWheelView.getLayoutParams();// 获取原宽高
				params.width=w;
				mJPWheelView.setLayoutParams(params);// 设置宽
			}
		});
	}
	/**
	 * 设置评分数据
	 * */
	public void setData(ArrayList<String> data){
		// A null or empty list leaves the wheel's current data and selection as they were.
		if(data==null||data.isEmpty()){
			return ;
		}
		mJPWheelView.setData(data);
		// The default selection is the last entry, the highest score; with 11 items that is index
		// 10.
		int index = ((data.size()) - 1);
		mJPWheelView.setDefault(index);
	}
	/**
	 * 返回评分在wheel中的位置
	 * */
	public int getSelected(){
		return mJPWheelView.getSelected();
	}
	public String getSelectedText(){
		return mJPWheelView.getSelectedText();
	}
	private void scoreCancel(){
		if(this.isShowing()){
			this.dismiss();
		}
	}
	/**
	 * Hides the keyboard while the edit still has a window token, then switches back from the
	 * count view to the score view.
	 */
	private void majorMissingDataCancel(){
		inputManager.hideSoftInputFromWindow(mMajorMissingDataEdit.getWindowToken(), 0);
		mMajorMissingDataLayout.setVisibility(View.GONE);
		mScoreLayout.setVisibility(View.VISIBLE);
		mMojorMissingLine.setVisibility(View.GONE);
	}
	/**
	 * Focus is requested before showSoftInput because the keyboard attaches to the focused view.
	 */
	private void scoreInputNumer(){
		mScoreLayout.setVisibility(View.GONE);
		mMojorMissingLine.setVisibility(View.VISIBLE);
		mMajorMissingDataLayout.setVisibility(View.VISIBLE);
		mMajorMissingDataEdit.requestFocus();
		inputManager.showSoftInput(mMajorMissingDataEdit, 0);
		if(mIPopupWindowShowOrDisCall!=null){
			mIPopupWindowShowOrDisCall.kcoolSendMsgPopupShow();
		}
	}
	private View.OnClickListener OnScreBtnClikLitener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A view that matches no branch falls through and does nothing.
			if(v==mScoreCancelBt){
				scoreCancel();
			}else if(v==mMajorMissingDataCancelTv){
				majorMissingDataCancel();
			}else if(v==mScoreInputNumer){
				scoreInputNumer();
			}else if(v==mScoreSubmit){
				submit(REQ_TYPE_SCROE);
			}else if(v==mMajorMissingDataBt){
				submit(REQ_TYPE_ZDQSX);
			}else if(v==mScoreDraftTv){
				saveDraft();
			}else if(v==mMajorMissingDraftTv){
				saveMajorMissingData();
			}
		}
	};
	public TaskInfo getInfo() {
		return info;
	}
	/**
	 * info must be non-null and its mGrade must parse as a float, or initScoreRange throws.
	 */
	public void setInfo(TaskInfo info) {
		this.info = info;
		initScoreRange(info.mGrade);
	}
	/***
	 * 初始化分值范围，从0到scoreRange，步长0.5
	 * */ 
	public void initScoreRange(String scoreRange){
		ArrayList<String> list=new ArrayList<String>();
		// Gives two labels per point plus zero: "5" gives 11 labels, "0.0 分" to "5.0 分". The cast
		// truncates, so "4.7" gives 10.4, then 10 labels, and the top label is "4.5 分".
		int len=(int)((Float.valueOf(scoreRange))*2+1);
		String[] grades=new String[len];
		float j=0;
		for (int i = 0; i < len; i++) {
			grades[i]=j+StrScore;
			j+=0.5;
		}
		Collections.addAll(list, grades);
		setData(list);
	}
	/***
	 * @param reqType 请求模式,是评分就指定值,是重大缺失数就指定另一个值,这样我可以在回调中知道
	 * 当前请求的是评分还是重大缺失数
	 * */// 提交当前成绩,封装REQ_REPLY_DIS协议
	public void submit(int reqType){
		// Does nothing at all when the popup is hidden, no task is set, or there is no handler.
		if (this.isShowing()&&info!=null&&mHandler!=null) {
			if(!ActivityUtil.isNetworkAvailable(mContext)){
				Toast.makeText(mContext.getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				return ;
			}
			// The loading dialog is created once and reused; getLoadingDialog exposes it to the
			// reply handler.
			if(mLoadingDialog==null){
				mLoadingDialog=ActivityUtil.ShowDialog(mContext, "提交中…");
			}else{
				mLoadingDialog.show();
			}
			// Recorded before any validation or request, so it holds the latest requested type
			// even if the request is abandoned below.
			mCurrentType=reqType;
			String type="6";//6, 表示评分
			// The wheel's grade is sent for both request types; only the count field differs.
			String grade=this.getSelectedText();
			grade=grade.replace(StrScore, "");// 去除分 字
			String zdqsx="";
			if(reqType==REQ_TYPE_SCROE){
				zdqsx="";// 不传
			}else if(reqType==REQ_TYPE_ZDQSX){
				zdqsx=mMajorMissingDataEdit.getText().toString();
				// With an empty count, the dialog shown above is dismissed again and nothing is
				// sent.
				if(TextUtils.isEmpty(zdqsx)){
					if(mLoadingDialog!=null){
						mLoadingDialog.dismiss();
					}
					Toast.makeText(mContext, "重大缺失数不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			// 构建　ReqReplyDisEvent
			ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(info.mTaskID,mZoneID,
					"", type, "","", grade, zdqsx, "", "N");
			// Carries the node given to setNode, which is null if setNode was never called.
			reqEvt.setTreeNode(node);
			// The request runs on its own thread and its result reaches the app through mHandler.
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}
	/**
	 * 设置节点id
	 * 设置回复时,需要用的
	 * */
	public void setZoneID(String mZoneID) {
		this.mZoneID = mZoneID;
	}
	/**
	 * 设置ZoneName
	 * 保存草稿回复时需要用到
	 * */
	public void setZoneName(String mZoneName) {
		this.mZoneName = mZoneName;
	}
	/**
	 * 返回等待条
	 * */
	public AlertDialog getLoadingDialog() {
		return mLoadingDialog;
	}
	/**
	 * 返回评分要不是重大缺失数
	 * 在handler中使用
	 * */
	public int getCurrentType() {
		return mCurrentType;
	}
	
	/**
	 * 保存评分草稿
	 * */
	private void saveDraft(){
		// The score draft saves only the grade; type 6 matches the "6" that submit sends.
		ReplyInfo replyInfo=Util.getTaskReplyInfo(mContext, mZoneID, mZoneName, info);
		replyInfo.mType=6;// 评分
		replyInfo.mDraftType=2;//草稿中
		setGrade(replyInfo);
		// 保存到草稿本中
		Util.saveDraft(mContext, replyInfo);
		// 更新任务
		updateScoreRecord();
		// The count field is cleared before dismiss, so a reopened popup starts empty.
		clears();
		this.dismiss();
	}
    /**
     * 发送广播，更新任务的评分记录
     */
    public void updateScoreRecord(){
    	 // Receivers must listen for this exact action; the task ID extra needs info to be set.
    	 Intent intent = new Intent("update_score_view");
         intent.putExtra("TASKID", info.mTaskID);
         mContext.sendBroadcast(intent);//发送广播
    }
    /**
     * 重大缺失数草稿箱
     * */
    private void saveMajorMissingData(){
    	ReplyInfo replyInfo=Util.getTaskReplyInfo(mContext, mZoneID, mZoneName, info);
    	String str=mMajorMissingDataEdit.getText().toString();
    	// On empty input the popup stays open so the user can fill in the count.
    	if(TextUtils.isEmpty(str)){
			Toast.makeText(mContext, "重大缺失数不能为空", Toast.LENGTH_SHORT).show();
    	}else{
    		setGrade(replyInfo);
    		replyInfo.mZDQSX=str;// 重大缺失数
    		replyInfo.mType=6;
    		replyInfo.mDraftType=2;//草稿中
    		// 保存到草稿本中
    		Util.saveDraft(mContext, replyInfo);
    		// 更新任务
    		updateScoreRecord();
    		clears();
    		this.dismiss();
    	}
    }
    /**
     * 设置成绩
     * */
    public void setGrade(ReplyInfo info){
    	// Both draft paths use this to strip the suffix, for example "3.5 分" becomes "3.5".
    	String grad=getSelectedText();
    	grad=grad.replace(StrScore, "");
    	info.mGrade=grad;
    }
    /**
     * 设置当前评分回复对应的节点
     * @param   node  评分节点
     * */
	public void setNode(Node node) {
		this.node = node;
	}
	// 提示信息框，窗口显示时设为可见，关闭时设为GONE
	public void setPromptLayout(LinearLayout promptLayout) {
		// promptLayout is optional; the show and dismiss overrides skip it when null.
		this.promptLayout = promptLayout;
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The prompt appears before the popup opens, and the show callback runs 200 ms later on
		// mHandler.
		if(promptLayout!=null){
			promptLayout.setVisibility(View.VISIBLE);
		}
		if(mIPopupWindowShowOrDisCall!=null){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIPopupWindowShowOrDisCall.kcoolSendMsgPopupShow();
				}
			},200);
		}
		super.showAtLocation(parent, gravity, x, y);
	}
	@Override
	public void dismiss() {
		// Runs for cancel, after draft saves and on outside touches; the prompt is hidden and the
		// dismiss callback fires 200 ms later.
		super.dismiss();
		if(promptLayout!=null){
			promptLayout.setVisibility(View.GONE);
		}
		if(mIPopupWindowShowOrDisCall!=null){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIPopupWindowShowOrDisCall.kcoolSendMsgPopupdismiss();
				}
			},200);
		}
	}
	/**
	 * Only the count field is reset; the wheel selection is kept.
	 */
	public void clears(){
		mMajorMissingDataEdit.setText("");
	}
	public void setIPopupWindowShowOrDisCall(
			KcoolSendMsgDialog.IPopupWindowShowOrDisCall mIPopupWindowShowOrDisCall) {
		// Set before showing if the caller needs the show and dismiss notifications;
		// scoreInputNumer also calls its show method directly.
		this.mIPopupWindowShowOrDisCall = mIPopupWindowShowOrDisCall;
	}
	

}
