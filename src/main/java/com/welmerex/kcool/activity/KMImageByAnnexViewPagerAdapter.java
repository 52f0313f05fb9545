/*
 * Shows the pages of an annex as zoomable images in a ViewPager, loading each page from a file
 * cache on external storage or fetching it over HTTP. The constructor inflates one view per page
 * up front. When a page is selected, loadImage frees every page's bitmap, then fills the selected
 * page and its neighbours either from the cache or by starting a request through doRequest.
 * Responses come back to mHandler, which reads the page number from the saved file's path and puts
 * the bitmap into the matching view. The context must be a KMGetImageByAnnexIdActivity, because
 * the handler and loadImage cast it to call that activity's progress-bar methods.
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
import com.welmerex.kcool.http.event.ReqGetImageByAnnexIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetImageByAnnexIdEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the page-selection listener itself, so selecting a page goes straight into loadImage.
 */
public class KMImageByAnnexViewPagerAdapter extends PagerAdapter implements KMGetImageByAnnexIdActivity.onSelectPagerListener {

	private Context mContext;
	/**
	 * Set to this by the constructor, so any caller holding ospi reaches setOnSelectPager on this
	 * adapter.
	 */
	public KMGetImageByAnnexIdActivity.onSelectPagerListener ospi;
	private LayoutInflater inflater;
	/**
	 * Holds one view per page, created once and reused; the view at index i shows cached file
	 * number i + 1.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	private String mAffixId;
	/**
	 * Filled in by the constructor as storage directory + annex id + "_", the shared prefix of
	 * every page's cache file.
	 */
	private String imagePath = "";
	private static final String IMAGE_SUFFIX = ".JPG.icache";//只针对于JPG的图片
	private static final String IMAGE_JANE = "_";
	private int count;
	/**
	 * Makes instantiateItem preload the first pages only on its first call.
	 */
	private boolean isFirstEnter = true;

	/**
	 * Requests run on HttpThread and report back here as a message whose obj is the response
	 * event; a Handler built without a Looper runs on the thread that created the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == ReqKCoolEvent.REQ_GET_IMAGEBYANNEXID_EVENT) {
				if (msg.obj != null && msg.obj instanceof RspGetImageByAnnexIdEvent) {
					RspGetImageByAnnexIdEvent rspEvt = (RspGetImageByAnnexIdEvent) msg.obj;
					if (rspEvt != null && rspEvt.isValidResult() && rspEvt.isSuccess()) {

						// Clears the in-flight entry that doRequest registered, so the same URL
						// can be requested again.
						HttpConfig.removeHttp(rspEvt.getEventUrl());

						String ImgPath = rspEvt.getAbsolutePath();
						int PAGEINDEX = 0;

						if (!TextUtils.isEmpty(ImgPath)) {

							if (ImgPath.contains(IMAGE_JANE)) {
								// Takes the text between the first "_" and the first "." in the
								// path, e.g. "..._3.JPG.icache" gives page 3, shown in view index
								// 2.
								PAGEINDEX = Integer.valueOf(ImgPath.substring(ImgPath.indexOf(IMAGE_JANE) + 1,
										ImgPath.indexOf(".")));
							}

							mViews.get(PAGEINDEX - 1).findViewById(R.id.loading).setVisibility(View.GONE);
							ZoomImageView tempIv = (ZoomImageView) mViews.get(PAGEINDEX - 1).findViewById(
									R.id.zoom_image_view);
							Bitmap bitmap = ActivityUtil.getBitmap(ImgPath);
							tempIv.setImageBitmap(bitmap);

							// Keeps the last bitmap assigned; the shown code only ever writes this
							// field.
							preitmap = bitmap;
							((KMGetImageByAnnexIdActivity) mContext).hiddenLoadProgressBar();
						}
					} else {
						((KMGetImageByAnnexIdActivity) mContext).hiddenLoadProgressBar();
						// Covers a response that arrived but is invalid or unsuccessful; the
						// branch below covers a message without a response event.
						Toast.makeText(mContext, "接口通信异常", Toast.LENGTH_LONG).show();
					}
				} else {
					((KMGetImageByAnnexIdActivity) mContext).hiddenLoadProgressBar();
					Toast.makeText(mContext, R.string.kcool_get_data_error, Toast.LENGTH_LONG).show();
				}
			}
		}

	};

	public ArrayList<View> getmViews() {
		return mViews;
	}

	/**
	 * Returning POSITION_NONE makes ViewPager treat every item as removed, so notifyDataSetChanged
	 * rebuilds the pages.
	 */
	public int getItemPosition(Object object) {
		// 有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，表示数据没变化不用更新
		return POSITION_NONE;
	}

	/**
	 * Inflates all count page views right away; nothing is added or removed later.
	 */
	public KMImageByAnnexViewPagerAdapter(Context mContext, int count, String mAffixId) {
		super();
		this.mContext = mContext;
		this.ospi = this;
		this.inflater = LayoutInflater.from(mContext);
		this.mAffixId = mAffixId;
		this.imagePath = Global.External_Storage_Directory_FilePath + mAffixId + IMAGE_JANE;

		for (int i = 0; i < count; i++) {
			View view = inflater.inflate(R.layout.kcool_layout_activity_zoomimage, null);
			mViews.add(view);
		}
		this.count = count;
	}

