/*
 * Shows a pull-to-refresh, paged list of ebook discussion posts, where each post can be praised,
 * commented on or replied to, and can open the book it shares. Every network action builds a
 * request event and starts an HttpThread with mHandler. handleMessage dismisses the loading
 * dialog, ends both refresh animations, and then switches on msg.what to update msgList and redraw
 * through the adapter. Row clicks record their target in shared fields (praisePosition,
 * commentDisID, commentParID, isHuiFuDeHuiFu, selectInfo), and the send button and the response
 * handlers read those fields later. A praise is applied to the row before the server answers, and
 * it is flipped back if the answer is invalid.
 */
package com.welmerex.kcool.reading.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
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

import com.welmerex.ebookdrift.DriftEBookDetails;
import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.ebookdrift.event.ReqFindBookById;
import com.welmerex.ebookdrift.event.RspFindBookById;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMContentViewActivity;
import com.welmerex.kcool.activity.WMFriendAddActivity;
import com.welmerex.kcool.activity.WMUnReadMsgListActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindEbookDiscussion;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionReplyComment;
import com.welmerex.kcool.http.event.ReqSaveOrCancelEbookPraise;
import com.welmerex.kcool.http.event.RspFindEbookDiscussion;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussionReplyComment;
import com.welmerex.kcool.http.event.RspSaveOrCancelEbookPraise;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.view.CTRefreshListView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookCommentFragment extends Fragment {

	private Context mContext;
	private CTRefreshListView mListView;
	/**
	 * The adapter reads this field directly. A refresh response replaces the whole list object
	 * with the one received, and a load-more response appends to it.
	 */
	public List<FriendMsgInfo> msgList;

	/**
	 * Created on the first showLoadDialog(true) and reused afterwards. It stays null if every
	 * earlier call passed false.
	 */
	private AlertDialog mLoadingDialog;
	
	/**
	 * Sent as text in every ReqFindEbookDiscussion, so each page holds up to 15 posts.
	 */
	private final String pageSize = "15";
	/**
	 * The input bar's visibility is the only state that commenton and commentoff check and toggle.
	 */
	public RelativeLayout commentLayout;
	private EditText commentEditText;
	private Button commentButton;
	// true 刷新列表 false 加载更多
	public static boolean isRefresh = true;
	private View mSearLayout;

	/**
	 * Passed as the SKIP_TYPE extra when the search header opens WMFriendAddActivity.
	 */
	public final static int SKIP_TYPE_BOOK = 1;
	
	
	private final int REQ_HIDENEWMSGTIP_EVENT = -10000;
	/**
	 * autoHideTip posts this code with a 5 s delay. The switch has no case for it, so on arrival
	 * it runs only the dialog dismissal and refresh completion at the top of handleMessage.
	 */
	private final int REQ_HIDENEWMSGTIPAUTO_EVENT = -10001;

	/**
	 * Static, so it is shared by every instance. getMoreStatic sets it after inserting a post
	 * locally, and it blocks the new-post tip on the next refresh response, which then clears it.
	 */
	public static boolean isSelf = false;
	/**
	 * The last page already merged into msgList. getMore asks for pageNum + 1 and advances this
	 * only when that page arrives, so a failed load-more asks for the same page again.
	 */
	private int pageNum = 1;
	public static String REFRESHPINGLUN = "REFRESHPINGLUN";
	public static String REFRESHHUIFU = "REFRESHHUIFU";
	public static String REFRESHHUIFUDEHUIFU = "REFRESHHUIFUDEHUIFU";

	/**
	 * The ID of the reply being answered. It is empty for a direct comment on a post.
	 */
	private String commentParID;
	/**
	 * The ID of the discussion post that a new comment belongs to.
	 */
	private String commentDisID;
	/**
	 * Static index into msgList of the row last acted on. ChangePraisedState and
	 * NotifyCommentReply both write to this row when a response arrives, so it must still point at
	 * the same post by then.
	 */
	public static int praisePosition;
	/**
	 * Chooses which save request the send button builds: true for a reply to a reply, false for a
	 * direct comment.
	 */
	private boolean isHuiFuDeHuiFu = false;

	/**
	 * Empty means all discussions. A non-empty value filters the query, hides the search header
	 * and shows the dialog on the first load.
	 */
	private String friendId = "";
	/**
	 * The post whose types, share source ID, user ID and discussion ID are copied into either
	 * comment request. It is set by the comment and reply click handlers.
	 */
	private FriendMsgInfo selectInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied.
		return inflater.inflate(R.layout.bookcomment_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The hosting activity. It is used for toasts, inflation, system services and starting
		// activities throughout.
		mContext = getActivity();
		if (getArguments() != null) {
			// The "" default keeps friendId non-null, so the TextUtils.isEmpty checks below work.
			friendId = getArguments().getString("friendId", "");
		}
		initView(mContext, view);

	}

	public void initView(Context context, View view) {
		
		commentLayout =(RelativeLayout) view.findViewById(R.id.kcool_vmchat_layout_sendmsg);
		commentEditText = (EditText)view.findViewById(R.id.kcool_vmchat_et_msg);
		commentButton = (Button) view.findViewById(R.id.kcool_vmchat_btn_send);
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is trimmed, so whitespace-only input counts as empty and is rejected.
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (!ActivityUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, "网络异常，请检查网络",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The bar and keyboard are hidden before the request goes out. The typed text
				// stays and is cleared only after a successful response.
				commentoff();

				showLoadDialog(true);
				// Both branches send the same selectInfo fields. The server's CommentInfo comes
				// back under a different message code, and either way it is appended to the row at
				// praisePosition.
				if (isHuiFuDeHuiFu) {
					ReqSaveEbookDiscussionReplyComment req2 = new ReqSaveEbookDiscussionReplyComment(
							commentParID, content, selectInfo.types,
							selectInfo.mSHARESOUREID, selectInfo.USERID, selectInfo.mDISCUSSIONID);
					HttpThread httpThread2 = new HttpThread(mHandler, req2,
							mContext);
					httpThread2.start();
				} else {
					// The direct-comment request takes an empty first argument and uses
					// commentDisID to name the post.
					ReqSaveEbookDiscussionComment reqEvt1 = new ReqSaveEbookDiscussionComment(
							"", commentDisID, content, selectInfo.types,
							selectInfo.mSHARESOUREID, selectInfo.USERID, selectInfo.mDISCUSSIONID);
					HttpThread httpThread1 = new HttpThread(mHandler, reqEvt1,
							mContext);
					httpThread1.start();
				}
			}
		});
		mListView = (CTRefreshListView) view.findViewById(R.id.msglist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		// The header is always inflated so its click listener can be attached, but it is added to
		// the list only when no friendId filters it.
		mSearLayout = LayoutInflater.from(mContext).inflate(R.layout.book_sear_comment_layout, null);
		if(TextUtils.isEmpty(friendId)){
			mListView.addHeaderView(mSearLayout);
		}
		mSearLayout.findViewById(R.id.sear_book_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								WMFriendAddActivity.class);
						intent.putExtra("SKIP_TYPE", SKIP_TYPE_BOOK);
						startActivity(intent);
					}
				});
		msgList = new ArrayList<FriendMsgInfo>();
		mListView.setAdapter(friendDynamicMsgAdapter);
		// Any touch on the list closes an open input bar. Returning true consumes that first
		// touch, so it neither scrolls nor clicks while the bar is closing.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return commentoff();
			}
		});
		// The loading dialog is shown on the first load only in the single-friend view.
		initData(!TextUtils.isEmpty(friendId));

	}

	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			// Pull-down reloads from page 1 without a dialog.
			initData(false);
		}
	};
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
			getMore();
		}

	};
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};

	/**
	 * Clears the visible rows at once, resets pageNum to 1 and marks the next response as a
	 * refresh. With no network it ends the header animation itself, because no response will
	 * arrive to do it.
	 */
	public void initData(boolean isShowDialog) {
		if (msgList != null && msgList.size() > 0) {
			msgList.clear();
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
		pageNum = 1;
		
		isRefresh = true;
		showLoadDialog(isShowDialog);
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			dissLoadDialog();
			if (mListView != null) {
				mListView.onHeaderRefreshComplete();
			}
		} else {
			// Asks for page "1" of size "15". The response replaces msgList in the handler.
			ReqFindEbookDiscussion mEvent = new ReqFindEbookDiscussion("", pageNum+"", pageSize,friendId);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}

	/**
	 * showLoadDialog(false) never opens a dialog. isRefresh is set false only when a request
	 * actually goes out.
	 */
	private void getMore() {
		showLoadDialog(false);
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onFooterRefreshComplete();
		} else {
			isRefresh = false;
			// After the first page pageNum is 1, so this asks for "2". When that page arrives
			// pageNum becomes 2, and the next pull asks for "3".
			ReqFindEbookDiscussion mEvent = new ReqFindEbookDiscussion("", (pageNum + 1)+"", pageSize,friendId);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}

	/**
	 * Puts a locally created post at the top and sets isSelf, so the next refresh does not
	 * announce it as new. Rows below it shift down by one index.
	 */
	public void getMoreStatic(FriendMsgInfo fmi) {
		msgList.add(0, fmi);
		friendDynamicMsgAdapter.notifyDataSetChanged();
		isSelf = true;
	}

	/**
	 * Opens the bar and keyboard if they are hidden. After 500 ms it scrolls so the bottom of the
	 * tapped view lines up with the top of the bar.
	 */
	private void commenton(final View view) {
		if (commentLayout.getVisibility() == View.GONE) {
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
		}
		int[] location1 = new int[2];
		view.getLocationInWindow(location1);

		// The window y of the tapped view's bottom edge, taken now, before the bar and keyboard
		// change the layout.
		final int postion1 = location1[1] + view.getMeasuredHeight();
		Handler mHandler2 = new Handler();
		// The bar's position is read only after the delay, so the change in visibility has had
		// time to take effect.
		mHandler2.postDelayed(new Runnable() {
			public void run() {
				int[] location2 = new int[2];
				commentLayout.getLocationInWindow(location2);

				// If the view's bottom is at y 1200 and the bar's top at y 900, the list scrolls
				// by 300 px over 1000 ms, lifting the tapped row just above the bar.
				int postion2 = postion1 - location2[1];
				mListView.smoothScrollBy(postion2, 1000);
				System.out.println("location1+location2:" + postion1 + ","
						+ location2[1]);
			}
		}, 500);
	}

	/**
	 * Returns true only when it actually hid the bar, which lets the list's touch listener consume
	 * that touch.
	 */
	private boolean commentoff() {
		if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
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
	 * Every row reads straight from msgList. getView calls msgList.get(position) without a null
	 * check and relies on getCount staying within the list.
	 */
	private BaseAdapter friendDynamicMsgAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return msgList == null ? 0 : msgList.size();
		}

		@Override
		public Object getItem(int position) {
			if (msgList != null && position >= 0 && position < msgList.size()) {
				return msgList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// A row's ID is its position, so IDs are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so every listener and
			// comment row below is rebuilt on each bind.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_activity_book_store_detail_item,
					null);
			ViewHolder viewHolder = new ViewHolder(view);
			// Giving the row a listener makes it clickable, so taps on the row body are taken here
			// rather than passed to the list's item-click listener.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			final FriendMsgInfo fmi = msgList.get(position);

			ActivityUtil.setImageByUrl(viewHolder.mUserPhoto,
					 fmi.mUSERFACE);
			viewHolder.mUserName.setText(fmi.mUSERNAME);
			// With mdisNum "12" the name reads as the user name followed by "(总第12条评论)". Without
			// it, only the name is shown.
			if (TextUtils.isEmpty(fmi.mdisNum)) {
				viewHolder.mUserName.setText(fmi.mUSERNAME);
			} else {
				viewHolder.mUserName.setText(fmi.mUSERNAME + "(总第"
						+ fmi.mdisNum + "条评论)");
			}
			// Only a match after index 0 is removed, so a time ending in " 00:00" loses that part,
			// while a string that starts with "00:00" is shown unchanged.
			if(fmi.mTIME.indexOf("00:00")>0){
				viewHolder.mTime.setText(fmi.mTIME.replace("00:00", ""));
			}else{
				viewHolder.mTime.setText(fmi.mTIME);
			}

			if (!TextUtils.isEmpty(fmi.mDISCUSSIONCONTENT)) {
				viewHolder.mContent.setVisibility(View.VISIBLE);
				// The content is rendered as HTML after Global.replaceSpecialHtmlTag with mode 1.
				// setKeywordClickable then reads the rendered text back and makes any URLs in it
				// tappable.
				viewHolder.mContent.setText(Html.fromHtml(Global
						.replaceSpecialHtmlTag(fmi.mDISCUSSIONCONTENT, 1)));

				setKeywordClickable(viewHolder.mContent);
				viewHolder.mOtherContent.setVisibility(View.GONE);
			} else {
				viewHolder.mContent.setVisibility(View.GONE);
				viewHolder.mOtherContent.setVisibility(View.GONE);
			}
			// 显示赞的数目和被赞人
			if (fmi.mPRAISEDCOUNT == null || fmi.mPRAISEDCOUNT.equals("")
					|| Integer.parseInt(fmi.mPRAISEDCOUNT) <= 0) {
				viewHolder.mPraiseCount.setText("0");
				viewHolder.mPraiseList.setVisibility(View.GONE);
			} else {
				viewHolder.mPraiseCount.setText(fmi.mPRAISEDCOUNT);
				// When Util.subsectionNameClicked returns null, the plain name string is shown
				// instead. LinkMovementMethod is what lets any clickable spans receive taps.
				final SpannableString spanableInfo = Util.subsectionNameClicked(
						fmi.mPRAISEDNAMES, fmi.PRAISEDNAMESIDLIST, mContext);

				if (spanableInfo != null) {
					viewHolder.mPraisedMember.setText(spanableInfo);
					viewHolder.mPraisedMember
							.setMovementMethod(LinkMovementMethod.getInstance());

				} else {
					viewHolder.mPraisedMember.setText(fmi.mPRAISEDNAMES);
				}
				viewHolder.mPraiseList.setVisibility(View.VISIBLE);
			}

			// 显示点赞图标
			if (fmi.mPRAISED == null
					|| !fmi.mPRAISED.trim().equalsIgnoreCase("Y")) {
				// Only "Y", trimmed and in either case, counts as praised. Null, "N" or any other
				// value shows the empty icon.
				viewHolder.mPraiseImg.setImageResource(R.drawable.nopraise);
			} else {
				viewHolder.mPraiseImg.setImageResource(R.drawable.praise);
			}

			// 有赞或有评论时显示箭头
			if (!TextUtils.isEmpty(fmi.mPRAISEDCOUNT) && Integer.parseInt(fmi.mPRAISEDCOUNT) > 0
					|| !TextUtils.isEmpty(fmi.mCOMMENTCOUNT) && Integer.parseInt(fmi.mCOMMENTCOUNT) > 0) {
				// The arrow appears when either the praise count or the comment count parses to
				// more than 0.
				viewHolder.mCommentArrowImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCommentArrowImg.setVisibility(View.GONE);
			}

			// 点赞按钮
			viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					praisePosition = position;
					// A null or empty flag ends the click before ChangePraisedState, which calls
					// equalsIgnoreCase on that flag.
					if (fmi.mPRAISED == null || fmi.mPRAISED.equals(""))
						return;
					// The row is updated before the server answers, and fmi is the same object as
					// msgList.get(position), so the request already carries the flipped flag. A row
					// showing "N" sends "Y".
					ChangePraisedState("");
					// 发送给服务器
					ReqSaveOrCancelEbookPraise mEvent = new ReqSaveOrCancelEbookPraise(fmi.mDISCUSSIONID,
							fmi.mPRAISED, 
							fmi.types,
							fmi.mSHARESOUREID);
					HttpThread httpThread = new HttpThread(mHandler, mEvent,
							mContext);
					httpThread.start();
				}
			});

			// 评论按钮
			viewHolder.mCommentCount.setText(fmi.mCOMMENTCOUNT);
			// The comment area is re-enabled with its icon on every bind, because the row is
			// always freshly inflated.
			viewHolder.kcool_discuss_comment_img
					.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
			viewHolder.mCommentDiv.setEnabled(true);
			viewHolder.mCommentDiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This is a direct comment on the post, so there is no parent reply ID.
					// selectInfo and praisePosition point the later response at this row.
					isHuiFuDeHuiFu = false;
					commentEditText.setHint("回复" + " " + fmi.mUSERNAME);
					praisePosition = position;
					commentDisID = fmi.mDISCUSSIONID;
					commentParID = "";
					selectInfo = fmi;
					commenton(v);
				}
			});
			// 回复
			if (fmi.mCOMMENTLIST == null
					|| TextUtils.isEmpty(fmi.mCOMMENTCOUNT)
					|| Integer.parseInt(fmi.mCOMMENTCOUNT) <= 0) {
				// Child 0 of the comment list, the layout's own first child, is kept. Only the
				// rows added below it are removed.
				viewHolder.mCommentList.removeViews(1,
						viewHolder.mCommentList.getChildCount() - 1);
				viewHolder.mPraisedLine.setVisibility(View.GONE);
			} else {
				viewHolder.mCommentList.removeViews(1,
						viewHolder.mCommentList.getChildCount() - 1);
				// Each CommentInfo becomes a clickable TextView in its own LinearLayout. Its tags
				// carry the post ID, the comment ID and the creator text that the reply click
				// handler reads back.
				for (int i = 0; i < fmi.mCOMMENTLIST.size(); i++) {

					TextView username = new TextView(mContext);
					username.setTextSize(14);
					username.setTextColor(Color.BLACK);
					username.setPadding(30, 0, 30, 10);
					username.setEllipsize(TextUtils.TruncateAt.END);
					username.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
					username.setClickable(true);
					username.setTag(R.id.tag_first, fmi.mDISCUSSIONID);
					username.setTag(R.id.tag_second, fmi.mCOMMENTLIST
							.get(i).mCommentID);
					username.setTag(R.id.tag_third, fmi.mCOMMENTLIST.get(i).mCreatedBy
							);
					username.setText(Util.getCommentSSBuilder(
							fmi.mCOMMENTLIST.get(i), mContext));
					// LinkMovementMethod lets the clickable spans in the Util.getCommentSSBuilder
					// text respond to taps.
					username.setMovementMethod(LinkMovementMethod
							.getInstance());
					username.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							// The line flashes gray for 100 ms, then opens the bar anchored on
							// this line.
							v.setBackgroundColor(Color.rgb(119, 119, 119));
							v.postDelayed(new Runnable() {

								@Override
								public void run() {
									v.setBackgroundColor(Color.TRANSPARENT);
									commenton(v);
								}
							}, 100);
							// These fields are set at once, before the delayed runnable runs, so
							// the reply target is ready by the time the bar appears.
							isHuiFuDeHuiFu = true;
							// Creator text such as "A 回复 B" splits on " 回复 " into "A" and "B", so
							// the hint reads "回复 A" and names the reply's author.
							String[] hints = ((String) v
									.getTag(R.id.tag_third)).split(" 回复 ");
							commentEditText.setHint("回复 "
									+ hints[0]);
							praisePosition = position;
							commentDisID = (String) v
									.getTag(R.id.tag_first);
							// The tapped comment's ID becomes the parent of the new reply, which
							// is sent as ReqSaveEbookDiscussionReplyComment.
							commentParID = (String) v
									.getTag(R.id.tag_second);
							Log.i("commentDisID", "commentDisID:"
									+ commentDisID);
							Log.i("commentParID", "commentParID:"
									+ commentParID);
							selectInfo = fmi;
						}
					});

					LinearLayout commentdetail = new LinearLayout(mContext);
					commentdetail.addView(username);
					// Only the first comment gets top padding: 5 dp converted to pixels, which is
					// 10 px at a screen density of 2.0.
					if (i == 0) {
						commentdetail
								.setPadding(
										0,
										(int) (5.0f * Global.getGlobal(
												mContext).getScreenDensity_()),
										0, 0);
					}

					viewHolder.mCommentList.addView(commentdetail);
				}
				viewHolder.mPraisedLine.setVisibility(View.VISIBLE);
			}
			viewHolder.mShareLink.setVisibility(View.VISIBLE);
			viewHolder.mShareLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Type "1" opens BookDetailActivity directly. Type "2" first fetches the book,
					// and its REQ_FINDBOOKBYID response opens DriftEBookDetails. Any other value
					// does nothing.
					if(fmi.types.equals("1")){
						
						Intent intent = new Intent(getActivity(),BookDetailActivity.class);
						intent.putExtra("KnoId",
								fmi.mSHARESOUREID);
						intent.putExtra("metaId", fmi.MSG_ID);
						startActivity(intent);
					}else if(fmi.types.equals("2")){
						findBookById(fmi.mSHARESOUREID);
					}
				}
			});
			viewHolder.mShareText.setText(fmi.mSHARETITLE);
			ActivityUtil.setImageByUrl(
					viewHolder.mShareImage,
					fmi.mSHAREINFO,
					R.drawable.default_ebook);
			return view;
		}

	};

	/**
	 * This is a no-argument Handler, so it is bound to the looper of the thread that constructs
	 * the fragment. Every message, whatever its code, first dismisses the dialog and completes
	 * both refresh animations.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissLoadDialog();
			compeleteRefresh();
			switch (msg.what) {
			case REQ_HIDENEWMSGTIP_EVENT: {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

			}
				break;
			case ReqKCoolEvent.REQ_findEbookDiscussion: {
				if (msg.obj != null && msg.obj instanceof RspFindEbookDiscussion) {
					RspFindEbookDiscussion rsp = (RspFindEbookDiscussion) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<FriendMsgInfo> fmiList = rsp.getMsgList();
						// A null list returns early, but the dialog and refresh animations were
						// already ended above.
						if (fmiList == null) {
							return;
						}
						// A refresh replaces the list. A load-more appends the page and only then
						// advances pageNum.
						if (isRefresh) {
							long interval = 0l;
							if (msgList != null && msgList.size() > 0
									&& fmiList.size() > 0
									&& msgList.get(0).mTIME != null
									&& fmiList.get(0).mTIME != null) {
								try {
									// interval is the time of the current top post minus that of
									// the fetched top post. A negative value means the fetched
									// post is newer. A parse failure leaves it at 0, so no tip is
									// shown.
									interval = ActivityUtil.sf.parse(
											msgList.get(0).mTIME).getTime()
											- ActivityUtil.sf.parse(
													fmiList.get(0).mTIME)
													.getTime();
								} catch (ParseException e) {
									Logger.e("时间转换异常：" + e.getMessage());
								}
							}
							// 刷新进来的动态 和原先最新的第一条动态不一样 即有新信息
							if (msgList != null
									&& msgList.size() > 0
									&& fmiList.size() > 0
									&& !msgList.get(0).mDISCUSSIONID
											.equals(fmiList.get(0).mDISCUSSIONID)) {
								// 发现新信息 非自己发的动态
								if (interval < 0 && !isSelf
										&& (mLoadingDialog != null&&!mLoadingDialog.isShowing()||mLoadingDialog==null)) {
									// The tip is scheduled only when the top post changed, the
									// fetched one is newer, this fragment did not insert it, and
									// no loading dialog is showing.
									autoHideTip();
								}
							}
							isSelf = false;
							// The adapter reads the msgList field, so the notify below draws the
							// new list object.
							msgList = fmiList;
						} else {
							msgList.addAll(fmiList);
							pageNum++;
						}
						friendDynamicMsgAdapter.notifyDataSetChanged();
						mListView.onHeaderRefreshComplete();
						mListView.onFooterRefreshComplete();
					} else {
						Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
				break;

			// 直接回复讨论
			case ReqKCoolEvent.REQ_saveEbookDiscussionComment: {
				if (msg.obj != null
						&& msg.obj instanceof RspSaveEbookDiscussionComment) {
					RspSaveEbookDiscussionComment res = (RspSaveEbookDiscussionComment) msg.obj;
					// On success the input is cleared and the returned comment is appended to the
					// row at praisePosition. Any other answer only shows a failure toast.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						commentEditText.setText("");
						NotifyCommentReply(res.getCommentInfo());
						Toast.makeText(mContext, R.string.kcool_publish_discuss_ok,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
				break;
			// 回复回复
			case ReqKCoolEvent.REQ_saveEbookDiscussionReplyComment: {
				if (msg.obj != null
						&& msg.obj instanceof RspSaveEbookDiscussionReplyComment) {
					RspSaveEbookDiscussionReplyComment rsp = (RspSaveEbookDiscussionReplyComment) msg.obj;
					if (rsp != null && rsp.isValidResult() && rsp.isSuccess()) {
						commentEditText.setText("");
						CommentInfo info = rsp.getCommentInfo();
						// The reply's creator is set to the current user name, so the new line
						// shows the current user as its author.
						info.mCreatedBy = Global.getGlobal(mContext)
								.getUserName();
						NotifyCommentReply(info);

					} else {
						Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
				break;
			case ReqKCoolEvent.REQ_FINDBOOKBYID:
			{ if (msg.obj instanceof RspFindBookById) {
				RspFindBookById rsp = (RspFindBookById) msg.obj;
				DriftInfo info = rsp.getInfo();
				if (info == null) {
					Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(),
						DriftEBookDetails.class);
				intent.putExtra("INFO", info);
				startActivity(intent);
			}}
				break;
			// A valid result keeps the change already made to the row. An invalid or mistyped
			// response calls ChangePraisedState("") again, which flips the row at praisePosition
			// back and undoes its count and name changes.
			case ReqKCoolEvent.REQ_saveOrCancelEbookPraise: {
				if (msg.obj != null
						&& msg.obj instanceof RspSaveOrCancelEbookPraise) {
					RspSaveOrCancelEbookPraise rsp = (RspSaveOrCancelEbookPraise) msg.obj;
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

			}
			// A valid file response only triggers a redraw of every row.
			case 10: {
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					final RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						
						friendDynamicMsgAdapter.notifyDataSetChanged();
					}
				}
			}
				break;
			}
		}

	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Each freshly inflated row looks up its child views once.
	 */
	private class ViewHolder {
		 public ImageView mUserPhoto;
		 public TextView mUserName;
		public TextView mTime;
		public TextView mContent;
		public TextView mOtherContent;
		public LinearLayout mPraiseDiv;
		public LinearLayout mCommentDiv;
		public ImageView mPraiseImg;
		public TextView mPraiseCount;
		public ImageView mCommentArrowImg;
		public TextView mCommentCount;
		public LinearLayout mCommentList;
		public RelativeLayout mPraiseList;
		public TextView mPraisedMember;
		public TextView mPraisedLine;
		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;
		public ImageView kcool_discuss_comment_img;

		public ViewHolder(View v) {
			mUserPhoto = (ImageView)v.findViewById(R.id.kcool_discussdetail_userphoto);
			mUserName = (TextView)v.findViewById(R.id.kcool_discussdetail_username);
			mTime = (TextView)v.findViewById(R.id.kcool_discussdetail_date);
			mContent = (TextView)v
					.findViewById(R.id.kcool_discussdetail_content);
			mOtherContent = (TextView) v
					.findViewById(R.id.kcool_discussdetail_othercontent);
			mPraiseDiv = (LinearLayout)v
					.findViewById(R.id.kcool_discuss_praise_div);
			mCommentDiv = (LinearLayout)v
					.findViewById(R.id.kcool_discuss_comment_div);
			mPraiseImg = (ImageView)v
					.findViewById(R.id.kcool_discuss_praise_img);
			mPraiseCount = (TextView)v
					.findViewById(R.id.kcool_discuss_praise_num);
			mCommentArrowImg = (ImageView)v
					.findViewById(R.id.kcool_discuss_comment_arrow_img);
			mCommentCount = (TextView)v
					.findViewById(R.id.kcool_discuss_comment_num);
			mCommentList = (LinearLayout) v
					.findViewById(R.id.kcool_discuss_commentlist);
			mPraiseList = (RelativeLayout)v
					.findViewById(R.id.kcool_discuss_praiselist);
			mPraisedMember = (TextView)v
					.findViewById(R.id.kcool_discuss_praised_member);
			mPraisedLine = (TextView)v
					.findViewById(R.id.kcool_discuss_praised_line);

			mShareLink = (LinearLayout) v
					.findViewById(R.id.kcool_dynamic_sharelink);
			mShareImage = (ImageView)v
					.findViewById(R.id.kcool_dynamic_shareimage);
			mShareText = (TextView)v
					.findViewById(R.id.kcool_dynamic_sharetext);
			kcool_discuss_comment_img = (ImageView)v
					.findViewById(R.id.kcool_discuss_comment_img);
		}
	}

	/**
	 * With "" the row's flag is simply flipped, and anything other than "Y" becomes "Y". With "Y"
	 * or "N" it returns if the flag already equals the argument; otherwise it pre-inverts the flag
	 * so the flip below lands on the argument. For example, argument "Y" with flag "N" sets
	 * praised to "N", and the flip makes it "Y".
	 */
	public void ChangePraisedState(String isPraised) {
		if (msgList == null || msgList.size() <= 0)
			return;
		String praised = msgList.get(praisePosition).mPRAISED;
		Log.i("点赞", "" + praised);
		if (isPraised != null && !isPraised.equals("")) {
			if (isPraised.equals(praised)) {
				return;
			}
			if (isPraised.equalsIgnoreCase("Y")) {
				praised = "N";
			} else {
				praised = "Y";
			}
		}
		// 被赞人数操作
		String count = msgList.get(praisePosition).mPRAISEDCOUNT;
		// A missing count is treated as "0" before it is adjusted by one.
		if (count == null || count.equals("")) {
			count = "0";
		}
		String praisedNames = msgList.get(praisePosition).mPRAISEDNAMES;
		String username = Global.getGlobal(mContext).getUserName();
		msgList.get(praisePosition).mPRAISED = praised
				.equalsIgnoreCase("Y") ? "N" : "Y";
		praised = msgList.get(praisePosition).mPRAISED;
		if (praised.equalsIgnoreCase("Y")) {
			msgList.get(praisePosition).mPRAISEDCOUNT = String
					.valueOf(Integer.parseInt(count) + 1);
			if (msgList.get(praisePosition).PRAISEDNAMESIDLIST == null) {
				msgList.get(praisePosition).PRAISEDNAMESIDLIST = new ArrayList<String>();
			}
			String id = Global.getGlobal(mContext).getUserId();
			// The current user's ID goes to the front of the ID list, matching the name prepended
			// to the names below.
			msgList.get(praisePosition).PRAISEDNAMESIDLIST.add(0, id);
		} else {
			msgList.get(praisePosition).mPRAISEDCOUNT = String
					.valueOf(Integer.parseInt(count) - 1);
			Util.delListId(msgList.get(praisePosition).PRAISEDNAMESIDLIST,
					mContext);
		}

		if (praisedNames == null || praisedNames.trim().equals("")) {
			msgList.get(praisePosition).mPRAISEDNAMES = username;
		} else {
			// Names are separated by a full-width comma "，".
			String[] names = praisedNames.split("，");
			if (praised.equalsIgnoreCase("Y")) {
				msgList.get(praisePosition).mPRAISEDNAMES = username
						+ "，"
						+ msgList.get(praisePosition)
								.mPRAISEDNAMES;
			} else {
				// If only one name is listed, unpraising clears the names entirely.
				if (names.length == 1) {
					msgList.get(praisePosition).mPRAISEDNAMES = "";
				} else {
					// With user A, "A，B" becomes "B" through the leading match, and "B，A" becomes
					// "B" through the embedded match.
					if (praisedNames.startsWith(username + "，")) {
						msgList.get(praisePosition).mPRAISEDNAMES = praisedNames
								.replace(username + "，", "");
					} else if (praisedNames.indexOf("，" + username) > -1) {
						msgList.get(praisePosition).mPRAISEDNAMES = praisedNames
								.replace("，" + username, "");
					}
				}
			}
		}

		friendDynamicMsgAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the new comment to the post at praisePosition, creates its list if needed, bumps the
	 * stored count and redraws. It does nothing when either argument is null.
	 */
	public void NotifyCommentReply(CommentInfo commentInfo) {
		if (msgList == null || commentInfo == null) {
			return;
		}
		int count = 0;
		if (!TextUtils.isEmpty(msgList.get(praisePosition).mCOMMENTCOUNT)) {
			count = Integer.parseInt(msgList.get(praisePosition).mCOMMENTCOUNT) + 1;
		}
		msgList.get(praisePosition).mCOMMENTCOUNT = count + "";
		if (msgList.get(praisePosition).mCOMMENTLIST == null) {
			msgList.get(praisePosition).mCOMMENTLIST = new ArrayList<CommentInfo>();
		}
		msgList.get(praisePosition).mCOMMENTLIST.add(commentInfo);
		
		
		friendDynamicMsgAdapter.notifyDataSetChanged();
	}

	public void autoHideTip() {
		// Posts REQ_HIDENEWMSGTIPAUTO_EVENT to mHandler after 5000 ms.
		mHandler.sendEmptyMessageDelayed(REQ_HIDENEWMSGTIPAUTO_EVENT, 5000);
	}

	/**
	 * Null means no prompt header is in the list.
	 */
	private TextView unReadMsgPromptTxt = null;

	/**
	 * The header is built only once. Later calls only replace its text with the formatted unread
	 * count.
	 */
	@SuppressWarnings("deprecation")
	private void showUnReadMsgPromptView(int unReadMsgCount) {
		if (unReadMsgPromptTxt == null) {
			unReadMsgPromptTxt = new TextView(mContext);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			unReadMsgPromptTxt.setLayoutParams(layoutParams);
			unReadMsgPromptTxt.setGravity(Gravity.CENTER);
			unReadMsgPromptTxt.setBackgroundColor(Color.WHITE);
			unReadMsgPromptTxt.setPadding(0, 15, 0, 15);
			unReadMsgPromptTxt.setTextSize(17);
			unReadMsgPromptTxt.setTextColor(Color.BLACK);
			unReadMsgPromptTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							WMUnReadMsgListActivity.class);
					mContext.startActivity(intent);
					hideUnReadMsgPromptView();
				}
			});
			// The adapter is detached before the header is added and set again afterwards, because
			// a ListView before API level 19 accepts new headers only while no adapter is set.
			mListView.setAdapter(null);
			mListView.addHeaderView(unReadMsgPromptTxt);
			mListView.setAdapter(friendDynamicMsgAdapter);
		}
		unReadMsgPromptTxt.setText(mContext.getString(
				R.string.kcool_wm_prompt_unreadmsg, unReadMsgCount));
	}

	/**
	 * Clearing the reference lets the next showUnReadMsgPromptView build and add a new header.
	 */
	private void hideUnReadMsgPromptView() {
		if (unReadMsgPromptTxt != null)
			mListView.removeHeaderView(unReadMsgPromptTxt);
		unReadMsgPromptTxt = null;
	}

	/**
	 * false never creates, shows or hides anything. The first true call builds the dialog through
	 * ActivityUtil.ShowDialog, and later true calls show that same instance again.
	 */
	private void showLoadDialog(boolean isShow) {
		if (mLoadingDialog == null) {
			if (isShow)
				mLoadingDialog = ActivityUtil
						.ShowDialog(getActivity());
		} else {
			if (isShow) {
				mLoadingDialog.show();
			}
		}
	}

	private void dissLoadDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	// 给文本中的链接添加可点击属性
	private void setKeywordClickable(TextView textview) {
		// The text starts from what the view currently displays, passed through
		// Global.replaceSpecialHtmlTag with mode 2. It replaces the view's text only when at least
		// one URL is found.
		final SpannableString spannable = new SpannableString(
				Global.replaceSpecialHtmlTag(textview.getText()
						.toString(),2));
		UrlClickSpan clickableSpan;

		// Matches URLs that begin with http, https, ftp, mms or rtsp followed by "://".
		Pattern pattern = Pattern
				.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");

		Matcher matcher = pattern.matcher(spannable.toString());
		int start_temp = 0;
		while (matcher.find()) {

			String key = matcher.group();
			if (key.equals(""))
				continue;
			// 给链接设置点击事件
			int start;
			// Each match gets its own span, and tapping it opens KMContentViewActivity with the
			// matched text as "content".
			clickableSpan = new UrlClickSpan(new OnTextViewClickListener() {
				public void setStyle(TextPaint ds) {

					ds.setColor(Color.BLUE);
					ds.setUnderlineText(true);
				}

				@Override
				public void clickTextView() {
					final Intent intent = new Intent(mContext,
							KMContentViewActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("knoName", "动态链接");
					intent.putExtra("content", key);
					mContext.startActivity(intent);
				}
			});
			if (start_temp == 0)
				start = spannable.toString().indexOf(key);
			else
				start = spannable.toString().indexOf(key, start_temp);
			int end = start + key.length();
			start_temp = end;

			spannable.setSpan(clickableSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The whole spannable is set again on each pass. The last pass leaves all spans added
			// so far in place.
			textview.setText(spannable);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	/**
	 * Lets a span hand both its click handling and its paint styling to one callback object.
	 */
	interface OnTextViewClickListener {
		public void clickTextView();

		public void setStyle(TextPaint ds);
	}

	/**
	 * A ClickableSpan that delegates onClick and updateDrawState to its listener.
	 */
	class UrlClickSpan extends ClickableSpan {
		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener listener) {
			mListener = listener;
		}

		public void onClick(View view) {
			mListener.clickTextView();

		}

		/**
		 * Replaces ClickableSpan's default link styling with whatever the listener sets, which is
		 * blue and underlined here.
		 */
		public void updateDrawState(TextPaint ds) {
			mListener.setStyle(ds);
		}
	}

	/**
	 * Returns true when s parses as an int: "12" gives true, "1.5" gives false, and null gives
	 * false because the exception is caught.
	 */
	private boolean isNumber(String s) {
		boolean b = false;
		try {
			Integer.parseInt(s);
			b = true;
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * Ends both refresh animations. handleMessage calls it first for every message.
	 */
	private void compeleteRefresh() {
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}
	
	/**
	 * Deletes the .cebx, .cvx and .jpg files named after bookId from the location PathUtil.bookDir
	 * gives, and skips any that do not exist.
	 */
	private void delBookFile(String bookId){
		File cebxFile = PathUtil.bookDir(bookId, bookId
				+ ".cebx");
		File cvxFile = PathUtil.bookDir(bookId, bookId
				+ ".cvx");
		File coverFile = PathUtil.bookDir(bookId, bookId
				+ ".jpg");
		if (cebxFile.exists()) {
			cebxFile.delete();
		}
		if (cvxFile.exists()) {
			cvxFile.delete();
		}
		if (coverFile.exists()) {
			coverFile.delete();
		}
	}
	
	/**
	 * Shows the dialog and requests the book. The REQ_FINDBOOKBYID case in mHandler opens its
	 * details or shows "请求失败".
	 */
	private void findBookById(String bookId) {
		showLoadDialog(true);
		ReqFindBookById req = new ReqFindBookById(bookId);
		HttpThread thread = new HttpThread(mHandler, req,getActivity());
		thread.start();
	}
}
