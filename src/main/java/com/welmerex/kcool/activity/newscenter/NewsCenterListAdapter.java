/*
 * Binds a list of FriendMsgInfo messages to two row layouts of a news-center list and turns taps
 * on those rows into navigation to other screens. getItemViewType sorts each message by its
 * numeric type into a friend row or a file row. getView inflates or reuses the row and hands it to
 * handleFriendInterface or handleFileInterface, which set texts, colours, images and click
 * listeners for that type. Inspection messages need a network round trip: a tap starts an
 * HttpThread through getXunJianType, and mHandler reads the task's inspection kind from the reply
 * before goToXunJianByType opens a screen. Accept and refuse taps on friend requests go to the
 * AddFriendListener given to the constructor, and the list is changed in place by setData and
 * addData.
 */
package com.welmerex.kcool.activity.newscenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.BankInspectionContent;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.activity.WMChatActivity;
import com.welmerex.kcool.activity.WMDynamicDetailActivity;
import com.welmerex.kcool.activity.WSDiscussDetailActivity1;
import com.welmerex.kcool.activity.WSInspectionContent;
import com.welmerex.kcool.activity.WSXTNormalPmActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetTaskDetailEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetTaskDetailEvent;
import com.welmerex.kcool.listener.NoDoubleClickListener;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.List;

/**
 * Message type codes below are compared against FriendMsgInfo.type. A code with no constant here,
 * such as 3, 5 or 18, falls to the file layout, gets no share image and has no tap action.
 */
public class NewsCenterListAdapter extends BaseAdapter {

	/***
	 * 同事圈点赞
	 */
	private static final int MESSAGE_TYPE_TONGSHIQUAN_DIANZAN = 1;
	/**
	 * 同事圈回复
	 */
	private static final int MESSAGE_TYPE_TONGSHIQUAN_HUIFU = 2;
	/**
	 * Type 4 uses the friend layout, and handleFriendInterface gives it a link that opens
	 * WMChatActivity with the sender's id, name and face.
	 */
	private static final int MESSAGE_TYPE_HAOYOU_BEITIANJIA = 4;
	/**
	 * 创建群聊消息
	 */
	private static final int MESSAGE_TYPE_HAOYOU_QUNLIAO = 16;
	/**
	 * 文件创建的回复
	 */
	private static final int MESSAGE_TYPE_XIEZUO_WENJIAN_HUIFU = 6;
	/**
	 * 讨论创建的回复
	 */
	private static final int MESSAGE_TYPE_XIEZUO_TAOLUN_HUIFU = 7;
	/**
	 * 任务创建的回复
	 */
	private static final int MESSAGE_TYPE_XIEZUO_RENWU_HUIFU = 8;
	/**
	 * 任务被创建
	 */
	private static final int MESSAGE_TYPE_XIEZUO_RENWU_CHUANGJIAN = 9;
	/**
	 * 讨论被创建
	 */
	private static final int MESSAGE_TYPE_XIEZUO_TAOLUN_CHUANGJIAN = 10;
	/***
	 * 协作消息
	 */
	private static final int MESSAGE_TYPE_XIEZUO_LIEBIAO = 11;
	/**
	 * 文件被创建成功
	 */
	private static final int MESSAGE_TYPE_XIEZUO_WENJIAN_CHUANGJIAN = 12;
	/**
	 * 巡检任务回复
	 */
	private static final int MESSAGE_TYPE_XUNJIAN_HUIFU = 13;
	/**
	 * 巡检任务反馈
	 */
	private static final int MESSAGE_TYPE_XUNJIAN_FANKUI = 14;
	/**
	 * 知识消息
	 */
	private static final int MESSAGE_TYPE_ZHISHI = 15;
	/**
	 * 任务提醒
	 */
	private static final int MESSAGE_TYPE_XIEZUO_RENWUTIXING = 17;

	/**
	 * Type 19 uses the file layout: its share image is loaded from BOOK_COVER_URL, and a tap opens
	 * BookDetailActivity with the source id and META_ID.
	 */
	private static final int MESSAGE_TYPE_EBOOK_TUIJIAN = 19;

	/**
	 * Type 20 shows the fixed bg_knowledge_main picture, and a tap opens KMKnoInfoDetailActivity.
	 */
	private static final int MESSAGE_TYPE_HAOYOU_KNOWLEDGE = 20;
	/**
	 * Type 21 is the only type whose friend row shows the accept/refuse bar wired to
	 * AddFriendListener.
	 */
	private static final int MESSAGE_TYPE_HAOYOU_SHENAING = 21;
	/**
	 * Type 22 shows a grey "added as friend" line in place of the accept/refuse bar.
	 */
	private static final int MESSAGE_TYPE_HAOYOU_YITIANJIA = 22;
	private static final int MESSAGE_TYPE_HAOYOU_YIHULUE = 23;// 已忽略

