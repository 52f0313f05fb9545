/*
 * Loads the address passed in the "openUrl" extra into a JavaScript-enabled WebView and hides the
 * base activity's function button. init must run before loadurl because it creates the WebView and
 * the loading dialog.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.kcool.R;

/********************************************************************
 * 公共应用打开对应的webview。
 * 
 ********************************************************************/
public class PublicWebViewActivity extends MyBaseActivity2 {
	WebView wv;
	private String url;
	private AlertDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicwebviewactivity);
		setIsbtFunVisibility(View.GONE);
		init();
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		url = getIntent().getExtras().getString("openUrl");
		loadurl(wv, url);
	}

	public void init() {
		wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// Returning true after loading the link ourselves keeps navigation inside this
				// WebView.
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog closes only when progress reaches 100.
				if (newProgress == 100 && null != mLoadingDialog) {
					mLoadingDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		mLoadingDialog = WMActivity.ShowDialog(this);
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}
}
