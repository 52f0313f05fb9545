/*
 * A toggle tab built as a RelativeLayout around a centered TextView. Its text, size, color, id,
 * initial state and two background resources come from the custom_attr styleable by index. Each
 * click flips the checked state, swaps the background and reports the view id and the new state to
 * one listener. Only the attribute-set constructor creates the text view and the click handling.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;

// 有文本功能的 自定义RadioButton
public class RadioButton extends RelativeLayout {
	private TextView tv_text;
	private boolean checked = false;
	/**
	 * Index 0 is the unchecked background resource, index 1 the checked one.
	 */
	private int[] bgs = new int[2];
	/**
	 * Passed to the listener on each click; -1 when attribute 6 is absent.
	 */
	private int id ;
	private OnCheckedChangedListener onCheckedChangedListener;
	public RadioButton(Context context) {
		super(context);
		
	}

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		
		
		tv_text = new TextView(context);
		tv_text.setLayoutParams(params);
		addView(tv_text);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attr);
		// Attribute 0 may be a string resource or literal text; the resource branch is taken when
		// the id is above 0.
		int resourceId = ta.getResourceId(0, 0);
		if(resourceId>0){
			tv_text.setText(ta.getResources().getString(resourceId));
		}else{
			tv_text.setText(ta.getString(0));
		}
		
		
		// The text size is read as a float, defaulting to 12.
		tv_text.setTextSize(ta.getFloat(1, 12));
		tv_text.setTextColor(ta.getColor(2, context.getResources().getColor(R.color.white)));
		
		id = ta.getResourceId(6, -1); 
		if(id!=-1)
			setId(id);
		
		// The initial state comes from attribute 3 and is shown by the updateBg call below.
		checked = ta.getBoolean(3, false);
		
		bgs[0] = ta.getResourceId(5,R.color.tab_bg_normal);
		bgs[1] = ta.getResourceId(4,R.color.tab_bg_select);
		updateBg();
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click on a checked button unchecks it, so this acts as a toggle; grouping
				// buttons is left to the listener.
				checked = !checked;
				updateBg();
				if(onCheckedChangedListener != null)
					onCheckedChangedListener.onCheckedChaged(id, checked);
			}
		});
		ta.recycle();
	}

	

	public RadioButton(Context context, AttributeSet attrs, int theme) {
		super(context, attrs, theme);
		
	}
	public boolean isChecked(){
		return checked;
	}
	public void setText(String text){
		tv_text.setText(text);
	}
	public void setTextColor(int resource){
		tv_text.setTextColor(resource);
	}
	public void setTextSize(float size){
		tv_text.setTextSize(size);
	}
	/**
	 * Updates the background but does not notify the listener, which only fires on clicks.
	 */
	public void setChecked(boolean checked){
		this.checked = checked;
		updateBg();
	}
	/**
	 * Takes effect at the next updateBg, so call setChecked afterwards to refresh the background
	 * now.
	 */
	public void setCheckedBg(int bgId){
		bgs[1] = bgId;
	}
	public void setUnCheckedBg(int bgId){
		bgs[0] = bgId;
	}
	private void updateBg(){
		if(checked){
			setBackgroundResource(bgs[1]);
		}else{
			setBackgroundResource(bgs[0]);
		}
	}
	/**
	 * Arrays shorter than two are ignored, and extra entries are unused. Like the single setters,
	 * this does not repaint.
	 */
	public void setBg(int[] bgs){
		if(bgs.length>=2){
			this.bgs[0] = bgs[0];
			this.bgs[1] = bgs[1];
		}
	}
	public void setOnCheckChangedListener(OnCheckedChangedListener onCheckedChangedListener){
		this.onCheckedChangedListener = onCheckedChangedListener;
		
	}
	public interface OnCheckedChangedListener{
		void onCheckedChaged(int viewId,boolean checked);
	}
}
