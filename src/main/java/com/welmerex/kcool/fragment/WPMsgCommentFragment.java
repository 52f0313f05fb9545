/*
 * Shows the comments for one item in a pull-to-refresh list, lets the user post a new comment, and
 * keeps the list, title and loading dialog in step with server replies. Each request runs on an
 * HttpThread that is given uiHandle. The handler first dismisses the loading dialog, then merges
 * loaded comments or reports the outcome of a post, depending on the message type. initLayout
 * wires the views and issues the first request; the adapter has to exist before reqCommentData
 * runs, because that method reads the adapter's list. Posting adds the new comment locally at the
 * top right away, and the server reply only decides which toast shows and whether the input is
 * cleared.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WPMsgDetailActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisCommentEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.RspGetDisCommentEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**"评论"窗体表现类
 */
@SuppressLint( { "NewApi", "ValidFragment" })
public class WPMsgCommentFragment extends WPBaseFragment {

	/**界面对应整体View*/
	private View view = null;

	/**每次请求获取评论记录个数*/
	private static final String DEFAULT_LOAD_SIZE = "20";
	/**评论列表*/
	private CTRefreshListView commentLv;
	/**评论信息写入文本框*/
	private EditText contentTxt;
	/**评论点击按钮*/
	private ImageView sendImage;
	/**全部评论Title*/
	private TextView titleTxt;
	/**评论列表Adapter*/
	private WPMsgCommentAdapter commentAdapter;
	/**加载对话框*/
	private AlertDialog loadDialog = null;

