/*
 * Binds a list of ApplicationModel entries to rows inflated from one item layout, showing each
 * entry's name, icon, new-notification mark, head view and dot layout. Rows are recycled through a
 * ViewHolder stored as the row's tag, so child views are looked up only once per inflated row. The
 * list is kept by reference from the constructor, and a null list makes the adapter report zero
 * rows.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.ApplicationModel;
import com.welmerex.kcool.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListAdapter extends BaseAdapter {

	private List<ApplicationModel> applicationModels = new ArrayList<ApplicationModel>();

	private Context mContext;

	@SuppressLint("HandlerLeak")
	public ApplicationListAdapter(Context context, List<ApplicationModel> applicationModels) 
	{
		this.mContext = context;
		// The caller's list replaces the default empty list, so later changes to it show up after
		// notifyDataSetChanged; passing null makes getCount return 0.
		this.applicationModels  = applicationModels;

	}


	@Override
	public int getCount() {
		return applicationModels == null ? 0 : applicationModels.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position returns null instead of throwing; for example,
		// position 5 on a 3-item list gives null.
		if (applicationModels != null && position >= 0 && position < applicationModels.size())
			return applicationModels.get(position);
		return null;
	}


	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
	
	@SuppressLint("ResourceAsColor") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
		if (applicationModels != null){
			ApplicationModel model = applicationModels.get(position);
			ViewHolder holder = null;
			// Only a freshly inflated row runs the findViewById lookups; a recycled row takes its
			// holder back from the tag set here.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_application_list_item, null);
				convertView.setTag(holder); 
				
				holder.cooperation_img = (RoundAngleImageView) convertView.findViewById(R.id.cooperation_img);
				holder.viewHead = convertView.findViewById(R.id.viewHead);
				holder.dot_achievement_layout = (RelativeLayout) convertView.findViewById(R.id.dot_achievement_layout);
				holder.red_tip_img = (ImageView) convertView.findViewById(R.id.red_tip_img);
				holder.kcool_adapter_title_text = (TextView) convertView.findViewById(R.id.kcool_adapter_title_text);
				
				holder.view_line = convertView.findViewById(R.id.view_line);
			}else{ 
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Each flag sets visibility in both branches, because a recycled row still carries the
			// visibility left by the item it showed before.
			if (model.isHasNewNotify()) {
				holder.red_tip_img.setVisibility(View.VISIBLE);
			} else {
				holder.red_tip_img.setVisibility(View.GONE);
			}
			
			if (model.isHasHead()) {
				holder.viewHead.setVisibility(View.VISIBLE);
			} else {
				holder.viewHead.setVisibility(View.GONE);
			}
			
			holder.kcool_adapter_title_text.setText(model.getName());

			holder.cooperation_img.setImageResource(model.getDrawable());
			
			// The isShow flag switches the dot layout and the divider line together, so both are
			// either shown or gone.
			if(model.isShow()){
				holder.dot_achievement_layout.setVisibility(View.VISIBLE);
				holder.view_line.setVisibility(View.VISIBLE);
			} else {
				holder.dot_achievement_layout.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.GONE);
			}
		}
		// With a null list, convertView is returned unchanged, which is null when no row is being
		// recycled.
		return convertView;
	}

	private class ViewHolder
	{
		private TextView kcool_adapter_title_text;
		private RelativeLayout dot_achievement_layout;
		private ImageView red_tip_img;
		private RoundAngleImageView cooperation_img;
		private View viewHead,view_line;
	}
	
	
}
