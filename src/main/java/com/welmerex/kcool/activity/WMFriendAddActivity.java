/*
 * Searches colleagues by keyword and shows paged results in two lists, a local list and a main
 * list, opening a detail screen when a row is tapped. A search click resets to page one and calls
 * initData, which sends the request on an HttpThread. Replies arrive in mHandler, which replaces
 * the lists on page one or appends on later pages, then hides the loading dialog. Reaching the
 * bottom of the scroll view bumps pageNum and asks for the next page, with isScrool holding back
 * further page requests until a reply is handled. addFriend sends a friend request, guarded by
 * addFlag until its reply.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.adapter.AddFriendAdapter;
import com.welmerex.kcool.extend.view.ScrollBottomScrollView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSendAddFriendApplyEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.RspSendAddFriendApplyEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.ClearEditText;
import com.welmerex.kcool.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class WMFriendAddActivity extends MyBaseActivity2 {
	private Context mContext = this;
	/**
	 * Main results. A page-one reply replaces this reference with the reply list, so the adapter
	 * is re-pointed with setData after every list reply.
	 */
	private List<MemberInfo> mList = new ArrayList<MemberInfo>();
	/**
	 * Local results, only ever taken from a page-one reply.
	 */
	private List<MemberInfo> mLocalList = new ArrayList<MemberInfo>();
	private ClearEditText ExtSearch;
	private NoScrollListView mLocalListview,mListView;
	private LinearLayout lllocal;
	private AddFriendAdapter addFriendAdapter,addLocalFriendAdapter;
	private AlertDialog mLoadingDialog;
	private TextView noData,noLocalData;
	private LinearLayout mlocal_layout;
	private LinearLayout hr_layout;
	private ScrollBottomScrollView mScrollView;
	private View mFooterView;
	private int pageNum = 1;// 启动的时候默认为1
	
	/**
	 * From the "only" extra; when true the local section starts hidden, though a page-one reply
	 * with local results shows it again.
	 */
	private boolean hide=false;
    /**
     * Paging gate. It is cleared when a page request is scheduled and set again 100 ms after a
     * list reply is handled, so repeated bottom events send one request.
     */
    private boolean isScrool=true;
    /**
     * From the SKIP_TYPE extra; 1 opens BookUserCommentActivity on tap and keeps the local and
     * divider sections hidden, any other value opens MyFindUserInfoActivity.
     */
    private int skipType = 0 ;
    private View line_two;
    /**
     * Captured only on search click and reused by every page request, so paging follows the last
     * search, not the current text in the box.
     */
    private String keyWord="";
    TextView search;
    /**
     * True while a friend request is in flight; the handler clears it when the send-apply reply
     * arrives.
     */
    private boolean addFlag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friendadd);
		skipType = getIntent().getIntExtra("SKIP_TYPE", 0);
		this.setIsbtFunVisibility(View.GONE);
		this.setIsIvFunVisibility(View.INVISIBLE);
		hide = this.getIntent().getBooleanExtra("only", false);
		this.ExtSearch=(ClearEditText)this.findViewById(R.id.kcool_layout_knosearchKey);
		search = (TextView)findViewById(R.id.searchHint);
		search.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				keyWord=ExtSearch.getText().toString();
				// An empty box does nothing, so the previous results stay.
				if ( keyWord.length() != 0) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
				    imm.hideSoftInputFromWindow(ExtSearch.getWindowToken(), 0);
					// The dialog exists only after a first loading initData; before that, initData
					// creates it.
					if (mLoadingDialog != null) {
						mLoadingDialog.show();
					}
					// The handler reads this field to choose between replacing and appending, so
					// it must be reset before the request goes out.
					pageNum=1;
					if(mLocalList!=null||mList!=null){
						mLocalList.clear();
						mList.clear();
						addFriendAdapter.setData(mList);
						addLocalFriendAdapter.setData(mLocalList);
						addFriendAdapter.notifyDataSetChanged();
						addLocalFriendAdapter.notifyDataSetChanged();
					}
					mFooterView.setVisibility(View.GONE);
					initData("1",true);
				}
			}
		});
		this.mLocalListview = (NoScrollListView) findViewById(R.id.mlocallist);
		this.mLocalListview.setOnItemClickListener(mItemLocalClickListener);
		lllocal = (LinearLayout)findViewById(R.id.lllocal);
		if(hide){
			lllocal.setVisibility(View.GONE);
		}else{
			lllocal.setVisibility(View.VISIBLE);
		}
		noLocalData = (TextView)findViewById(R.id.noLocalData);
		
		this.addLocalFriendAdapter = new AddFriendAdapter(this,this.mLocalList,skipType);
		this.mLocalListview.setAdapter(addLocalFriendAdapter);
		
		
		this.mListView = (NoScrollListView) findViewById(R.id.mlist);
		this.mListView.setOnItemClickListener(mItemClickListener);
		noData = (TextView)findViewById(R.id.noData);
		
		mList = new ArrayList<MemberInfo>();
		this.addFriendAdapter = new AddFriendAdapter(this,this.mList,skipType);
		this.mListView.setAdapter(addFriendAdapter);
		
		line_two = findViewById(R.id.line_two);
		mlocal_layout = (LinearLayout)findViewById(R.id.mlocal_layout);
		hr_layout = (LinearLayout)findViewById(R.id.hr_layout);
		
		mScrollView = (ScrollBottomScrollView)findViewById(R.id.scooll_view);
		mFooterView = findViewById(R.id.footer_view);
		
		// Registers bottom-scroll paging and starts the footer invisible.
		setScrollViewChange();
		// Both branches hide the local and divider sections; only a list reply shows them.
		if(skipType==1){
			this.setLeftBtnText("搜索TA的评论");
			mlocal_layout.setVisibility(View.GONE);
			hr_layout.setVisibility(View.GONE);
			
		}else{
			this.setLeftBtnText("搜索同事");
			mlocal_layout.setVisibility(View.GONE);
			hr_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * The String parameter shadows the pageNum field and is sent as given. Searches pass isLoad
	 * true to show the dialog; paging passes false and relies on the footer.
	 */
	private void initData(String pageNum,boolean isLoad) {
		noData.setVisibility(View.GONE);
		noLocalData.setVisibility(View.GONE);
		if(isLoad){
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialogWithText(
						mContext, "努力查找中...");
			} else {
				mLoadingDialog.show();
			}
		}
		ReqGetUserListForAddFriendsEvent mEvent = new ReqGetUserListForAddFriendsEvent(keyWord,"",pageNum);
		HttpThread httpThread = new HttpThread(mHandler, mEvent,
				mContext);
		httpThread.start();
	}
	/**
	 * 好友邀请
	 * @param otherUserId
	 * @param applyRemark
	 */
	public void addFriend(String otherUserId,String applyRemark){
		// A second call while a request is pending is ignored, not queued.
		if(addFlag)
			return ;
		addFlag=true;
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		} else {
			mLoadingDialog = WMActivity.ShowDialog(mContext);
		}
		ReqSendAddFriendApplyEvent mEvent = new ReqSendAddFriendApplyEvent(otherUserId,applyRemark);
		HttpThread httpThread = new HttpThread(mHandler, mEvent,
				mContext);
		httpThread.start();
	}
	private OnItemClickListener mItemLocalClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index straight into mLocalList, which matches the rows because the adapter
			// is given the same list after each reply.
			MemberInfo info = mLocalList.get(position);
			startUserActivity(info);
		}
	};
	/**
	 * 弹出详情界面
	 * @param info
	 */
	private void startUserActivity(MemberInfo info){
		Intent intent = null;
		// Only skipType 1 goes to the comment screen; the user ID goes out under the "friendId"
		// extra either way.
		if(skipType==1){
			intent = new Intent(mContext,BookUserCommentActivity.class);
		}else{
			intent  = new Intent(mContext,MyFindUserInfoActivity.class);
		}
	   
		intent.putExtra("friendId", info.mUserID);
		startActivity(intent);
	}
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MemberInfo info = mList.get(position);
			startUserActivity(info);
		}
	};
	
	/**
	 * Runs on the thread that built the activity, so it may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_sendAddFriendApply_EVENT:
				if (null != msg.obj
						&& msg.obj instanceof RspSendAddFriendApplyEvent) {
					RspSendAddFriendApplyEvent rsp = (RspSendAddFriendApplyEvent) msg.obj;
					if (null!=rsp&&null!=rsp.getReturnCode()&&rsp.getReturnCode().equals("success")) {
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				// Cleared even when the reply object is missing or of another type, so a bad reply
				// cannot block later requests.
				addFlag=false;
				break;
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (null != msg.obj
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (null != rsp && rsp.isValidResult()) {
						
						addFriendAdapter.notifyDataSetChanged();
						addLocalFriendAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT:
				if (null != msg.obj
						&& msg.obj instanceof RspGetUserListForAddFriendsEvent) {
					RspGetUserListForAddFriendsEvent rsp = (RspGetUserListForAddFriendsEvent) msg.obj;
					if (null!=rsp&&rsp.isValidResult()) {
						//添加数据
						List<MemberInfo> list = rsp.getMemberInfos();
						List<MemberInfo> localList = rsp.getLocalmemberInfos();
						// The pageNum field, not the value the request was sent with, decides
						// between first page and later page.
						if(pageNum==1){//首次进入
							if(null==list||list.size()==0){
								hr_layout.setVisibility(View.GONE);
							}else{
								mList = list;
								noData.setVisibility(View.GONE);
								hr_layout.setVisibility(View.VISIBLE);
							}
							if(localList!=null&&localList.size()!=0){
								noLocalData.setVisibility(View.GONE);
								mLocalList = localList;
								lllocal.setVisibility(View.VISIBLE);
								mlocal_layout.setVisibility(View.VISIBLE);
							}else{
								mlocal_layout.setVisibility(View.GONE);
							}

							// With nothing in either list, the empty view is stretched to fill the
							// space below the header.
							if( (list==null||list.size()==0)&&(localList==null||localList.size()==0)){
								noData.setVisibility(View.VISIBLE);
								int h =setLinesGone();
								android.view.ViewGroup.LayoutParams params = noData.getLayoutParams();
								// For example, screen 1920, search bar 150, dividers 4 and title
								// bar 120 give 1920 - (300 - 4) - 120 = 1504 pixels.
								params.height = ActivityUtil.getScreenHeight(mContext)-(findViewById(R.id.kcool_layout_rl).getMeasuredHeight()*2-h)-findViewById(R.id.rlTitleBar).getMeasuredHeight();
								noData.setLayoutParams(params);
							}else{
								noData.setVisibility(View.GONE);
							}
						}else{//滑动
							if(null==list||list.size()==0){
								Toast.makeText(mContext, "暂无更多数据", Toast.LENGTH_SHORT).show();
								// Rolls back the page that came back empty; from 3 it goes back to
								// 2, so the next bottom scroll asks for page 3 again.
								pageNum--;
							}else{
								noData.setVisibility(View.GONE);
								//数据添加
								mList.addAll(list);
								addFriendAdapter.notifyDataSetChanged();
							}
						}
						Log.d("devtag", "mList.size="+mList.size()+"     mLocalList.size="+mLocalList.size());
						//通知list数据改变
						addFriendAdapter.setData(mList);
						addLocalFriendAdapter.setData(mLocalList);
						addFriendAdapter.notifyDataSetChanged();
						addLocalFriendAdapter.notifyDataSetChanged();
					}else{
						// A failed page is rolled back so it is retried on the next scroll; page
						// one is never decremented.
						if(pageNum>1){
							pageNum--;
						}
						setNoDataHeight();
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					if(pageNum>1){
						pageNum--;
					}
					noLocalData.setVisibility(View.GONE);
					setNoDataHeight();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				mFooterView.setVisibility(View.GONE);
				// The delay keeps a bottom event fired by the relayout from paging again at once.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isScrool=true;
						
					}
				}, 100);
				// Skip type 1 never shows the local or divider sections, whatever the reply held.
				if(skipType==1){
					mlocal_layout.setVisibility(View.GONE);
					hr_layout.setVisibility(View.GONE);
					line_two.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			// Runs for every message, including unknown ones, so no reply leaves the dialog up.
			if (null != mLoadingDialog) {
				mLoadingDialog.hide();
			}
		}
	};
	/**
	 * Shows the empty view at the same computed height as the page-one empty case in the handler.
	 */
	private void setNoDataHeight(){
		noData.setVisibility(View.VISIBLE);
		int h =setLinesGone();
		android.view.ViewGroup.LayoutParams params = noData.getLayoutParams();
		params.height = ActivityUtil.getScreenHeight(mContext)-(findViewById(R.id.kcool_layout_rl).getMeasuredHeight()*2-h)-findViewById(R.id.rlTitleBar).getMeasuredHeight();
		noData.setLayoutParams(params);
	}
	/**
	 * Adds up the measured heights of the four divider views before hiding them and returns that
	 * sum, which the height formula adds back.
	 */
	private int setLinesGone(){
		int h=0;
		View line1 = findViewById(R.id.line_zero);
		View line2 = findViewById(R.id.line_one);
		View line3 = findViewById(R.id.line_two);
		View line4 = findViewById(R.id.line_three);
		h+=line1.getMeasuredHeight();
		h+=line2.getMeasuredHeight();
		h+=line3.getMeasuredHeight();
		h+=line4.getMeasuredHeight();
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
		return h;
	}
	private void setScrollViewChange() {

		mScrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				 // Only one page request is scheduled until the handler re-enables the gate.
				 if(isScrool){
					 pageNum=pageNum+1;
					 // pageNum is read when the delayed task runs, not when it is posted.
					 mFooterView.postDelayed(new Runnable() {

						 @Override
						 public void run() {
							 initData(String.valueOf(pageNum),false);
						 }
					 }, 100);
					 isScrool=false;

				 }
			}
			@Override
			public void onScrollBar() {
				// Shows the loading footer while the user scrolls; the handler and search hide it
				// again.
				if (mFooterView.getVisibility() != View.VISIBLE) {
					mFooterView.setVisibility(View.VISIBLE);
				}
			}
		});
		mFooterView.setVisibility(View.INVISIBLE);
	}
	
	
}
