/*
 * Shows one image full-screen from a serialized FileInfo argument, loading it with xUtils
 * BitmapUtils while a round progress bar tracks the download, and closes the hosting activity on
 * any tap. onCreateView inflates the layout, wires the tap handlers and then calls initData, which
 * picks the image source and hands a CustomBitmapLoadCallBack to the loader. That callback drives
 * the progress bar, passes the bitmap and the "position" argument to an optional LookPicListener,
 * and shows the bitmap through fadeInDisplay.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.listener.LookPicListener;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.PhotoView;
import com.welmerex.kcool.view.PhotoViewAttacher;
import com.welmerex.kcool.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;

@SuppressLint("NewApi")
public class LookPicFragment extends Fragment{

	private Context mContext;
	private PhotoView photoView;

	private LookPicListener lookPicListener;
	private int position;
	private RoundProgressBar mLoadingProgressBar;
	/**
	 * Static, so every instance shares it as the first layer of the TransitionDrawable built in
	 * fadeInDisplay.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached here because initData and fadeInDisplay both need a Context, and onCreate always
		// runs before onCreateView.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(
				R.layout.kcool_layout_activity_lookpic_fragment, container,
				false);

		photoView = (PhotoView) mView.findViewById(R.id.photo_view);
		photoView
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View tappedView, float x, float y) {
						getActivity().finish();
					}
				});

		// Taps on the root view outside the photo also close the activity.
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		
		photoView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		mLoadingProgressBar = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar);
		// Must run after photoView and mLoadingProgressBar are assigned, since the load callbacks
		// write to both.
		initData();

		return mView;
	}

	private void initData() {
		// getArguments() must be non-null, or this call throws; "position" defaults to 0 when
		// absent.
		FileInfo fileInfo = (FileInfo) getArguments().getSerializable(
				"fileinfo");

		position = getArguments().getInt("position");
		// With no FileInfo nothing is loaded and the progress bar keeps its layout state.
		if (fileInfo != null) {
			String filePath = fileInfo.mFilePath;
			Log.d("PicDebug", "s=" + filePath);
			BitmapUtils mAvatarUtils = new BitmapUtils(mContext);
			mAvatarUtils
					.configDefaultLoadFailedImage(R.drawable.kcool_file_download_error);

			// Local file first, then a relative server path, otherwise a full URL
			File file = new File(filePath);
			if (file.exists()) {
				mAvatarUtils.display(photoView, filePath,
						new CustomBitmapLoadCallBack());
			} else {
				if (fileInfo.mFilePath.indexOf("https://") == -1
						&& fileInfo.mFilePath.indexOf("http://") == -1) {

					mAvatarUtils.display(
							photoView,
							ActivityUtil.getImageUrlByPath(fileInfo.mFilePath),
							new CustomBitmapLoadCallBack());

				} else {
					mAvatarUtils.display(photoView, filePath,
							new CustomBitmapLoadCallBack());
				}
			}
		}
	}

	/**
	 * Wraps the bitmap in a two-layer transition and, for landscape bitmaps only, resizes the
	 * view's height so the image fills the screen width; portrait and square bitmaps keep the
	 * layout's height.
	 */
	private void fadeInDisplay(ImageView mVeiew, Bitmap mBitmap) {

		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(mVeiew.getResources(), mBitmap) });

		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		// Landscape images are scaled to the screen width, keeping the aspect ratio
		if (h < w) {
			int bwidth = mBitmap.getWidth();
			int bHeight = mBitmap.getHeight();

			int width = ActivityUtil.getScreenWidth(mContext);

			// Multiplies before dividing to keep precision, e.g. a 1000x500 bitmap on a
			// 1080-pixel-wide screen gives 1080*500/1000 = 540.
			int height = (width * bHeight) / bwidth;
			ViewGroup.LayoutParams para = mVeiew.getLayoutParams();
			para.height = height;
			Log.d("PicDebug", "width=" + width + "   para.height="
					+ para.height);

			mVeiew.setLayoutParams(para);

		}

		mVeiew.setImageDrawable(transitionDrawable);
		// A duration of 0 jumps straight to the bitmap layer.
		transitionDrawable.startTransition(0);

	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// The listener gets the bitmap before it is displayed, along with the position
			// argument read in initData.
			if(lookPicListener!=null){
				lookPicListener.getBitmap(uri, bitmap, position,config);
			}
			
			fadeInDisplay(container, bitmap);
			mLoadingProgressBar.setProgress(100);
			mLoadingProgressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			// Gives a whole percentage from bytes read; 100*current is computed in long before the
			// cast, e.g. 250 of 1000 bytes gives 25.
			mLoadingProgressBar.setProgress((int)(100*current/total));
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			mLoadingProgressBar.setVisibility(View.GONE);
			// The superclass shows the failure drawable it is given, which comes from the image
			// set by configDefaultLoadFailedImage.
			super.onLoadFailed(container, uri, drawable);
		}
		
		
	}
	
	/**
	 * Must be set before the load completes, or the bitmap is not reported.
	 */
	public void setLookPicListener(LookPicListener lookPicListener) {
		this.lookPicListener = lookPicListener;
	}
	
	
}
