/*
 * Adapter showing one row per image folder from a list of string maps, reading the keys filename,
 * filecount and imgpath; rows are reused through convertView and every field is rewritten each
 * time.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 图片文件夹列表：首张图片、文件夹名称（filename）和图片数（filecount）
 */
public class CMImgsChoiceFileListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public CMImgsChoiceFileListAdapter(Context context, List<HashMap<String, String>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty here, while getItem and getView still index it directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imgs_choices_file_adapter, null);
		}
		HashMap<String, String> map = mList.get(position);
		((TextView) convertView.findViewById(R.id.file_name_tv)).setText(map.get("filename"));
		((TextView) convertView.findViewById(R.id.file_number)).setText(map.get("filecount"));
		ActivityUtil.displayImage((ImageView) convertView.findViewById(R.id.file_image),
				"file://" + map.get("imgpath"), R.drawable.app_file);
		return convertView;
	}
}
