/*
 * Adapter for an expandable list of forms, where each FormBean is a group showing its title and
 * each entry of its times list is a child showing the time text. Tapping a child opens
 * CollaborationFormDetailActivity with that entry's PWID, the shared pmid, the group title and the
 * start and end times. Tapping a group whose times list has more than five entries opens
 * CollaborationFormMoreActivity for that form. setData only swaps the list reference, so callers
 * must call notifyDataSetChanged afterwards.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;

import java.util.List;

public class DoneAdapter extends BaseExpandableListAdapter
{

    private Context                  mContext;

    private List<FormBean>       msgList;

    private String pmid;

    /**
     * The list may be null; getGroupCount then reports zero groups.
     */
    DoneAdapter(Context context, List<FormBean> friendMsgInfos, String pmid)
    {
        this.pmid = pmid;
        this.mContext = context;
        this.msgList = friendMsgInfos;
    }

    public void setData(List<FormBean> friendMsgInfos)
    {
        this.msgList = friendMsgInfos;
    }
    // 定义二级条目项视图的内部类
    private class ChildViewHolder
    {
        public View line;

        public TextView  tv_time;

        public ChildViewHolder(View view)
        {
            line = view.findViewById(R.id.view);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return msgList.get(groupPosition).times.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        final FormBean.Time time = msgList.get(groupPosition).times.get(childPosition);

        ChildViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_done_form_child_item, null);
            holder = new ChildViewHolder(convertView);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder)convertView.getTag();
        }

        // The divider is hidden on the last child of each group. For example, with three times,
        // children 0 and 1 show it and child 2 does not.
        if (childPosition == getChildrenCount(groupPosition) - 1)
        {
            holder.line.setVisibility(View.GONE);
        }
        else
        {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.tv_time.setText(time.time);
        // A new listener is attached on every bind because a recycled view still carries the
        // previous row's listener. The captured groupPosition and time belong to this bind.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, CollaborationFormDetailActivity.class);
                intent.putExtra("pwid", time.PWID);
                intent.putExtra("pmid", pmid);
                intent.putExtra("title", msgList.get(groupPosition).title);
                intent.putExtra("time", time.time);
                intent.putExtra("endTime", time.endTime);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null times list counts as zero children, so that group shows only its header.
        return msgList.get(groupPosition).times == null ? 0 : msgList.get(groupPosition).times.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return msgList.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    /**
     * Holds a group row's title and its "more" label, which getGroupView shows or hides depending
     * on how many times the group has.
     */
    private class ViewHolder
    {
        public TextView  tv_title;
        TextView  tv_more;
        public ViewHolder(View view)
        {
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_more = (TextView)view.findViewById(R.id.tv_more);
        }
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
         if (convertView == null)
         {
         convertView = LayoutInflater.from(mContext).inflate(
         R.layout.kcool_layout_activity_done_form_parent_item,null);
         viewHolder = new ViewHolder(convertView);
         convertView.setTag(viewHolder);
         }
         else
         {
         viewHolder = (ViewHolder)convertView.getTag();
         }
         final FormBean fmi = msgList.get(groupPosition);
         // With five entries or fewer, the label is hidden and the listener and clickability are
         // cleared, so a recycled view does not keep the previous group's link. With six or more,
         // the label shows and a tap opens the paged list.
         if (fmi.times == null || fmi.times.size() <=5) {
             viewHolder.tv_more.setVisibility(View.GONE);
             convertView.setOnClickListener(null);
             convertView.setClickable(false);
         }else {
             viewHolder.tv_more.setVisibility(View.VISIBLE);
             convertView.setOnClickListener(new View.OnClickListener()
             {
                 
                 @Override
                 public void onClick(View v)
                 {
                     Intent intent = new Intent(mContext, CollaborationFormMoreActivity.class);
                     // The paged screen receives the form's COPYID under the pwid key, not its
                     // PWID field.
                     intent.putExtra("pwid", fmi.COPYID);
                     Log.i("COPYID", fmi.COPYID +"");
                     intent.putExtra("pmid", pmid);
                     mContext.startActivity(intent);
                 }
             });
         }
         viewHolder.tv_title.setText(fmi.title);
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {   
        return true;
    }
}
