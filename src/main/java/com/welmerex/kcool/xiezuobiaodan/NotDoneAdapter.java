/*
 * Backs an expandable list with FormBean entries as groups, each showing its title, and each
 * entry's times list as children, each showing an end time and a time. Groups and children are
 * read straight from the shared list by position. After setData, the caller must call
 * notifyDataSetChanged for the list to redraw. Tapping a child opens
 * CollaborationFormDetailActivity with that child's PWID, time and end time, plus the pmid given
 * at construction.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;

import java.util.List;

public class NotDoneAdapter extends BaseExpandableListAdapter {
	private List<FormBean> msgList;
	private Context mContext;
	/**
	 * Passed unchanged into every detail screen started from a child row, and fixed for the
	 * adapter's life.
	 */
	private String pmid;

	NotDoneAdapter(Context context, List<FormBean> friendMsgInfos, String pmid) {
		this.pmid = pmid;
		mContext = context;
		msgList = friendMsgInfos;
	}

	/**
	 * Only swaps the reference, so nothing is redrawn until notifyDataSetChanged is called, as
	 * NotDoneFormFragment does right after.
	 */
	public void setData(List<FormBean> friendMsgInfos) {
		msgList = friendMsgInfos;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return msgList.get(groupPosition).times.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final FormBean.Time time = msgList.get(groupPosition).times.get(childPosition);
		ChildViewHolder holder = null;
		// A new row gets a holder cached in its tag, and a recycled row reuses that holder, so the
		// views are looked up only once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_form_child_item, null);
			holder = new ChildViewHolder(convertView);
			holder.tv_endTime = (TextView) convertView
					.findViewById(R.id.tv_endtime);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);

		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Hides the divider only under the group's last child: with three times, children 0 and 1
		// show it and child 2 does not.
		if (childPosition == getChildrenCount(groupPosition) - 1) {// 组中最后一个item
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		holder.tv_endTime.setText(time.endTime);
		holder.tv_time.setText(time.time);

		// The listener is replaced on every bind, so a recycled row opens the time it now shows,
		// captured in the final local above.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CollaborationFormDetailActivity.class);
				intent.putExtra("pwid", time.PWID);
				intent.putExtra("pmid", pmid);
				intent.putExtra("time", time.time);
				intent.putExtra("endTime", time.endTime);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose times list is null counts as having no children instead of throwing.
		return msgList.get(groupPosition).times == null ? 0
				: msgList.get(groupPosition).times.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return msgList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the adapter can exist before any data arrives.
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_activity_form_parent_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FormBean fmi = msgList.get(groupPosition);
		viewHolder.tv_title.setText(fmi.title);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		public TextView tv_title;

		public ViewHolder(View view) {
			this.tv_title = (TextView) view.findViewById(R.id.tv_title);
		}
	}

	private class ChildViewHolder {

		public View line;
		public TextView tv_endTime, tv_time;

		public ChildViewHolder(View view) {
			this.line = view.findViewById(R.id.view);
			this.tv_endTime = (TextView) view.findViewById(R.id.tv_endtime);
			this.tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
	}
}
