/*
 * Adapts a list of Project objects to rows holding one TextView, each showing the project's
 * AUTHNAME. Row 0 is styled apart from the rest, and the list can be swapped with setData.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;

import java.util.List;

/**
 * 表单左侧固定列：每行显示 Project 的名称，与 RightAdapter 的行一一对应
 */
public class LeftAdapter extends BaseAdapter {

	List<Project> objects;
	private Context context;

	public LeftAdapter(Context context, int resource, List<Project> objects) {
		this.context = context;
		this.objects = objects;
	}

	/**
	 * Only replaces the list reference. A shown list does not redraw until the adapter's observers
	 * are notified.
	 */
	public void setData(List<Project> objects) {
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is passed in, so item_left is inflated only for new
		// rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_left, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_left_item);
		tv.setText(objects.get(position).getAUTHNAME());
		// 与右侧同一行的样式一致
		if (position == 0) {
			tv.setBackgroundResource(R.drawable.bg_edit_edittext_form_focused);
			tv.setMaxLines(1);
		} else {
			tv.setBackgroundResource(R.drawable.bg_edittext_form_nosoid);
			tv.setMaxLines(2);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
