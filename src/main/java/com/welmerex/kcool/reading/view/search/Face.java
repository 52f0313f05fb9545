/*
 * Binds the search bar views of an activity: the container, the previous, next and search buttons,
 * and the keyword box. It wires the caller's listeners onto them and raises the soft keyboard.
 * After that, callers show or hide the bar, read or set the keyword, and pass two flags to
 * setFaceState. Those flags choose one of four layouts for the previous and next buttons. The
 * chosen layout is cached in mCurFaceIndex, so a layout change touches the views only when it
 * differs from the cached one.
 */
package com.welmerex.kcool.reading.view.search;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welmerex.kcool.reading.util.UIUtils;

/**
 * 当Search功能启用的时候，在Action Bar下面显示的界面，用于输入关键字
 */
public class Face {
    /** 表述该Face当前为初始化图样 */
    private static final int INDEX_INITFACE = 0;
    /** 表述该Face当前为只有下一个搜索的图样 */
    private static final int INDEX_ONLYNEXT = 1;
    /** 表述该Face当前为只有前一个搜索的图样 */
    private static final int INDEX_ONLYPREV = 2;
    /** 表述该Face当前为同时具有前一个和后一个搜索图样 */
    private static final int INDEX_BOTH = 3;
    
    /** 当前Face的图样对应的值 */
    private int mCurFaceIndex = INDEX_BOTH;
    
    /** 上一个预览图显示按钮 */
    private Button mPrevBtn = null;
    /** 下一个预览图显示按钮 */
    private Button mNextBtn = null;
    /** 搜索关键词内容输入区 */
    private EditText mEditText = null;
    /** 搜索按钮 */
    private Button mSearchBtn = null;
    /** 搜索按钮和输入区具的Layout容器 */
    private RelativeLayout mLayout = null;
    
    
    /**
     * Finds every view by id in parentAtv and attaches the four listeners. getKeyWord and the four
     * layout setters use the views without null checks, so initialize must run first. If an id
     * does not match a view in the activity, findViewById returns null and the matching listener
     * call below throws.
     */
    public void initialize(Activity parentAtv, int parentLayoutId, 
    		int searchResId, int previousBtnId, int nextBtnId, int inputBoxId, 
    		View.OnClickListener searchBtnListener, View.OnClickListener prevListener,
    		View.OnClickListener nextListener,View.OnKeyListener inputBoxListener) {
		mLayout = (RelativeLayout) parentAtv.findViewById(parentLayoutId);
		
		// 设置了一个空操作, 设屏蔽返回的父页面的onClick事件
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mPrevBtn = (Button) parentAtv.findViewById(previousBtnId);
		mNextBtn = (Button) parentAtv.findViewById(nextBtnId);
		mEditText = (EditText) parentAtv.findViewById(inputBoxId);
		mSearchBtn = (Button) parentAtv.findViewById(searchResId);
		mSearchBtn.setOnClickListener(searchBtnListener);
		mNextBtn.setOnClickListener(nextListener);
		mPrevBtn.setOnClickListener(prevListener);
		mEditText.setOnKeyListener(inputBoxListener);
		
		// 显示软键盘
		UIUtils.showSoftInput(parentAtv, mEditText);
	}
    
	/**
	 * 设置当前Face的图样对应的值
	 * @param faceIndex	Face的图样对应的值
	 */
    private void setCurFaceIndex(int faceIndex) {
    	mCurFaceIndex = faceIndex;
    }
    
    /**
     * 获取当前Face的图样对应的值
     * @return	Face的图样对应的值
     */
    private int getCurFaceIndex() {
    	return mCurFaceIndex;
    }
    
    /**
     * 获取当前用于输入搜索内容的EditText区域对象
     * @return	当前用于输入搜索内容的EditText区域对象
     */
	public EditText getContentEditText() {
		return mEditText;
	}
	
	/**
	 * 获取Face中出现的用于显示下一个预览结果界面的按钮对象
	 * @return Face中出现的用于显示下一个预览结果界面的按钮对象
	 */
	public Button getNextBtn() {
		return mNextBtn;
	}
	
	/**
	 * 获取Face中出现的用于显示前一个预览结果界面的按钮对象
	 * @return	Face中出现的用于显示前一个预览结果界面的按钮对象
	 */
	public Button getPreviousBtn() {
		return mPrevBtn;
	}
	
	/**
	 * 获取Face中出现的用于执行搜索的按钮对象
	 * @return	Face中出现的用于执行搜索的按键对象
	 */
	public Button getSearchBtn() {
		return mSearchBtn;
	}
	
	/**
	 * 显示页面
	 * @param show 	是否显示为可见界面
	 */
	public void show(boolean show) {
		// Does nothing before initialize, because mLayout is still null. When hiding, it dismisses
		// the keyboard first. It uses GONE rather than INVISIBLE, so the hidden bar takes up no
		// space.
		if (mLayout != null) {
			if (show == false) {
				UIUtils.hideVirtualKeyboard(mEditText.getContext(), mEditText);
			}
			
            int visibility = (show) ? View.VISIBLE : View.GONE;
            mLayout.setVisibility(visibility);	
		}
	}
	
