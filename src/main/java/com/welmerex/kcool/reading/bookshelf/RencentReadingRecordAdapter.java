/*
 * Fills a grid with recently read books, one KnoInfo per cell showing the title, creators, subject
 * and a cover. The cover comes from the image path through ImageLoader when one is set. Otherwise
 * it is an icon chosen from the file extension, or kno_default when there is no extension. Cells
 * are recycled through a ViewHolder kept in the view tag. getItemViewType sorts items into two
 * types by whether the book's .cebx file exists on disk.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 最近阅读适配器(Grid)
 * 
 */
public class RencentReadingRecordAdapter extends BaseAdapter {

	/** 界面展示list */
	private List<KnoInfo> dataGridShowBeans;
	/** Context 信息 */
	private Context context;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param dataGridShowBeans
	 */
	public RencentReadingRecordAdapter(Context context,
			List<KnoInfo> dataGridShowBeans) {
		this.context = context;
		this.dataGridShowBeans = dataGridShowBeans;
	}

	/**
	 * set data for list
	 * 
	 * @param dataGridShowBeans
	 */
	public void setData(List<KnoInfo> dataGridShowBeans) {
		// Replaces the list by reference without notifying, so the caller must call
		// notifyDataSetChanged afterwards.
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
		// The list is read without a null check; this holds because getCount reports 0 for a null
		// list, so no cell is requested then.
		KnoInfo dataGridShowBean = dataGridShowBeans.get(position);
		convertView.setBackgroundResource(R.drawable.gridview_item_selector);
		holder.tv_Organization.setText(dataGridShowBean.mKnoTitle);
		holder.tv_Name.setText(dataGridShowBean.mKnoCreaters);
		holder.ivLogo.setTag(dataGridShowBean.mAffixImgUrl);
		Log.d("RecentReading", "dataGridShowBean.subject=" + dataGridShowBean.subject);
		// An empty subject clears the text, so a recycled cell doesn't keep the previous book's
		// description.
		if(!TextUtils.isEmpty(dataGridShowBean.subject)){
			holder.tv_Des.setText(dataGridShowBean.subject);
		} else {
			holder.tv_Des.setText("");
		}
		// Every branch sets an image, so a reused cell never keeps the previous book's cover.
		if (!TextUtils.isEmpty(dataGridShowBean.mknoImgPath)) {
			ImageLoader.getInstance().displayImage(
					ActivityUtil.getImageUrlByPath(dataGridShowBean.mknoImgPath),
					holder.ivLogo, ActivityUtil.options2);
		}else{
			String extType = dataGridShowBean.mAffixext;
			if (!TextUtils.isEmpty(extType)) {
				ActivityUtil.displayFromDrawable(
						ActivityUtil.getFileExtFromKnoDetailId(extType, context),
						holder.ivLogo);
			} else {
				ActivityUtil.displayFromDrawable(R.drawable.kno_default,
						holder.ivLogo);
			}
		}

		return convertView;
	}
	
	private static class ViewHolder {
		// 标题
		TextView tv_Organization;
		// 作者
		TextView tv_Name;
		// 封面图片
		ImageView ivLogo;
		// 描述
		TextView tv_Des;

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 when the file PathUtil.bookDir gives for METAID and METAID + ".cebx" exists,
		// and 1 otherwise. For METAID "42" the file checked is bookDir("42", "42.cebx"). The check
		// touches the file system on every call, and its results must stay within the two types
		// declared by getViewTypeCount.
		String bookId = dataGridShowBeans.get(position).METAID;
		File f = PathUtil.bookDir(bookId, bookId + ".cebx");
		if(f.exists())
		{
			return 0;
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if ((dataGridShowBeans != null) && (position >= 0)
				&& (position < dataGridShowBeans.size())) {
			return dataGridShowBeans.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return (null == dataGridShowBeans) ? 0 : dataGridShowBeans.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<KnoInfo> GetdataGridShowBeans() {
		return dataGridShowBeans;
	}

}
