/*
 * Lets the user choose image upload or video upload, opens the matching picker, and closes itself
 * on every click, cancel included.
 */
package com.welmerex.kcool.skydrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welmerex.kcool.R;

/**
 * 上传选择：上传图片或上传视频
 */
public class SkyUploadActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_upload_activity);
		findViewById(R.id.upload_img).setOnClickListener(this);
		findViewById(R.id.upload_video).setOnClickListener(this);
		findViewById(R.id.cancel_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_img:
			startActivity(new Intent(this, SkyChoiceImgFolderActivity.class));
			break;
		case R.id.upload_video:
			startActivity(new Intent(this, SkyUploadVideo.class));
			break;
		default:
			break;
		}
		// Runs for all three buttons after any startActivity, so this chooser does not stay on the
		// back stack.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animation resources remove the close transition, so the next screen appears without
		// a visible exit effect.
		overridePendingTransition(0, 0);
	}
}
