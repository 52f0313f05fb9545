/*
 * Binds MemberInfo rows into a list of people, each with a name, organization, avatar and an
 * action button. mSkipType picks the mode: 1 sends avatar taps to BookUserCommentActivity and
 * hides the button, while any other value opens MyFindUserInfoActivity. For state "N" the button
 * asks whether to email the other person and passes the answer to WMFriendAddActivity.addFriend,
 * so the adapter's context must be that activity whenever that dialog is answered.
 */
package com.welmerex.kcool.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.BookUserCommentActivity;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.activity.WMFriendAddActivity;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.List;

public class AddFriendAdapter extends BaseAdapter {

	private Context mContext;

	private List<MemberInfo> mList;
	
	private int mSkipType = 0; // 0代表加好友 1 代表书友点评

	public AddFriendAdapter(Context context, List<MemberInfo> list, int skipType) {
		mContext = context;
		mList = list;
		mSkipType = skipType;
	}
	
	/**
	 * Swaps the list reference without notifying. Callers call notifyDataSetChanged afterwards.
	 */
	public void setData(List<MemberInfo> list ){
		mList = list;
	}

	private class ViewHolder {
		// 标题
		public TextView mTitleTextView;
		// 内容
		public TextView mContentTextView;
		// item图片
		public ImageView mItemImageView;
		// 处理button
		public Button mHandlerButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Rows are inflated once and their child views are cached in a ViewHolder tag. Recycled
		// rows reuse that holder, so each view property set below carries over to the next row
		// unless it is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_recommend_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.mHandlerButton = (Button) convertView
					.findViewById(R.id.kcool_adapter_time_text);
			viewHolder.mItemImageView = (ImageView) convertView
					.findViewById(R.id.kcool_adapter_item_image);
			viewHolder.mTitleTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_title_text);
			viewHolder.mContentTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_content_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Position indexes the list directly, so it must be between 0 and getCount minus 1.
		final MemberInfo info = mList.get(position);
		viewHolder.mTitleTextView.setText(info.mUserName);
		viewHolder.mContentTextView.setText(info.mOrgName);
		   
        ActivityUtil.setImageByUrl(viewHolder.mItemImageView,info.mUserFace);

		// The listener captures this row's info, so a recycled view gets a fresh listener for its
		// current member. Both target screens receive mUserID as "friendId".
		viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = null;
				if(mSkipType == 1){
					intent = new Intent(mContext, BookUserCommentActivity.class);
				}else{
					intent = new Intent(mContext, MyFindUserInfoActivity.class);
				}
				
				intent.putExtra("friendId", info.mUserID);
				mContext.startActivity(intent);
			}
		});
		
		// Only state N gets an enabled button with a listener. The dialog cannot be cancelled, so
		// the user must pick one option. Both options add the friend and differ only in the mail
		// flag, "N" or "Y".
		if(info.mState.equals("N")){ //没有添加
			viewHolder.mHandlerButton.setText("添加");
			viewHolder.mHandlerButton.setEnabled(true);
			viewHolder.mHandlerButton.setBackgroundResource(R.drawable.bg_button_selector);
			viewHolder.mHandlerButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(mContext)
					.setTitle("系统提示")
					.setMessage("是否发送邮件给通知对方？")
					.setNegativeButton("不发送", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							((WMFriendAddActivity) mContext)
									.addFriend(info.mUserID,"N");
						}
					})

					.setPositiveButton("发送", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							((WMFriendAddActivity) mContext)
									.addFriend(info.mUserID,"Y");
						}
					})
					
					.setCancelable(false)
					.show();
				}
			});
		}else if(info.mState.equals("W")){ //已发送请求
			// The waiting state disables the button and shows status text only.
			viewHolder.mHandlerButton.setText("等待中");
			viewHolder.mHandlerButton.setEnabled(false);
			viewHolder.mHandlerButton.setBackgroundColor(0x00000);
		}else if(info.mState.equals("Y")){// 对方已添加
			// The added state is handled the same way, with different text.
			viewHolder.mHandlerButton.setText("已添加");
			viewHolder.mHandlerButton.setEnabled(false);
			viewHolder.mHandlerButton.setBackgroundColor(0x00000);
		}
		
		if(mSkipType == 1){  //书友点评
			viewHolder.mHandlerButton.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.mHandlerButton.setVisibility(View.VISIBLE);
		}
		if (true) { 
			viewHolder.mHandlerButton.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The count comes straight from the list, so the list must not be null.
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
}
