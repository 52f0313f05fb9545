/*
 * Backs the member list in PickMemberDialog and keeps selection state in each MemberInfo's
 * mIsSelected flag. Members come either from setResourse or, on a startRefresh with no list, from
 * a zone member request for mPMID whose reply puts the current user from Global first. After
 * loading, markLastSelected reapplies a prior selection given through setSelected, matching by
 * user id. In SELECT_TYPE_VISIBLE mode getView, revertSelect and the click listener keep the
 * current user selected, and index 0 is ignored when deciding whether anything is selected. The
 * select-all button passed in is relabelled to match.
 */
package com.welmerex.kcool.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetZoneMemberListEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.Iterator;

public class PickMemberAdapter extends BaseAdapter
{
	/**
	 * getView and getCurrentSelectState read this without a null check, so they assume a list is
	 * present.
	 */
	private ArrayList<MemberInfo> mTotalMembers;
	private Context mContext;
	private View mProgressBar;
	private Global global;
	/**
	 * Value given to every item by setResourse; after a toggle or click it holds the opposite of
	 * whether anything is selected.
	 */
	private boolean mCurrentSelected;
	private int mType;
	private Handler mHandler;
	private Button mButtonChoose;
	/**
	 * Prior selection, matched by user id case-insensitively in markLastSelected.
	 */
	private ArrayList<MemberInfo> mLastSelected;
	private String mPMID;

