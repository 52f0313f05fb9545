/*
 * Lists the ReplyInfo drafts stored in the local xUtils database whose mZoneID matches the
 * intent's "id" extra, and lets the user open, select, delete or upload them. The right title
 * button switches edit mode, which shows checkboxes and a delete/upload bar and turns the left
 * title button into a select-all toggle. Uploading marks the checked drafts as waiting and then
 * sends them one at a time: upLoad picks the next waiting draft into mReplyInfo, doTask starts an
 * HttpThread request, and mHandler passes each response back to upLoad. A reply's images go
 * through uploadAttachment one by one before the draft counts as sent, and each sent draft is
 * deleted from the database and dropped from the list.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.ReqSaveXjHglEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSaveXjHglEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MODraftBoxActivity extends MyBaseActivity2 implements
		android.view.View.OnClickListener {
	private Context mContext;
	private TextView leftBtn;
	private TextView titleText;
	private TextView rightBtn;

	private ListView mListView;
	private LinearLayout mEidtlLayout;
	private TextView mDelete;
	private TextView mUpload;

	/**
	 * Drafts shown by the adapter, replaced by a fresh query on every initData; never null after
	 * initData.
	 */
	private List<ReplyInfo> mListData;

	private DbUtils dbUtils;
	/**
	 * Edit mode: checkboxes shown, taps toggle selection, and the left title button selects or
	 * clears all.
	 */
	private boolean isEidt;
	/**
	 * Set when the user confirms an upload and cleared when upLoad finds no waiting draft or
	 * doTask aborts for lack of network; blocks a second batch and makes leaving ask first.
	 */
	private boolean isUpLoading;

	/**
	 * Draft whose request is in flight; every handler response is applied to it, and it is null
	 * between drafts.
	 */
	private ReplyInfo mReplyInfo;
	/**
	 * Image paths still to send for mReplyInfo; index 0 is the file in flight and is removed only
	 * when its upload succeeds.
	 */
	private ArrayList<String> mImageList;

	/**
	 * number is the batch position of the current draft, counted when it is picked; checkNumber is
	 * the selection size at start. The progress toast fires only while number < checkNumber, e.g.
	 * with 3 selected it shows for drafts 1 and 2, and the last draft gets the completion toast
	 * instead.
	 */
	private int number = 0;
	private int checkNumber = 0;

	/**
	 * Values kept in ReplyInfo.mStatus; the adapter maps each one to a status label.
	 */
	private static final int STATUS_NORMAL = 0;
	private static final int STATUS_WAITING = 1;
	private static final int STATUS_LOADING = 2;
	private static final int STATUS_SUCESS = 3;
	private static final int STATUS_FAILUE = 4;

	public MODraftBoxActivity() {
		this.mContext = this;
	}

	private int Font14Sp = 14;
	private int Font18Sp = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_draftbox_list);
		initView();
		// Set after initView, which never reads it; initData first runs from onResume, which comes
		// after onCreate, so the query always has it.
		dbUtils = Util.getDBUtils(mContext);
		Font14Sp = ActivityUtil.sp2px(this, Font14Sp);
		Font18Sp = ActivityUtil.sp2px(this, Font18Sp);
	}

	@Override
	protected void onResume() {
		// The list is re-queried each time the activity returns to the foreground, e.g. after a
		// draft screen opened from a tap is closed.
		initData();
		super.onResume();
	}

	private void initView() {
		leftBtn = getTvBack();
		titleText = getTvTitle();
		rightBtn = getBtFun();

		mListView = (ListView) findViewById(R.id.listView);
		mEidtlLayout = (LinearLayout) findViewById(R.id.edit_layout);
		mDelete = (TextView) findViewById(R.id.delete);
		mUpload = (TextView) findViewById(R.id.download);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		rightBtn.setText("编辑");
		setTitle("草稿箱");

		setLeftBtnText("     ");
		mDelete.setOnClickListener(this);
		mUpload.setOnClickListener(this);

		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReplyInfo replyInfo = mListData.get(position);
				// In edit mode a tap only toggles the draft's check; otherwise type 4 drafts open
				// HglOrdinaryActivity and all other types open WSReplyCreateActivity, each given
				// the draft as "replyinfo".
				if (isEidt) {
					replyInfo.isChecked = !replyInfo.isChecked;
					mListAdapter.notifyDataSetChanged();
					updateButtonText();
				} else {
					if (replyInfo.mType == 4) {
						Intent intent = new Intent(mContext,
								HglOrdinaryActivity.class);
						intent.putExtra("replyinfo", replyInfo);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								WSReplyCreateActivity.class);
						intent.putExtra("replyinfo", replyInfo);
						startActivity(intent);
					}
				}

			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside edit mode a long press checks the pressed draft and then enters edit
				// mode through the right button, so the bar opens with that draft counted; in edit
				// mode it returns false and leaves the press unconsumed.
				boolean ret = true;
				if (isEidt) {
					ret = false;
				} else {
					ReplyInfo replyInfo = mListData.get(position);
					replyInfo.isChecked = true;
					rightBtn.performClick();
				}
				return ret;
			}
		});
	}

	private void initData() {
		try {
			String mHoldID = getIntent().getStringExtra("id");
			mListData = dbUtils
					.findAll(Selector.from(ReplyInfo.class).where("mZoneID",
							"=", mHoldID));
			for (ReplyInfo replyInfo : mListData) {
				System.out.println(replyInfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or empty query falls back to an empty list, so the adapter and the loops over
		// mListData can always iterate.
		if (mListData == null) {
			mListData = new ArrayList<ReplyInfo>();
		}
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		// The back button doubles as select-all in edit mode: if every draft is checked it clears
		// them all, otherwise it checks them all.
		if (v.getId() == R.id.kcool_title_back) {
			if (isEidt) {
				if (getCheckCount() == mListData.size()) {
					setAllStatus(false);
				} else {
					setAllStatus(true);
				}
				updateButtonText();
				mListAdapter.notifyDataSetChanged();
			} else {
				// Leaving while a batch is still running needs confirmation.
				if (isUpLoading) {
					String msg = "后台上传还未完成，确定退出？";
					new AlertDialog.Builder(mContext)
							.setTitle("系统提示")
							.setMessage(msg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();
										}
									}).setNegativeButton("取消", null).show();
				} else {
					finish();
				}
			}
		} else if (v.getId() == R.id.kcool_title_image) {
			SwitchEdit();
		} else if (v.getId() == R.id.delete) {
			String msg = "确定要删除所选的" + getCheckCount() + "个草稿吗？";
			new AlertDialog.Builder(mContext)
					.setTitle("系统提示")
					.setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Each checked draft is deleted on its own, and a failed delete is
							// only logged; the right-button click then leaves edit mode and
							// initData re-reads what remains.
							for (ReplyInfo replyInfo : mListData) {
								if (replyInfo.isChecked) {
									try {
										dbUtils.delete(replyInfo);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
							rightBtn.performClick();
							initData();
						}
					}).setNegativeButton("取消", null).show();
		} else if (v.getId() == R.id.download) {
			if (isUpLoading) {
				Toast.makeText(mContext, "后台正在上传，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			} else {
				String msg = "确定要上传所选的" + getCheckCount() + "个草稿吗？";
				new AlertDialog.Builder(mContext)
						.setTitle("系统提示")
						.setMessage(msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// The count and the WAITING marks must be taken before the
										// right-button click, because leaving edit mode clears
										// every isChecked.
										checkNumber = getCheckCount();
										isUpLoading = true;
										for (ReplyInfo replyInfo : mListData) {
											if (replyInfo.isChecked) {
												replyInfo.mStatus = STATUS_WAITING;
											}
										}
										mListAdapter.notifyDataSetChanged();
										rightBtn.performClick();
										// mReplyInfo is null here, so the flag is ignored and
										// upLoad just starts the first waiting draft.
										upLoad(true);
									}
								}).setNegativeButton("取消", null).show();
			}

		}
	}

	private BaseAdapter mListAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ListItem viewHolder;
			if (contentView == null) {
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_draftbox_listitem, null);
				viewHolder = new ListItem(contentView, false);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ListItem) contentView.getTag();
			}
			// Only types 1–3 get a title prefix; any other type shows the holder name alone.
			ReplyInfo replyInfo = mListData.get(position);
			String title = "";
			switch (replyInfo.mType) {
			case 1:
				title = "讨论：";
				break;
			case 2:
				title = "任务：";
				break;
			case 3:
				title = "文件：";
				break;
			}
			if (isEidt) {
				viewHolder.mCheckBox.setVisibility(View.VISIBLE);
				viewHolder.mCheckBox.setChecked(replyInfo.isChecked);
			} else {
				viewHolder.mCheckBox.setVisibility(View.GONE);
			}

			// 检查评分描述
			if (TextUtils.isEmpty(replyInfo.mMaxGrade)) {
				viewHolder.mGradeTextView.setVisibility(View.GONE);
				viewHolder.mZDQSTextView.setVisibility(View.GONE);
			} else {
				viewHolder.mGradeTextView.setVisibility(View.VISIBLE);
				viewHolder.mZDQSTextView.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(replyInfo.mGrade)) {
					viewHolder.mGradeTextView.setText("评分：未填写 / "
							+ replyInfo.mMaxGrade);
				} else {
					viewHolder.mGradeTextView.setText("评分：" + replyInfo.mGrade
							+ " / " + replyInfo.mMaxGrade);
				}
				if (TextUtils.isEmpty(replyInfo.mZDQSX)) {
					viewHolder.mZDQSTextView.setText("重大缺失数：未填写");
				} else {
					viewHolder.mZDQSTextView.setText("重大缺失数："
							+ replyInfo.mZDQSX);
				}
			}

			viewHolder.mHoldTextView.setText(title + replyInfo.mHolderName);
			viewHolder.mContenTextView.setText("回复：" + replyInfo.mContent);
			viewHolder.mTimeTextView.setText(replyInfo.mTime);
			// 整改负责人
			if (TextUtils.isEmpty(replyInfo.mAssignIDs)
					|| TextUtils.isEmpty(replyInfo.mAssignNames)) {
				viewHolder.mAssignTextView.setVisibility(View.GONE);
			} else {
				viewHolder.mAssignTextView.setVisibility(View.VISIBLE);
				viewHolder.mAssignTextView.setText("问题整改负责人: "
						+ replyInfo.mAssignNames);
			}
			String status = "";
			switch (replyInfo.mStatus) {
			case STATUS_NORMAL:
				status = "未上传";
				break;
			case STATUS_WAITING:
				status = "等待上传";
				break;
			case STATUS_LOADING:
				status = "正在上传";
				break;
			case STATUS_SUCESS:
				status = "已上传";
				break;
			case STATUS_FAILUE:
				status = "上传失败";
				break;
			}
			viewHolder.mStatusTextView.setText(status);

			if (TextUtils.isEmpty(replyInfo.mImageList)) {
				viewHolder.mImageListLayout.setVisibility(View.GONE);
			} else {
				viewHolder.mImageListLayout.setVisibility(View.VISIBLE);
				List<String> imageList = Arrays.asList(replyInfo.mImageList
						.split(","));
				ActivityUtil.updateFileList1(mContext, imageList,
						viewHolder.mImageListLayout);
			}
			// Runs after the visibility choices above and overrides them for draft types 1 and 2,
			// e.g. a type 2 draft hides its images even when mImageList is set.
			scoreOrDescription(viewHolder, replyInfo);
			// 合格检测
			if (replyInfo.mType == 4) {
				viewHolder.mContenTextView.setText("检查数量 ："
						+ replyInfo.pass + " , 合格数量 : " + replyInfo.total
						+ " , 合格率 : " + replyInfo.rate + "%");
			}
			return contentView;
		}

		private void scoreOrDescription(ListItem viewHolder, ReplyInfo replyInfo) {
			// Type 1 shows content and images even when the image list is empty; types other than
			// 1 and 2 keep the visibility set in getView.
			if (replyInfo.mDraftType == 1) {

				viewHolder.mContenTextView.setVisibility(View.VISIBLE);
				viewHolder.mImageListLayout.setVisibility(View.VISIBLE);
				viewHolder.mGradeTextView.setVisibility(View.GONE);
				viewHolder.mZDQSTextView.setVisibility(View.GONE);
			} else if (replyInfo.mDraftType == 2) {

				viewHolder.mGradeTextView.setVisibility(View.VISIBLE);
				viewHolder.mZDQSTextView.setVisibility(View.VISIBLE);
				viewHolder.mContenTextView.setVisibility(View.GONE);
				viewHolder.mImageListLayout.setVisibility(View.GONE);

			}
		}

		@Override
		public long getItemId(int position) {
			// The click handlers read mListData by position and never go through getItem or
			// getItemId.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}
	};

	/**
	 * Receives HttpThread results on the main thread; msg.what names the request event and msg.obj
	 * holds the response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that has images stores the returned comment id in mID and starts on the
			// first image; with no images the draft is done. Any other response fails the draft.
			if (ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT == msg.what) {// 发表评论
				if (msg.obj != null
						&& msg.obj instanceof RspPostCommentEvent) {
					RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
					if (res != null && res.isValidResult() && res.isSuccess()) {
						if (TextUtils.isEmpty(mReplyInfo.mImageList)) {
							upLoad(true);
						} else {
							List<String> list = Arrays
									.asList(mReplyInfo.mImageList.split(","));
							mImageList = new ArrayList<String>(list);
							mReplyInfo.mID = res.getCommentId();
							uploadAttachment(mReplyInfo.mID,
									mImageList.get(0));
						}
						return;
					}
				}
				upLoad(false);
			} else if (ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT == msg.what) {// 上传文件返回
				if (msg.obj != null
						&& msg.obj instanceof RspUploadFileEvent) {
					RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
					if (res != null && res.isValidResult() && res.mIsSuccess) {
						mImageList.remove(0);
						if (mImageList.size() > 0) {
							uploadAttachment(mReplyInfo.mID,
									mImageList.get(0));
						} else {
							upLoad(true);
						}
						return;
					}
				}
				upLoad(false);
			} else if (ReqKCoolEvent.REQ_SAVEXJHGL_EVENT == msg.what) {// 检查草稿箱
				// The inspection save result settles its draft directly.
				if (msg.obj instanceof RspSaveXjHglEvent) {
					RspSaveXjHglEvent rsp = (RspSaveXjHglEvent) msg.obj;
					// A rejected reply marks the draft failed and moves on.
					upLoad(rsp.mIsSuccess);
					return;
				}
			}
		}
	};

	/**
	 * View holder cached in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ListItem {
		public TextView mHoldTextView;
		public TextView mTimeTextView;
		public TextView mContenTextView;
		public LinearLayout mImageListLayout;
		public CheckBox mCheckBox;
		public TextView mStatusTextView;
		public TextView mGradeTextView;
		public TextView mZDQSTextView;
		public TextView mAssignTextView;

		public ListItem(View view, boolean isdraft) {
			mHoldTextView = (TextView) view.findViewById(R.id.mholdtext);
			mTimeTextView = (TextView) view.findViewById(R.id.mtimetext);
			mContenTextView = (TextView) view.findViewById(R.id.mcontenttext);
			mImageListLayout = (LinearLayout) view.findViewById(R.id.mimagelist);
			mCheckBox = (CheckBox) view.findViewById(R.id.mcheckbox);
			mStatusTextView = (TextView) view.findViewById(R.id.mstatustext);
			mGradeTextView = (TextView) view.findViewById(R.id.mgradetext);
			mZDQSTextView = (TextView) view.findViewById(R.id.mzdqstext);
			mAssignTextView = (TextView) view.findViewById(R.id.assign_tv);
		}
	}

	/**
	 * With every draft checked the left button offers "clear all", otherwise "select all"; an
	 * empty list counts as all checked. Delete and upload are enabled only while something is
	 * checked.
	 */
	private void updateButtonText() {
		int count = getCheckCount();
		if (count == mListData.size()) {
			selectNotDraft();
		} else {
			selectAllDraft();
		}
		if (count > 0) {
			mDelete.setText("删除(" + count + ")");
			mUpload.setText("上传(" + count + ")");
			mDelete.setEnabled(true);
			mUpload.setEnabled(true);
		} else {
			mDelete.setText("删除");
			mUpload.setText("上传");
			mDelete.setEnabled(false);
			mUpload.setEnabled(false);
		}
	}

	/**
	 * Number of checked drafts; 0 when the list has not been loaded yet.
	 */
	private int getCheckCount() {
		int ret = 0;
		if (mListData != null) {
			for (ReplyInfo replyInfo : mListData) {
				if (replyInfo.isChecked) {
					ret++;
				}
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	private void SwitchEdit() {
		updateButtonText();
		if (isEidt) {
			isEidt = false;
			leftBtn.setText("     ");
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.kcool_back_white_new), null, null,
					null);
			rightBtn.setText("编辑");

			mEidtlLayout.setVisibility(View.GONE);
			setAllStatus(false);
			mListAdapter.notifyDataSetChanged();
		} else {
			isEidt = true;

			leftBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			selectAllDraft();
			rightBtn.setText("取消");

			mEidtlLayout.setVisibility(View.VISIBLE);
		}

	}

	private void setAllStatus(boolean status) {
		if (mListData != null) {
			for (ReplyInfo replyInfo : mListData) {
				replyInfo.isChecked = status;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode Back only leaves edit mode; otherwise it acts like the title back button,
		// upload confirmation included.
		if (isEidt) {
			SwitchEdit();
		} else {
			leftBtn.performClick();
		}
	}

	/**
	 * Settles the current draft (flag true means sent) and then starts the next waiting one. A
	 * sent draft is deleted from the database and removed from the list; a failed one stays,
	 * marked failed.
	 */
	private void upLoad(boolean flag) {
		if (mReplyInfo != null) {
			if (flag) {
				try {
					dbUtils.delete(mReplyInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				mReplyInfo.mStatus = STATUS_SUCESS;
				mListData.remove(mReplyInfo);
				if (number < checkNumber) {
					Toast.makeText(mContext, "已上传第" + number + "条草稿",
							Toast.LENGTH_SHORT).show();
				}
				mListAdapter.notifyDataSetChanged();
			} else {
				mReplyInfo.mStatus = STATUS_FAILUE;
				mListAdapter.notifyDataSetChanged();
			}
			mReplyInfo = null;
		}

		// The scan starts from the top each time; sent drafts have left the list and failed ones
		// are no longer WAITING, so the first WAITING one is the next in order.
		for (ReplyInfo replyInfo : mListData) {
			if (replyInfo.mStatus == STATUS_WAITING) {
				mReplyInfo = replyInfo;
				number++;
				break;
			}
		}

		if (mReplyInfo != null) {
			mReplyInfo.mStatus = STATUS_LOADING;
			doTask();
			mListAdapter.notifyDataSetChanged();
		} else {
			isUpLoading = false;
			number = 0;
			checkNumber = 0;
			Toast.makeText(mContext, "完成上传任务！", Toast.LENGTH_SHORT).show();
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * Maps the draft type to the reply request's type code: 1→"0", 2→"2", 3→"5", 6→"6", 7→"7"; any
	 * other type gets "", and type 4 uses its own request below.
	 */
	private void doTask() {
		String type = "";
		switch (mReplyInfo.mType) {
		case 1:
			type = "0";
			break;
		case 2:
			type = "2";
			break;
		case 3:
			type = "5";
			break;
		case 6:
			type = "6";
			break;
		case 7:
			type = "7";
			break;
		}

		// The loading dialog is created on first use and reshown for later drafts.
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
		// Without a network the whole batch stops: every draft not yet sent, including the current
		// one and earlier failures, goes back to "not uploaded", and the batch state is reset.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			for (ReplyInfo replyInfo : mListData) {
				if (replyInfo.mStatus != STATUS_SUCESS) {
					replyInfo.mStatus = STATUS_NORMAL;
				}
			}
			mListAdapter.notifyDataSetChanged();
			mReplyInfo = null;
			isUpLoading = false;
			number = 0;
			checkNumber = 0;
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			return;
		}

		// Type 4 drafts send their pass, total and rate figures as an inspection save instead of a
		// reply.
		if (mReplyInfo.mType == 4) {

			ReqSaveXjHglEvent req = new ReqSaveXjHglEvent(
					mReplyInfo.mHoldID, mReplyInfo.pass, mReplyInfo.total,
					mReplyInfo.rate, "4");
			HttpThread thread = new HttpThread(mHandler, req, mContext);
			thread.start();
		} else {
			mReplyInfo.delNullField();
			ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(mReplyInfo.mHoldID,
					mReplyInfo.mZoneID, "", type, mReplyInfo.mContent,
					mReplyInfo.mReceiverList, mReplyInfo.mGrade,
					mReplyInfo.mZDQSX, mReplyInfo.mAssignIDs,
					mReplyInfo.mSendMail);

			reqEvt.setIsProblem(mReplyInfo.mIsProblem);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
			httpThread.start();
		}

	}

	private void selectAllDraft() {
		leftBtn.setText("全选");
	}

	private void selectNotDraft() {
		leftBtn.setText("全不选");
	}

	/**
	 * The image is compressed and Base64-encoded, and its length is sent as a string; if
	 * compression returns null an empty body with length "0" is sent.
	 */
	private void uploadAttachment(String disID, String filePath) {
		File upload = new File(filePath);
		if (upload != null && upload.exists() == true) {
			String fileBase64 = "";
			byte[] convert = ActivityUtil.compressBitmapFile(filePath);
			if (convert != null) {
				fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
			}
			String type = "";
			// The attachment type codes differ from doTask's: 1→"3", 2 and 7→"2", 3→"5", and any
			// other type gets "".
			switch (mReplyInfo.mType) {
			case 2:
				type = "2";
				break;
			case 1:
				type = "3";
				break;
			case 3:
				type = "5";
				break;
			case 7:
				type = "2";
				break;
			}
			ReqUploadFileEvent request = new ReqUploadFileEvent("",
					upload.getName(), fileBase64, type, disID,
					String.valueOf(fileBase64.length()));
			request.setLocalFilePath(filePath);
			HttpThread httpThread = new HttpThread(mHandler, request, this);
			httpThread.start();
		} else {
			// A missing local file fails the whole draft, and the batch moves on.
			upLoad(false);
		}
	}
}
