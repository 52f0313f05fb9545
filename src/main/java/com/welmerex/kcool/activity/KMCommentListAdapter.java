/*
 * Binds a list of CommentInfo records to list rows, inflating each row layout once and reusing its
 * child views through a holder kept in the view's tag. Each row shows the author, the content, the
 * date part of the timestamp, an avatar loaded by URL, and a praise count and icon. Taps on the
 * praise area go to an optional PrasedListener with the row's position and record. Taps on the
 * avatar open MyFindUserInfoActivity for that record's user id.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

public class KMCommentListAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<CommentInfo> mCommentInfos = new ArrayList<CommentInfo>();
    private Handler mHandler;
    /**
     * Stays null until setPositionListener is called; the praise click handler checks for null
     * before calling it.
     */
    PrasedListener positionListener ;

    
    @SuppressLint("HandlerLeak")
	public KMCommentListAdapter(Context context, ArrayList<CommentInfo> vecNewsListInfo, Handler handler)
    {
        mContext = context;
        mCommentInfos = vecNewsListInfo;
        mHandler = handler;
    }

    /**
     * Only replaces the list reference; it does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<CommentInfo> data)
    {
        mCommentInfos = data;
    }
    
    /**
     * Called when a row's praise area is tapped, with the position and record captured when that
     * row was last bound.
     */
    public interface PrasedListener {
    	void getPosition(int position, CommentInfo item);
    }
    
    /**
     * @return the praise click listener
     */
    public PrasedListener getPositionListener() {
        return positionListener;
    }

    /**
     * @param listener the praise click listener to set
     */
    public void setPositionListener(PrasedListener listener) {
        this.positionListener = listener;
    }
    
    @Override
    public int getCount()
    {
        // A null list reports zero rows, so the adapter works before any data is set.
        if (mCommentInfos == null)
        {
            return 0;
        }
        else
        {
            return mCommentInfos.size();
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions or a null list give null instead of throwing.
        if ((mCommentInfos != null) && (position >= 0) && (position < mCommentInfos.size()))
        {
            return mCommentInfos.get(position);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not follow a record across setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	ViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // With a null root, the inflater does not apply the parent's layout params to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_knocomment_item, null);
            // The holder is stored in the tag so that recycled rows skip the findViewById lookups
            // below.
            convertView.setTag(viewHolder);
            viewHolder.mUserFace = (ImageView) convertView.findViewById(R.id.kcool_knocomment_userphoto);
            viewHolder.mCreatedby = (TextView) convertView.findViewById(R.id.kcool_knocomment_creater);
            viewHolder.mCommentdetail = (TextView) convertView.findViewById(R.id.kcool_knocomment_content);
            viewHolder.mCommentdate = (TextView) convertView.findViewById(R.id.kcool_knocomment_date);
            viewHolder.mPraiseDiv = (LinearLayout) convertView.findViewById(R.id.kcool_discuss_praise_div);
            viewHolder.mCommentDiv = (LinearLayout) convertView.findViewById(R.id.kcool_discuss_comment_div);
            viewHolder.mPraiseImg = (ImageView) convertView.findViewById(R.id.kcool_discuss_praise_img);
            viewHolder.mPraiseCount = (TextView) convertView.findViewById(R.id.kcool_discuss_praise_num);
            viewHolder.mCommentCount = (TextView) convertView.findViewById(R.id.kcool_discuss_comment_num);
           
        }
        else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, there is no bounds check here; this relies on position being below
        // getCount.
        final CommentInfo item = mCommentInfos.get(position);
        viewHolder.mCreatedby.setText(item.mCreatedBy + ":");
        viewHolder.mCreatedby.setTextColor(Color.BLACK);
        viewHolder.mCommentdetail.setText(item.mCommentContent + "");
        // When the date is null, this row's date text is not set.
        if (item.mCommentDate != null)
        {

			// Show only the date part of a "date time" value
			String[] split = item.mCommentDate.split(" ");
			// A value such as "A B" splits into two parts and shows "A"; a value with no space or
			// with two spaces is shown whole.
			if (split != null && split.length == 2) {
				viewHolder.mCommentdate.setText("" + split[0]);
			} else {
				viewHolder.mCommentdate.setText(item.mCommentDate + "");
			}
        }
        ActivityUtil.setImageByUrl(viewHolder.mUserFace, item.mUserFace);
		
		// A count shows only if it is non-empty, passes isInteger and parses above zero; for
		// example, "-3" or "" shows "0".
		if (item.PRAISEDCOUNT != null
				&& !item.PRAISEDCOUNT.equals("")
				&& ActivityUtil.isInteger(item.PRAISEDCOUNT)
				&& Integer.parseInt(item.PRAISEDCOUNT) > 0) {
			viewHolder.mPraiseCount.setText(item.PRAISEDCOUNT);
		} else {
			viewHolder.mPraiseCount.setText("0");
		}
		// Matching trims and ignores case, so " y " counts as praised.
		if (item.PRAISED != null && item.PRAISED.trim().equalsIgnoreCase("Y")) {
			viewHolder.mPraiseImg.setImageResource(R.drawable.praised);
		} else {
			viewHolder.mPraiseImg.setImageResource(R.drawable.nopraise);

		}
		
		// Listeners are reattached on every bind so that a recycled row reports its current
		// position and record.
		viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if(positionListener != null) {
				positionListener.getPosition(position,item);
			}
			}
		});
		viewHolder.mUserFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyFindUserInfoActivity.class);
				// The target activity reads the user id under the "friendId" extra key.
				intent.putExtra("friendId", item.mUserId);
				mContext.startActivity(intent);

			}
		});

        return convertView;
    }

    private class ViewHolder
    {
        private ImageView mUserFace;
        private TextView mCreatedby;
        private TextView mCommentdetail;
        private TextView mCommentdate;
        public LinearLayout mPraiseDiv;
        public ImageView mPraiseImg;
        public TextView mPraiseCount;
        public ImageView kcool_discuss_comment_img;
        public LinearLayout mCommentDiv;
        public TextView mCommentCount;
       

    }
    
	
}
