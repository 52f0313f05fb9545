/*
 * Shows the product details for one scanned code in a window sized to part of the screen, and
 * records per-scan problem tallies. onCreate reads the shop id, the code and earlier running
 * totals from the intent, builds the views, then after a short delay starts an HttpThread whose
 * reply comes back through mHandler. A success return code reveals the details and enables the
 * tally checkboxes and the send button, while other replies show an error text instead. Checkbox
 * clicks update visible totals and 0/1 flags, which are broadcast once, either by the send button
 * or in onDestroy, guarded by mStatisticsSent.
 */
package com.welmerex.kcool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqScanShopingCodeEvent;
import com.welmerex.kcool.http.event.RsqScanShopingCodeEvent;
import com.welmerex.kcool.model.CommodityDetailsInfo;
import com.welmerex.kcool.util.ActivityUtil;

/**
 * 商品信息
 * 
 */
public class CommodityDetailsActivity extends MyBaseActivity2{
	/**编码统计*/
	public static final int STATISTICS_CODE = 100001;
	/**
	 * Like STATISTICS_CODE, sent as the "CODE_TYPE" extra of a "ScanStatisticsReceiver" broadcast
	 * so the receiver can tell which kind of event arrived.
	 */
	public static final int SEND_MESSAGE = 100002;
	public static final int SCAN_NUMBER = 100003;
	
	private LinearLayout mCommodityLaout,mScanStatisticsLayout,
						 mScanStatisticsLayoutTwo;
	private RelativeLayout mNotcommidtyLayout;
	
	private View mLoadView;
	private TextView mNotInfoTv,mErrorTv,barcode_tv,goodsno_tv,goodsname_tv,nrecnum_tv,
					 oldprice_tv,saleprice_tv,dstartdate_tv,denddate_tv,factqty_tv,
					 nprepareinqty_tv,nprepareoutqy_tv,logistics_tv;
	private Button mContinueScanBt,mSendMmessageBt;
	
	private CheckBox mLowStocksBt,mNoDisplayBt,mDoesNotMatchBt,mLowElevationJunBt,
					 mVersionErrorBt;
	/** 库存不足次数*/
	public static final String LOWSTOCKS="LOWSTOCKS";
	/** 无陈列次数*/
	public static final String NODISPLAY="NODISPLAY";
	/** 价签不符次数*/
	public static final String DOESNOTMATCH="DOESNOTMATCH";
	/** 低标高结次数*/
	public static final String LOWELEVATION="LOWELEVATION";
	/** 版本错误次数*/
	public static final String VERSIONERROR="VERSIONERROR";
	
	/** 门店ID*/
	private String mSHOPID;
	/**code 码*/
	private String mCode;
	
	public static final String SCODE= "CODE";
	
	/**
	 * The capitalized counters are running totals seeded from the intent and used only in checkbox
	 * labels; the send_ fields are 0 or 1 for this scan alone and are what gets broadcast.
	 */
	private int LowStocks=0,NoDisplay=0,DoesNotMatch=0,LowElevation=0,VersionError=0,
				send_Low=0,send_Dis=0,send_Does=0,send_Elevation=0,send_error=0;
	public static final String GOODSNO="GOODSNO";
	/** 统计已发送*/
	private boolean mStatisticsSent = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window finishes the activity, which then runs onDestroy and its
        // statistics broadcast.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_commodity_details);
        Window w = this.getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        // The cast truncates, so a 1920-pixel screen gives 1920 × 0.83 = 1593.6, set as 1593.
        params.height = (int) (ActivityUtil.getScreenHeight(this)*0.83f);
        w.setAttributes(params);
        
        mSHOPID = getIntent().getStringExtra("SHOPID");
        LowStocks= getIntent().getIntExtra(LOWSTOCKS, 0);
        NoDisplay= getIntent().getIntExtra(NODISPLAY, 0);
        DoesNotMatch= getIntent().getIntExtra(DOESNOTMATCH, 0);
        LowElevation = getIntent().getIntExtra(LOWELEVATION, 0);
        VersionError = getIntent().getIntExtra(VERSIONERROR, 0);
        mCode=getIntent().getStringExtra(SCODE);
		
