/*
 * Shows the comments on one map, loads them from the server a page at a time and lets the user
 * post a new one. Pull-down sets pageNum back to 1 and pull-up raises it. Both go through
 * reqCommentData, which starts an HttpThread whose reply is handled by uiHandle. uiHandle merges
 * each page through handleWithComments and reports how a post went. A new comment is put at the
 * top of the list and counted in the title at once, before the server answers, so it stays there
 * even when the save reply reports failure.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.WPMsgCommentAdapter;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMapCommentByDisId;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveKnoMapComment;
import com.welmerex.kcool.http.event.RspGetDisCommentEvent;
import com.welmerex.kcool.http.event.RspSaveKnoMapComment;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Title: 微平台<br>
 * Description:Map 评论 <br>
 * 
 */
public class KMKnoMapDetailCommentActivity extends MyBaseActivity2 {
	/** 评论列表 */
	private CTRefreshListView commentLv;
	/** 评论列表适配器 */
	private WPMsgCommentAdapter commentAdapter;
	/** 评论发送按钮 */
	private ImageView sendImage;

	/** 评论框 */
	private EditText contentTxt;

	/** 当前加载评论页面 */
	private int pageNum;
	/** 消息ID */
	private String itemId = "";

	/** 服务端一次返回的包大小 */
	private static final String DEFAULT_LOAD_SIZE = "20";
	/** 等待进度条 */
	private AlertDialog loadDialog = null;

