/*
 * Shows the function menu layout as a full-window popup over a dark translucent background; the
 * same showPopupWindow call opens and closes it.
 */
package com.welmerex.kcool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welmerex.kcool.R;

public class FunctionMenuPopWindow extends PopupWindow {

	private View conentView;

	@SuppressLint("NewApi")
	public FunctionMenuPopWindow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.function_popup_dialog, null);

		// 导入布局

		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Parsed as an ARGB string: black with a high alpha behind the menu.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#e0000000"));
		this.setBackgroundDrawable(dw);

		this.setAnimationStyle(R.style.AnimationPreview);
	}

	public void setonClickListener(View.OnClickListener onClickListener) {
		conentView.setOnClickListener(onClickListener);
	}

	public void showPopupWindow(View parent) {

		if (!this.isShowing()) {
			// The parent view only supplies the window; with MATCH_PARENT size and zero offsets,
			// the popup is pinned to the bottom centre.
			this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			this.dismiss();
		}
	}
	public void hidePopWindow() {
		// Only starts the static exit animation of PathMenuView with 200; this method does not
		// dismiss the window itself.
		PathMenuView.startAnimationOut(200);
	}
}
