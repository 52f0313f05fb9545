/*
 * Backs a chat list view for one group. getView inflates a left or right row depending on whether
 * the sender is the current user. In that row it shows or hides a time header, renders either an
 * image or HTML text with tappable web links, and adds a state marker. notifyDataSetChanged strips
 * failed and sending messages from the list and appends the unsent messages stored for the group,
 * so each refresh puts them at the end. A failed message's marker stores its position and opens
 * one shared resend dialog, which hands that message to the OnReSendClickListener.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.MsgInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.UnSendMsgSavedUtil;
import com.welmerex.kcool.util.ViewHolderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WMChatMsgAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, not a copy. Every refresh removes and appends items in
	 * place, so the list passed in must be mutable and will be changed.
	 */
	private List<MsgInfo> mMsgList;
	private String mGroupID;
	private Context mContext;
	private String mUserID;
	/**
	 * When this is "T", other users' names are hidden. Any other value shows them.
	 */
	private String mGroupType = "T";
	private OnReSendClickListener onReSendClickListener;

	/**
	 * mContext must be set before initReSendDialog runs, since the dialog builder uses it. With a
	 * null context mUserID stays null, so no message counts as the user's own.
	 */
	public WMChatMsgAdapter(Context context, String groupID, String type, 
	        final OnReSendClickListener onReSendClickListener) {
        mContext = context;
        mGroupID = groupID;
        mMsgList = new ArrayList<MsgInfo>();
        mGroupType = type;
        this.onReSendClickListener = onReSendClickListener;
        if (mContext != null)
        	mUserID = Global.getGlobal(context).getUserId();
        
        new MyHandler();
        
        initReSendDialog();
    }

	/**
	 * Goes through the overridden notifyDataSetChanged, so the new list also gets the stored
	 * unsent messages appended.
	 */
	public void updateFillData(List<MsgInfo> listdata) {
		mMsgList = listdata;
		notifyDataSetChanged();
	}
	
	public List<MsgInfo> getFillData(){
		return mMsgList;
	}
	
	public String getmGroupID() {
		return mGroupID;
	}

	public void setmGroupID(String mGroupID) {
		this.mGroupID = mGroupID;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
	    // A new row is inflated on every call and convertView is ignored, so each row always has
	    // the layout for its sender.
	    final MsgInfo msg = mMsgList.get(position);
        int resId = R.layout.kcool_layout_chat_item_left;
        if (msg.mUserID.equals(mUserID))
            resId = R.layout.kcool_layout_chat_item_right;
        
        convertView = LayoutInflater.from(mContext).inflate(resId, null);
        TextView timeTextView = (TextView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_time_text);
        ImageView itemImageView = (ImageView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_item_image);
        TextView titleTextView = (TextView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_title_text);
        TextView contentTextView = (TextView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_content_text);
        ImageView contentImageView = (ImageView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_content_image);
        ImageView contentImageBGRightView = (ImageView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_content_image_bg_right); 
        ImageView contentImageBGLeftView = (ImageView) ViewHolderUtils.get(convertView, R.id.kcool_adapter_content_image_bg_left);
        LinearLayout mStateLayout = (LinearLayout)ViewHolderUtils.get(convertView, R.id.kcool_adapter_state_layout);
        // The header is hidden when the previous message is under 60000 ms older. For example,
        // 10:00:00 then 10:00:45 gives 45000, so it is hidden. Messages still being sent also get
        // no header.
        if (position > 0 && compareTime(mMsgList.get(position - 1).mMsgTime, msg.mMsgTime)){
            timeTextView.setVisibility(View.GONE);
        }else if (msg.mState != null && MsgInfo.MsgState.ONSEND == msg.mState) {
        	timeTextView.setVisibility(View.GONE);
        }else {
        	timeTextView.setVisibility(View.VISIBLE);
        	// A null time falls back to the current time in the same "yyyy-MM-dd HH:mm:ss" form
        	// before formatting.
        	timeTextView.setText(ActivityUtil.formatTime(msg.mMsgTime != null ? msg.mMsgTime : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        ActivityUtil.setImageByUrl(itemImageView, msg.mUserFace);
        itemImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
                intent.putExtra("friendId", msg.mUserID);
                mContext.startActivity(intent);
            }
        });
        titleTextView.setText(msg.mUserName);
        
        if (msg.mIsMedia != null && msg.mIsMedia.equals("Y")) { // 图片
            // 设置图片
            contentTextView.setText("");
            contentTextView.setVisibility(View.GONE);
            contentImageView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = contentImageBGRightView.getLayoutParams();
            // 100 density-independent units converted to pixels. A density of 2.0 gives 200 px for
            // both bubble backgrounds.
            lp.height = (int)(100 * Global.getGlobal(mContext).getScreenDensity_());
            contentImageBGRightView.setLayoutParams(lp);
            contentImageBGRightView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp1 = contentImageBGLeftView.getLayoutParams();
            lp1.height = (int)(100 * Global.getGlobal(mContext).getScreenDensity_());
            contentImageBGLeftView.setLayoutParams(lp1);
            contentImageBGLeftView.setVisibility(View.VISIBLE);
            if(msg.mState != null && MsgInfo.MsgState.ONSEND == msg.mState){
            	ImageLoader.getInstance().displayImage("file://" + msg.mMediaUrl, contentImageView, ActivityUtil.options);
            }else{
            	ImageLoader.getInstance().displayImage(ActivityUtil.getImageUrlByPath(msg.mMediaUrl), contentImageView, ActivityUtil.options); 
            	// The viewer gets a one-item list: the condensed path from mMediaUrl and the full
            	// path from mBackupMediaUrl, opened at index 0.
            	final ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
            	FileInfo fileInfo = new FileInfo();
            	fileInfo.mFileCondensePath = msg.mMediaUrl;
            	fileInfo.mFilePath = msg.mBackupMediaUrl;
            	fileInfos.add(fileInfo);
            	contentImageView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					Intent intent = new Intent();
    					intent.setClass(mContext, CMServerImgsLookActivity.class);
    					intent.putExtra("position", 0);
    					intent.putExtra("fileinfo", fileInfos);
    					mContext.startActivity(intent);
    				}
    			});
            }
        } else {
            contentImageView.setVisibility(View.GONE);
            contentImageBGRightView.setVisibility(View.GONE);
            contentImageBGLeftView.setVisibility(View.GONE);
            contentTextView.setVisibility(View.VISIBLE);
            // Newlines become <br> because Html.fromHtml would otherwise collapse them. This
            // rewrites the message's content in place; later calls find no newlines left.
            msg.mMsgContent = msg.mMsgContent.replace("\n", "<br>");
            contentTextView.setText(Html.fromHtml(Global.replaceSpecialHtmlTag(msg.mMsgContent, 1)));
            // Runs after setText because it rebuilds the spans from the text already shown.
            setKeywordClickable(contentTextView);
        }
        
        // Only rows from other users are changed here. On the user's own rows the title keeps the
        // layout's own visibility.
        if (!msg.mUserID.equals(mUserID)) {
            if (mGroupType.equals("T")) {
                titleTextView.setVisibility(View.GONE);
            }else {
                titleTextView.setVisibility(View.VISIBLE);
            }
        }
        if(msg.mState != null){
        	// The state area is cleared first so a marker from an earlier state is not left
        	// behind.
        	mStateLayout.removeAllViews();
        	if(MsgInfo.MsgState.ONFAILD == msg.mState){
        		ImageView bgIv = new ImageView(mContext);
                bgIv.setBackgroundResource(R.drawable.kcool_wmchat_resend);
                mStateLayout.addView(bgIv);
        		// Only the position is saved. The resend dialog reads the message from mMsgList
        		// when its button is pressed.
        		mStateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reSendPosition = position;
						reSendDialog.show();
					}
				});
        	}else if(MsgInfo.MsgState.ONSEND == msg.mState){
        		mStateLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.task_chat_send, null));
        	}else if(MsgInfo.MsgState.NORMAL == msg.mState){
        		// INVISIBLE rather than GONE, so the row keeps the space of the state area.
        		mStateLayout.setVisibility(View.INVISIBLE);
        	}
        }else{
        	if(mStateLayout != null)
        		mStateLayout.setVisibility(View.INVISIBLE);
        }
        
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
	    // Strips, then appends, so unsent messages are never listed twice across repeated
	    // refreshes.
	    removeAllUnSendMsg();
	    mMsgList.addAll(getUnSendMsgInfo());
		super.notifyDataSetChanged();
	}
	
	private void removeAllUnSendMsg(){
		// Removing through the iterator allows deleting while walking the list without a
		// ConcurrentModificationException.
		for (Iterator<MsgInfo> iterator = mMsgList.iterator(); iterator.hasNext();) {
			MsgInfo mMsgInfo = iterator.next();
			if(mMsgInfo.mState == MsgInfo.MsgState.ONFAILD || mMsgInfo.mState == MsgInfo.MsgState.ONSEND){
				iterator.remove();
			}
		}
	}
	
	/**
	 * Turns each stored map into a MsgInfo owned by the current user. It reads the keys
	 * WM_MSG_CREATE_TIME, WM_MSG_CONTENT, WM_MSG_IMAGE and WM_MSG_STATE. Calling toString on a
	 * missing key throws NullPointerException.
	 */
	private List<MsgInfo> getUnSendMsgInfo(){
	    List<MsgInfo> mMsgInfoList = new ArrayList<MsgInfo>();
		List<Map<String, Object>> unSendList = UnSendMsgSavedUtil.getWMUnSendMsg(mContext, mGroupID);
		for (Map<String, Object> map : unSendList) {
	        MsgInfo newMsg = new MsgInfo();
	        newMsg.mUserID = mUserID;
			newMsg.mUserFace = Global.getGlobal(mContext).getUserFace();
			String createTimeStr = map.get("WM_MSG_CREATE_TIME").toString();
			// The stored creation time is epoch milliseconds as text. It is parsed and formatted
			// with ActivityUtil.sf, the same format compareTime parses.
			newMsg.mMsgTime = ActivityUtil.sf.format(new Date(Long.parseLong(createTimeStr)));
			newMsg.mUserName = mUserID;
			String msgContent = map.get("WM_MSG_CONTENT").toString();
            String msgImage = map.get("WM_MSG_IMAGE").toString();
            newMsg.mMsgContent = msgContent;
            // A message counts as an image only when its text is empty and an image path exists.
            // Text with an image is shown as text.
            if(msgContent.equals("") && (msgImage != null && !msgImage.equals(""))){
                newMsg.mIsMedia = "Y";
            }else {
            	newMsg.mIsMedia = "N";
            }
            newMsg.mMediaUrl = msgImage;
            String msgStateStr = map.get("WM_MSG_STATE").toString();
            // The stored state is matched against the text form of each state. A value matching
            // neither leaves mState null, and such a row is handled like a delivered message.
            if(msgStateStr.equals(String.valueOf(MsgInfo.MsgState.ONFAILD))){
            	newMsg.mState = MsgInfo.MsgState.ONFAILD;
            }else if(msgStateStr.equals(String.valueOf(MsgInfo.MsgState.ONSEND))){
            	newMsg.mState = MsgInfo.MsgState.ONSEND;
            }
            // The raw creation time string is kept here with the message.
            newMsg.mBackupMediaUrl = createTimeStr;
            mMsgInfoList.add(newMsg);
        }
		return mMsgInfoList;
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scans the whole list and keeps the last message whose state is null or NORMAL. For [A
	 * NORMAL, B null, C ONFAILD] it returns B. It returns null when the list is empty or has no
	 * such message.
	 */
	public MsgInfo getLastSuccessMsg() {
        MsgInfo lastSuccMsg = null;
        for (MsgInfo msgInfo : mMsgList) {
            if (msgInfo.mState != null && MsgInfo.MsgState.NORMAL != msgInfo.mState)
                continue;
            else
                lastSuccMsg = msgInfo;
        }
        return lastSuccMsg;
    }
	
	/**
	 * Returns true when time2 is less than 60000 ms after time1, including when time2 is earlier.
	 * It returns false for null or unparsable times.
	 */
	private boolean compareTime(String time1, String time2) {
        if (time1 == null || time2 == null)
            return false;
        try {
            Date d1 = ActivityUtil.sf.parse(time1);
            Date d2 = ActivityUtil.sf.parse(time2);
            if (d2.getTime() - d1.getTime() < 6 * 10 * 1000) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Finds http, https, ftp, mms and rtsp URLs in the shown text and makes each one an underlined
	 * link. A tap opens KMContentViewActivity with the URL as the content. If nothing matches, the
	 * text set earlier is left unchanged.
	 */
	private void setKeywordClickable(TextView textview) {
		SpannableString str = new SpannableString(Global.replaceSpecialHtmlTag(textview.getText().toString(),2));
		Pattern p = Pattern.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");
		Matcher m = p.matcher(str.toString());
		int start_temp=0;
		while (m.find()) {
			final String key = m.group();
			// Skips matches of zero length so they never become spans.
			if (key.equals(""))
				continue;
			UrlClickSpan uc = new UrlClickSpan(new OnTextViewClickListener() {
				@Override
				public void setStyle(TextPaint tp) {
					tp.setUnderlineText(true);
				}
				@Override
				public void clickTextView() {
			        Intent mIntent = new Intent(mContext, KMContentViewActivity.class);
			        mIntent.putExtra("flag", "1");
			        mIntent.putExtra("knoName", "动态链接");
			        mIntent.putExtra("content", key);
			        mContext.startActivity(mIntent);
				}
			});
			final int start;
			if(start_temp == 0){
				start = str.toString().indexOf(key);
			}else {
				start = str.toString().indexOf(key, start_temp);
			}
			int end = start + key.length();
			start_temp = end;
			str.setSpan(uc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The text is set again after each span, so the final call shows all spans.
			// LinkMovementMethod is needed for taps to reach the ClickableSpan.
			textview.setText(str);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	/**
	 * Sends both the tap and the drawing style to the listener, so each span's look and action
	 * come from the code that creates it.
	 */
	class UrlClickSpan extends ClickableSpan {
		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View view) {
			mListener.clickTextView();
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			mListener.setStyle(tp);
		}
	}

	/**
	 * Passed to UrlClickSpan: setStyle is called when the span is drawn, and clickTextView when it
	 * is tapped.
	 */
	interface OnTextViewClickListener{
		public void setStyle(TextPaint tp);
		public void clickTextView();
	}
	
	/**
	 * On a valid file-download response, it refreshes the list through the overridden
	 * notifyDataSetChanged. Any other message type is ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
                if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
                    RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
                    if (rsp != null && rsp.isValidResult()) {
                        notifyDataSetChanged();
                    }
                }
                break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Written by a failed row's click just before the dialog opens, and read when the resend
	 * button is pressed.
	 */
	private int reSendPosition = 0;
    public interface OnReSendClickListener{
    	public void onClick(MsgInfo msg);
    }
    
    /**
     * The builder is kept, not a built dialog. Each show() call creates and shows a new dialog
     * from it.
     */
    private AlertDialog.Builder reSendDialog = null;
    private void initReSendDialog(){
    	reSendDialog = new AlertDialog.Builder(mContext);
    	reSendDialog.setTitle(R.string.kcool_wmchat_promp_verify_resend);
    	// The negative button carries the resend label and passes the saved message to the
    	// listener. The positive button is cancel and only closes the dialog.
    	reSendDialog.setNegativeButton(R.string.kcool_vmchat_promp_resend,
    		new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface arg0, int arg1) {
	    			if(onReSendClickListener != null)
	    				onReSendClickListener.onClick(mMsgList.get(reSendPosition));
	    		}
        	});
    	reSendDialog.setPositiveButton(R.string.kcool_general_txt_cancel,
    		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
    	reSendDialog.create();
    }
}
