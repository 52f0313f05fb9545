/*
 * Shows the detail screen for one discussion item. On creation it wires up the title bar, share,
 * praise and comment controls, then requests the item's detail over the network. The response
 * reaches mHandler, which stores the DisInfo and attachment list. It then fills the header texts,
 * the WebView (either a remote page or the item's HTML body), the praise and comment counters, and
 * the attachment area. A praise tap updates the shown count at once and sends a save request, and
 * a failed save reverses that count. Image attachments are shown inline, and other files go to a
 * shared list helper that reports back through the same handler.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsLookActivity;
import com.welmerex.kcool.activity.WPMsgDetailActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSavePraiseForDiscussionEvent;
import com.welmerex.kcool.http.event.RspGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.RspSavePraiseForDiscussionEvent;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.BitmapUtil;
import com.welmerex.kcool.util.Global;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fragment for one discussion item, built with the ids and display name it needs and reporting
 * screen switches through the listener inherited from WPBaseFragment.
 */
@SuppressLint({ "NewApi", "ValidFragment", "SetJavaScriptEnabled" })
public class WPMsgDetailFragment extends WPBaseFragment {
    private TextView fromTxt;
    private TextView dateTxt;
    private TextView nicknameTxt;
    private TextView readCountTxt;
    private TextView praiseTextView;
    private CheckBox praiseCheckBox;
    private WebView mDetailWebView;
    private LinearLayout mImageLayout;
    private LinearLayout mFileLayout;
    // Attachment list from the last detail response; updateFile splits it into inline images and
    // other files, and the image viewer receives it whole.
    private ArrayList<FileInfo> mFileInfo;
    
    private LinearLayout praiseLayout;
    private CheckBox praiseCb;
    private LinearLayout commentCountlayout;
    private TextView commentCountTxt;
    // Comment count shown in the comment-list title; starts at "0" and is replaced by
    // mDisInfo.mCommmentCount once the detail arrives.
    private String commentCountStr = "0";
    // Shared by the praise checkbox and the praise row so that both paths read the checkbox state
    // after it has changed.
    private View.OnClickListener onPraiseClickListener;
    
    private View view;

    // Stays null until the first valid detail response, so null means "not loaded yet" to the
    // share, praise and loading-dialog code.
    private DisInfo mDisInfo = null;

    private View headView;

    // Created lazily by getDisDetailData and reused, then shown and dismissed by the handler and
    // the WebView page callbacks.
    public AlertDialog mLoadingDialog;

    public WPMsgDetailFragment() {
    }

    // The ids and name are also kept in this class's own fields, which the detail request and
    // share URL read.
    public WPMsgDetailFragment(Context context, String itemId, String disId,
            WPMsgDetailActivity.OnWPReqOperatorListener reqOperatorListener, String mDisName) {
        super(context, itemId, disId, reqOperatorListener);
        this.mDisName = mDisName;
        this.itemId = itemId;
        this.disId = disId;
    }
    
