/*
 * Adapts a list of KnoInfo to rows that show mKnoTitle, reusing any row view the list passes back.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoInfo;

import java.util.List;

/**
 * 电子书分类列表，每行显示分类名称
 */
public class BookTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<KnoInfo> mList;

	public BookTypeAdapter(Context context, List<KnoInfo> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to update.
	 */
	public void setData(List<KnoInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not reached with it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent but false for attach sizes the row from the layout and leaves
			// adding it to the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_book_type, parent, false);
		}
		((TextView) convertView.findViewById(R.id.book_type)).setText(mList.get(position).mKnoTitle);
		return convertView;
	}
}
