/*
 * Wraps each subclass's screen in a shared title bar. Both setContentView overloads first call
 * initView, which inflates activity_base_title into the window, looks up the title-bar views,
 * makes the back area and the title text close the activity, and hides the bar when the
 * SIS_SHOW_TITLE extra is false. The subclass's own content is then added into the rlContent
 * FrameLayout. The public setters and getters only forward to the views found in initView, so they
 * need setContentView to have run first; before that the view fields are null.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;

/**
 * @描述 标题Activity
 */
public abstract class BaseTitleActivity extends FragmentActivity {

	/**
	 * Intent extra key read in initView; a value of false hides the title bar and its divider
	 * line, and a missing extra keeps it shown.
	 */
	public static final String SIS_SHOW_TITLE = "IS_SHOW_TITLE";
	// 是否显示titlebar
	private boolean mIsShowTitle = true;
	private Context mContext;

	private TextView tvTitle;
	private FrameLayout kcool_image_layout;
	private FrameLayout kcool_image_layout1;
	public TextView btFun;
	private ImageView ivFun;
	private ImageView ivFun1;
	private TextView tvBack;
	private FrameLayout kcool_back_layout;
	private TextView btFun1;
	private FrameLayout flContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * initView has to run first, because flContent is only looked up there and the subclass layout
	 * is added into it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// 初始化
		initView();

		// 设置内容
		View addView = getLayoutInflater().inflate(layoutResID, null);
		flContent.addView(addView);