		initView();
		
		// The request starts 200 ms later on the main thread via mHandler, so the views from
		// initView exist before any reply is handled.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData();
			}
		}, 200);
		
		// The tally controls stay disabled until a success reply enables them, so nothing can be
		// tallied for a code that was not found.
		setLayoutChilds(mScanStatisticsLayout, false);
		setLayoutChilds(mScanStatisticsLayoutTwo, false);
		mSendMmessageBt.setEnabled(false);
	}

	private void initView() {
		setTitleVisibility(View.GONE);
		
		mCommodityLaout=(LinearLayout) findViewById(R.id.commodity_info_laout);
		mNotcommidtyLayout=(RelativeLayout) findViewById(R.id.not_commidty_info_layout);
		mLoadView=findViewById(R.id.load_layout);
		mNotInfoTv=(TextView) findViewById(R.id.not_commidty_info_tv);
		mErrorTv=(TextView) findViewById(R.id.error_tv);
		barcode_tv=(TextView) findViewById(R.id.barcode_tv);
		goodsno_tv=(TextView) findViewById(R.id.goodsno_tv);
		goodsname_tv=(TextView) findViewById(R.id.goodsname_tv);
		nrecnum_tv=(TextView) findViewById(R.id.nrecnum_tv);
		oldprice_tv=(TextView) findViewById(R.id.oldprice_tv);
		saleprice_tv=(TextView) findViewById(R.id.saleprice_tv);
		dstartdate_tv=(TextView) findViewById(R.id.dstartdate_tv);
		denddate_tv=(TextView) findViewById(R.id.denddate_tv);
		factqty_tv=(TextView) findViewById(R.id.factqty_tv);
		nprepareinqty_tv=(TextView) findViewById(R.id.nprepareinqty_tv);
		nprepareoutqy_tv=(TextView) findViewById(R.id.nprepareoutqy_tv);
		logistics_tv=(TextView) findViewById(R.id.logistics_tv);
		mContinueScanBt=(Button) findViewById(R.id.continue_scan_bt);
		
		// Until a reply arrives, the not-found layout (which holds the loading view) is shown
		// instead of the details.
		mCommodityLaout.setVisibility(View.GONE);
        mNotcommidtyLayout.setVisibility(View.VISIBLE);
        mContinueScanBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by this button returns RESULT_CANCELED; the statistics broadcast still
				// happens in onDestroy.
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});
        
        /**初始化扫码统计窗口*/
        mScanStatisticsLayout=(LinearLayout) findViewById(R.id.scan_statistics);
        mScanStatisticsLayoutTwo=(LinearLayout) findViewById(R.id.scan_statistics_two);

        mLowStocksBt=(CheckBox) findViewById(R.id.low_stocks_bt);
        mNoDisplayBt=(CheckBox) findViewById(R.id.no_display_bt);
        mDoesNotMatchBt=(CheckBox) findViewById(R.id.does_not_match_bt);
        mLowElevationJunBt=(CheckBox) findViewById(R.id.low_elevation_junction_cb);
        mVersionErrorBt=(CheckBox) findViewById(R.id.version_error_cb);
        mSendMmessageBt=(Button) findViewById(R.id.send_message_bt);
        
        mLowStocksBt.setOnClickListener(ScanStatisticsListener);
        mNoDisplayBt.setOnClickListener(ScanStatisticsListener);
        mDoesNotMatchBt.setOnClickListener(ScanStatisticsListener);
        mLowElevationJunBt.setOnClickListener(ScanStatisticsListener);
        mVersionErrorBt.setOnClickListener(ScanStatisticsListener);
        
        // The two remaining labels are not set here; they take their counted text only after their
        // first click.
        mLowStocksBt.setText("库存不足( "+LowStocks+" )");
        mNoDisplayBt.setText("无陈列( "+NoDisplay+" )");
        mDoesNotMatchBt.setText("价签不符( "+DoesNotMatch+" )");
        
        mSendMmessageBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The statistics broadcast is sent before the send request, and onDestroy then
				// skips its own statistics broadcast.
				sendReceiver(STATISTICS_CODE);
				mStatisticsSent = true;
				sendReceiver(SEND_MESSAGE);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void loadData() {
		// With no network only a toast appears; the loading view stays visible because only
		// mHandler hides it.
		if(!ActivityUtil.isNetworkAvailable(this)){
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else{
	    	// mSHOPID must be non-null here; the literal text "null" is turned into an empty shop
	    	// id before the request is built.
	    	if(mSHOPID.equals("null"))mSHOPID="";
			ReqScanShopingCodeEvent req=new ReqScanShopingCodeEvent(mCode, mSHOPID);
			HttpThread thread=new HttpThread(mHandler, req, CommodityDetailsActivity.this);
			thread.start();
		}
	}
	
private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after finish() are ignored; any other message hides the loading
			// view whatever its type.
			if(!isFinishing()){
				mLoadView.setVisibility(View.GONE);
				switch (msg.what) {
				case ReqKCoolEvent.REQ_SCANSHOPINGCODE_EVENT:
					if(null != msg.obj && msg.obj instanceof RsqScanShopingCodeEvent){
						RsqScanShopingCodeEvent res = (RsqScanShopingCodeEvent)msg.obj;
						CommodityDetailsInfo info =res.getCommodityDetailsInfo();
						if(info==null){
							mNotInfoTv.setVisibility(View.VISIBLE);
						}else if(info.getRETURNCODE().equals("S0000A00")){
							mCommodityLaout.setVisibility(View.VISIBLE);
							mNotcommidtyLayout.setVisibility(View.GONE);
							setLayoutChilds(mScanStatisticsLayout, true);
							setLayoutChilds(mScanStatisticsLayoutTwo, true);
							mSendMmessageBt.setEnabled(true);
							setData(info);
							// The scan is counted only on success; sendReceiver checks the
							// layout's visibility, not whether its children are enabled.
							sendReceiver(SCAN_NUMBER);
						}else if(info.getRETURNCODE().equals("F0000A00")){
							mNotInfoTv.setVisibility(View.GONE);
							mErrorTv.setVisibility(View.VISIBLE);
							mErrorTv.setText(info.getRETURNDESC());
						}else{
							mNotInfoTv.setVisibility(View.GONE);
							mErrorTv.setVisibility(View.VISIBLE);
							mErrorTv.setText("Err : "+"远程接口错误");
							
						}
						
					}
					break;
				
				default:
					break;
				}
			}
		}
	};
	
	private void setData(CommodityDetailsInfo info){
		// A null info leaves every field unchanged; otherwise all twelve text views are filled
		// straight from the getters.
		if(info!=null){
			barcode_tv.setText(info.getBARCODE());
			goodsno_tv.setText(info.getGOODSNO());
			goodsname_tv.setText(info.getGOODSNAME());
			nrecnum_tv.setText(info.getNRECNUM());
			oldprice_tv.setText(info.getOLDPRICE());
			saleprice_tv.setText(info.getSALEPRICE());
			dstartdate_tv.setText(info.getDSTARTDATE());
			denddate_tv.setText(info.getDENDDATE());
			factqty_tv.setText(info.getFACTQTY());
			nprepareinqty_tv.setText(info.getNPREPAREINQTY());
			nprepareoutqy_tv.setText(info.getNPREPAREOUTQTY());
			logistics_tv.setText(info.getLOGISTICS());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The send button sets mStatisticsSent after broadcasting, so each activity sends the
		// statistics broadcast at most once, from whichever path runs first.
		if(!mStatisticsSent){
			sendReceiver(STATISTICS_CODE);
		}
		mHandler.removeMessages(881);
	}
	
	/**
	 * 数据传递
	 */
	private void sendReceiver(int type){
		// Nothing is broadcast unless the statistics layout is visible; initView never changes its
		// visibility, so this depends on the layout file.
		if(mScanStatisticsLayout.getVisibility() == View.VISIBLE){
			if(type == STATISTICS_CODE){
				// All three event types share this action; only the statistics event carries data.
				Intent intent = new Intent("ScanStatisticsReceiver");
				intent.putExtra("CODE_TYPE", STATISTICS_CODE);
				intent.putExtra(LOWSTOCKS, send_Low);
				intent.putExtra(NODISPLAY, send_Dis);
				intent.putExtra(DOESNOTMATCH, send_Does);
				intent.putExtra(LOWELEVATION, send_Elevation);
				intent.putExtra(VERSIONERROR, send_error);
				// Goods number and name come from the text views, so if no success reply was shown
				// they hold whatever text the layout started with.
				intent.putExtra(GOODSNO, goodsno_tv.getText().toString());
				intent.putExtra("CODENAME", goodsname_tv.getText().toString());
				sendBroadcast(intent);
			}else if(type == SEND_MESSAGE){
				Intent intent = new Intent("ScanStatisticsReceiver");
				intent.putExtra("CODE_TYPE", SEND_MESSAGE);
				sendBroadcast(intent);
			}else if(type==SCAN_NUMBER){
				Intent intent = new Intent("ScanStatisticsReceiver");
				intent.putExtra("CODE_TYPE", SCAN_NUMBER);
				sendBroadcast(intent);
			}
		}
	}
	
	private void setLayoutChilds(LinearLayout layout, boolean enabled){
		int count = layout.getChildCount();
		// Only direct children are changed; views nested inside a child group keep their own
		// enabled state.
		for(int i=0; i<count; i++){
			View v = layout.getChildAt(i);
			v.setEnabled(enabled);
		}
	}
	
	/**
	 * Checking a box adds 1 to its running total and sets its send flag to 1; unchecking undoes
	 * both. With LOWSTOCKS=3 from the intent, checking shows 4 with send_Low=1, and unchecking
	 * returns to 3 with send_Low=0.
	 */
	private View.OnClickListener ScanStatisticsListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==mLowStocksBt){
				// isChecked already holds the new state when the click arrives, so it tells which
				// way the box was toggled.
				if(mLowStocksBt.isChecked()){
					LowStocks=LowStocks+1;
					send_Low=1;
				}else{
					LowStocks=LowStocks-1;
					send_Low=0;
				}
				mLowStocksBt.setText("库存不足( "+LowStocks+" )");

			}else if(v==mNoDisplayBt){
				if(mNoDisplayBt.isChecked()){
					NoDisplay=NoDisplay+1;
					send_Dis=1;
				}else{
					NoDisplay=NoDisplay-1;
					send_Dis=0;
				}
				mNoDisplayBt.setText("无陈列( "+NoDisplay+" )");

			}else if(v==mDoesNotMatchBt){
				if(mDoesNotMatchBt.isChecked()){
					DoesNotMatch=DoesNotMatch+1;
					send_Does=1;
				}else{
					DoesNotMatch=DoesNotMatch-1;
					send_Does=0;
				}
				mDoesNotMatchBt.setText("价签不符( "+DoesNotMatch+" )");

			}else if(v==mLowElevationJunBt){
				if(mLowElevationJunBt.isChecked()){
					LowElevation=LowElevation+1;
					send_Elevation=1;
				}else{
					LowElevation=LowElevation-1;
					send_Elevation=0;
				}
				// The label text is built here with the current total, which is why this box shows
				// its count only after being clicked.
				mLowElevationJunBt.setText("低标高结( "+LowElevation+" )");

			}else if(v==mVersionErrorBt){
				if(mVersionErrorBt.isChecked()){
					VersionError=VersionError+1;
					send_error=1;
				}else{
					VersionError=VersionError-1;
					send_error=0;
				}
				// Each branch rewrites only its own label, so the other totals and flags keep
				// their values across clicks.
				mVersionErrorBt.setText("价格版本错误( "+VersionError+" )");

			}
		}
	};
	
	

}
