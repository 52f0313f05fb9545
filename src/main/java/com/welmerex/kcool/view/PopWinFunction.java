/*
 * Builds a popup menu from the popwin_share layout, with five item rows that all share one
 * caller-supplied click listener. The caller tells the rows apart by the clicked view's id. The
 * popup sizes itself to its content, uses the AnimationPreview style, and draws on a fully
 * transparent background, so only the inflated layout shows.
 */
package com.welmerex.kcool.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welmerex.kcool.R;

/**
 * A PopupWindow whose content is fixed at construction; there are no setters for changing the rows
 * afterwards.
 */
public class PopWinFunction extends PopupWindow {
	private View mainView;
	private LinearLayout createcollaboration;
	private LinearLayout sendmes;
	private LinearLayout findfriend;
	private LinearLayout sharefreind;
	private LinearLayout book_scan_layout;
	public PopWinFunction(Activity context,
			OnClickListener itemsOnClick,int weith,int heith)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(R.layout.popwin_share, null);
		createcollaboration = (LinearLayout) mainView.findViewById(R.id.createcollaboration);
		sendmes = (LinearLayout) mainView.findViewById(R.id.sendmes);
		findfriend =  (LinearLayout) mainView.findViewById(R.id.findfriend);
		sharefreind =  (LinearLayout) mainView.findViewById(R.id.sharefreind);
		book_scan_layout = (LinearLayout) mainView.findViewById(R.id.book_scan_layout);
		// With a null listener the rows are still shown but clicking them does nothing; one
		// listener is shared, so it must branch on the view id.
		if (itemsOnClick!=null) {
			createcollaboration.setOnClickListener(itemsOnClick);
			sendmes.setOnClickListener(itemsOnClick);
			findfriend.setOnClickListener(itemsOnClick);
			sharefreind.setOnClickListener(itemsOnClick);
			book_scan_layout.setOnClickListener(itemsOnClick);
		}
		this.setContentView(mainView);
		
		//PopWind宽高
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimationPreview);
		// An ARGB value of 0 has zero alpha, so the window frame itself is invisible around the
		// layout.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

	}

}