	/**
	 * 获取当前Face的显示状态
	 * @return	当前Face的显示状态.如果显示则为true
	 */
	public boolean isShowing() {
		// Returns false before initialize, and also whenever the container is GONE or INVISIBLE.
		boolean isShowing = false;
		if ((mLayout != null)
			&& (mLayout.getVisibility() == View.VISIBLE)){
			isShowing = true;
		}
		
		return isShowing; 
	}
	
	/**
	 * 获取Face对应的展示布局对像
	 * @return	Face对应的展示布局对像
	 */
	public RelativeLayout getLayout() {
		return mLayout;
	}
	
	/**
	 * 获取当前Face的高度值
	 * @return	当前Face的高度值
	 */
	public int getHeight() {
		// Returns 0 before initialize, and also until Android has laid out the container.
		return (mLayout == null) ? 0 : mLayout.getHeight();
	}
     
	/**
	 * 获取当前输入框输入的关键字
	 * @return	当前输入框输入的关键字
	 */
    public String getKeyWord() {
        // Reads mEditText without a null check, so call this only after initialize.
        String key = null;
        Editable editable = mEditText.getText();
        key = String.valueOf(editable);
        
        return key;
    }
    
    /**
     * 设置Face中内容框的关键字
     * @param keyword	要设置的关键字
     * @return	设置是否成功
     */
    public boolean setKeyWord(String keyword) {
    	boolean ret = false;
    	// Returns false and leaves the box unchanged when the view is not bound yet or keyword is
    	// null. An empty string is accepted and clears the box.
    	if (mEditText != null && keyword != null) {
    		mEditText.setText(keyword);
    		ret = true;
    	}
    	
    	return ret;
    }
    
	/**
	 * Maps the two flags onto the four layouts. For example, (false, true) shows only the next
	 * button, (true, false) shows only the previous button, (true, true) shows both, and (false,
	 * false) hides both.
	 */
	public void setFaceState(boolean isPrevSearchExist, boolean isNextSearchExist) {
		boolean isNextExist = isNextSearchExist;
		
    	// 如果当前页没有高亮搜索内容
		// 即:在第一次搜索当前页面的时候，前后都没有内容被搜索出来的情况
    	if (!isPrevSearchExist && !isNextExist) {
    		setInitFace();
    	} else if (!isPrevSearchExist && isNextExist) {
    		// 当前页面搜索出来高亮的内容，是本次搜索内容所在页的第1个
    		// 并且存在有后续更多的搜索内容
    		setFaceWithNext();
    	} else if (isPrevSearchExist && !isNextExist) {
    		// 当前页面搜索出来高亮的内容，是本次搜索内容所在页面的最后1个
    		// 并且存在有更多的前续搜索内容
    		setFaceWithPrev();
    	} else {
    		// 当前页面搜索出来高亮的内容，不是本次搜索内容所在页面当中的第1个
    		// 或最后1个。即：中间部分的某点位
    		setFaceWithBothPrevAndNext();
    	}
    }
	
    /**
     * 设置为初始化图样
     */
    public void setInitFace() {
    	// All four setters compare against the cached index, so repeated calls with the same state
    	// skip setVisibility. The cache starts at INDEX_BOTH, so calling
    	// setFaceWithBothPrevAndNext before any other setter leaves the buttons as the layout
    	// declared them.
    	if (getCurFaceIndex() != INDEX_INITFACE) {
            mNextBtn.setVisibility(View.GONE);
            mPrevBtn.setVisibility(View.GONE);
            setCurFaceIndex(INDEX_INITFACE);	
    	}
    }

    /**
     * 设置为只有下一页按钮的图样
     */
	public void setFaceWithNext() {
    	// Shows only the next button. It is chosen when the highlighted hit is the first one and
    	// more hits follow.
    	if (getCurFaceIndex() != INDEX_ONLYNEXT) {
    		mNextBtn.setVisibility(View.VISIBLE);
    		mPrevBtn.setVisibility(View.GONE);
    		setCurFaceIndex(INDEX_ONLYNEXT);
    	}
	}

	/**
	 * 设置为只有前一页按钮的图样
	 */
	public void setFaceWithPrev() {
    	// Shows only the previous button. It is chosen when the highlighted hit is the last one
    	// and earlier hits exist.
    	if (getCurFaceIndex() != INDEX_ONLYPREV) {
    		
    		mNextBtn.setVisibility(View.GONE);
    		mPrevBtn.setVisibility(View.VISIBLE);
    		setCurFaceIndex(INDEX_ONLYPREV);	
    	}
	}

	/**
	 * 设置为同时具有前一页和后一页按钮的图样
	 */
	public void setFaceWithBothPrevAndNext() {
    	if (getCurFaceIndex() != INDEX_BOTH) {
    		mNextBtn.setVisibility(View.VISIBLE);
    		mPrevBtn.setVisibility(View.VISIBLE);
    		setCurFaceIndex(INDEX_BOTH);	
    	}
	}
}
