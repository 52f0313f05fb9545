/*
 * Sends request events to the server by one of two routes and turns the replies into the event's
 * own response object. doPostPushServerEvent posts the event's XML over HttpClient to a URL taken
 * from one of the two push-registration event types. doPostWebServiceEvent either lets the
 * update-check event fetch its own content or sends the event's named parameters as a SOAP 1.1
 * call to the configured server, then re-wraps, unescapes and parses the reply. Both mark the
 * response valid or invalid instead of throwing, and both refresh the shared static Global from
 * the context on every call.
 */
package com.welmerex.kcool.http;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.activity.MyLogInActivity;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqRegistDirectPushEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.push.RepRegpushServerEvt;
import com.welmerex.kcool.push.RspRegPushEvt;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(16)
public class HttpManager {
	/**
	 * 30,000 ms, used only as the SOAP transport timeout.
	 */
	private static final int TIME_OUT = 10 * 1000 * 3;
	/**
	 * Built lazily on the first https push URL and reused by every later https call.
	 */
	private static FHSSLSocketFactory mFHSSL = null;

	private static Global global = null;
	
	/**
	 * Synchronized because the lazy socket factory and the static Global are shared across calls;
	 * returns null when the status is 200 but the command type is not one of the three push types
	 * checked below.
	 */
	public synchronized static RspKCoolEvent doPostPushServerEvent(ReqKCoolEvent reqEvent,Context context){
		HttpPost postMethod = null;
		AndroidHttpClient client = HttpClientFactory.get().getHttpClient();
		HttpResponse response = null;
		RspKCoolEvent rspEvt = null;
		global = Global.getGlobal(context);
		try {
			// Stays empty for any event that is neither push-registration type.
			String addressurl ="";
			if(reqEvent instanceof ReqRegistDirectPushEvent){
				addressurl = ((ReqRegistDirectPushEvent)reqEvent).getURL();
			}else if(reqEvent instanceof RepRegpushServerEvt){
				addressurl = ((RepRegpushServerEvt)reqEvent).addressUrl;
			}
			
			if(addressurl != null && addressurl.startsWith("https")){
				if(mFHSSL == null){
					mFHSSL = new FHSSLSocketFactory();
				}
				URL loginDirectUrl = new URL(addressurl);
				Scheme sch = new Scheme("https", mFHSSL,
						loginDirectUrl.getPort() == -1 ? loginDirectUrl.getDefaultPort() : loginDirectUrl.getPort());
				client.getConnectionManager().getSchemeRegistry().register(sch);
			}
			postMethod = new HttpPost(addressurl);

			// The msisdn header is always sent empty.
			String msisdnid = "";
			postMethod.setHeader("Accept-Language", "zh-cn");
			postMethod.setHeader("Connection", "close");
			postMethod.setHeader("osversion", "1.0");	
			postMethod.setHeader("screenwidth",String.valueOf(global.getScreenWidth_()));
			postMethod.setHeader("screenheight",String.valueOf(global.getScreenHeight_()));
			postMethod.setHeader("clientversion", "4.8.0.0");	
			postMethod.setHeader("devicetype", "phone");	
			postMethod.setHeader("platformid", global.getPhoneModel_());	
			postMethod.setHeader("msisdn", msisdnid);
			postMethod.setHeader("imsi", global.getImsi_());
			postMethod.setHeader("esn", global.getImei_());
			postMethod.setHeader("Content-Type", "text/xml;charset=UTF-8");
			
			// Each push event type adds its own identifying headers on top of the common ones.
			if(reqEvent instanceof ReqRegistDirectPushEvent){
				postMethod.setHeader("os", "android");	
				postMethod.setHeader("clientid", "gaeaclient-android-000004");		
				postMethod.setHeader("appid", "notifydemo");	
				postMethod.setHeader("cmd", "FORMSUBMIT");	
			}else if(reqEvent instanceof RepRegpushServerEvt){
				postMethod.setHeader("ostype", "android");	
				postMethod.setHeader("applicationid", "gaeaclient-android-000004");	
			}
				
			// The body is the event's XML in UTF-8; the XML is built a second time for the file
			// copy below.
			StringEntity httpEntry = new StringEntity(
					reqEvent.getEventXmlStr(global),  
		            "UTF-8");    
			// 写入文件查看xml数据  
			reqEvent.writerFile(reqEvent.getEventXmlStr(global));
			
			postMethod.setEntity(httpEntry);
			response = client.execute(postMethod);  
			int statuscode = response.getStatusLine().getStatusCode();  
			// Only these three command types read and parse the body.
			if(statuscode == HttpStatus.SC_OK){//请求成功  
				if(reqEvent.getCmdType() == ReqKCoolEvent.REGPUSHSERVER_EVENT
						|| reqEvent.getCmdType() == ReqKCoolEvent.NOTIFYPUSHSTATUS_EVENT
						|| reqEvent.getCmdType() == ReqKCoolEvent.REQ_REGISTDIRECTPUSH_EVENT){ //服务器推送注册 
					rspEvt = reqEvent.getResponesEvent();
					HttpEntity entity = response.getEntity();
					String strByte = EntityUtils.toString(entity,"UTF-8");
					rspEvt.parserResponse(strByte);
					// For server registration, the push type is copied from the request onto the
					// parsed response.
					if(reqEvent.getCmdType() == ReqKCoolEvent.REGPUSHSERVER_EVENT){
						((RspRegPushEvt)rspEvt).pushtype = ((RepRegpushServerEvt)reqEvent).pushtype;
					}
				}
			}else{//服务端错误  
				// A non-200 status yields the event's response marked invalid.
				rspEvt = reqEvent.getResponesEvent();
				rspEvt.setisValid(false);
			}
		}catch (Exception e) {  
			// Any failure while building, sending or parsing also yields an invalid response.
			rspEvt = reqEvent.getResponesEvent();
			rspEvt.setisValid(false);
		}finally{
			// postMethod stays null when building the request failed
			if(postMethod != null){
				postMethod.abort();
			}
			client.close();
		}
		return rspEvt;
	}
	
