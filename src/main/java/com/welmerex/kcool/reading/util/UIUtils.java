/*
 * Small UI helpers for showing and hiding the soft keyboard and for formatting a date for display.
 */
package com.welmerex.kcool.reading.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UIUtils  {
    
    public static void hideVirtualKeyboard(Context content, RelativeLayout layout){
        if (content == null || layout == null) return;
        InputMethodManager imm = (InputMethodManager) content.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS, so the keyboard stays up if it
        // was shown with SHOW_FORCED.
        if (imm.isActive())
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 2);
    }

    /**
     * Same as the RelativeLayout overload and accepts any View; the layout's window token
     * identifies the window whose keyboard is hidden.
     */
    public static void hideVirtualKeyboard(Context content, View layout){
        if (content == null || layout == null) return;
        InputMethodManager imm = (InputMethodManager) content.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 2);
    }
	
	/**
	 * A null date falls back to the current time; the output uses year-month-day and 24-hour
	 * hours:minutes in the default locale and time zone.
	 */
	public static String getTimeForShow(Date date){
		Date mDate = date;
        if (mDate==null) {
            mDate = Calendar.getInstance().getTime();
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(mDate);
	}

	public static void showSoftInput(Context context , EditText inputBox) {
		// The box is made focusable in both modes first so that requestFocus can succeed before
		// the keyboard is asked to attach to it.
		inputBox.setFocusable(true);
		inputBox.setFocusableInTouchMode(true);
		inputBox.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputBox, 0);
	}

}
