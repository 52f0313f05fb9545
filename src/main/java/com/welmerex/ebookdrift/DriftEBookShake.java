/*
 * Runs a shake-to-draw-a-book screen. An accelerometer listener detects a shake, the top and
 * bottom panels slide apart, the book image spins, and a shake request goes to the server through
 * HttpThread, whose reply comes back to mHandler. The reply then drives a timed sequence: at 1000
 * ms the panels close and the spin stops, at 1300 ms the new chance count and any drawn book are
 * applied, and at 3000 ms shaking is enabled again. The isShake flag gates shakes through all
 * these steps, and isOnResmue keeps the sensor registered only while the screen is resumed. Chance
 * counts and transaction points come from an app-wide DriftPassInfo, which is fetched from the
 * server only when it is not already cached.
 */
package com.welmerex.ebookdrift;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindTran;
import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.ReqShakeOf;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.ebookdrift.event.RspShakeOf;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.HashMap;
import java.util.List;

public class DriftEBookShake extends MyBaseActivity2 {
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private static final int SHAKE_DEFAULT_STATE = 100;
	private static final int SHAKE_FREQUENCY_OVER = 101;
	private static final int SHAKE_FREQUENCY_OVER_SHARE = 102;
	private static final int SHAKE_LOAD_IN = 103; //刷新动画
	private static final int SHAKE_COMPLETE = 104; //刷新结果
	private static final int SHAKE_NO_PRIZE = 105;
	private static final int SHAKE_SHARE_COMPLETE = 106;
	private static final int SHAKE_PRIZE_OVER = 107;

	/**
	 * Remaining shake chances. It is parsed from the server's CHANCESIZE string in initInfo and
	 * shakeRest, and a shake only starts a draw while it is above zero.
	 */
	private int rockingCount = 0;		//没有次数
	private LinearLayout bottomLayout;
	private LinearLayout topLayout;
	private LinearLayout hand_book_layout;
	private RotateAnimation rotate;
	private ShakeListener mShakeListener;

