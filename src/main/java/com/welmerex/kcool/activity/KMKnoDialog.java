/*
 * Shows a list of KnoPortal entries in a full-width dialog pinned to the top of the screen at a
 * given offset, and passes the tapped entry to a registered callback after closing. The inner
 * adapter reads the caller's list on each draw, and the callback can be set any time before a tap.
 */
package com.welmerex.kcool.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoPortal;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.List;

public class KMKnoDialog extends Dialog {
	private Context mContext;
	private ListView mListView;
	private Window dialogWindow;
	private List<KnoPortal> mList;
	private KMKnoAdapter adapter;
	private IKMKItemClicked mIKMKItemClicked;
	/**
	 * The window takes the full screen width and half the screen height. With TOP gravity, lp.y
	 * pushes it down by topHeight pixels, so a topHeight of 120 places its top edge 120 px below
	 * the screen top.
	 */
	public KMKnoDialog(Context context,List<KnoPortal> list, int topHeight) {
		super(context,R.style.NotBagTitDialogTheme);
		setContentView(R.layout.kcool_kmkno_popwindow);
		mListView = (ListView) findViewById(R.id.kmk_listview);
		mList = list;
		mContext = context;

		//设置属性
		dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = ActivityUtil.getScreenWidth(context);
		lp.height = ActivityUtil.getScreenHeight(context)/2;
		lp.y = topHeight;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setWindowAnimations(R.style.AnimTop);

		//设置list数据
		adapter = new KMKnoAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				KnoPortal info = (KnoPortal) parent.getItemAtPosition(position);
				// The dialog closes before the callback runs, so the callback can open other UI.
				// Without a callback, a tap only closes the dialog.
				dismiss();
				if (null != mIKMKItemClicked) {
					mIKMKItemClicked.onItemClick(info);
				}
			}
		});
	}

	public void setIKMKItemClicked(IKMKItemClicked ikmkItemClicked) {
		mIKMKItemClicked = ikmkItemClicked;
	}

	class KMKnoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return null == mList ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// There is no bounds check here, so a position outside the list throws.
			return null == mList ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so row IDs cannot identify entries.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView hodler;
			if (null == convertView) {
				hodler = new HodlerView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_kmkno_item, null);
				hodler.itemText = (TextView) convertView.findViewById(R.id.kmkno_item_text);
				convertView.setTag(hodler);
			} else {
				hodler = (HodlerView) convertView.getTag();
			}

			KnoPortal info = (KnoPortal) getItem(position);
			// Each list entry must be non-null, since its mobile name is read without a check.
			hodler.itemText.setText(info.getMobileName());
			return convertView;
		}

		class HodlerView{
			TextView itemText;
		}
	}


	/**
	 * Receives the tapped entry after the dialog has closed.
	 */
	public interface IKMKItemClicked {
		void onItemClick(KnoPortal info);
	}
}