	/**
	 * On the first call only, puts cached page 1 into the instantiated view and prepares page 2,
	 * either by loading it from the cache or by requesting it. Later calls just attach the
	 * pre-inflated view.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		View view = mViews.get(position);

		if (isFirstEnter) {

			view.findViewById(R.id.loading).setVisibility(View.GONE);
			ZoomImageView tempIv = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
			Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(1));
			tempIv.setImageBitmap(bitmap);

			preitmap = bitmap;
			if (count > 1) {
				// True here means the file for the next page is not cached, so a download is
				// started instead.
				if (isImageExists(position + 2)) {
					ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, position + 2);
					doRequest(reqEvt);
				} else {
					tempIv = (ZoomImageView) mViews.get(position + 1).findViewById(R.id.zoom_image_view);
					bitmap = ActivityUtil.getBitmap(mosaicPath(position + 2));
					tempIv.setImageBitmap(bitmap);
				}
			}
			isFirstEnter = false;
		}
		return mViews.get(position);
	}

	public int getCount() {
		return count;
	}

	/**
	 * Only detaches the view; it stays in mViews, so instantiateItem can add it back.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void setOnSelectPager(int position) {
		loadImage(position);
	}

	// returns true when the cached image file is missing
	private boolean isImageExists(int position) {

		File file = new File(mosaicPath(position));
		return !file.exists();
	}

	/**
	 * Builds a page's cache path, e.g. page 3 gives imagePath + "3.JPG.icache"; the 3 passed to
	 * StringBuffer is only its starting capacity.
	 */
	private String mosaicPath(int position) {
		StringBuffer sb = new StringBuffer(3);
		sb.append(imagePath).append(position).append(IMAGE_SUFFIX);
		return sb.toString();
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	/**
	 * position is 0-based, and the cache file for it is position + 1. For position 2: file 3 goes
	 * into view 2, file 4 into view 3, file 2 into view 1.
	 */
	public void loadImage(int position) {
		// Recycles every page first, so only the selected page and its neighbours hold bitmaps
		// afterwards.
		recycleAll();

		if (!isImageExists(position + 1)) {
			ZoomImageView tempIv = (ZoomImageView) mViews.get(position).findViewById(R.id.zoom_image_view);
			Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position + 1));
			tempIv.setImageBitmap(bitmap);
			preitmap = bitmap;
		} else {
			ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, position + 1);
			doRequest(reqEvt);
			((KMGetImageByAnnexIdActivity) mContext).showLoadProgressBar();
		}

		if (position == 0) {
			// The network check comes before the cache check, so when offline a neighbour is not
			// filled even if its file is cached.
			if (!ActivityUtil.isNetworkAvailable(mContext))
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			else {

				if (isImageExists(position + 2)) {
					ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, position + 2);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position + 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position + 2));
					tempIv.setImageBitmap(bitmap);
				}

			}
		} else if (count - 1 == position) {
			// On the last page only the previous page, file number position, is prepared.
			if (!ActivityUtil.isNetworkAvailable(mContext))
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			else {

				if (isImageExists(position)) {
					ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, position);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position - 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position));
					tempIv.setImageBitmap(bitmap);
				}
			}
		} else {
			// For a middle page, both the next page (file position + 2) and the previous page
			// (file position) are prepared.
			if (!ActivityUtil.isNetworkAvailable(mContext))
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			else {

				if (isImageExists(position + 2)) {
					ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, position + 2);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position + 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position + 2));
					tempIv.setImageBitmap(bitmap);
				}

				if (isImageExists(position)) {
					ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, position);
					doRequest(reqEvt);
				} else {
					ZoomImageView tempIv = (ZoomImageView) mViews.get(position - 1).findViewById(R.id.zoom_image_view);
					Bitmap bitmap = ActivityUtil.getBitmap(mosaicPath(position));
					tempIv.setImageBitmap(bitmap);
				}

			}
		}
	}

	/**
	 * Walks all count views; a view without a ZoomImageView is skipped.
	 */
	public void recycleAll() {

		for (int i = 0; i < count; i++) {

			ZoomImageView tempIv = (ZoomImageView) mViews.get(i).findViewById(R.id.zoom_image_view);
			if (tempIv != null)
				tempIv.recycle();
		}

	}
	
	Bitmap preitmap = null;

	/**
	 * Uses HttpConfig as a registry of URLs in flight: a thread starts only when the URL has no
	 * entry, and the URL is registered right after, so repeated page selections do not start
	 * duplicate downloads.
	 */
	public void doRequest(ReqGetImageByAnnexIdEvent reqEvt) {
		String exists = HttpConfig.getHttp(reqEvt.getEventUrl());
		if (exists == null || "".equals(exists)) {
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
			HttpConfig.putHttp(reqEvt.getEventUrl());
		}
	}

}
