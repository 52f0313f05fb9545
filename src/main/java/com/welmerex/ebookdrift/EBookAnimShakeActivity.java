/*
 * Base screen for the shake pages, following the same flow as the drift base. The subclass's
 * inflate() view is added under a 48 dp top margin, and init() is called only if that view exists.
 * It uses its own layout, hides the wave view, and runs no wave animation.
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
 * 摇书动画父类界面
 */
public abstract class EBookAnimShakeActivity extends MyBaseActivity2{

	private FrameLayout base_view;
	private WaveView waveView;
	private int mBorderColor = Color.WHITE;
	private int mBorderWidth = 0;
	private WaveHelper mWaveHelper;
	protected ImageView book_little_img;
	protected FrameLayout drift_back_layout;
	protected ImageView shake_pentacle_img;
	protected TextView drift_title_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_anim_shake_layout);
		base_view = (FrameLayout)findViewById(R.id.base_layout);
		setTitleVisibility(View.GONE);
		waveView = (WaveView)findViewById(R.id.wave);
		book_little_img = (ImageView)findViewById(R.id.book_little_img);
		shake_pentacle_img = (ImageView)findViewById(R.id.shake_pentacle_img);
		drift_back_layout = (FrameLayout)findViewById(R.id.drift_back_layout);
		drift_title_back = (TextView)findViewById(R.id.drift_title_back);
		
		View view  = inflate();
		// A subclass whose inflate returns null gets no init call and no content view.
		if(view!=null){
			FrameLayout.LayoutParams flpa = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			int padding = ActivityUtil.dip2px(this, 48);//将标题栏留出来
			flpa.setMargins(0, padding, 0, 0);
			base_view.addView(view, flpa);
			
			init();
		}
		
		drift_back_layout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This runs after the content is added, so the wave view never shows here; no border,
		// color or shape is set on it.
		waveView.setVisibility(View.GONE);
	}
	/**
	 * These lifecycle overrides only call through to super; nothing is started or stopped.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public abstract void init();
	public abstract View inflate();
	
	/**
	 * Sets the text of drift_title_back in this screen's layout.
	 */
	public void setLeftBtnText(String text){
		drift_title_back.setText(text);
	}
}
