/*
 * SimpleAdapter that marks the row at the position given at construction as selected.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 知识门户下拉列表，selectedPosition 所在行显示为选中
 */
public class KMPopupWindowListAdapter extends SimpleAdapter {

	private int mSelectedPosition;

	public KMPopupWindowListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int selectedPosition) {
		super(context, data, resource, from, to);
		mSelectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Reused rows may carry an old selected flag, so every row is set explicitly, to false
		// when it is not the chosen one.
		view.setSelected(position == mSelectedPosition);
		return view;
	}
}
