/*
 * Shows SelectedGridItem rows, each with a title and a checkbox. The selected state lives in the
 * items, so the list is shared state between the adapter and whoever supplied it. A click anywhere
 * on a row goes through the checkbox click handler. In single-choose mode that handler clears
 * every other item's flag and reports the new choice to the listener, then the grid is redrawn
 * from the flags.
 */
package com.welmerex.kcool.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.SelectedGridItem;

import java.util.ArrayList;

public class GridChoiceAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SelectedGridItem> mList;

	private getSelectedItemListener itemListener;

	private boolean isSingleChoose = true;

	public GridChoiceAdapter(ArrayList<SelectedGridItem> list, Context mContext,
			boolean isSingleChoose) {
		super();
		this.isSingleChoose = isSingleChoose;
		this.mList = list;
		this.mContext = mContext;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the grid to
	 * show the new rows.
	 */
	public void setData(ArrayList<SelectedGridItem> list) {
		this.mList = list;
	}

	public getSelectedItemListener getItemListener() {
		return itemListener;
	}

	public void setItemListener(getSelectedItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		// mList must be non-null here, because the size is read without a check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_choice_adapter_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SelectedGridItem info = mList.get(position);

		viewHolder.title.setText(info.getName());

		// Re-attached on every bind because a recycled view still holds the previous row's
		// listener, which captures a different item.
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles first, then decides. Example: A is selected and B is tapped, so B
				// becomes true, the loop clears A and B, B is set true again, and the listener
				// gets B. Tapping B again makes it false and the listener gets null.
				info.setSelected(!info.isSelected());
				if (isSingleChoose) {
					if (info.isSelected()) {
						for (int i = 0; i < mList.size(); i++) {
							mList.get(i).setSelected(false);
						}
						info.setSelected(true);
						if (itemListener != null) {
							itemListener.getSelectedItem(info);
						}
					} else {
						if (itemListener != null) {
							itemListener.getSelectedItem(null);
						}
					}

				} else {// 多选
					if (info.isSelected()) {

					}
				}
				// Redraws every row so that flags cleared on other items show as unchecked.
				notifyDataSetChanged();
			}
		});
		// Checked state always comes from the item, so a recycled view does not keep an old row's
		// tick.
		if (info.isSelected()) {
			viewHolder.check.setChecked(true);
		} else {
			viewHolder.check.setChecked(false);
		}
		final ViewHolder holder = viewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes row clicks through the checkbox so both paths share one toggle rule.
				holder.check.performClick();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public CheckBox check;
		public TextView title;

		public ViewHolder(View view) {
			check = (CheckBox) view.findViewById(R.id.check);
			title = (TextView) view.findViewById(R.id.title);
		}
	}

	public interface getSelectedItemListener {
		void getSelectedItem(SelectedGridItem info);
	}

}
