/*
 * Shows a book's detail header above its paged discussion list (type 0), or a paged feed of ebook
 * discussions with no header (type 1), and lets the user post comments, reply to comments and
 * toggle praises. Every network request runs on an HttpThread that is given mHandler. mHandler
 * tells responses apart by msg.what and response class, merges rows into msgList (replacing it on
 * refresh, appending and bumping pageNum on load-more) and notifies the adapter. Row taps record
 * praisePosition, commentDisID, commentParID and isHuiFuDeHuiFu, which the send button and later
 * responses read back. Once the book detail arrives, initHeadView fills the header, sets up
 * sharing and wires the read button to either the .cebx downloader or the PDF DownloadManager,
 * whose broadcasts keep the button label current.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMContentViewActivity;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WMUnReadMsgListActivity;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadManager;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindBookDetail;
import com.welmerex.kcool.http.event.ReqFindEbookDiscussion;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionReplyComment;
import com.welmerex.kcool.http.event.ReqSaveOrCancelEbookPraise;
import com.welmerex.kcool.http.event.ReqSaveReadRecord;
import com.welmerex.kcool.http.event.RspFindBookDetail;
import com.welmerex.kcool.http.event.RspFindEbookDiscussion;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussion;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussionReplyComment;
import com.welmerex.kcool.http.event.RspSaveOrCancelEbookPraise;
import com.welmerex.kcool.listener.NoDoubleClickListener;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.reading.bookstore.DownladManager;
import com.welmerex.kcool.reading.bookstore.ItemHolder;
import com.welmerex.kcool.reading.reading.ReadingActivity;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.FastBlur;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ExpandableTextView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图书详情 右上角分享
 */
