/*
 * Shows a list of WpInfo entries in a popup and reports the tapped one through a single registered
 * listener. The caller supplies entries with setDatas and a listener with serItemListener; the
 * inner adapter draws each row from the shared list, shading rows whose isSelect is true. A tap
 * notifies the listener, clears every entry's isSelect, marks the tapped entry and closes the
 * popup, so at most one entry shows as selected the next time the list is drawn.
 */
package com.welmerex.kcool.bank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class BranchListPopWindow extends PopupWindow {

	private Context mContext;
	private ListView listView;
	private BrachAdapter mAdapter;
	private List<WpInfo> list = new ArrayList<WpInfo>();
	private BranchItemLitener mListener ;
	
	
	public BranchListPopWindow(Context context) {
		super(context);
		mContext = context;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.branch_list_pop_layout, null);
		setContentView(contentView);

		// Half the screen width less 10 dp: on a 1080 px screen where dip2px gives 30 px, 540 - 30
		// = 510 px.
		int width = ActivityUtil.getScreenWidth(context) / 2;
		width = width - ActivityUtil.dip2px(context, 10.0F);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// This grey matches the unselected row background used in getView.
		setBackgroundDrawable(new ColorDrawable(Color.rgb(239, 239, 239)));

		initView(contentView);
	}

	private void initView(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.listview);
		mAdapter = new BrachAdapter();
		listView.setAdapter(mAdapter);
	}
	
	
	/**
	 * Null is ignored and the old list kept; otherwise the caller's list itself is stored, so the
	 * isSelect flags set on tap change the caller's WpInfo objects.
	 */
	public void setDatas(List<WpInfo> datas){
		if(datas!=null){
			list = datas;
			mAdapter.notifyDataSetChanged();
		}
	}

	class BrachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.branch_list_pop_item, null);
				holder = new ViewHodler();
				holder.branch_item_tv = (TextView) convertView
						.findViewById(R.id.branch_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}
			final WpInfo info = list.get(position);

			holder.branch_item_tv.setText(info.WPNAME);

			
			if(info.isSelect){
				holder.branch_item_tv.setTextColor(Color.WHITE);
				holder.branch_item_tv.setBackgroundColor(Color.rgb(170, 170, 170));
			}else{
				holder.branch_item_tv.setTextColor(Color.BLACK);
				holder.branch_item_tv.setBackgroundColor(Color.rgb(239, 239, 239));
			}
			
			
			// Rebound on every getView so a recycled row reports the entry it now shows, not the
			// one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					// The listener runs before clearState, so during the callback the flags still
					// mark the previous selection.
					if(mListener!=null){
						mListener.onItemClick(info);
					}
					clearState();
					info.isSelect = true;
					dismiss();
				}
			});
			return convertView;
		}

		class ViewHodler {
			TextView branch_item_tv;
		}
	}

	private void clearState() {
		if (list == null || list.size() == 0) {
			return;
		} else {
			for (WpInfo info : list) {
				info.isSelect = false;
			}
		}
	}
	
	public void serItemListener(BranchItemLitener l){
		mListener = l;
	}
	
	public interface BranchItemLitener{
		public void onItemClick(WpInfo info);
	}
}
