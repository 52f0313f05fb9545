/*
 * Builds a scrolling feed of friends' posts inside an inflated layout, which callers get through
 * getView(). The feed supports pull-down reload, load-more paging, praise toggling and inline
 * commenting. Rows first come from a cached XML string stored per user, then from background
 * HttpThread requests. Their responses come back as Message objects to mHandler, which updates the
 * static msgList and tells the anonymous adapter to rebind. The static praisePosition records
 * which row the last praise, comment or detail action came from, and the response handlers and
 * ChangePraisedState write to that row. A single comment box at the bottom is opened by commenton
 * after commentDisID and commentParID are set, and the send button submits it.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindFriendShareDiscussionListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveFriendShareCommentReplyEvent;
import com.welmerex.kcool.http.event.ReqSavePraiseForDiscussionEvent;
import com.welmerex.kcool.http.event.RspFindFriendShareDiscussionListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveFriendShareCommentReplyEvent;
import com.welmerex.kcool.http.event.RspSavePraiseForDiscussionEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 朋友圈listview
 * 
 */
@SuppressLint({ "HandlerLeak", "NewApi", "ResourceAsColor" })
public class WMDynamicListView extends View {
	// The inflated layout that holds every widget used below; getView() hands it to the hosting
	// screen.
	private View view;
	private CTRefreshListView mListView;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private Context mContext;
	// Static, so the rows outlive this view and are shared by every instance. The adapter reads
	// this field on each call, so replacing the reference, as the feed response does, is enough
	// for it to show the new list.
	public static List<FriendMsgInfo> msgList;
	private AlertDialog mLoadingDialog;
	// True when the pending feed request is a full reload that replaces msgList and rewrites the
	// cache; getMore sets it false so the response is appended instead.
	public static boolean isRefresh = true;// 是否刷新
	// Set by getMoreStatic after a locally created post is inserted; the next reload response
	// reads it to suppress the new-post tip and then resets it to false.
	public static boolean isSelf = false;// 是不是自己发送的朋友圈
	// Header row showing the unread-message count; it is non-null exactly while attached to the
	// list, and the item-click handler uses that to shift positions.
	private TextView unReadMsgPromptTxt;
	// 新消息提示
	private TextView newDynamicMsgTip;
	// Index into msgList of the row the latest praise, comment or detail action came from;
	// ChangePraisedState and changeCommentList write to that row when the server answers.
	public static int praisePosition;// 当前要点赞的项

	// 朋友圈请求返回条数
	private final String pageSize = "10"; // 当前页面消息数量
	// 最新动态点击handle事件
	private final int REQ_HIDENEWMSGTIP_EVENT = -10000;
	// 最新动态显示5秒自动隐藏hangle事件
	private final int REQ_HIDENEWMSGTIPAUTO_EVENT = -10001;

	// Returns the inflated layout rather than this View object; that layout is what gets placed on
	// screen.
	public View getView() {
		return view;
	}