public class BookDetailActivity extends MyBaseActivity2 {
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());

	private LinearLayout ll_fucntion;
	private TextView tv_empty;
	/**
	 * Inflated from bookstoreheadview but added to the list only in type 0; initHeadView fills its
	 * views once the book detail response arrives.
	 */
	private View headView;
	private Context mContext;

	/**
	 * tv_more_view is visible only while bookDisid is non-empty; tapping it clears the filter and
	 * reloads.
	 */
	private TextView tv_fabiao, tv_read, tv_more_view;
	private ImageView iv_headlogo;
	private TextView tv_bookName, tv_creator, tv_readNum;
	private ProgressBar progress;
	private ExpandableTextView expandableTextView;
	ImageView iv_head_bg;

	/**
	 * Sent as a string in every page request, so each page asks for ten rows.
	 */
	private final String pageSize = "10";

	/**
	 * Local message codes handled by mHandler; autoHideTip posts the AUTO code, which has no case
	 * of its own and falls to the default branch.
	 */
	private final int REQ_HIDENEWMSGTIP_EVENT = -10000;
	private final int REQ_HIDENEWMSGTIPAUTO_EVENT = -10001;
	/**
	 * Request code for the comment-create screen; onActivityResult hands every result to the share
	 * SDK and reads nothing else.
	 */
	public static final int RequestXiangQing = 1;
	/**
	 * bookID comes from the "KnoId" extra; metaID starts from "metaId" and is overwritten by
	 * knoInfo.METAID when the detail response arrives.
	 */
	private String bookID = "";
	private String metaID = "";

	/**
	 * Optional discussion id sent with each book-detail request; an empty string asks for the
	 * unfiltered list.
	 */
	private String bookDisid = "";

	/**
	 * Number of the last page merged into msgList: initData resets it to 1, getMore asks for
	 * pageNum + 1, and only an appended response increments it.
	 */
	private int pageNum = 1;

	/**
	 * Both are set by ReadApabikitShowWhatContent and reused by the read button's click handler.
	 */
	Book book;
	DownladManager maDownladManager;

	/**
	 * Null until a book detail response arrives; it is forwarded to the comment and reading
	 * screens only when present.
	 */
	private KnoInfo knoInfo;

	/**
	 * 0 shows the book header and detail requests; 1 shows the discussion feed; any other value
	 * sends no request from initData or getMore.
	 */
	private int type;
	/**
	 * Kept as a string: set from the detail response, incremented by NotifyComment and passed to
	 * ReadingActivity.
	 */
	String totalCount = "0";
	// 回复的回复
	private boolean isHuiFuDeHuiFu = false;

	public BookDetailActivity() {

	}

	/**
	 * getExtras() must be non-null, so every launching intent has to carry a bundle; getInt
	 * returns 0 for a missing "type", which selects the detail layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		type = getIntent().getExtras().getInt("type");
		bookID = getIntent().getExtras().getString("KnoId");
		metaID = getIntent().getExtras().getString("metaId");
		isFromReading = getIntent().getBooleanExtra("isFromReading", false);

		bookDisid = getIntent().getExtras().getString("bookDisid");

		Log.d("reader", "bookDisid=" + bookDisid);
		// The root is kept in `view` because initView and the comment bar lookups search through
		// it, so it must be set before initView runs.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.kcool_layout_activity_book_detail, null);
		setContentView(view);
		// The receiver is registered for three actions, but onReceive reacts only to
		// REFRESHPINGLUN.
		IntentFilter filter = new IntentFilter(REFRESHPINGLUN);
		filter.addAction(REFRESHHUIFU);
		filter.addAction(REFRESHHUIFUDEHUIFU);
		mContext.registerReceiver(mReceiver, filter);
		initView(mContext);
	}

	/** 刷新评论的标识 */
	public static String REFRESHPINGLUN = "REFRESHPINGLUN";
	/** 刷新回复 的标识 */
	public static String REFRESHHUIFU = "REFRESHHUIFU";
	/** 刷新回复的回复 的标识 */
	public static String REFRESHHUIFUDEHUIFU = "REFRESHHUIFUDEHUIFU";

	/**
	 * Prepends a new discussion delivered under the "xinpinglun" extra; NotifyComment ignores a
	 * null value, so a broadcast without the extra changes nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (REFRESHPINGLUN.equals(intent.getAction())) {
				if (intent == null) {
					return;
				}
				FriendMsgInfo friendMsgInfo = (FriendMsgInfo) intent
						.getSerializableExtra("xinpinglun");

				NotifyComment(friendMsgInfo);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch lets destruction continue.
		try {
			if (mReceiver != null)
				unregisterReceiver(mReceiver);
			if (mlfdsReceiver != null)
				unregisterReceiver(mlfdsReceiver);// 解除本地文件（原PDF）下载
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

		// Frees the share SDK's hold on this activity after the base class has finished its
		// teardown.
		UMShareAPI.get(this).release();
	}


	/**
	 * The input bar below the list; commenton shows it with the keyboard and commentoff hides
	 * both.
	 */
	public RelativeLayout commentLayout;

	/**
	 * Looks up views through the inflated root, wires the publish and send buttons, configures the
	 * list for the current type and then issues the first data request.
	 */
	public void initView(Context context) {
		headView = LayoutInflater.from(context).inflate(
				R.layout.bookstoreheadview, null);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ll_fucntion = (LinearLayout) findViewById(R.id.ll_fucntion);
		tv_read = (TextView) findViewById(R.id.tv_read);
		progress = (ProgressBar) findViewById(R.id.progress);
		getIntent().getExtras().getString("title");
		tv_fabiao = (TextView) findViewById(R.id.tv_fabiao);
		// Opens the comment-create screen for this book; the result request code is
		// RequestXiangQing.
		tv_fabiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						BookStoreCommentCreateActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("bookID", bookID);
				intent.putExtra("metaid", metaID);
				if (knoInfo != null)
					intent.putExtra("KnoInfo", knoInfo);
				startActivityForResult(intent, RequestXiangQing);
			}
		});
		commentLayout = (RelativeLayout) view
				.findViewById(R.id.kcool_vmchat_layout_sendmsg);
		commentEditText = (EditText) view.findViewById(R.id.kcool_vmchat_et_msg);
		commentButton = (Button) view.findViewById(R.id.kcool_vmchat_btn_send);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is trimmed to empty and rejected with a toast before any
				// network check.
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (ActivityUtil.isNetworkAvailable(mContext)) {
						// Hides the bar and keyboard before sending, so a second tap cannot resend
						// the same text from the hidden bar.
						commentoff();
						showLoadDialog(true);
						// Both types build the same requests: a reply to a comment is sent with
						// commentParID, a reply to a discussion with commentDisID; the handler
						// expects RspSaveEbookDiscussionReplyComment or
						// RspSaveEbookDiscussionComment back.
						switch (type) {
							case 0:
								if (isHuiFuDeHuiFu) {
									ReqSaveEbookDiscussionReplyComment req = new ReqSaveEbookDiscussionReplyComment(
											commentParID, content, "", "", "", "");
									HttpThread httpThread = new HttpThread(
											mHandler, req, mContext);
									httpThread.start();
								} else {
									ReqSaveEbookDiscussionComment reqEvt = new ReqSaveEbookDiscussionComment(
											"", commentDisID, content, "", "", "", "");
									HttpThread httpThread = new HttpThread(
											mHandler, reqEvt, mContext);
									httpThread.start();
								}
								break;
							case 1:
								if (isHuiFuDeHuiFu) {
									ReqSaveEbookDiscussionReplyComment req = new ReqSaveEbookDiscussionReplyComment(
											commentParID, content, "", "", "", "");
									HttpThread httpThread = new HttpThread(
											mHandler, req, mContext);
									httpThread.start();
								} else {
									ReqSaveEbookDiscussionComment reqEvt = new ReqSaveEbookDiscussionComment(
											"", commentDisID, content, "", "", "", "");
									HttpThread httpThread = new HttpThread(
											mHandler, reqEvt, mContext);
									httpThread.start();
								}
								break;
						}

					} else {
						Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		mListView = (CTRefreshListView) view.findViewById(R.id.msglist);
		mListView.setIgnoreShowFooterView(true);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setHeaderDividersEnabled(false);
		// Pull-down reloads page 1 through initData; pull-up loads the next page through getMore.
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		msgList = new ArrayList<FriendMsgInfo>();


		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		switch (type) {
			case 0:
				setLeftBtnText("详情");
				setRightText("分享");
				mListView.addHeaderView(headView);
				ll_fucntion.setVisibility(View.VISIBLE);
				break;

			case 1:
				setLeftBtnText("最新想法");
				setIsbtFunVisibility(View.GONE);
				ll_fucntion.setVisibility(View.GONE);
				break;

			default:
				break;
		}
		// The adapter reads the msgList field on every call, so later replacements of the list
		// need only notifyDataSetChanged.
		mListView.setAdapter(friendDynamicMsgAdapter);
		// Returning commentoff's result consumes the touch that closes an open input bar, so that
		// touch does not also scroll or click the list.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return commentoff();
			}
		});
		// initData runs before isBookDisId, so the first request uses the bookDisid read in
		// onCreate.
		initData();

		isBookDisId();

	}

	/**
	 * Rereads bookDisid from the current intent and shows the "more" link only when a filter is
	 * set.
	 */
	private void isBookDisId() {
		bookDisid = getIntent().getExtras().getString("bookDisid");
		tv_more_view = (TextView) findViewById(R.id.tv_more_view);
		if (TextUtils.isEmpty(bookDisid)) {
			tv_more_view.setVisibility(View.GONE);
		} else {
			tv_more_view.setVisibility(View.VISIBLE);
		}
		tv_more_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing bookDisid before initData makes the reload request the full discussion
				// list.
				bookDisid = "";
				tv_more_view.setVisibility(View.GONE);
				initData();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the later getIntent calls, including the one in isBookDisId, read the
		// new extras.
		setIntent(intent);
		type = getIntent().getExtras().getInt("type");
		bookID = getIntent().getExtras().getString("KnoId");
		metaID = getIntent().getExtras().getString("metaId");
		isFromReading = getIntent().getBooleanExtra("isFromReading", false);
		// isBookDisId runs before initData here so the reload already uses the new intent's
		// bookDisid.
		isBookDisId();
		initData();
	}

	/** 获取数据 */
	public void initData() {
		// Clears the rows at once so stale content vanishes while page 1 loads; isRefresh = true
		// tells the handler to replace msgList rather than append.
		if (msgList != null && msgList.size() > 0) {
			msgList.clear();
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
		pageNum = 1;
		isRefresh = true;
		showLoadDialog(true);
		if (ActivityUtil.isNetworkAvailable(mContext)) {
			switch (type) {
				case 0:
					ReqFindBookDetail mEvent = new ReqFindBookDetail(bookID,
							pageNum + "",
							pageSize, bookDisid);
					HttpThread httpThread = new HttpThread(mHandler, mEvent,
							mContext);
					httpThread.start();
					break;
				case 1:
					// In the feed, the book id is sent only when the screen was opened from
					// reading; otherwise an empty id is sent.
					if (isFromReading) {
						ReqFindEbookDiscussion mEvent2 = new ReqFindEbookDiscussion(
								bookID, pageNum + "", pageSize, "");
						HttpThread httpThread2 = new HttpThread(mHandler, mEvent2,
								mContext);
						httpThread2.start();
					} else {
						ReqFindEbookDiscussion mEvent2 = new ReqFindEbookDiscussion(
								"", pageNum + "", pageSize, "");
						HttpThread httpThread2 = new HttpThread(mHandler, mEvent2,
								mContext);
						httpThread2.start();
					}
					break;
			}

		} else {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			dissLoadDialog();
			if (mListView != null) {
				mListView.onHeaderRefreshComplete();
			}
		}
	}

	/**
	 * Requests the next page without changing pageNum; for pageNum 1 it asks for "2", and a
	 * successful append then makes pageNum 2.
	 */
	private void getMore() {
		// Passing false neither creates nor shows a dialog; it only keeps the call shape of
		// initData.
		showLoadDialog(false);
		if (ActivityUtil.isNetworkAvailable(mContext)) {
			// isRefresh is set to false only when a request goes out, so the handler appends that
			// response.
			isRefresh = false;
			switch (type) {
				case 0:
					ReqFindBookDetail mEvent = new ReqFindBookDetail(bookID,
							(pageNum + 1) + "",
							pageSize, bookDisid);
					HttpThread httpThread = new HttpThread(mHandler, mEvent,
							mContext);
					httpThread.start();
					break;
				case 1:
					if (isFromReading) {
						ReqFindEbookDiscussion mEvent2 = new ReqFindEbookDiscussion(
								bookID, (pageNum + 1) + "", pageSize, "");
						HttpThread httpThread2 = new HttpThread(mHandler, mEvent2,
								mContext);
						httpThread2.start();
					} else {
						ReqFindEbookDiscussion mEvent2 = new ReqFindEbookDiscussion(
								"", (pageNum + 1) + "", pageSize, "");
						HttpThread httpThread2 = new HttpThread(mHandler, mEvent2,
								mContext);
						httpThread2.start();
					}
					break;
			}

		} else {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onFooterRefreshComplete();
		}
	}

	/** 在列表顶部插入一条评论并刷新列表 */
	public void getMoreStatic(FriendMsgInfo fmi) {
		// Sets isSelf so the next refresh does not trigger the new-message tip for the user's own
		// post.
		msgList.add(0, fmi);
		setEmptyShowOrHide();
		friendDynamicMsgAdapter.notifyDataSetChanged();
		isSelf = true;
	}

	// 点击评论
	private Button commentButton;
	/**
	 * Input state for the bar: commentDisID is the discussion replied to; commentParID is the
	 * comment replied to, or "" for a direct reply.
	 */
	private EditText commentEditText;
	private String commentDisID;
	private String commentParID;

	/**
	 * Shows the input bar and keyboard if hidden, then scrolls the list so the tapped view's
	 * bottom edge meets the bar's top edge.
	 */
	private void commenton(View view) {
		if (commentLayout.getVisibility() == View.GONE) {
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
		}

		int[] location1 = new int[2];
		view.getLocationInWindow(location1);
		// Window y of the tapped view's bottom edge, read before the keyboard changes the layout.
		final int postion1 = location1[1] + view.getMeasuredHeight();

		// Waits 1000 ms so the bar's position is read after the keyboard has opened; with view
		// bottom 900 and bar top 600 the list scrolls 300 px over one second.
		new Handler().postDelayed(new Runnable() {
			public void run() {
                int[] location2 = new int[2];
                commentLayout.getLocationInWindow(location2);
                int postion2 = postion1 - location2[1];
                mListView.smoothScrollBy(postion2, 1000);
                System.out.println("location1+location2:" + postion1 + "," + location2[1]);
			}
		}, 1000);
	}

	/**
	 * Returns true only when the bar was visible and has just been hidden; a hidden bar gives
	 * false and leaves the keyboard untouched.
	 */
	private boolean commentoff() {
		boolean z = false;
		if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
			z = true;
		}
		return z;
	}

	/**
	 * Each instance of this activity keeps its own list, refresh mode, praised row and self-post
	 * flag. initView replaces msgList with a new empty list.
	 */
	public boolean isRefresh = true;
	/**
	 * Rows shown by the adapter; the handler replaces it on refresh and appends to it on
	 * load-more.
	 */
	public List<FriendMsgInfo> msgList;
	/**
	 * Row index of the last praise or comment tap; ChangePraisedState and NotifyCommentReply read
	 * it when they run, so they act on whatever row sits at that index then.
	 */
	public int praisePosition;
	/**
	 * True after the user adds a row locally; it suppresses the next new-message tip and is
	 * cleared by the next refresh response.
	 */
	public boolean isSelf = false;
	private CTRefreshListView mListView;


	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			initData();
		}
	};

	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {
			getMore();
		}
	};
	/**
	 * Row taps do nothing here; interaction goes through the praise, comment and link views inside
	 * each row.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
		}
	};

	/** 评论列表的适配器 */
	private BaseAdapter friendDynamicMsgAdapter = new BaseAdapter() {
		// Binds one discussion row: user, time, content with clickable links, praise state and
		// names, and the comment lines, which are rebuilt on each bind because rows are recycled
		// through the ViewHolder tag.
		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			View view = contentView;
			final ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_activity_book_store_detail_item,
						null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final FriendMsgInfo fmi = msgList.get(position);

			ActivityUtil.setImageByUrl(viewHolder.mUserPhoto, fmi.mUSERFACE);
			// With mdisNum "12" the name label ends with "(总第12条评论)"; an empty mdisNum shows the
			// name alone.
			if (TextUtils.isEmpty(fmi.mdisNum)) {
				viewHolder.mUserName.setText(fmi.mUSERNAME);
			} else {
				viewHolder.mUserName.setText(fmi.mUSERNAME + "(总第"
						+ fmi.mdisNum + "条评论)");
			}
			viewHolder.mTime.setText(ActivityUtil.parseIntervalDate(
					BookDetailActivity.this.mContext, fmi.mTIME));
			// The content is rendered as HTML after tag replacement in mode 1, then
			// setKeywordClickable turns any URLs in it into link spans.
			if (!TextUtils.isEmpty(fmi.mDISCUSSIONCONTENT)) {
				viewHolder.mContent.setVisibility(View.VISIBLE);
				viewHolder.mContent.setText(Html.fromHtml(Global
						.replaceSpecialHtmlTag(fmi.mDISCUSSIONCONTENT, 1)));
				BookDetailActivity.this.setKeywordClickable(viewHolder.mContent);

				viewHolder.mOtherContent.setVisibility(View.GONE);
			} else {
				viewHolder.mContent.setVisibility(View.GONE);
				viewHolder.mOtherContent.setVisibility(View.GONE);
			}

			// A non-empty mPRAISEDCOUNT must be a decimal integer, or parseInt throws; zero or
			// empty hides the praised-members area.
			if ((fmi.mPRAISEDCOUNT != null) && !fmi.mPRAISEDCOUNT.equals("")
					&& (Integer.parseInt(fmi.mPRAISEDCOUNT) > 0)) {
				viewHolder.mPraiseCount.setText(fmi.mPRAISEDCOUNT);
				SpannableString spanableInfo = Util.subsectionNameClicked(
						fmi.mPRAISEDNAMES, fmi.PRAISEDNAMESIDLIST,
						BookDetailActivity.this.mContext);
				// When no spannable can be built, the raw names are shown without clickable parts.
				if (spanableInfo != null) {
					viewHolder.mPraisedMember.setText(spanableInfo);
					viewHolder.mPraisedMember
							.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					viewHolder.mPraisedMember.setText(fmi.mPRAISEDNAMES);
				}
				viewHolder.mPraiseList.setVisibility(View.VISIBLE);
			} else{
				viewHolder.mPraiseCount.setText("0");
				viewHolder.mPraiseList.setVisibility(View.GONE);
			}
			// Only a trimmed, case-insensitive "Y" shows the praised icon; null or any other value
			// shows the unpraised one.
			if ((fmi.mPRAISED != null)
					&& (fmi.mPRAISED.trim().equalsIgnoreCase("Y") == true)) {
				viewHolder.mPraiseImg.setImageResource(R.drawable.praise);
			} else {
				viewHolder.mPraiseImg.setImageResource(R.drawable.nopraise);
			}

			// The arrow appears when there are praises or comments; both counts must be numeric
			// when non-empty.
			if ((!TextUtils.isEmpty(fmi.mPRAISEDCOUNT) && Integer.parseInt(fmi.mPRAISEDCOUNT) > 0)
					|| (!TextUtils.isEmpty(fmi.mCOMMENTCOUNT) && Integer
					.parseInt(fmi.mCOMMENTCOUNT) > 0)) {
				viewHolder.mCommentArrowImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCommentArrowImg.setVisibility(View.GONE);
			}

			// 点赞
			viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is flipped locally before the request is built, and fmi is the same
					// object as the list row, so the request carries the new state; a row at "N"
					// sends "Y".
					praisePosition = position;
					if ((fmi.mPRAISED != null) && !fmi.mPRAISED.equals("")) {
						BookDetailActivity.this.ChangePraisedState("");
						ReqSaveOrCancelEbookPraise mEvent = new ReqSaveOrCancelEbookPraise(
								fmi.mDISCUSSIONID, fmi.mPRAISED, "", "");
						HttpThread httpThread = new HttpThread(mHandler,
								mEvent, mContext);
						httpThread.start();
					}
				}
			});

			viewHolder.mCommentCount.setText(fmi.mCOMMENTCOUNT);

			viewHolder.kcool_discuss_comment_img
					.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
			viewHolder.mCommentDiv.setEnabled(true);
			// Tapping the row's comment area starts a direct reply to the discussion, so
			// commentParID is emptied.
			viewHolder.mCommentDiv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isHuiFuDeHuiFu = false;
							commentEditText.setHint("回复 " + fmi.mUSERNAME);
							praisePosition = position;
							commentDisID = fmi.mDISCUSSIONID;
							commentParID = "";
							commenton(v);
						}
					});

			// removeViews(1, n - 1) keeps the layout's first child and drops the lines added in an
			// earlier bind of this recycled row; with one child it removes nothing.
			if ((fmi.mCOMMENTLIST != null) && !TextUtils.isEmpty(fmi.mCOMMENTCOUNT)
					&& Integer.parseInt(fmi.mCOMMENTCOUNT) > 0) {
				viewHolder.mCommentList.removeViews(1,
						(viewHolder.mCommentList.getChildCount() - 1));
				for (int i = 0; i < fmi.mCOMMENTLIST.size(); i++) {
					// Each comment line stores the discussion id, comment id and author text in
					// tags so its click handler does not depend on loop variables.
					TextView username = new TextView(
							BookDetailActivity.this.mContext);
					username.setTextSize(14);
					username.setTextColor(0xff000000);
					username.setPadding(30, 0, 30, 10);
					username.setEllipsize(TextUtils.TruncateAt.END);
					username.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));

					username.setClickable(true);
					username.setTag(R.id.tag_first, fmi.mDISCUSSIONID);
					username.setTag(R.id.tag_second,
							fmi.mCOMMENTLIST.get(i).mCommentID);
					username.setTag(R.id.tag_third,
							fmi.mCOMMENTLIST.get(i).mCreatedBy);
					username.setText(Util.getCommentSSBuilder(
							fmi.mCOMMENTLIST.get(i),
							BookDetailActivity.this.mContext));
					username.setMovementMethod(LinkMovementMethod.getInstance());

					username.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// Flashes the line grey for 100 ms as press feedback, then clears the
							// background.
							v.setBackgroundColor(Color.rgb(0x77, 0x77, 0x77));
							v.postDelayed(new Runnable() {

								@Override
								public void run() {
									v.setBackgroundColor(0x00000000);
								}
							}, 100);

							isHuiFuDeHuiFu = true;

							// The hint uses the text before " 回复 ": "A 回复 B" gives "回复 A"; text
							// without the separator is used whole.
							String[] hints = ((String) v
									.getTag(R.id.tag_third)).split(" 回复 ");
							commentEditText.setHint("回复 " + hints[0]);
							praisePosition = position;
							commentDisID = (String) v.getTag(R.id.tag_first);
							commentParID = (String) v.getTag(R.id.tag_second);
							Log.i("commentDisID", "commentDisID:" + commentDisID);
							Log.i("commentParID", "commentParID:" + commentParID);
							commenton(v);
						}
					});

					LinearLayout commentdetail = new LinearLayout(
							BookDetailActivity.this.mContext);
					commentdetail.addView(username);
					// Only the first comment line gets top padding, 5 dp converted with the screen
					// density; density 2.0 gives 10 px.
					if (i == 0) {
						commentdetail.setPadding(
								0,
								(int) (5 * Global.getGlobal(
										BookDetailActivity.this.mContext)
										.getScreenDensity_()), 0, 0);
					}
					viewHolder.mCommentList.addView(commentdetail);
				}
				// The divider under the praise area is shown only when comment lines are present.
				viewHolder.mPraisedLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCommentList.removeViews(1,
						(viewHolder.mCommentList.getChildCount() - 1));
				viewHolder.mPraisedLine.setVisibility(View.GONE);
			}

			// 隐藏分享外链
			viewHolder.mShareLink.setVisibility(View.GONE);
			// The share-link area stays hidden, yet its text and image are still bound below.
			viewHolder.mShareLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});


			viewHolder.mShareText.setText(fmi.mSHARETITLE);
			ActivityUtil.setImageByUrl(viewHolder.mShareImage, fmi.mSHAREINFO,
					R.drawable.kno_default);

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing list or an out-of-range index instead of throwing.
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
	/**
	 * Codes the handler uses to tell responses apart; 10 is the file-content response.
	 */
	private final int REQ_SAVEDISCUSSION_EVENT = 200;
	private final int REQ_SAVEDISCUSSIONCOMMENT_EVENT = 201;
	private final int REQ_SAVEDISCUSSIONREPLYCOMMENT_EVENT = 202;
	private final int REQ_SAVEORCANCELPRAISE_EVENT = 203;

	private final int REQ_FINDDISCUSSION_EVENT = 199;
	private final int REQ_FINDBOOKDETAIL_EVENT = 204;
	/**
	 * Created on the main thread, so every response is handled there; the loading dialog is
	 * dismissed first and both refresh spinners are stopped at the end, except when a saved
	 * discussion returns early.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissLoadDialog();
			switch (msg.what) {
				case REQ_SAVEDISCUSSION_EVENT:
					if ((msg.obj != null)
							&& (msg.obj instanceof RspSaveEbookDiscussion)) {
						RspSaveEbookDiscussion res = (RspSaveEbookDiscussion) msg.obj;
						// On success the input is cleared and the new discussion is prepended; the
						// early return skips compeleteRefresh.
						if ((res != null) && res.isValidResult() && res.isSuccess()) {
							commentEditText.setText("");
							NotifyComment(res.getFriendMsgInfo());
							Toast.makeText(mContext, R.string.kcool_publish_discuss_ok,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
						}
					}

					break;
				case REQ_SAVEDISCUSSIONCOMMENT_EVENT:

					if ((msg.obj != null)
							&& (msg.obj instanceof RspSaveEbookDiscussionComment)) {
						RspSaveEbookDiscussionComment res = (RspSaveEbookDiscussionComment) msg.obj;
						// A saved comment is appended to the row at praisePosition and that row's
						// comment count goes up by one.
						if ((res != null) && res.isValidResult() && res.isSuccess()) {
							commentEditText.setText("");
							NotifyCommentReply(res.getCommentInfo());
							Toast.makeText(mContext, R.string.kcool_publish_discuss_ok,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case REQ_SAVEDISCUSSIONREPLYCOMMENT_EVENT:
					if ((msg.obj != null)
							&& (msg.obj instanceof RspSaveEbookDiscussionReplyComment)) {
						RspSaveEbookDiscussionReplyComment rsp = (RspSaveEbookDiscussionReplyComment) msg.obj;
						if ((rsp != null) && rsp.isValidResult() && rsp.isSuccess()) {
							commentEditText.setText("");
							// The returned reply is stamped with the current user name as author
							// before it is appended, so the new line shows who wrote it.
							CommentInfo info = rsp.getCommentInfo();
							info.mCreatedBy = Global.getGlobal(
									BookDetailActivity.this.mContext).getUserName();
							NotifyCommentReply(info);
						} else {
							Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case REQ_SAVEORCANCELPRAISE_EVENT:
					if ((msg.obj != null)
							&& (msg.obj instanceof RspSaveOrCancelEbookPraise)) {
						RspSaveOrCancelEbookPraise rsp = (RspSaveOrCancelEbookPraise) msg.obj;
						// A valid result keeps the optimistic toggle; any failure calls
						// ChangePraisedState("") again, flipping the row back, so "N" to "Y"
						// becomes "N" again.
						if ((rsp != null) && rsp.isValidResult()) {

						} else {
							Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
							BookDetailActivity.this.ChangePraisedState("");
						}
					} else {
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
						BookDetailActivity.this.ChangePraisedState("");
					}
					break;
				case REQ_FINDDISCUSSION_EVENT:
					if ((msg.obj != null) && (msg.obj instanceof RspFindEbookDiscussion)) {
						RspFindEbookDiscussion rsp = (RspFindEbookDiscussion) msg.obj;
						if ((rsp != null) && rsp.isValidResult()) {
							// A null list on a refresh shows the empty label; on load-more it
							// leaves the rows unchanged.
							List<FriendMsgInfo> fmiList = rsp.getMsgList();
							if (fmiList != null) {
								if (isRefresh) {
									// interval is old top time minus new top time in milliseconds;
									// a new top row 5 s later gives -5000, and a parse failure
									// leaves 0.
									long interval = 0;
									if (((msgList != null) && msgList.size() > 0)
											&& (fmiList.size() > 0)
											&& (msgList.get(0).mTIME != null)
											&& (fmiList.get(0).mTIME != null)) {
										try {
											interval = ActivityUtil.sf.parse(
													msgList.get(0).mTIME).getTime()
													- ActivityUtil.sf
													.parse(fmiList.get(0).mTIME)
													.getTime();
										} catch (ParseException e) {
											Logger.e("时间转换异常：" + e.getMessage());
										}
									}
									// The tip fires only when the top row changed, the new one is
									// later, the change is not the user's own post and no loading
									// dialog is visible.
									if ((msgList != null) && (msgList.size() > 0)
											&& (fmiList.size() > 0)
											&& !msgList.get(0).mDISCUSSIONID
											.equals(fmiList.get(0).mDISCUSSIONID)
											&& (interval < 0) && !isSelf
											&& (((mLoadingDialog != null) && !mLoadingDialog
											.isShowing())
											|| (mLoadingDialog == null))) {
										autoHideTip();
									}
									isSelf = false;
									// Replacing the reference is enough, because the adapter reads
									// the msgList field on every call.
									msgList = fmiList;
								} else {
									// Load-more appends and bumps pageNum only after a successful
									// response, so a failed page is asked for again on the next
									// pull.
									msgList.addAll(fmiList);
									pageNum++;
								}

								sf.format(Calendar.getInstance().getTime());
								setEmptyShowOrHide();
								friendDynamicMsgAdapter.notifyDataSetChanged();
								mListView.onHeaderRefreshComplete();
								mListView.onFooterRefreshComplete();
							} else {
								if (isRefresh) {
									tv_empty.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// An invalid result shows the empty label and a toast, whatever rows
							// are already listed.
							tv_empty.setVisibility(View.VISIBLE);
							Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// 获取文件
				case 10:
					// The file-content response only refreshes the empty label and the list.
					if ((msg.obj != null)
							&& (msg.obj instanceof RspGetFileBase64Event)) {

						RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
						if ((rsp != null) && rsp.isValidResult()) {

							setEmptyShowOrHide();
							friendDynamicMsgAdapter.notifyDataSetChanged();
						}
					}
					break;
				case REQ_FINDBOOKDETAIL_EVENT:
					if ((msg.obj != null)
							&& (msg.obj instanceof RspFindBookDetail)) {
						RspFindBookDetail rsp = (RspFindBookDetail) msg.obj;
						if ((rsp != null) && rsp.isValidResult()) {
							if (rsp.getBookDetail() != null) {
								// Stores the detail first because initHeadView reads metaID, which
								// has just been updated from the detail.
								knoInfo = rsp.getBookDetail();
								totalCount = rsp.getTotolCount();
								metaID = knoInfo.METAID;
								initHeadView(rsp.getBookDetail());
								// Every ".pdf" in the title is removed for the title bar: "X.pdf"
								// shows as "X".
								setLeftBtnText(knoInfo.mKnoTitle.replace(".pdf", ""));
							} else {
								Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT)
										.show();
							}
							// Merges rows exactly as the discussion case does; the spinners are
							// stopped by compeleteRefresh after the switch.
							List<FriendMsgInfo> fmiList = rsp.getMsgList();
							if (fmiList != null) {
								if (isRefresh) {
									long interval = 0;
									if (((msgList != null) && msgList.size() > 0)
											&& (fmiList.size() > 0)
											&& (msgList.get(0).mTIME != null)
											&& (fmiList.get(0).mTIME != null)) {
										try {
											interval = ActivityUtil.sf.parse(
													msgList.get(0).mTIME).getTime()
													- ActivityUtil.sf
													.parse(fmiList.get(0).mTIME)
													.getTime();
										} catch (ParseException e) {
											Logger.e("时间转换异常：" + e.getMessage());
										}
									}
									if ((msgList != null) && (msgList.size() > 0)
											&& (fmiList.size() > 0)
											&& !msgList.get(0).mDISCUSSIONID
											.equals(fmiList.get(0).mDISCUSSIONID)
											&& (interval < 0) && !isSelf
											&& (((mLoadingDialog != null) && !mLoadingDialog
											.isShowing())
											|| (mLoadingDialog == null))) {
										autoHideTip();
									}
									isSelf = false;
									msgList = fmiList;
								} else {
									msgList.addAll(fmiList);
									pageNum++;
								}

								sf.format(Calendar.getInstance().getTime());
								setEmptyShowOrHide();
								friendDynamicMsgAdapter.notifyDataSetChanged();
							} else {
								if (isRefresh) {
									tv_empty.setVisibility(View.VISIBLE);
								}
							}
						} else {
							tv_empty.setVisibility(View.VISIBLE);
							Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case REQ_HIDENEWMSGTIP_EVENT:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			// Runs for every message, including the AUTO tip code that reaches the default branch.
			compeleteRefresh();
		}
	};

	// 切换当前位置评论的点赞状态
	public void ChangePraisedState(String isPraised) {
		// An empty argument toggles the row at praisePosition; a non-empty argument sets the row
		// to that value and does nothing if it already matches.
		if (msgList == null || msgList.size() <= 0)
			return;
		String praised;
		praised = msgList.get(praisePosition).mPRAISED;
		Log.i("点赞", praised + "");
		if ((isPraised != null) && !isPraised.equals("")) {
			if (isPraised.equals(praised)) {
				return;
			} else {
				// praised is set to the opposite of the argument because the line below flips it
				// again: "Y" becomes "N" and then "Y".
				if (isPraised.equalsIgnoreCase("Y"))
					praised = "N";
				else
					praised = "Y";
			}
		}

		// An empty or null count counts as 0, so the first praise stores "1".
		String count = msgList.get(praisePosition).mPRAISEDCOUNT;
		if ((count == null) || (count.equals(""))) {
			count = "0";
		}

		String praisedNames = msgList.get(praisePosition).mPRAISEDNAMES;
		String username = Global.getGlobal(mContext).getUserName();
		msgList.get(praisePosition).mPRAISED = praised.equalsIgnoreCase("Y") ? "N"
				: "Y";
		praised = msgList.get(praisePosition).mPRAISED;
		if (praised.equalsIgnoreCase("Y")) {
			msgList.get(praisePosition).mPRAISEDCOUNT = (Integer.parseInt(count) + 1)
					+ "";
			if (msgList.get(praisePosition).PRAISEDNAMESIDLIST == null) {
				msgList.get(praisePosition).PRAISEDNAMESIDLIST = new ArrayList<String>();
			}
			String id = Global.getGlobal(mContext).getUserId();
			// Adds the user's id to the front of the id list, creating the list if it is missing.
			msgList.get(praisePosition).PRAISEDNAMESIDLIST.add(0, id);
		} else {
			msgList.get(praisePosition).mPRAISEDCOUNT = (Integer.parseInt(count) - 1)
					+ "";
			Util.delListId(
					msgList.get(praisePosition).PRAISEDNAMESIDLIST,
					mContext);

		}
		if ((praisedNames != null) && !praisedNames.trim().equals("")) {
			// Names are joined by the full-width comma "，"; removing B from "A，B，C" finds "，B" and
			// leaves "A，C".
			String[] names = praisedNames.split("，");
			if (praised.equalsIgnoreCase("Y")) {
				msgList.get(praisePosition).mPRAISEDNAMES = username
						+ "，"
						+ msgList.get(praisePosition).mPRAISEDNAMES;
			} else {
				// A single stored name is cleared entirely; otherwise a leading "user，" or any
				// "，user" is removed.
				if (names.length == 1) {
					msgList.get(praisePosition).mPRAISEDNAMES = "";
				} else if (praisedNames.startsWith(username + "，")) {
					msgList.get(praisePosition).mPRAISEDNAMES = praisedNames
							.replace(username + "，", "");
				} else if ((praisedNames
						.indexOf("，" + username)) > -1) {
					msgList.get(praisePosition).mPRAISEDNAMES = praisedNames
							.replace("，" + username, "");
				}
			}
		} else {
			// When the stored names are empty, the field is set to the user's name.
			msgList.get(praisePosition).mPRAISEDNAMES = username;
		}

		setEmptyShowOrHide();
		friendDynamicMsgAdapter.notifyDataSetChanged();

	}

	public void NotifyComment(FriendMsgInfo friendMsgInfo) {
		// Also increments totalCount; a non-numeric totalCount stays unchanged and the row is
		// still prepended.
		if ((msgList != null) && (friendMsgInfo != null)) {

			try {
				totalCount = (Integer.parseInt(totalCount) + 1) + "";
			} catch (Exception e) {
				e.printStackTrace();
			}

			int count = 0;
			msgList.add(0, friendMsgInfo);
			// The new discussion starts with comment count "0".
			msgList.get(0).mCOMMENTCOUNT = count + "";

			setEmptyShowOrHide();
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
	}

	public void NotifyCommentReply(CommentInfo commentInfo) {

		// Acts on the row at praisePosition: a count of "3" becomes "4" and the reply is appended
		// to its mCOMMENTLIST, which must already exist.
		if ((msgList != null) && (commentInfo != null)) {
			int count = 0;
			if (!TextUtils.isEmpty(msgList.get(praisePosition).mCOMMENTCOUNT)) {
				count = Integer
						.parseInt(msgList.get(praisePosition).mCOMMENTCOUNT) + 1;
			}

			msgList.get(praisePosition).mCOMMENTCOUNT = count + "";
			msgList.get(praisePosition).mCOMMENTLIST.add(commentInfo);
			setEmptyShowOrHide();
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * isShowEmpty returns true when rows exist, so rows hide the empty label and no rows show it.
	 */
	private void setEmptyShowOrHide() {
		if (isShowEmpty()) {
			tv_empty.setVisibility(View.GONE);
		} else {
			tv_empty.setVisibility(View.VISIBLE);
		}
	}

	private boolean isShowEmpty() {
		return (msgList != null) & (msgList.size() > 0);
	}

	/**
	 * Posts the AUTO tip code five seconds later; the handler only dismisses the dialog and stops
	 * the spinners for it.
	 */
	public void autoHideTip() {
		mHandler.sendEmptyMessageDelayed(REQ_HIDENEWMSGTIPAUTO_EVENT, 5000);
	}

	/**
	 * Created once and reused; hideUnReadMsgPromptView sets it back to null so the next show
	 * builds it again.
	 */
	private TextView unReadMsgPromptTxt = null;

	private void showUnReadMsgPromptView(int unReadMsgCount) {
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
			unReadMsgPromptTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WMUnReadMsgListActivity.class);
					mContext.startActivity(intent);
					hideUnReadMsgPromptView();
				}
			});
			// The adapter is detached and reattached around addHeaderView because older ListView
			// versions accept headers only before setAdapter.
			mListView.setAdapter(null);
			mListView.addHeaderView(unReadMsgPromptTxt);
			mListView.setAdapter(friendDynamicMsgAdapter);
		}
		// The text is refreshed on every call, including when the header already exists.
		unReadMsgPromptTxt.setText(mContext.getString(
				R.string.kcool_wm_prompt_unreadmsg, unReadMsgCount));
	}

	private void hideUnReadMsgPromptView() {
		if (unReadMsgPromptTxt != null) {
			mListView.removeHeaderView(unReadMsgPromptTxt);
		}
		unReadMsgPromptTxt = null;
	}

	/**
	 * Shared by list loading and file opening: created on first need through
	 * ActivityUtil.ShowDialog and shown again on later calls.
	 */
	private AlertDialog mLoadingDialog;

	private void showLoadDialog(boolean isShow) {
		// With no dialog yet and isShow false, nothing is created, so getMore never shows one.
		if (mLoadingDialog == null) {
			if (isShow)
				mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			if (isShow)
				mLoadingDialog.show();
		}
	}

	private void dissLoadDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/** 为text的关键字添加点击事件 */
	private void setKeywordClickable(TextView textview) {
		// The text is rebuilt as plain text after tag replacement in mode 2; once a URL is found
		// it replaces the rendered HTML and keeps only the link spans.
		SpannableString str = new SpannableString(Global.replaceSpecialHtmlTag(
				textview.getText().toString(), 2));
		/** 正则匹配 网页 和 带有http的链接 */
		Pattern pattern = Pattern
				.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");
		Matcher matcher = pattern.matcher(str.toString());
		int start_temp = 0;
		UrlClickSpan uc;
		// Each match is searched from the end of the previous one, so a URL appearing twice maps
		// to its first and then its second occurrence; empty matches are skipped.
		while (matcher.find()) {
			final String key = matcher.group();
			if (key.equals("")) {
				continue;
			}
			uc = new UrlClickSpan(new OnTextViewClickListener() {
				@Override
				public void setStyle(TextPaint tp) {
					tp.setColor(Color.BLUE);// 字体的颜色
					tp.setUnderlineText(true);// 设置下划线
				}

				@Override
				public void clickTextView() {
					// A tapped link opens KMContentViewActivity with the matched URL as its
					// content.
					Intent intent = new Intent(mContext,
							KMContentViewActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("knoName", "动态链接");
					intent.putExtra("content", key);
					mContext.startActivity(intent);
				}
			});

			int start;
			if (start_temp == 0) {
				start = ((str.toString()).indexOf(key));
			} else {
				start = ((str.toString()).indexOf(key, start_temp));
			}
			int end = start + key.length();
			start_temp = end;
			str.setSpan(uc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The text and movement method are set inside the loop, so text without any URL keeps
			// its HTML rendering.
			textview.setText(str);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the share SDK; the comment-create result is not otherwise read.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/** 链接点击监听器 */
	interface OnTextViewClickListener {
		/**
		 * Supplies both the click action and the drawing style, so one anonymous object configures
		 * a link span completely.
		 */
		void clickTextView();

		void setStyle(TextPaint tp);
	}

	// 自定义的链接点击类
	class UrlClickSpan extends ClickableSpan {

		/**
		 * Delegates its click and draw-state calls to the listener.
		 */
		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View view) {
			mListener.clickTextView();
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			mListener.setStyle(tp);
		}
	}

	/**
	 * 列表的ViewHolder
	 */
	private class ViewHolder {
		// 用户图标
		public ImageView mUserPhoto;

		// 用户名
		public TextView mUserName;

		// 时间
		public TextView mTime;

		/** 动态内容 */
		public TextView mContent;

		/** 其他内容 */
		public TextView mOtherContent;

		/** 附件 只有图片*/
		public LinearLayout mImgList;

		/** 附件*/
		public LinearLayout mFileList;

		/** 点赞区 */
		public LinearLayout mPraiseDiv;
		/** 评论区 */
		public LinearLayout mCommentDiv;

		/** 点赞的图片 */
		public ImageView mPraiseImg;
		/** 点赞的次数 */
		public TextView mPraiseCount;

		/**
		 * Shown when the row has praises or comments.
		 */
		public ImageView mCommentArrowImg;

		/** 评论的次数 */
		public TextView mCommentCount;

		/** 点赞区显示与隐藏 */
		public RelativeLayout mPraiseList;

		/** 点赞 */
		public TextView mPraisedMember;
		/**
		 * Shown only when the row has comment lines.
		 */
		public TextView mPraisedLine;

		/** 评论内容区 */
		public LinearLayout mCommentList;

		/** 分享区 */
		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;
		public ImageView kcool_discuss_comment_img;

		/**
		 * Looks up each child once when a row is inflated; recycled rows reuse these references.
		 */
		public ViewHolder(View view) {
			mUserPhoto = (ImageView) view
					.findViewById(R.id.kcool_discussdetail_userphoto);
			mUserName = (TextView) view
					.findViewById(R.id.kcool_discussdetail_username);
			mTime = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
			mContent = (TextView) view
					.findViewById(R.id.kcool_discussdetail_content);
			mOtherContent = (TextView) view
					.findViewById(R.id.kcool_discussdetail_othercontent);

			mImgList = (LinearLayout) view
					.findViewById(R.id.kcool_discussdetail_filelist);
			mFileList = (LinearLayout) view
					.findViewById(R.id.kcool_discussdetail_noimgfilelist);
			mPraiseDiv = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_praise_div);
			mCommentDiv = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_comment_div);
			mPraiseImg = (ImageView) view
					.findViewById(R.id.kcool_discuss_praise_img);
			mPraiseCount = (TextView) view
					.findViewById(R.id.kcool_discuss_praise_num);
			mCommentArrowImg = (ImageView) view
					.findViewById(R.id.kcool_discuss_comment_arrow_img);
			mCommentCount = (TextView) view
					.findViewById(R.id.kcool_discuss_comment_num);
			mCommentList = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_commentlist);
			mPraiseList = (RelativeLayout) view
					.findViewById(R.id.kcool_discuss_praiselist);
			mPraisedMember = (TextView) view
					.findViewById(R.id.kcool_discuss_praised_member);
			mPraisedLine = (TextView) view
					.findViewById(R.id.kcool_discuss_praised_line);

			mShareLink = (LinearLayout) view
					.findViewById(R.id.kcool_dynamic_sharelink);
			mShareImage = (ImageView) view
					.findViewById(R.id.kcool_dynamic_shareimage);
			mShareText = (TextView) view
					.findViewById(R.id.kcool_dynamic_sharetext);
			kcool_discuss_comment_img = (ImageView) view
					.findViewById(R.id.kcool_discuss_comment_img);

		}
	}

	/**
	 * In the feed type it decides whether bookID is sent with discussion requests.
	 */
	private boolean isFromReading = false;// 是否从线上阅读点击进来的
	/**
	 * Passed as the strength argument to FastBlur.fastblur for the header background.
	 */
	private int blurNumber = 120;// 模糊系数

	/**
	 * Used for books stored as .cebx files under PathUtil.bookDir(metaId, metaId + ".cebx"); the
	 * label text chosen here also decides what a later tap does.
	 */
	private void ReadApabikitShowWhatContent(final String metaId,String title)
	{
		if(!TextUtils.isEmpty(metaId))
		{
			final String bookId = metaId;
			book = new Book();
			book.setId(bookId);
			book.setName(title);
			maDownladManager = DownladManager.getInstance(this);
			final ItemHolder holder = new ItemHolder();
			holder.tv_read = tv_read;
			holder.processbar = progress;
			// Either outcome for this book re-enables downloads; callbacks for other ids are
			// ignored.
			maDownladManager.setCallBackDownLoad(new DownladManager.CallBackDownLoad() {
				@Override
				public void onSuccess(String metaid) {
					if (bookId.equalsIgnoreCase(metaid)) {
						isCanDownLoadBook = true;
					}
				}

				@Override
				public void onFailed(String metaid) {
					if (bookId.equalsIgnoreCase(metaid)) {
						isCanDownLoadBook = true;
					}
				}
			});
			File bookPath = PathUtil.bookDir(bookId, bookId+".cebx");
			if (maDownladManager.isDownlading(book)) {
				tv_read.setVisibility(View.VISIBLE);
				tv_read.setText(R.string.download);
				maDownladManager.updateView(holder, book);
			} else {
				tv_read.setVisibility(View.VISIBLE);
				if (bookPath.exists()) {
					tv_read.setText(R.string.read);
				} else {
					tv_read.setText(R.string.download);
				}
			}
			// This existence check runs last, so the initial label depends only on whether the
			// file is on disk.
			if (bookPath.exists()) {
				tv_read.setVisibility(View.VISIBLE);
				tv_read.setText(R.string.read);
			} else {
				tv_read.setVisibility(View.VISIBLE);
				tv_read.setText(R.string.download);
			}
			tv_read.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onFastClick(View v) {
					File eBookPath = PathUtil.bookDir(bookId, bookId+".cebx");
					// Label "download": starts a download only if the previous one has finished,
					// nothing is in progress, the file is missing and storage is available.
					if (tv_read.getText().toString()
							.equals(getResources().getString(R.string.download))) {
						tv_read.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						if (isCanDownLoadBook) {
							if (maDownladManager.isDownlading(book)) {
								maDownladManager.updateView(holder, book);
							} else {
								if (eBookPath.exists()) {
									tv_read.setText(getResources().getString(R.string.read));
								} else {
									tv_read.setText(getResources().getString(
											R.string.connect));
									if (PathUtil.isExist) {
										maDownladManager.downladBook(
												getApplicationContext(), holder, book, bookID);
										// Blocks further downloads until the callback reports
										// success or failure for this book.
										isCanDownLoadBook = false;
									} else {
										Toast.makeText(BookDetailActivity.this,
												"SD卡不可用，请检查", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else if (tv_read.getText().toString()
							.equals(getResources().getString(R.string.read))) {
						// Label "read": opens ReadingActivity with the metaId as "bookid" plus
						// KnoId, totalCount and knoInfo; a deleted file switches the label back to
						// download.
						File path = PathUtil.bookDir(bookId, bookId+".cebx");
						if (path.exists()) {
							Intent intent;

							intent = new Intent(BookDetailActivity.this, ReadingActivity.class);
							intent.putExtra("bookid", bookId);
							intent.putExtra("KnoId", bookID);
							intent.putExtra("totalCount", totalCount);
							if (knoInfo != null)
								intent.putExtra("KnoInfo", knoInfo);
							startActivity(intent);
						} else {
							Toast.makeText(BookDetailActivity.this,
									"此书已被删除，请重新下载", Toast.LENGTH_LONG).show();
							tv_read.setText(R.string.download);
						}
					} else if (!TextUtils.isEmpty(tv_read.getText().toString())
							&& tv_read.getText().toString().contains("加载中")
							&& !tv_read.getText().toString().contains("...")) {
						new AlertDialog.Builder(mContext)
								.setTitle("系统提示")
								.setMessage(R.string.download_file_text)
								.setPositiveButton("继续下载",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
								.setNegativeButton("取消下载",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												maDownladManager.stopDownLoadBook(book);
												tv_read.setText(R.string.download);
											}
										}).show();
					}
				}
			});
		}
	}

	/**
	 * Cleared when a .cebx download starts and set again by the download callback.
	 */
	private boolean isCanDownLoadBook = true;



	/**
	 * File id the local-file receiver filters broadcasts by.
	 */
	private String ebookAffixid;

	/**
	 * Used for books stored as PDF attachments: reads the download record, sets the button label
	 * from its state and registers for DOWN_LOCA_FILE_CAST broadcasts that keep the label current.
	 */
	private void ReadLocalShowWhatContent(final String fileId,final String path,final String name) {
		final DownloadManager downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		ebookAffixid = fileId;
		final DownloadInfo info = downloadManager.getDownloadInfoByUrl(fileId, path, "1");
		mlfdsReceiver = new LocalFileDownStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWN_LOCA_FILE_CAST");
		this.registerReceiver(mlfdsReceiver, filter);

		// INVISIBLE keeps the function button's space in the layout while hiding it.
		setIsbtFunVisibility(View.INVISIBLE);

		DownloadInfo info2 = info;
		if(info2 == null) {
			// When the manager has no record, a placeholder in FAILURE state is built. The label
			// then reads "阅读", and the first tap starts a download through resumeDownload. The
			// save path is the one DownloadManager gives a type 1 file of this id and "<name>.pdf",
			// so same-titled books keep apart.
			info2 = new DownloadInfo();
			info2.setFileId(fileId);
			info2.setAffixPath(path);
			info2.setFileName(name+".pdf");
			String target = DownloadManager.savePath("1", fileId, info2.getFileName());
			info2.setFileSavePath(target);
			info2.setState(HttpHandler.State.FAILURE);
			info2.setType("1");
		}

		// CANCELLED, FAILURE and WAITING all show "阅读"; LOADING shows a percentage, where 512 of
		// 2048 bytes gives 25%.
		int state = info2.getState().value();
		if(state == HttpHandler.State.SUCCESS.value()) {
			tv_read.setText("开始阅读");
		} else if ((state == HttpHandler.State.FAILURE.value()) || (state ==  HttpHandler.State.WAITING.value()) || (state ==  HttpHandler.State.CANCELLED.value())) {
			tv_read.setText("阅读");
		} else if(state == HttpHandler.State.STARTED.value()) {
			tv_read.setText("加载中...");
		}else if(state == HttpHandler.State.LOADING.value()) {
			long progress = info2.getProgress();
			long fileLenght = info2.getFileLength();
			int current = (int) ((double)progress / (double)fileLenght * 100);
			tv_read.setText("加载中("+current+"%)");
		}

		final DownloadInfo initialInfo = info2;

		tv_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is fetched again on each tap so the latest state decides the action;
				// the initial placeholder is used only while the manager has none.
				DownloadInfo downloadInfo = downloadManager.getDownloadInfoByUrl(fileId, path, "1");
				if(downloadInfo == null) {
					downloadInfo = initialInfo;
				}
				switch(downloadInfo.getState()) {
					case WAITING:
						Log.i("info", "WAITING");
						break;
					case STARTED:
					case LOADING:
						Log.i("info", "STARTED");
						// 询问是否取消下载
						stopLocalBook(downloadInfo);
						break;
					case FAILURE:
					case CANCELLED:
						//重新下载
						resumeDownload(downloadInfo);
						break;
					case SUCCESS:
						//打开文件
						String fileName = downloadInfo.getFileName();
						// The extension is the text after the last dot: "X.pdf" gives "pdf".
						String extType = fileName.substring(
								fileName.lastIndexOf(".") + 1, fileName.length());
						// A record marked SUCCESS whose file is gone is downloaded again instead
						// of opened.
						if(ActivityUtil.fileExists(downloadInfo.getFileSavePath()))
							openFile(downloadInfo, extType);
						else
							resumeDownload(downloadInfo);
						break;
					default:
						break;
				}
			}
		});
	}

	private void resumeDownload(DownloadInfo downloadInfo) {
		//重新下载
		ActivityUtil.deleteFileRecursively(new File(downloadInfo.getFileSavePath()));
		// The old file is deleted first so the resumed download starts from an empty path; a
		// database error is only printed.
		DownloadManager downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		try {
			downloadManager.resumeDownload(downloadInfo, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "继续下载" just closes the dialog; "取消下载" stops the download and sets the label to the download
	 * text, which later broadcasts may change.
	 */
	private void stopLocalBook(final DownloadInfo downloadInfo) {
		new AlertDialog.Builder(mContext)
				.setTitle("系统提示")
				.setMessage(R.string.download_file_text)
				.setPositiveButton("继续下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.setNegativeButton("取消下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									DownloadManager downloadManager = DownloadService.getDownloadManager(getApplicationContext());
									downloadManager.stopDownload(downloadInfo);
								} catch (DbException e) {
									e.printStackTrace();
								}
								tv_read.setText(R.string.download);
							}
						}).show();
	}

	/**
	 * Records the read before opening; the file is opened on a worker thread and the dialog is
	 * dismissed on mHandler's thread afterwards.
	 */
	private void openFile(final DownloadInfo downloadInfo, final String ext) {
		if(ActivityUtil.fileExists(downloadInfo.getFileSavePath()))
		{
			// The "正在解密....." text is set only when the dialog is created here; a reused dialog
			// keeps its earlier text.
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(this);
				((TextView) mLoadingDialog.findViewById(R.id.kcool_dialog_text)).setText("正在解密.....");
			} else {
				mLoadingDialog.show();
			}
			saveReadRecord();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityUtil.openFilePdf(downloadInfo.getFileSavePath(), downloadInfo.getFileName(), ext,downloadInfo.getFileId());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mLoadingDialog != null) mLoadingDialog.dismiss();
						}
					});
				}
			}).start();
		}
		else
		{
			resumeDownload(downloadInfo);
		}
	}

	/**
	 * Sends a read record of type "2" for this book; nothing is sent when bookID is empty, and
	 * mHandler receives the reply like any other response.
	 */
	private void saveReadRecord() {
		if(!TextUtils.isEmpty(bookID))
		{
			final String readType = "2";
			ReqSaveReadRecord mEvent = new ReqSaveReadRecord(bookID,readType);
			HttpThread httpThread = new HttpThread(mHandler,
					mEvent, this);
			httpThread.start();
		}
	}

	/**
	 * Root of the activity layout; bg holds the loaded cover and gaussBg its blurred copy.
	 */
	private View view;
	private Bitmap bg, gaussBg;

	/**
	 * Fills the header from the detail and then wires the read button: selfControl "1" uses the
	 * PDF path and every other value the .cebx path, so selfControl must be non-null.
	 */
	@SuppressLint("HandlerLeak") private void initHeadView(final KnoInfo knoInfo) {
		initShare(knoInfo);
		iv_headlogo = (ImageView) headView.findViewById(R.id.iv_head_logo);
		// Tapping the cover acts exactly like tapping the read button.
		iv_headlogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_read != null) {
					tv_read.performClick();
				}
			}
		});
		tv_bookName = (TextView) headView.findViewById(R.id.tv_bookTitle);
		tv_creator = (TextView) headView.findViewById(R.id.tv_creator);
		tv_readNum = (TextView) headView.findViewById(R.id.tv_readNum);
		expandableTextView = (ExpandableTextView) headView
				.findViewById(R.id.expand_text_view);
		iv_head_bg = (ImageView) headView.findViewById(R.id.iv_head_bg);
		Log.i("image", ActivityUtil.getImageUrlByPath(knoInfo.mknoImgPath) + "");
		ImageLoader.getInstance().loadImage(
				ActivityUtil.getImageUrlByPath(knoInfo.mknoImgPath),
				ActivityUtil.options2, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The blur runs only for a non-null bitmap; load failures and
						// cancellations leave the header background unchanged.
						bg = loadedImage;

						if (loadedImage != null) {

							try {
								// 后台生成模糊背景
								new BlurTask().execute();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		ActivityUtil.setImageByUrlNotFillet(iv_headlogo, knoInfo.mknoImgPath,
				R.drawable.kcool_file_download_error);
		tv_bookName.setText(knoInfo.mKnoTitle);
		tv_creator.setText(knoInfo.mKnoCreaters);
		tv_readNum.setText(knoInfo.bookreadtotal + "人在读");
		expandableTextView.setText(knoInfo.subject);
		if (knoInfo.selfControl.equals("0")) {
			ReadApabikitShowWhatContent(metaID, knoInfo.mKnoTitle);
		} else if (knoInfo.selfControl.equals("1")) {
			ReadLocalShowWhatContent(knoInfo.ebookAffixid, knoInfo.affixUrl, knoInfo.mKnoTitle);
		} else {
			ReadApabikitShowWhatContent(metaID, knoInfo.mKnoTitle);
		}
	}

	/**
	 * Created on the main thread, so the blurred bitmap produced by BlurTask's worker thread is
	 * applied to the view there, at 20% opacity.
	 */
	private Handler UIHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			iv_head_bg.setAlpha(0.2f);
			iv_head_bg.setImageBitmap(gaussBg);
		}
	};

	/**
	 * Blurs the cover off the main thread, then signals UIHandler; it reads bg, which the image
	 * listener sets before starting the task.
	 */
	class BlurTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			gaussBg = new FastBlur().fastblur(bg, blurNumber, iv_head_bg);
			UIHandler.sendEmptyMessage(1);
			return null;
		}
	}

	/**
	 * Stops both list spinners; it is called after every handled message.
	 */
	private void compeleteRefresh() {
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}


	/**
	 * Fills the share payload with the book's summary, cover and title, using "请点击查看" and "图书"
	 * when they are empty, and makes the title bar's right button open the share board.
	 */
	private void initShare(KnoInfo info) {
		if (info != null) {
			mRsp.shareUrl = "https://km.example:8443/km/openApp.html?openAppURL=bookapp://android?bookid=1&metaid=1&type=0";
			mRsp.shareContent = TextUtils.isEmpty(info.subject) ? "请点击查看" : info.subject;
			mRsp.shareImage = ActivityUtil.getImageUrlByPath(info.mknoImgPath);
			mRsp.shareTitle = TextUtils.isEmpty(info.mKnoTitle) ? "图书" : info.mKnoTitle;
			setbtnOnclick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					postShare(mRsp);
				}
			});
		}
	}

	/**
	 * Reused share payload; initShare sets its text fields and postShare sets its type and link.
	 */
	RspGetUserRoleLevelEvent mRsp = new RspGetUserRoleLevelEvent();

	/**
	 * Sets shareType 1 and rebuilds the link from bookID and metaID, choosing the host by
	 * global.isUserSSL(), then shows the share board at the bottom of the window.
	 */
	private void postShare(RspGetUserRoleLevelEvent rsp) {
		mRsp.shareType = 1;
		mRsp.shareUrl = global.isUserSSL() ? "https://km-ssl.example:8443/km/openApp.html?bookid=" + bookID + "&metaid=" + metaID + "&type=0" :
				"https://km.example:8443/km/openApp.html?bookid=" + bookID + "&metaid=" + metaID + "&type=0";
		CustomShareBoard shareBoard = new CustomShareBoard(this, rsp);//创建对象
		shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Updates the PDF button label from download broadcasts for ebookAffixid only; a missing state
	 * defaults to -100, which matches no branch.
	 */
	class LocalFileDownStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileid = intent.getStringExtra("FileId");
			if((!TextUtils.isEmpty(fileid)) && (!TextUtils.isEmpty(ebookAffixid) && fileid.equals(ebookAffixid))) {
				int state = intent.getIntExtra("State", -100);
				long lenght = intent.getLongExtra("fileLeng", 0);
				if(state == HttpHandler.State.LOADING.value()){//加载中
					// A percentage is shown only for a known length: 300 of 1200 bytes gives
					// "加载中(25%)".
					if(lenght > 0){
						long progress = intent.getLongExtra("Progress",0);
						int intProgress = (int)( (double)progress / (double)lenght * 100);
						tv_read.setText("加载中(" + intProgress+ "%)");
					}
				}else if(state == HttpHandler.State.SUCCESS.value()) {//下载成功
					tv_read.setText("开始阅读");
				} else if ((state == HttpHandler.State.FAILURE.value()) || (state == HttpHandler.State.WAITING.value())) {
					tv_read.setText("阅读");
				} else if(state ==  HttpHandler.State.STARTED.value()) {//开始加载
					tv_read.setText("加载中...");
				}
			}

		}
	}

	/**
	 * Stays null unless the PDF path ran; onDestroy unregisters it only when set.
	 */
	private LocalFileDownStateReceiver mlfdsReceiver = null;
}