	/**
	 * Returns the event's response object in every path except session failure, where a new
	 * REQ_TIMEOUT_EVENT response replaces it.
	 */
	public static RspKCoolEvent doPostWebServiceEvent(ReqKCoolEvent reqEvent,Context context)
	{
		RspKCoolEvent rspEvt = reqEvent.getResponesEvent();
		
		String methodName = reqEvent.getMethodName();
		// An empty method name fails at once, with no network call.
		if(methodName.equals(""))
		{
			rspEvt.setisValid(false);
			return rspEvt;
		}
		global = Global.getGlobal(context);

		// The update check skips SOAP entirely; the event fetches and returns its own content,
		// which is then parsed.
		if(methodName.equals("getAppUpdateVersion")){
			try {
				rspEvt.parserResponse(reqEvent.getHttpResponseContent(global));
				rspEvt.setisValid(true);
			} catch (Exception e) {
				Logger.e("检测应用版本更新请求出错:"+e.getMessage());
				rspEvt.setisValid(false);
			}
			return rspEvt;
		}else{
			SoapObject request = new SoapObject(global.getNameSpace(context), methodName);// 命名空间，方法名
			StringBuffer buff = new StringBuffer();
			// 添加请求参数
			LinkedHashMap<String, Object> map  = reqEvent.getParamsMapContent(global);

			Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String value = "";
				// XML-escapes each value, with & first so that the entities added afterwards are
				// not escaped again: "a<b" becomes "a&lt;b". A null value is sent as an empty
				// string.
				if (map.get(entry.getKey()) != null)
					value = map.get(entry.getKey()).toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
				request.addProperty(entry.getKey(), value);
				// The log line uses the raw, unescaped values.
				buff.append(entry.getKey() + "=" + entry.getValue() + " & ");
			}
			// Drops the last two characters of the trailing " & ", so "a=1 & b=2 & " becomes "a=1
			// & b=2 ".
			buff.delete(buff.length() - 2, buff.length());
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// webService dotNet 标识码
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			String urlstr = global.getKcool_server();
			HttpTransportSE ht = new HttpTransportSE(urlstr, TIME_OUT);
			ht.debug = true;
			Logger.e("请求方法： " + methodName + "\n请求地址:  " +urlstr+"\n请求参数:  "+
					buff.toString());
			try {
				// The SOAP action is passed as null; the reply is read from the envelope
				// afterwards.
				ht.call(null, envelope);
				if (envelope.getResponse() != null) {
					{
						Logger.LogShowTotal("返回报文： ",
								"返回方法： " + methodName + "\n" +envelope.getResponse().toString()+"\n");
						String strByte = "";
						try {
							strByte = envelope.getResponse().toString();
						} catch (Exception e) {
							Logger.e("请求webservice错误：" + e.getMessage());
							rspEvt.setisValid(false);
							return rspEvt;
						}

						if(TextUtils.isEmpty(strByte))
						{
							rspEvt.setisValid(false);
							return rspEvt;
						}

						// 补充报文，交给解析器解析
						String chead = "<?xml version='1.0' encoding='UTF-8'?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:loginResponse xmlns:ns=\"http://webservice.projectmanage.web.km.crc.com\"><ns:return>";
						String cend = "</ns:return></ns:loginResponse></soapenv:Body></soapenv:Envelope>";
						// Wraps the bare return text in a fixed SOAP envelope so the parser always
						// receives a complete document, then turns &lt; and &gt; back into markup
						// so nested XML in the return value can be parsed.
						strByte = chead + strByte + cend;

						// webservice返回数据过度转义问题处理
						strByte = strByte.replaceAll("&lt;", "<");
						strByte = strByte.replaceAll("&gt;", ">");
						rspEvt.setReturnData(strByte);

						boolean flag = false;
						// Login responses are parsed with Global; every other request first makes
						// sure push is running.
						if(reqEvent.getCmdType() == ReqKCoolEvent.REQ_LOGIN_EVENT){
							  flag = rspEvt.parserResponse(strByte,global);
						}else{
							// Push counts as enabled unless the stored preference is something
							// other than "true", compared ignoring case; a missing value defaults
							// to "true".
							boolean isOpenPush = true;
							String ret =ActivityUtil.getPreference(context, "isOpenPush","true");
							if(ret.equalsIgnoreCase("true")){
								isOpenPush = true;
							}else{
								isOpenPush = false;
							}
							// Push is restarted only when it is enabled and is either stopped or
							// not connected.
							if(isOpenPush&&(JPushInterface.isPushStopped(context)||(!JPushInterface.getConnectionState(context)))){ 
								JPushInterface.init(context);
								JPushInterface.resumePush(context);
							}
							
							flag = rspEvt.parserResponse(strByte);
						}
						// On session failure the cookie is cleared, and a modal dialog runs on
						// this thread's own message loop. Looper.loop blocks until OK quits that
						// loop, after which a REQ_TIMEOUT_EVENT response is returned.
						if (strByte.contains("session validate fail")) {
							global.setCookie(null);
							rspEvt.setisValid(true);
							Looper.prepare();
							final Looper looper = Looper.myLooper();
							new AlertDialog.Builder(context)
							.setTitle("系统提示")
							.setMessage("连接超时，请重新登录！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override 
								public void onClick(DialogInterface dialog, int which) {
									Global.exit(context);
									Intent intent = new Intent(context, MyLogInActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("is_from_logout", true);//是否为注销后调到登录界面
									context.startActivity(intent);
									dialog.dismiss();
									looper.quit();
								}
							}).setCancelable(false).show();

							Looper.loop();
							rspEvt = new RspKCoolEvent(ReqKCoolEvent.REQ_TIMEOUT_EVENT);
							return rspEvt;
						}
						// Otherwise validity is whatever the parser reported.
						rspEvt.setisValid(flag);
					}
				} else {
					rspEvt.setisValid(false);
				}

			} catch (IOException e) {
				Logger.e("请求webservice出错：" + e.getMessage());
				rspEvt.setisValid(false);
				return rspEvt;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				rspEvt.setisValid(false);
				return rspEvt;
			}

		}
		return rspEvt;
	}
	
	public static HashMap<Integer,ReqKCoolEvent> map = new HashMap<Integer,ReqKCoolEvent>();

	/**
	 * Copies response headers into a map; when a header name repeats, the last value wins.
	 */
	public static HashMap<String, String> getHttpReponseHead(HttpResponse response) {
		HashMap<String, String> headerMap = new HashMap<String, String>();
		Header[] headers = response.getAllHeaders();
		int headerCount = headers.length;
		for (int i = 0; i < headerCount; i++) {
			headerMap.put(headers[i].getName(), headers[i].getValue());
		}
		return headerMap;
	}
}
