/*
 * Shows a fixed-width popup list of text options below an anchor view. The ArrayAdapter is built
 * on itemList itself, so items added after the list has been shown may not appear until the
 * adapter is told the data changed.
 */
package com.welmerex.kcool.reading.bookstore.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.kcool.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉菜单：一列文字选项
 */
public class PopMenu {
	private Context context;
	private List<String> itemList = new ArrayList<String>();
	private PopupWindow popupWindow;
	private ListView listView;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.lv_popmenu);
		// The adapter puts each string into the popmenu_item text view of every row.
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.popmenu_item, itemList));
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击外部才能关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// A focusable popup takes key focus, so the back key dismisses it instead of reaching the
		// activity.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		itemList.addAll(Arrays.asList(items));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		// Places the menu 10 pixels right of the anchor's left edge and popmenu_yoff pixels below
		// its bottom.
		popupWindow.showAsDropDown(parent, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
