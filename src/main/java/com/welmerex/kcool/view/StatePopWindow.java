/*
 * Builds a small popup of state options whose text is passed to a StateOnClickListener. The caller
 * registers it through setStateOnClick and opens it with showPopupWindow, which shows the window
 * beside an anchor view or, if it is already showing, dismisses it. A tap on an option sends the
 * matching string resource to the listener and then closes the popup. The popup's width wraps its
 * content and its height is a fixed value from ActivityUtil.dip2px.
 */
package com.welmerex.kcool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class StatePopWindow extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private TextView unconfirmed,qualified;
	private Context mContext;
	private StateOnClickListener stateOnClickListener;
	
	@SuppressLint("NewApi")
	public StatePopWindow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		conentView = inflater.inflate(R.layout.state_popwindow, null);
		this.setContentView(conentView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体的高
		this.setHeight(ActivityUtil.dip2px(context,35));
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		unconfirmed = (TextView) conentView.findViewById(R.id.unconfirmed);
		unconfirmed.setOnClickListener(this);
		qualified = (TextView) conentView.findViewById(R.id.qualified);
		qualified.setOnClickListener(this);
		             
	}
	// 设置内容视图的点击事件
	public void setonClickListener(View.OnClickListener onClickListener) {
		// Sets a listener on the whole content view, separate from the option clicks that onClick
		// handles.
		conentView.setOnClickListener(onClickListener);
	}
	public void showPopupWindow(View parent) {
		// Acts as a toggle: a second call while the popup is showing closes it.
		if (!this.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// Gravity 0 places the popup by absolute screen coordinates: an anchor at (100, 400)
			// with width 50 gives x 150 and y 400 minus dip2px(8), so the popup opens just right
			// of the anchor and slightly above it.
			this.showAtLocation(parent, 0, location[0]+parent.getWidth(), location[1]-ActivityUtil.dip2px(mContext,8));
		} else {
			this.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.unconfirmed:
			if(stateOnClickListener != null){
				stateOnClickListener.onClick(mContext.getResources().getString(R.string.notcorrected));
			}
			break;
		//待整改
		case R.id.rectification:
			if(stateOnClickListener != null){
				stateOnClickListener.onClick(mContext.getResources().getString(R.string.totherectification));
			}
			break;
		//已整改
		case R.id.qualified:
			if(stateOnClickListener != null){
				stateOnClickListener.onClick(mContext.getResources().getString(R.string.corrected));
			}
			break;
		default:
			break;
		}
		// Runs after every click, so the popup always closes once an option is tapped.
		dismiss();
	}
	
	
	/**
	 * Passing null is allowed; taps then only close the popup.
	 */
	public void setStateOnClick(StateOnClickListener stateOnClickListener){
		this.stateOnClickListener = stateOnClickListener;
	}
	
	public interface StateOnClickListener{
		public void onClick(String str);
	}
}