	public PickMemberAdapter(Context me, int Type)
	{
		mContext = me;
		mType = Type;
		global = Global.getGlobal(me);
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				// Only a valid member-list reply replaces the list; a failed or null reply just
				// hides the progress view.
				if (ReqKCoolEvent.REQ_GETZONEMEMBERLIST_EVENT == msg.what)
				{
					RspGetZoneMemberListEvent res = (RspGetZoneMemberListEvent) msg.obj;
					if (res != null && res.isValidResult())
					{
						// The current user is placed first, which is why index 0 means self in the
						// visible-type checks below.
						MemberInfo me = new MemberInfo();
						me.mUserID = global.getUserId();
						me.mUserName = global.getUserName();
						mTotalMembers = new ArrayList<MemberInfo>();
						mTotalMembers.add(me);
						ArrayList<MemberInfo> member = res.getZoneMemberList();
						if (member != null && member.size() > 0)
						{
							mTotalMembers.addAll(member);
						}
						// Visible type starts with everyone selected; markLastSelected then
						// overwrites this when a prior selection exists.
						if (mType == PickMemberDialog.SELECT_TYPE_VISIBLE)
						{
							Iterator<MemberInfo> iterator = mTotalMembers.iterator();
							while (iterator.hasNext())
							{
								iterator.next().mIsSelected = true;
							}
						}
						markLastSelected();
						notifyDataSetChanged();
					}
				}
			}
		};
	}
	
	/**
	 * Returns "Y" when every member is selected or no list is loaded, and "N" as soon as one
	 * member is not selected.
	 */
	public String getTotalSelect()
	{
		String total = "Y";
		if(mTotalMembers != null)
		{
			for (MemberInfo memberInfo : mTotalMembers)
			{
				if(!memberInfo.mIsSelected)
				{
					total = "N";
					break;
				}
			}
		}
		return total;
	}

	public void setWaitView(View wait)
	{
		mProgressBar = wait;
	}
	
	public void setButtonChoose(Button bc)
	{
		mButtonChoose = bc;
	}

	public void startRefresh()
	{
		// The network check comes first, so even a loaded list is not redrawn while offline.
		if (!ActivityUtil.isNetworkAvailable(mContext))
		{
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}
		else if (mTotalMembers != null && mTotalMembers.size() > 0)
		{
			// A loaded list is reused without a new request; only the prior selection is
			// reapplied.
			markLastSelected();
			notifyDataSetChanged();
		}
		else
		{
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.VISIBLE);
			// send message:
			ReqGetZoneMemberListEvent reqEvt = new ReqGetZoneMemberListEvent(
					mPMID);
			
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	private void markLastSelected()
	{
		if (mLastSelected == null || mLastSelected.size() == 0)
			return;
		if (mTotalMembers == null || mTotalMembers.size() <= 0)
			return;

		int size = mTotalMembers.size();
		int lastSize = mLastSelected.size();

		for (int i = 0; i < size; i++)
		{
			boolean isFound = false;
			MemberInfo item = mTotalMembers.get(i);
			for (int j = 0; j < lastSize; j++)
			{
				if (item.mUserID.equalsIgnoreCase(mLastSelected.get(j).mUserID))
				{
					// find the same item in last memember:
					isFound = true;
					break;
				}
			}
			// Members absent from the prior selection are cleared, so with list [self, A, B] and
			// prior [A] only A stays selected, until getView forces self back on in visible type.
			item.mIsSelected = isFound;
			mTotalMembers.set(i, item);
		}
	}

	public void setPMID(String pmid)
	{
		mPMID = pmid;
	}

	@Override
	public int getCount()
	{
		return mTotalMembers == null ? 0 : mTotalMembers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mTotalMembers != null && position >= 0
				&& position < mTotalMembers.size() ? mTotalMembers.get(position)
				: null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_selectmember, null);
			convertView.setTag(holder);
			holder.mMemberName = (TextView) convertView
					.findViewById(R.id.kcool_select_member_name);
			holder.mMemberSelectedState = (ImageView) convertView
					.findViewById(R.id.kcool_select_member_state);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rendering forces the current user selected in visible type, matching by user name rather
		// than id.
		if(mType == PickMemberDialog.SELECT_TYPE_VISIBLE
				&&mTotalMembers.get(position).mUserName.equalsIgnoreCase(global.getUserName()))
			mTotalMembers.get(position).mIsSelected = true;
		holder.mMemberName.setText(mTotalMembers.get(position).mUserName);

		holder.mMemberSelectedState
				.setImageResource(mTotalMembers.get(position).mIsSelected ? R.drawable.kcool_member_selected
						: R.drawable.kcool_member_unselected);
		return convertView;
	}

	/**
	 * Returns null when no list is loaded, otherwise a new list, possibly empty, holding the
	 * selected items themselves.
	 */
	public ArrayList<MemberInfo> getSelectedMemebers()
	{
		ArrayList<MemberInfo> selected = null;
		if (mTotalMembers != null && mTotalMembers.size() > 0)
		{
			selected = new ArrayList<MemberInfo>();
			for (int i = 0; i < mTotalMembers.size(); i++)
			{
				if (mTotalMembers.get(i).mIsSelected == true)
					selected.add(mTotalMembers.get(i));
			}
		}
		return selected;
	}
	/**
	 * Only records the value and relabels the button; the flags change when setResourse runs next.
	 */
	public void setInitState(boolean isSelected)
	{
		mCurrentSelected = isSelected;
		if(mButtonChoose != null)
			mButtonChoose.setText(mCurrentSelected ? R.string.kcool_publish_unselect_all : R.string.kcool_publish_select_all);
	}
	public void setResourse(ArrayList<MemberInfo> mVisibleRange)
	{
		// Keeps the caller's list object itself, so the flag changes below also appear in the
		// caller's MemberInfo items.
		mTotalMembers = mVisibleRange;
		if (mTotalMembers != null && mTotalMembers.size() > 0)
		{
			int size = mTotalMembers.size();
			for(int i=0;i<size;i++)
				mTotalMembers.get(i).mIsSelected = mCurrentSelected;
		}
	}

	/**
	 * If anything beyond the self row is selected, all members are cleared; otherwise all are
	 * selected. In visible type with [self selected, A, B], only index 0 is set, so
	 * isAlreadySelected stays false and all three become selected.
	 */
	public void revertSelect()
	{
		boolean isAlreadySelected = false;
		if(mTotalMembers != null)
		{
			for(int i=0;i<mTotalMembers.size();i++)
			{
				if(mTotalMembers.get(i).mIsSelected)
				{
					if(mType == PickMemberDialog.SELECT_TYPE_VISIBLE 
							&& i == 0)
					{
						//若是选择可见范围，默认第一个为自己并且自己为选中状态
						isAlreadySelected = false;
					}
					else
					{
						isAlreadySelected = true;
						break;
					}
				}
			}
			mCurrentSelected = !isAlreadySelected;
			for(int i=0;i<mTotalMembers.size();i++)
			{
				// In visible type the current user is re-selected right after the bulk assignment.
				mTotalMembers.get(i).mIsSelected = mCurrentSelected;
				if(mType == PickMemberDialog.SELECT_TYPE_VISIBLE
						&&mTotalMembers.get(i).mUserName.equalsIgnoreCase(global.getUserName()))
					mTotalMembers.get(i).mIsSelected = true;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Same scan as revertSelect: true when some member other than the visible-type self row at
	 * index 0 is selected.
	 */
	public boolean getCurrentSelectState()
	{
		boolean isSomeSelected = false;
		for(int i=0;i<mTotalMembers.size();i++)
		{
			if(mTotalMembers.get(i).mIsSelected)
			{
				if(mType == PickMemberDialog.SELECT_TYPE_VISIBLE 
						&& i == 0)
				{
					//若是选择可见范围，默认第一个为自己并且自己为选中状态
					isSomeSelected = false;
				}
				else
				{
					isSomeSelected = true;
					break;
				}
			}
		}
		return isSomeSelected;
	}

	public void setSelected(ArrayList<MemberInfo> select)
	{
		mLastSelected = select;
	}

	/**
	 * Toggles the clicked member and updates the select-all button text.
	 */
	public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Clicks outside the list bounds, or before any list exists, are ignored.
			if (position < 0 || mTotalMembers == null
					|| position >= mTotalMembers.size())
			{
				return;
			}
			
			// In visible type a click cannot deselect the current user's row.
			if(mType == PickMemberDialog.SELECT_TYPE_VISIBLE
					&&mTotalMembers.get(position).mUserName.equalsIgnoreCase(global.getUserName()))
				mTotalMembers.get(position).mIsSelected = true;
			else
				mTotalMembers.get(position).mIsSelected = !mTotalMembers
					.get(position).mIsSelected;

			boolean isSomeSelected = false;
			for (int i =0;i<mTotalMembers.size();i++)
			{
				if (mTotalMembers.get(i).mIsSelected)
				{
					if(mType == PickMemberDialog.SELECT_TYPE_VISIBLE 
							&& i == 0)
					{
						//若是选择可见范围，默认第一个为自己并且自己为选中状态
						isSomeSelected = false;
					}
					else
					{
						isSomeSelected = true;
						break;
					}
				}
				
			}
			if(mButtonChoose!=null)
				mButtonChoose.setText(isSomeSelected ? R.string.kcool_publish_unselect_all : R.string.kcool_publish_select_all);
			// Kept as the inverse of isSomeSelected, in step with the button label just set.
			mCurrentSelected = !isSomeSelected;
			notifyDataSetChanged();
		}
	};

	/**
	 * Stored in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private TextView mMemberName;
		private ImageView mMemberSelectedState;
	}

}
