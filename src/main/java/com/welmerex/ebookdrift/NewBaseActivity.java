/*
 * Abstract base that replaces the inherited title bar with its own drift title bar and back area,
 * then places the subclass's content view inside a shared frame. Subclasses supply that view
 * through inflate() and their setup through init(), which runs right after the view is added.
 */
package com.welmerex.ebookdrift;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.util.ActivityUtil;

public abstract class NewBaseActivity extends MyBaseActivity2 {

	private FrameLayout baseView;

	protected FrameLayout drift_back_layout;
	protected TextView drift_title_back;
	protected ImageView shake_pentacle_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_base_activity_layout);
		baseView = (FrameLayout) findViewById(R.id.base_layout);
		setTitleVisibility(View.GONE);
		drift_back_layout = (FrameLayout) findViewById(R.id.drift_back_layout);
		drift_title_back = (TextView) findViewById(R.id.drift_title_back);
		shake_pentacle_img = (ImageView) findViewById(R.id.shake_pentacle_img);

		View view = inflate();
		// init() runs only when inflate() returns a view, so a subclass that returns null gets no
		// init() call.
		if (view != null) {
			FrameLayout.LayoutParams liLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			int top = ActivityUtil.dip2px(NewBaseActivity.this, 48);
			// A 48 dp top margin keeps the content below the drift title bar.
			liLayoutParams.setMargins(0, top, 0, 0);
			baseView.addView(view, liLayoutParams);
			init();
		}
		drift_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setLeftBtnText(String text) {
		drift_title_back.setText(text);
	}

	/**
	 * 创建视图
	 * 
	 * @return 内容视图
	 */
	public abstract View inflate();

	/**
	 * 初始化操作
	 */
	public abstract void init();

}
