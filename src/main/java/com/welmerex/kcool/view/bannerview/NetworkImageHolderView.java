/*
 * Banner page holder that creates a stretched ImageView and loads a KnoInfo image into it through
 * ActivityUtil, with an error drawable as fallback.
 */
package com.welmerex.kcool.view.bannerview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;

/**
 * 轮播图的一页：显示知识的网络图片
 */
public class NetworkImageHolderView implements CBViewHolderCreator.Holder<KnoInfo> {

	private ImageView mImageView;

	@Override
	public View createView(Context context) {
		// The holder keeps the view it created, so UpdateUI must run after createView on the same
		// holder.
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return mImageView;
	}

	@Override
	public void UpdateUI(Context context, int position, KnoInfo data) {
		// 首页数据的图片在 IMGPATH，电子书首页的在 mknoImgPath
		ActivityUtil.setImageByUrlNotFillet(mImageView, data.IMGPATH != null ? data.IMGPATH : data.mknoImgPath,
				R.drawable.kcool_file_download_error);
	}
}
