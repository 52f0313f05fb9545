/*
 * Binds DisInfo rows into a timeline, grouping neighbours that share mCreatedDate1. The first row
 * of a group shows the time header, a bold title and the large image; later rows in the group show
 * a compact title with the second image. The list is the caller's own instance, and every
 * notifyDataSetChanged sorts it in place by mCreatedDate before the redraw. Tapping a row opens
 * WPMsgDetailActivity with the row's name and id and the discussion id.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WPMsgListAdapter extends BaseAdapter {
	private ArrayList<DisInfo> mDiscussInfos;
	private Context mContext;
	private Handler mHandler;
	private String disId;

	/**
	 * Keeps a reference to the list rather than a copy, so rows the activity adds to its own list
	 * appear here after a notify; null becomes an empty list.
	 */
	public void setmDiscussInfos(ArrayList<DisInfo> list) {
		if (list != null) {
			mDiscussInfos = list;
		} else {
			mDiscussInfos = new ArrayList<DisInfo>();
		}
	}

	@SuppressLint("HandlerLeak")
	public WPMsgListAdapter(Context me, ArrayList<DisInfo> mDiscussInfos2,
			Handler handler, String id) {
		mContext = me;
		setmDiscussInfos(mDiscussInfos2);
		mHandler = handler;
		disId = id;
	}

	@Override
	public int getCount() {
		return mDiscussInfos == null ? 0 : mDiscussInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDiscussInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(mContext)
					.inflate(
							R.layout.kcool_layout_activity_public_cooperation_list_inner_item1,
							null);

			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.mTime = (TextView) convertView.findViewById(R.id.time_text);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.title_text);

			holder.mImage2 = (ImageView) convertView
					.findViewById(R.id.iv_image2);
			holder.mTitle2 = (TextView) convertView
					.findViewById(R.id.title_text2);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The large image is the screen width minus 48dp wide and half that high. For example, a
		// 1080px screen at density 3 gives 1080 − 144 = 936 by 468.
		int width = ActivityUtil.getScreenWidth(mContext);
		int defWidth=ActivityUtil.dip2px(mContext, 48);
		ViewGroup.LayoutParams ps = holder.mImage.getLayoutParams();
		ps.width = width - defWidth;
		ps.height = (width - defWidth) / 2;
		holder.mImage.setLayoutParams(ps);

		final DisInfo item = mDiscussInfos.get(position);

		int list_size = mDiscussInfos.size();

		// A row dated the same as the row before it continues a group, so its header block is
		// hidden and only the compact layout shows.
		if (position > 0 && item.mCreatedDate1.equals(mDiscussInfos.get(position - 1).mCreatedDate1)) {
			holder.mTime.setVisibility(View.GONE);
			convertView.findViewById(R.id.top_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.secend_layout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.iv_top_tag).setVisibility(View.GONE);
			holder.mTitle2.setText(item.mName);
		} else {
			try {
				holder.mTime.setText(Util.getTimeStringToYesterDay(item.mCreatedDate1));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.mTime.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.secend_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_top_tag).setVisibility(View.VISIBLE);
			// The bottom tag is reset here, and the check below decides its final state.
			convertView.findViewById(R.id.iv_bottom_tag).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			holder.mTitle.setText(item.mName);
			holder.mTitle.getPaint().setFakeBoldText(true); // 设置字体加粗
		}
		// The last row of a group, or of the whole list, shows the bottom tag in place of the
		// connecting line.
		if((position < list_size -1 && !item.mCreatedDate1.equals(mDiscussInfos.get(position+1).mCreatedDate1)) || position == list_size - 1) {
			convertView.findViewById(R.id.iv_bottom_tag).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.iv_line).setVisibility(View.GONE);
		}else {
			convertView.findViewById(R.id.iv_bottom_tag).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
		}

		final int index = position;
		// The listener reads the list at click time through the captured index, so it opens
		// whatever row then sits at that position.
		convertView.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,WPMsgDetailActivity.class);
				intent.putExtra("data_tag_discuss_name", mDiscussInfos.get(index).mName);
				intent.putExtra("data_tag_item_id", mDiscussInfos.get(index).mID);
				intent.putExtra("data_tag_discuss_id",disId);
				mContext.startActivity(intent);
			}
		});
		
		// The image goes into whichever layout is visible: the large image for a group's first
		// row, the small one otherwise.
		if (convertView.findViewById(R.id.top_layout).getVisibility()!= View.VISIBLE) {
			ActivityUtil.setImageByUrl(holder.mImage2, item.mDisImgPath,
					R.drawable.item_img_default);
		}else {
			setImageByUrl(holder.mImage, item.mDisImgPath,
					R.drawable.item_img_default);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView mImage;
		private ImageView mImage2;
		private TextView mTime;
		private TextView mTitle;
		
		private TextView mTitle2;
	}

	/**
	 * The default drawable is shown for an empty path, on failure and while loading; the image is
	 * cached in memory and on disk.
	 */
	public static void setImageByUrl(ImageView imageView, String path,
			int defImageID) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defImageID).showImageOnFail(defImageID)
				.showStubImage(defImageID).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(
				ActivityUtil.getImageUrlByPath(path), imageView, options);
	}

	@Override
	public void notifyDataSetChanged() {
		sordDiscussInfo();
		super.notifyDataSetChanged();
	}

	/**
	 * Compares each pair and swaps when the earlier slot holds the later time, giving ascending
	 * order. This is quadratic and not stable, and it parses both dates again on every comparison.
	 */
	private void sordDiscussInfo() {
		int len = mDiscussInfos.size();
		for (int i = 0; i < len - 1; i++) {
			for (int j = i + 1; j < len; j++) {
				long dateTime1 = parseDate(mDiscussInfos.get(i).mCreatedDate);
				long dateTime2 = parseDate(mDiscussInfos.get(j).mCreatedDate);
				if (dateTime1 > dateTime2) {
					DisInfo tmpDisInfo = mDiscussInfos.get(i);
					mDiscussInfos.set(i, mDiscussInfos.get(j));
					mDiscussInfos.set(j, tmpDisInfo);
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private long parseDate(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = 0l;
		try {
			Date d = sdf.parse(dateStr);
			l = d.getTime();
		} catch (ParseException e) {
		}
		return l;
	}
}
