/*
 * Binds a list of KnoInfo books to rows showing title, author, subject and cover, and opens
 * BookDetailActivity with the row's ids and title when a row is tapped. Child views are looked up
 * once per inflated row and kept in a ViewHolder that recycled rows reuse. setData only swaps the
 * list, so the caller must call notifyDataSetChanged afterwards, as BookStoreMoreInfoListActivity
 * does.
 */
package com.welmerex.kcool.reading.bookshelf;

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
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookStore_Grid_data_adapter_new extends BaseAdapter {

	private Context context;
	private List<KnoInfo> dataGridShowBeans;

	public BookStore_Grid_data_adapter_new(Context context,
			List<KnoInfo> dataGridShowBeans) {

		this.context = context;
		this.dataGridShowBeans = dataGridShowBeans;
	}

	public void setData(List<KnoInfo> dataGridShowBeans) {
		this.dataGridShowBeans = dataGridShowBeans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_store_main_fragment_grid_item_new, parent,
					false);
			holder = new ViewHolder();
			holder.tv_Organization = (TextView) convertView
					.findViewById(R.id.tv_Organization);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.tv_Des = (TextView) convertView.findViewById(R.id.tv_Des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Indexes the list directly, relying on a non-null list and a position below getCount.
		// getCount reports 0 for a null list, so no rows are requested then.
		final KnoInfo dataGridShowBean = dataGridShowBeans.get(position);
		// 添加点击事件
		convertView.setBackgroundResource(R.drawable.gridview_item_selector);
		// A new listener is set on every bind so that a recycled row opens the book it now shows,
		// not the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("KnoId", dataGridShowBean.mKnoId);
				intent.putExtra("metaId", dataGridShowBean.METAID);
				intent.putExtra("title", dataGridShowBean.mKnoTitle);
				context.startActivity(intent);
			}
		});
		holder.tv_Organization.setText(dataGridShowBean.mKnoTitle);
		holder.tv_Name.setText(dataGridShowBean.mKnoCreaters);
		// The tag holds mAffixImgUrl, while the cover itself is loaded from mknoImgPath.
		holder.ivLogo.setTag(dataGridShowBean.mAffixImgUrl);
		// The text is cleared explicitly because a recycled row would otherwise keep the previous
		// book's subject.
		if (!TextUtils.isEmpty(dataGridShowBean.subject)) {
			holder.tv_Des.setText(dataGridShowBean.subject);
		} else {
			holder.tv_Des.setText("");
		}

		// A non-empty mknoImgPath is turned into a URL and loaded by ImageLoader. Otherwise a
		// local drawable is chosen from mAffixext, or kno_default when that is also empty.
		if (!TextUtils.isEmpty(dataGridShowBean.mknoImgPath)) {
			ImageLoader.getInstance().displayImage(
					ActivityUtil.getImageUrlByPath(dataGridShowBean.mknoImgPath),
					holder.ivLogo,ActivityUtil.options2);
		} else {
			// 显示默认图
			String extType = dataGridShowBean.mAffixext;
			if (!TextUtils.isEmpty(extType)) {
				ActivityUtil.displayFromDrawable(ActivityUtil
						.getFileExtFromKnoDetailId(extType, context),
						holder.ivLogo);
			} else {
				ActivityUtil.displayFromDrawable(R.drawable.kno_default,
						holder.ivLogo);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_Organization, tv_Name, tv_Des;
		ImageView ivLogo;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getView, this bounds-checks and returns null for a null list or an out-of-range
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
