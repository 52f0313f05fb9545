/*
 * Supplies one row per CommentInfo to a list. Each row shows the author's avatar by URL, the
 * author name, the comment body rendered from HTML and a relative date. updateData swaps in a list
 * and refreshes; getFillData returns that same list. hasRepeatData lets a caller test a new batch
 * against it by comment ID. uiHandler redraws the rows when a valid file response reaches it.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class WPMsgCommentAdapter extends BaseAdapter
{

    private Context       context;
    /**
     * Starts as an empty list. updateData stores the caller's list itself, not a copy, and may set
     * it to null, which getCount treats as zero rows.
     */
    private List<CommentInfo>  commentsList = null;

    /**
     * Row views are held as fields and reassigned by initView on every getView call, so they refer
     * only to the row being bound at that moment.
     */
    private ImageView userImag;
    private TextView nicknameTxt,contentTxt,dateTxt;

    public WPMsgCommentAdapter(Context context)
    {
        this.context = context;
        this.commentsList = new ArrayList<CommentInfo>();
    }

    @Override
    public int getCount()
    {
        return commentsList == null ? 0 : commentsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return commentsList == null ? null : commentsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates only when no recycled row is given; otherwise the recycled row is reused.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.kcool_layout_adapter_wp_comment_item, null);
        }

        initView(convertView);
        
        CommentInfo commentInfo = commentsList.get(position);
        
        ActivityUtil.setImageByUrl(userImag, commentInfo.mUserFace);
        nicknameTxt.setText(commentInfo.mCreatedBy);
        
        // The body is parsed as HTML, so markup in mCommentContent is rendered rather than shown
        // as text.
        contentTxt.setText(Html.fromHtml(commentInfo.mCommentContent));
        dateTxt.setText(ActivityUtil.parseIntervalDate(context, commentInfo.mCommentDate));


        return convertView;
    }
    
    private void initView(View parentView)
    {
    	userImag = (ImageView) ViewHolderUtils.get(parentView, R.id.kcool_wp_comment_image_user);
    	nicknameTxt = (TextView) ViewHolderUtils.get(parentView, R.id.kcool_wp_comment_txt_nickname);
    	contentTxt = (TextView) ViewHolderUtils.get(parentView, R.id.kcool_wp_comment_txt_content);
    	dateTxt = (TextView) ViewHolderUtils.get(parentView, R.id.kcool_wp_comment_txt_date);
    }

    public void updateData(List<CommentInfo> infos)
    {
        this.commentsList = infos;
        notifyDataSetChanged();
    }

    public List<CommentInfo> getFillData()
    {
        return commentsList;
    }

    /**
     * Returns true as soon as one comment ID appears in both lists. A null list on either side
     * gives false, and empty IDs never match. For example, current IDs a and b with incoming b
     * gives true; an incoming comment with an empty ID gives false.
     */
    public boolean hasRepeatData(List<CommentInfo> list)
    {
        boolean hasRepeat = false;
        if ((null == commentsList || null == list))
            return hasRepeat;
        for (CommentInfo c1 : commentsList)
        {
            for (CommentInfo c2 : list)
            {
                if (TextUtils.isEmpty(c1.mCommentID) || TextUtils.isEmpty(c2.mCommentID))
                    continue;
                if (c1.mCommentID.equals(c2.mCommentID))
                    return true;
            }
        }
        return hasRepeat;
    }

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	        RspGetFileBase64Event rsp ;
	        switch (msg.what)
	        {
	        // A valid file response only redraws the rows; the response itself is not read.
	        case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
	            if ((msg.obj == null) || !(msg.obj instanceof RspGetFileBase64Event) || (rsp = (RspGetFileBase64Event) msg.obj) == null || !rsp.isValidResult()) { return; }
	            notifyDataSetChanged();
	            break;
	        default:
	            break;
	        }
	    }
	};


}
