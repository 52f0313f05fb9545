/*
 * Shows a list of maps two per row. getCount halves the list size and rounds up. getView works out
 * the pair of list indices for each row, and bindData fills each half or hides it. Tapping a
 * visible half opens the map detail screen with that map's id, full image path and name. The
 * adapter keeps the list passed to its constructor.
 */
package com.welmerex.kcool.homes;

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

class KnoMapsListAdapter extends BaseAdapter
{
	private Context context;
	private List<KnoMapInfo> mList = new ArrayList<KnoMapInfo>();

	KnoMapsListAdapter(Context context, List<KnoMapInfo> list)
	{
		this.context = context;
		mList = list;
	}

	@Override
	public int getCount()
	{
		// Rows are half the map count rounded up: 5 maps give 2 + 1 = 3 rows, 4 maps give 2, and
		// an empty list gives 0.
		return (mList.size() / 2 + mList.size() % 2);
	}

	@Override
	public Object getItem(int item)
	{
		// Takes a list index, not a row position; getView passes the indices it computes for each
		// half of a row.
		return mList.get(item);
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		// A new row view is inflated only when there is no recycled one; its child views are
		// cached in a Holder stored as the tag.
		if (convertView == null)
		{
			holder = new Holder();

			convertView = LayoutInflater.from(context).inflate(R.layout.new_map_list_item, null);
			holder.maps_one_layout = (LinearLayout) convertView.findViewById(R.id.maps_one_layout);
			holder.map_image_one = (ImageView) convertView.findViewById(R.id.map_image_one);
			holder.map_name_one = (TextView) convertView.findViewById(R.id.map_name_one);
			holder.maps_two_layout = (LinearLayout) convertView.findViewById(R.id.maps_two_layout);
			holder.map_image_two = (ImageView) convertView.findViewById(R.id.map_image_two);
			holder.map_name_two = (TextView) convertView.findViewById(R.id.map_name_two);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}


		// each row shows two maps: items position * 2 and position * 2 + 1
		int indexone = -1;
		int indextwo = -1;
		// Row 0 gets the same result as the general formula (0 and 1). Example with 5 maps at row
		// 2: indexone is 4, and 4 >= 5 fails, so indextwo stays -1 and the right half is hidden.
		if (position == 0)
		{
			indexone = 0;
			if (mList.size() > 1)
			{
				indextwo = position + 1;
			}
		}
		else
		{
			indexone = position * 2;
			if (((mList.size() - 1) >= (position * 2 + 1)))
			{
				indextwo = position * 2 + 1;
			}
		}

		// indexone is always within the list because getCount rounds up.
		KnoMapInfo mapOne = (KnoMapInfo) getItem(indexone);

		bindData(holder.maps_one_layout, holder.map_image_one, holder.map_name_one, mapOne);

		KnoMapInfo mapTwo;
		if (indextwo == -1)
		{
			mapTwo = null;
		}
		else
		{
			mapTwo = (KnoMapInfo) getItem(indextwo);
		}
		bindData(holder.maps_two_layout, holder.map_image_two, holder.map_name_two, mapTwo);

		return convertView;
	}

	private void bindData(LinearLayout layout, ImageView imageview, TextView textview, final KnoMapInfo mapInfo)
	{
		// INVISIBLE, unlike GONE, keeps the empty half's space in the row.
		if (mapInfo == null)
		{
			layout.setVisibility(View.INVISIBLE);
		}
		else
		{
			layout.setVisibility(View.VISIBLE);
			textview.setText(mapInfo.mMapName);

			ActivityUtil.setImageToUrl(imageview, mapInfo.mMapFileCondensePath, R.drawable.item_img_default);

			// The listener is set on every bind so a recycled row opens the map it now shows.
			layout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, KMKnoMapDetailActivity.class);
					intent.putExtra("mapid", mapInfo.mMapID);
					// The extra keys come from string resources, so the detail screen must read
					// them with the same keys.
					intent.putExtra(context.getString(R.string.kcool_common_key_imagepath), mapInfo.mMapFilePath);
					intent.putExtra(context.getString(R.string.kcool_common_key_imagename), mapInfo.mMapName);
					context.startActivity(intent);
				}
			});
		}

	}

	/**
	 * Caches the six child views so findViewById runs only when a row is inflated.
	 */
	class Holder
	{
		LinearLayout maps_one_layout;
		ImageView map_image_one;
		TextView map_name_one;
		LinearLayout maps_two_layout;
		ImageView map_image_two;
		TextView map_name_two;

	}

}