	/**
	 * This context inflates rows, resolves colours and starts every activity. For types 1 and 2 it
	 * is cast to FragmentActivity, so those taps need the adapter to be built with such an
	 * activity.
	 */
	private Context mContext;
	/**
	 * Held by reference from the constructor or setData, not copied, so outside changes to this
	 * list show up after update is called.
	 */
	private List<FriendMsgInfo> msgList;
	private AlertDialog.Builder mAlertBuilder;
	private LayoutInflater inflater;

	/**
	 * Holder for file rows. If a lookup or cast throws, the exception is swallowed, so that field
	 * and every field after it stay null. mOtherContent and mFileList are not looked up here.
	 */
	class Holder1 {
		public TextView mOtherContent;
		public ImageView mUserPhoto;
		public TextView mUserName;
		public TextView mTime;
		public TextView mContent;
		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;
		public LinearLayout mFileList;// 文件列表

		Holder1(View view) {
			try {
				mUserPhoto = (ImageView) view.findViewById(R.id.kcool_discussdetail_userphoto);
				mUserName = (TextView) view.findViewById(R.id.kcool_discussdetail_username);
				mTime = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
				mContent = (TextView) view.findViewById(R.id.kcool_discussdetail_content);
				mShareLink = (LinearLayout) view.findViewById(R.id.kcool_dynamic_sharelink);
				mShareImage = (ImageView) view.findViewById(R.id.kcool_dynamic_shareimage);
				mShareText = (TextView) view.findViewById(R.id.kcool_dynamic_sharetext);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Holder for friend rows, including the accept/refuse bar kcool_ll_op and the row container
	 * ll. A failed lookup is swallowed as in Holder1, which leaves the later fields null.
	 */
	class Holder2 {
		public ImageView mUserPhoto;
		public TextView mUserName;
		public TextView mTime;
		public TextView mContent;
		public TextView mOtherContent;
		public LinearLayout kcool_ll_op;
		public TextView tv_refuse;
		public TextView tv_agree;
		public LinearLayout ll;

		Holder2(View view) {
			try {
				mUserPhoto = (ImageView) view.findViewById(R.id.kcool_discussdetail_userphoto);
				mUserName = (TextView) view.findViewById(R.id.kcool_discussdetail_username);
				mTime = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
				mContent = (TextView) view.findViewById(R.id.kcool_discussdetail_content);
				mOtherContent = (TextView) view.findViewById(R.id.kcool_discussdetail_othercontent);
				kcool_ll_op = (LinearLayout) view.findViewById(R.id.kcool_ll_op);
				tv_refuse = (TextView) view.findViewById(R.id.tv_refuse);
				tv_agree = (TextView) view.findViewById(R.id.tv_agree);
				ll = (LinearLayout) view.findViewById(R.id.ll);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Static holder that combines the view fields of both row kinds; nothing in this class fills
	 * it.
	 */
	public static class ViewHolder {
		public ImageView mUserPhoto;
		/** 用户名 */
		public TextView mUserName;
		public TextView mTime;
		public TextView mContent;
		public TextView mOtherContent;
		public LinearLayout kcool_ll_op;
		public TextView tv_refuse;
		public TextView tv_agree;
		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;

		public LinearLayout mFileList;// 文件列表
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * handleMessage and the activity start it triggers run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RspGetTaskDetailEvent rsp;
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT:
				// instanceof is false for null, so only a real RspGetTaskDetailEvent goes on to
				// the validity check.
				if (msg.obj != null && msg.obj instanceof RspGetTaskDetailEvent) {
					rsp = (RspGetTaskDetailEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						TaskInfo task = rsp.getTaskInfo();
						FriendMsgInfo info = rsp.getFriendMsgInfo();

						// XJLX is the inspection kind string that goToXunJianByType maps to a
						// screen. task is dereferenced with no null check once isValidResult
						// passes.
						String type = task.XJLX;
						goToXunJianByType(type, info);
					}
				}
				break;
			}
		}
	};
	/**
	 * May be null; the accept and refuse taps check it before calling.
	 */
	AddFriendListener addFriendListener;

	/**
	 * position is the adapter position of the tapped row and msgId its MSG_ID. The adapter does
	 * not change its list on either callback, so an implementer that changes the list must also
	 * call update.
	 */
	public static interface AddFriendListener {
		public void onAdd(String userId, int position, String msgId);

		public void onRefuse(String userId, int position, String msgId);
	}

	/**
	 * Replaces the list without redrawing; call update afterwards. A null list makes getCount
	 * return 0, but a later addData would then throw NullPointerException.
	 */
	public void setData(List<FriendMsgInfo> friendMsgInfos) {
		this.msgList = friendMsgInfos;
	}

	/**
	 * The list is kept by reference. The context serves for layout inflation, resource lookups and
	 * starting activities.
	 */
	public NewsCenterListAdapter(Context context, List<FriendMsgInfo> friendMsgInfos, AddFriendListener addFriendListener) {
		this.addFriendListener = addFriendListener;
		mContext = context;
		this.msgList = friendMsgInfos;
		mAlertBuilder = new AlertDialog.Builder(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * p must lie between 0 and the current size, or List.addAll throws IndexOutOfBoundsException.
	 * A null argument is ignored, and nothing is redrawn until update is called.
	 */
	public void addData(int p, List<FriendMsgInfo> friendMsgInfos) {
		if (null != friendMsgInfos) {
			this.msgList.addAll(p, friendMsgInfos);
		}
	}
	/**
	 * Appends to the end; like the positional overload it ignores null and does not redraw.
	 */
	public void addData(List<FriendMsgInfo> friendMsgInfos) {
		if (null != friendMsgInfos) {
			this.msgList.addAll(friendMsgInfos);
		}
	}

	public List<FriendMsgInfo> getMsgList() {
		return this.msgList;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public void update() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows rather than failing.
		return this.msgList == null ? 0 : msgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to size minus one, and
		// getItemViewType and getView inherit that.
		return this.msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so inserting with addData(p, ...) gives every later row a
		// new id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values 0 and 1 that getItemViewType returns for non-null messages, so
		// ListView keeps a separate recycle pool for each layout.
		return 2;
	}

	/*
	 * 0：文件消息类型 1：好友消息，
	 */
	@Override
	public int getItemViewType(int position) {
		FriendMsgInfo message = (FriendMsgInfo) getItem(position);
		// -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView does not recycle a view for a null
		// entry.
		if (message == null)
			return -1;
		// Friend messages (types 4, 16 and the friend requests 21 to 23) use the friend layout (view
		// type 1). Every other type gets the file layout and is bound by handleFileInterface.
		switch (message.type) {
		case MESSAGE_TYPE_HAOYOU_BEITIANJIA:
		case MESSAGE_TYPE_HAOYOU_QUNLIAO:
		case MESSAGE_TYPE_HAOYOU_SHENAING:
		case MESSAGE_TYPE_HAOYOU_YITIANJIA:
		case MESSAGE_TYPE_HAOYOU_YIHULUE:
			return 1;
		default:
			return 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// For a null entry no binding happens, and the convertView passed in is returned
		// unchanged, which may be null.
		final FriendMsgInfo fmi = this.msgList.get(position);
		if (null != fmi) {
			int itemViewType = getItemViewType(position);
			Holder1 tagHolder1 = null;
			Holder2 holder2 = null;
			if (view == null) {
				switch (itemViewType) {
				case 0:
					// Inflating with a null root means ListView supplies the row's layout params,
					// not the XML root.
					view = inflater.inflate(R.layout.news_center_list_item_file, null);

					view.setTag(tagHolder1);
					break;
				case 1:
					view = inflater.inflate(R.layout.news_center_list_item_friend, null);
					holder2 = new Holder2(view);
					view.setTag(holder2);
					break;
				default:
					break;
				}
			} else {
				// Because of the two view types, ListView only offers a convertView inflated for
				// the same type, which keeps these tag casts consistent.
				switch (itemViewType) {
				case 0:
					tagHolder1 = (Holder1) view.getTag();
					break;
				case 1:
					holder2 = (Holder2) view.getTag();
					break;
				default:
					break;
				}
			}
			switch (itemViewType) {
			case 0:
				// File rows look up their child views again on every bind instead of using
				// tagHolder1.
				final Holder1 holder1 = (new Holder1(view));
				// Both the avatar and the user name open MyFindUserInfoActivity for TARGET_ID.
				ActivityUtil.setImageByUrl(holder1.mUserPhoto, fmi.mUSERFACE);
				holder1.mUserPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
						intent.putExtra("friendId", fmi.TARGET_ID);
						mContext.startActivity(intent);
					}

				});
				holder1.mUserName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
						intent.putExtra("friendId", fmi.TARGET_ID);
						mContext.startActivity(intent);
					}

				});
				holder1.mUserName.setText(fmi.mUSERNAME);

				// File rows show mTIME formatted by parseIntervalDate; friend rows, below, show
				// the raw string.
				holder1.mTime.setText(ActivityUtil.parseIntervalDate(mContext, fmi.mTIME));
				handleFileInterface(fmi, holder1, position, view);
				break;
			case 1:
				// holder2 comes from the tag of a reused view or from the new Holder2 just
				// created.
				ActivityUtil.setImageByUrl(holder2.mUserPhoto, fmi.mUSERFACE);
				holder2.mUserPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
						intent.putExtra("friendId", fmi.TARGET_ID);
						mContext.startActivity(intent);
					}

				});
				holder2.mTime.setText(fmi.mTIME);
				handleFriendInterface(fmi, holder2, position, view);
				break;
			default:
				break;
			}
		}
		return view;
	}

	/*
	 * 文件类型的消息：设置内容、分享链接及其点击跳转
	 */
	private void handleFileInterface(final FriendMsgInfo info, Holder1 viewHolder, int position, View convertView) {
		// Texts and colours are set on every bind because a recycled row still carries the values
		// of the message it showed before.
		viewHolder.mContent.setText(info.mSHARETITLE);
		viewHolder.mUserName.setTextColor(mContext.getResources().getColorStateList(R.drawable.setting_revise));
		viewHolder.mContent.setTextColor(mContext.getResources().getColor(R.color.clors_333333));
		// The share link appears only when the message has a source id; otherwise the else branch
		// at the end hides both the link and its image.
		if (!TextUtils.isEmpty(info.mSHARESOUREID)) {
			viewHolder.mShareLink.setVisibility(View.VISIBLE);
			viewHolder.mShareLink.setBackgroundResource(R.drawable.list_share_selector);
			// A tap dispatches on info.type. Types 1 and 2 open the dynamic detail, 6 and 12 the
			// file detail, 7 and 10 the discussion detail, 8, 9 and 17 the task detail, 11 the
			// collaboration list, 13 and 14 an inspection lookup, 15, 20 and 22 the knowledge
			// detail, and 19 and 21 the book detail. Any other type does nothing.
			viewHolder.mShareLink.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onFastClick(View v) {
					Log.i("NewsCenterListAdapter", "" + info.toString());
					switch (info.type) {
					case MESSAGE_TYPE_TONGSHIQUAN_HUIFU:// 同事圈回复
					case MESSAGE_TYPE_TONGSHIQUAN_DIANZAN:// 同事圈点赞
						Intent intent = new Intent(mContext, WMDynamicDetailActivity.class);
						intent.putExtra("mDiscussionID", info.mSHARESOUREID);
						intent.putExtra("isLookComment", false);
						intent.putExtra("REPLYTYPE", "Y");
						((FragmentActivity) mContext).startActivityForResult(intent, 2);
						break;
					case MESSAGE_TYPE_XIEZUO_WENJIAN_HUIFU:// 文件恢复消息
						// data_tag_discuss_type selects the detail kind: 3 for file messages, 1
						// for discussions and 2 for tasks. The project id comes from PM_ID and the
						// item id from mSHARESOUREID.
						Intent intent4 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent4.putExtra("data_tag_discuss_id", info.PM_ID);
						intent4.putExtra("data_tag_discuss_name", "文件详情");
						intent4.putExtra("data_tag_discuss_lean_project", 0);
						intent4.putExtra("data_tag_discuss_type", 3);
						intent4.putExtra("data_tag_item_id", info.mSHARESOUREID);
						mContext.startActivity(intent4);
						break;
					case MESSAGE_TYPE_XIEZUO_TAOLUN_HUIFU:// 讨论消息回复
						Intent intent7 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent7.putExtra("data_tag_discuss_id", info.PM_ID);
						intent7.putExtra("data_tag_discuss_name", "讨论详情");
						intent7.putExtra("data_tag_discuss_lean_project", 0);
						intent7.putExtra("data_tag_discuss_type", 1);
						intent7.putExtra("data_tag_item_id", info.mSHARESOUREID);
						mContext.startActivity(intent7);
						break;
					case MESSAGE_TYPE_XIEZUO_RENWU_HUIFU:// 任务消息回复
						// Task detail intents, for types 8, 9 and 17, also carry XJAUTH; file and
						// discussion intents do not.
						Intent intent9 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent9.putExtra("data_tag_discuss_id", info.PM_ID);
						intent9.putExtra("data_tag_discuss_name", "任务详情");
						intent9.putExtra("data_tag_discuss_lean_project", 0);
						intent9.putExtra("data_tag_discuss_type", 2);
						intent9.putExtra("data_tag_item_id", info.mSHARESOUREID);
						intent9.putExtra("XJAUTH", info.XJAUTH);
						mContext.startActivity(intent9);

						break;
					case MESSAGE_TYPE_XIEZUO_RENWU_CHUANGJIAN:// 任务被创建
						Intent intent8 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent8.putExtra("data_tag_discuss_id", info.PM_ID);
						intent8.putExtra("data_tag_discuss_name", "任务详情");
						intent8.putExtra("data_tag_discuss_lean_project", 0);
						intent8.putExtra("data_tag_discuss_type", 2);
						intent8.putExtra("data_tag_item_id", info.mSHARESOUREID);
						intent8.putExtra("XJAUTH", info.XJAUTH);
						mContext.startActivity(intent8);
						break;

					case MESSAGE_TYPE_XIEZUO_TAOLUN_CHUANGJIAN: // 讨论建立
						Intent intent6 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent6.putExtra("data_tag_discuss_id", info.PM_ID);
						intent6.putExtra("data_tag_discuss_name", "讨论详情");
						intent6.putExtra("data_tag_discuss_lean_project", 0);
						intent6.putExtra("data_tag_discuss_type", 1);
						intent6.putExtra("data_tag_item_id", info.mSHARESOUREID);
						mContext.startActivity(intent6);
						break;
					case MESSAGE_TYPE_XIEZUO_LIEBIAO: // 协作列表
						mContext.startActivity(new Intent(mContext, WSXTNormalPmActivity.class));
						break;
					case MESSAGE_TYPE_XIEZUO_WENJIAN_CHUANGJIAN:// 文件创建
						Intent intent3 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent3.putExtra("data_tag_discuss_id", info.PM_ID);
						intent3.putExtra("data_tag_discuss_name", "文件详情");
						intent3.putExtra("data_tag_discuss_lean_project", 0);
						intent3.putExtra("data_tag_discuss_type", 3);
						intent3.putExtra("data_tag_item_id", info.mSHARESOUREID);
						mContext.startActivity(intent3);
						break;
					case MESSAGE_TYPE_XUNJIAN_HUIFU:
						// Inspection messages do not navigate at once, because the target screen
						// depends on the task's XJLX, which is fetched first.
						getXunJianType(info.PM_ID, info.mSHARESOUREID, info);
						break;
					case MESSAGE_TYPE_XUNJIAN_FANKUI:
						getXunJianType(info.PM_ID, info.mSHARESOUREID, info);
						break;
					case MESSAGE_TYPE_ZHISHI:
						Intent intent10 = new Intent();
						intent10.setClass(mContext, KMKnoInfoDetailActivity.class);
						intent10.putExtra("KnoId", info.mSHARESOUREID);
						mContext.startActivity(intent10);
						break;

					case MESSAGE_TYPE_XIEZUO_RENWUTIXING:// 任务提醒
						Intent intent11 = new Intent(mContext, WSDiscussDetailActivity1.class);
						intent11.putExtra("data_tag_discuss_id", info.PM_ID);
						intent11.putExtra("data_tag_discuss_name", "任务详情");
						intent11.putExtra("data_tag_discuss_lean_project", 0);
						intent11.putExtra("data_tag_discuss_type", 2);
						intent11.putExtra("data_tag_item_id", info.mSHARESOUREID);
						intent11.putExtra("XJAUTH", info.XJAUTH);
						mContext.startActivity(intent11);
						break;

					case MESSAGE_TYPE_EBOOK_TUIJIAN:
					case MESSAGE_TYPE_HAOYOU_SHENAING:
						// Types 19 and 21 both open the book detail with the source id as KnoId
						// and META_ID as metaId.
						Intent intentSX = new Intent(mContext, BookDetailActivity.class);
						intentSX.putExtra("KnoId", info.mSHARESOUREID);
						intentSX.putExtra("metaId", info.META_ID);
						mContext.startActivity(intentSX);
						break;
					case MESSAGE_TYPE_HAOYOU_KNOWLEDGE:
					case MESSAGE_TYPE_HAOYOU_YITIANJIA:
						Intent intentKC = new Intent();
						intentKC.setClass(mContext, KMKnoInfoDetailActivity.class);
						intentKC.putExtra("KnoId", info.mSHARESOUREID);
						mContext.startActivity(intentKC);
						break;
					}
				}
			});
			// The discussion content is parsed as HTML, so tags in it are rendered and not shown
			// as text.
			viewHolder.mShareText.setText(Html.fromHtml(info.mDISCUSSIONCONTENT));
			// Example: type 13 maps to kcool_xjpm_cooperation, so the image is shown from that
			// drawable. Type 1 maps to -1 and is not 20, 21 or 22, so the else branch hides the
			// link even though a source id exists.
			if (getBgFromType(info.type) != -1) {
				viewHolder.mShareImage.setVisibility(View.VISIBLE);
				if (MESSAGE_TYPE_EBOOK_TUIJIAN == info.type || MESSAGE_TYPE_HAOYOU_SHENAING == info.type) {
					ActivityUtil.setImageByUrlNotFillet(viewHolder.mShareImage, info.BOOK_COVER_URL, R.drawable.default_ebook);
				} else if (MESSAGE_TYPE_HAOYOU_KNOWLEDGE == info.type || MESSAGE_TYPE_HAOYOU_YITIANJIA == info.type) {
					viewHolder.mShareImage.setImageResource(R.drawable.bg_knowledge_main);
				} else {
					ActivityUtil.displayFromDrawable(getBgFromType(info.type), viewHolder.mShareImage);
				}
			} else {
				// Types with no drawable mapping: 21 loads its book cover, 20 and 22 get the
				// knowledge picture, and every other type has its link hidden again.
				viewHolder.mShareLink.setVisibility(View.VISIBLE);
				if (MESSAGE_TYPE_HAOYOU_SHENAING == info.type) {
					ActivityUtil.setImageByUrlNotFillet(viewHolder.mShareImage, info.BOOK_COVER_URL, R.drawable.default_ebook);
				} else if (MESSAGE_TYPE_HAOYOU_KNOWLEDGE == info.type || MESSAGE_TYPE_HAOYOU_YITIANJIA == info.type) {
					viewHolder.mShareImage.setImageResource(R.drawable.bg_knowledge_main);
				} else {
					viewHolder.mShareLink.setVisibility(View.GONE);
				}
			}
		} else {
			viewHolder.mShareLink.setVisibility(View.GONE);
			viewHolder.mShareImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills a friend row according to type. Each branch sets the visibility of kcool_ll_op itself,
	 * because a recycled row may come from a request row that showed the bar. Types not listed
	 * keep whatever the row showed before.
	 */
	private void handleFriendInterface(final FriendMsgInfo info, Holder2 viewHolder, final int position, View convertView) {
		switch (info.type) {
		case MESSAGE_TYPE_HAOYOU_SHENAING:
			viewHolder.mUserName.setText(info.mUSERNAME);
			viewHolder.mContent.setText("申请添加我为好友");
			viewHolder.mUserName.setTextColor(mContext.getResources().getColorStateList(R.drawable.setting_revise));
			viewHolder.mContent.setTextColor(mContext.getResources().getColor(R.color.clors_333333));
			viewHolder.mOtherContent.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			viewHolder.mUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.TARGET_ID);
					mContext.startActivity(intent);
				}
			});
			viewHolder.mOtherContent.setVisibility(View.GONE);
			viewHolder.kcool_ll_op.setVisibility(View.VISIBLE);
			// Both buttons pass the sender id, this row's position and MSG_ID, and do nothing when
			// no listener was given.
			viewHolder.tv_agree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addFriendListener != null) {
						addFriendListener.onAdd(info.TARGET_ID, position, info.MSG_ID);
					}
				}
			});
			viewHolder.tv_refuse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addFriendListener != null) {
						addFriendListener.onRefuse(info.TARGET_ID, position, info.MSG_ID);
					}
				}
			});
			// Setting even an empty listener makes ll clickable, so taps on the row container are
			// absorbed and open nothing.
			viewHolder.ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		case MESSAGE_TYPE_HAOYOU_YITIANJIA:
			viewHolder.mUserName.setText(info.mUSERNAME);
			viewHolder.mOtherContent.setVisibility(View.VISIBLE);
			// Example: for mUSERNAME "Li" the grey line reads "已添加Li为好友".
			viewHolder.mOtherContent.setText("已添加" + info.mUSERNAME + "为好友");
			viewHolder.mOtherContent.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			viewHolder.mUserName.setTextColor(mContext.getResources().getColorStateList(R.drawable.setting_revise));
			viewHolder.mContent.setTextColor(mContext.getResources().getColor(R.color.clors_333333));

			viewHolder.mUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.TARGET_ID);
					mContext.startActivity(intent);
				}
			});
			viewHolder.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.mContent.setText("申请添加我为好友");
			viewHolder.kcool_ll_op.setVisibility(View.GONE);
			break;
		case MESSAGE_TYPE_HAOYOU_BEITIANJIA:
			viewHolder.mUserName.setText(info.mUSERNAME);
			viewHolder.mOtherContent.setVisibility(View.VISIBLE);
			viewHolder.mOtherContent.setTextColor(mContext.getResources().getColor(R.color.kcool_orange));
			viewHolder.mUserName.setTextColor(mContext.getResources().getColorStateList(R.drawable.setting_revise));
			viewHolder.mContent.setTextColor(mContext.getResources().getColor(R.color.clors_333333));

			viewHolder.mUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.TARGET_ID);
					mContext.startActivity(intent);
				}
			});
			viewHolder.mOtherContent.setText("给ta发送消息");
			// Only this type wires mOtherContent to open a one-to-one chat with the sender.
			viewHolder.mOtherContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WMChatActivity.class);
					intent.putExtra("userid", info.TARGET_ID);
					intent.putExtra("username", info.mUSERNAME);
					intent.putExtra("userface", info.mUSERFACE);
					mContext.startActivity(intent);
				}

			});
			viewHolder.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.mContent.setText("通过了我的好友申请");
			viewHolder.kcool_ll_op.setVisibility(View.GONE);
			break;
		case MESSAGE_TYPE_HAOYOU_QUNLIAO:
			// Group-chat rows show the group title where other rows show the user name, and the
			// message text below it.
			viewHolder.mUserName.setText(info.mSHARETITLE);
			viewHolder.mUserName.setTextColor(mContext.getResources().getColorStateList(R.drawable.setting_revise));
			viewHolder.mContent.setTextColor(mContext.getResources().getColor(R.color.clors_333333));
			viewHolder.mContent.setVisibility(View.VISIBLE);
			viewHolder.mOtherContent.setVisibility(View.GONE);
			viewHolder.mContent.setText(info.mDISCUSSIONCONTENT);
			viewHolder.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// "M" groups pass the id, name and type under keys read from string resources;
					// "T" groups use literal keys. Any other GROUP_TYPE, including null, opens
					// nothing, and calling equalsIgnoreCase on the literal avoids a null
					// dereference.
					if ("M".equalsIgnoreCase(info.GROUP_TYPE)) {
						Intent intent = new Intent(mContext, WMChatActivity.class);
						intent.putExtra(mContext.getString(R.string.kcool_common_key_groupid), info.GROUP_ID);
						intent.putExtra(mContext.getString(R.string.kcool_common_key_groupname), info.mSHARETITLE);
						intent.putExtra(mContext.getString(R.string.kcool_common_key_grouptype), "M");
						mContext.startActivity(intent);
					} else if ("T".equalsIgnoreCase(info.GROUP_TYPE)) {
						// 讨论组聊天页面
						Intent intent = new Intent(mContext, WMChatActivity.class);
						intent.putExtra("data_tag_group_id", info.GROUP_ID);
						intent.putExtra("data_tag_discuss_name", info.mSHARETITLE);
						intent.putExtra("data_tag_group_type", "T");
						mContext.startActivity(intent);
					}
				}
			});
			viewHolder.kcool_ll_op.setVisibility(View.GONE);
			break;
		// Ignored requests keep the request text and add the grey status label, with no
		// accept/refuse bar.
		case MESSAGE_TYPE_HAOYOU_YIHULUE:
			viewHolder.mUserName.setText(info.mUSERNAME);
			viewHolder.mOtherContent.setVisibility(View.VISIBLE);
			viewHolder.mUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.TARGET_ID);
					mContext.startActivity(intent);
				}
			});
			viewHolder.mUserName.setTextColor(mContext.getResources().getColorStateList(R.drawable.setting_revise));
			viewHolder.mContent.setTextColor(mContext.getResources().getColor(R.color.clors_333333));
			viewHolder.mOtherContent.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			viewHolder.ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.mOtherContent.setText("已忽略");
			viewHolder.mContent.setText("申请添加我为好友");
			viewHolder.kcool_ll_op.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a drawable resource id for the share image, or -1 when the type has no picture of
	 * its own. handleFileInterface branches on that -1.
	 */
	private int getBgFromType(int type) {
		int bg = -1;
		switch (type) {
		case MESSAGE_TYPE_EBOOK_TUIJIAN:// 电子书图推荐
			// For type 19 the value only serves as a not -1 marker, because handleFileInterface
			// loads the book cover URL instead of this value.
			bg = 110;
			break;
		case MESSAGE_TYPE_XIEZUO_LIEBIAO:
			bg = R.drawable.kcool_normal_cooperation;
			break;

		case MESSAGE_TYPE_XIEZUO_WENJIAN_HUIFU:
		case MESSAGE_TYPE_XIEZUO_WENJIAN_CHUANGJIAN:
			bg = R.drawable.kcool_news_wenjian;
			break;

		case MESSAGE_TYPE_XIEZUO_TAOLUN_HUIFU:
			bg = R.drawable.kcool_news_taolun;
			break;
		case MESSAGE_TYPE_XIEZUO_RENWU_HUIFU:
			bg = R.drawable.kcool_news_renwu;
			break;
		case MESSAGE_TYPE_XIEZUO_RENWU_CHUANGJIAN:
			bg = R.drawable.kcool_news_renwu;
			break;
		case MESSAGE_TYPE_XIEZUO_TAOLUN_CHUANGJIAN:
			bg = R.drawable.kcool_news_taolun;
			break;
		case MESSAGE_TYPE_XUNJIAN_HUIFU:
			bg = R.drawable.kcool_xjpm_cooperation;
			break;
		case MESSAGE_TYPE_XUNJIAN_FANKUI:
			bg = R.drawable.kcool_xjpm_cooperation;
			break;
		case MESSAGE_TYPE_ZHISHI:
			bg = R.drawable.kcool_knowledge;
			break;
		case MESSAGE_TYPE_XIEZUO_RENWUTIXING:
			bg = R.drawable.kcool_news_renwu;
			break;
		}
		return bg;
	}

	/**
	 * Builds a task detail request from the project id and the source id, and attaches the message
	 * so the handler can read a FriendMsgInfo back to build the intent.
	 */
	private void getXunJianType(String mDisID, String mID, FriendMsgInfo info) {

		ReqGetTaskDetailEvent reqEvt = new ReqGetTaskDetailEvent(mDisID, mID);
		reqEvt.setInfo(info);
		// Each tap starts a new thread bound to mHandler, so repeated taps can issue several
		// requests.
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();

	}

	/**
	 * Maps the inspection kind: "0" and "3" open WSInspectionContent, "2" and "4" open
	 * BankInspectionContent, and any other value, including null, opens nothing. All four intents
	 * carry the same extras.
	 */
	private void goToXunJianByType(String type, FriendMsgInfo info) {
		if ("0".equalsIgnoreCase(type)) {
			Intent intent1 = new Intent(mContext, WSInspectionContent.class);
			intent1.putExtra("data_tag_discuss_id", info.PM_ID);
			intent1.putExtra("data_tag_discuss_name", "巡检标准");
			intent1.putExtra("data_tag_discuss_lean_project", 0);
			intent1.putExtra("data_tag_discuss_type", 2);
			intent1.putExtra("data_tag_item_id", info.mSHARESOUREID);
			intent1.putExtra("XJAUTH", info.XJAUTH);
			// The key is spelled GRANDE and carries info.GRADE; the receiving screen must read
			// that exact key.
			intent1.putExtra("GRANDE", info.GRADE);
			intent1.putExtra("ISADMIN", info.ISADMIN);
			intent1.putExtra("SHOPID", info.SHOP_ID);
			intent1.putExtra("data_tag_group_id", info.GROUP_ID);
			mContext.startActivity(intent1);
		} else if ("2".equalsIgnoreCase(type)) {
			Intent intent1 = new Intent(mContext, BankInspectionContent.class);
			intent1.putExtra("data_tag_discuss_id", info.PM_ID);
			intent1.putExtra("data_tag_discuss_name", "巡检标准");
			intent1.putExtra("data_tag_discuss_lean_project", 0);
			intent1.putExtra("data_tag_discuss_type", 2);
			intent1.putExtra("data_tag_item_id", info.mSHARESOUREID);
			intent1.putExtra("XJAUTH", info.XJAUTH);
			intent1.putExtra("GRANDE", info.GRADE);
			intent1.putExtra("ISADMIN", info.ISADMIN);
			intent1.putExtra("SHOPID", info.SHOP_ID);
			intent1.putExtra("data_tag_group_id", info.GROUP_ID);
			mContext.startActivity(intent1);
		} else if ("3".equalsIgnoreCase(type)) {
			Intent intent1 = new Intent(mContext, WSInspectionContent.class);
			intent1.putExtra("data_tag_discuss_id", info.PM_ID);
			intent1.putExtra("data_tag_discuss_name", "巡检标准");
			intent1.putExtra("data_tag_discuss_lean_project", 0);
			intent1.putExtra("data_tag_discuss_type", 2);
			intent1.putExtra("data_tag_item_id", info.mSHARESOUREID);
			intent1.putExtra("XJAUTH", info.XJAUTH);
			intent1.putExtra("GRANDE", info.GRADE);
			intent1.putExtra("ISADMIN", info.ISADMIN);
			intent1.putExtra("SHOPID", info.SHOP_ID);
			intent1.putExtra("data_tag_group_id", info.GROUP_ID);
			mContext.startActivity(intent1);
		} else if ("4".equalsIgnoreCase(type)) {
			Intent intent1 = new Intent(mContext, BankInspectionContent.class);
			intent1.putExtra("data_tag_discuss_id", info.PM_ID);
			intent1.putExtra("data_tag_discuss_name", "巡检标准");
			intent1.putExtra("data_tag_discuss_lean_project", 0);
			intent1.putExtra("data_tag_discuss_type", 2);
			intent1.putExtra("data_tag_item_id", info.mSHARESOUREID);
			intent1.putExtra("XJAUTH", info.XJAUTH);
			intent1.putExtra("GRANDE", info.GRADE);
			intent1.putExtra("ISADMIN", info.ISADMIN);
			intent1.putExtra("SHOPID", info.SHOP_ID);
			intent1.putExtra("data_tag_group_id", info.GROUP_ID);
			mContext.startActivity(intent1);
		}
	}

	/** 分享知识的图片 **/
	public void setImage(FriendMsgInfo info, ImageView imageView) {
		// Types 20 and 22 get the fixed knowledge picture; every other type, including 21, loads
		// the sender's face from mUSERFACE.
		if (info.type == MESSAGE_TYPE_HAOYOU_KNOWLEDGE || info.type == MESSAGE_TYPE_HAOYOU_YITIANJIA) {
			imageView.setImageResource(R.drawable.bg_knowledge_main);
		} else if (info.type == MESSAGE_TYPE_HAOYOU_SHENAING) {
			ActivityUtil.setImageByUrl(imageView, info.mUSERFACE);
		} else {
			ActivityUtil.setImageByUrl(imageView, info.mUSERFACE);
		}
	}

}