	/**数据刷新监听*/
    private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
        @Override
        public void OnHeaderRefresh() {
            // Reloads with the same comment ID and current time as the first load in initLayout.
            // The result goes through handleWithComments, which replaces the list only when the
            // adapter reports repeated data.
            reqCommentData(itemId, "999999999999", ActivityUtil.getCurrentTime());
        }
    };

    /**数据刷新监听*/
    private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
        @Override
        public void OnFooterRefresh() {
        	// These defaults match a fresh load, so an empty list requests the same data as the
        	// first load.
        	String commentId = "999999999999";
        	String date = ActivityUtil.getCurrentTime();
        	List<CommentInfo> commentDataList = commentAdapter.getFillData();
        	if(commentDataList != null && commentDataList.size() > 0) {
        	    // The ID and date of the last shown comment replace the defaults, so the request
        	    // is keyed to the end of the current list.
        	    CommentInfo commentInfo = commentDataList.get(commentDataList.size() - 1);
        	    commentId = commentInfo.mCommentID;
        	    date = commentInfo.mCommentDate;
        	}
            reqCommentData(itemId, commentId, date);
        }
    };
    
    // Fragments need a public no-argument constructor so the system can re-create them. On that
    // path the base constructor that receives context, itemId, disId and the listener is not
    // called.
    public WPMsgCommentFragment() {
    }

    /**构造方法
     * @param context
     * @param itemId  新闻ID
     * @param disId   评论回复过的ID
     * @param reqOperatorListener 事件监听
     */
    public WPMsgCommentFragment(Context context, String itemId, String disId, 
    		WPMsgDetailActivity.OnWPReqOperatorListener reqOperatorListener) {
		super(context, itemId, disId, reqOperatorListener);
	}
    
    // Counts the automatic re-requests left when a message with what 20 carries an invalid result.
    // The first valid result sets it to 0, so later failures show the toast at once instead of
    // retrying.
    private int autoRefreshCount = 3;
    
    /**处理消息
     * 	1)列表刷新Handler
     *  2)评论发送Handler处理
     */
    @SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its type, closes the loading dialog first, whether a load or
			// a post opened it.
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			
			switch (msg.what) {
			//评论信息返回
			case 20:
				if(msg.obj != null && msg.obj instanceof RspGetDisCommentEvent) {
					RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) msg.obj;
					if(rsp != null && rsp.isValidResult()) {
						handleWithComments(rsp.getCommentInfos());
						if(autoRefreshCount > 0) {
							autoRefreshCount = 0;
						}
					} else {
						// This is a post-decrement. Starting from 3, failures re-request while the
						// value is 3, 2 and 1, so the fourth failure in a row shows the toast and
						// leaves the count at -1.
						if(autoRefreshCount-- > 0) {
							reqCommentData(itemId, "999999999999", ActivityUtil.getCurrentTime());
						} else {
							Toast.makeText(context, "数据刷新失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			//列表刷新返回
			case ReqKCoolEvent.REQ_GETDISCOMMENT_EVENT:
				// Both refresh indicators are completed whichever gesture started the request, and
				// before the result is checked, so an invalid reply still ends the spinner. An
				// invalid result is otherwise ignored without any message.
				commentLv.onHeaderRefreshComplete();
				commentLv.onFooterRefreshComplete();
				if(msg.obj != null && msg.obj instanceof RspGetDisCommentEvent) {
					RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) msg.obj;
					if(rsp != null && rsp.isValidResult()) {
						handleWithComments(rsp.getCommentInfos());
					}
				}
				break;
			//评论发送返回
			case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:
				if(msg.obj != null && msg.obj instanceof RspPostCommentEvent) {
					RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
					// Only a valid and successful result clears the input. The comment that the
					// send click already added to the list stays there in either case.
					if(res != null && res.isValidResult() && res.isSuccess()) {
						Toast.makeText(context, R.string.kcool_publish_reply_ok, Toast.LENGTH_SHORT).show();
						contentTxt.setText("");
					} else {
						Toast.makeText(context, R.string.kcool_publish_reply_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The view must be inflated before initLayout, which looks up every widget through this
	    // field.
	    view = inflater.inflate(R.layout.kcool_layout_fragment_msg_comment, container, false);
	    initLayout();
	    return view;
	}

	/**
	 * 初始化界面
	 */
	private void initLayout() {
		TextView back = (TextView) view.findViewById(R.id.kcool_title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands control back to the hosting activity through the listener given to the
				// constructor, passing 1 and null.
				reqOperatorListener.onReqSwitchFragment(1, null);
			}
		});
		view.findViewById(R.id.kcool_title_image).setVisibility(View.INVISIBLE);
		titleTxt = (TextView) view.findViewById(R.id.kcool_title_text);
		titleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title closes the whole activity, not only this fragment.
				getActivity().finish();
			}
		});
   	    
		commentLv = (CTRefreshListView) view.findViewById(R.id.kcool_wp_comment_list);
		commentLv.setOnHeaderRefreshListener(mHeaderRefreshListener);
		commentLv.setOnFooterRefreshListener(mFooterRefreshListener);
		// The title is read from the fragment arguments. The arguments must hold
		// data_tag_comment_title before the view is created, since getArguments() would otherwise
		// return null here.
		String title = this.getArguments().getString(
				"data_tag_comment_title");
		titleTxt.setText(title);
		
		// Created before the reqCommentData call at the end of this method, which reads the
		// adapter's list to decide whether to show the loading dialog.
		commentAdapter = new WPMsgCommentAdapter(context);
        commentLv.setAdapter(commentAdapter);
		
		contentTxt = (EditText) view
				.findViewById(R.id.kcool_wp_detail_comment_txt_content);
		sendImage = (ImageView) view
				.findViewById(R.id.kcool_wp_detail_comment_image_send);
		sendImage.setOnClickListener(new View.OnClickListener() {
			/**
			 * 评论发表
			 */
			@Override
			public void onClick(View arg0) {
				// The trimmed text is both checked and sent, so a comment made only of spaces
				// counts as empty.
				String commentContentTxt = contentTxt.getText().toString().trim();
				if(!TextUtils.isEmpty(commentContentTxt)) {
					if(!ActivityUtil.isNetworkAvailable(getActivity())) {
					    Toast.makeText(getActivity(), getString(R.string.kcool_error_network), Toast.LENGTH_SHORT).show();
					} else {
					    showLoadDialog();
					    saveCommentToServer(commentContentTxt);
						// The new comment is shown at the top at once: a fresh list holds the
						// local entry followed by the current items. For example, 20 loaded
						// comments become 21 and the title reads 全部评论(21).
						CommentInfo commentInfo = createCommentInfo(commentContentTxt);
						List<CommentInfo> infos = new ArrayList<CommentInfo>();
						infos.add(commentInfo);
						infos.addAll(commentAdapter.getFillData());
						titleTxt.setText("全部评论(" + infos.size() + ")" );
						commentAdapter.updateData(infos);
						hideKeyboard();
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.kcool_error_null_comment, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Runs last, so that the views and the adapter this request relies on are already set up.
		reqCommentData(itemId, "999999999999", ActivityUtil.getCurrentTime());
	}
	
	/***
	 * 保存评论信息至服务端
	 * @param comment
	 */
	private void saveCommentToServer(String comment) {
        // Sends itemId and disId with the comment text; the other literal arguments are passed as
        // they stand. uiHandle receives the reply.
        ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(itemId, disId, "", "0",
                comment, "", "");
        new HttpThread(uiHandle, reqEvt, getActivity()).start();
	}
	
	@SuppressLint("SimpleDateFormat")
	private CommentInfo createCommentInfo(String comment) {
		// Only the face, creator, content and date are filled in, from the stored user data.
		// mCommentID is not assigned, so this entry differs from server-loaded ones in that field.
		Global global = Global.getGlobal(context);
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.mUserFace = global.getUserFace();
		commentInfo.mCreatedBy = global.getUserName();
		commentInfo.mCommentContent = comment;
		commentInfo.mCommentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(new Date());
		return commentInfo;
	}
	
	/***
	 * 显示加载图标
	 */
	private void showLoadDialog() {
		// The dialog is created on first use; later calls show the same instance again.
		if (loadDialog == null) {
			loadDialog = ActivityUtil.ShowDialog(getActivity());
		} else {
			loadDialog.show();
		}
	}
	
	/***
	 * 隐藏键盘信息
	 */
	private void hideKeyboard() {
		//隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the comment field's window token, so the keyboard opened for typing is closed after
        // sending.
        imm.hideSoftInputFromWindow(
        		contentTxt.getWindowToken(), 0);
	}
	
	/***
	 * 请求评论数据
	 * @param disID评论ID
	 */
    private void reqCommentData(String disID, String commentID, String date) {
        // The blocking dialog appears only while no comments are shown, so refreshing or paging a
        // filled list relies on the list's own indicators.
        if(commentAdapter.getFillData().size() == 0) {
            if (loadDialog == null) {
                loadDialog = ActivityUtil.ShowDialog(getActivity());
            } else {
                loadDialog.show();
            }
        }
        // Every caller here passes itemId as disID, and the page size is always DEFAULT_LOAD_SIZE
        // (20).
        ReqGetDisCommentEvent req = new ReqGetDisCommentEvent(disID, commentID, date, DEFAULT_LOAD_SIZE);
        new HttpThread(uiHandle, req, context).start();
        
    }
    
    /***
     * 评论数据处理
     * @param infos
     */
    private void handleWithComments(ArrayList<CommentInfo> infos) {
        List<CommentInfo> commentDataList = commentAdapter.getFillData();
        if (infos != null && infos.size() > 0) {
 
        	// If the adapter finds that the incoming batch repeats shown data, the old items are
        	// cleared and the list becomes the new batch alone. Otherwise the batch is appended,
        	// as for paging.
        	if(commentAdapter.hasRepeatData(infos)) {
        		commentDataList.clear();
        	}
        	commentDataList.addAll(infos);
        	commentAdapter.notifyDataSetChanged();
        } else {
            // A null or empty batch leaves the list untouched and only shows the no-comment
            // prompt.
            Toast.makeText(context, R.string.kcool_prompts_none_comment, Toast.LENGTH_SHORT).show();
        }
	}
	
}