		// Uses a different extra key from SIS_SHOW_TITLE, with the opposite meaning; either one
		// can hide the bar. Only this overload checks it.
		boolean IS_HIDE_TITLE = getIntent().getBooleanExtra("IS_HIDE_TITLE", false);
		if(IS_HIDE_TITLE){
			setTitleVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the layout-id overload, this does not read IS_HIDE_TITLE, so only the SIS_SHOW_TITLE
	 * check in initView applies.
	 */
	@Override
	public void setContentView(View view) {
		// 初始化
		initView();

		// 设置内容
		flContent.addView(view);
	}

	/**
	 * requestWindowFeature must come before content is set, because Android refuses window
	 * features once the content exists. It calls super.setContentView so that it does not recurse
	 * into the overrides above.
	 */
	private void initView() {
		/* 去掉Activity的标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_base_title);

		mContext = this;

		tvBack = (TextView) findViewById(R.id.kcool_title_back);
		tvTitle = (TextView) findViewById(R.id.kcool_title_text);
		// The title text and the back layout both get a BackClick that calls finish(). titleClick
		// and backClick replace these listeners.
		tvTitle.setOnClickListener(new BackClick());
		ivFun = (ImageView) findViewById(R.id.kcool_title_image_iv);
		ivFun1 = (ImageView) findViewById(R.id.kcool_title_image_iv1);
		
		// 设置内容视图
		flContent = (FrameLayout) findViewById(R.id.rlContent);
		
		btFun = (TextView) findViewById(R.id.kcool_title_image);

		kcool_image_layout = (FrameLayout) findViewById(R.id.kcool_image_layout);
		
		kcool_image_layout1 = (FrameLayout) findViewById(R.id.kcool_image_layout1);

		// back 监听
		kcool_back_layout = (FrameLayout) findViewById(R.id.kcool_back_layout);
		
		btFun1 = (TextView) findViewById(R.id.kcool_title_image1);
		
		kcool_back_layout.setOnClickListener(new BackClick());

		
		Intent intent=getIntent();
		if (intent!=null) {
			// The default of true means an intent without this extra keeps the title bar visible.
			mIsShowTitle = getIntent().getBooleanExtra(SIS_SHOW_TITLE, true);
			if (!mIsShowTitle){
				setTitleVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Puts the text into the custom title TextView rather than the window title, which
	 * FEATURE_NO_TITLE has removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	/**
	 * 设置ImageView显示图片
	 * 
	 * @param resId
	 */
	public void setImageViewSrc(int resId) {
		ivFun.setImageResource(resId);
	}
    
	/**
	 * 设置右侧ImageView显示图片
	 * 
	 * @param resId
	 */
	public void setRightImageViewSrc(int resId) {
		ivFun1.setImageResource(resId);
	}
	
	public void setImageViewSrcDrawable(Drawable resId) {
		ivFun.setImageDrawable(resId);
	}
	
	public void setRightImageViewSrcDrawable(Drawable resId) {
		ivFun1.setImageDrawable(resId);
	}
	
	/**
	 * 设置ImageView背景
	 * 
	 * @param resId
	 */
	public void setImageViewBackGround(int resId) {
		ivFun.setBackgroundResource(resId);
	}

	/**
	 * 设置右侧ImageView背景
	 *
	 * @param resId
	 */
	public void setRightImageViewBackGround(int resId) {
		ivFun1.setBackgroundResource(resId);
	}
	/**
	 * 设置ImageView监听
	 * 
	 * @param listener
	 */
	public void setIvFunClick(OnClickListener listener) {
		// The listener goes on the enclosing FrameLayout, so a tap anywhere in that area fires it,
		// not only a tap on the image.
		kcool_image_layout.setOnClickListener(listener);
	}
	
	/**
	 * 设置右侧ImageView监听
	 * 
	 * @param listener
	 */
	public void setRightFunClick(OnClickListener listener) {
		kcool_image_layout1.setOnClickListener(listener);
	}
	
	/**
	 * 设置右侧ImageView是否显示
	 */
	public void setRightIvFunVisibility(int visibility) {
		// Both the image and its container change together; with GONE the container takes no space
		// and gets no clicks from setRightFunClick.
		ivFun1.setVisibility(visibility);
		kcool_image_layout1.setVisibility(visibility);
	}
	
	/**
	 * 设置ImageView是否可用
	 */
	public void setIvFunClickEnable(boolean enable) {
		// Changes only the ImageView's enabled state; the listener from setIvFunClick is on
		// kcool_image_layout.
		ivFun.setEnabled(enable);
	}

	/**
	 * 设置ImageView是否显示
	 */
	public void setIsIvFunVisibility(int visibility) {
		ivFun.setVisibility(visibility);
		kcool_image_layout.setVisibility(visibility);
	}

	/**
	 * 设置返回监听
	 * 
	 * @param listener
	 */
	public void backClick(OnClickListener listener) {
		kcool_back_layout.setOnClickListener(listener);
	}

	/**
	 * 设置标题点击监听
	 * 
	 * @param listener
	 */
	public void titleClick(OnClickListener listener) {
		tvTitle.setOnClickListener(listener);
	}

	/**
	 * 设置TitleBar隐藏或显示
	 * 
	 * @param visibility
	 */
	public void setTitleVisibility(int visibility) {
		// The bar is looked up on each call, and the null check lets this run before any layout is
		// set. The divider with id line is hidden or shown along with the bar.
		RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.id.rlTitleBar);
		if (null != rlTitleBar) {
			rlTitleBar.setVisibility(visibility);
			findViewById(R.id.line).setVisibility(visibility);
		}
	}

	private class BackClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * 设置btFun 右上角菜单
	 */
	public void setRightText(String name) {
		btFun.setText(name);
	}
	
	/**
	 * 设置btFun1 右上角菜单
	 */
	public void setRight1Text(String name) {
		btFun1.setText(name);
	}
	
	/**
	 * 设置btFun 是否显示
	 */
	public void setIsbtFunVisibility(int Visibility) {
		btFun.setVisibility(Visibility);
	}
	
	
	/**
	 * 设置btFun1 是否显示
	 */
	public void setIsbtFunVisibility1(int Visibility) {
		btFun1.setVisibility(Visibility);
	}
	
	
	
	/**
	 * 设置btFun 背景
	 */
	public void setbtFunBackground(int resid) {
		btFun.setBackgroundResource(resid);
	}
	

	/**
	 * 设置btFun1 背景
	 */
	public void setbtFunBackground1(int resid) {
		btFun1.setBackgroundResource(resid);
	}
	
	/**
	 * 设置tvback 是否显示
	 */
	public void setIsTvBackVisibility(int Visibility) {
		tvBack.setVisibility(Visibility);
		kcool_back_layout.setVisibility(Visibility);
	}
	
	/**
	 * 设置tvback 背景
	 */
	public void setTvBackBackground(int resid) {
		tvBack.setBackgroundResource(resid);
	}
	
	/**
	 * 设置btFun监听
	 */
	public void setbtnOnclick(OnClickListener listener) {
		btFun.setOnClickListener(listener);
	}
	
	
	/**
	 * 设置btFun1监听
	 */
	public void setbtnOnclick1(OnClickListener listener) {
		btFun1.setOnClickListener(listener);
	}

	
	
	
	/**
	 * 设置左侧按钮的文字
	 * 
	 * @param text
	 */
	public void setLeftBtnText(String text) {
		tvBack.setText(text);
	}
	public void setLeftBtnText(int resId) {
		tvBack.setText(resId);
	}

	/**
	 * 设置左侧背景
	 * 
	 * @param resId
	 */
	public void setLeftBackground(int resId) {
		// setCompoundDrawables draws nothing without bounds, so they are set here to the
		// drawable's minimum size. The drawable goes on the left of the back text.
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvBack.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 获得标题父容器
	 */
	protected RelativeLayout getTitleLayout() {
		// Looks the view up again on each call; it returns null if setContentView has not run yet.
		return (RelativeLayout) findViewById(R.id.rlTitleBar);
	}
	
	public TextView getTvTitle(){
		return tvTitle;
	}
	
	public TextView getBtFun(){
		return btFun;
	}
	
	public TextView getTvBack(){
		return tvBack;
	}
	
	public ImageView getIvFun(){
		return ivFun;
	}

	public ImageView getIvFun1(){
		return ivFun1;
	}
	
	public View getTitleBar(){
		return findViewById(R.id.rlTitleBar);
	}
}
