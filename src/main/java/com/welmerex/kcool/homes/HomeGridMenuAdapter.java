/*
 * Binds a list of HomeGridInfo to home_grid_menu_item views showing icon and name. A click on a
 * cell is forwarded to the listener with that cell's HomeGridInfo.
 */
package com.welmerex.kcool.homes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单表格，点击一项时回调 HomeGridListener
 */
public class HomeGridMenuAdapter extends BaseAdapter {

	public interface HomeGridListener {
		void onItem(HomeGridInfo info);
	}

	private Context mContext;
	/**
	 * setData may set this to null; getCount then reports zero, so getItem is never asked for a
	 * position.
	 */
	private List<HomeGridInfo> mList = new ArrayList<HomeGridInfo>();
	private HomeGridListener mListener;

	public HomeGridMenuAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<HomeGridInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setListener(HomeGridListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public HomeGridInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no view to reuse; attachToRoot is false because the
			// AdapterView attaches the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_grid_menu_item, parent, false);
		}
		final HomeGridInfo info = getItem(position);
		((ImageView) convertView.findViewById(R.id.home_grid_icon)).setImageResource(info.getResId());
		((TextView) convertView.findViewById(R.id.home_grid_name)).setText(info.getName());
		// A new listener is set on every bind, so a reused view reports the item it shows now.
		// mListener is read at click time, so setListener may be called after binding.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItem(info);
				}
			}
		});
		return convertView;
	}
}
