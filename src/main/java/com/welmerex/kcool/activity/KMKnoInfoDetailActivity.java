/*
 * Shows one knowledge item as a header (title, creators, publisher, publish date, summary,
 * attachments) above a pull-to-refresh list of its comments, with comment posting and per-comment
 * praise toggling. onCreate builds the views, optionally replays cached JSON from
 * SharedPreferences, then starts two HttpThreads, one for the detail and one for the first comment
 * page. Both cached and live responses arrive as Messages on mHandler, keyed by msg.what, so they
 * share one rendering path. The flag field tells that handler whether a response belongs to a full
 * refresh (replace the list and rewrite the cache) or a footer page load (append). Praise changes
 * are applied locally first and toggled back if the server call fails.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetKnoCommentListEvent;
import com.welmerex.kcool.http.event.ReqGetKnoDetailEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveOrCancelKnoPraise;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetKnoCommentListEvent;
import com.welmerex.kcool.http.event.RspGetKnoDetailEvent;
import com.welmerex.kcool.http.event.RspSaveKnoCommentEvent;
import com.welmerex.kcool.http.event.RspSaveOrCancelKnoPraise;
import com.welmerex.kcool.model.Affix;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.KnoType;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.SubListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class KMKnoInfoDetailActivity extends MyBaseActivity2 implements
		View.OnClickListener{

	/**
	 * KnoType entries of type "0" gathered from detail responses; cleared only when a full refresh
	 * response arrives.
	 */
	private ArrayList<KnoType> affixlist = new ArrayList<KnoType>();
	/**
	 * Every Affix from the type "0" entries, accumulated across responses; this is the full
	 * attachment set that affixList is refilled from.
	 */
	private ArrayList<Affix> mAffixList = new ArrayList<Affix>();
	private KMKnoInfoAffixListAdapter mAffixAdapter = null;
	TextView moresummarHint,moreknoHint,cancelknoHint, knonameTxt,knocreatersTxt,knopublisherTxt,publisherpdateTxt;
	private Context mContext;
	private String mKnoName = "";
	private String mKnoId = "";
	private TextView mSummarText,tv_counts;
	SubListView affixlistview;
	private View mHeadView;
	
	/**
	 * Backing list handed to mAffixAdapter in initView, so it is cleared and refilled in place
	 * rather than reassigned.
	 */
	private ArrayList<Affix> affixList = new ArrayList<Affix>();
	private CTRefreshListView mKnoCommentList; 
	private KMNewCommentListAdapter mKnoCommentListAdapter;
	/**
	 * Page size sent with every comment request, both first page and footer loads.
	 */
	private int mSize = 20;
	/**
	 * Shared with KMNewCommentListAdapter; getMoreComment uses its last element as the paging
	 * cursor, and new comments are inserted at index 0.
	 */
	private ArrayList<CommentInfo> mCommentInfos = new ArrayList<CommentInfo>();
	private RelativeLayout commentLayout;
	private EditText commentEditText;
	private Button commentButton;
	/**
	 * True after startRefresh issues requests, false after getMoreComment does; decides whether
	 * responses clear lists and write the cache or simply append.
	 */
	private boolean flag = false;
	private SimpleDateFormat sf ;
	/**
	 * Index of the comment whose praise was last toggled, kept so a failed praise request can
	 * toggle that same row back.
	 */
	private int mPosition = -1;
	public AlertDialog mLoadingDialog;
    private SharedPreferences mSp;
    /**
     * Cache key prefix; the stored key appends the knowledge id and user id, so each user and item
     * pair gets its own cached JSON.
     */
    private final  String findKnoCommentByKnoId_cacheKey = "KMKnoInfoDetailActivity_findKnoCommentByKnoId";
    private final  String findKnoInfoWithHtmlById_cacheKey = "KMKnoInfoDetailActivity_KMKnoInfoDetailActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.welmerex.kcool.R.layout.kcool_layout_activity_knowledgedetail_main);
		
		mContext = this;
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		 
		// The "KnoId" extra drives both requests and the cache keys.
		mKnoId = getIntent().getStringExtra("KnoId");
		mSp = getSharedPreferences("KMKnoInfoDetailActivity", MODE_PRIVATE);
		// initView must run first: it inflates mHeadView and finds the comment input views that
		// initCommentData attaches and hands to the adapter.
		initView();
		initCommentData();
		// Passing true replays cached data before going to the network.
		startRefresh(true);
		IntentFilter filter = new IntentFilter("MESSAGE_RECEIVED_ACTION_5");
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isFinishing()){
				System.out.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
				if ("MESSAGE_RECEIVED_ACTION_5".equals(intent.getAction()) 
						&& intent != null) {
					// A matching broadcast does a network-only refresh, skipping the cache replay.
					KMKnoInfoDetailActivity.this.startRefresh(false);
				}
			}
		}
	};
	
	
	private void initCommentData() {
		mKnoCommentList = (CTRefreshListView)findViewById(com.welmerex.kcool.R.id.comment_listview);
		// The inflated detail header scrolls as the first row of the comment list.
		mKnoCommentList.addHeaderView(mHeadView);
		mKnoCommentList.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
				
			}
		});
		mKnoCommentList.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				getMoreComment();
			}
		});
		mKnoCommentListAdapter = new KMNewCommentListAdapter(
				this, mCommentInfos, mKnoCommentList);
		mKnoCommentListAdapter.setKnoId(mKnoId);
		mKnoCommentListAdapter.setSendlayout(commentLayout,commentEditText,commentButton);
		mKnoCommentListAdapter.setLayoutTouch();
		// A praise tap first flips the row locally with an empty isPraised, so item.PRAISED
		// already holds the new state when CommentListPrased sends it.
		mKnoCommentListAdapter.setPositionListener(new KMNewCommentListAdapter.PrasedListener() {
			@Override
			public void getPosition(int position,CommentInfo item) {
				mPosition = position;
				ChangePraisedState("",position);
				CommentListPrased(item,position);
			}
		});
		mKnoCommentList.setAdapter(mKnoCommentListAdapter);
		// Stays hidden until mHandler handles its first message.
		mKnoCommentList.setVisibility(View.INVISIBLE);
	}
	
	public void startRefresh(boolean isLoadData) {
		if(isLoadData){
			startLoadData();
		}
		// With no network, cached data (if replayed) stays on screen and no request or progress
		// dialog is started.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText( this,"网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		} 
		flag = true;
		showLoadProgressBar();
		// The detail and comment requests run in parallel, so their responses can arrive in either
		// order.
		ReqGetKnoDetailEvent reqEvt = new ReqGetKnoDetailEvent(mKnoId);
		HttpThread httpThread = new HttpThread(this.mHandler, reqEvt, this);
		httpThread.start();
		// The first page passes the current time and a fixed id string as its cursor, whereas
		// getMoreComment passes the last loaded comment's date and id.
		ReqGetKnoCommentListEvent reqEvt2 = new ReqGetKnoCommentListEvent(this.mKnoId,ActivityUtil.getCurrentTime(),"999999999999",mSize);
		HttpThread httpThread2 = new HttpThread(mHandler, reqEvt2, this);
		httpThread2.start();
	}

	/**
	 * 运行获取缓存数据
	 */
	private void  startLoadData(){
		// Cached strings are parsed into the same response types the network produces and posted
		// with the matching what, so mHandler cannot tell cache from network. sendMessage queues
		// them, so they are handled only after startRefresh returns and see whatever flag it set.
		// The detail cache is read inside the comment branch, so it is replayed only when a
		// comment cache exists.
		Global global = Global.getGlobal(mContext);
		
		String src = mSp.getString(findKnoCommentByKnoId_cacheKey+ mKnoId
				+ global.getUserId(), "");
		if (!TextUtils.isEmpty(src)) {
			RspGetKnoCommentListEvent rsp = new RspGetKnoCommentListEvent();
			rsp.parserResponse(src);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = ReqKCoolEvent.REQ_GETKNOCOMMENTLIST_EVENT;
				msg.obj = rsp;
				mHandler.sendMessage(msg);
			}
			
			src = mSp.getString(findKnoInfoWithHtmlById_cacheKey + mKnoId
					+ global.getUserId(), "");
			if (!TextUtils.isEmpty(src)) {
				RspGetKnoDetailEvent rspKd = new RspGetKnoDetailEvent();
				rspKd.parserResponse(src);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = ReqKCoolEvent.REQ_GET_KNODETAIL_EVENT;
					msg.obj = rspKd;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	public void getMoreComment() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText( this,"网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		} 
		// Paging needs an existing last comment as cursor; flag is cleared so the response is
		// appended instead of replacing the list.
		if(mCommentInfos != null && mCommentInfos.size()>0){
			flag = false;
			showLoadProgressBar();
			CommentInfo last = mCommentInfos.get(mCommentInfos.size()-1);
			ReqGetKnoCommentListEvent reqEvt = new ReqGetKnoCommentListEvent(this.mKnoId,last.mCommentDate,last.mCommentID,mSize);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
			httpThread.start();
		}else{
			Toast.makeText(mContext, "没有相关评论数据", Toast.LENGTH_LONG).show();
			// Stops the footer refresh indicator, since no response will arrive to do it.
			mKnoCommentList.onRefreshComplete();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Responses arriving after the activity started finishing are dropped, so no view is
			// touched.
			if(ActivityUtil.isActivityFinishing(KMKnoInfoDetailActivity.this)){
				return;
			}
			Object obj = msg.obj;
			int type = msg.what;
			if(mKnoCommentList != null){
				mKnoCommentList.setVisibility(View.VISIBLE);
			}
			Log.i("info", "whsat  = "+msg.what);
			if (type == ReqKCoolEvent.REQ_GET_KNODETAIL_EVENT) {
				// Both parallel requests share one dialog, so the first response to arrive
				// dismisses it.
				hiddenLoadProgressBar();
				if(obj != null && obj instanceof RspGetKnoDetailEvent){
					RspGetKnoDetailEvent rspEvt = (RspGetKnoDetailEvent) obj;
					if (rspEvt == null || !rspEvt.isValidResult()){
						Toast.makeText(KMKnoInfoDetailActivity.this, "接口通信异常", Toast.LENGTH_LONG).show();
						return;
					}
					// A return code of "0" is treated as no permission: the user is told and the
					// screen closes.
					if("0".equals(rspEvt.getReturnCode())){
						Toast.makeText(mContext, "没有权限查看！", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					KnoInfo knoInfo = rspEvt.getmKnoInfo();
					if (knoInfo != null) {
                        // The count row is shown only for a non-empty value other than "0"; for
                        // "12" the label reads 全部评论(12).
                        if (!TextUtils.isEmpty(rspEvt.getCommentcounts()) && !"0".equalsIgnoreCase(rspEvt.getCommentcounts())){
                            mHeadView.findViewById(com.welmerex.kcool.R.id.iv_coment_tag).setVisibility(View.VISIBLE);
                            tv_counts.setVisibility(View.VISIBLE);
                            tv_counts.setText(String.format("全部评论(%1$s)",rspEvt.getCommentcounts()));
                        } else {
                            mHeadView.findViewById(com.welmerex.kcool.R.id.iv_coment_tag).setVisibility(View.GONE);
                            tv_counts.setVisibility(View.GONE);
                        }
						mKnoName = knoInfo.mKnoTitle;
						// The id is replaced by the server's value, which later cache keys and the
						// share intent use.
						mKnoId = knoInfo.mKnoId;
						knonameTxt.setText(new StringBuilder(String.valueOf(mKnoName.trim())).toString());
						knocreatersTxt.setText(new StringBuilder(String.valueOf(knoInfo.mKnoCreaters)).toString());
						knopublisherTxt.setText(new StringBuilder(String.valueOf(knoInfo.mPublisher)).toString());
						
						String mDate = "";
						// A missing publish date leaves the date text empty instead of formatting
						// null.
						if(knoInfo.mPublishErpdate !=null){
							mDate = ActivityUtil.TimeStamp2Date(knoInfo.mPublishErpdate, "yyyy-MM-dd");
						}
						publisherpdateTxt.setText(new StringBuilder(String.valueOf(mDate)).toString());
					}
					
					ArrayList<KnoType> list = rspEvt.getmKnoTypeList();
					if(list !=null && list.size()>0){
						int count = list.size();
						// Only a refresh response clears the attachment lists and stores the raw
						// detail JSON; otherwise attachments are appended to what is already held.
						if(flag){
							affixlist.clear();
							mAffixList.clear();
							mSp.edit().putString(findKnoInfoWithHtmlById_cacheKey + mKnoId+global.getUserId(), rspEvt.msg).commit();
						}
						for(int i=0;i<count;i++){
							KnoType knoType  = list.get(i);
							// Type "0" entries supply attachments; type "1" entries, handled
							// below, supply the summary text.
							if (knoType.mType != null && knoType.mType.equals("0")) {
								affixlist.add(knoType);
								ArrayList<Affix> affixList = knoType.mAffixList;
								if (affixList != null && affixList.size() > 0) {
									mAffixList.addAll(affixList);
								}
							}
							// Called once per entry, so the displayed list is re-synced after
							// every entry, not just after the loop.
							affixListShow();
							if (knoType.mType != null
									&& knoType.mType.equals("1")) {
								// Unlimited lines are set before the text, then clamped to 3 when
								// longer; onClick relies on getMaxLines() == 3 to tell the
								// collapsed state.
								mSummarText.setMaxLines(Integer.MAX_VALUE);
								mSummarText.setText(knoType.mKnoSummar);
								if (knoType.mKnoSummar == null
										|| knoType.mKnoSummar.equals("")) {
									mSummarText.setVisibility(View.GONE);
									moresummarHint.setVisibility(View.GONE);
									mHeadView.findViewById(
											com.welmerex.kcool.R.id.summarHint).setVisibility(View.GONE);
									mHeadView.findViewById(
											com.welmerex.kcool.R.id.moreknoHint).setVisibility(View.GONE);
								} else {
									moresummarHint.setVisibility(View.VISIBLE);
									mHeadView.findViewById(
											com.welmerex.kcool.R.id.summarHint).setVisibility(View.VISIBLE);
									if (mSummarText.getLineCount() > 3) {
										moresummarHint.setVisibility(View.VISIBLE);
										mSummarText.setMaxLines(3);
										moresummarHint.setText("查看全部");
									} else {
										moresummarHint.setVisibility(View.GONE);
									}
								}
							}
						}
						
					}
				}else{
					Toast.makeText(KMKnoInfoDetailActivity.this, "接口通信异常", Toast.LENGTH_LONG).show();
				}
			} else if(ReqKCoolEvent.REQ_GETKNOCOMMENTLIST_EVENT == msg.what){
				hiddenLoadProgressBar();
				boolean isError = true;
				if(obj != null && obj instanceof RspGetKnoCommentListEvent){
					RspGetKnoCommentListEvent rspEvt = (RspGetKnoCommentListEvent) obj;
					if (rspEvt != null && rspEvt.isValidResult()){
						ArrayList<CommentInfo> infos = rspEvt.getmCommentInfos();
						// An empty page keeps the current list; the "no more data" toast appears
						// only for footer loads.
						if(infos != null && infos.size() > 0){
							// A refresh with results replaces the whole list and caches the raw
							// response under the per-user key.
							if(flag){
								mCommentInfos.clear();
								mSp.edit().putString(findKnoCommentByKnoId_cacheKey + mKnoId+global.getUserId(), rspEvt.getMsg()).commit();
							}
							mCommentInfos.addAll(infos);
						}else{
							if(!flag)
							Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_LONG).show();
						}
						mKnoCommentListAdapter.notifyDataSetChanged();
						isError = false;
					}
				}
				if(mKnoCommentList != null){
					if(isError){
						mKnoCommentList.onRefreshComplete();
					}else{
						mKnoCommentList.onRefreshComplete();
					}
				}
			}else if(ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what){
				// A successful file response only triggers a redraw of the comment list.
				if(obj != null && obj instanceof RspGetFileBase64Event){
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) obj;
					if (rsp != null && rsp.isValidResult()){
						mKnoCommentListAdapter.notifyDataSetChanged();
					}
				}
			}else if(ReqKCoolEvent.REQ_saveKnoComment_EVENT == msg.what){
				hiddenLoadProgressBar();
				
				if(obj != null  && obj instanceof RspSaveKnoCommentEvent){
					RspSaveKnoCommentEvent rsp = (RspSaveKnoCommentEvent) obj;
					if (rsp != null && rsp.isValidResult() && rsp.ismISuccess()){
						// The new row is built locally from the save result, the current time, the
						// logged-in user and the text still in the input box, so the text must be
						// read before the box is cleared below.
						CommentInfo info = new CommentInfo();
						info.mCommentID = rsp.getmCommentId();
						info.mCommentContent = ((EditText)findViewById(com.welmerex.kcool.R.id.kcool_edittext_msg)).getText().toString();
						info.mCommentDate = ActivityUtil.getCurrentTime();
						info.mCreatedBy = Global.getGlobal(mContext).getUserName();
						info.mUserFace = Global.getGlobal(mContext).getUserFace();
						info.PRAISED = "N";
						// Inserted at the top and the list scrolled to it, so the user sees the
						// new comment immediately.
						mCommentInfos.add(0, info);
						mKnoCommentListAdapter.notifyDataSetChanged();
						mKnoCommentList.setSelection(0);
						Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
						((EditText)findViewById(com.welmerex.kcool.R.id.kcool_edittext_msg)).setText("");
					}
				}
			}else if(ReqKCoolEvent.REQ_saveOrCancelKnoPraise == msg.what){
				if(obj != null && obj instanceof RspSaveOrCancelKnoPraise){
					RspSaveOrCancelKnoPraise rsp = (RspSaveOrCancelKnoPraise) obj;
					// Either failure path calls ChangePraisedState again with mPosition, which
					// flips the row back to its state before the tap; a valid result leaves the
					// local change in place.
					if (rsp == null || !rsp.isValidResult()){
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
						ChangePraisedState("",mPosition);
					}
				}else{
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
					ChangePraisedState("",mPosition);
				}
			}
		}
	};
	
	@SuppressLint("NewApi")
	private void initView() {
		setLeftBtnText(getResources().getString(com.welmerex.kcool.R.string.kcool_knodetail));
		backClick(this);
		LayoutInflater vi = LayoutInflater.from(mContext);
		// Inflated without a parent; initCommentData attaches it as the list header.
		mHeadView = vi.inflate(com.welmerex.kcool.R.layout.kcool_layout_activity_knowledgedetail, null);
		findViewById(com.welmerex.kcool.R.id.kcool_button_send).setOnClickListener(this);
		tv_counts = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.comment_tag);
		
		setIsbtFunVisibility(View.GONE);
		setIsIvFunVisibility(View.VISIBLE);
		setImageViewSrc(R.drawable.kcool_icon_share);
		setImageViewBackGround(0);
		// The share icon is resized to a 30dp square.
		ViewGroup.LayoutParams para = getIvFun().getLayoutParams();
		para.height = ActivityUtil.dip2px(this, 30);
		para.width = ActivityUtil.dip2px(this, 30);
		getIvFun().setLayoutParams(para);
		
		setIvFunClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing passes the current id, type "K", an empty image and the loaded title.
				Intent intent = new Intent(mContext, WMDynamicCreateByShareActivity.class);
				intent.putExtra("id", mKnoId);
				intent.putExtra("type", "K");
				intent.putExtra("image", "");
				intent.putExtra("title",mKnoName);
				startActivity(intent);
			}
		});
		
		moresummarHint = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.moresummarHint);
		moresummarHint.setOnClickListener(this);
		moreknoHint = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.moreknoHint);
		cancelknoHint = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.cancelknoHint);
		moreknoHint.setOnClickListener(this);
		cancelknoHint.setOnClickListener(this);
		
		knonameTxt = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.knoname);
		knocreatersTxt = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.knocreaters);
		knopublisherTxt = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.publisherp);
		publisherpdateTxt = (TextView) mHeadView.findViewById(com.welmerex.kcool.R.id.publisherpdate);
		mSummarText = (TextView)mHeadView.findViewById(com.welmerex.kcool.R.id.summar_content);
		
		affixlistview = (SubListView) mHeadView.findViewById(com.welmerex.kcool.R.id.affixlistview);
		// The adapter is bound to affixList, never to mAffixList directly.
		mAffixAdapter = new KMKnoInfoAffixListAdapter(this, affixList);
		affixlistview.setAdapter(mAffixAdapter);
		
		commentLayout = (RelativeLayout)findViewById(com.welmerex.kcool.R.id.buttom_layout);
		commentEditText = (EditText)findViewById(com.welmerex.kcool.R.id.kcool_edittext_msg);
		commentButton = (Button)findViewById(com.welmerex.kcool.R.id.kcool_button_send);
	}
	
	/**
	 * Copies all of mAffixList into affixList; this and the moreknoHint click both copy the full
	 * set and differ only in which hint they show. With more than three attachments the "more"
	 * hint is shown; with none, the divider and attachment label are hidden; with one to three,
	 * the hints are left as they were.
	 */
	private void affixListShow() {
		if (mAffixList != null) {
			affixList.clear();
			int count = mAffixList.size();
			for (int i = 0; i < count; i++) {
				affixList.add(mAffixList.get(i));
			}
			mAffixAdapter.notifyDataSetChanged();
			if (mAffixList.size() > 3) {
				moreknoHint.setVisibility(View.VISIBLE);
				cancelknoHint.setVisibility(View.GONE);
			} 
			if (count == 0) {
				mHeadView.findViewById(com.welmerex.kcool.R.id.txtLine).setVisibility(View.GONE);
				mHeadView.findViewById(com.welmerex.kcool.R.id.affixHint).setVisibility(View.GONE);
			}
		}else{
			mAffixAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.welmerex.kcool.R.id.kcool_back_layout:
			// The exit uses a slide-right animation, matching onBackPressed.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			finish();
			break;
		case com.welmerex.kcool.R.id.moreknoHint:
			affixList.clear();
			affixList.addAll(mAffixList);
			mAffixAdapter.notifyDataSetChanged();
			moreknoHint.setVisibility(View.GONE);
			cancelknoHint.setVisibility(View.VISIBLE);
			break;
		case com.welmerex.kcool.R.id.cancelknoHint:
			affixListShow();
			break;
		case com.welmerex.kcool.R.id.moresummarHint:
			// Toggles between the three-line collapsed view and unlimited lines, updating the hint
			// label to match.
			if(mSummarText.getMaxLines() == 3){
				mSummarText.setMaxLines(Integer.MAX_VALUE);
				moresummarHint.setText("收起");
			}else{
				mSummarText.setMaxLines(3);
				moresummarHint.setText("查看全部");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the attachment list whenever the screen returns to the foreground.
		mAffixAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered; that exception is
		// swallowed here so destruction always continues.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver); 
			}
		}catch (Exception e) {
		}
		hiddenLoadProgressBar();
	}

	public void showLoadProgressBar() {
		// The dialog is built once by ActivityUtil.ShowDialog and reused with show() on later
		// requests.
		if (this.mLoadingDialog == null) {
			this.mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			this.mLoadingDialog.show();
		}
	}

	public void hiddenLoadProgressBar() {
		// the dialog is only created once a request has been started
		if (!ActivityUtil.isActivityFinishing(this) && this.mLoadingDialog != null) {
			this.mLoadingDialog.dismiss();
		}
	}
	
	private void CommentListPrased(CommentInfo item,int position){
		// A request is sent only when PRAISED has a value; it carries the already-toggled state,
		// so "Y" asks to praise and "N" to cancel.
		if(item.PRAISED != null  && !item.PRAISED.equals("")){
			ReqSaveOrCancelKnoPraise mEvent = new ReqSaveOrCancelKnoPraise(item.mCommentID,item.PRAISED,"");
            HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
            httpThread.start();
		}
	}
	
	/**更新界面**/
	public void ChangePraisedState(String isPraised,int position){
		// Only checks that the list is non-empty; position must still be a valid index. In all
		// shown callers isPraised is empty, so the stored state simply flips.
		if(mCommentInfos != null && mCommentInfos.size() >0){
			String praised = mCommentInfos.get(position).PRAISED;
			// A non-empty isPraised sets a target: equal to the current state returns unchanged,
			// otherwise praised is set to its opposite so the flip below lands on isPraised, e.g.
			// target "Y" with current "N" ends as "Y".
			if(isPraised!=null && !isPraised.equals("")){
				if(isPraised.equals(praised)){
					return;
				}else{
					if(isPraised.equalsIgnoreCase("Y")){
						praised="N";
					}else{
						praised = "Y";
					}
				}
			}
			String count = mCommentInfos.get(position).PRAISEDCOUNT;
			if(count == null || count.equals("")){
				count = "0";
			}
			// Example: PRAISED "N" with count "4" becomes "Y" with "5"; flipping again restores
			// "N" and "4". A missing count counts as "0", and a non-numeric one makes
			// Integer.parseInt throw.
			mCommentInfos.get(position).PRAISED = praised.equalsIgnoreCase("Y")?"N":"Y";
			praised = mCommentInfos.get(position).PRAISED;
			if(praised.equalsIgnoreCase("Y")){
				mCommentInfos.get(position).PRAISEDCOUNT = String.valueOf(Integer.parseInt(count) + 1);
				Util.addListId(mCommentInfos.get(position), mContext);
			}else{
				mCommentInfos.get(position).PRAISEDCOUNT = String.valueOf(Integer.parseInt(count) - 1); 
				Util.delListId(mCommentInfos.get(position).PRAISEDNAMESIDLIST, mContext);
			}
			
			String praisedNames = mCommentInfos.get(position).mPRAISEDNAMES;
			String username = Global.getGlobal(mContext).getUserName();
			if(praisedNames!=null && !praisedNames.trim().equals("")){
				// Names are joined by a full-width comma. Praising prepends the user, turning
				// "A，B" into "me，A，B"; with no names yet the list becomes just the user's name.
				String names[] = praisedNames.split("，");
				if(praised.equalsIgnoreCase("Y")){
					mCommentInfos.get(position).mPRAISEDNAMES = username+"，"+mCommentInfos.get(position).mPRAISEDNAMES;
				}else{
					// When un-praising, a single-name list is emptied whoever that name is.
					// Otherwise "user，" is removed when it is a prefix, or else every occurrence
					// of "，user".
					if(names.length == 1){
						mCommentInfos.get(position).mPRAISEDNAMES = "";
					}else{
						if(praisedNames.startsWith(username+"，")){
							mCommentInfos.get(position).mPRAISEDNAMES = praisedNames.replace(username+"，", "");
						}else if(praisedNames.indexOf("，" + username)>-1){
							mCommentInfos.get(position).mPRAISEDNAMES = praisedNames.replace("，" +username, "");
						}
					}
				}
			}else {
				mCommentInfos.get(position).mPRAISEDNAMES = username;
			}
			if(mKnoCommentListAdapter != null){
				// The same list is handed back to the adapter before the redraw so it reflects the
				// changed row.
				mKnoCommentListAdapter.setData(mCommentInfos);
				mKnoCommentListAdapter.notifyDataSetChanged();
			}
		}
	}
}
