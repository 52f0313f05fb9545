/*
 * Shows a paged list of rectification items for the id given to setPid, and lets the user reply to
 * an item with text and attached images, toggle praise, change an item's rectification state and
 * assign responsible users. Every network request runs on an HttpThread that reports back to
 * mHandler, which updates msgList and redraws the list. After the view is created, a 100 ms
 * delayed runnable first fills msgList from a cached response in preferences and then requests the
 * first page, showing a loading dialog only when the cache gave nothing. A tap on an item stores
 * its index in praisePosition, and the later response is applied to msgList at that index. A reply
 * posts its text first; on success the queued images are uploaded one at a time, head first, and
 * the new reply is inserted locally through quit only when the queue is empty.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsChoiceActivity;
import com.welmerex.kcool.activity.CMImgsSelectActivity;
import com.welmerex.kcool.activity.KMEditorInspectionActivity;
import com.welmerex.kcool.activity.NewCommentAdapter;
import com.welmerex.kcool.activity.WMDynamicPicCreateAdapter;
import com.welmerex.kcool.dialog.RectificationPeopleDialog;
import com.welmerex.kcool.extend.view.ExtHorizontalScrollView;
import com.welmerex.kcool.extend.view.HorizontalListView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXJAssignCommentList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.ReqSaveOrCancelPraise;
import com.welmerex.kcool.http.event.ReqSaveXjCommentAssign;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.ReqsaveXjZgState;
import com.welmerex.kcool.http.event.RspFindXJTaskCommentListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.RspSaveOrCancelPraise;
import com.welmerex.kcool.http.event.RspSaveXjCommentAssign;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RspsaveXjZgState;
import com.welmerex.kcool.listener.HideFilterButton;
import com.welmerex.kcool.listener.WSItemRefreshRectificationListener;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.XJTaskCommentListInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.MyListView;
import com.welmerex.kcool.view.PullToRefreshView;
import com.welmerex.kcool.view.StatePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 我的整改问题列表
 */
public class MyRectifyFragment extends Fragment {
	
	/**
	 * Set from getActivity in onViewCreated and used by every toast, dialog and request, so
	 * nothing that touches it may run before the view exists.
	 */
	private Context mContext;
	/** 数据为空提醒 */
	private TextView tv_noData;
	
	/**过滤条件*/
	private TextView filter_tv;
	/** consult question list view */
	private ListView mListView;
	/**
	 * Sent with the list, praise and assignment requests and built into the cache key, so setPid
	 * must be called before the delayed first load runs.
	 */
	private String mPid;
	/** list data */
	public List<XJTaskCommentListInfo> msgList;
	/** refresh view */
	private PullToRefreshView mRefreshView;
	/** loading dialog */
	private AlertDialog mLoadingDialog;
	/** 上次更新时间 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/** total record */
	private int mTotalCount = 0;
	/** count record */
	private int mCount = 0;
	
	/** commentid */
	private String commentid;
	/** send comment */
	private Button commentButton;
	private EditText commentEditText;
	/** comment button */
	private ImageButton imageButton;
	/**
	 * Static, so it holds the input layout of whichever instance ran onViewCreated last.
	 */
	public static LinearLayout commentLayout;
	
	/** images list*/
	private List<HashMap<String, Bitmap>> mImagesList;
	/**
	 * Adapter for the horizontal image strip above the input; its delete callback removes entries
	 * from mImagesList.
	 */
	private WMDynamicPicCreateAdapter mImagsAdapter;
	private HorizontalListView mHorizontalListView;
	private ExtHorizontalScrollView mScrollView;
	
	private HideFilterButton hideFilterButton;
	
	/**
	 * Page size sent with both the first-page request and the load-more request.
	 */
	private final String pageSize = "10";
	/** 当前列表是刷新还是加载更多,刷新为true */
	public boolean isRefresh = true;
	
	//  隐藏tip消息
	private final int REQ_HIDENEWMSGTIP_EVENT = -10000;
	/**
	 * autoHideTip posts this code to mHandler five seconds later.
	 */
	private final int REQ_HIDENEWMSGTIPAUTO_EVENT = -10001;
	
	/**
	 * Set true when a reply or upload request starts, and cleared at the top of every message
	 * mHandler handles and in both quit methods.
	 */
	private static boolean isSending = false;
	// 当前操作的列表项位置
	public int praisePosition;
	public String parcommentid = "";
	/**
	 * Copy of the reply text taken at send time. quit uses it to build the local reply after the
	 * upload chain has already emptied mImagesList.
	 */
	private String tempContet = "";
	/**
	 * Copy of the queued images taken at send time, for the same reason as tempContet; quit clears
	 * it after building the local reply.
	 */
	private List<HashMap<String, Bitmap>> tempHashMaps = new ArrayList<HashMap<String, Bitmap>>();
	//模块类型
	private String mXjlxl;
	
	
	/**
	 * Created on the first assignment tap and reused afterwards; SetTaskAssignment reads its mail
	 * flag.
	 */
	RectificationPeopleDialog rectificationPeopleDialog ;	
	//选择过滤类型 参数
	private String taskNames = "";
	public String taskIds = "";
	private String peopleids = "";
	
	// 整改状态
	int state = 0;
	
	public void setPid(String pid) {
		mPid = pid;
		
	}
	
