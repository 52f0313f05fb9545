/*
 * Binds a list of KnoInfo items to grid cells that show a title, the creators and an image, and
 * opens KMKnoInfoDetailActivity with the item's mKnoId when a cell is tapped. getView inflates the
 * cell layout once per recycled view and caches the child views in a ViewHolder kept as the view's
 * tag. setData swaps the whole backing list, which getCount, getItem and getView all read.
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
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Grid_data_adapter_new extends BaseAdapter {
	private List<KnoInfo> dataGridShowBeans;
	private Context context;

	public Grid_data_adapter_new(Context context,
			List<KnoInfo> dataGridShowBeans) {
		this.context = context;
		this.dataGridShowBeans = dataGridShowBeans;
	}

	/**
	 * Only replaces the reference and does not call notifyDataSetChanged, so the grid shows the
	 * new list only once that is called.
	 */
	public void setData(List<KnoInfo> dataGridShowBeans) {

		this.dataGridShowBeans = dataGridShowBeans;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means no recycled cell is available, so the layout is inflated and
		// its views are looked up once; a recycled cell reuses the holder from its tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_fragment_grid_item_new, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_Organization = (TextView) convertView
					.findViewById(R.id.tv_Organization);
			viewHolder.ivLogo = (ImageView) convertView
					.findViewById(R.id.ivLogo);
			viewHolder.tv_Name = (TextView) convertView
					.findViewById(R.id.tv_Name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The list is read with no bounds check, so position must be below getCount().
		final KnoInfo dataGridShowBean = dataGridShowBeans.get(position);
		convertView.setBackgroundResource(R.drawable.gridview_item_selector);
		// A new listener is set on every bind so that a recycled cell opens the item it now shows,
		// not the item it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, KMKnoInfoDetailActivity.class);
		        intent.putExtra("KnoId", dataGridShowBean.mKnoId);
				context.startActivity(intent);
			}
		});

		viewHolder.tv_Organization.setText(dataGridShowBean.mKnoTitle);
		viewHolder.tv_Name.setText(dataGridShowBean.mKnoCreaters);
		viewHolder.ivLogo.setTag(dataGridShowBean.mAffixImgUrl);
		// The icon is chosen in this order: the attachment image loaded from its URL, then an icon
		// derived from the extension mAffixext, then kno_default. For example, an item with an
		// empty mAffixImgUrl and a non-empty mAffixext gets the extension icon.
		if (!TextUtils.isEmpty(dataGridShowBean.mAffixImgUrl)) {
			ImageLoader.getInstance()
					.displayImage(ActivityUtil.getImageUrlByPath(dataGridShowBean.mAffixImgUrl),
							viewHolder.ivLogo, ActivityUtil.options2);
		} else {
			String extType = dataGridShowBean.mAffixext;
			if (!TextUtils.isEmpty(extType)) {
			    int draw=ActivityUtil.getFileExtFromKnoDetailId(extType, context);
			    ActivityUtil.displayFromDrawable(draw, viewHolder.ivLogo);
			} else {
			    ActivityUtil.displayFromDrawable(R.drawable.kno_default, viewHolder.ivLogo);
			}
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// A null list, or an index outside 0..size-1, returns null instead of throwing.
		return dataGridShowBeans != null && position >= 0
				&& position < dataGridShowBeans.size() ? dataGridShowBeans.get(position)
				: null;
	}

	@Override
	public int getCount() {
		return dataGridShowBeans == null ? 0 : dataGridShowBeans.size();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when setData changes the list.
		return position;
	}

	public List<KnoInfo> GetdataGridShowBeans() {
		return dataGridShowBeans;
	}

	private static class ViewHolder {
		ImageView ivLogo;
		TextView tv_Organization;
		TextView tv_Name;
	}

}
