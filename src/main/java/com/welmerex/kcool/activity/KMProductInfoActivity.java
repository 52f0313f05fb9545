/*
 * Shows one project's HTML detail in a WebView, taking the project id from the launching intent's
 * "data_tag_discuss_id" extra. loadData first draws any cached response with startLoad, then
 * requests fresh detail on an HttpThread whose reply is handled by mHandler. A valid, non-empty
 * reply is rendered and its raw XML is stored under the same preference key that startLoad reads,
 * so the next visit opens with content at once. The loading dialog is dismissed either by the
 * handler or when the WebView finishes a page.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqfindProductPmDetailEvent;
import com.welmerex.kcool.http.event.RsqfindProductPmDetailEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

/**
 * 项目信息界面
 * 
 * 
 */
public class KMProductInfoActivity extends MyBaseActivity2 {

	private WebView mWebView;
	/**
	 * Project id sent with the request and used in the cache key; when it is empty the activity
	 * closes without loading.
	 */
	private String mPmid;
	private AlertDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_product_manager_layout);
		if (getIntent() != null)
			mPmid = getIntent().getStringExtra("data_tag_discuss_id");
		initView();
		// initView must run first because startLoad draws into mWebView.
		loadData();
	}

	private void loadData() {
		// Without an id there is nothing to request or look up in the cache.
		if (TextUtils.isEmpty(mPmid)) {
			finish();
		}else{
			// The cached copy is drawn before the network check, so it stays visible even when
			// offline.
			startLoad();
			if (mLoadingDialog == null)
				mLoadingDialog = ActivityUtil.ShowDialog(this);
			if (!ActivityUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				if (mLoadingDialog != null)
					mLoadingDialog.dismiss();
				return;
			}
			ReqfindProductPmDetailEvent event = new ReqfindProductPmDetailEvent(mPmid);
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies arriving after the activity starts closing are dropped so its views and
			// dialog are left alone.
			if (isFinishing())
				return;
			
			if(mLoadingDialog!=null)
				mLoadingDialog.dismiss();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_FINDPRODUCTPMDETAIL_EVENT: {
				if (msg.obj != null
						&& msg.obj instanceof RsqfindProductPmDetailEvent) {
					RsqfindProductPmDetailEvent rsp = (RsqfindProductPmDetailEvent) msg.obj;
					// On an invalid or empty reply the cached page, if one was drawn, stays on
					// screen.
					if (rsp.isValidResult() && !TextUtils.isEmpty(rsp.getPMCONTENT())) {
						mWebView.loadDataWithBaseURL(null,rsp.getPMCONTENT(),"text/html","utf-8",null);
						// Saved under productWebMsg + project id + user id, the key startLoad
						// reads, so the cache is kept per user and per project.
						ActivityUtil.setPreference(KMProductInfoActivity.this,
								Global.productWebMsg + mPmid
										+ Global.getGlobal(KMProductInfoActivity.this).getUserId(),
								rsp.getXmlMsg());
					} else {
						Toast.makeText(getApplicationContext(), "加载数据出错", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void startLoad() {
		// The default "" means nothing cached, and nothing is drawn.
		String xjMsgList = ActivityUtil.getPreference(KMProductInfoActivity.this,
				Global.productWebMsg + mPmid + Global.getGlobal(KMProductInfoActivity.this).getUserId(), "");
		if (!TextUtils.isEmpty(xjMsgList)) {
			RsqfindProductPmDetailEvent rsp = new RsqfindProductPmDetailEvent();
			rsp.parserResponse(xjMsgList);
			mWebView.loadDataWithBaseURL(null,rsp.getPMCONTENT(),"text/html","utf-8",null);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		// Enables JavaScript so scripts inside the returned HTML can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setWebViewClient(new WebViewClient(){
			// Also fires for the cached render, closing the dialog once any content is shown.
			@Override
			public void onPageFinished(WebView view, String url) {
				if(mLoadingDialog!=null)
					mLoadingDialog.dismiss();
			}
		});
	}
}
