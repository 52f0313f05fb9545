/*
 * Shows map entries two per row: the row count is half the item count rounded up, and getView maps
 * row n to items 2n and 2n+1. bindData fills each cell, hides a cell with no item, and on tap
 * opens the detail screen with the map's id, file path and name. Rows are reused through the
 * Holder kept in the view tag.
 */
package com.welmerex.kcoo.homes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoMapDetailActivity;
import com.welmerex.kcool.model.KnoMapInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识图谱列表adapter，每行显示两个知识图谱
 */
class KnoMapsListAdapter extends BaseAdapter {
	private Context context;
	private List<KnoMapInfo> mList = new ArrayList<KnoMapInfo>();

	KnoMapsListAdapter(Context context, List<KnoMapInfo> list) {
		this.context = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// Half the item count rounded up: 5 items give 2 + 1 = 3 rows, 4 items give 2.
		return mList.size() / 2 + mList.size() % 2;
	}

	@Override
	public Object getItem(int position) {

		// Takes an index into the item list, not a row position; getView passes the indexes it
		// computes for each cell.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_map_list_item, null);
			// 第一个知识图谱节点
			holder.maps_one_layout = (LinearLayout) convertView
					.findViewById(R.id.maps_one_layout);
			holder.map_image_one = (ImageView) convertView
					.findViewById(R.id.map_image_one);
			holder.map_name_one = (TextView) convertView
					.findViewById(R.id.map_name_one);
			// 第二个知识图谱节点
			holder.maps_two_layout = (LinearLayout) convertView
					.findViewById(R.id.maps_two_layout);
			holder.map_image_two = (ImageView) convertView
					.findViewById(R.id.map_image_two);
			holder.map_name_two = (TextView) convertView
					.findViewById(R.id.map_name_two);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		int one_position = -1;
		int two_position = -1;

		// Row 0 gets the same result as the general formula: items 0 and 1, or only item 0 when
		// the list has one entry.
		if (position == 0) {// 第一行
			one_position = 0;
			if (mList.size() > 1) {
				two_position = position + 1;
			} else {
				two_position = -1;
			}
		} else {
			one_position = position * 2;
			// The second cell exists only if index 2n+1 is in range: with 5 items, row 2 has one =
			// 4 and 4 >= 5 fails, so two stays -1 and that cell is hidden.
			if ((mList.size() - 1) >= (position * 2 + 1)) {
				two_position = position * 2 + 1;
			} else {
				two_position = -1;
			}
		}

		KnoMapInfo map_one = (KnoMapInfo) getItem(one_position);
		bindData(holder.maps_one_layout, holder.map_image_one,
				holder.map_name_one, map_one);
		KnoMapInfo map_two = null;
		if (two_position == -1) {
			map_two = null;
		} else {
			map_two = (KnoMapInfo) getItem(two_position);
		}
		bindData(holder.maps_two_layout, holder.map_image_two,
				holder.map_name_two, map_two);

		return convertView;
	}

	private void bindData(LinearLayout layout, ImageView imageview,
			TextView textview, final KnoMapInfo mapInfo) {
		if (null == mapInfo) {
			// INVISIBLE keeps the cell's space, so a lone last item stays in the left half.
			layout.setVisibility(View.INVISIBLE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		textview.setText(mapInfo.mMapName);
		// 设置封面图片
		ActivityUtil.setImageToUrl(imageview, mapInfo.mMapFileCondensePath,
				R.drawable.item_img_default);
		// The listener is set on every bind, because a recycled cell still holds the previous
		// map's listener.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						KMKnoMapDetailActivity.class);
				intent.putExtra("mapid", mapInfo.mMapID);
				// 图片路径需要传到详情展示知识图谱
				intent.putExtra(
						context.getString(R.string.kcool_common_key_imagepath),
						mapInfo.mMapFilePath);
				// 需要把图片name传到知识图谱详情activity页面
				intent.putExtra(
						context.getString(R.string.kcool_common_key_imagename),
						mapInfo.mMapName);
				context.startActivity(intent);
			}
		});
	}

	class Holder {
		LinearLayout maps_one_layout;
		ImageView map_image_one;
		TextView map_name_one;
		LinearLayout maps_two_layout;
		ImageView map_image_two;
		TextView map_name_two;

	}

}
