/*
 * Borrows a DRM-protected book and starts its download: a login request yields a token, a CFX
 * stream fetched with that token feeds a DRM processor wrapper that builds a borrow request and
 * exposes license and content URLs, the request is posted to the store, the reply is saved as the
 * book's .cvx license, and the .cebx content download is handed to Download. Instance fields carry
 * the book id, license endpoint and content URL from doProcessCheckAndDownload to
 * showDownloadDialog, so those run in that order. A static Context shared by getDeviceID and login
 * is set by initApp or startBorrow. returnBook posts a return request for a license file and
 * validates the reply.
 */
package com.welmerex.kcool.reading.bookstore;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.galvovex.apabikit.ApabiKit;
import com.galvovex.apabikit.core.ApabiKitManager;
import com.galvovex.apabikit.juscenter.DRMProcessorAssistant;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 启用酷知识图书借阅和下载
 */
public class BorrowProcess {
	private static String TAG = "borrow";
	/**
	 * Shared by every instance and by the static helpers; getDeviceID dereferences it, so initApp
	 * or startBorrow must have set it before any DRM or login call.
	 */
	private static Context context;
	private String bookId;
	/**
	 * License endpoint, set in doProcessCheckAndDownload and read by showDownloadDialog when
	 * posting the borrow request.
	 */
	private String rightsIssuerURI; 
	/**
	 * Content URL, rebuilt from the DRM content URL in doProcessCheckAndDownload and passed to
	 * Download by showDownloadDialog.
	 */
	private String cebxURL ;
	private Book book;
	private Download download;
	
	public static void initApp(Context mcontext){
		// When the SDK is already ready, this returns before the context is stored.
		if(ApabiKitManager.getInstance().isReady()){
			Log.i("Apakit","初始化被..");
			return ;
		}
		// A failed initialization is only logged; the context is still stored below.
		if(ApabiKit.initialize(mcontext, PathUtil.APP_ROOT)){
			Log.i("Apakit", "初始化完成");
		} else {
			Log.e("Apakit", "初始化失败");
		}
		context = mcontext;
	}
	public static BorrowProcess init(){
		return new BorrowProcess();
	}
	