	/**
	 * Pull-down restarts from page 1, so handleWithComments replaces the whole list instead of
	 * appending to it.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			pageNum = 1;
			reqCommentData(itemId, pageNum + "");
		}
	};
	/**
	 * pageNum is raised before the reply arrives, and handleWithComments reads it to choose
	 * between replacing and appending.
	 */
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {
			pageNum++;
			reqCommentData(itemId, pageNum + "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_fragment_mapdetail_comment);
		pageNum = 1;
		// getExtras() is read without a null check, so the starting Intent must carry extras. The
		// id under "mapId" is used for every load and every save.
		itemId = getIntent().getExtras().getString("mapId");

		initLayout();
	}

	private void initLayout() {
		backClick(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				KMKnoMapDetailCommentActivity.this.finish();
			}
		});
		setIsbtFunVisibility(View.GONE);
		commentLv = (CTRefreshListView) findViewById(R.id.kcool_wp_comment_list);
		commentLv.setOnHeaderRefreshListener(mHeaderRefreshListener);
		commentLv.setOnFooterRefreshListener(mFooterRefreshListener);
		// The title comes from the caller's Intent. After a post it is replaced with a count of
		// the comments held.
		String str = getIntent().getStringExtra("data_tag_comment_title");
		setTitle(str);
		commentAdapter = new WPMsgCommentAdapter(this);
		commentLv.setAdapter(commentAdapter);
		contentTxt = (EditText) findViewById(R.id.kcool_wp_detail_comment_txt_content);
		sendImage = (ImageView) findViewById(R.id.kcool_wp_detail_comment_image_send);
		// 发送评论
		sendImage.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View view) {

				// Surrounding whitespace is trimmed, so a comment made only of spaces counts as
				// empty and is refused with a toast.
				String commentContentTxt = contentTxt.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(commentContentTxt)) {
					if (!ActivityUtil
							.isNetworkAvailable(KMKnoMapDetailCommentActivity.this)) {
						Toast.makeText(
								KMKnoMapDetailCommentActivity.this,
								getString(R.string.kcool_error_network),
								Toast.LENGTH_SHORT).show();
					} else {
						// uiHandle closes this dialog when the save reply arrives.
						showLoadDialog();
						// 1 保存评论至wp平台
						saveCommentToServer(commentContentTxt);

						// 2 将本地评论插入到列表最前面
						CommentInfo commentInfo = createCommentInfo(commentContentTxt);
						// The local comment goes ahead of those already shown. For example, with
						// 20 loaded the title becomes 全部评论(21). This does not wait for the server,
						// and a failed save only shows a toast.
						List<CommentInfo> infos = new ArrayList<CommentInfo>();
						infos.add(commentInfo);
						infos.addAll(commentAdapter.getFillData());
						setTitle("全部评论(" + infos.size() + ")");
						commentAdapter.updateData(infos);

						hideKeyboard();
					}
				} else {
					Toast.makeText(KMKnoMapDetailCommentActivity.this,
							R.string.kcool_error_null_comment,
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		// The first page is requested as soon as the layout is ready.
		reqCommentData(itemId, pageNum + "");

	}

	/** 评论保存至平台 */
	private void saveCommentToServer(String commentContent) {
		ReqSaveKnoMapComment reqEvt = new ReqSaveKnoMapComment(itemId,
				commentContent);
		// The result is expected on uiHandle, in its REQ_saveKnoMapComment branch.
		new HttpThread(uiHandle, reqEvt,
				KMKnoMapDetailCommentActivity.this).start();
	}

	/** 将和本地的评论封装成评论对象 */
	@SuppressLint("SimpleDateFormat")
	private CommentInfo createCommentInfo(String commentContentTxt) {
		Global global = Global.getGlobal(KMKnoMapDetailCommentActivity.this);
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.mUserFace = global.getUserFace();
		commentInfo.mCreatedBy = global.getUserName();
		commentInfo.mCommentContent = commentContentTxt;
		// The time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone, with a
		// new formatter for each call.
		commentInfo.mCommentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		return commentInfo;
	}

	/**
	 * The dialog is created once through ActivityUtil.ShowDialog and shown again after that.
	 * reqCommentData uses the same field.
	 */
	private void showLoadDialog() {
		if (loadDialog == null) {
			loadDialog = com.welmerex.kcool.util.ActivityUtil
					.ShowDialog(KMKnoMapDetailCommentActivity.this);
		} else {
			loadDialog.show();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentTxt.getWindowToken(), 0);
	}

	/**
	 * Budget of automatic re-requests for failed comment loads. Each failure spends one, and any
	 * success sets the budget to zero, so retries happen only before the first good reply.
	 */
	private int autoRefreshCount = 3;

	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message message) {
			// Any reply, to either request, closes the loading dialog.
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			switch (message.what) {
			/** 消息详情评论数据返回 */
			case ReqKCoolEvent.REQ_findMapCommentByDisId:
				// Both refresh indicators are stopped whatever the outcome, because the message
				// does not say whether a pull-down or a pull-up caused it.
				commentLv.onHeaderRefreshComplete();
				commentLv.onFooterRefreshComplete();
				if (message.obj != null
						&& message.obj instanceof RspGetDisCommentEvent) {
					RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) message.obj;
					if (rsp != null) {
						if (rsp.isValidResult()) {
							handleWithComments(rsp.getCommentInfos());

							if (autoRefreshCount > 0)
								autoRefreshCount = 0;

						} else {
							// This is a post-decrement. Starting from 3, failures send up to three
							// more requests before the failure toast is shown.
							if (autoRefreshCount-- > 0) {
								reqCommentData(itemId,
										com.welmerex.kcool.util.ActivityUtil
												.getCurrentTime());
							} else {
								// The failed page is asked for again on the next pull-up.
								if (pageNum > 1)
									pageNum--;
								Toast.makeText(
										KMKnoMapDetailCommentActivity.this,
										"数据刷新失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
			case ReqKCoolEvent.REQ_saveKnoMapComment:
				// Save WP Comment
				if (message.obj != null
						&& message.obj instanceof RspSaveKnoMapComment) {
					RspSaveKnoMapComment res = (RspSaveKnoMapComment) message.obj;
					// On success the input box is cleared. On failure the text stays so it can be
					// sent again, and the entry already added to the list stays too.
					if (res == null || !res.isValidResult() || !res.isSuccess()) {
						Toast.makeText(KMKnoMapDetailCommentActivity.this,
								R.string.kcool_publish_reply_error,
								Toast.LENGTH_SHORT).show();
					} else {
						// 评论发布成功
						Toast.makeText(KMKnoMapDetailCommentActivity.this,
								R.string.kcool_publish_reply_ok,
								Toast.LENGTH_SHORT).show();
						contentTxt.setText("");
					}
				}
				break;
			}
		}
	};

	private void reqCommentData(String disID, String pageNum) {
		// 列表无数据时才显示等待框
		if (commentAdapter.getFillData().size() == 0) {
			if (loadDialog == null) {
				loadDialog = com.welmerex.kcool.util.ActivityUtil
						.ShowDialog(KMKnoMapDetailCommentActivity.this);
			} else {
				loadDialog.show();
			}
		}

		// Each page asks for DEFAULT_LOAD_SIZE comments, and pageNum is passed as a string.
		ReqFindMapCommentByDisId req = new ReqFindMapCommentByDisId(disID, "",
				pageNum, DEFAULT_LOAD_SIZE);
		new HttpThread(uiHandle, req, KMKnoMapDetailCommentActivity.this)
				.start();
	}

	private void handleWithComments(ArrayList<CommentInfo> infos) {
		List<CommentInfo> commentDataList = commentAdapter.getFillData();
		// A null or empty page shows a no-comments toast and leaves the list as it is. When the
		// adapter reports repeated data, the held list is cleared before the new items are added.
		if (infos != null && infos.size() > 0) {
			if (commentAdapter.hasRepeatData(infos))
				commentDataList.clear();

			// Page 1 replaces the list and later pages are appended. For example, pulling up after
			// a first page of 20 places page 2's items after those 20.
			if (pageNum == 1) {
				commentDataList.clear();
				commentDataList.addAll(infos);
			} else {
				commentDataList.addAll(infos);
			}
			commentAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(KMKnoMapDetailCommentActivity.this,
					R.string.kcool_prompts_none_comment, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_CANCELED);
	}
}
