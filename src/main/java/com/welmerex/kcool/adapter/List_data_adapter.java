/*
 * Binds a list of comment entries to rows that show the author, time, link-enabled text, a shared
 * item, the praise list and nested replies, and it sends praise and comment requests on background
 * threads. getView wires each row's taps so that they set shared fields (praisePosition,
 * CommentType, isHuiFuDeHuiFu, commentDisID, commentParID, mCurrentInfo) and then open the input,
 * either the ReplyDialog or an inline layout supplied through setSendlayout. addSendClickListener
 * reads those fields to choose the request, and mHandler receives the response and updates the
 * list in place. A praise tap changes the local data first, and a failed response calls
 * ChangePraisedState again to undo it.
 */
package com.welmerex.kcool.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMContentViewActivity;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.dialog.ReplyDialog;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionReplyComment;
import com.welmerex.kcool.http.event.ReqSaveKnoDiscussionComment;
import com.welmerex.kcool.http.event.ReqSaveOrCancelEbookPraise;
import com.welmerex.kcool.http.event.ReqSaveOrCancelKnoPraise;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussionReplyComment;
import com.welmerex.kcool.http.event.RspSaveKnoDiscussionComment;
import com.welmerex.kcool.http.event.RspSaveOrCancelEbookPraise;
import com.welmerex.kcool.http.event.RspSaveOrCancelKnoPraise;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class List_data_adapter extends BaseAdapter {
	private Context mContext;
	private List<CommentInfo> dataListShowBeans;
	/**
	 * True when the pending reply targets a nested reply rather than the top-level entry; it is
	 * set on every comment tap and read both when sending and when the response arrives.
	 */
	private boolean isHuiFuDeHuiFu = false;// 用于回复的回复的处理
	/**
	 * Holds the tapped entry's COMMENTTYPE; only "E" and "K" lead to a request being sent.
	 */
	private String CommentType = "";
	private ReplyDialog mDialog;
	private EditText commentEditText;
	private Button commentButton;
	private String commentParID, commentDisID;
	/**
	 * Index into dataListShowBeans of the row last tapped for praise or comment;
	 * NotifyCommentReply and ChangePraisedState both act on this row, so it must be set before
	 * either runs.
	 */
	public int praisePosition;
	private RelativeLayout commentLayout;
	private AlertDialog mLoadingDialog;
	/**
	 * Entry whose data fills a "K" comment request; for a nested reply it is the reply object,
	 * with its discussion ID overwritten by the parent's.
	 */
	private CommentInfo mCurrentInfo = null;
	private ListView mlistView;

	/**
	 * Builds the ReplyDialog up front and takes its edit text and send button, so comments go
	 * through the dialog until setSendlayout swaps in an inline layout. The list view is needed
	 * for scrolling in commenton and for setLayoutTouch.
	 */
	public List_data_adapter(Context context, List<CommentInfo> dataList,
			ListView listview) {
		mContext = context;
		dataListShowBeans = dataList;
		mDialog = new ReplyDialog(context);
		commentEditText = mDialog.getEditText();
		commentButton = mDialog.getSendBt();
		mlistView = listview;
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addSendClickListener();

			}
		});
	}
	/**
	 * Passes no list view, so setLayoutTouch and the inline scrolling in commenton can't be used
	 * with this instance.
	 */
	public List_data_adapter(Context context, List<CommentInfo> dataList) {
		this(context, dataList, null);
	}

	/**
	 * Validates the input, closes the input UI, shows the loading dialog and starts one HttpThread
	 * whose result comes back to mHandler. The request type comes from CommentType plus
	 * isHuiFuDeHuiFu. An "E" nested reply sends the parent comment ID, an "E" top-level comment
	 * sends the discussion ID, and "K" sends both cases from mCurrentInfo.
	 */
	private void addSendClickListener() {
		String content = commentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// Hides the dialog or the inline layout before sending, so the user can't send a
			// second time while the request is running.
			commentoff();
			showLoadDialog(true);
			// 发送评论
			if (CommentType.equals("E")) {
				if (isHuiFuDeHuiFu) {// 回复的回复
					ReqSaveEbookDiscussionReplyComment req2 = new ReqSaveEbookDiscussionReplyComment(
							commentParID, content, "", "", "", "");
					HttpThread httpThread2 = new HttpThread(mHandler, req2,
							mContext);
					httpThread2.start();
				} else {
					ReqSaveEbookDiscussionComment reqEvt1 = new ReqSaveEbookDiscussionComment(
							"", commentDisID, content, "", "", "", "");
					HttpThread httpThread1 = new HttpThread(mHandler, reqEvt1,
							mContext);
					httpThread1.start();
				}
			} else if (CommentType.equals("K") && mCurrentInfo != null) {
				ReqSaveKnoDiscussionComment req = null;
				// A nested "K" reply passes the tapped reply's comment ID as the last argument; a
				// top-level comment passes an empty string there.
				if (isHuiFuDeHuiFu) {
					req = new ReqSaveKnoDiscussionComment(
							mCurrentInfo.mDISCUSSIONID, mCurrentInfo.mUserId,
							content, mCurrentInfo.mKnoId, mCurrentInfo.mCommentID);
				} else {
					req = new ReqSaveKnoDiscussionComment(
							mCurrentInfo.mDISCUSSIONID, mCurrentInfo.mUserId,
							content, mCurrentInfo.mKnoId, "");
				}
				HttpThread httpThread = new HttpThread(mHandler, req, mContext);
				httpThread.start();
			} else {
				// Nothing is sent for any other type, or for "K" with no current entry, so the
				// loading dialog that was just shown is dismissed here.
				dissLoadDialog();
			}
		}
	}

	/**
	 * Swaps the backing list reference only; callers must call notifyDataSetChanged themselves.
	 */
	public void setData(List<CommentInfo> dataList) {
		dataListShowBeans = dataList;
	}

	public List<CommentInfo> GetdataListShowBeans() {
		return dataListShowBeans;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_fragment_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mUserPhoto = (ImageView) convertView
					.findViewById(R.id.kcool_discussdetail_userphoto);
			viewHolder.mUserName = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_username);
			viewHolder.mTime = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_date);
			viewHolder.mContent = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_content);
			viewHolder.mOtherContent = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_othercontent);
			viewHolder.mShareLink = (LinearLayout) convertView
					.findViewById(R.id.kcool_dynamic_sharelink);
			viewHolder.mShareImage = (ImageView) convertView
					.findViewById(R.id.kcool_dynamic_shareimage);
			viewHolder.mShareText = (TextView) convertView
					.findViewById(R.id.kcool_dynamic_sharetext);
			viewHolder.mPraiseDiv = (LinearLayout) convertView
					.findViewById(R.id.kcool_discuss_praise_div);
			viewHolder.mPraiseImg = (ImageView) convertView
					.findViewById(R.id.kcool_discuss_praise_img);
			viewHolder.mPraiseCount = (TextView) convertView
					.findViewById(R.id.kcool_discuss_praise_num);
			viewHolder.mPraiseList = (RelativeLayout) convertView
					.findViewById(R.id.kcool_discuss_praiselist);
			viewHolder.mPraisedMember = (TextView) convertView
					.findViewById(R.id.kcool_discuss_praised_member);
			viewHolder.mCommentArrowImg = (ImageView) convertView
					.findViewById(R.id.kcool_discuss_comment_arrow_img);
			viewHolder.mCommentCount = (TextView) convertView
					.findViewById(R.id.kcool_discuss_comment_num);
			viewHolder.kcool_discuss_comment_img = (ImageView) convertView
					.findViewById(R.id.kcool_discuss_comment_img);
			viewHolder.mCommentDiv = (LinearLayout) convertView
					.findViewById(R.id.kcool_discuss_comment_div);
			viewHolder.mCommentList = (LinearLayout) convertView
					.findViewById(R.id.kcool_discuss_commentlist);
			viewHolder.mPraisedLine = convertView
					.findViewById(R.id.kcool_discuss_praised_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each click listener below captures fmi and position for this binding, so it acts on the
		// entry shown when the row was bound.
		final CommentInfo fmi = dataListShowBeans.get(position);
		// 用户头像
		ActivityUtil.setImageByUrl(viewHolder.mUserPhoto, fmi.USERFACEPATH);
		viewHolder.mUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MyFindUserInfoActivity.class);
				intent.putExtra("friendId", fmi.mUserId);
				mContext.startActivity(intent);
			}
		});
		viewHolder.mUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MyFindUserInfoActivity.class);
				intent.putExtra("friendId", fmi.mUserId);
				mContext.startActivity(intent);
			}
		});
		// A non-empty mDISNUM is appended to the name as the overall comment ordinal.
		if (TextUtils.isEmpty(fmi.mDISNUM)) {
			viewHolder.mUserName.setText(fmi.USERNAME);
		} else {
			viewHolder.mUserName.setText(fmi.USERNAME + "(总第" + fmi.mDISNUM
					+ "条评论)");
		}
		// 设置时间
		if (fmi.COMMENTDATE.indexOf("00:00") > 0) {
			viewHolder.mTime.setText(fmi.COMMENTDATE.replace("00:00", ""));
		} else {
			viewHolder.mTime.setText(fmi.COMMENTDATE);
		}
		if (!TextUtils.isEmpty(fmi.CONTENT)) {
			viewHolder.mContent.setVisibility(View.VISIBLE);
			viewHolder.mContent.setText(Html.fromHtml(Global
					.replaceSpecialHtmlTag(fmi.CONTENT, 1)));
			// Runs after setText because it rebuilds the spannable from the text already rendered
			// from HTML.
			setKeywordClickable(viewHolder.mContent);
			viewHolder.mOtherContent.setVisibility(View.GONE);
		} else {
			viewHolder.mContent.setVisibility(View.GONE);
			viewHolder.mOtherContent.setVisibility(View.GONE);
		}
		// A non-empty mKnoId means the entry refers to a shared item; its tap target and icon
		// depend on COMMENTTYPE.
		if (!TextUtils.isEmpty(fmi.mKnoId)) {
			viewHolder.mShareLink.setVisibility(View.VISIBLE);
			viewHolder.mShareLink.setBackgroundResource(R.drawable.list_share_selector);
			viewHolder.mShareLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("K".equalsIgnoreCase(fmi.COMMENTTYPE)) {
						// 知识详情
						Intent intent = new Intent(mContext,
								KMKnoInfoDetailActivity.class);
						intent.putExtra("KnoId", fmi.mKnoId);
						mContext.startActivity(intent);
					} else if ("E".equalsIgnoreCase(fmi.COMMENTTYPE)) {
						// 电子书详情
						Intent intent = new Intent(mContext,
								BookDetailActivity.class);
						intent.putExtra("KnoId", fmi.mKnoId);
						intent.putExtra("metaId", fmi.METAID);
						intent.putExtra("title", fmi.KNOTITLE);
						mContext.startActivity(intent);
					}
				}
			});

			viewHolder.mShareText.setText(Html.fromHtml(fmi.KNOTITLE));

			final String extType = fmi.KNOEXT;
			// For "K" the extension string maps to a drawable resource, for "E" KNOEXT is loaded
			// as an image URL with default_ebook as the fallback, and any other type sets a
			// background drawable from the extension.
			if ("K".equalsIgnoreCase(fmi.COMMENTTYPE)) {
				if (!TextUtils.isEmpty(extType)) {
					int draw = ActivityUtil.getFileExtFromKnoDetailId(extType,
							mContext);
					ActivityUtil.displayFromDrawable(draw,
							viewHolder.mShareImage);
				} else {
					ActivityUtil.displayFromDrawable(R.drawable.kno_default,
							viewHolder.mShareImage);
				}
			} else if ("E".equalsIgnoreCase(fmi.COMMENTTYPE)) {
				ActivityUtil.setImageByUrlNotFillet(viewHolder.mShareImage,
						extType,R.drawable.default_ebook);
			} else {
				if (!TextUtils.isEmpty(extType)) {
					Drawable draw = ActivityUtil.getFileExtFromKnoDetail(
							extType, mContext);
					viewHolder.mShareImage.setBackgroundDrawable(draw);
				} else {
					viewHolder.mShareImage
							.setBackgroundResource(R.drawable.kno_default);
				}
			}

		} else {
			viewHolder.mShareLink.setVisibility(View.GONE);
		}

		// The praise count is parsed as an integer, so a non-empty PRAISEDCOUNT must be numeric.
		// The names list is shown only when the count is above zero.
		if (fmi.PRAISEDCOUNT != null && !fmi.PRAISEDCOUNT.equals("")
				&& Integer.parseInt(fmi.PRAISEDCOUNT) > 0) {
			viewHolder.mPraiseCount.setText(fmi.PRAISEDCOUNT);

			// Util.subsectionNameClicked builds clickable per-name spans from the names and their
			// ID list; when it returns null, the plain names are shown instead.
			SpannableString spanableInfo = Util.subsectionNameClicked(
					fmi.mPRAISEDNAMES, fmi.PRAISEDNAMESIDLIST, mContext);
			if (null != spanableInfo) {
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

		if (fmi.PRAISED != null && fmi.PRAISED.trim().equalsIgnoreCase("Y")) {
			viewHolder.mPraiseImg.setImageResource(R.drawable.praise);
		} else {
			viewHolder.mPraiseImg.setImageResource(R.drawable.nopraise);
		}

		// 点赞和评论是否存在
		if ((TextUtils.isEmpty(fmi.PRAISEDCOUNT) || Integer
				.parseInt(fmi.PRAISEDCOUNT) <= 0)
				&& (fmi.mCOMMENTLIST == null || fmi.mCOMMENTLIST.size() <= 0)) {
			viewHolder.mCommentArrowImg.setVisibility(View.GONE);
		} else {
			viewHolder.mCommentArrowImg.setVisibility(View.VISIBLE);
		}
		// 点赞事件
		viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when PRAISED is null or empty. Otherwise the local state is
				// flipped first, and because fmi is the same object ChangePraisedState edits, the
				// request then carries the new value, e.g. "Y" right after a like. A "K" entry is
				// keyed by its comment ID and an "E" entry by its discussion ID.
				praisePosition = position;
				if (null != fmi.PRAISED && !fmi.PRAISED.equals("")) {
					ChangePraisedState("");
					if (fmi.COMMENTTYPE.equals("K")) {
						ReqSaveOrCancelKnoPraise mEvent = new ReqSaveOrCancelKnoPraise(
								fmi.mCommentID, fmi.PRAISED, "");
						HttpThread httpThread = new HttpThread(mHandler,
								mEvent, mContext);
						httpThread.start();

					} else if (fmi.COMMENTTYPE.equals("E")) {
						ReqSaveOrCancelEbookPraise mEvent = new ReqSaveOrCancelEbookPraise(
								fmi.mDISCUSSIONID, fmi.PRAISED, "", "");
						HttpThread httpThread = new HttpThread(mHandler,
								mEvent, mContext);
						httpThread.start();
					}
				}
			}
		});
		// 评论事件
		viewHolder.kcool_discuss_comment_img
				.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
		viewHolder.mCommentDiv.setEnabled(true);
		viewHolder.mCommentDiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the row's comment area starts a top-level reply, so the parent ID is
				// cleared and the entry itself becomes mCurrentInfo.
				CommentType = fmi.COMMENTTYPE;
				isHuiFuDeHuiFu = false;
				commentEditText.setHint("回复 " + fmi.USERNAME);
				praisePosition = position;
				commentDisID = fmi.mDISCUSSIONID;
				commentParID = "";
				mCurrentInfo = fmi;
				commenton(v);
			}
		});
		// 评论显示
		if (null != fmi.mCOMMENTLIST && fmi.mCOMMENTLIST.size() > 0) {
			viewHolder.mCommentCount.setText(String.valueOf(fmi.mCOMMENTLIST
					.size()));
			// Removes every child except the first, clearing the reply rows added by an earlier
			// binding of this recycled view; the layout is expected to hold at least that one
			// fixed child.
			viewHolder.mCommentList.removeViews(1,
					viewHolder.mCommentList.getChildCount() - 1);

			for (int i = 0; i < fmi.mCOMMENTLIST.size(); i++) {
				TextView username = new TextView(mContext);
				username.setTextSize(14);
				username.setTextColor(Color.BLACK);
				username.setPadding(30, 0, 30, 10);
				username.setEllipsize(TextUtils.TruncateAt.END);
				username.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				username.setClickable(true);
				// The tags carry the discussion ID, this reply's ID, its author text and the reply
				// object, which the click handler below reads back from the view rather than from
				// the loop variable.
				username.setTag(R.id.tag_first, fmi.mDISCUSSIONID);
				username.setTag(R.id.tag_second, fmi.mCOMMENTLIST.get(i)
						.mCommentID);
				username.setTag(R.id.tag_third, fmi.mCOMMENTLIST.get(i)
						.mCreatedBy);
				username.setTag(R.id.kno_comment_key, fmi.mCOMMENTLIST.get(i));
				username.setText(Util.getCommentSSBuilder(
						fmi.mCOMMENTLIST.get(i), mContext));
				username.setMovementMethod(LinkMovementMethod.getInstance());
				username.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// Flashes the row grey (119,119,119) for 100 ms as tap feedback.
						v.setBackgroundColor(Color.rgb(119, 119, 119));
						v.postDelayed(new Runnable() {
							public void run() {
								v.setBackgroundColor(0);
							}
						}, 100);
						CommentType = fmi.COMMENTTYPE;
						isHuiFuDeHuiFu = true;
						// The author text may contain " 回复 ", and only the part before it is used,
						// e.g. "A 回复 B" gives the hint "回复 A".
						String[] hints = ((String) v.getTag(R.id.tag_third))
								.split(" 回复 ");
						commentEditText.setHint("回复 " + hints[0]);
						praisePosition = position;
						commentDisID = (String) v.getTag(R.id.tag_first);
						commentParID = (String) v.getTag(R.id.tag_second);
						Log.i("commentDisID", "commentDisID:" + commentDisID);
						Log.i("commentParID", "commentParID:" + commentParID);
						mCurrentInfo = (CommentInfo) v
								.getTag(R.id.kno_comment_key);
						// Copies the parent's discussion ID onto the reply object, so the "K"
						// request built from mCurrentInfo targets the right discussion.
						mCurrentInfo.mDISCUSSIONID = fmi.mDISCUSSIONID;
						commenton(v);
					}
				});
				LinearLayout commentdetail = new LinearLayout(mContext);
				commentdetail.addView(username);
				// Only the first reply row gets top padding, 5 dp converted through screen
				// density, e.g. 10 px at density 2.0.
				if (i == 0) {
					commentdetail.setPadding(
							0,
							(int) (5 * Global.getGlobal(mContext)
									.getScreenDensity_()), 0, 0);
				}
				viewHolder.mCommentList.addView(commentdetail);
			}
			viewHolder.mPraisedLine.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mCommentList.removeViews(1,
					viewHolder.mCommentList.getChildCount() - 1);
			viewHolder.mPraisedLine.setVisibility(View.GONE);
			viewHolder.mCommentCount.setText("0");
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, so IDs are not stable when the list is reordered.
		return position;
	}

	@Override
	public Object getItem(int position) {

		// Returns null for a null list or an out-of-range position instead of throwing.
		if (dataListShowBeans != null && position >= 0
				&& dataListShowBeans.size() > position) {
			return dataListShowBeans.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return dataListShowBeans == null ? 0 : dataListShowBeans.size();
	}

	/**
	 * Caches each row's child views in the row's tag so that getView looks them up only once per
	 * inflated view.
	 */
	private class ViewHolder {
		public ImageView mUserPhoto;
		public TextView mUserName;
		public TextView mTime;
		public TextView mContent;
		public TextView mOtherContent;
		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;
		public TextView mPraiseCount;
		public LinearLayout mPraiseDiv;
		public ImageView mPraiseImg;
		public RelativeLayout mPraiseList;
		public TextView mPraisedMember;
		public ImageView mCommentArrowImg;// 增加评论箭头图片，判断该条动态是否有点赞和评论
		public TextView mCommentCount;
		public ImageView kcool_discuss_comment_img;
		public LinearLayout mCommentDiv;
		public LinearLayout mCommentList;
		public View mPraisedLine;// 点赞和评论之间分割线
	}

	/**
	 * 计算点击的textview的位置，并设置不同的动作
	 * 
	 * @param textview
	 */
	private void setKeywordClickable(TextView textview) {
		// Works on the already rendered plain text passed through replaceSpecialHtmlTag with mode
		// 2. The text view is replaced only when at least one URL with an http, https, ftp, mms or
		// rtsp scheme matches, so text without links keeps its HTML-derived form. Each match
		// becomes a blue underlined span that opens KMContentViewActivity with the URL as its
		// content.
		SpannableString str = new SpannableString(
				Global.replaceSpecialHtmlTag(textview.getText().toString(), 2));
		Pattern pattern = Pattern
				.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*"
						+ "([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");
		Matcher matcher = pattern.matcher(str.toString());
		int start_temp = 0;
		while (matcher.find()) {
			final String key = matcher.group();
			// Empty matches are skipped, since the pattern can match zero characters.
			if (key.equals("")) {
				continue;
			}
			UrlClickSpan uc = new UrlClickSpan(new OnTextViewClickListener() {

				@Override
				public void setStyle(TextPaint tp) {
					tp.setColor(Color.BLUE);
					tp.setUnderlineText(true);
				}

				@Override
				public void clickTextView() {
					Intent intent = new Intent(mContext,KMContentViewActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("knoName", "动态链接");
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
			int end = start + key.length();
			start_temp = end;
			str.setSpan(uc, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Setting the text inside the loop means the text view ends up holding the spannable
			// with all spans added up to the last match.
			textview.setText(str);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Created on the thread that builds the adapter, so the HttpThread results are handled on that
	 * thread's looper. The loading dialog is dismissed for every message, whatever its type.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissLoadDialog();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_saveEbookDiscussionComment:// 保存评论
				if (msg.obj != null
						&& msg.obj instanceof RspSaveEbookDiscussionComment) {
					RspSaveEbookDiscussionComment res = (RspSaveEbookDiscussionComment) msg.obj;
					// On success the input is cleared and the returned comment is appended to the
					// row at praisePosition.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						commentEditText.setText("");
						CommentInfo info = res.getCommentInfo();
						// 更新
						NotifyCommentReply(info);
						Toast.makeText(mContext, R.string.kcool_publish_discuss_ok,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case ReqKCoolEvent.REQ_saveEbookDiscussionReplyComment:// 保存回复的回复
				if (msg.obj != null
						&& msg.obj instanceof RspSaveEbookDiscussionReplyComment) {
					RspSaveEbookDiscussionReplyComment rsp = (RspSaveEbookDiscussionReplyComment) msg.obj;
					if (rsp != null && rsp.isValidResult() && rsp.isSuccess()) {
						commentEditText.setText("");
						CommentInfo info = rsp.getCommentInfo();
						// 更新
						info.mCreatedBy = Global.getGlobal(mContext)
								.getUserName();
						NotifyCommentReply(info);
					} else {
						Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case ReqKCoolEvent.REQ_saveOrCancelEbookPraise:// 电子书点赞
				if (msg.obj != null
						&& msg.obj instanceof RspSaveOrCancelEbookPraise) {
					RspSaveOrCancelEbookPraise rsp = (RspSaveOrCancelEbookPraise) msg.obj;
					// A valid praise response needs no UI change because the toggle was already
					// applied on tap. An invalid or missing response calls ChangePraisedState("")
					// to flip it back.
					if (rsp != null && rsp.isValidResult()) {

					} else {
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT)
								.show();
						ChangePraisedState("");
					}
				} else {
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
					ChangePraisedState("");
				}
				break;
			case ReqKCoolEvent.REQ_saveOrCancelKnoPraise:// 协同-点赞
						// RspSaveOrCancelKnoPraise
				if (msg.obj != null
						&& msg.obj instanceof RspSaveOrCancelKnoPraise) {
					RspSaveOrCancelKnoPraise rsp = (RspSaveOrCancelKnoPraise) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
					} else {
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT)
								.show();
						ChangePraisedState("");
					}
				} else {
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
					ChangePraisedState("");
				}
				break;

			case ReqKCoolEvent.REQ_saveKnoDiscussionComment:// 协同-评论
						// RspSaveKnoDiscussionComment
				if (msg.obj != null
						&& msg.obj instanceof RspSaveKnoDiscussionComment) {
					RspSaveKnoDiscussionComment rsp = (RspSaveKnoDiscussionComment) msg.obj;
					// isHuiFuDeHuiFu and mCurrentInfo are read when the response arrives, not when
					// the request was sent. The new entry takes the knowledge ID and discussion ID
					// from mCurrentInfo, a top-level comment gets an empty reply-to name, and a
					// nested reply is stamped with the current user as author.
					if (rsp != null && rsp.isValidResult()) {
						commentEditText.setText("");
						CommentInfo info = rsp.getCommentInfo();
						// 更新
						info.mKnoId = mCurrentInfo.mKnoId;
						info.mDISCUSSIONID = mCurrentInfo.mDISCUSSIONID;
						if (!isHuiFuDeHuiFu) {
							info.RUSERNAME = "";
						} else {
							info.mCreatedBy = Global.getGlobal(mContext)
									.getUserName();
						}
						NotifyCommentReply(info);
						Toast.makeText(mContext, R.string.kcool_publish_discuss_ok,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;

			}
		}
	};

	/**
	 * 发表评论以后，各种元数值需要改变
	 * 
	 * @param commentInfo
	 */
	public void NotifyCommentReply(CommentInfo commentInfo) {
		// Appends the new comment to the row at praisePosition and raises its stored count by one,
		// e.g. "3" becomes "4". It assumes that row's mCOMMENTLIST is not null.
		if (dataListShowBeans != null && commentInfo != null) {
			int count = 0;
			if (!TextUtils
					.isEmpty(dataListShowBeans.get(praisePosition).mCOMMENTCOUNT)) {
				count = Integer
						.parseInt(dataListShowBeans.get(praisePosition).mCOMMENTCOUNT) + 1;
			}
			dataListShowBeans.get(praisePosition).mCOMMENTCOUNT = new StringBuilder(
					String.valueOf(count)).toString();
			dataListShowBeans.get(praisePosition).mCOMMENTLIST.add(commentInfo);
			notifyDataSetChanged();
		}
	}

	/**
	 * Safe to call before any loading dialog exists, because a null dialog is skipped.
	 */
	private void dissLoadDialog() {
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 显示评论框，并将列表滚动到被点击的位置
	 * 
	 * @param view
	 */
	private void commenton(View view) {
		// With the dialog in use, it is shown if not already visible. After setSendlayout the
		// dialog is null, so the inline layout is revealed, given focus and the soft keyboard.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		} else if (null != commentLayout) {
			if (commentLayout.getVisibility() == View.GONE) {
				commentLayout.setVisibility(View.VISIBLE);
				commentEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEditText, 0);
			}

			// Records the bottom edge of the tapped view in window coordinates, then after 1000 ms
			// scrolls the list by the distance to the input layout's top. For example, a bottom at
			// 900 and a layout top at 700 scroll by 200 px, placing the tapped view just above the
			// input.
			int[] location1 = new int[2];
			view.getLocationInWindow(location1);
			final int postion1 = location1[1] + view.getMeasuredHeight();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int[] location2 = new int[2];
					commentLayout.getLocationInWindow(location2);
					int postion2 = postion1 - location2[1];
					mlistView.smoothScrollBy(postion2, 1000);
					System.out.println("location1+location2:" + postion1 + ","
							+ location2[1]);
				}
			}, 1000);
		}

	}

	/**
	 * 加载dialog
	 * 
	 * @param isShow
	 */
	private void showLoadDialog(boolean isShow) {
		// The dialog is created on the first call only and reused afterwards; a false argument
		// does nothing.
		if (mLoadingDialog == null) {
			if (isShow) {
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
			}
		} else {
			if (isShow) {
				mLoadingDialog.show();
			}
		}
	}

	/**
	 * 已经赞过的点赞状态取反
	 */
	
	public void ChangePraisedState(String isPraised) {
		// With an empty argument, which every call in this adapter passes, it toggles the row at
		// praisePosition: PRAISED "Y" becomes "N", and any other value becomes "Y". A non-empty
		// argument instead forces PRAISED to that value, and it returns early if the value is
		// already stored. The count and names are then adjusted. For example, "N", count "2",
		// names "A，B" and user "C" give "Y", "3" and "C，A，B".
		if (dataListShowBeans != null && dataListShowBeans.size() > 0) {
			String praised = dataListShowBeans.get(praisePosition).PRAISED;
			Log.i("点赞", new StringBuilder(String.valueOf(praised)).toString());
			if (null != isPraised && !isPraised.equals("")) {
				if (isPraised.equals(praised)) {
					return;
				} else {
					if (isPraised.equalsIgnoreCase("Y")) {
						praised = "N";

					} else {
						praised = "Y";
					}
				}
			}

			String count = dataListShowBeans.get(praisePosition).PRAISEDCOUNT;
			if (null == count || count.equals("")) {
				count = "0";
			}
			String praisedNames = dataListShowBeans.get(praisePosition).mPRAISEDNAMES;
			String username = Global.getGlobal(mContext).getUserName();

			if (praised.equalsIgnoreCase("Y")) {
				dataListShowBeans.get(praisePosition).PRAISED = "N";
			} else {
				dataListShowBeans.get(praisePosition).PRAISED = "Y";
			}

			praised = dataListShowBeans.get(praisePosition).PRAISED;
			if (praised.equalsIgnoreCase("Y")) {// 点赞
				dataListShowBeans.get(praisePosition).PRAISEDCOUNT = new StringBuilder(
						String.valueOf(Integer.parseInt(count) + 1))
						.toString();
				Util.addListId(dataListShowBeans.get(praisePosition),
						mContext);
			} else {// 取消点赞
				dataListShowBeans.get(praisePosition).PRAISEDCOUNT = new StringBuilder(
						String.valueOf(Integer.parseInt(count) - 1))
						.toString();
				Util.delListId(
						dataListShowBeans.get(praisePosition).PRAISEDNAMESIDLIST,
						mContext);
			}

			// When the names are empty, the current user's name is stored whichever way the toggle
			// went.
			if (null == praisedNames || praisedNames.trim().equals("")) {
				dataListShowBeans.get(praisePosition).mPRAISEDNAMES = username;
			} else {
				// Names are separated by a full-width comma. On unlike, a single name is cleared,
				// a leading "user，" is removed, or else an inner "，user" is removed, e.g. "A，C，B"
				// becomes "A，B".
				String[] names = praisedNames.split("，");

				if (praised.equalsIgnoreCase("Y")) {
					dataListShowBeans.get(praisePosition).mPRAISEDNAMES = new StringBuilder(
							String.valueOf(username)).append("，")
							.append(dataListShowBeans.get(praisePosition).mPRAISEDNAMES)
							.toString();
				} else {// 取消点赞，可能只有自己在里面，也可能包含别的用户，需要去除自己的名字
					if (names.length == 1) {// 只有自己这一个人
						dataListShowBeans.get(praisePosition).mPRAISEDNAMES = "";
					} else {
						if (praisedNames.startsWith(new StringBuilder(
								String.valueOf(username)).append("，")
								.toString())) {
							dataListShowBeans.get(praisePosition).mPRAISEDNAMES = praisedNames
									.replace(
											new StringBuilder(String
													.valueOf(username))
													.append("，").toString(), "");
						} else if (praisedNames.indexOf("，" + username) > -1) {
							dataListShowBeans.get(praisePosition).mPRAISEDNAMES = praisedNames
									.replace("，" + username, "");
						}

					}
				}

			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 如果commentet有显示，则隐藏
	 * 
	 * @return
	 */
	private boolean commentoff() {
		// Returns true only when the inline layout was hidden. As the touch listener's result,
		// this consumes the touch that closes the inline input but lets the touch pass through
		// when the dialog was dismissed. It reads commentLayout whenever no dialog is showing.
		boolean ret = false;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			ret = false;
		} else if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != imm) {
				imm.hideSoftInputFromWindow(
						commentLayout.getWindowToken(), 0);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 外部设置发送布局
	 */
	public void setSendlayout(RelativeLayout commentlayout,
			EditText commentEditText, Button commentButton) {
		commentLayout = commentlayout;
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
	 * Clickable span that hands both drawing style and click handling to a listener, letting
	 * setKeywordClickable define the colour and the target per URL.
	 */
	class UrlClickSpan extends ClickableSpan {
		private OnTextViewClickListener mListener; // 自己定义的监听接口

		public UrlClickSpan(OnTextViewClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View widget) {
			mListener.clickTextView(); // 暴露给外部对象使用，实现页面跳转
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			mListener.setStyle(ds); // 对TextPaint进行设置
		}
	}

	interface OnTextViewClickListener {
		public void setStyle(TextPaint ds); // 设置样式

		public void clickTextView(); // 进行处理
	}

	/**
	 * 触摸列表时隐藏评论框
	 */
	public void setLayoutTouch() {
		mlistView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return commentoff();
			}
		});
	}
}
