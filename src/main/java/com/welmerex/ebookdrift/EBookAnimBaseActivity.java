/*
 * Base screen for the drift pages. It lays out an animated water scene with its own title bar,
 * then places a subclass's content below that bar. onCreate asks the subclass for a view through
 * inflate(); only when that view is non-null is it added and init() called, so a subclass can look
 * up its own views inside init. The wave animation is started in onResume and cancelled in
 * onPause.
 */
package com.welmerex.ebookdrift;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.util.ActivityUtil;

/**
 * 漂书父类
 */
public abstract class EBookAnimBaseActivity extends MyBaseActivity2 {
	
	private FrameLayout base_view;
	private WaveView waveView;
	private ImageView mDriftAnimImg;
	private ImageView mDriftLittle;
	private int mBorderColor = Color.WHITE;
	private int mBorderWidth = 0;
	private WaveHelper mWaveHelper;
	protected ImageView book_font_img;
	protected ImageView drift_top_img;
	protected ImageView book_shape_bg;
	protected FrameLayout cloud_layout;
	protected FrameLayout drift_back_layout;
	protected TextView drift_title_back,drift_title_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_anim_base_layout);
		base_view = (FrameLayout)findViewById(R.id.base_layout);
		setTitleVisibility(View.GONE);
		waveView = (WaveView)findViewById(R.id.wave);
		mDriftAnimImg = (ImageView)findViewById(R.id.drift_anim_img);
		mDriftLittle = (ImageView)findViewById(R.id.drift_boat_little);
		book_font_img = (ImageView)findViewById(R.id.book_font_img);
		drift_top_img = (ImageView)findViewById(R.id.drift_top_img);
		book_shape_bg = (ImageView)findViewById(R.id.book_shape_bg);
		cloud_layout = (FrameLayout)findViewById(R.id.cloud_layout);
		drift_back_layout = (FrameLayout)findViewById(R.id.drift_back_layout);
		drift_title_back = (TextView)findViewById(R.id.drift_title_back);
		drift_title_right= (TextView)findViewById(R.id.drift_title_right);
		
		waveView.setBorder(mBorderWidth, mBorderColor);
		// The helper is built here, before onResume first starts it. Of the three setBorder calls,
		// the last leaves width 0 with color #64cef9.
		mWaveHelper = new WaveHelper(waveView,mDriftAnimImg,mDriftLittle);
		waveView.setBorder(mBorderWidth, mBorderColor);
		waveView.setWaveColor(Color.parseColor("#99dbf9"), Color.parseColor("#64cef9"));
		mBorderColor = Color.parseColor("#64cef9");
		waveView.setBorder(mBorderWidth, mBorderColor);
		View view  = inflate();
		if(view!=null){
			FrameLayout.LayoutParams flpa = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			int padding = ActivityUtil.dip2px(this, 48);//将标题栏留出来
			flpa.setMargins(0, padding, 0, 0);
			// Added last to the frame, so the content draws above the wave and boat images,
			// filling everything except the top margin.
			base_view.addView(view, flpa);
			
			init();
		}
		
		drift_back_layout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The square shape is applied again on every focus change, whether focus is gained or
		// lost.
		waveView.setShapeType(WaveView.ShapeType.SQUARE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause and starting on resume means the animation runs only while the
		// screen is in the foreground.
		mWaveHelper.cancel();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWaveHelper.start();
	}
	
	/**
	 * init is called right after inflate, and only if inflate returned a view.
	 */
	public abstract void init();
	public abstract View inflate();
	
	/**
	 * These setters write to the title views in this screen's own layout.
	 */
	public void setLeftBtnText(String text){
		drift_title_back.setText(text);
	}
	
	public void setRightBtnText(String text){
		drift_title_right.setText(text);
	}
	
	public void setRightClicked(View.OnClickListener clicked){
		// Each call replaces any earlier click listener on the right title text.
		drift_title_right.setOnClickListener(clicked);
	}

}
