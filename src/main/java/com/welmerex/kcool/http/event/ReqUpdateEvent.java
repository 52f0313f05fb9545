/*
 * Checks for a client update by building its own HTTP GET instead of filling the parameter map
 * used by the other requests. getHttpResponseContent clears the cookie held in Global. It then
 * calls the update server address with a fixed package name and device family, reads the whole
 * UTF-8 body and returns it as a string. getResponesEvent supplies the RspUpdateEvent paired with
 * this request.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//客户端更新请求类
public class ReqUpdateEvent extends ReqKCoolEvent {

	public ReqUpdateEvent() {
		super(ReqKCoolEvent.REQ_UPDATE_EVENT);
		this.methodName = "getAppUpdateVersion";
	}

	@Override
	public String getHttpResponseContent(Global globalVar) {
		// The query always carries the same two values. After URL encoding the request becomes the
		// update server address followed by ?appPackageName=com.welmerex.kcool&devicefamily=a.
		List<NameValuePair> qparams = new LinkedList<NameValuePair>();
		qparams.add(new BasicNameValuePair("appPackageName",
				"com.welmerex.kcool"));
		qparams.add(new BasicNameValuePair("devicefamily",
				"a"));
		StringBuffer result = new StringBuffer();
		InputStreamReader inputStreamReader;
		try {
			globalVar.setCookie(null);
			String requestUrlParams = URLEncodedUtils.format(qparams,
					"UTF-8");
			String getrequestURL_temp = globalVar.getKcool_update_server()
					+ "?" + requestUrlParams;
			HttpGet getMethod = new HttpGet(getrequestURL_temp);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(getMethod);
			HttpEntity resEntity = response.getEntity();
			inputStreamReader = new InputStreamReader(resEntity.getContent(),
					"UTF-8");
			// Reads up to 1024 chars at a time and appends only the count actually read, so a
			// short final chunk adds no leftover characters from the previous read.
			char[] charInputs = new char[1024];
			int length = 0;
			while ((length = inputStreamReader.read(charInputs)) != -1) {
				result.append(new String(charInputs, 0, length));
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			Logger.e("检测更新包出错：" + e.getMessage());
		} catch (ClientProtocolException e) {
			Logger.e("检测更新包出错：" + e.getMessage());
		} catch (IOException e) {
			Logger.e("检测更新包出错：" + e.getMessage());
		}
		return result.toString();
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspUpdateEvent();
	}

}
