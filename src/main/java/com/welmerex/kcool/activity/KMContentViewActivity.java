/*
 * Shows content in a title-less WebView, either as inline HTML or as a URL to load. The content,
 * title and a flag come from intent extras. When neither the title nor the content is given, the
 * "content" query parameter of the launch URI is used instead, only if its scheme is http or
 * https, and it is always treated as a URL. A null flag sends the string to loadData as HTML, and
 * any other flag sends it to loadUrl.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.kcool.R;

@SuppressLint("NewApi")
public class KMContentViewActivity extends MyBaseActivity2
{
	/**
	 * The three styles share word-breaking rules and differ only in body font size: 18, 20 and 24
	 * px.
	 */
	public static final String CSS_STYLE_SMALL = "<style>body {font-size: 18px;WORD-BREAK: break-all; WORD-WRAP: break-word;}</style>";
	public static final String CSS_STYLE_NORMAL = "<style>body {font-size: 20px;WORD-BREAK: break-all; WORD-WRAP: break-word;}</style>";
	public static final String CSS_STYLE_BIG = "<style>body {font-size: 24px;WORD-BREAK: break-all; WORD-WRAP: break-word;}</style>";


	WebView mWebView;
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because requesting a window feature after content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kcool_layout_activity_knocontent_view);
        Intent data = getIntent();
        String flag = data.getStringExtra("flag");
        String title = data.getStringExtra("knoName");
        String mContent = data.getStringExtra("content");
        
        // Without extras, take the content from the launch URI and load it as a URL
        if (title == null && mContent == null) {
			Uri uri = data.getData();
			if (uri != null) {
				String uid = uri.getQueryParameter("content");
				// A missing parameter leaves the scheme null, and a null scheme fails both
				// comparisons below.
				String scheme = uid == null ? null : Uri.parse(uid).getScheme();
				// Any scheme other than http or https, such as file or a custom scheme, closes the
				// activity before anything is loaded.
				if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
					finish();
					return;
				}
				mContent = uid;
				title = uid;
				// Any non-null flag selects loadUrl; "1" only marks this path.
				flag = "1";
				Log.d("KMContentViewActivity", "uid from url: " + uid);
			}
		}
        
        Log.i("info","drettr  ="+mContent);
        // Turns the escaped entity text "&amp;nbsp;" into a plain space before display.
        mContent=mContent.replaceAll("&amp;nbsp;", " ");
        Log.i("info","dffd  ="+mContent);
        initHeader(title);
        mWebView = (WebView) findViewById(R.id.kcool_knocontent_wv);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        Log.i("info", "width = " + width);
       if(flag == null) {
    	   mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
	       // A null encoding means the data is plain text rather than base64, and the charset in
	       // the MIME type sets how it is decoded.
	       mWebView.loadData(mContent, "text/html; charset=UTF-8", null);
       } else {
    	   mWebView.loadUrl(mContent);
    	   // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
    	   // handing it to another app.
    	   mWebView.setWebViewClient(new WebViewClient());
    	   mWebView.setWebChromeClient(new WebChromeClient());
       }
       
              
    }


	/**
	 * Shows the given title, makes a tap on the title close the screen through finish, and hides
	 * the function button.
	 */
	private void initHeader(String title)
    {
        setTitle(title);
        titleClick(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        setIsbtFunVisibility(View.INVISIBLE);
    }
    
}