	private SoundPool mSndPool;     
	/**
	 * Maps sound keys to SoundPool sample ids. Key 0 holds the shake sound and key 1 the match
	 * sound, and both are filled in by loadSound's background thread.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();

	private TextView hand_book_tv;
	private TextView shake_number;

	/**
	 * Transaction point used for a shake when no driftInfo name is set. initInfo first fills it
	 * with the pass info's default transaction, and the picker dialog can replace it.
	 */
	private TranInfo currentTranInfo;
	private List<TranInfo> TRANLIST;
	private TextView drift_title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drift_ebook_shake_layout);
		setTitleVisibility(View.GONE);
		// Null when the screen is opened without a DRIFTINFO extra. In that case shakes use
		// currentTranInfo and the transaction picker stays enabled.
		driftInfo = (DriftInfo) getIntent().getSerializableExtra("DRIFTINFO");
		
		init();
	}



	public void init() {
		initTitleBar();
		initView();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeListener = new ShakeListener();

		loadSound();
		
		// Shaking stays blocked for the first 1500 ms. The sensor itself is only registered 1000
		// ms after onResume.
		mHandler.postDelayed(new Runnable()
		{
			public void run() {
				isShake = true;
			}
		}, 1500);
		
		// Loads the chance count and transaction list that every later shake depends on.
		findUserCommand();
	}


	private void initTitleBar() {
		setLeftBtnText("摇书");
		setIsbtFunVisibility(View.INVISIBLE);
	}

	private ImageView drift_book_img;
	private ImageView shake_no_chance_img;
	
	private void initView() {
		hand_book_layout = (LinearLayout) findViewById(R.id.hand_book_layout);
		hand_book_tv = (TextView) findViewById(R.id.hand_book_tv);
		shake_number = (TextView) findViewById(R.id.shake_number);
		topLayout =  (LinearLayout)findViewById(R.id.shake_top_layout);
		bottomLayout =  (LinearLayout)findViewById(R.id.shake_bottom_layout);
		drift_book_img =  (ImageView)findViewById(R.id.drift_book_img);
		shake_no_chance_img = (ImageView)findViewById(R.id.shake_no_chance_img);
		drift_title_right = (TextView)findViewById(R.id.drift_title_right);

		hand_book_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChoise();
			
			}
		});
		
		drift_title_right.setText("摇书记录");
		drift_title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), DriftRecordActivity.class);
				intent.putExtra("INDEX",1);
				intent.putExtra("TYPE",1002);
				startActivity(intent);
			
			}
		});
	}


	private void loadSound() {
		// Allows at most 2 streams at once on the system audio stream.
		mSndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		
		new Thread(){
			public void run() {
				mSoundPoolMap.put(0, mSndPool.load(DriftEBookShake.this, R.raw.shake_sound_male, 1));
				mSoundPoolMap.put(1, mSndPool.load(DriftEBookShake.this, R.raw.shake_match, 1));
			}
		}.start();
	}



	@SuppressLint("InlinedApi")
	private void showChoise(){
		AlertDialog.Builder builder= new AlertDialog.Builder(DriftEBookShake.this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle("选择一个交书地点");
		
		// The dialog is only shown once the transaction list has arrived from initInfo. Before
		// that, a tap does nothing.
		if (TRANLIST == null)
			return;
		String [] cities = new String[TRANLIST.size()];
		for(int i=0; i<TRANLIST.size();i++){
			cities[i]=TRANLIST.get(i).TRANNAME;
		}
		builder.setItems(cities, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped row, and the rows were built in the same order
				// as TRANLIST, so it picks the matching TranInfo.
				currentTranInfo=TRANLIST.get(which);
				hand_book_tv.setText(currentTranInfo.TRANNAME);
			}
		});

		Dialog dialog= builder.create();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		
	}




	/**
	 * Turns raw accelerometer samples into shake events. It compares each accepted sample with the
	 * previous accepted one and scales the change by the time between them.
	 */
	class ShakeListener implements SensorEventListener {

		static final int UPDATE_INTERVAL = 100;

		long mLastUpdateTime;
		float mLastX;
		float mLastY;
		float mLastZ;
		/**
		 * Speed-like score a sample must exceed to count as a shake. It is in the units produced
		 * by the formula in onSensorChanged.
		 */
		public int shakeThreshold = 1400;




		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentTime = System.currentTimeMillis();
			long diffTime = currentTime - mLastUpdateTime;
			// Keeps at most one sample per 100 ms. The timestamp is only advanced below, so while
			// shaking is blocked diffTime keeps growing, and the first sample after unblocking
			// gets a small score.
			if (diffTime < UPDATE_INTERVAL)
				return;
			// isOnResmue is checked here as well, as the delayed registration in onResume is.
			if(!isShake || !isOnResmue)
				return;
			
			mLastUpdateTime = currentTime;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float deltaX = x - mLastX;
			float deltaY = y - mLastY;
			float deltaZ = z - mLastZ;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// The change in the acceleration vector per millisecond, times 10000. Example: a
			// change of length 15 over 100 ms gives 15 / 100 * 10000 = 1500, which beats 1400. On
			// the very first sample mLastUpdateTime is 0, so diffTime is the whole epoch time and
			// the score is near zero.
			float delta = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000);
			if (delta > shakeThreshold) {
				mSndPool.play(mSoundPoolMap.get(0), 0.2f, 0.2f, 0, 0, 1f);
				// Blocks further shakes until isShake is set back. Only the 1145 response (after
				// 3000 ms), showToast and shakeOf without network (after 1000 ms) and the 1500 ms
				// start-up delay in init set it to true.
				isShake = false;
				if(isCanShake()){
					//首页摇取次数
					if(rockingCount>0){
						startAnim();
						startAnimation(false);
					}else{
						showToast();
					}
				}
			}
		}
	}

	private boolean isCanShake() {
		boolean canShake = true;
		return canShake;
	}


	private void updateDisplayStatus(int state) {
	}

	/**
	 * 开始刷新动画 
	 */
	public void startAnim() {
		// The request and the spin start 100 ms after the panels begin to open. The reply handler
		// in mHandler later stops both.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A passed-in driftInfo with a name takes priority and sends its own TRANID and
				// ID. Otherwise the chosen or default transaction is sent with a null id.
				if(driftInfo!=null && !TextUtils.isEmpty(driftInfo.TRANNAME))
					shakeOf(driftInfo.TRANID,driftInfo.ID);
				else
				shakeOf(currentTranInfo.TRANID, null);

				rotateView();
			}
		}, 100);
		updateDisplayStatus(SHAKE_LOAD_IN);
	}

	/**
	 * 停止动画 
	 */
	private void stopAnim() {
		// Closes the panels at once. The spinning image is only cleared 500 ms later, after the
		// 150 ms close animation has finished.
		mSndPool.play(mSoundPoolMap.get(1), 0.2f, 0.2f, 0, 0, 1f);
		updateDisplayStatus(SHAKE_COMPLETE);
		startAnimation(true);
		drift_book_img.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				drift_book_img.clearAnimation();
			}
		}, 500);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			mSensorManager.unregisterListener(mShakeListener);
		}
	}

	private boolean isOnResmue=false;

	@Override
	protected void onResume() {
		
		// Set before the delayed registration so its runnable can see whether onPause came in
		// during the 1000 ms wait.
		isOnResmue=true;
		
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isOnResmue)
					mSensorManager.registerListener(mShakeListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}, 1000);


		updateDisplayStatus(SHAKE_SHARE_COMPLETE);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		isOnResmue=false;
		// Unregistering here and clearing isOnResmue keeps a pending registration from onResume
		// from reattaching the listener while paused.
		mSensorManager.unregisterListener(mShakeListener);
		Log.d("DriftShake", "isOnResmue="+isOnResmue);
	}

	private void findTran(){
		if (ActivityUtil.isNetworkAvailable(DriftEBookShake.this) == false) {

			Toast.makeText(DriftEBookShake.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			
		}else {
			ReqFindTran req = new ReqFindTran();
			HttpThread httpThread = new HttpThread(mHandler, req, DriftEBookShake.this);
			httpThread.start();
		}
	}
	
	private void shakeOf(String tranId,String id){

		if (ActivityUtil.isNetworkAvailable(DriftEBookShake.this) == false) {

			Toast.makeText(DriftEBookShake.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					startAnimation(true);
					// Without network, the panels close and the spin stops after 1000 ms. Shaking
					// is then re-enabled right away because no reply will come.
					drift_book_img.clearAnimation();
					isShake = true;
				}
			}, 1000);
			
		}else {
			ReqShakeOf req = new ReqShakeOf( tranId,id);
			HttpThread httpThread = new HttpThread(mHandler, req, DriftEBookShake.this);
			httpThread.start();
		}
	}
	
	/**
	 * Applies a shake reply. An empty CHANCESIZE means zero chances left. Otherwise the count and
	 * RECSIZE are copied into the shared pass info so later screens start from them.
	 */
	private void shakeRest(RspShakeOf rsp){
		Log.d("DriftShake", "shakeRest=");
		ShakeEBookInfo info = rsp.getInfo();
		if(TextUtils.isEmpty(rsp.getCHANCESIZE())){
			shake_number.setText("0次");
			rockingCount=0;
			MyApplication.myApp.sDriftPassInfo.CHANCESIZE="0";
			showToast();
		}
		else{
			shake_number.setText(rsp.getCHANCESIZE()+"次");
			rockingCount=Integer.parseInt(rsp.getCHANCESIZE());
			MyApplication.myApp.sDriftPassInfo.CHANCESIZE=rsp.getCHANCESIZE();
			MyApplication.myApp.sDriftPassInfo.RECSIZE=rsp.getRECSIZE();
			
			// A non-empty description is only shown as a toast. The result screen opens only when
			// there is no description and the reply carries book info.
			if(!TextUtils.isEmpty(rsp.getRETUREDESC())){
				Toast.makeText(DriftEBookShake.this, rsp.getRETUREDESC(), Toast.LENGTH_SHORT).show();
			}else{
				if(info!=null)
					result(info);
			}
		}

		// Refreshes the panel visibility 200 ms later, using the rockingCount just set.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isChance();
			}
		}, 200);
	}

	private DriftInfo driftInfo;
	private  void initInfo(DriftPassInfo info){
		
		if(info!=null){

			TRANLIST=info.TRANLIST;
			shake_number.setText(info.CHANCESIZE+"次");
			// CHANCESIZE must be a decimal string here. A zero switches straight to the no-chance
			// image.
			rockingCount=Integer.parseInt(info.CHANCESIZE);
			if(rockingCount==0)
				isChance();
			
			currentTranInfo= new TranInfo();
			currentTranInfo.TRANNAME=info.TRANSACTIONSNAME;
			currentTranInfo.TRANID=info.TRANSACTIONS;
			hand_book_tv.setText(currentTranInfo.TRANNAME);
			
			// With a passed-in driftInfo the point is fixed, so the picker is disabled and its
			// name shown instead.
			if(driftInfo!=null){
				hand_book_layout.setOnClickListener(null);
				hand_book_tv.setText(driftInfo.TRANNAME);
				Log.d("DriftShake", "ID="+driftInfo.TRANID);
			}
		}

	
	}
	
	
	private Toast toast = null;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog, including the shake reply, which never opened
			// one.
			dissLoadingDialog();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_SHAKEOF:
				if(msg.obj instanceof RspShakeOf){
					final RspShakeOf rsp= (RspShakeOf) msg.obj;
					mHandler.postDelayed(new Runnable() {
						public void run() {
							stopAnim();
						}
					}, 1000);

					mHandler.postDelayed(new Runnable() {
						public void run() {
							shakeRest(rsp);
						}
					}, 1300);
				}

				// Shaking is re-enabled after 3000 ms even when the reply is not an RspShakeOf, so
				// a failed request does not lock the screen.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						isShake = true;
					}
				}, 3000);
				break;
				
			case ReqKCoolEvent.REQ_FINDUSERCOMMAND:
				if(msg.obj instanceof RspFindUserCommand){
					final RspFindUserCommand rsp= (RspFindUserCommand) msg.obj;
					DriftPassInfo info=rsp.getInfo();
					if(info!=null){
						// Caches the pass info for the whole app, so reopening this screen skips
						// the request in findUserCommand.
						MyApplication.myApp.sDriftPassInfo = info;
						initInfo(info);
					}
				}
				break;
			}
		}
	};

	private boolean isShake=false;

	private void result(ShakeEBookInfo info){
		Intent intent = new Intent(this,DriftEBookShakeResult.class);

		intent.putExtra("INFO", info);
		intent.putExtra("NUMBER", shake_number.getText().toString());
		// Request code 1001. onActivityResult acts on the result code the result screen returns.
		startActivityForResult(intent,1001);
		overridePendingTransition(0, 0);
	}
	
	
	private void findUserCommand(){
		if (MyApplication.myApp.sDriftPassInfo != null) {
			initInfo(MyApplication.myApp.sDriftPassInfo);
			return;
		}
		if (ActivityUtil.isNetworkAvailable(DriftEBookShake.this) == false) {

			Toast.makeText(DriftEBookShake.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			
		}else {
			showLoadingDialog();
			ReqFindUserCommand req = new ReqFindUserCommand();
			HttpThread httpThread = new HttpThread(mHandler, req, DriftEBookShake.this);
			httpThread.start();
		}
	}
	
	/**
	 * Shows the out-of-chances message, reusing a single Toast so repeated shakes do not queue
	 * copies. It switches to the no-chance image and unblocks shaking after 1000 ms.
	 */
	private void showToast(){
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), "今天您的摇取次数已用完",
					Toast.LENGTH_SHORT);
		}
		isChance();
		toast.show();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isShake = true;
			}
		}, 1000);
	}
	
	/**
	 * With isBack false, the top panel moves up and the bottom panel moves down by 30% of their
	 * own heights. With isBack true they return from there to 0. fillAfter holds the end position.
	 */
	private void startAnimation(boolean isBack){
		float topFromYValue;
		float topToYValue;
		float bottomFromYValue;
		float bottomToYValue;
		if(isBack){
			topFromYValue =-0.3f;
			topToYValue = 0;
			bottomFromYValue =0.3f;
			bottomToYValue = 0;
		}else{
			topFromYValue =0;
			topToYValue = -.3f;
			bottomFromYValue =0;
			bottomToYValue = 0.3f;
		}

		TranslateAnimation topAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,   
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,  topFromYValue,  
				Animation.RELATIVE_TO_SELF, topToYValue);   
		topAnimation.setDuration(150);   
		topAnimation.setFillAfter(true); 

		TranslateAnimation bottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,   
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, bottomFromYValue,  
				Animation.RELATIVE_TO_SELF, bottomToYValue);   
		bottomAnimation.setDuration(150);   
		bottomAnimation.setFillAfter(true);  
		if(isBack)
			bottomAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});

		bottomLayout.startAnimation(bottomAnimation);
		topLayout.startAnimation(topAnimation);
	}

	/**
	 * Shows the shake panels and book image while chances remain. At zero it hides them and shows
	 * the no-chance image.
	 */
	private void isChance(){
		boolean chance = rockingCount>0;
		if(chance){
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			drift_book_img.setVisibility(View.VISIBLE);
			shake_no_chance_img.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			drift_book_img.setVisibility(View.GONE);
			shake_no_chance_img.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setLeftBtnText(String text) {
		TextView drift_title_back = (TextView) findViewById(R.id.drift_title_back);
		drift_title_back.setText(text);
		// The back area closes this screen.
		findViewById(R.id.drift_back_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	public void rotateView() {
		if(rotate==null){
			// One full turn about the image centre every 2000 ms at a constant speed, repeating
			// until clearAnimation is called. It is built once and reused.
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(2000);
			rotate.setFillAfter(true); 
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
		}
		drift_book_img.startAnimation(rotate);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1002 ends the flow only when this screen was opened for a specific transaction.
		// It first broadcasts an update before closing.
		if(resultCode==1002 && driftInfo != null&& !TextUtils.isEmpty(driftInfo.TRANID)){
			
			Intent intent = new Intent("UPDATE_FOOTPR_RECEIVE_STAT");
			sendBroadcast(intent);
			finish();
		}
		else if(resultCode==120 && driftInfo != null){
			finish();
		}
	}


}