	//延迟100毫秒，准备好其自身布局
	Handler handler = new Handler();
	/**
	 * Runs once, 100 ms after the view is created: it loads the cache first, then asks the network
	 * for fresh data.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			initLocalData();
			// When the cache restored items, the refresh runs without a blocking dialog; otherwise
			// a dialog covers the empty list.
			if(msgList !=null && msgList.size() > 0) {
				initData(false);
			}else {
				initData(true);
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated with a null parent, so the root's layout parameters come from the container the
		// fragment is placed in rather than from the XML.
		View view = inflater.inflate(R.layout.fragment_myrectify,null);
		return  view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();
		
		//  开启广播接收器
		registerBoradcastReceiver();
		tv_noData = (TextView) view.findViewById(R.id.tv_noData);
		imageButton = (ImageButton)view.findViewById(R.id.kcool_vmchat_btn_image);		
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens the image picker with request code 1001; onActivityResult adds whatever it
				// returns to mImagesList.
				Intent intent = new Intent(mContext, CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type", 1);
				startActivityForResult(intent,1001);
			}
		});
		// The image strip starts hidden and is shown only after an image is added.
		mImagesList = new ArrayList<HashMap<String, Bitmap>>();
		mImagsAdapter = new WMDynamicPicCreateAdapter(mContext, mImagesList, R.layout.kcool_layout_view_friends_sendmsg,
				callBack);
		mHorizontalListView = (HorizontalListView)view.findViewById(R.id.hlv_simple_list);
		mScrollView = (ExtHorizontalScrollView)view.findViewById(R.id.hlv_scroll);
		mImagsAdapter.setIsOnClick(false);
		mHorizontalListView.setAdapter(mImagsAdapter);
		mScrollView.setVisibility(View.GONE);
		
		filter_tv = (TextView)view.findViewById(R.id.filter_tv);
		commentLayout = (LinearLayout)view.findViewById(R.id.kcool_vmchat_layout_sendmsg);
		commentEditText = (EditText)view.findViewById(R.id.kcool_vmchat_et_msg);
		commentButton = (Button)view.findViewById(R.id.kcool_vmchat_btn_send);
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (ActivityUtil.isNetworkAvailable(mContext)) {
						isSending = true;
						// Dismisses any dialog that is still showing before the sending dialog
						// replaces it, so only one dialog is referenced at a time.
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}

						mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "发送文字中...");
						mLoadingDialog.setCancelable(false);
						
						String type = "2";
						
						// Keeps the text and images for quit; tempHashMaps gains the current queue
						// and is cleared only in quit(String, List, String).
						tempContet = content;
						tempHashMaps.addAll(mImagesList);

						// The reply goes to the item at praisePosition, which the reply button of
						// a row sets before it opens the input.
						ReqSaveCommentReplyEvent req = new ReqSaveCommentReplyEvent(msgList.get(praisePosition).SEQID, msgList.get(praisePosition).mCommentID, "", type, content);

						HttpThread httpThread = new HttpThread(mHandler, req, mContext);

						httpThread.start();

					} else {
						Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		mListView = (ListView) view.findViewById(R.id.msglist);
		// Pauses image loading while the list is scrolled or flung.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		mRefreshView = (PullToRefreshView) view.findViewById(R.id.mrefreshview);
		mRefreshView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mRefreshView.setOnFooterRefreshListener(mFooterRefreshListener);
		// Must be non-null before the delayed runnable runs, because initLocalData appends to it.
		msgList = new ArrayList<XJTaskCommentListInfo>();
		mListView.setAdapter(friendDynamicMsgAdapter);
		
		// Gives the fragment 100 ms to lay itself out before the first load.
		handler.postDelayed(runnable, 100);
	}
	
	/**
	 * 读取本地列表数据
	 */
	public void initLocalData() {
		// The cache key is a base key, mPid, "M" and the current user id; an empty result means no
		// cache, and nothing is loaded.
		String xjMsgList = ActivityUtil.getPreference(mContext, Global.xjMyQuestionMsgList + mPid + "M"
                + Global.getGlobal(mContext).getUserId(), "");
		if(!TextUtils.isEmpty(xjMsgList) ){
			RspFindXJTaskCommentListEvent rsp = new RspFindXJTaskCommentListEvent();
			rsp.parserResponse(xjMsgList);
			if(rsp != null && rsp.isValidResult()) {
				List<XJTaskCommentListInfo> fmiList = rsp.getCommentInfos();
				
				if(fmiList != null){
					// Appends to msgList rather than replacing it, so it relies on msgList being
					// empty when it runs.
					msgList.addAll(fmiList);
					friendDynamicMsgAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Requests the first page. The empty comment id and date tell the request to start at the top;
	 * without a network, the dialog is dismissed and the pull header is stopped at once.
	 */
	public void initData(boolean isShowDialog) {
	    if(isShowDialog) {
		    mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
	    }
		isRefresh = true;
		
		if(!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			if(mRefreshView != null){
				mRefreshView.onHeaderRefreshComplete("");
			}
		}else{
			ReqFindXJAssignCommentList mEvent = new ReqFindXJAssignCommentList( mPid,"","", pageSize);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}
	/**
	 * Loads the next page, using the last item's comment id and date as the cursor. With an empty
	 * list there is no cursor, so no request is sent.
	 */
	private void getMore() {
		if(!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else{
            if (msgList == null || msgList.size() <= 0) {
                return;
            }
    		isRefresh = false;//加载更多 
    		XJTaskCommentListInfo fmi = msgList.get(msgList.size() - 1);
    		
    		ReqFindXJAssignCommentList mEvent = new ReqFindXJAssignCommentList( mPid,fmi.mCommentID,fmi.mCommentDate, pageSize);
    		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
    		httpThread.start();
		}
	}
	
	/**
	 * Removes the image at order from the strip, and hides the strip when the last image is gone;
	 * order must be a valid index.
	 */
	private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {
		@Override
		public void delete(int order) {
			if (mImagesList.isEmpty()) {
				return;
			}
			mImagesList.remove(order);
			mImagsAdapter.notifyDataSetChanged();
			hideImageList();
		}
	};
	
	/**
	 * Keeps the views of one row, stored as the row view's tag so a recycled row skips its
	 * findViewById calls.
	 */
	private class ViewHolder {
		public TextView tvLeader;
		
		/** content */
		public TextView mContent;
		public TextView kcool_discussdetail_type;
		/** phto */
		public ImageView mUserPhoto;
		/** name*/
		public TextView mUserName;
		/** 时间 */
		public TextView mTime;
		/** list */
		public LinearLayout mImgList;
		public LinearLayout commentlayout;
		private MyListView mCommentListView;
		public LinearLayout ll_state;
		public LinearLayout tv_imlevel;
		
		
		/** 点赞 */	
		public LinearLayout mPraiseDiv;
		public ImageView mPraiseImg;
		public TextView mPraiseCount;
		/** 整改状态 */
		public TextView kcool_discuss_state_tv;

		/**评论 **/
		public LinearLayout divcomment;
		
		/** 附件列表 ***/
		public LinearLayout mFileListView;
		
		
		private TextView mEditordesignate;
		private TextView mEditorInspection;
		
		public  ViewHolder(View view) {
			tvLeader  = (TextView) view.findViewById(R.id.tvLeader);
			mEditordesignate = (TextView) view.findViewById(R.id.editor_designate);
			mEditorInspection = (TextView) view.findViewById(R.id.editor_inspection);
			
			mFileListView  =(LinearLayout)view.findViewById(R.id.mlistview);
			
	        mCommentListView = (MyListView) view.findViewById(R.id.commentlist);
			commentlayout = (LinearLayout)view.findViewById(R.id.commentlayout);
			tv_imlevel = (LinearLayout)view.findViewById(R.id.tv_imlevel);
			mContent = (TextView) view.findViewById(R.id.kcool_discussdetail_content);
			
			ll_state = (LinearLayout)view.findViewById(R.id.ll_state);
			divcomment = (LinearLayout)view.findViewById(R.id.divcomment);
			kcool_discuss_state_tv = (TextView) view.findViewById(R.id.kcool_discuss_state_tv);
			mUserPhoto = (ImageView) view.findViewById(R.id.kcool_discussdetail_userphoto);
			mUserName = (TextView) view.findViewById(R.id.kcool_discussdetail_username);
			mTime = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
			mImgList = (LinearLayout) view.findViewById(R.id.kcool_discussdetail_filelist);
			kcool_discussdetail_type = (TextView) view.findViewById(R.id.kcool_discussdetail_type);
			
			mPraiseDiv = (LinearLayout) view.findViewById(R.id.kcool_discuss_praise_div);
			mPraiseImg = (ImageView) view.findViewById(R.id.kcool_discuss_praise_img);
			mPraiseCount = (TextView) view.findViewById(R.id.kcool_discuss_praise_num);
			
		}

	}

	/** adapter for msg list */
	public BaseAdapter friendDynamicMsgAdapter = new BaseAdapter() {
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,final ViewGroup parent) {
			// Reuses the holder of a recycled row; a new row is inflated and tagged only when
			// convertView is null.
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_fragment_notrectification_item, null);
				
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//设置点击隐藏底部编辑页面
			final StatePopWindow mPop = new StatePopWindow(MyRectifyFragment.this.getActivity());
			// A tap anywhere on the row closes the reply input.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					commentoff();
				}
			});
			
			String content;
			/** get friend message */
			final XJTaskCommentListInfo fmi = msgList.get(position);
			
			// Copy of the item's fields in the form the inspection edit screen expects.
			final CommentInfo commentInfo = new CommentInfo();
			commentInfo.IMPLEVEL = fmi.impLevel;
			commentInfo.mCommentContent = fmi.mCommentContent;
			commentInfo.mCommentDate = fmi.mCommentDate;
			commentInfo.mCommentID = fmi.mCommentID;
			commentInfo.mCreatedBy = fmi.mCreatedBy;
			commentInfo.mFileList = fmi.mFileList;
			commentInfo.ISPROBLEM = fmi.ISPROBLEM;

			
			content = String.format(
					" <font color='#333333' >问题整改负责人：%s</font> ",fmi.ASSIGNUSERNAMES);
			
			viewHolder.tvLeader.setText(Html.fromHtml(content));
			
			
			if(!TextUtils.isEmpty(fmi.ASSIGNUSERNAMES) ){
				viewHolder.tvLeader.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvLeader.setVisibility(View.GONE);
			}
			
			/**检查人：可修改问题*/
			if(fmi.mLimit.equals("true") ){
				viewHolder.mEditorInspection.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mEditorInspection.setVisibility(View.GONE);
			}
			viewHolder.mEditorInspection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, KMEditorInspectionActivity.class);
					// Started with request code 171; onActivityResult reloads the list when the
					// result code is 171 and the "result" extra is 171.
					intent.putExtra("COMMENTINFO" , commentInfo);
					intent.putExtra("data_tag_discuss_id" , mPid);
					intent.putExtra("data_tag_item_id" , fmi.SEQID);
					intent.putExtra("INSPECTION_TYPE", mXjlxl);
					if (fmi!=null) {
						intent.putExtra("Grade", fmi.xjGrade);
					}
					
					startActivityForResult(intent,171);
				}
			});
			/**指定问题整改负责人*/
			if("Y".equals(fmi.ISADMIN) ){
				viewHolder.mEditordesignate.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mEditordesignate.setVisibility(View.GONE);
			}
			viewHolder.mEditordesignate.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					praisePosition = position;
					if(rectificationPeopleDialog==null){
						rectificationPeopleDialog = new RectificationPeopleDialog(MyRectifyFragment.this.getActivity(), mPid,mXjlxl);
					}
	                // The listener is set again on every tap so it captures this row's fmi, even
	                // though the dialog itself is shared.
	                rectificationPeopleDialog.setListener(new RectificationPeopleDialog.OnSelectItemClickListener(){
						
						@Override
						public void onSelect(String userIDs, String names) {
							personForRectificationName = names;
							personForRectificationIds = userIDs;
							SetTaskAssignment(fmi.mCommentID,userIDs);
							
						}
					});
	                rectificationPeopleDialog.show();
				}
			});
						
			
			/** set image */
			ActivityUtil.setImageByUrl(viewHolder.mUserPhoto, fmi.mUserFace);
			/** set name */
			viewHolder.mUserName.setText(fmi.mCreatedBy);
			/** set time */
			viewHolder.mTime.setText(ActivityUtil.parseIntervalDate(mContext, fmi.mCommentDate));
			viewHolder.kcool_discussdetail_type.setText(fmi.taskName);
			/** set content */
			viewHolder.mContent.setText(Html.fromHtml(fmi.mCommentContent));
			// Only an impLevel of "1" (in any case) shows the importance marker.
			if ("1".equalsIgnoreCase(fmi.impLevel)) {
				viewHolder.tv_imlevel.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_imlevel.setVisibility(View.GONE);
			}
			// A zgState of "1" shows the corrected text in black; any other value, null included,
			// shows a confirm prompt in the button colour.
			if ("1".equalsIgnoreCase(fmi.zgState)) {
				viewHolder.kcool_discuss_state_tv.setText(getResources().getString(R.string.corrected));
				viewHolder.kcool_discuss_state_tv.setTextColor(Color.BLACK);
			}else {
				viewHolder.kcool_discuss_state_tv.setText("整改确认?");
				viewHolder.kcool_discuss_state_tv.setTextColor(getResources().getColor(R.color.kcool_color_botton_normal));
			}
			
			/** set file image */
			ArrayList<FileInfo> tempList;
			// At most nine files go to the image grid: a list of 12 passes its first 9 in a new
			// list, while a list of 9 or fewer, or null, is passed as it is.
			if(fmi.mFileList != null && fmi.mFileList.size() > 9){
				tempList = new ArrayList<FileInfo>();
				
				tempList.addAll(fmi.mFileList.subList(0, 9));	
			}else{
				tempList = fmi.mFileList;
			}
			ActivityUtil.updateFileList(mContext, tempList, viewHolder.mImgList, 3);
			String filename = null;
			if (fmi.mFileList == null || fmi.mFileList.size() == 0) {
				viewHolder.mFileListView.setVisibility(View.GONE);
			}else{
			    filename = fmi.mFileList.get(0).mFileName;
				viewHolder.mFileListView.setVisibility(View.VISIBLE);
				// The non-image file list gets the full list, not the nine-file slice.
				ActivityUtil.updateNoImgFileList(fmi.mFileList, viewHolder.mFileListView,mContext, mHandler, true);
			}
			

				/** set praise */
				if (fmi.PRAISEDCOUNT != null && !fmi.PRAISEDCOUNT.equals("") && Integer.parseInt(fmi.PRAISEDCOUNT) > 0) {
					viewHolder.mPraiseCount.setText(fmi.PRAISEDCOUNT);
				}else{
					viewHolder.mPraiseCount.setText("0");
				}
				
				if (fmi.PRAISED != null && fmi.PRAISED.trim().equalsIgnoreCase("Y")) {
					viewHolder.mPraiseImg.setBackgroundResource(R.drawable.praise_xj);
				}
				else {
					viewHolder.mPraiseImg.setBackgroundResource(R.drawable.not_praise_xj);
				}
				
				viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg1) {
						praisePosition = position;
						// Praise is sent only when PRAISED has a value. The local state is flipped
						// first and the request value is computed from the flipped field: N
						// becomes Y locally, and "N" is sent.
						if(fmi.PRAISED != null && !fmi.PRAISED.equals("")) {
							//给赞
							ChangePraisedState("");
							
							ReqSaveOrCancelPraise mEvent = new ReqSaveOrCancelPraise(
									mPid,fmi.mCommentID,"4", fmi.PRAISED.equalsIgnoreCase("Y")? "N" : "Y");
							HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
							httpThread.start();
							
						}
					}
				});
				
				// Maps the chosen label to a state code: not corrected 0, corrected 1, the third
				// label 2. A label that matches none leaves state at its previous value, and that
				// value is sent.
				mPop.setStateOnClick(new StatePopWindow.StateOnClickListener() {
					@Override
					public void onClick(String s) {
						praisePosition = position;
						if (getResources().getString(R.string.notcorrected).equalsIgnoreCase(s)) {
							state = 0;
						}
						if (getResources().getString(R.string.corrected).equalsIgnoreCase(s)) {
							state = 1;
						}
						if (getResources().getString(R.string.totherectification).equalsIgnoreCase(s)) {
							state = 2;
						}
						
						ReqsaveXjZgState mEvent = new ReqsaveXjZgState(state + "",fmi.mCommentID);
						HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
						httpThread.start();
					}

				});

				viewHolder.divcomment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    // Sets the hint and the target item before the input opens; the send
					    // button reads praisePosition.
					    commentEditText.setHint("请输入整改结果 ");
						praisePosition = position;
						commenton(v);
					}
				});
				// Final copy of the holder so the click listener can reach the state text view.
				final ViewHolder holder = viewHolder;
				viewHolder.ll_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPop.showPopupWindow(holder.kcool_discuss_state_tv);
					}
				});
				
				//根据子评论个数控制是否显示
				if(fmi.subCommentList != null && fmi.subCommentList.size() > 0){
					viewHolder.ll_state.setVisibility(View.VISIBLE);
					viewHolder.commentlayout.setVisibility(View.VISIBLE);
					
					// The field is overwritten on every bind, so it refers to the adapter of the
					// row bound last; notify calls through it reach only that row's nested list.
					newCommentAdapter = new NewCommentAdapter(fmi.subCommentList,mContext,fmi.SEQID,MyRectifyFragment.this,mPid);
					viewHolder.mCommentListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
					viewHolder.mCommentListView.setAdapter(newCommentAdapter);
	                
				}else{
					viewHolder.ll_state.setVisibility(View.GONE);
					viewHolder.commentlayout.setVisibility(View.GONE);
				}
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}
		public Object getItem(int position) {
			// Out-of-range positions return null rather than throwing.
			if (msgList == null || position < 0 || position >= msgList.size()) {
				return null;
			}
			return msgList.get(position);
		}
		public int getCount() {	
			return msgList == null ? 0 : msgList.size();
		}
	};
	/** sub comment adapter */
	NewCommentAdapter newCommentAdapter;
	/** 下拉刷新表 listener */
	private PullToRefreshView.OnHeaderRefreshListener mHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Pull-down always reloads the first page behind a dialog.
			initData(true);
		}
	};
	/** 上拉加载 record*/
	private PullToRefreshView.OnFooterRefreshListener mFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Pull-up loads the page after the last item shown.
			getMore();
		}
	};	
	
	
	/** handler 返回信息 */
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		// Created with the looper of the thread that builds the fragment, so responses are handled
		// there; isSending is cleared for every message before the switch.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isSending = false;
			switch (msg.what) {
			 case REQ_HIDENEWMSGTIP_EVENT:
	            try {
	                Thread.sleep(1000);
	            } catch (InterruptedException e) {
	            }

	            break;
			// A saved reply with queued images starts the upload chain with both counters set to
			// the queue size; without images the reply is inserted locally at once. The success
			// toast is shown in both cases.
			case ReqKCoolEvent.REQ_SaveCommentReply_EVENT:
			    if (msg.obj != null && msg.obj instanceof RspSaveCommentReplyEvent) {
                    RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent)msg.obj;
                    if (res != null && res.isValidResult() && res.isSuccess()) {
                        commentEditText.setText("");
                        commentid = res.getCommentId();
                        if (mImagesList.size() > 0) {
                            mTotalCount = mImagesList.size();
                            mCount = mImagesList.size();
                            Log.i("ID", commentid);
                            uploadAttachment(commentid);
                        } else {
                            quit(tempContet,tempHashMaps,commentid);
                        }
                        
                        Toast.makeText(mContext, R.string.kcool_publish_reply_ok, Toast.LENGTH_SHORT).show();  
                        
                    } else {
                        showDiscussErrorDialog();
                    }
                    
                    break;
                }
                break;
			// Each success removes the queue head, the file just sent, and uploads the next. With
			// 2 images, the first upload shows 1 of 2; after it the queue holds 1, mCount becomes
			// 1 and 2 of 2 is shown; after the second the queue is empty and quit runs. A failure
			// offers a retry of the path stored in the request.
			case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:
				if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
					RspUploadFileEvent res = (RspUploadFileEvent)msg.obj;
					if (res != null && res.isValidResult() && res.mIsSuccess) {
						mImagesList.remove(0);
						mImagsAdapter.notifyDataSetChanged();
						hideImageList();
						if (mImagesList != null && mImagesList.size() > 0) {
							mCount = mImagesList.size();
							uploadAttachment(commentid);
						} else {
							quit(tempContet,tempHashMaps,commentid);
							Toast.makeText(mContext, R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();									
						}
					} else {
						showFileErrorDialog(commentid,res.mLocalFilePath);
					}

					break;
				}
				
				break;
				
			// A fetched file only triggers a redraw, so rows pick up whatever the file helper
			// stored.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				// getFileBase -> parse
				// if success
				// update ui
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event)msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						friendDynamicMsgAdapter.notifyDataSetChanged();
					}
				}
					
				break;

			// The dialog is dismissed but the field keeps its reference, so the next call that
			// checks it dismisses it again.
			case ReqKCoolEvent.REQ_findXJAssignCommentList:
			    if(mLoadingDialog != null){
			        mLoadingDialog.dismiss();
		        }
			    if (msg.obj != null && msg.obj instanceof RspFindXJTaskCommentListEvent) {
                    RspFindXJTaskCommentListEvent rsp = (RspFindXJTaskCommentListEvent)msg.obj;
                    if (rsp != null && rsp.isValidResult()) {
                        List<XJTaskCommentListInfo> fmiList = rsp.getCommentInfos();
                        
                        if(fmiList != null){
                            if(fmiList.size() > 0) {
                                if(isRefresh) {
                                    isShowNoDataTv(false);

                                    // A refresh replaces the whole list and caches the raw
                                    // response; a load-more page is appended.
                                    msgList = fmiList;

                                    /** save xml */
                                    ActivityUtil.setPreference(mContext, Global.xjQuestionMsgList + mPid + "M"
                                            + Global.getGlobal(mContext).getUserId(), rsp.getMsgXml());

                                    String latestTime = sf.format(Calendar.getInstance().getTime());
                                    mRefreshView.onHeaderRefreshComplete("最近更新:" + latestTime);

                                    friendDynamicMsgAdapter.notifyDataSetChanged();
                                    if (newCommentAdapter != null) {
                                        newCommentAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    msgList.addAll(fmiList);
                                    friendDynamicMsgAdapter.notifyDataSetChanged();
                                }
                            }else{
                                // An empty first page clears the list and shows the empty hint; an
                                // empty load-more page only shows a no-more-data toast.
                                if(isRefresh){
                                    isShowNoDataTv(true);

                                    /** save xml */
                                    ActivityUtil.setPreference(mContext, Global.xjQuestionMsgList + mPid + "M"
                                            + Global.getGlobal(mContext).getUserId(), rsp.getMsgXml());

                                    //清空集合
                                    if(msgList != null) {
                                        msgList.clear();
                                        friendDynamicMsgAdapter.notifyDataSetChanged();
                                        if (newCommentAdapter != null) {
                                            newCommentAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }else{
                                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else{
                            // A null list is treated like an empty page.
                            if(isRefresh){
                                //清空集合
                                clearList();
                            }else{
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                            if(isRefresh){
                                isShowNoDataTv(true);
                            }
                        }
                    }else{
                        mRefreshView.onHeaderRefreshComplete(mContext.getResources()
                                .getString(R.string.kcool_custlist_load_error));
                        Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    mRefreshView.onHeaderRefreshComplete(mContext.getResources()
                            .getString(R.string.kcool_custlist_load_error));
                    Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
                // Both pull spinners are stopped whatever the outcome, so a failed load never
                // leaves them running.
                mRefreshView.onHeaderRefreshComplete();
                mRefreshView.onFooterRefreshComplete();
                break;
                
            // Success needs no change because the flip was applied before sending; on failure the
            // same toggle runs again and undoes it.
            case ReqKCoolEvent.REQ_saveOrCancelPraise:
                //点赞, 取消点赞
                if (msg.obj != null && msg.obj instanceof RspSaveOrCancelPraise) {
                    RspSaveOrCancelPraise rsp = (RspSaveOrCancelPraise)msg.obj;
                    if (rsp != null && rsp.isValidResult()) {
                        
                    }else{
                        Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
                        ChangePraisedState("");                 
                    }                   
                }else{
                    Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
                    ChangePraisedState("");
                }
                break;
			 // On success the code kept in state is written to the item at praisePosition and the
			 // outer listener is told to refresh.
			 case ReqKCoolEvent.REQ_saveXjZgState_EVENT:
				 if (msg.obj != null && msg.obj instanceof RspsaveXjZgState) {
					 RspsaveXjZgState rsp = (RspsaveXjZgState)msg.obj;
					 if (rsp != null && rsp.isValidResult()) {
						 ChangeXjZgState(state+"");
						 Toast.makeText(getActivity(), "更改成功", Toast.LENGTH_LONG).show();
					 }else{
						 Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT).show();
					 }                   
				 }else{
					 Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT).show();
				 }
				 break;
			 // After a successful assignment the list reloads without a dialog and a refresh
			 // broadcast goes to the activity.
			 case ReqKCoolEvent.REQ_saveXjCommentAssign:
				 	//指定整改负责人
	                if (msg.obj != null && msg.obj instanceof RspSaveXjCommentAssign) {
	                    RspSaveXjCommentAssign res = (RspSaveXjCommentAssign)msg.obj;
	                    if (res != null && res.isValidResult() && res.mISuccess) {
	                    	/**刷新评论列表数据 */
	                    	initData(false);
	                    	toRereshNotify();
	                    	
	                    	Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
	                    }else{
	                    	Toast.makeText(mContext, "修改失败", Toast.LENGTH_LONG).show();
	                    }
	                }
	                break;
			}
		}
	};
	
	/**
	 * Opens the reply input, focuses it, shows the keyboard and hides the outer filter button.
	 * After one second, once the keyboard has settled, it scrolls the list so the tapped view's
	 * bottom, minus 40 dp, lines up with the top of the input.
	 */
	private void commenton(View view) {
		if(commentLayout.getVisibility() == View.GONE) {
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
			if(hideFilterButton !=  null){
				hideFilterButton.isShowButton(false);
			}
		} 
		final int[] location1 = new int[2];
	     view.getLocationInWindow(location1);
	    // Measured now, before the keyboard moves anything. With a view bottom at 1500 px and 40
	    // dp being 120 px, this is 1380; if the input's top is then at 900, the list scrolls by
	    // 480 px.
	    final  int postion1 = location1[1]+view.getMeasuredHeight()- ActivityUtil.dip2px(getActivity(), 40);
	    // 延迟后将列表滚动到被点击项与输入框对齐的位置
	     new Handler().postDelayed(new Runnable(){  
	          @Override  
	          public void run() {  
	        	  int[] location2 = new int[2];
	    	     commentLayout.getLocationInWindow(location2);
	    	     
				int postion2 = postion1-location2[1];
				mListView.smoothScrollBy(postion2,1000);
				System.out.println("location1+location2:"+postion1+","+location2[1]);
	          }  
	     }, 1000); 
	}
	
	/**
	 * Closes the input only when it is visible: it hides the keyboard and shows the filter button
	 * again.
	 */
	private void commentoff() {
		if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
			}
			if(hideFilterButton !=  null){
				hideFilterButton.isShowButton(true);
			}
		}		
	}
	
	/**
	 * An empty argument toggles the item at praisePosition and moves the count by one. A "Y" or
	 * "N" argument that already matches does nothing; otherwise the item ends equal to the
	 * argument: for "Y" on an "N" item, praised is set to "N" and then flipped to "Y", and the
	 * count goes up. A count of "0" can drop to -1, which the row shows as "0".
	 */
	public void ChangePraisedState(String isPraised) {
		if(msgList!=null && msgList.size()>0) {
			String praised = msgList.get(praisePosition).PRAISED;
			if(isPraised !=null && !isPraised.equals("")) {
				if(isPraised.equals(praised)) {
					return;
				} else {
					if(isPraised.equalsIgnoreCase("Y")) praised = "N";
					else praised = "Y";
				}
			}
		
			String count = msgList.get(praisePosition).PRAISEDCOUNT;
			if(count == null || count.equals("")) 
				count = "0";
			msgList.get(praisePosition).PRAISED = praised.equalsIgnoreCase("Y") ? "N" : "Y";
			if(msgList.get(praisePosition).PRAISED.equalsIgnoreCase("Y") )
				msgList.get(praisePosition).PRAISEDCOUNT = (Integer.parseInt(count) + 1) + "";
			else
				msgList.get(praisePosition).PRAISEDCOUNT = (Integer.parseInt(count) - 1) + "";
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}else {
			return;
		}
	}
	/**
	 * An empty newState only redraws; in both cases the outer listener is given the stored filter
	 * values. An empty list is ignored.
	 */
	public void ChangeXjZgState(String newState) {
		if(msgList!=null && msgList.size()>0) {
			if (!TextUtils.isEmpty(newState)) {
				msgList.get(praisePosition).zgState = newState;
			}        
			friendDynamicMsgAdapter.notifyDataSetChanged();
			if (rectificationListener != null) {
				rectificationListener.reFresh(taskNames,taskIds,peopleids);
			}
		}else {
			return;
		}
	}
	
	/**
	 * 自动隐藏提示信息
	 */
	public void autoHideTip(){
	    mHandler.sendEmptyMessageDelayed(REQ_HIDENEWMSGTIPAUTO_EVENT, 5000);
	}

	/**
	 * Shows the filter label only when at least one of the three values is set, stores all three
	 * and reloads the first page, with a dialog when isShow is true.
	 */
	public void setFilterData(String mTaskNames,String mTaskIds,boolean isShow,String mPeopleIds) {
    	//在此初始化数据
    	
    	if(TextUtils.isEmpty(mTaskNames) && TextUtils.isEmpty(mTaskIds) && TextUtils.isEmpty(mPeopleIds)) {
    		filter_tv.setVisibility(View.GONE);
    	} else {
    		filter_tv.setVisibility(View.VISIBLE);
    		filter_tv.setText("筛选条件：" + mTaskNames);
    	}
    	taskNames = mTaskNames;
    	taskIds = mTaskIds;
    	peopleids = mPeopleIds;
    	initData(isShow);
    }
	
	
	//  开启广播接收器
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROASTCAST_REFRESH_DISCUSSLIST");
		myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * Removes the image at the broadcast position from the queue; a missing extra means index 0,
	 * and an out-of-range index is ignored, but the strip is still redrawn.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
    		if("GALLERY_RECEIVED_ACTION".equals(intent.getAction())){
    			if(intent != null){
    				int position = intent.getIntExtra("position", 0);
    				if(mImagesList != null && position >= 0 && position < mImagesList.size()){
    					mImagesList.remove(position);
    				}
    				mImagsAdapter.notifyDataSetChanged();
    				hideImageList();
    			}
    		}
			
		}
	};
	/**
	 * The receiver is unregistered once and then nulled, and the pending first-load runnable is
	 * removed so it cannot run after destroy.
	 */
	@Override
	public void onDestroy() {
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Handles the picker result: a non-zero button code with one file path adds that image,
		// and an empty path pulls the whole selection from CMImgsChoiceActivity. The keyboard is
		// shown again so the user can go on typing.
		if (Activity.RESULT_OK == resultCode && 1001 == requestCode && data != null) {
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
			int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
			
			if (whichButtom != 0) {
				String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
				if (!TextUtils.isEmpty(filePath)) {
					HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
					map.put(filePath, null);
					mImagesList.add(map);
					
					if (mScrollView.getVisibility() == View.GONE) {
						mScrollView.setVisibility(View.VISIBLE);
					}
					mImagsAdapter.notifyDataSetChanged();
					hideImageList();
				} else {
					if (mScrollView.getVisibility() == View.GONE) {
						mScrollView.setVisibility(View.VISIBLE);
					}
					List<HashMap<String, Bitmap>> files = CMImgsChoiceActivity.getmImageFiles();
					setmImageFiles(files);
				}
			}
		}
		
		// Result code 171 with a "result" of 171 from the edit screen reloads the list behind a
		// dialog; data must be non-null here.
		if (resultCode == 171) {  
			int ret = data.getIntExtra("result", 0);  
			if(ret == 171){
				initData(true);
			}
		}
	}
	
	/**
	 * Appends the chosen images to the queue; files must not be null, since addAll rejects null.
	 */
	public void setmImageFiles(List<HashMap<String, Bitmap>> files) {
		mImagesList.addAll(files);
		mImagsAdapter.notifyDataSetChanged();
		hideImageList();
	}
	
	/**
	 * Ends a successful send: it builds the reply locally from the saved text, the current user
	 * name and the saved images, and puts it first in the item's reply list instead of reloading.
	 * It then clears the saved copies and closes the input.
	 */
	private void quit(String content, List<HashMap<String, Bitmap>> maps, String commentid) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		
		
		CommentInfo commentInfo = new CommentInfo(); 
		commentInfo.mCommentContent = content;
		commentInfo.mCommentID = commentid;
		commentInfo.mCreatedBy  = Global.getGlobal(mContext).getUserName();
		Log.i("name", commentInfo.CONTENT + "");
		if(maps != null && maps.size() > 0) {
			Log.i("map", zuZhuang(maps).size() + "");
			commentInfo.mFileList.addAll(zuZhuang(maps));
		}
		
		// The item at praisePosition must already have a non-null reply list.
		msgList.get(praisePosition).subCommentList.add(0, commentInfo);
		if (newCommentAdapter != null && friendDynamicMsgAdapter != null) {
			Log.i("size", msgList.get(praisePosition).subCommentList.get(0).mFileList.size() + "");
			friendDynamicMsgAdapter.notifyDataSetChanged();
			newCommentAdapter.notifyDataSetChanged();
		}
		tempContet = "";
		tempHashMaps.clear();
		isSending = false;
		commentoff();
	}
	
	
	/**
	 * Turns every key of every map into a local jpg entry whose path and condensed path are both
	 * that key; the bitmaps are not used.
	 */
	private ArrayList<FileInfo> zuZhuang(List<HashMap<String, Bitmap>> maps) {
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		FileInfo fileInfo = null;
		for (HashMap<String, Bitmap> hashMap : maps) {
			for (Map.Entry<String, Bitmap> entry : hashMap.entrySet()) {
				System.out.println("key = " + entry.getKey() + " and value = " + entry.getValue());
				fileInfo = new FileInfo();
				fileInfo.isLocal = true;
				fileInfo.mFileExt = "jpg";
				fileInfo.mFilePath = entry.getKey();
				fileInfo.mFileCondensePath = entry.getKey();
				fileInfos.add(fileInfo);
			}
		}
		return fileInfos;
	}

	/**
	 * Cancel path after a failed send or upload: the list is reloaded from the server instead of
	 * adding the reply locally.
	 */
	private void quit() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		
		initData(false);
		
		isSending = false;
		commentoff();
	}
	
	/**
	 * Uploads each key of the queue head; maps made in this class hold one path, so one request is
	 * sent per call.
	 */
	private void uploadAttachment(String disID) {
		
		System.out.println("private void uploadAttachment(String disID)---->" + disID);
		
		if (mImagesList.size() > 0) {
			Set<String> set = mImagesList.get(0).keySet();
			for(String s : set) {
				uploadAttachment(disID, s);
			}
		}
	}
	/**
	 * A path that no longer exists sends no request and offers retry or cancel. A file that fails to compress is
	 * sent with empty content and length "0".
	 */
	private void uploadAttachment(String disID ,String filePath) {

		File upload = new File(filePath);
		if (upload != null && upload.exists()) {
			String fileBase64 = "";		
		
			// Compression returning null leaves the content empty.
			byte[] convert = ActivityUtil
					.compressBitmapFile(filePath);
			if (convert != null) {
				fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
			}
			
			String type = "2";
			// Without a network the retry dialog is offered for the same id and path.
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				showFileErrorDialog(disID, filePath);
			} else {
				isSending = true;
				String msg = "发送图片中...（" + (mTotalCount - mCount + 1) + "/"
						+ mTotalCount + "）";
				// When a dialog already exists, only its text is changed, so the progress updates
				// in place across the chain.
				if (mLoadingDialog != null) {
					TextView textView = (TextView) mLoadingDialog
							.findViewById(R.id.kcool_dialog_text);
					textView.setText(msg);
				} else {
					mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext,
							msg);
					mLoadingDialog.setCancelable(false);
					
				}
				
				// The length sent is the length of the Base64 string, not the file's byte count;
				// with DEFAULT flags, 3 bytes encode to 4 characters plus a newline, so "5" is
				// sent.
				ReqUploadFileEvent request = new ReqUploadFileEvent("",upload.getName(), fileBase64,type,disID,String.valueOf(fileBase64.length()) );
				// The response carries this path back, so a failure can offer a retry of exactly
				// this file.
				request.setLocalFilePath(filePath);
				
				HttpThread httpThread = new HttpThread(mHandler, request, mContext);
				
				httpThread.start();
			}
		} else {
			showFileErrorDialog(disID, filePath);
		}
	}
	
	//  消息发送错误提示对话框
	@SuppressWarnings("deprecation")
	private void showDiscussErrorDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(
				getResources().getString(
						R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						imageButton.performClick(); // 再次点击附件按钮
					}
				});
		builder.setNegativeButton(
						getResources().getString(
								R.string.kcool_publish_error_cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								quit();
							}
						});
		builder.create();
		builder.show();
	}
	
	/**
	 * Retry sends the same path again under the same id. Cancel reloads the list and leaves any
	 * images still in the queue.
	 */
	private void showFileErrorDialog(final String id, final String path) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				mContext);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(
				getResources().getString(
						R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						uploadAttachment(id, path);
					}
				});
		builder.setNegativeButton(
						getResources().getString(
								R.string.kcool_publish_error_cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								quit();
							}
						});
		builder.create();
		builder.show();
	}
	
	/**
	 * Replaces the reply list of the item at praisePosition. A null list changes nothing but still
	 * redraws, and an index past the end returns without a redraw.
	 */
	public void changeCommentList(ArrayList<CommentInfo>list){
		if(msgList!=null && msgList.size()>praisePosition ){
			if(list != null ){
				msgList.get(praisePosition).subCommentList = list;
			}
		}else{
			return ;
		}
		friendDynamicMsgAdapter.notifyDataSetChanged();
		if (newCommentAdapter != null) {
			newCommentAdapter.notifyDataSetChanged();
		}
	}
	
	//清空集合
	private void clearList() {
		if(msgList != null && msgList.size() > 0) {
			msgList.clear();
			friendDynamicMsgAdapter.notifyDataSetChanged();
			if (newCommentAdapter != null) {
				newCommentAdapter.notifyDataSetChanged();
			}
		}
	}
	private WSItemRefreshRectificationListener rectificationListener ;
	
	/**
	 * The listener is told to refresh after every successful state change.
	 */
	public void setrectiFicationListener(WSItemRefreshRectificationListener  rectificationListener){
		this.rectificationListener = rectificationListener;
	}
	
	private void isShowNoDataTv(boolean ishow) {
		if (ishow) {
			tv_noData.setVisibility(View.VISIBLE);
		} else {
			tv_noData.setVisibility(View.GONE);
		}
	}
	

	
	private String personForRectificationName="";
	private String personForRectificationIds="";

	
	
	public void isShowFilterButton(HideFilterButton hideFilterButton) {
		this.hideFilterButton = hideFilterButton;
	}
	
	/**
	 * Only hides the strip when the queue is empty; showing it is left to the callers that add
	 * images.
	 */
	private void hideImageList() {
		if(mImagesList != null && mImagesList.size() == 0){
			mScrollView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The mail flag comes from the dialog when it exists and is "N" otherwise; without a network
	 * nothing is sent.
	 */
	private void SetTaskAssignment(String commentId,String assignUserIds) {
		
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			String sendMail;
			if(rectificationPeopleDialog==null){
				sendMail="N";
			}else{
			    sendMail = rectificationPeopleDialog.getIsMail();
			}
			ReqSaveXjCommentAssign mEvent = new ReqSaveXjCommentAssign(mPid, commentId, assignUserIds, sendMail);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}
	
	/**
	 * Broadcasts a refresh action to the host activity after an assignment.
	 */
	private void toRereshNotify() {
		Intent i = new Intent("REFRESH_RECEIVED_ACTION");
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onDestroyView() {
		// Unless the activity is finishing, the fragment removes itself from the activity's
		// fragment manager; commitAllowingStateLoss lets this run even after the state has been
		// saved.
		if (!getActivity().isFinishing()) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	public void setmXjlxl(String mXjlxl) {
		this.mXjlxl = mXjlxl;
	}
	
}
