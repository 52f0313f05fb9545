/*
 * Lets the user take a photo or pick from the in-app album, then finishes with the chosen path
 * through finishWithResult. onCreate reads the type and photo name; onClick starts the camera with
 * a fresh media-store row or opens CMImgsChoiceActivity; onActivityResult turns each reply into a
 * path, using getPhotoPath for the camera.
 */
package com.welmerex.kcool.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 选择图片：拍照或从相册选择。
 * 返回 com.welmerex.kcool.resultcode（1 拍照，2 相册，0 未选）和 com.welmerex.kcool.resultfilepath
 * （图片路径；type 为 1 时相册可多选，路径为""，所选图片在 CMImgsChoiceActivity.getmImageFiles()）
 */
public class CMImgsSelectActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private int mType;
	private String mPhotoName;
	private Uri mPhotoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_selectphoto);
		mType = getIntent().getIntExtra("type", 0);
		mPhotoName = getIntent().getStringExtra("com.welmerex.kcool.photouuid");
		if (TextUtils.isEmpty(mPhotoName)) {
			// Without a supplied name, the current time in milliseconds names any thumbnail file
			// that getPhotoPath saves.
			mPhotoName = String.valueOf(System.currentTimeMillis());
		}
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 照片由相机写入媒体库
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// An empty media-store row is created first so the camera writes the full-size image
			// into it; if insert returns null the camera starts without EXTRA_OUTPUT and only a
			// thumbnail may come back.
			mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			if (mPhotoUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			}
			try {
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(this, CMImgsChoiceActivity.class), REQUEST_ALBUM);
			break;
		// Cancel, and any other view with this listener, closes without setting a result.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM) {
			// 相册返回的 data 为 null 表示未确定
			List<FileInfo> images = CMImgsChoiceActivity.getmImages();
			// The selection is read from CMImgsChoiceActivity's static list rather than from data;
			// when nothing was chosen this activity stays open.
			if (resultCode == RESULT_OK && data != null && images.size() > 0) {
				finishWithResult(2, mType == 1 ? "" : images.get(0).mFilePath);
			}
		} else if (requestCode == REQUEST_CAMERA) {
			String path = resultCode == RESULT_OK ? getPhotoPath(data) : null;
			if (path != null) {
				finishWithResult(1, path);
			} else if (mPhotoUri != null) {
				// A failed or cancelled capture leaves the row created in onClick empty, so it is
				// removed.
				getContentResolver().delete(mPhotoUri, null, null);
			}
		}
	}

	/**
	 * 拍照所得图片的路径：媒体库中的文件，否则把相机返回的缩略图存为文件
	 */
	private String getPhotoPath(Intent data) {
		// The media-store file counts only if it has nonzero length; File.length returns 0 for a
		// missing file, so a missing file also falls through.
		if (mPhotoUri != null) {
			Cursor cursor = getContentResolver().query(mPhotoUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				String path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
				if (path != null && new File(path).length() > 0) {
					return path;
				}
			}
		}
		// Falls back to the bitmap the camera puts in the extras under data when no usable
		// EXTRA_OUTPUT file exists.
		Bitmap bitmap = data == null || data.getExtras() == null ? null
				: (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			return null;
		}
		File file = new File(Global.External_Storage_Directory_PicPath, mPhotoName + ".jpg");
		file.getParentFile().mkdirs();
		// An IOException returns null, which onActivityResult treats like a failed capture and
		// deletes the media-store row.
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	private void finishWithResult(int resultCode, String filePath) {
		Intent intent = new Intent();
		intent.putExtra("com.welmerex.kcool.resultcode", resultCode);
		intent.putExtra("com.welmerex.kcool.resultfilepath", filePath);
		// RESULT_OK is always used; the caller tells camera from album by the resultcode extra.
		setResult(RESULT_OK, intent);
		finish();
	}
}
