/*
 * Adapts a list of Project objects to spinner rows inflated from item_spinner, each showing the
 * project's AUTHNAME. Item ids are the row positions.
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
 * 可更改成员的项目列表（下拉选择），每行显示 Project 的名称
 */
public class SpinnerAdapter extends BaseAdapter {

	List<Project> objects;
	private Context context;

	public SpinnerAdapter(Context context, int resource, List<Project> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
		}
		((TextView) convertView.findViewById(R.id.tv_spinner_item)).setText(objects.get(position).getAUTHNAME());
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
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
