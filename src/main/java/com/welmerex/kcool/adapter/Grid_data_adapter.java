/*
 * Binds KnoInfo items into grid cells that show a title, the creators and a thumbnail. Tapping a
 * cell opens KMKnoInfoDetailActivity with that item's mKnoId. The thumbnail comes from the remote
 * image path when one is present, otherwise from an icon chosen by the attachment extension,
 * otherwise from a default drawable. The list is held by reference, and setData swaps it without
 * notifying.
 */
package com.welmerex.kcool.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Grid_data_adapter extends BaseAdapter {

	private Context context;
	private List<KnoInfo> dataGridShowBeans;

	public Grid_data_adapter(Context context,
			List<KnoInfo> dataGridShowBeans) {
		super();		
		this.context = context;
		this.dataGridShowBeans = dataGridShowBeans;
	}
	
	public void setData(List<KnoInfo> dataGridShowBeans ){
		this.dataGridShowBeans = dataGridShowBeans;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		if(convertView == null){
			// Inflating with the parent and attachToRoot false applies the grid's layout params
			// without adding the view to the parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.main_fragment_grid_item, parent, false);
			holder = new ViewHolder();			
			holder.tv_Organization = (TextView)convertView.findViewById(R.id.tv_Organization);
			holder.ivLogo = (ImageView)convertView.findViewById(R.id.ivLogo);
			holder.tv_Name = (TextView)convertView.findViewById(R.id.tv_Name);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();			
		}
		// Captured as final so the click listener opens the item bound to this position, even
		// after the view is recycled.
		final KnoInfo dataGridShowBean = dataGridShowBeans.get(position);		
		convertView.setBackgroundResource(R.drawable.gridview_item_selector);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, KMKnoInfoDetailActivity.class);
				
				intent.putExtra("KnoId", dataGridShowBean.mKnoId);
				context.startActivity(intent);
			}
		});
		holder.tv_Organization.setText(dataGridShowBean.mKnoTitle);		
		holder.tv_Name.setText(dataGridShowBean.mKnoCreaters);
		
		// 开始显示图片
		holder.ivLogo.setTag(dataGridShowBean.mAffixImgUrl);
		 
		// The raw path is stored as the view's tag before loading. A non-empty path is expanded to
		// a full URL and loaded with options2. Otherwise a non-empty extension picks an icon, and
		// if both are empty kno_default is shown.
		if (!TextUtils.isEmpty(dataGridShowBean.mAffixImgUrl)) {
			ImageLoader.getInstance().displayImage(ActivityUtil.getImageUrlByPath(dataGridShowBean.mAffixImgUrl),holder.ivLogo, ActivityUtil.options2);
		} else {
			String extType = dataGridShowBean.mAffixext;
			if (!TextUtils.isEmpty(extType)) {
				ActivityUtil.displayFromDrawable(ActivityUtil.getFileExtFromKnoDetailId(extType, context), holder.ivLogo);
			} else {
				ActivityUtil.displayFromDrawable(R.drawable.kno_default, holder.ivLogo);
			}
		} 
		 
		return convertView; 
	}

	private static class ViewHolder {
		TextView tv_Organization;
		ImageView ivLogo;
		TextView tv_Name;
		RelativeLayout itemLayout;
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checked: a null list, or a position outside 0 to size minus 1, returns null
		// instead of throwing.
		if(dataGridShowBeans!=null && position>=0 && position<dataGridShowBeans.size()){
			return dataGridShowBeans.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		if (dataGridShowBeans == null)
			return 0;
		return dataGridShowBeans.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when the list changes.
		return position;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it reach the adapter's data.
	 */
	public List<KnoInfo> GetdataGridShowBeans(){
		return this.dataGridShowBeans;
	}
	
	

}
