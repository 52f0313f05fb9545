/*
 * Test screen that shows a layout and loads one image into its ImageView with
 * ActivityUtil.setImageToUrl. It passes a fixed string as the image source and falls back to the
 * default book cover drawable.
 */
package com.welmerex.kcool.homes;

import android.os.Bundle;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.util.ActivityUtil;

/**
 *             UI Demo
 * 
 */
public class MyTestHomes extends MyBaseActivity2
{
	private ImageView img_view;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_home_layout_test);
		img_view = (ImageView) findViewById(R.id.img_view);
		ActivityUtil.setImageToUrl(img_view, "4e89af807a4edb6e9103201e660a2cde6a6a78eb167a661e9d306a4ca08c1033ff31e55e542c12ee8a6043b4417a3591", R.drawable.defaultbookcover);
	}
}
