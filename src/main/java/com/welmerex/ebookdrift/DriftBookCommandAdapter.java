/*
 * Backs a ListView of comments on a drift book: each row shows an entry's avatar, name, date and
 * HTML content with clickable URLs, its praise state and a nested list of replies. Text is typed
 * either in a ReplyDialog made by the constructor or, after setSendlayout, in an inline layout,
 * and the mode in isHuiFuDeHuiFu, set by row taps, decides which ids go into the save request.
 * Requests run on HttpThread and their results come back through mHandler, which updates the row
 * at praisePosition, so a response always applies to the row tapped last. setDriftInfo must be
 * called before any send or praise, since info.ID is read.
 */
package com.welmerex.ebookdrift;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqSavaBookComment;
import com.welmerex.ebookdrift.event.ReqSaveGiveCom;
import com.welmerex.ebookdrift.event.RspSavaBookComment;
import com.welmerex.ebookdrift.event.RspSaveGiveCom;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMContentViewActivity;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.dialog.ReplyDialog;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriftBookCommandAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentInfo> dataListShowBeans;
	private AlertDialog mLoadingDialog;
	/**
	 * Besides choosing the request fields, this value is sent to the server in ReqSavaBookComment
	 * and decides whether the update broadcast fires; row taps set it to 2 or 3 and only
	 * setChildCommand sets it back.
	 */
	private int isHuiFuDeHuiFu = 1; // 1 留言, 2 回复留言, 3 回复某人的留言
	private RelativeLayout commentLayout;
	private EditText commentEditText;
	private Button commentButton;
	private ListView mlistView;
	/**
	 * Row or nested reply last tapped; modes 2 and 3 read its ids when sending, so a tap must have
	 * set it first.
	 */
	private CommentInfo mCurrentInfo = null;
	private String commentDisID;
	private String commentParID;
	private DriftInfo info;
	private ReplyDialog mDialog;

	/**
	 * Index into dataListShowBeans of the row that the next praise or comment response applies to;
	 * set by the click handlers and read by NotifyCommentReply and ChangePraisedState.
	 */
	public int praisePosition;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter; each
	 * HttpThread is given this handler, and its response arrives as msg.obj with msg.what naming
	 * the request.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ReqKCoolEvent.REQ_SAVABOOKCOMMENT: // 增加一条评论

				if (msg.obj != null
						&& msg.obj instanceof RspSavaBookComment) {
					dissLoadDialog();
					RspSavaBookComment rsp = (RspSavaBookComment) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						commentEditText.setText("");

						CommentInfo cinfo = rsp.getMember();
						if (cinfo != null) {
							// The returned entry is stamped with the logged-in user's name as
							// creator before it is inserted.
							cinfo.mCreatedBy = Global.getGlobal(mContext)
									.getUserName();
							NotifyCommentReply(cinfo, rsp.getIsChildComm());
						}
						// Only top-level comments (mode 1) broadcast UPDATE_COMM_ACTION; replies
						// update the row in place.
						if (isHuiFuDeHuiFu == 1) {
							mContext.sendBroadcast(new Intent("UPDATE_COMM_ACTION"));
						}
						if (fragment != null) {
							fragment.showNoMsg(false);
						}
					} else {
						dissLoadDialog();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					dissLoadDialog();
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// The praise icon and count were already flipped by the click handler, so success
			// needs nothing more; on failure ChangePraisedState("") flips the same row back.
			case ReqKCoolEvent.REQ_SAVEGIVECOM:
				dissLoadDialog();
				if (msg.obj != null && msg.obj instanceof RspSaveGiveCom) {
					RspSaveGiveCom rsp = (RspSaveGiveCom) msg.obj;
					if(rsp == null ||!rsp.isValidResult()){
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
						ChangePraisedState("");
					}
				} else {
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
					ChangePraisedState("");
				}
				break;
			}
		}
	};
	private DriftEBookCommFragment fragment;

	/**
	 * isChildComm 1 inserts the entry at the top of the list as a new row; any other value appends
	 * it to the replies of the row at praisePosition and raises that row's count, e.g.
	 * mCOMMENTCOUNT "4" becomes "5", while an empty count is stored as "0".
	 */
	public void NotifyCommentReply(CommentInfo commentInfo, int isChildComm) {
		if (dataListShowBeans != null && commentInfo != null) {
			int count = 0;
			if (dataListShowBeans.size() > 0
					&& !TextUtils.isEmpty(dataListShowBeans.get(praisePosition).mCOMMENTCOUNT)) {
				count = Integer.parseInt(dataListShowBeans.get(praisePosition).mCOMMENTCOUNT) + 1;
			}
			if (isChildComm == 1) {
				dataListShowBeans.add(0, commentInfo);
			} else {
				dataListShowBeans.get(praisePosition).mCOMMENTCOUNT = String
						.valueOf(count);
				dataListShowBeans.get(praisePosition).mCOMMENTLIST
						.add(commentInfo);
			}
			notifyDataSetChanged();
		}
	}

	public void dissLoadDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * In dialog mode a hidden dialog is shown with the hint; otherwise the inline layout is
	 * revealed, focused and given the keyboard, and the list is scrolled. A dialog that is already
	 * showing falls into the inline branch, where commentLayout is null in dialog mode, so nothing
	 * happens.
	 */
	public void commenton(View view, String hint) {
		if (mDialog != null && !mDialog.isShowing()) {
			if (!TextUtils.isEmpty(hint)) {
				commentEditText.setHint(hint);
			}
			mDialog.show();
		} else {
			if (commentLayout != null) {
				if (commentLayout.getVisibility() == View.GONE) {
					commentLayout.setVisibility(View.VISIBLE);

					commentEditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEditText, 0);
				}
				final int[] location1 = new int[2];
				view.getLocationInWindow(location1);// 获取在当前窗口内的绝对坐标

				// Bottom edge of the tapped view, taken now, before the keyboard moves anything.
				final int postion1 = location1[1] + view.getMeasuredHeight();
				Handler mHandler = new Handler();
				// After one second the layout's top is read and the list scrolls by the gap, e.g.
				// view bottom 900 and layout top 600 scroll the list up 300 pixels over 1000 ms.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int[] location2 = new int[2];
						commentLayout.getLocationInWindow(location2);// 获取在当前窗口内的绝对坐标
						int postion2 = postion1 - location2[1];
						mlistView.smoothScrollBy(postion2, 1000);
						System.out.println("location1+location2:" + postion1
								+ "," + location2[1]);
					}
				}, 1 * 1000);
			}
		}
	}

	/**
	 * Cached child views of a row, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		/** 评论用户头像 */
		public ImageView mUserPhoto;
		/** 评论用户昵称 */
		public TextView mUserName;
		/** 评论时间 */
		public TextView mTime;
		/** 评论内容 */
		public TextView mContent;

		public TextView mOtherContent;

		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;

		public LinearLayout mPraiseDiv;
		public ImageView mPraiseImg;
		public TextView mPraiseCount;

		public LinearLayout mCommentList;
		public RelativeLayout mPraiseList;
		public TextView mPraisedMember;

		public LinearLayout mCommentDiv;
		public ImageView mCommentArrowImg;
		public TextView mCommentCount;
		public ImageView kcool_discuss_comment_img;
		public View mPraisedLine;

	}

	/**
	 * Passes a null ListView; commenton's inline branch and setLayoutTouch use mlistView, so they
	 * need the three-argument constructor.
	 */
	public DriftBookCommandAdapter(Context context,
			List<CommentInfo> dataListShowBeans) {
		this(context, dataListShowBeans, null);

	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(List<CommentInfo> dataListShowBeans) {
		this.dataListShowBeans = dataListShowBeans;
	}

	public List<CommentInfo> GetdataListShowBeans() {
		return dataListShowBeans;
	}

	/**
	 * Starts in dialog mode: the edit text and send button belong to the ReplyDialog until
	 * setSendlayout swaps them for inline views.
	 */
	public DriftBookCommandAdapter(Context context,
			List<CommentInfo> dataListShowBeans, ListView listview) {
		this.mContext = context;
		this.dataListShowBeans = dataListShowBeans;

		mDialog = new ReplyDialog(context);
		commentEditText = mDialog.getEditText();
		commentButton = mDialog.getSendBt();
		mlistView = listview;
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addSendClickListener();

			}
		});
	}

	/**
	 * Checks run in order: empty trimmed text, then network, and only then is the input hidden,
	 * the loading dialog shown and the request built. Mode 1 sends no parent id, mode 2 sends the
	 * tapped comment's id, and mode 3 also sends the target user's id and name.
	 */
	private void addSendClickListener() {
		String content = commentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (!(ActivityUtil.isNetworkAvailable(mContext))) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			commentoff();
			showLoadDialog(true);
			if (isHuiFuDeHuiFu == 1) {
				savaBookComment(info.ID, "", content, "",
						"");

			} else if (isHuiFuDeHuiFu == 2) { // 回复某个留言

				savaBookComment(info.ID, mCurrentInfo.mCommentID, content,
						"", "");

			} else if (isHuiFuDeHuiFu == 3) { // 回复某个人某条留言
				savaBookComment(info.ID, mCurrentInfo.mCommentID, content,
						mCurrentInfo.mUserId, mCurrentInfo.mCreatedBy);
			}
		}
	}

	/**
	 * Creates the loading dialog on first use and reuses it afterwards; passing false does
	 * nothing.
	 */
	private void showLoadDialog(boolean isShow) {
		if (mLoadingDialog == null) {
			if (isShow)
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
		} else {
			if (isShow)
				mLoadingDialog.show();
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.drift_comm_list_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.mUserPhoto = (ImageView) view
					.findViewById(R.id.kcool_discussdetail_userphoto);
			viewHolder.mUserName = (TextView) view
					.findViewById(R.id.kcool_discussdetail_username);

			viewHolder.mTime = (TextView) view
					.findViewById(R.id.kcool_discussdetail_date);
			viewHolder.mContent = (TextView) view
					.findViewById(R.id.kcool_discussdetail_content);
			viewHolder.mOtherContent = (TextView) view
					.findViewById(R.id.kcool_discussdetail_othercontent);

			viewHolder.mShareLink = (LinearLayout) view
					.findViewById(R.id.kcool_dynamic_sharelink);

			viewHolder.mShareImage = (ImageView) view
					.findViewById(R.id.kcool_dynamic_shareimage);

			viewHolder.mShareText = (TextView) view
					.findViewById(R.id.kcool_dynamic_sharetext);
			viewHolder.mPraiseDiv = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_praise_div);
			viewHolder.mPraiseImg = (ImageView) view
					.findViewById(R.id.kcool_discuss_praise_img);
			viewHolder.mPraiseCount = (TextView) view
					.findViewById(R.id.kcool_discuss_praise_num);
			viewHolder.mPraiseList = (RelativeLayout) view
					.findViewById(R.id.kcool_discuss_praiselist);
			viewHolder.mPraisedMember = (TextView) view
					.findViewById(R.id.kcool_discuss_praised_member);

			viewHolder.mCommentArrowImg = (ImageView) view
					.findViewById(R.id.kcool_discuss_comment_arrow_img);
			viewHolder.mCommentCount = (TextView) view
					.findViewById(R.id.kcool_discuss_comment_num);
			viewHolder.kcool_discuss_comment_img = (ImageView) view.findViewById(R.id.kcool_discuss_comment_img);
			viewHolder.mCommentDiv = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_comment_div);
			viewHolder.mCommentList = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_commentlist);
			viewHolder.mPraisedLine = view
					.findViewById(R.id.kcool_discuss_praised_line);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Captured as final so the click listeners below act on this row's entry even after the
		// row view is recycled.
		final CommentInfo fmi = dataListShowBeans.get(position);

		// 设置头像
		ActivityUtil.setImageByUrl(viewHolder.mUserPhoto, fmi.USERFACEPATH);
		viewHolder.mUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext,
						MyFindUserInfoActivity.class);
				intent.putExtra("friendId", fmi.mUserId);
				mContext.startActivity(intent);
			}
		});
		viewHolder.mUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext,
						MyFindUserInfoActivity.class);
				intent.putExtra("friendId", fmi.mUserId);
				mContext.startActivity(intent);
			}
		});
		if (TextUtils.isEmpty(fmi.mDISNUM)) {
			viewHolder.mUserName.setText(fmi.USERNAME);
		} else {
			viewHolder.mUserName.setText(fmi.USERNAME + "(总第" + fmi.mDISNUM
					+ "条评论)");
		}

		// A date containing "00:00" after its first character has every occurrence removed by
		// replace; one starting with "00:00" is shown unchanged.
		if (fmi.COMMENTDATE.indexOf("00:00") > 0) {
			viewHolder.mTime.setText(fmi.COMMENTDATE.replace("00:00",
					""));
		} else {
			viewHolder.mTime.setText(fmi.COMMENTDATE);
		}
		// 设置文字内容
		if (!TextUtils.isEmpty(fmi.CONTENT)) {
			viewHolder.mContent.setVisibility(View.VISIBLE);
			viewHolder.mContent.setText(Html.fromHtml(Global
					.replaceSpecialHtmlTag(fmi.CONTENT, 1)));
			setKeywordClickable(viewHolder.mContent);
			viewHolder.mOtherContent.setVisibility(View.GONE);
		} else {
			viewHolder.mContent.setVisibility(View.GONE);
			viewHolder.mOtherContent.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(fmi.mKnoId)) {
			viewHolder.mShareLink.setVisibility(View.GONE);
		}
		// PRAISEDCOUNT must be numeric here, since parseInt throws on anything else.
		if (fmi.PRAISEDCOUNT != null && !fmi.PRAISEDCOUNT.equals("")
				&& Integer.parseInt(fmi.PRAISEDCOUNT) > 0) {
			viewHolder.mPraiseCount.setText(fmi.PRAISEDCOUNT);
			// subsectionNameClicked builds tappable praiser names; when it returns null the plain
			// name string is shown.
			SpannableString spanableInfo = Util.subsectionNameClicked(
					fmi.mPRAISEDNAMES, fmi.PRAISEDNAMESIDLIST, mContext);
			if (spanableInfo != null) {
				viewHolder.mPraisedMember.setText(spanableInfo);
				viewHolder.mPraisedMember.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				viewHolder.mPraisedMember.setText(fmi.mPRAISEDNAMES);
			}
			viewHolder.mPraiseList.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mPraiseCount.setText("0");
			viewHolder.mPraiseList.setVisibility(View.GONE);
		}
		if (fmi.PRAISED != null
				&& fmi.PRAISED.trim().equalsIgnoreCase(
						"Y")) {
			viewHolder.mPraiseImg
					.setImageResource(R.drawable.praise);
		} else {
			viewHolder.mPraiseImg
					.setImageResource(R.drawable.nopraise);
		}

		// The arrow shows when the row has praises or replies, e.g. count "0" with two replies
		// still shows it.
		if ((!TextUtils.isEmpty(fmi.PRAISEDCOUNT) && Integer
				.parseInt(fmi.PRAISEDCOUNT) > 0)
				|| (fmi.mCOMMENTLIST != null && fmi.mCOMMENTLIST.size() > 0)) {
			viewHolder.mCommentArrowImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mCommentArrowImg.setVisibility(View.GONE);
		}

		// The praise flip is applied locally at once and the request sent after; nothing happens
		// when PRAISED is null or empty.
		viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				praisePosition = position;
				mCurrentInfo = fmi;
				if (fmi.PRAISED != null && !fmi.PRAISED.equals("")) {
					// 点赞
					ChangePraisedState("");
					SaveGiveCom(info.ID, mCurrentInfo.mCommentID);
				}
			}
		});
		viewHolder.kcool_discuss_comment_img
		.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
		viewHolder.mCommentDiv.setEnabled(true);
		// Tapping the comment area switches to mode 2, replying to this row's comment.
		viewHolder.mCommentDiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHuiFuDeHuiFu = 2;
				commentEditText.setHint("回复 " + fmi.USERNAME);
				praisePosition = position;
				commentDisID = fmi.mDISCUSSIONID;
				commentParID = "";
				mCurrentInfo = fmi;
				commenton(v, null);
			}

			
		});
		if (fmi.mCOMMENTLIST != null && fmi.mCOMMENTLIST.size() > 0) {
			viewHolder.mCommentCount.setText(String.valueOf(fmi.mCOMMENTLIST
					.size()));

			// Child 0 of the reply container is kept and all later children, left over from a
			// recycled row, are removed before rebuilding, e.g. four children lose the last three.
			viewHolder.mCommentList.removeViews(1, viewHolder.mCommentList
					.getChildCount() - 1);

			for (int i = 0; i < fmi.mCOMMENTLIST.size(); i++) {
				TextView username = new TextView(mContext);
				username.setTextSize(14.0F);
				username.setTextColor(Color.BLACK);
				username.setPadding(30, 0, 30, 10);
				username.setEllipsize(TextUtils.TruncateAt.END);
				username.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				username.setClickable(true);

				// The tags carry the discussion id, reply id and reply author for the click
				// handler.
				username.setTag(R.id.tag_first, fmi.mDISCUSSIONID);
				username.setTag(R.id.tag_second,
						fmi.mCOMMENTLIST.get(i).mCommentID);
				username.setTag(R.id.tag_third,
						fmi.mCOMMENTLIST.get(i).mCreatedBy);

				// This local shadows the DriftInfo field info inside the loop; it is the reply
				// entry.
				final CommentInfo info = fmi.mCOMMENTLIST.get(i);

				username.setTag(R.id.kno_comment_key, fmi.mCOMMENTLIST.get(i));
				username.setText(Util.getCommentSSBuilder(fmi.mCOMMENTLIST
						.get(i), mContext));
				username.setMovementMethod(LinkMovementMethod.getInstance());
				username.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flashes the row grey for 100 ms as press feedback.
						v.setBackgroundColor(Color.rgb(119, 119, 119));
						v.postDelayed(new Runnable() {

							@Override
							public void run() {
								v.setBackgroundColor(Color.TRANSPARENT);
							}
						}, 100);
						// Mode 3 replies to the reply's author: the hint takes the text before "
						// 回复 ", so "A 回复 B" gives the hint "回复 A".
						isHuiFuDeHuiFu = 3;
						String[] hints = ((String) v.getTag(R.id.tag_third))
								.split(" 回复 ");
						commentEditText.setHint("回复 " + hints[0]);
						praisePosition = position;
						commentDisID = (String) v.getTag(R.id.tag_first);
						commentParID = (String) v.getTag(R.id.tag_second);
						Log.i("commentDisID", "commentDisID:" + commentDisID);
						Log.i("commentParID", "commentParID:" + commentParID);
						mCurrentInfo = info;
						// The reply entry in the list is given the parent row's comment and
						// discussion ids, so the save request uses the parent comment as parent
						// and the reply's user as target.
						mCurrentInfo.mCommentID = fmi.mCommentID;
						mCurrentInfo.mDISCUSSIONID = fmi.mDISCUSSIONID;
						commenton(v, null);
					}
				});
				LinearLayout commentdetail = new LinearLayout(mContext);
				commentdetail.addView(username);
				// Only the first reply gets top padding of 5 density units, e.g. 15 pixels at
				// density 3.
				if (i == 0) {
					commentdetail.setPadding(0, (int) (5 * Global
							.getGlobal(mContext).getScreenDensity_()), 0, 0);
				}
				viewHolder.mCommentList.addView(commentdetail);
			}

			viewHolder.mPraisedLine.setVisibility(View.VISIBLE);
		} else {
			// With no replies the container keeps only its first child, and the divider and count
			// are reset.
			viewHolder.mCommentList.removeViews(1, viewHolder.mCommentList
					.getChildCount() - 1);
			viewHolder.mPraisedLine.setVisibility(View.GONE);
			viewHolder.mCommentCount.setText("0");
		}

		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a null list return null instead of throwing.
		if (dataListShowBeans == null || position < 0
				|| position >= dataListShowBeans.size()) {
			return null;
		}

		return dataListShowBeans.get(position);
	}

	@Override
	public int getCount() {
		return dataListShowBeans == null ? 0 : dataListShowBeans.size();
	}

	/**
	 * Runs the displayed text through replaceSpecialHtmlTag mode 2 and scans it for http, https,
	 * ftp, mms or rtsp URLs. Each match gets a blue underlined span that opens
	 * KMContentViewActivity with the URL as content. When at least one URL matches, the view's
	 * text is replaced by this spannable built from the plain string.
	 */
	private void setKeywordClickable(final TextView textview) {
		String html = Global.replaceSpecialHtmlTag(textview.getText()
				.toString(), 2);

		SpannableString spannable = new SpannableString(html);

		Pattern pattern = Pattern
				.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");

		Matcher matcher = pattern.matcher(spannable.toString());

		int start_temp = 0;
		while (matcher.find()) {
			final String key = matcher.group();
			if (!key.equals("")) {
				UrlClickSpan uc = new UrlClickSpan(new OnTextViewClickListener() {

					@Override
					public void setStyle(TextPaint tp) {
						tp.setColor(Color.BLUE);// 设置超链接文字颜色
						tp.setUnderlineText(true);// 显示超链接的下划线
					}

					@Override
					public void clickTextView() {
						Intent intent = new Intent(mContext,
								KMContentViewActivity.class);
						intent.putExtra("flag", "1");
						intent.putExtra("knoName", "动态链接");
						intent.putExtra("content", key);
						mContext.startActivity(intent);
					}
				});
				// Searching from the end of the previous match makes repeated identical URLs map
				// to successive occurrences rather than all to the first.
				int start = 0;
				if (start_temp == 0) {
					start = spannable.toString().indexOf(key);
				} else {
					start = spannable.toString().indexOf(key, start_temp);
				}
				int end = start + key.length();
				start_temp = end;
				spannable.setSpan(uc, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置超链接，添加点击事件
				textview.setText(spannable);// 添加内容
				textview.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件生效

			}
		}
	}

	/**
	 * Hands both the click and the paint styling to the listener, so each URL's action and look
	 * are set where the span is made.
	 */
	class UrlClickSpan extends ClickableSpan {

		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener listener) {
			super();
			mListener = listener;
		}

		/**
		 * 设置点击事件
		 */
		@Override
		public void onClick(View widget) {
			mListener.clickTextView();
		}

		/**
		 * 设置样式
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			mListener.setStyle(ds);
		}
	}

	interface OnTextViewClickListener {
		void clickTextView();

		/**
		 * 设置样式
		 */
		void setStyle(TextPaint tp);
	}

	private void SaveGiveCom(String BookId, String comId) {
		if (!(ActivityUtil.isNetworkAvailable(mContext))) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The request carries the book id and the comment id from the tapped row.
			ReqSaveGiveCom req = new ReqSaveGiveCom(BookId, comId, "1");
			HttpThread thread = new HttpThread(mHandler, req, mContext);
			thread.start();
		}
	}

	/**
	 * 进行网络请求
	 */
	private void savaBookComment(String BookId, String perComId, String conText,
			String toUser, String toUserName) {
		if (!(ActivityUtil.isNetworkAvailable(mContext))) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The current mode is sent along with the ids, so it must already be set by the tap
			// that opened the input.
			ReqSavaBookComment req = new ReqSavaBookComment(BookId, perComId,
					conText, isHuiFuDeHuiFu, toUser, toUserName);
			HttpThread thread = new HttpThread(mHandler, req, mContext);
			thread.start();
		}
	}

	/**
	 * With an empty argument it toggles PRAISED, anything other than "Y" becoming "Y". With "Y" or
	 * "N" it returns if already equal, otherwise sets the opposite and toggles, ending equal to
	 * the argument, e.g. current "N" with "Y" gives "N", toggled to "Y". The count then moves by
	 * one and the user's name is added to or taken out of the name list.
	 */
	public void ChangePraisedState(String isPraised) {
		if (dataListShowBeans != null && dataListShowBeans.size() > 0) {
			String praised = dataListShowBeans.get(praisePosition).PRAISED;
			Log.i("点赞", praised + "");
			if (isPraised != null && !isPraised.equals("")) {
				if (isPraised.equals(praised))
					return;
				else if (isPraised
						.equalsIgnoreCase("Y"))
					praised = "N";
				else
					praised = "Y";
			}

			String count = dataListShowBeans.get(praisePosition).PRAISEDCOUNT;
			// An empty or missing count is treated as 0, so a first praise gives "1".
			if (count == null || count.equals(""))
				count = "0";
			String praisedNames = dataListShowBeans.get(praisePosition).mPRAISEDNAMES;
			String username = Global.getGlobal(mContext).getUserName();

			dataListShowBeans.get(praisePosition).PRAISED = praised
					.equalsIgnoreCase("Y")
					? "N"
					: "Y";
			praised = dataListShowBeans.get(praisePosition).PRAISED;

			if (praised.equalsIgnoreCase("Y")) {
				dataListShowBeans.get(praisePosition).PRAISEDCOUNT = String
						.valueOf(Integer.parseInt(count) + 1);
				Util.addListId(dataListShowBeans.get(praisePosition), mContext);
			} else {
				dataListShowBeans.get(praisePosition).PRAISEDCOUNT = String
						.valueOf(Integer.parseInt(count) - 1);
				Util.delListId(
						dataListShowBeans.get(praisePosition).PRAISEDNAMESIDLIST,
						mContext);
			}

			if (praisedNames != null && !praisedNames.trim().equals("")) {
				// Names are joined by the full-width comma "，"; praising prepends the user's name,
				// and unpraising removes it as a leading "name，" or as a later "，name", or clears
				// a single-name list.
				String[] names = praisedNames.split("，");
				if (praised.equalsIgnoreCase("Y")) {
					dataListShowBeans.get(praisePosition).mPRAISEDNAMES = username
							+ "，"
							+ dataListShowBeans.get(praisePosition).mPRAISEDNAMES;
				} else {
					if (names.length == 1) {
						dataListShowBeans.get(praisePosition).mPRAISEDNAMES = "";
					} else if (praisedNames.startsWith(username + "，")) {
						dataListShowBeans.get(praisePosition).mPRAISEDNAMES = praisedNames
								.replace(username + "，", "");
					} else if (praisedNames.indexOf("，" + username) > -1) {
						dataListShowBeans.get(praisePosition).mPRAISEDNAMES = praisedNames
								.replace("，" + username, "");
					}

				}
			} else {
				// When the stored name list is empty, the list is set to the user's name alone.
				dataListShowBeans.get(praisePosition).mPRAISEDNAMES = username;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 评论隐藏
	 */
	private boolean commentoff() {
		// Returns true only when the inline layout was hidden, which lets the list's touch
		// listener consume that touch; in dialog mode it dismisses the dialog and returns false.
		boolean result = false;

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			if (commentLayout != null && commentLayout.getVisibility() == View.VISIBLE) {
				commentLayout.setVisibility(View.GONE);
				result = true;
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0); // 隐藏键盘
				}
			}
		}
		return result;
	}

	/**
	 * Switches to inline mode: clearing mDialog makes commenton and commentoff use the inline
	 * layout, and the new button gets the send handler.
	 */
	public void setSendlayout(RelativeLayout commentLayout,
			EditText commentEditText, Button commentButton) {
		this.commentLayout = commentLayout;
		this.commentEditText = commentEditText;
		this.commentButton = commentButton;
		mDialog = null;
		this.commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addSendClickListener();

			}
		});
	}

	/**
	 * Any touch on the list hides the inline input first and is consumed if it did; needs the
	 * ListView from the three-argument constructor.
	 */
	public void setLayoutTouch() {
		mlistView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return commentoff();
			}
		});
	}

	public void setDriftInfo(DriftInfo info) {
		this.info = info;
	}

	/**
	 * Sets the send mode directly, 1, 2 or 3 as in the field's comment.
	 */
	public void setChildCommand(int isChildComm) {
		isHuiFuDeHuiFu = isChildComm;
		
	}

	/**
	 * The fragment is told to hide its empty-state view after a comment saves.
	 */
	public void setFragment(DriftEBookCommFragment fragment) {
		this.fragment = fragment;
	}
}