    private String mDisName;
    private String itemId;
    private String disId;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without attaching; initLayout must run after this because every
        // findViewById below goes through this view.
        view = inflater.inflate(R.layout.kcool_layout_fragment_public_cooperation_detail, container,
                false);
        initLayout();
        return view;
    }

    @SuppressLint("HandlerLeak")
    private void initLayout() {

        // The back control shows the item name and closes the hosting activity.
        TextView back = (TextView) view.findViewById(R.id.kcool_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getActivity().finish();
            }
        });
        back.setText(mDisName);
      
        
        ImageView share = (ImageView) view.findViewById(R.id.kcool_title_image); 
        share.setImageResource(R.drawable.kcool_icon_share); 
        share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name and content fall back to an empty title and a fixed share text when the
				// detail has not loaded yet.
				String name="";
				if(mDisInfo!=null){
					name=mDisInfo.mName;
				}
				String content="";
				if(mDisInfo!=null){
					content=mDisInfo.mCommentContent;
				}else {
					content="公众号分享";
				}
				
				RspGetUserRoleLevelEvent rsp = new RspGetUserRoleLevelEvent();
				rsp.shareTitle= name;
				// Html.fromHtml turns the stored HTML body into plain text before it is cut to its
				// first 20 characters for the share preview.
				rsp.shareContent=Html.fromHtml(content).toString();
				if(rsp.shareContent.length()>20){
					rsp.shareContent=rsp.shareContent.substring(0,20);
				}
				
				Bundle args = new Bundle();
				args.putString("dissubject", name);//subject
				String ss = "";
				try {
					// If encoding fails, ss stays empty and the URL is still built.
					ss = URLEncoder.encode(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// For itemId "12" and disId "7" this yields "pmid=12&disid=7&" plus the encoded
				// name and "&type=2".
				String par = "pmid=" + itemId + "&disid=" + disId + "&"
						+ ss+"&type=2";
			
				// The share host is chosen by the user's SSL setting, with the same path and query
				// either way.
				rsp.shareUrl= Global.getGlobal(v.getContext()).isUserSSL()?
						"https://share-ssl.example:8443/km/openApp.html?"+par:"https://share.example:8443/km/openApp.html?"+par;
				rsp.shareType=1;
				CustomShareBoard shareBoard = new CustomShareBoard(
						getActivity(), rsp);
				shareBoard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
        //隐藏
        final TextView titleTxt = (TextView) view.findViewById(R.id.kcool_title_text);
        // The title text is hidden but still closes the activity if tapped.
        titleTxt.setVisibility(View.INVISIBLE);
        titleTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	getActivity().finish();
            }
        });


        commentCountlayout = (LinearLayout) view
                .findViewById(R.id.kcool_discussdetail_layout_commentcount);
        commentCountlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCommentFragment();
            }
        });
        commentCountTxt = (TextView) view.findViewById(R.id.kcool_discussdetaill_txt_commentcount);

        onPraiseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the checkbox has toggled, so isChecked is the new state; the request
                // is only sent once the detail is loaded, but the count shown changes either way.
                boolean isPraise = praiseCb.isChecked();
                if (mDisInfo != null) {
                    praiseDetail(mDisInfo.mID, isPraise);
                }
                setPraiseState(isPraise);
            }
        };

        praiseLayout = (LinearLayout) view.findViewById(R.id.kcool_discussdetail_layout_praise);
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles the checkbox itself before delegating, giving the same state the
                // checkbox's own click would.
                praiseCb.setChecked(!praiseCb.isChecked());
                onPraiseClickListener.onClick(v);
            }
        });
        praiseCb = (CheckBox) view.findViewById(R.id.kcool_discussdetail_ck_praise);
        praiseCb.setOnClickListener(onPraiseClickListener);


        // Runs last because getHeadView starts the detail request, and the handler's response code
        // uses the views bound above.
        getHeadView();
    }

    // Parses the count from the checkbox text, which must hold an integer, optionally padded with
    // spaces as set elsewhere. Example: text " 3" with praiseState true becomes " 4"; with false
    // it becomes " 2", and " 0" stays " 0".
    private void setPraiseState(boolean praiseState) {
        int praiseCount = Integer.valueOf(praiseCb.getText().toString().trim());
        if (praiseState) {
            praiseCount++;
        } else {
            if (praiseCount > 0) {
                praiseCount--;
            }
        }
        praiseCb.setText(" " + String.valueOf(praiseCount));
    }

    private void getHeadView() {

        readCountTxt = (TextView) view.findViewById(R.id.kcool_discussdetaill_txt_readcount);
        praiseTextView = (TextView) view.findViewById(R.id.kcool_discussdetaill_txt_praisename);
        praiseCheckBox = (CheckBox) view.findViewById(R.id.kcool_discussdetaill_checkbox);
        praiseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked collapses the praiser names to two lines; unchecked shows them all, and
                // the caption changes to match.
                if (isChecked) {
                    praiseTextView.setMaxLines(2);
                    praiseCheckBox.setText("查看全部");
                } else {
                    praiseTextView.setMaxLines(Integer.MAX_VALUE);
                    praiseCheckBox.setText("收起");
                }
            }
        });
        mDetailWebView = (WebView) view.findViewById(R.id.detail_webview);
        mImageLayout = (LinearLayout) view.findViewById(R.id.kcool_discussdetail_filelist);
        mFileLayout =(LinearLayout) view.findViewById(R.id.kcool_discussdetail_noimgfilelist);
        nicknameTxt = (TextView) view.findViewById(R.id.kcool_discussdetail_subject);
        fromTxt = (TextView) view.findViewById(R.id.kcool_discussdetail_from);
        dateTxt = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
        // The detail request is started only after all header views are bound, since its response
        // writes into them.
        getDisDetailData();
    }

    public void getDisDetailData() {

        // With no network only a toast is shown and nothing is requested; nothing retries later.
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.kcool_error_network),
                    Toast.LENGTH_LONG).show();
        } else {

            // The blocking dialog is only shown on the first load; later refreshes with data
            // already present load silently.
            if (mDisInfo == null) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
                } else {
                    mLoadingDialog.show();
                }
            }
            ReqGetDisDetailWithHtmlEvent reqEvt = new ReqGetDisDetailWithHtmlEvent(itemId);
            // The request runs on its own thread and is given mHandler, whose handleMessage
            // processes the responses by their what code.
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
            httpThread.start();
        }
    }

    private void praiseDetail(String disId, boolean isPraise) {

        // The flag sent is "N" when the new state is praised and "Y" when it is not.
        ReqSavePraiseForDiscussionEvent mEvent = new ReqSavePraiseForDiscussionEvent(disId, isPraise?"N":"Y");

        HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
        httpThread.start();
    }

    private void switchToCommentFragment() {
        String title = getActivity().getString(R.string.kcool_wp_key_allcomment_count,
                String.valueOf(commentCountStr));
        Bundle bundle = new Bundle();
        bundle.putString("data_tag_comment_title", title);
        // Asks the host activity to switch to screen 2, with the formatted comment-count title in
        // the bundle.
        reqOperatorListener.onReqSwitchFragment(2, bundle);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before any other check, so it closes even when the fragment
            // has lost its activity.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            // A response arriving after the fragment is detached is dropped, since every branch
            // below needs the activity.
            if (getActivity() == null) {
                return;
            }

            int what = msg.what;

            switch (what) {
                case ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT: {
                    if (msg.obj != null && msg.obj instanceof RspGetDisDetailWithHtmlEvent) {
                        RspGetDisDetailWithHtmlEvent rsp = (RspGetDisDetailWithHtmlEvent) msg.obj;

                        if (rsp == null || !rsp.isValidResult()) {
                            Toast.makeText(
                                    getActivity(),
                                    getActivity().getResources().getString(
                                            R.string.kcool_get_data_error), Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            // A return code of "0" means the user may not view the item: a toast
                            // is shown and the screen closes instead of rendering.
                            if ("0".equals(rsp.getReturnCode())) {
                                Toast.makeText(getActivity(), "没有权限查看！", Toast.LENGTH_SHORT)
                                        .show();
                                getActivity().finish();
                            } else {
                                handlerRspGetDisDetailWithHtmlEvent(rsp);
                            }
                        }
                    } else {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }

                case ReqKCoolEvent.REQ_savePraiseForDiscussion_EVENT: {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }

                    if (msg.obj != null && msg.obj instanceof RspSavePraiseForDiscussionEvent) {
                        RspSavePraiseForDiscussionEvent rsp = (RspSavePraiseForDiscussionEvent) msg.obj;

                        if (rsp == null || !rsp.isValidResult()) {
                            // On a failed save, calling setPraiseState with the opposite of the
                            // current checked state reverses the count change made when the user
                            // tapped.
                            setPraiseState(!praiseCb.isChecked());
                            Toast.makeText(getActivity(), R.string.kcool_wp_error_praise,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                }

                case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: {

                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }

                    if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
                        RspGetFileBase64Event evt = (RspGetFileBase64Event) msg.obj;
                        // A successful file response rebuilds the attachment area; an invalid one
                        // of the right type does nothing.
                        if (evt != null && evt.isValidResult()) {
                            updateFile();
                        }
                    } else {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.kcool_fileview_download_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
            }
        }
    };

    private void handlerRspGetDisDetailWithHtmlEvent(RspGetDisDetailWithHtmlEvent rsp) {
        // Both fields are replaced before the view update, because updateTaskDetailView reads
        // mDisInfo and updateFile reads mFileInfo.
        mFileInfo = rsp.getFileInfo();
        mDisInfo = rsp.getDisInfo();
        updateTaskDetailView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void updateTaskDetailView() {
        
        // Nothing is rendered when the response carried no DisInfo; the views keep their layout
        // defaults.
        if (mDisInfo != null) {
            // Stores the count for switchToCommentFragment; initReplyAuth formats its own copy for
            // display.
            commentCountStr = mDisInfo.mCommmentCount;
            nicknameTxt.setText(mDisInfo.mName);
            fromTxt.setText(mDisInfo.mCreatedBy);
            // Keeps the first ten characters of the creation date, so mCreatedDate must hold at
            // least ten.
            dateTxt.setText(mDisInfo.mCreatedDate.substring(0, 10));
            if (!TextUtils.isEmpty(mDisInfo.mReadCount)) {
                readCountTxt.setText("阅读 " + mDisInfo.mReadCount);
            }
            // Without praiser names, both the names text and its expand toggle are hidden.
            if (!TextUtils.isEmpty(mDisInfo.mPraiseNames)) {
                praiseTextView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mDisInfo.mPraiseCount)) {
                    praiseTextView.setText(mDisInfo.mPraiseNames + "赞过");
                }

            } else {
                praiseTextView.setVisibility(View.GONE);
                praiseCheckBox.setVisibility(View.GONE);
            }
            // Any exception while setting up the WebView is printed and skipped, so the counters
            // and attachments below are still filled.
            try {
                // The WebView is hidden only when there is neither an HTML body nor a content URL.
                if (TextUtils.isEmpty(mDisInfo.mCommentContent)
                        && TextUtils.isEmpty(mDisInfo.mContentURL)) {
                    mDetailWebView.setVisibility(View.GONE);
                } else {
                    mDetailWebView.setVisibility(View.VISIBLE);
                   
                    //判断载入网页消息内容还是超文本
                    Log.d("WPMsgDetail", "mDisInfo.ISWEBPAGEHREF="+mDisInfo.ISWEBPAGEHREF);
				   	// A "Y" flag (any case) loads WEBPAGEHREF as a live page; otherwise the stored
				   	// HTML body is rendered locally.
				   	if ("Y".equalsIgnoreCase(mDisInfo.ISWEBPAGEHREF)) {
				   		Log.i("网页地址", mDisInfo.WEBPAGEHREF);
			       		mDetailWebView.getSettings().setJavaScriptEnabled(true);
			       		mDetailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			       		mDetailWebView.setWebViewClient(new WebViewClient() {
				   				@Override
				   				public void onPageStarted(WebView view,String url,Bitmap profile){
				   					// Shows the loading dialog again for each new page or redirect
				   					// started inside the WebView.
				   					if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				   						mLoadingDialog.show();
				   					}
				   					super.onPageStarted(view, url, profile);
				   				};
				   				
			   				@Override
			   				public void onPageFinished(WebView view, String url) {
			   					if (mLoadingDialog != null){
			   						mLoadingDialog.dismiss();
			   					}
			   					super.onPageFinished(view, url);
			   					// The height is read when the page finishes and reapplied as a
			   					// fixed layout height 150 ms later; a zero height leaves the
			   					// layout params unchanged.
			   					final int h = mDetailWebView.getHeight();
			   					mDetailWebView.postDelayed(new Runnable() {
									@Override
									public void run() {
										ViewGroup.LayoutParams lp = mDetailWebView.getLayoutParams();
										if(h>0) {
											lp.height = h;
											mDetailWebView.setLayoutParams(lp);
										}
									}
								}, 150);
			   				}
			       		});
			       		
			       		WebSettings setting = mDetailWebView.getSettings();
			       		setting.setLoadWithOverviewMode(true);
			       		setting.setJavaScriptEnabled(true); 
			       		setting.setDomStorageEnabled(true);
			       		setting.setBuiltInZoomControls(false);
			       		setting.setSupportZoom(false); 
			       		setting.setSaveFormData(true);
			       		setting.setAllowFileAccess(true);
			       		setting.setJavaScriptCanOpenWindowsAutomatically(true);
			       		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			       		setting.setPluginState(WebSettings.PluginState.ON);
			       		setting.setUseWideViewPort(true);
			       		// A suffix is appended to the WebView's default user agent string rather
			       		// than replacing it.
			       		String userAgent = mDetailWebView.getSettings().getUserAgentString();
			       		userAgent = userAgent + " Rong/2.0 " + "portrait";
			       		setting.setUserAgentString(userAgent);
			       		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			       		// The listener is empty, so download links clicked in the page start
			       		// nothing.
			       		mDetailWebView.setDownloadListener(new DownloadListener() {
			                    @Override
			                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			                    }
			                }); 
			       		mDetailWebView.loadUrl(mDisInfo.WEBPAGEHREF);
			       	} else if(!TextUtils.isEmpty(mDisInfo.mCommentContent)) {
			   			mDetailWebView = (WebView) view.findViewById(R.id.detail_webview);
			   			mDetailWebView.getSettings().setDefaultTextEncodingName("utf-8");
			               mDetailWebView.getSettings().setJavaScriptEnabled(true);
			       		mDetailWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			       		mDetailWebView.setWebViewClient(new WebViewClient() {
			       			@Override
			       			public void onPageStarted(WebView view, String url, Bitmap image) {
			   					super.onPageStarted(view, url, image);
			   					Log.d("WPMsgDetail", "url="+url);
			       			}
			       			
			   				@Override
			   				public void onPageFinished(WebView view, String url) {
			   					if (mLoadingDialog != null){
			   						mLoadingDialog.dismiss();
			   					}
			   					super.onPageFinished(view, url);
			   				}
			       		});
			       		mDetailWebView.setWebChromeClient(new WebChromeClient());
			       				
			       		// The stored body is wrapped in a minimal HTML shell with a word-break
			       		// paragraph style before loading.
			       		String str = 
			   	                "<html>" +
			   	                "<head>" +
			   	                "</head>" +
			   	                "<bord><p style=\"word-break:break-all\"/>" + 
			   	                		mDisInfo.mCommentContent +
			   	                "</p></bord>" +
			   	                "</html>";
			   			
			   			// An empty base URL and UTF-8 are passed so the markup is loaded directly
			   			// from the string, not fetched.
			   			mDetailWebView.loadDataWithBaseURL("", str, "text/html", "utf-8", null);
			   		}
			            }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sets the praise count text in the " n" form setPraiseState parses; initReplyAuth
            // sets it again when the praise row is shown.
            praiseCb.setText(" " + mDisInfo.mPraiseCount);


            initReplyAuth();

            updateFile();
        }
    }

    private void initReplyAuth() {
        // Only a reply type of exactly "Y" shows the praise row and comment counter; anything else
        // hides the whole row.
        String replyType = mDisInfo.mReplyType;
        if (!TextUtils.isEmpty(replyType) && "Y".equals(replyType)) {
            praiseLayout.setVisibility(View.VISIBLE);

            // An operate type of "minus" starts the checkbox checked; any other value starts it
            // unchecked.
            if ("minus".equals(mDisInfo.mOperateType)) {
                praiseCb.setChecked(true);
            } else {
                praiseCb.setChecked(false);
            }
            praiseCb.setText(" " + mDisInfo.mPraiseCount);

            // This local shadows the field and only feeds the label: "5" shows "5", while "0" or a
            // negative value shows "0". A non-numeric count makes Integer.valueOf throw.
            String commentCountStr = "0";
            if (!TextUtils.isEmpty(mDisInfo.mCommmentCount)) {
                if (Integer.valueOf(mDisInfo.mCommmentCount) > 0) {
                    commentCountStr = mDisInfo.mCommmentCount;
                }
            }

            commentCountTxt.setText(commentCountStr);
        } else {
            praiseLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 更新附件
     */
    private void updateFile() {

        // Also reached from the handler, so it bails out if the fragment has been detached.
        if (getActivity() == null) {
            return;
        }
        // One LayoutParams object is shared by all inline images; each gets the same full-width
        // size and margins.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing first keeps repeated calls from the detail and file responses from stacking
        // duplicate images.
        mImageLayout.removeAllViews();
        ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();

        if (mFileInfo != null && mFileInfo.size() > 0) {
            for (int i = 0; i < mFileInfo.size(); i++) {
                final FileInfo fileInfo = mFileInfo.get(i);
                // The extension is whatever follows the last dot; with no dot, lastIndexOf gives
                // -1, so the whole name is compared. Example: "a.PNG" gives "PNG" and matches,
                // while "photo" gives "photo" and goes to the file list.
                int start_ = fileInfo.mFileName.lastIndexOf(".") + 1;
                String ext_ = fileInfo.mFileName.substring(start_);
                if ("jpg".equalsIgnoreCase(ext_) || "jpeg".equalsIgnoreCase(ext_)
                        || "png".equalsIgnoreCase(ext_)) {
                    final ImageView addPhoto = new ImageView(getActivity());
                    addPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    lp.setMargins(2, 2, 2, 12);
                    addPhoto.setImageResource(R.drawable.item_img_default);
                    addPhoto.setLayoutParams(lp);
                    addPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer check uses the extension of mFilePath, not the display
                            // name that chose this image branch.
                            int start = fileInfo.mFilePath.lastIndexOf(".") + 1;
                            String ext = fileInfo.mFilePath.substring(start);

                            if ("exe".equalsIgnoreCase(ext) || "ipa".equalsIgnoreCase(ext)
                                    || "apk".equalsIgnoreCase(ext) || "bnp".equalsIgnoreCase(ext)
                                    || "rar".equalsIgnoreCase(ext) || "zip".equalsIgnoreCase(ext))
                            {
                                Toast.makeText(getActivity(), R.string.preview_file_error,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), CMImgsLookActivity.class);
                                // The viewer gets this image's index within mImageLayout together
                                // with the full attachment list.
                                intent.putExtra("position", mImageLayout.indexOfChild(addPhoto));
                                intent.putExtra("isHideTitle", true);
                                intent.putExtra("fileinfo", mFileInfo);

                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    // A fresh BitmapUtils per image, with the same placeholder used while loading
                    // and on failure.
                    BitmapUtils mBitmapUtils = new BitmapUtils(getActivity());
                    mBitmapUtils.configDefaultLoadingImage(R.drawable.kcool_file_download_error);
                    mBitmapUtils.configDefaultLoadFailedImage(R.drawable.kcool_file_download_error);
                    mBitmapUtils.display(addPhoto,
                            ActivityUtil.getImageUrlByPath(fileInfo.mFilePath),
                            new DefaultBitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView container, String uri,
                                        Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                                    if (bitmap != null) {
                                        // A loaded bitmap is rescaled by the screen-width helper
                                        // before display; a null bitmap leaves the placeholder in
                                        // place.
                                        bitmap = BitmapUtil.zoomImgByScreenWhith(bitmap,
                                                getActivity(), 20);
                                        container.setImageBitmap(bitmap);
                                    }
                                    super.onLoadCompleted(container, uri, bitmap, config, from);
                                }
                            });

                    mImageLayout.addView(addPhoto);
                }else{
              	  mFileList.add(fileInfo);
                }
            }
         // Non-image attachments, which may be none, are passed with mHandler so their file
         // responses return to handleMessage.
         ActivityUtil.updateNoImgFileList(mFileList, mFileLayout, getActivity(), mHandler, true);
        }else{
      	  // With no attachments the image area is hidden; it is not made visible again here on a
      	  // later call.
      	  mImageLayout.setVisibility(View.GONE);
        }
    }


}
