/*
 * Backs a list of comment replies, where each row shows the commenter's name followed by a colon,
 * the comment body rendered as HTML in a fixed dark colour, and the comment's attached files. Rows
 * are recycled through a ViewHolder1 kept in the view's tag, so every bind must reset each widget
 * it touches. A row's edit button appears only for comments whose mLimit is "true". Tapping it
 * starts KMEditorInspectionActivity through the owning fragment, carrying the comment and the two
 * ids given to the constructor. The result therefore arrives in that fragment's onActivityResult,
 * not in an activity.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetDisCommentEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.ViewHolderUtils;

import java.util.ArrayList;

public class NewCommentAdapter extends BaseAdapter
{
	/**
	 * Starts empty, but setData and the constructor store the caller's list reference itself, so
	 * later changes to that list show up at the next redraw.
	 */
	private ArrayList<CommentInfo> mReplyInfos = new ArrayList<CommentInfo>();
	private Context context;
	
	/**
	 * Only swaps the reference; the list shows the new rows after notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<CommentInfo> mReplyInfos) {
		this.mReplyInfos = mReplyInfos;
	}
	
	private int pagenum = 0;// 分页数值
	private String mReplyID;
	private String mPid ="";

	private Fragment fragment;
	/**
	 * mReplyId is sent to the editor as data_tag_item_id and mPid as data_tag_discuss_id; fragment
	 * must be non-null because it launches the editor.
	 */
	public NewCommentAdapter(ArrayList<CommentInfo> CommentInfos,
			Context mContext,String mReplyId,Fragment fragment,String mPid)
	{
		super();
		this.fragment=fragment;
		this.mPid=mPid;
		this.mReplyInfos = CommentInfos;
		this.context = mContext;
		this.mReplyID = mReplyId;
		
		for(CommentInfo commentInfo:CommentInfos){
			Log.i("数据",commentInfo.mCommentContent+"");
		}
		
	}
	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the ListView never asks getView for a row.
		if (mReplyInfos == null)
		{
			return 0;
		}
		return mReplyInfos.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder1 viewHolder = null;
		// A fresh view is inflated and its widgets looked up once, then cached in the tag so
		// recycled rows skip the lookups.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.kcool_layout_adapter_comment_reply_edit, null);
			viewHolder = new ViewHolder1();
			viewHolder.mReplyContent = ViewHolderUtils.get(convertView, R.id.kcool_file_reply_content);
			viewHolder.mFileList = ViewHolderUtils.get(convertView, R.id.kcool_file_reply_list);
			viewHolder.mNoImgFileList = (LinearLayout) convertView.findViewById(R.id.kcool_file_noimgfilelist);
			
			viewHolder.kcool_file_reply_name = ViewHolderUtils.get(convertView, R.id.kcool_file_reply_name);
			viewHolder.kcool_file_reply_edit = ViewHolderUtils.get(convertView, R.id.kcool_file_reply_edit);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder1)convertView.getTag();
		}
		if (mReplyInfos == null || mReplyInfos.size() <= 0)
		{
			return convertView;
		}
		
		// Final so the click listener captures this row's comment; the listener is replaced on
		// every bind, so a recycled row never opens a comment it showed earlier.
		final CommentInfo item = mReplyInfos.get(position);
		String replyContent = item.mCommentContent;//评论内容
		String replyName = item.mCreatedBy + ": ";//评论人
		viewHolder.kcool_file_reply_name.setText(replyName);//设置评论的人
		
		Log.i("lyz", "item.mLimit:"+item.mLimit);
		//如果不需要复核的话，要设置为隐藏
		if("true".equalsIgnoreCase(item.mLimit))
		{
			viewHolder.kcool_file_reply_edit.setVisibility(View.VISIBLE);
			viewHolder.kcool_file_reply_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, KMEditorInspectionActivity.class);
					intent.putExtra("COMMENTINFO", item);
					intent.putExtra("data_tag_discuss_id",mPid);
					intent.putExtra("data_tag_item_id",mReplyID);
					// The fragment's onActivityResult must check for request code 171 to handle
					// the edited comment.
					fragment.startActivityForResult(intent, 171);
				}
			});
		}else
		{
		   // Hidden explicitly because a recycled row may still have the button visible from an
		   // editable comment.
		   viewHolder.kcool_file_reply_edit.setVisibility(View.GONE);
		}
		
		
String color="<font color=#2c2c2c>";//评论内容颜色
		// The comment text is inserted into the markup unescaped, so any HTML tags it contains are
		// rendered rather than shown literally.
		String replyTemp = color + replyContent + "</font>";
		viewHolder.mReplyContent.setText(Html.fromHtml(replyTemp));
		ActivityUtil.updateFileList(context, item.mFileList, viewHolder.mFileList, 2);
		
		return convertView;
	}
	class ViewHolder1 {
		private LinearLayout mFileList; // 阅读材料列表
		private LinearLayout mNoImgFileList; // 非图片材料列表
		private TextView mReplyContent; // 回复内容
		private TextView kcool_file_reply_name;//评论的人
		private TextView kcool_file_reply_edit;
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case ReqKCoolEvent.REQ_GETDISCOMMENT_EVENT:
					if (msg.obj != null && msg.obj instanceof RspGetDisCommentEvent)
					{
						RspGetDisCommentEvent rgce = (RspGetDisCommentEvent)msg.obj;
						if (rgce != null && rgce.isValidResult())
						{
							ArrayList<CommentInfo> commentInfos = rgce.getCommentInfos();
							System.out.println(rgce.getReturnData());
							if (pagenum == 0)
							{
								mReplyInfos = commentInfos;
								CacheDataUtil.saveCacheRspCoolEvent(context, ActivityUtil.DISCUSSLIST_REPLY, getCommonCacheKey(), rgce.getReturnData());
								pagenum++;
							}
							else if (commentInfos != null)
							{
								mReplyInfos.addAll(commentInfos);
								pagenum++;
							}
						}
						else
						{
							if (pagenum > 0)
							{
								Toast.makeText(context, R.string.kcool_common_prompt_nomoredata, Toast.LENGTH_SHORT).show();
							}
						}
					}
					notifyDataSetChanged();
					break;
				case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
					if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event)
					{
						RspGetFileBase64Event rgib = (RspGetFileBase64Event)msg.obj;
						if (rgib != null && rgib.isValidResult())
						{
							notifyDataSetChanged();
						}
					}
					break;
			}
		}
	};
	
	
	private String getCommonCacheKey()
	{
		return Global.getGlobal(context).getUserId() + "_" + mReplyID + "_" + 2;
	}
	
	
}
