/*
 * Binds a list of KnoInfo recommendations to rows showing a title, an optional subject, an update
 * date and an image. Clicking a row opens a detail screen chosen by the item's mFromtype. Row
 * views are recycled through a ViewHolder kept in the view's tag. setData only swaps the list, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.welmerex.kcool.activity.newscenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.KMKnoMapDetailActivity;
import com.welmerex.kcool.activity.WPMsgDetailActivity;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	/**
	 * The list may be null: getCount and getItem treat null as empty, and getView reads it without
	 * checks, so getView relies on positions below getCount.
	 */
	private List<KnoInfo> dataGridShowBeans;
	private Context context;

	public RecommendAdapter(Context context, List<KnoInfo> dataGridShowBeans) {
		this.context = context;
		this.dataGridShowBeans = dataGridShowBeans;
	}

	/**
	 * Only the reference is replaced; the change is not shown until the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<KnoInfo> dataGridShowBeans) {
		this.dataGridShowBeans = dataGridShowBeans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when there is no recycled view, and its child lookups are
		// cached in the holder so reused rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_fragment_recommend_item, parent, false);
			holder = new ViewHolder();
			holder.describe_one = (TextView) convertView.findViewById(R.id.describe_one);
			holder.describe_two = (TextView) convertView.findViewById(R.id.describe_two);
			holder.describe_date = (TextView) convertView.findViewById(R.id.describe_date);
			holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is final so the click listener captures this row's item. The listener is set
		// again on every bind, so a recycled view never keeps the previous item.
		final KnoInfo dataGridShowBean = dataGridShowBeans.get(position);
		convertView.setBackgroundResource(R.drawable.main_function_selector);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mFromtype is matched case-insensitively: "1", "2", "3" and "4" each open a
				// different screen with their own extras, and any other value makes the click do
				// nothing.
				if("1".equalsIgnoreCase(dataGridShowBean.mFromtype)){
					Intent intent = new Intent(context, KMKnoInfoDetailActivity.class);
					intent.putExtra("KnoId" , dataGridShowBean.mKnoId);
					context.startActivity(intent);
				}else if ("2".equalsIgnoreCase(dataGridShowBean.mFromtype)) {
					Intent intent = new Intent(context, BookDetailActivity.class);
					intent.putExtra("KnoId" , dataGridShowBean.mKnoId);
					intent.putExtra("metaId" , dataGridShowBean.METAID);
					intent.putExtra("title" ,dataGridShowBean.mKnoTitle);
					context.startActivity(intent);
				}else if("3".equalsIgnoreCase(dataGridShowBean.mFromtype)){
					//跳转到图谱详情
					Intent intent=new Intent(context,KMKnoMapDetailActivity.class);
    	       		intent.putExtra("mapid", dataGridShowBean.mKnoId);
	        		// The map screen gets URL as the image path when it is non-empty and IMGPATH
	        		// otherwise; for example, an empty URL sends IMGPATH.
	        		if(TextUtils.isEmpty(dataGridShowBean.URL)){
		        		intent.putExtra(context.getResources().getString(R.string.kcool_common_key_imagepath), dataGridShowBean.IMGPATH);
	        		}else{
		        		intent.putExtra(context.getResources().getString(R.string.kcool_common_key_imagepath), dataGridShowBean.URL);
	        		}
	        		intent.putExtra(context.getResources().getString(R.string.kcool_common_key_imagename), dataGridShowBean.mKnoTitle);
    	       		context.startActivity(intent);
				}else if("4".equalsIgnoreCase(dataGridShowBean.mFromtype)){
					Intent intent = new Intent(context, WPMsgDetailActivity.class);
					intent.putExtra("data_tag_item_id", dataGridShowBean.mKnoId);
					intent.putExtra("data_tag_discuss_name", dataGridShowBean.mKnoTitle);
					context.startActivity(intent);
				}
			}
		});
		holder.describe_one.setText(dataGridShowBean.mKnoTitle);
		holder.describe_two.setText(dataGridShowBean.subject);
		// The subject line is hidden when it is null or empty and made visible otherwise, because
		// a recycled row may still be hidden from an earlier item.
		if (TextUtils.isEmpty(dataGridShowBean.subject)) {
			holder.describe_two.setVisibility(View.GONE);
		} else {
			holder.describe_two.setVisibility(View.VISIBLE);
		}
		Log.d("devtag","dataGridShowBean.mknoImgPath="+dataGridShowBean.mknoImgPath);
		holder.describe_date.setText(ActivityUtil.parseIntervalDate(context,dataGridShowBean.mLastUpdateDate));
		// The row image always comes from IMGPATH, even though the map click prefers URL.
		ActivityUtil.setImageByUrlNotFillet(holder.image_view,dataGridShowBean.IMGPATH,R.drawable.kcool_file_download_error);
		return convertView;
	}
	

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		if (dataGridShowBeans == null || position < 0 || position >= dataGridShowBeans.size()) {
			return null;
		}
		return dataGridShowBeans.get(position);
	}

	@Override
	public int getCount() {
		return dataGridShowBeans == null ? 0 : dataGridShowBeans.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	/**
	 * Returns the held list itself, so changes the caller makes to it also change what the adapter
	 * shows.
	 */
	public List<KnoInfo> GetdataGridShowBeans() {
		return dataGridShowBeans;
	}
	/**
	 * The holder is static, so it keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public TextView describe_one;
		public TextView describe_two;
		public TextView describe_date;
		public ImageView image_view;
	}
}
