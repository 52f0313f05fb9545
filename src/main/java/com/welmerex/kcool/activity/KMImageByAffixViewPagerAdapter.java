/*
 * Pager adapter that shows one zoomable image per document page, inflating every page view up
 * front and filling images from a local cache or by HTTP download. Pages are cached as files named
 * from the attachment id and the 1-based page number. A missing file triggers doRequest, whose
 * in-flight registry in HttpConfig stops the same URL from being fetched twice at once. Responses
 * return to mHandler, which recovers the page number from the returned file path and puts the
 * image into that page's view. The adapter is its own page-selection listener: each selection runs
 * loadImage, and the host activity's loading popup is shown and hidden around downloads.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpConfig;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetImageByAffixIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetImageByAffixIdEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

/***
 * 文档图片详情分页<br>
 */
public class KMImageByAffixViewPagerAdapter extends PagerAdapter
		implements KMGetImageByAffixIdActivity.onSelectPagerListener {
	/**
	 * One view per page, with index = page - 1; all are created in the constructor, so
	 * instantiateItem only attaches them.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Set to this in the constructor so the host can register the adapter for page selections.
	 */
	public KMGetImageByAffixIdActivity.onSelectPagerListener ospi = null;
	private static final String IMAGE_SUFFIX = ".JPG.icache";
	private static final String IMAGE_JANE = "_";
	/**
	 * Path prefix ending in "_"; mosaicPath appends the page number and IMAGE_SUFFIX.
	 */
	private String imagePath = "";
	private int count = 0;
	private String mAffixId;
	/**
	 * Ensures that only the first instantiateItem call fills page 1 and prefetches page 2.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Receives download results on the main thread and hides the host's loading popup in every
	 * outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_IMAGEBYAFFIXID_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetImageByAffixIdEvent) {
					RspGetImageByAffixIdEvent rspEvt = (RspGetImageByAffixIdEvent) msg.obj;
					if (rspEvt != null && rspEvt.isValidResult() && rspEvt.isSuccess()) {
						// Clearing the URL from the in-flight registry lets the same page be
						// downloaded again later.
						HttpConfig.removeHttp(rspEvt.getEventUrl());
						String ImgPath = rspEvt.getAbsolutePath();
						// The page number is the text between the first "_" and the first "." of
						// the whole path: "<dir>abc_3.JPG.icache" gives 3, so the view at index 2
						// is filled. This holds only when neither character appears earlier in the
						// path.
						int PAGEINDEX = 0;
						if (!TextUtils.isEmpty(ImgPath)) {
							if (ImgPath.contains(IMAGE_JANE)) {
								PAGEINDEX = Integer.valueOf(ImgPath.substring(
										ImgPath.indexOf(IMAGE_JANE) + IMAGE_JANE.length(), ImgPath.indexOf(".")));
							}
							// The page's loading indicator is hidden before its bitmap is shown.
							mViews.get(PAGEINDEX - 1).findViewById(R.id.loading).setVisibility(View.GONE);
							ZoomImageView tempIv = (ZoomImageView) mViews.get(PAGEINDEX - 1).findViewById(
									R.id.zoom_image_view);
							Bitmap bitmap = ActivityUtil.getBitmap(ImgPath);
							tempIv.setImageBitmap(bitmap);
							preitmap = bitmap;
							((KMGetImageByAffixIdActivity) mContext).hiddenLoadProgressBar();
						}
					} else {
						((KMGetImageByAffixIdActivity) mContext).hiddenLoadProgressBar();
						// Reached when the response is invalid or unsuccessful; the view keeps
						// whatever it showed before.
						Toast.makeText(mContext, "接口通信异常", Toast.LENGTH_LONG).show();
					}
				} else {
					((KMGetImageByAffixIdActivity) mContext).hiddenLoadProgressBar();
					Toast.makeText(mContext, R.string.kcool_get_data_error, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	Bitmap preitmap = null;

	/**
	 * Inflates count page views at once and fixes the file prefix; an affix id "abc" gives a
	 * prefix ending in "abc_".
	 */
	public KMImageByAffixViewPagerAdapter(Context context, int count, String affixId) {
		this.mContext = context;
		ospi = this;
		inflater = LayoutInflater.from(mContext);
		this.mAffixId = affixId;
		imagePath = Global.External_Storage_Directory_FilePath + mAffixId + IMAGE_JANE;
		for (int i = 0; i < count; i++) {
			mViews.add(inflater.inflate(R.layout.kcool_layout_activity_zoomimage, null));
		}
		this.count = count;
	}

	public ArrayList<View> getmViews() {
		return mViews;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every item as changed on notifyDataSetChanged
		// and instantiate it again.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(mViews.get(position));
		View view = mViews.get(position);
		// The first attach shows page 1 from the cache path regardless of position. With more than
		// one page, it then prefetches page position + 2: a missing file is requested, and a
		// cached one is decoded into the next view.
		if (isFirstEnter == true) {
			view.findViewById(R.id.loading).setVisibility(View.GONE);
			ZoomImageView tempIv = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
			Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(1));
			tempIv.setImageBitmap(bitmap);
			preitmap = bitmap;
			if (count > 1) {
				if (isImageExists(position + 2)) {
					ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId, position + 2);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv1 = (ZoomImageView) mViews.get(position + 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap1 = ActivityUtil.getBitmap(mosaicPath(position + 2));
					tempIv1.setImageBitmap(bitmap1);
				}
			}
			isFirstEnter = false;
		}
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void setOnSelectPager(int position) {
		// Every selection goes through loadImage with the 0-based position.
		loadImage(position);
	}

	// Returns true when the cached image file is missing
	private boolean isImageExists(int position) {
		File file = new File(mosaicPath(position));
		return !file.exists();
	}

	/**
	 * Builds prefix + page + IMAGE_SUFFIX, with the page number 1-based.
	 */
	private String mosaicPath(int position) {
		StringBuffer sb = new StringBuffer(3);
		sb.append(imagePath).append(position).append(IMAGE_SUFFIX);
		return sb.toString();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@SuppressLint("NewApi")
	public void loadImage(int position) {
		// All pages are released first, then only the selected page and its neighbours are filled
		// again.
		recycleAll();
		// The selected page number is position + 1: a cached file is decoded at once, otherwise it
		// is requested and the host's popup stays up until mHandler hides it.
		if (!isImageExists(position + 1)) {
			ZoomImageView tempIv = (ZoomImageView) mViews.get(position).findViewById(R.id.zoom_image_view);
			Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position + 1));
			tempIv.setImageBitmap(bitmap);
			preitmap = bitmap;
		} else {
			ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId, position + 1);
			doRequest(reqEvt);
			((KMGetImageByAffixIdActivity) mContext).showLoadProgressBar();
		}
		// Neighbour prefetch runs only with a network: the first page loads page 2, the last loads
		// the page numbered position (the one before it), and any other page loads both. For
		// example, position 2 of 5 prefetches pages 4 and 2.
		if (position == 0) {
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				if (isImageExists(position + 2)) {
					ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId, position + 2);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position + 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position + 2));
					tempIv.setImageBitmap(bitmap);
				}
			}
		} else if (count - 1 == position) {
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				if (isImageExists(position)) {
					ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId, position);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position - 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position));
					tempIv.setImageBitmap(bitmap);
				}
			}
		} else {
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				if (isImageExists(position + 2)) {
					ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId, position + 2);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position + 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position + 2));
					tempIv.setImageBitmap(bitmap);
				}
				if (isImageExists(position)) {
					ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId, position);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position - 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position));
					tempIv.setImageBitmap(bitmap);
				}
			}
		}
	}

	public void recycleAll() {
		// Calls recycle on every page's ZoomImageView; the host also calls this from its back
		// button.
		for (int i = 0; i < count; i++) {
			ZoomImageView tempIv = (ZoomImageView) mViews.get(i).findViewById(R.id.zoom_image_view);
			if (tempIv != null) {
				tempIv.recycle();
			}
		}
	}

	public void doRequest(ReqGetImageByAffixIdEvent reqEvt) {
		// A non-empty registry entry means this URL is already being fetched, so no second thread
		// starts; the entry is added once the thread starts and is removed by mHandler on a
		// successful response.
		String exists = HttpConfig.getHttp(reqEvt.getEventUrl());
		if (exists == null || "".equals(exists)) {
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
			HttpConfig.putHttp(reqEvt.getEventUrl());
		}
	}
}