	/**
	 * Returns false when login yields no token, otherwise the result of the local-file check, CFX
	 * fetch and borrow. The context argument also replaces the static context used by later calls.
	 */
	public boolean startBorrow(Context context, Book book, String kcoolBookId, Handler handler, DmString errorInfo){
		BorrowProcess.context = context;
		this.bookId = book.getId();
		Log.i("bookid", bookId+"");
		this.book=book;
		String token = login();
		Log.e(TAG, "token:" + token);
		// isEmpty covers both null and the empty string, the two values login returns on failure.
		if(TextUtils.isEmpty(token)){
			return false;
		}
		return doProcessCheckAndDownload(bookId, kcoolBookId, BookStoreAPI.getCfxURLFromKcool(bookId, getDeviceID(), token, context), handler, errorInfo);
	}
	/**
	 * Returns true only when every DRM step returns 0, a return URL with an order id exists, the
	 * POST succeeds and the reply validates; any other case gives false.
	 */
	public static boolean returnBook(String rightFile) {
		if(rightFile == null)
			return false;
		if(!PathUtil.isExist){
			Log.i("borrow", "SD卡不可用");
			return false;
		}
		String workDir = PathUtil.workdir().getAbsolutePath();
		String deviceID = getDeviceID();
		DRMProcessorWrapper w = DRMProcessorAssistant.create(workDir, deviceID);
		// 设置要还的RO文件
		int r = DRMProcessorAssistant.SetLicenseFileName(w, rightFile);
		if (r != 0) {
			destroyDRMWrapper(w);
			return false;
		}
		String ReaderDatapath = "/ROLogOffRequest/ReaderData";
		String ReaderData = "$UserID=$Reader_Version=$Action=Return"; 
		
		r = DRMProcessorAssistant.AddExtentionData(w, ReaderDatapath, ReaderData);
		if (r != 0) {
			destroyDRMWrapper(w);
			return false;
		}
		// 取得用以还书的URL
		DmList urls = new DmList();
		r = DRMProcessorAssistant.GetReturnLicenseUrl(w, urls);
		if (r != 0) {
			destroyDRMWrapper(w);
			return false;
		}
		// 取得还书的请求
		DmBytesArray out = new DmBytesArray();
		r = DRMProcessorAssistant.GetReturnRequest(w, out);
		if (r != 0) {
			destroyDRMWrapper(w);
			return false;
		}
		// Only the first return URL is used; its text after the order-id marker is appended to the
		// store's returnEbook method, so a URL ending in orderid=abc yields
		// method=returnEbook&orderid=abc on the getEbookUrl() base.
		String returnEbookUrlTemp=urls.getItem(0);
		
		if(TextUtils.isEmpty(returnEbookUrlTemp)){
			return false;
		}
		// Without the marker the split has one part and the method returns false; index 1 is the
		// text between the first marker and any second one.
		String[] returnEbookUrlParts=returnEbookUrlTemp.split("orderid=");
		if(returnEbookUrlParts.length<2){
			return false;
		}
		String returnEbookUrlParameter=returnEbookUrlParts[1];
		if(TextUtils.isEmpty(returnEbookUrlParameter)){
			return false;
		}
		String returnEbookUrl = ActivityUtil.getEbookUrl()+"method=returnEbook&orderid="+returnEbookUrlParameter;
		byte[] time = getRelRequestData(returnEbookUrl, out.result); // 取得还书响应
		

		DmString errorInfo = new DmString();
		if (time == null) {
			return false;
		}
		
		// 处理还书响应
		r = DRMProcessorAssistant.ValidateReturn(w, time, errorInfo);
		if (r != 0) {
			destroyDRMWrapper(w);
			return false;
		}
		destroyDRMWrapper(w);
		
		return true;
	}
	/**
	 * POSTs the request bytes as XML and returns the whole response body, or null for a non-200
	 * status, an exception or no stream. Streams are closed and the connection disconnected in
	 * finally on every path.
	 */
	private static byte[] getRelRequestData(String rightsIssuerURI, byte[] relRequest) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream input = null;
		try {
			URL url = new URL(rightsIssuerURI);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("content-type", "application/xml;charset=UTF-8");
			conn.connect();
			out = conn.getOutputStream();
			// A null or empty body is not written, but the POST is still sent.
			if (relRequest != null && relRequest.length != 0) {
				// The request is logged decoded as GBK.
				Logger.LogShowTotal("requestDm",new String(relRequest,"GBK").toString()+"\n");
				out.write(relRequest);
			}
			out.flush();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			} 
			input = conn.getInputStream();
			if(input!=null){
				return readStream(input);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}
	private static void destroyDRMWrapper(DRMProcessorWrapper w) {
		DRMProcessorAssistant.Destroy(w);
	}
	/**
	 * Returns the text of the single token element when the root's Code attribute is 0; returns an
	 * empty string for a non-200 status, another Code, zero or several token elements, or an empty
	 * token, and null when the connection is null or parsing fails.
	 */
	private String login(){
		HttpURLConnection urlConn = null;
		InputStream is = null;
		try{
			String requestURL = BookStoreAPI.getKcoolLogin(context);
			Log.i(TAG, "requestURL:" + requestURL);
			URL url = new URL(requestURL); 
			urlConn = (HttpURLConnection) url.openConnection();
			if(null == urlConn){
				return null;
			}
			if(urlConn.getResponseCode()!=HttpURLConnection.HTTP_OK){
				return "";
			}
			
			is = urlConn.getInputStream();
			if(null == is) return "";
			
			DocumentBuilderFactory factory = null;
			DocumentBuilder bulider = null;
			Document doc = null;
			
			try {
				factory = DocumentBuilderFactory.newInstance();
				// 禁止DOCTYPE，防止外部实体注入
				try {
					// Parsers lacking this feature throw here; the exception is ignored so parsing
					// goes on.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception ignored) {
				}
				bulider = factory.newDocumentBuilder();
				doc = bulider.parse(is);
				is.close();
			}catch (IOException e1) {
				e1.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			Element root = doc.getDocumentElement();
			if(null == root){
				return "";
			}
			
			// A missing or non-numeric Code throws NumberFormatException, which the outer handler
			// turns into an empty string.
			int nCode = Integer.parseInt(root.getAttribute("Code"));
			// 数据响应，失败
			if(0 != nCode) return "";
			NodeList nodes;
			nodes = root.getElementsByTagName("token");
			if(nodes.getLength()!=1) return "";
			return (nodes.item(0).getFirstChild()!=null)?nodes.item(0).getFirstChild().getNodeValue():"";
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns true at once, with no network use, when both the .cebx content and .cvx license
	 * already exist in the book's directory; otherwise fetches the CFX, builds the borrow request
	 * and hands off to showDownloadDialog.
	 */
	protected boolean doProcessCheckAndDownload(final String bookId, String kcoolBookId, 
			final String cfxUrl, Handler handler, DmString errorInfo){

		File cebxFile = PathUtil.bookDir(bookId, bookId+".cebx");
		File cvxFile = PathUtil.bookDir(bookId,  bookId+".cvx");
		
		if (cebxFile.exists() && cvxFile.exists()) {
			return true;
		} else {
			final String deviceID = getDeviceID();
			
			byte[] CFXStream = getCfxContent(cfxUrl);
			if(CFXStream == null){
				return false;
			}
			Log.e(TAG,"cfxUrl:"+cfxUrl);
			Log.e(TAG, "CFXStream length:" + CFXStream.length);
			
			if(!PathUtil.isExist){
				Log.i("borrow", "SD卡不可用");
				return false;
			}
			DRMProcessorWrapper w = DRMProcessorAssistant.create(PathUtil.workdir().getAbsolutePath(),deviceID);
			int result = DRMProcessorAssistant.SetCFXStream(w, CFXStream);
			
		
			if (result != 0) {
				Log.e(TAG, "error code for "+" is SetCFXStream " + result);
				destroyDRMWrapper(w);
				return false;
			}
			DmBytesArray dmBytesArray = new DmBytesArray();
			
			String readDataPath = "/RORequest/ReaderData";
			
			// Fields are joined by '$'; the reader version is concatenated as the number 1001001.
			String readData = "$UserID=" + "$Reader_Version=" +1001001+ "$Action=" + "Borrow" + "$Client_type=Android";
			result= DRMProcessorAssistant.AddExtentionData(w, readDataPath, readData);
			if(result !=0){
				Log.i(TAG,"创建处理器失败");
				destroyDRMWrapper(w);
				return false;
			}else {
				// GetRequest fills dmBytesArray with the borrow request that showDownloadDialog
				// posts.
				int errorCode=DRMProcessorAssistant.GetRequest(w, dmBytesArray);
				if(errorCode==0){
					DmList outReturnLicenseList = new DmList();
					// The license URL list is only checked for success; the endpoint used is the
					// store's downLoadEbookCex method.
					result = DRMProcessorAssistant.GetLicenseUrl(w, outReturnLicenseList);
					if (result != 0) {
						destroyDRMWrapper(w);
						return false;
					}
					rightsIssuerURI = ActivityUtil.getEbookUrl() + "method=downLoadEbookCex";
					
					DmList outContentUrlList = new DmList();
					DRMProcessorAssistant.GetContentUrl(w, outContentUrlList);
					
					// Only the first content URL is used and anything after ';' is dropped, so
					// 'X/ApaDownLoadDlib/p; y' keeps 'X/ApaDownLoadDlib/p' and its part after the
					// marker, 'p', becomes urlParam.
					cebxURL = outContentUrlList.getItem(0);
					String[] temp =cebxURL.split(";");
					cebxURL = temp[0].trim();
					
					String[] cebxURLParts=cebxURL.split("ApaDownLoadDlib/");
					if(cebxURLParts.length<2){
						DRMProcessorAssistant.Destroy(w);
						return false;
					}
					String cebxURLParameter=cebxURLParts[1];
					if(TextUtils.isEmpty(cebxURLParameter)){
						DRMProcessorAssistant.Destroy(w);
						return false;
					}
					cebxURL = ActivityUtil.getEbookUrl()
					+ "method=downLoadEbook&urlParam="+cebxURLParameter
					+"&userId="+Global.getGlobal(context).getUserId()+"&bookId="+kcoolBookId;
					
					Log.i(TAG,"cebxURL:"+cebxURL);
					
					// The wrapper is released before the network post; showDownloadDialog creates
					// its own.
					DRMProcessorAssistant.Destroy(w);
					Log.e(TAG,"rigthsissuerurl:" +rightsIssuerURI + "_ cebxurl:" + cebxURL);
					return showDownloadDialog(handler, errorInfo, dmBytesArray);
				}else{
					DRMProcessorAssistant.Destroy(w);
					Log.e(TAG,"getrequest error");
				}
			}
		}
		return false;
	}
	public Download getDownload(){
		return download;
	}
	public void setDownload(Download download){
		this.download=download;
	}
	/**
	 * Posts the borrow request to rightsIssuerURI, saves the reply as the license at the book's
	 * .cvx path through a new DRM wrapper, and on success starts the .cebx download, returning
	 * Download.download's result; any failure returns false.
	 */
	private boolean showDownloadDialog(final Handler handler, DmString errorInfo, DmBytesArray dmBytesArray){
		if(dmBytesArray==null||dmBytesArray.result==null){
			return false;
		}
		byte[] time = getRelRequestData(rightsIssuerURI, dmBytesArray.result);

		if(time!=null){
			Log.i("value", new String(time));
			Log.e(TAG, "download cvx");
			if(!PathUtil.isExist){
				Log.i("borrow", "SD卡不可用");
				return false;
			}
			final DRMProcessorWrapper w = DRMProcessorAssistant.create(PathUtil.workdir().getAbsolutePath(),getDeviceID());
			final String voucherPath =  PathUtil.bookDir(bookId, bookId+".cvx").getAbsolutePath();
			if (DRMProcessorAssistant.SetLicenseFileName(w, voucherPath) != 0) {
				Log.e("JusCenter", "Failed to SetLicenseFileName when createRelFile, voucher path : " + voucherPath);
				destroyDRMWrapper(w);
				return false;
			}
			System.out.println(voucherPath);
			int result=DRMProcessorAssistant.SaveLicense(w, time, errorInfo);
			Log.e(TAG,"savelicense:"+result);
			// Success needs both a zero code and no error text from SaveLicense.
			if(result==0&&(errorInfo.result==null||errorInfo.result.length()==0)){
					DRMProcessorAssistant.Destroy(w);
				{
					returnBook(voucherPath);
					File cebxFile = PathUtil.bookDir(bookId, bookId+".cebx");
					// The new Download is kept in the field so getDownload can reach the running
					// download.
					download=Download.init();
					return download.download(context,cebxURL, cebxFile.getAbsolutePath(), handler);
				}
			}else{
				DRMProcessorAssistant.Destroy(w);
			}
		}
		return false;
	}
	
	/** 
	* desc: 从输入流返回字节
	*/ 
	private static byte[] readStream(InputStream input){
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			for (int len = -1; ((len = input.read(buffer)) != -1);) {
				baos.write(buffer, 0, len);
			}
			bytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/** 
	* desc: 获取终端的设备号
	* @return:
	*          String: 返回终端设备的设备号
	 */
	public static String getDeviceID() {
		String deviceID;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceID = tm.getDeviceId();

		if (deviceID == null || deviceID.length() == 0) {
			deviceID = tm.getSubscriberId();
		}
		if (deviceID == null || deviceID.length() == 0) {
			deviceID = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

		return deviceID;
	}
	/**
	 * Reads the body of a 200 response into a buffer that starts at 64 KB and grows as needed;
	 * returns null for other statuses or any exception.
	 */
	private byte[] getCfxContent(String cfxDowloadUrl){
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		try{
			URL url = new URL(cfxDowloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setDoInput(true);
			if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
				in = urlConnection.getInputStream();
				int iBufferLen = 1024 * 64;
				byte[] out = new byte[iBufferLen];
				int downSize = 0;
				byte[] temp = new byte[1024];
				int len;
				while ((len = in.read(temp)) != -1) {
					if (downSize + len > out.length) {
						// With 65000 bytes held and 1024 read, 66024 exceeds 65536, so the buffer
						// grows to max(131072, 66024) = 131072.
						out = Arrays.copyOf(out, Math.max(out.length * 2, downSize + len));
					}
					System.arraycopy(temp, 0, out, downSize, len);
					downSize = downSize + len;
				}
				if (out.length > iBufferLen) {
					return Arrays.copyOf(out, downSize);
				}
				return out;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Callback reporting completion with a station, .cebx path and .cvx value, or failure with an
	 * error text.
	 */
	public static interface CallBack{
		public void complete(String Station, String cebxPath, String cvxVal);
		public void fail(String error);
	}
}
