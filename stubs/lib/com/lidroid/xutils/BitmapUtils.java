// Stand-in for xUtils' BitmapUtils: loads a picture (file path or URL) onto a view on a background thread, with memory and disk caches.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Context context;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	/**
	 * The config argument is ignored: this stub keys its memory cache by the uri alone, unlike
	 * xUtils, whose memory-cache key also takes the display config, so a picture cached under one
	 * config is returned for any other.
	 */
	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		return uri == null ? null : MEMORY.get(uri);
	}

	public File getBitmapFileFromDiskCache(String uri) {
		File f = cacheFile(uri);
		return f.exists() ? f : null;
	}

	public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		final Handler main = new Handler(Looper.getMainLooper());
		Bitmap cached = getBitmapFromMemCache(uri, config);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (loadingImage != 0 && container instanceof ImageView)
			((ImageView) container).setImageResource(loadingImage);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
					File file = remote ? cacheFile(uri) : new File(uri);
					if (remote && file.exists())
						from = BitmapLoadFrom.DISK_CACHE;
					else if (remote) {
						download(uri, file, new Progress() {
							@Override
							public void update(final long total, final long current) {
								main.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(container, uri, config, total, current);
									}
								});
							}
						});
					}
					bitmap = decode(file);
				} catch (Exception e) {
					Log.e("BitmapUtils", "load " + uri, e);
				}
				if (bitmap != null)
					MEMORY.put(uri, bitmap);
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null)
							callBack.onLoadCompleted(container, uri, result, config, source);
						else
							callBack.onLoadFailed(container, uri,
									loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
					}
				});
			}
		});
	}

	private interface Progress {
		void update(long total, long current);
	}

	private static void download(String uri, File file, Progress progress) throws IOException {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			if (c.getResponseCode() >= 300)
				throw new IOException("HTTP " + c.getResponseCode());
			long total = c.getContentLength();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					if (total > 0)
						progress.update(total, current);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			c.disconnect();
		}
		if (!tmp.renameTo(file))
			throw new IOException("rename " + tmp);
	}

	/** Decodes the file, halving it while it stays at least the screen's size. */
	private Bitmap decode(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		o.inSampleSize = 1;
		BitmapFactory.decodeFile(file.getPath(), o);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		while (o.outWidth / (o.inSampleSize * 2) >= dm.widthPixels && o.outHeight / (o.inSampleSize * 2) >= dm.heightPixels)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), o);
	}

	private File cacheFile(String uri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(uri).getBytes("UTF-8"));
			return new File(new File(context.getCacheDir(), "xBitmapCache"), String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