	// Inflates the layout and wires the comment box, the list's refresh and click listeners and
	// the tip, then calls initData. Creating the view therefore shows cached rows at once and
	// starts a network reload. msgList is replaced here with a new empty list, dropping anything a
	// previous instance held.
	public WMDynamicListView(Context context) {
		super(context);
		mContext = context;

		view = LayoutInflater.from(mContext).inflate(
				R.layout.kcool_layout_activity_friend_dynamic_msg, null);

		/** 新消息提示 */
		newDynamicMsgTip = (TextView) view
				.findViewById(R.id.kcool_newdynamicmsg_tip);

		// 评论
		commentLayout = (RelativeLayout) view
				.findViewById(R.id.kcool_vmchat_layout_sendmsg);
		// 评论输入框，评论按钮
		commentEditText = (EditText) view.findViewById(R.id.kcool_vmchat_et_msg);
		commentButton = (Button) view.findViewById(R.id.kcool_vmchat_btn_send);
		// Sending checks for non-empty input and an available network first. commentoff then hides
		// the box and keyboard before the request goes out and the loading dialog appears.
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentStr = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(commentStr)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!ActivityUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
							.show();
					return;
				}
				commentoff();
				// 显示进度条
				showLoadDialog();
				// commentParID and commentDisID were set by whichever comment area or comment line
				// opened the box; the response arrives in mHandler as
				// REQ_saveFriendShareCommentReply_EVENT.
				ReqSaveFriendShareCommentReplyEvent req = new ReqSaveFriendShareCommentReplyEvent(
						commentParID, commentDisID, commentStr);
				HttpThread httpThread = new HttpThread(mHandler, req, mContext);
				httpThread.start();
			}
		});

		mListView = (CTRefreshListView) view.findViewById(R.id.msglist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		msgList = new ArrayList<FriendMsgInfo>();
		mListView.setAdapter(friendDynamicMsgAdapter);
		// Any touch on the list closes an open comment box. Returning commentoff's result consumes
		// that first touch, so it does not also scroll or click a row; touches with the box
		// already closed pass through.
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return commentoff();
			}

		});

		// 初始化数据
		initData();

		// Tapping the new-post tip jumps to the top of the list and then asks mHandler to hide the
		// tip.
		newDynamicMsgTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListView != null) {
					mListView.setSelection(0);
				}
				mHandler.sendEmptyMessage(REQ_HIDENEWMSGTIP_EVENT);
			}
		});
	}

	// Reloads the feed from the top and is used by both the constructor and pull-down refresh. It
	// clears the rows, then shows the cached copy saved under dynamicMsgList plus the user id if
	// there is one, or the loading dialog if not. Finally it requests the first page.
	public void initData() {
		if (msgList != null && msgList.size() > 0) {
			// 清除缓存，以免出现重复数据
			msgList.clear();
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
		// 优先从缓存中拿，如果有，就直接显示
		// 从SharedPreference中拿缓存数据,朋友圈数据用 朋友圈+userid 作为key缓存
		String dynamicMsgList = ActivityUtil
				.getPreference(
						mContext,
						Global.dynamicMsgList
								+ Global.getGlobal(mContext).getUserId(), "");
		// With no cache there is nothing to show, so the dialog covers the wait; with a cache the
		// rows appear at once and the network reply later replaces them.
		if (dynamicMsgList == null || dynamicMsgList.equals("")) {
			// 显示进度条
			showLoadDialog();
		} else {
			RspFindFriendShareDiscussionListEvent rsp = new RspFindFriendShareDiscussionListEvent();
			rsp.parserResponse(dynamicMsgList);
			if (rsp != null && rsp.isValidResult()) {
				List<FriendMsgInfo> fmiList = rsp.getMsgList();
				if (fmiList != null) {
					msgList.addAll(fmiList);
					friendDynamicMsgAdapter.notifyDataSetChanged();
				}
			}
		}
		// Marks the coming response as a reload, so mHandler replaces msgList and rewrites the
		// cache rather than appending.
		isRefresh = true;

		// When offline, the header refresh is ended here because no response will arrive to end
		// it.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			dissLoadDialog();
			if (mListView != null) {
				mListView.onHeaderRefreshComplete();
			}
		} else {
			// 提交请求
			ReqFindFriendShareDiscussionListEvent mEvent = new ReqFindFriendShareDiscussionListEvent(
					"", "", pageSize);
			// The request built just above passes no time or id cursor, unlike getMore; the reply
			// reaches mHandler, which replaces the rows because isRefresh is true.
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}

	}
	
	/**
	 * 获取更多朋友圈信息
	 */
	private void getMore() {

		// Pages backwards using the last loaded row's time and discussion id as the cursor. With
		// an empty list nothing is sent, and when offline only a toast is shown.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (msgList != null && msgList.size() > 0) {
				// Tells mHandler to append this page after the current rows instead of replacing
				// the list.
				isRefresh = false;
				int count = msgList.size();
				FriendMsgInfo fmi = msgList.get(count - 1);
				ReqFindFriendShareDiscussionListEvent mEvent = new
						ReqFindFriendShareDiscussionListEvent(fmi.mTIME,
						fmi.mDISCUSSIONID, pageSize);
				HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
				httpThread.start();
			}
		}
	}
	// Pulling up at the footer triggers paging through getMore.
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener=new CTRefreshListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
			getMore();
		}
	};
	// Puts a locally created post at the top without a server round trip, and flags isSelf so the
	// next reload does not announce that post as new.
	public void getMoreStatic(FriendMsgInfo fmi) {
		msgList.add(0, fmi);
		friendDynamicMsgAdapter.notifyDataSetChanged();
		isSelf = true;
	}

	// Pull-down refresh removes the unread header, which also resets the click offset, before
	// reloading.
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			hideUnReadMsgPromptView();
			initData();
		}

	};

	// Converts the list position to an adapter index: one is always subtracted, plus one more
	// while the unread header exists. For example, position 3 with the header maps to item 1.
	// getItem returns null for out-of-range indexes, so taps on header rows do nothing. The detail
	// screen is started with request code 2.
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (friendDynamicMsgAdapter != null) {
				if(unReadMsgPromptTxt!=null){
					position--;
				}
				Object ob = friendDynamicMsgAdapter.getItem(position - 1);
				if (ob != null && ob instanceof FriendMsgInfo) {
					praisePosition = position - 1;
					FriendMsgInfo item = (FriendMsgInfo) ob;
					Intent mIntent = new Intent(mContext,
							WMDynamicDetailActivity.class);
					mIntent.putExtra("mDiscussionID", item.mDISCUSSIONID);
					mIntent.putExtra("isLookComment", false);
					mIntent.putExtra("REPLYTYPE", item.REPLYTYPE);
					((WMActivity)mContext).startActivityForResult(mIntent, 2);
				}
			}
		}

	};

	// Binds msgList rows; getCount and getItem read the static msgList on every call. getView
	// inflates a fresh row each time and ignores convertView, so views added below start from the
	// layout's own children.
	private BaseAdapter friendDynamicMsgAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_activity_friend_dynamic_msg_item,
					null);
			final ViewHolder viewHolder = new ViewHolder(view);
			// The whole row also opens the detail screen, using the adapter position directly, so
			// no header offset applies here.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friendDynamicMsgAdapter != null) {
						Object ob = friendDynamicMsgAdapter.getItem(position);
						if (ob != null && ob instanceof FriendMsgInfo) {
							praisePosition = position;
							FriendMsgInfo item = (FriendMsgInfo) ob;
							Intent mIntent = new Intent(mContext,
									WMDynamicDetailActivity.class);
							mIntent.putExtra("mDiscussionID",
									item.mDISCUSSIONID);
							mIntent.putExtra("isLookComment", false);
							mIntent.putExtra("REPLYTYPE", item.REPLYTYPE);
							((WMActivity)mContext).startActivityForResult(mIntent, 2);
						}
					}
				}
			});
			final FriendMsgInfo fmi = msgList.get(position);
			ActivityUtil.setImageByUrl(viewHolder.mUserPhoto, fmi.mUSERFACE);
			viewHolder.mUserName.setText(fmi.mUSERNAME);
			viewHolder.mTime.setText(ActivityUtil.parseIntervalDate(mContext,
					fmi.mTIME));
			// 动态内容
			if (!TextUtils.isEmpty(fmi.mDISCUSSIONCONTENT)) {
				viewHolder.mContent.setVisibility(View.VISIBLE);
				// Content is rendered as HTML after replaceSpecialHtmlTag with mode 1;
				// setKeywordClickable then rewrites it with link spans.
				viewHolder.mContent.setText(Html.fromHtml(Global
						.replaceSpecialHtmlTag(fmi.mDISCUSSIONCONTENT, 1)));
				// 设置链接为可点击状态
				setKeywordClickable(viewHolder.mContent);
				final TextView textView1 = viewHolder.mContent;
				final TextView textView2 = viewHolder.mOtherContent;
				// Line count is only known after layout, so the check runs 100 ms later: more than
				// 10 lines shows the extra content view, otherwise it is hidden.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (textView1.getLineCount() > 10) {
							textView2.setVisibility(View.VISIBLE);
						}else {
							textView2.setVisibility(View.GONE);
						}
					}
				}, 100);
			} else {
				viewHolder.mContent.setVisibility(View.GONE);
				viewHolder.mOtherContent.setVisibility(View.GONE);
			}
			// 添加图片文件
			ArrayList<FileInfo> tempList1 = null;
			// At most nine images are shown; a longer list is copied into a new list, leaving the
			// row's own FileInfo list untouched.
			if (fmi.mIMAGELIST != null && fmi.mIMAGELIST.size() > 9) {
				tempList1 = new ArrayList<FileInfo>();
				tempList1.addAll(fmi.mIMAGELIST.subList(0, 9));
			} else {
				tempList1 = fmi.mIMAGELIST;
			}
			ActivityUtil.updateFileList(mContext, tempList1,
					viewHolder.mImgList, 3);
			// 添加非图片类文件
			ArrayList<FileInfo> tempList2 = null;
			// At most three other files are listed; when there are more, a plain text line is
			// appended after them.
			if (fmi.mFILELIST != null && fmi.mFILELIST.size() > 3) {
				tempList2 = new ArrayList<FileInfo>();
				tempList2.addAll(fmi.mFILELIST.subList(0, 3));
			} else {
				tempList2 = fmi.mFILELIST;
			}
			ActivityUtil.updateNoImgFileList1(tempList2, viewHolder.mFileList,
					mContext, mHandler,false);
			if(fmi.mFILELIST != null && fmi.mFILELIST.size() > 3){
				LinearLayout filemore = new LinearLayout(mContext);
				TextView fileName = new TextView(mContext);
				fileName.setText("查看全部文件…");
				// Left padding is 16 plus 30 times getScreenDensity_(), for example 16 + 30 × 2.0
				// = 76 when that returns 2.0.
				fileName.setPadding((int)(16+30*Global.getGlobal(mContext).getScreenDensity_()),0,0,0);
				filemore.setOrientation(LinearLayout.HORIZONTAL);
				filemore.addView(fileName);
				viewHolder.mFileList.addView(filemore);
			}
			// The praise strip shows only for a positive count; a null or empty count shows 0 and
			// hides the strip.
			if (fmi.mPRAISEDCOUNT != null && !fmi.mPRAISEDCOUNT.equals("")
					&& Integer.parseInt(fmi.mPRAISEDCOUNT) > 0) {
				viewHolder.mPraiseCount.setText(fmi.mPRAISEDCOUNT);
				viewHolder.mPraisedMember.setText(fmi.mPRAISEDNAMES);
				viewHolder.mPraiseList.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mPraiseCount.setText("0");
				viewHolder.mPraiseList.setVisibility(View.GONE);
			}
			// An mPRAISED of Y, in any case and with spaces trimmed, selects the filled praise
			// icon.
			if (fmi.mPRAISED != null
					&& fmi.mPRAISED.trim().equalsIgnoreCase("Y")) {
				viewHolder.mPraiseImg
						.setImageResource(R.drawable.praise);
			} else {
				viewHolder.mPraiseImg
						.setImageResource(R.drawable.nopraise);
			}
			// The arrow above the praise and comment area shows if either count is positive.
			if ((!TextUtils.isEmpty(fmi.mPRAISEDCOUNT) && Integer
					.parseInt(fmi.mPRAISEDCOUNT) > 0)
					|| (!TextUtils.isEmpty(fmi.mCOMMENTCOUNT) && Integer
							.parseInt(fmi.mCOMMENTCOUNT) > 0)) {
				viewHolder.mCommentArrowImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCommentArrowImg.setVisibility(View.GONE);
			}
			// Praise is applied locally first through ChangePraisedState("") and then sent, and a
			// failed response toggles it back. Rows whose mPRAISED is null or empty ignore the
			// tap, which also keeps ChangePraisedState from seeing a null state.
			viewHolder.mPraiseDiv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WMDynamicListView.praisePosition = position;
					if (fmi.mPRAISED != null && !fmi.mPRAISED.equals("")) {
						// 先前端修改，不等响应返回；
						ChangePraisedState("");
						// 联网请求
						ReqSavePraiseForDiscussionEvent mEvent = new ReqSavePraiseForDiscussionEvent(
								fmi.mDISCUSSIONID,
								fmi.mPRAISED.equalsIgnoreCase("Y") ? "N" : "Y");
						HttpThread httpThread = new HttpThread(mHandler, mEvent,
								mContext);
						httpThread.start();
					}
				}

			});
			viewHolder.mCommentCount.setText(fmi.mCOMMENTCOUNT);
			// Only posts whose REPLYTYPE is Y accept new comments; others get a disabled area and
			// a grey icon.
			if("Y".equalsIgnoreCase(fmi.REPLYTYPE)){
				viewHolder.kcool_discuss_comment_img.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
				viewHolder.mCommentDiv.setEnabled(true);
				viewHolder.mCommentDiv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						commentEditText.setHint("回复 "+fmi.mUSERNAME);
						WMDynamicListView.praisePosition = position;
						commentDisID = fmi.mDISCUSSIONID;
						// An empty parent id marks a reply to the post itself rather than to a
						// comment.
						commentParID = "";
						commenton(v);
					}
				});
			}else {
				viewHolder.mCommentDiv.setEnabled(false);
				viewHolder.kcool_discuss_comment_img.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment_grey);
			}

			// Child 0 of the comment container is kept and every later child is removed before
			// rebuilding; the same trim runs when there are no comments.
			if (fmi.mCOMMENTLIST != null && !TextUtils.isEmpty(fmi.mCOMMENTCOUNT) && Integer.parseInt(fmi.mCOMMENTCOUNT) > 0) {
				viewHolder.mCommentList.removeViews(1,viewHolder.mCommentList.getChildCount() -1);
				for (int i = 0; i < fmi.mCOMMENTLIST.size(); i++) {
					ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#565656"));
					// The author text can hold " 回复 " between two names. Each such separator is
					// coloured grey, so "A 回复 B：" greys only the middle word.
					SpannableString s = new SpannableString(fmi.mCOMMENTLIST.get(i).mCreatedBy + "：");
					Matcher m = Pattern.compile(" 回复 ").matcher(s);
					while (m.find()) {
						int start = m.start();
						int end = m.end();
						s.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				  	
					ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor("#565656"));
					// Comment content is parsed as HTML and coloured grey over its whole length,
					// then appended after the author prefix.
					SpannableString content = new SpannableString(Html.fromHtml(fmi.mCOMMENTLIST.get(i).mCommentContent));
					content.setSpan(fcs1, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					ssb.append(s);
					ssb.append(content);
					
					TextView username = new TextView(mContext);
					username.setTextSize(14);
					username.setTextColor(Color.BLACK);
					username.setPadding(30, 0, 30, 10);
					username.setEllipsize(TextUtils.TruncateAt.END);
					username.setText(ssb);
					username.setBackground(getResources().getDrawable(R.drawable.list_text_selector));
					username.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
					username.setClickable(true);
					// The tags carry the discussion id, comment id and author text, so the click
					// handler reads them from the clicked view rather than from loop variables.
					username.setTag(R.id.tag_first, fmi.mDISCUSSIONID);
					username.setTag(R.id.tag_second, fmi.mCOMMENTLIST.get(i).mCommentID);
					username.setTag(R.id.tag_third, fmi.mCOMMENTLIST.get(i).mCreatedBy);
					username.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Replies go to the first name in the author text: "A 回复 B" gives the
							// hint "回复 A", and the clicked comment's id becomes commentParID.
							String commentHint = (String) v.getTag(R.id.tag_third);
							String[] commentIdHint = commentHint.split(" 回复 ");
							commentEditText.setHint("回复 "+commentIdHint[0]);
							WMDynamicListView.praisePosition = position;
							commentDisID = (String) v.getTag(R.id.tag_first);
							commentParID = (String) v.getTag(R.id.tag_second);
							commenton(v);
						}
					});
					LinearLayout commentdetail = new LinearLayout(mContext);
					commentdetail.addView(username);
					// Only the first comment gets top padding, 5 times getScreenDensity_(),
					// separating the block from what is above it.
					if (i == 0) {
						commentdetail.setPadding(0, (int) (5*Global.getGlobal(mContext).getScreenDensity_()), 0, 0);
					}
					
					viewHolder.mCommentList.addView(commentdetail);
				}
				viewHolder.mPraisedLine.setVisibility(View.VISIBLE);
			}else {
				viewHolder.mCommentList.removeViews(1,viewHolder.mCommentList.getChildCount() -1);
				viewHolder.mPraisedLine.setVisibility(View.GONE);
			}
			// A non-empty mSHARETYPE shows the share card. G, K and D each pick a target screen
			// and an image source; other values show the card with no click target or image.
			if (!TextUtils.isEmpty(fmi.mSHARETYPE)) {
				viewHolder.mShareLink.setVisibility(View.VISIBLE);
				viewHolder.mShareLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if("G".equals(fmi.mSHARETYPE)){
							Intent intent = new Intent(mContext,
									WPMsgDetailActivity.class);
							intent.putExtra("data_tag_item_id", fmi.mSHARESOUREID);
							intent.putExtra("data_tag_discuss_name", fmi.mSHARETITLE);
							((WMActivity)mContext).startActivity(intent);
						}else if("K".equals(fmi.mSHARETYPE)){
							Intent intent = new Intent(mContext,KMKnoInfoDetailActivity.class);
							intent.putExtra("KnoId", fmi.mSHARESOUREID);
							((WMActivity)mContext).startActivity(intent);
						}else if("D".equals(fmi.mSHARETYPE)){
							Intent intent = new Intent(mContext, KMKnoMapDetailActivity.class);
							intent.putExtra(mContext.getString(R.string.kcool_common_key_mapid), fmi.mSHARESOUREID);
							String mSHAREINFO = fmi.mSHAREINFO;
							try {
								// For D, mSHAREINFO holds parts split by ";": part 1 is sent here
								// as the image path and part 0 is the thumbnail URL below. A
								// missing part is caught and printed, and the screen still opens
								// without that extra.
								intent.putExtra(mContext.getString(R.string.kcool_common_key_imagepath), fmi.mSHAREINFO.split(";")[1]);
							} catch (Exception e) {
								e.printStackTrace();
							}
							intent.putExtra(mContext.getString(R.string.kcool_common_key_imagename), fmi.mSHARETITLE);
							((WMActivity)mContext).startActivity(intent);
						}
					}
					
				});
				
				viewHolder.mShareText.setText(fmi.mSHARETITLE);
				if("G".equals(fmi.mSHARETYPE)){
					ActivityUtil.setImageByUrl(viewHolder.mShareImage, fmi.mSHAREINFO);
				}else if("K".equals(fmi.mSHARETYPE)){
					viewHolder.mShareImage.setImageResource(ActivityUtil.getResByType(fmi.mSHAREINFO));
				}else if("D".equals(fmi.mSHARETYPE)){
					try {
						ActivityUtil.setImageByUrl(viewHolder.mShareImage, fmi.mSHAREINFO.split(";")[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				viewHolder.mShareLink.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Negative or out-of-range positions give null, which the click handlers treat as no
			// item.
			if (msgList != null && position >= 0 && position < msgList.size()) {
				return msgList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return msgList == null ? 0 : msgList.size();
		}
	};

	// Holds the widgets of one freshly inflated row so getView can fill them.
	private class ViewHolder {
		public ImageView mUserPhoto;// 用户头像

		public TextView mUserName;// 姓名

		public TextView mTime;// 时间

		public TextView mContent;// 内容

		public TextView mOtherContent;// 内容

		public LinearLayout mImgList;// 图片列表

		public LinearLayout mFileList;// 其它文件

		public LinearLayout mPraiseDiv;// 赞区域

		public LinearLayout mCommentDiv;// 评论区域

		public ImageView mPraiseImg;// 赞图标

		public TextView mPraiseCount;// 赞的数量

		public ImageView mCommentArrowImg;// 评论箭头

		public TextView mCommentCount;// 评论数量

		public LinearLayout mCommentList;// 评论列表

		public RelativeLayout mPraiseList;// 点赞列表

		public TextView mPraisedMember;// 点赞成员列表

		public TextView mPraisedLine;// 点赞线条
		
		public LinearLayout mShareLink;// 分享链接
		
		public ImageView mShareImage;// 分享图片
		
		public TextView mShareText;// 分享文字

		public ImageView kcool_discuss_comment_img;// 评论图标

		public ViewHolder(View itemView) {

			mUserPhoto = (ImageView) itemView
					.findViewById(R.id.kcool_discussdetail_userphoto);

			mUserName = (TextView) itemView
					.findViewById(R.id.kcool_discussdetail_username);

			mTime = (TextView) itemView
					.findViewById(R.id.kcool_discussdetail_date);

			mContent = (TextView) itemView
					.findViewById(R.id.kcool_discussdetail_content);

			mOtherContent = (TextView) itemView
					.findViewById(R.id.kcool_discussdetail_othercontent);

			mImgList = (LinearLayout) itemView
					.findViewById(R.id.kcool_discussdetail_filelist);

			mFileList = (LinearLayout) itemView
					.findViewById(R.id.kcool_discussdetail_noimgfilelist);

			mPraiseDiv = (LinearLayout) itemView
					.findViewById(R.id.kcool_discuss_praise_div);

			mCommentDiv = (LinearLayout) itemView
					.findViewById(R.id.kcool_discuss_comment_div);

			mPraiseImg = (ImageView) itemView
					.findViewById(R.id.kcool_discuss_praise_img);

			mPraiseCount = (TextView) itemView
					.findViewById(R.id.kcool_discuss_praise_num);

			mCommentArrowImg = (ImageView) itemView
					.findViewById(R.id.kcool_discuss_comment_arrow_img);

			mCommentCount = (TextView) itemView
					.findViewById(R.id.kcool_discuss_comment_num);

			mCommentList = (LinearLayout) itemView
					.findViewById(R.id.kcool_discuss_commentlist);

			mPraiseList = (RelativeLayout) itemView
					.findViewById(R.id.kcool_discuss_praiselist);

			mPraisedMember = (TextView) itemView
					.findViewById(R.id.kcool_discuss_praised_member);

			mPraisedLine = (TextView) itemView
					.findViewById(R.id.kcool_discuss_praised_line);

			mShareLink = (LinearLayout) itemView
					.findViewById(R.id.kcool_dynamic_sharelink);

			mShareImage = (ImageView) itemView
					.findViewById(R.id.kcool_dynamic_shareimage);

			mShareText = (TextView) itemView
					.findViewById(R.id.kcool_dynamic_sharetext);

			kcool_discuss_comment_img = (ImageView) itemView
					.findViewById(R.id.kcool_discuss_comment_img);
		}
	}

	// Runs on the thread that created this view. It receives the HttpThread responses, keyed by
	// ReqKCoolEvent codes, and the two tip-hiding messages. Every message first dismisses the
	// loading dialog, whichever request it answers.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			dissLoadDialog();
			switch (msg.what) {
			case REQ_HIDENEWMSGTIP_EVENT:
				try {
					// Waits one second on this thread before hiding the tip, after the list has
					// jumped to the top.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				newDynamicMsgTip.setVisibility(View.GONE);
				break;
			case REQ_HIDENEWMSGTIPAUTO_EVENT:
				newDynamicMsgTip.setVisibility(View.GONE);
				break;
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:// 文件内容返回
				// A file's base64 content arriving only triggers a rebind so rows can show it.
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						friendDynamicMsgAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ReqKCoolEvent.REQ_findFriendShareDiscussionList_EVENT:// 返回朋友圈信息
				if (msg.obj != null&& msg.obj instanceof RspFindFriendShareDiscussionListEvent) {
					RspFindFriendShareDiscussionListEvent rsp = (RspFindFriendShareDiscussionListEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<FriendMsgInfo> fmiList = rsp.getMsgList();
						if (fmiList != null) {
							// Reload path: decides whether to show the new-post tip, then replaces
							// the list and caches the raw response.
							if (isRefresh) {

								// 增加新消息提示
								long timediff = 0l;
								if (msgList != null && msgList.size() > 0
										&& fmiList.size() > 0
										&& msgList.get(0).mTIME != null
										&& fmiList.get(0).mTIME != null) {
									try {
										// timediff is the old top post's time minus the new top
										// post's time. A cached top at 10:00 and a server top at
										// 10:05 give a negative value, meaning the server has
										// something newer. A parse failure leaves it at 0, which
										// suppresses the tip.
										timediff = ActivityUtil.sf.parse(
												msgList.get(0).mTIME).getTime()
												- ActivityUtil.sf.parse(
														fmiList.get(0).mTIME)
														.getTime();
									} catch (ParseException e) {
										Logger.e("时间转换异常："+e.getMessage());
									}
								}

								// The tip needs an existing list, a different top discussion id, a
								// newer server top, no own post just added through getMoreStatic,
								// and no visible loading dialog. Once shown, autoHideTip hides it
								// after five seconds.
								if (msgList != null
										&& msgList.size() > 0
										&& fmiList.size() > 0
										&& !msgList.get(0).mDISCUSSIONID
												.equals(fmiList.get(0).mDISCUSSIONID)
										&& timediff < 0 && !isSelf
										&& (mLoadingDialog != null
											&& !mLoadingDialog.isShowing()||mLoadingDialog==null)) {
									newDynamicMsgTip
											.setVisibility(View.VISIBLE);
									autoHideTip();
								} else {
									newDynamicMsgTip.setVisibility(View.GONE);
								}
								isSelf = false;
								// The adapter reads msgList directly, so swapping the reference is
								// enough; the raw XML from getMsgXml is what initData parses on
								// the next start.
								msgList = fmiList;
								// 将返回的朋友圈缓存
								ActivityUtil.setPreference(
										mContext,
										Global.dynamicMsgList
												+ Global
														.getGlobal(mContext)
														.getUserId(),
										rsp.getMsgXml());
							} else {
								// Paging path: the older page is appended after the current rows.
								msgList.addAll(fmiList);
							}
							sf.format((Calendar.getInstance()).getTime());
							mListView.onHeaderRefreshComplete();

							friendDynamicMsgAdapter.notifyDataSetChanged();
						} else {
							// A valid response with a null list only shows a toast; the refresh
							// state is still ended below.
							Toast.makeText(mContext, "没有新的会话",
									Toast.LENGTH_SHORT).show();
						}
						// 显示未读消息提示
						int unReadCount = rsp.getUnReadMsgCount();
						if(unReadCount>0){
							showUnReadMsgPromptView(unReadCount);
						}				
					} else {
						mListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}
				// 结束刷新状态
				mListView.onHeaderRefreshComplete();
				// Together with the header completion just above, this ends both refresh states on
				// every feed response, success or failure, since either pull may have started the
				// request.
				mListView.onFooterRefreshComplete();
				break;

			case ReqKCoolEvent.REQ_savePraiseForDiscussion_EVENT:// 点赞返回
				if (msg.obj != null
						&& msg.obj instanceof RspSavePraiseForDiscussionEvent) {
					RspSavePraiseForDiscussionEvent rsp = (RspSavePraiseForDiscussionEvent) msg.obj;
					// Success needs no change because the row was already updated when tapped;
					// failure reverts it with another toggle at praisePosition.
					if (rsp != null && rsp.isValidResult()) {

					} else {
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT)
								.show();
						ChangePraisedState("");
					}
				} else {
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT)
							.show();
					ChangePraisedState("");
				}
				break;
			case ReqKCoolEvent.REQ_saveFriendShareCommentReply_EVENT:// 评论返回
				if (msg.obj != null
						&& msg.obj instanceof RspSaveFriendShareCommentReplyEvent) {
					RspSaveFriendShareCommentReplyEvent rsp = (RspSaveFriendShareCommentReplyEvent) msg.obj;
					// changeCommentList writes the server's comment list and count into the row at
					// praisePosition. Success is then judged by a non-empty discussion id, and
					// only then is the input cleared.
					if (rsp != null && rsp.isValidResult()) {
						ArrayList<CommentInfo> list = rsp.getCommentList();
						if (list != null) {
							String count = rsp.getCommentCount();
							changeCommentList(list, count);
						}
						if (!TextUtils.isEmpty(rsp.getDisId())) {
							Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT)
									.show();
							commentEditText.setText("");
						}else {
							Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
							.show();
						}
					}else {
						Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
						.show();
					}
				}
				break;
			}
		}
	};

	/**
	 * 评论框
	 */
	public RelativeLayout commentLayout;// 评论layout
	private EditText commentEditText; // 评论编辑框
	private Button commentButton;// 评论按钮
	// Discussion the next comment goes to; set by the comment area or a comment line before
	// commenton is called.
	private String commentDisID;// 评论动态ID
	// Comment being replied to, or empty for a reply to the post itself.
	private String commentParID;// 被回复的评论ID

	/**
	 * @Title: commenton
	 * @Description: 打开评论框
	 * @param view
	 * @return void
	 * @throws
	 */
	private void commenton(final View view) {
		// Opens the box and raises the keyboard only when the box is hidden; if it is already
		// open, only the scroll below runs.
		if (commentLayout.getVisibility() == View.GONE) {
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			// 自动打开软键盘
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
		}
		
		final int[] location1 = new int[2];
		view.getLocationInWindow(location1);// 得到指定View在当前窗口中的相对位置
		// Bottom edge of the tapped view in window coordinates, taken now before the delayed step
		// runs.
		final int postion1 = location1[1] + view.getMeasuredHeight(); //计算被点击View底部距离窗口顶部距离

		// After one second the list scrolls by the tapped view's bottom minus the comment box's
		// top. For example, 1200 − 900 gives 300 px over 1000 ms, bringing the tapped row to just
		// above the input.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] location2 = new int[2];
				commentLayout.getLocationInWindow(location2);// 得到指定View在当前窗口中的相对位置
				final int postion2 = postion1 - location2[1];
				mListView.smoothScrollBy(postion2, 1000);
				System.out.println("location1+location2:" + postion1 + "," + location2[1]);

			}
		}, 1000);
	}

	/**
	 * @Title: commentoff
	 * @Description: 关闭评论框
	 * @param
	 * @return boolean
	 * @throws
	 */
	private boolean commentoff() {
		// Returns true only when it actually closed the box, which lets the list's touch listener
		// consume that touch.
		if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
			// 自动关闭软键盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
			}
			return true;
		}
		return false;
	}

	/**
	 * @param isPraised
	 *            最终点赞状态，为空时直接切换当前点赞状态
	 */
	public void ChangePraisedState(String isPraised) {
		// Works on the row at praisePosition and expects its mPRAISED to be non-null. With an
		// empty argument it simply toggles. With a target state it returns early if the row is
		// already there; otherwise it sets praised to the opposite of the target, so the toggle
		// below lands on it.
		if (msgList != null && msgList.size() > 0) {
			String praised = msgList.get(praisePosition).mPRAISED;

			if (isPraised != null && !isPraised.equals("")) {
				// 如果已经设置了最终点赞状态，不需要再设置
				if (isPraised.equals(praised)) {
					return;
				}
				if (isPraised.equalsIgnoreCase("Y")) {
					praised = "N";
				} else {
					praised = "Y";
				}
			}
			// A missing count is treated as 0, so a first praise gives 1.
			String count = msgList.get(praisePosition).mPRAISEDCOUNT;
			if (count == null || count.equals("")) {
				count = "0";
			}
			String praisedNames = msgList.get(praisePosition).mPRAISEDNAMES;
			String username = Global.getGlobal(mContext).getUserName();

			// The toggle turns Y into N and anything else into Y; the count then moves by one in
			// the same direction.
			msgList.get(praisePosition).mPRAISED = praised
					.equalsIgnoreCase("Y") ? "N" : "Y";
			praised = msgList.get(praisePosition).mPRAISED;
			if (praised.equalsIgnoreCase("Y")) {
				msgList.get(praisePosition).mPRAISEDCOUNT = String
						.valueOf(Integer.parseInt(count) + 1);
			} else {
				msgList.get(praisePosition).mPRAISEDCOUNT = String
						.valueOf(Integer.parseInt(count) - 1);
			}

			// Names are joined with the full-width comma "，". Praising prepends the user's name.
			// Unpraising clears a single-name list, or removes "name，" at the front, or "，name"
			// elsewhere, so "A，B" with user B becomes "A". An empty list becomes just the user's
			// name.
			if (praisedNames != null && !praisedNames.trim().equals("")) {
				String[] names = praisedNames.split("，");
				if (praised.equalsIgnoreCase("Y")) {
					msgList.get(praisePosition).mPRAISEDNAMES = username
							+ "，"
							+ msgList.get(praisePosition).mPRAISEDNAMES;
				} else {
					if (names.length == 1) {
						msgList.get(praisePosition).mPRAISEDNAMES = "";
					} else {
						if (praisedNames.startsWith(username + "，")) {
							msgList.get(praisePosition).mPRAISEDNAMES = praisedNames
									.replace(username + "，", "");
						} else {
							if (praisedNames.indexOf("，" + username) > -1) {
								msgList.get(praisePosition).mPRAISEDNAMES = praisedNames
										.replace("，" + username, "");
							}
						}
					}
				}
			} else {
				msgList.get(praisePosition).mPRAISEDNAMES = username;
			}

			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * description: 添加评论
	 * 
	 * @param list
	 * @param count
	 *            void
	 */
	public void changeCommentList(ArrayList<CommentInfo> list, String count) {
		// Returns when praisePosition is beyond the list. Otherwise the count is always written,
		// while a null list keeps the old comments.
		if (msgList == null || msgList.size() <= praisePosition) {
			return;
		}
		msgList.get(praisePosition).mCOMMENTCOUNT = count;
		if (list != null) {
			msgList.get(praisePosition).mCOMMENTLIST = list;
		}
		friendDynamicMsgAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置最新动态5秒自动隐藏
	 * 
	 */
	public void autoHideTip() {
		// Posts the auto-hide message five seconds ahead; mHandler then hides the tip.
		mHandler.sendEmptyMessageDelayed(REQ_HIDENEWMSGTIPAUTO_EVENT, 5000);
	}

	/**
	 * @return void 返回类型
	 * @throws @描述：显示未读消息提示view
	 */
	private void showUnReadMsgPromptView(int unReadMsgCount) {
		// The header is built and attached once; later calls only update the count text.
		if (unReadMsgPromptTxt == null) {
			unReadMsgPromptTxt = new TextView(mContext);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			unReadMsgPromptTxt.setLayoutParams(layoutParams);
			unReadMsgPromptTxt.setGravity(Gravity.CENTER);
			unReadMsgPromptTxt.setBackgroundColor(Color.WHITE);
			unReadMsgPromptTxt.setPadding(0, 15, 0, 15);
			unReadMsgPromptTxt.setTextSize(17);
			unReadMsgPromptTxt.setTextColor(Color.BLACK);
			unReadMsgPromptTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,WMUnReadMsgListActivity.class);
					mContext.startActivity(intent);
					hideUnReadMsgPromptView();
				}
			});
			// Older Android versions reject header views added after an adapter is set, so the
			// adapter is detached and reattached around addHeaderView.
			mListView.setAdapter(null);
			mListView.addHeaderView(unReadMsgPromptTxt);
			mListView.setAdapter(friendDynamicMsgAdapter);
		}
		unReadMsgPromptTxt.setText(mContext.getString(R.string.kcool_wm_prompt_unreadmsg,unReadMsgCount));
	}

	/**
	 * @return void 返回类型
	 * @throws @描述：隐藏未读消息提示view
	 */
	private void hideUnReadMsgPromptView() {
		if (unReadMsgPromptTxt != null) {
			mListView.removeHeaderView(unReadMsgPromptTxt);
		}
		// Clearing the field is what tells the item-click handler to stop subtracting the extra
		// row.
		unReadMsgPromptTxt = null;
	}

	/**
	 * @throws @描述：显示进度条
	 */
	private void showLoadDialog() {
		// The dialog is created once through WMActivity.ShowDialog and reused by later calls.
		if (mLoadingDialog == null) {
			mLoadingDialog = WMActivity.ShowDialog(mContext);
		} else {
			mLoadingDialog.show();
		}
	}

	/**
	 * @throws @描述：关闭进度条
	 */
	private void dissLoadDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/* 为聊天文本赋值，自动将其中的url转换为可点击的链接 */
	private void setKeywordClickable(TextView textview) {
		// Works on the text already set on the view, processed again by replaceSpecialHtmlTag with
		// mode 2. When a URL is found, the earlier HTML styling is replaced by that plain text
		// plus link spans; with no match the view is left unchanged.
		SpannableString str = new SpannableString(
				Global.replaceSpecialHtmlTag(textview.getText().toString(), 2));
		// Matches URLs that start with http, https, ftp, mms or rtsp followed by "://".
		Pattern pattern = Pattern
				.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");
		Matcher matcher = pattern.matcher(str.toString());
		// start_temp holds the end of the previous match, so a URL that appears twice gets its
		// second span at the second occurrence. For example, the same link at 0–20 and 30–50 is
		// searched from 20 the second time.
		int start_temp = 0;
		while (matcher.find()) {
			final String key = matcher.group();
			if (!key.equals("")) {
				UrlClickSpan uc = new UrlClickSpan(new OnTextViewClickListener() {

					@Override
					public void setStyle(TextPaint tp) {

						tp.setColor(Color.BLUE);
						tp.setUnderlineText(true);
					}

					@Override
					public void clickTextView() {

						Intent intent = new Intent(mContext,
								KMContentViewActivity.class);
						intent.putExtra("flag", "1");
						intent.putExtra("knoName", "动态链接");
						// The URL itself is passed to the viewer screen as its content.
						intent.putExtra("content", key);
						mContext.startActivity(intent);
					}
				});
				int start;
				if (start_temp == 0) {
					start = str.toString().indexOf(key);
				} else {
					start = str.toString().indexOf(key, start_temp);
				}
				final int end = start + key.length();
				start_temp = end;
				str.setSpan(uc, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview.setText(str);
				// LinkMovementMethod is what routes taps on the text to the ClickableSpan.
				textview.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	// Pairs the drawing style and the click action of one link span.
	interface OnTextViewClickListener {
		void clickTextView();

		void setStyle(TextPaint tp);
	}

	// A ClickableSpan that hands both drawing and clicks to its listener; here that listener
	// paints links blue and underlined and opens the link.
	class UrlClickSpan extends ClickableSpan {

		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View widget) {

			mListener.clickTextView();
		}

		@Override
		public void updateDrawState(TextPaint tp) {

			mListener.setStyle(tp);
		}
	}
}
