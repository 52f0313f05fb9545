/*
 * Binds KnoInfo books to grid cells showing title, author and cover, and opens BookDetailActivity
 * with the book's ids and title when a cell is tapped. Each cover is sized to width w and height
 * 1.3 times w. Child views are found once when a cell is inflated and kept in a ViewHolder for
 * recycled cells. setData only swaps the list, so the caller must notify the adapter to redraw.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Grid_data_adapterNew extends BaseAdapter {
	/**
	 * Cover width in pixels. It stays 0 until setW is called, which gives covers zero width and
	 * height.
	 */
	private int w = 0;
	private Context context;
	private List<KnoInfo> dataGridShowBeans;

	public Grid_data_adapterNew(Context context,
			List<KnoInfo> dataGridShowBeans) {
		this.context = context;
		this.dataGridShowBeans = dataGridShowBeans;

	}

	public void setData(List<KnoInfo> dataGridShowBeans) {
		this.dataGridShowBeans = dataGridShowBeans;
	}

	/**
	 * Must be called before the grid creates its cells. The size is applied only when a cell is
	 * inflated, so cells that already exist keep their old size.
	 */
	public void setW(int w) {
		this.w = w;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_main_fragment_grid_item, parent, false);
			holder = new ViewHolder();
			holder.tv_Organization = (TextView) convertView
					.findViewById(R.id.tv_Organization);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.lll=(RelativeLayout) convertView.findViewById(R.id.ll);
			// Height is w times 1.3 truncated to int. For example, w = 200 gives 260, and w = 101
			// gives 131 (from 131.3).
			ViewGroup.LayoutParams params = holder.ivLogo.getLayoutParams();
			params.width=w;
			params.height =(int) (w*1.3);
			Log.i("width/height", "width:"+params.width+",height:"+params.height);
			holder.ivLogo
					.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final KnoInfo dataGridShowBean = dataGridShowBeans.get(position);
		convertView.setBackgroundResource(R.drawable.gridview_item_selector);
		// 添加点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("KnoId", dataGridShowBean.mKnoId);
				intent.putExtra("metaId", dataGridShowBean.METAID);
				Log.i("metaid", dataGridShowBean.METAID+"");
				intent.putExtra("title", dataGridShowBean.mKnoTitle);
				context.startActivity(intent);
			}
		});
		holder.tv_Organization.setText(dataGridShowBean.mKnoTitle);
		holder.tv_Name.setText(dataGridShowBean.mKnoCreaters);
		// The tag here is mknoImgPath, the same path the cover is loaded from.
		holder.ivLogo.setTag(dataGridShowBean.mknoImgPath);
		// A non-empty mknoImgPath is loaded through ImageLoader. Otherwise a drawable is chosen
		// from mAffixext, falling back to default_ebook when that is also empty.
		if (!TextUtils.isEmpty(dataGridShowBean.mknoImgPath)) {
			ImageLoader.getInstance().displayImage(
					ActivityUtil.getImageUrlByPath(dataGridShowBean.mknoImgPath),
					holder.ivLogo,ActivityUtil.options2);
			Log.i("path", "path:"+ActivityUtil.getImageUrlByPath(dataGridShowBean.mknoImgPath));
		} else {
			// 显示默认图
			String extType = dataGridShowBean.mAffixext;
			if (!TextUtils.isEmpty(extType)) {
				ActivityUtil.displayFromDrawable(ActivityUtil
						.getFileExtFromKnoDetailId(extType, context),
						holder.ivLogo);
			} else {
				ActivityUtil.displayFromDrawable(R.drawable.default_ebook,
						holder.ivLogo);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout lll;
		TextView tv_Organization, tv_Name;
		ImageView ivLogo;
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checked, unlike getView: returns null for a null list or an out-of-range
		// position.
		if (dataGridShowBeans != null && position >= 0
				&& position < dataGridShowBeans.size()) {
			return dataGridShowBeans.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return dataGridShowBeans == null ? 0 : dataGridShowBeans.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<KnoInfo> GetdataGridShowBeans() {
		return dataGridShowBeans;
	}

}
