/*
 * Fetches data over HTTP GET with Apache HttpClient, using shared connect and read timeouts of 20
 * seconds each. getDataBitmap downloads and decodes an image and shuts its client down itself,
 * while getDatasGet returns the live response stream for the caller to read. Both return null when
 * the status is not 200.
 */
package com.welmerex.kcool.reading.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpUtils {

	/**
	 * Connect timeout in milliseconds (20 * 1000 = 20 s), applied to each new client; it is
	 * mutable, so changing it affects later requests.
	 */
	public static int CONNECTION_TIMEOUT = 20 * 1000;

	/**
	 * Socket read timeout in milliseconds, also 20 s.
	 */
	public static int SO_TIMEOUT = 20 * 1000;

	/**
	 * sampleSize is passed to the decoder as inSampleSize, so a value of 4 yields a bitmap a
	 * quarter as wide and high as the source.
	 */
	public static Bitmap getDataBitmap(String url, final int sampleSize) {

		Bitmap bitmap = null;

		HttpGet httpRequest = null;

		InputStream is = null;

		HttpClient httpclient = null;

		try {
			if (url.length() <= 0)
				return null;

			httpRequest = new HttpGet(url);

			httpclient = new DefaultHttpClient();

			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);

			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();

				// The body is buffered into memory so decoding can finish even though the finally
				// block shuts the connection manager down.
				final BufferedHttpEntity buffEntity = new BufferedHttpEntity(
						entity);

				is = buffEntity.getContent();

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inSampleSize = sampleSize;

				bitmap = BitmapFactory.decodeStream(is, null, opt);

				is.close();
			}
		} catch (Exception e) {

			// Aborting releases the pending request before the null result is returned.
			if (httpRequest != null) {
				httpRequest.abort();
			}

			e.printStackTrace();

			return null;

		} finally {

			// Runs on success, failure and the non-200 path, so each call's client is torn down.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}

		}

		return bitmap;
	}

	/*
	 * 从网络获取文件流 Is InputStream Url 获取数据的资源链接
	 */

	public static InputStream getDatasGet(String httpUrl) throws Exception {
		InputStream Is = null;
		HttpGet httpRequest = null;
		httpRequest = new HttpGet(httpUrl);
		try {

			HttpClient httpclient = new DefaultHttpClient();

			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);

			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// Only status 200 returns the stream; any other status, or an entity without content,
			// returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Is = httpResponse.getEntity().getContent();
				if (Is == null)
					return null;
			} else {
				return null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Exceptions not caught above, such as IOException from execute, propagate through the
		// throws clause.
		return Is;
	}

}
