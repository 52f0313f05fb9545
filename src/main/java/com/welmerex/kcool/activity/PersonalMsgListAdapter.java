/*
 * Shows a user's personal messages, each with an avatar, a name, a relative time, and either a
 * praise icon or the message text. A subject box holds HTML text when mDisType is "0", or a cached
 * picture drawn as its background when it is "1". The picture lookup is handed the adapter's
 * handler. When that handler receives a valid REQ_GET_FILEBASE64_EVENT, it refreshes the whole
 * list, so every row rebinds and repeats the lookup. Rows are recycled through ViewHolder tags.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.welmerex.kcool.model.PersonalMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

public class PersonalMsgListAdapter extends BaseAdapter
{
	private class ViewHolder
	{
		private ImageView userImg;
		private TextView nicknameTxt;
		private TextView dateTxt;
		private TextView subjectTxt;
		private TextView unReadContentTxt;
		private ImageView unReadContentImg;
	}
	
	private Context mContext = null;
	private ArrayList<PersonalMsgInfo> personalMsgInfos = null;
	
	public PersonalMsgListAdapter(Context context, ArrayList<PersonalMsgInfo> personalMsgInfos)
	{
		this.mContext = context;
		this.personalMsgInfos = personalMsgInfos;
		
	}
	
	@Override
	public int getCount()
	{
		return personalMsgInfos == null ? 0 : personalMsgInfos.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// getView reads the list without this null check because, with a null list, getCount is 0
		// and no row is ever requested.
		return personalMsgInfos == null ? null : personalMsgInfos.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not follow an item when the list is reordered.
		return position;
	}
	
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		final PersonalMsgInfo personalMsgInfo = personalMsgInfos.get(position);
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_wm_unreadmsg_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userImg = (ImageView)convertView.findViewById(R.id.kcool_wm_unread_im_user);
			viewHolder.nicknameTxt = (TextView)convertView.findViewById(R.id.kcool_wm_unread_txt_nickname);
			viewHolder.dateTxt = (TextView)convertView.findViewById(R.id.kcool_wm_unread_txt_date);
			viewHolder.subjectTxt = (TextView)convertView.findViewById(R.id.kcool_wm_unread_txt_subject);
			viewHolder.unReadContentTxt = (TextView)convertView.findViewById(R.id.kcool_wm_unread_txt_content);
			viewHolder.unReadContentImg = (ImageView)convertView.findViewById(R.id.kcool_wm_unread_im_content);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ActivityUtil.setImageByUrl(viewHolder.userImg, personalMsgInfo.mUserFace);
		viewHolder.nicknameTxt.setText(personalMsgInfo.mUserName);
		viewHolder.dateTxt.setText(ActivityUtil.parseIntervalDate(mContext, personalMsgInfo.mTime));
		// Both visibilities are set in each branch because a recycled row may come from the
		// opposite kind of message.
		if(personalMsgInfo.mIsPraise){
			viewHolder.unReadContentImg.setVisibility(View.VISIBLE);
			viewHolder.unReadContentTxt.setVisibility(View.GONE);
		}else{
			viewHolder.unReadContentImg.setVisibility(View.GONE);
			viewHolder.unReadContentTxt.setVisibility(View.VISIBLE);
			viewHolder.unReadContentTxt.setText(personalMsgInfo.mMsgContent);
		}
		
		
		// Clearing the text and restoring the grey background first stops a recycled row from
		// keeping an earlier subject or bitmap. When mDisType is empty or not 0 or 1, the box
		// stays blank grey.
		viewHolder.subjectTxt.setText("");
		viewHolder.subjectTxt.setBackgroundColor(Color.parseColor("#EEEEEE"));
		String disTypeStr = personalMsgInfo.mDisType;
		if (!TextUtils.isEmpty(disTypeStr))
		{
			// mDisType must be numeric text; a value like "a" makes Integer.valueOf throw
			// NumberFormatException out of getView.
			int disType = Integer.valueOf(disTypeStr);
			switch (disType)
			{
				case 0:
					viewHolder.subjectTxt.setText(Html.fromHtml(personalMsgInfo.mDisInfo));
					break;
				case 1:
					// The cache name is the subject info plus a suffix, for example "abc" becomes
					// "abc.icache".
					final String fileName = personalMsgInfo.mDisInfo + ".icache";
					Bitmap bmpChild = ActivityUtil.getUserPhoto_废弃(fileName, mHandler, mContext);
					// With no bitmap yet, the grey background set above stays until a later
					// refresh finds one.
					if (bmpChild != null)
					{
						viewHolder.subjectTxt.setBackgroundDrawable(new BitmapDrawable(bmpChild));
					}
					break;
				default:
					break;
			}
		}
		return convertView;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
					if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event)
					{
						RspGetFileBase64Event rgib = (RspGetFileBase64Event)msg.obj;
						// Failed responses are ignored, leaving rows as they are.
						if (rgib != null && rgib.isValidResult())
						{
							notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
			}
		}
	};
}
