/*
 * Book search and browse screen. The intent extra "type" chooses the mode: 0 shows the search bar,
 * and 1 hides it to list all books. Loading and paging belong to SearchBookAdapter, which gets the
 * list view and supplies its refresh listeners. The activity only sets the keyword and category on
 * the adapter and calls startRefresh. Choosing a category in the filter pop-up clears the keyword
 * and reloads. The search button reloads with the typed keyword. isSearchRet switches between the
 * list and a no-result message, and a layout listener hides the feedback link while the keyboard
 * looks open.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MOFeedbackActivity;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.reading.view.BookFilterPopWindow;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ClearEditText;

public class SearchBookActivity extends MyBaseActivity2 {

	private CTRefreshListView gridview;
	private SearchBookAdapter mAdapter;

	private ClearEditText kcool_layout_knosearchKey;

	/**
	 * Values other than 0 or 1 set no title and leave the search bar as laid out.
	 */
	private int type;
	public AlertDialog mLoadingDialog;

	private RelativeLayout rlClassify;
	private TextView tv_class;
	private BookFilterPopWindow filterPopWindow;
	/**
	 * An empty string means no category filter; it also hides the class label.
	 */
	private String categoryIds = "";
	private String categoryName = "";
	private TextView not_search_tv;
	private LinearLayout tell_layout;
	private TextView tell_we;
	private TextView tv_title;
	private LinearLayout kcool_layout_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_all_book_activity);
		type = getIntent().getIntExtra("type", 0);
		kcool_layout_rl = (LinearLayout)findViewById(R.id.serch_ll);
		switch (type) {
		case 0:
			setLeftBtnText("搜索图书");
			kcool_layout_rl.setVisibility(View.VISIBLE);
			break;
		case 1:
			setLeftBtnText("全部图书");
			kcool_layout_rl.setVisibility(View.GONE);
			break;
		}
		setIsbtFunVisibility(View.GONE);
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		tv_title = (TextView) findViewById(R.id.title);
		// 初始化Pop
		initPop();
		initViews();
	}

	/**初始化筛选Pop*/
	private void initPop() {
		filterPopWindow = new BookFilterPopWindow(this);
		filterPopWindow.setonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterPopWindow != null && filterPopWindow.isShowing())
					filterPopWindow.dismiss();
				
			}
		});
	}
	
	/**
	 * Shows the label only when a category id is set. For example, name "A" displays "类别:A".
	 */
	private void isShowClassTv(){
		if(TextUtils.isEmpty(categoryIds)){
			tv_class.setVisibility(View.GONE);
		}else{
			tv_class.setVisibility(View.VISIBLE);
			tv_class.setText("类别:"+categoryName);
		}
	}

	private void initViews() {
		
		tv_class = (TextView) findViewById(R.id.tv_class);
		// No category is chosen yet at this point, so the label starts hidden.
		isShowClassTv();
		rlClassify = (RelativeLayout) findViewById(R.id.rlClassify);
		rlClassify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出筛选窗口
				filterPopWindow.showPopupWindowBook(v);
			}
		});
		
		filterPopWindow
		.setGetReSultOnClickListener(new BookFilterPopWindow.GetReSultOnClickListener() {
			@Override
			public void onClick(String name,String id) {
				// A category choice clears the keyword, so the filter replaces any earlier search
				// instead of narrowing it.
				categoryIds = id;
				categoryName = name;
				// mAdapter is assigned further down in initViews, so the listener checks it before
				// use.
				if(mAdapter != null){
					mAdapter.setKey("");
					mAdapter.setCategoryIds(categoryIds);
					mAdapter.startRefresh(true, categoryIds);
				}
				isShowClassTv();
			}
		});
		
		kcool_layout_knosearchKey = (ClearEditText) findViewById(R.id.kcool_layout_knosearchKey);
		TextView search = (TextView) findViewById(R.id.searchHint);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String searchKey = kcool_layout_knosearchKey
						.getEditableText().toString();
				// Empty input shows a toast and sends no request. A non-empty keyword keeps the
				// current category.
				if (!TextUtils.isEmpty(searchKey)) {
					mAdapter.setKey(searchKey);
					mAdapter.startRefresh(true, categoryIds);
					// Hides the soft keyboard and drops focus once a search starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(kcool_layout_knosearchKey.getWindowToken(), 0);
					kcool_layout_knosearchKey.clearFocus();
				} else {
					Toast.makeText(SearchBookActivity.this, "请输入检索内容！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		mAdapter = new SearchBookAdapter(this);
		gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		// The adapter gets the list view before the first refresh is started.
		mAdapter.setListView(gridview);
		gridview.setAdapter(mAdapter);
		
		// First load with no keyword and an empty category.
		mAdapter.startRefresh(true,categoryIds);
		
		not_search_tv = (TextView)findViewById(R.id.not_search_tv);
		tell_layout = (LinearLayout)findViewById(R.id.tell_layout);
		tell_we = (TextView)findViewById(R.id.tell_we);
		tell_we.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MOFeedbackActivity.class);
				startActivity(intent);
				
			}
		});
		
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Root height minus list height, in pixels. Root 1920 and list 1200 give 720,
				// which is over 550, so the keyboard counts as open and the feedback layout is
				// hidden.
				int heightDiff = gridview.getRootView().getHeight()
						- gridview.getHeight();
				Log.d("SearchBookActivity", "heightDiff=" + heightDiff);
				if (heightDiff > 550) {// 说明键盘是弹出状态
					tell_layout.setVisibility(View.GONE);
				} else {
					if(tell_layout.getVisibility()!=View.VISIBLE)
						tell_layout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		// Starts in the has-data state, with the list visible.
		isSearchRet(true);
	}
	
	/**
	 * true shows the list and hides the no-result text only when the list is currently hidden.
	 * false hides the list and shows the text. The feedback layout is shown in both cases.
	 */
	public void isSearchRet(boolean isHasData){
		if(isHasData){
			if(gridview.getVisibility()!=View.VISIBLE){
				gridview.setVisibility(View.VISIBLE);
				not_search_tv.setVisibility(View.GONE);
				tell_layout.setVisibility(View.VISIBLE);
			}
		}else{
			gridview.setVisibility(View.GONE);
			not_search_tv.setVisibility(View.VISIBLE);
			tell_layout.setVisibility(View.VISIBLE);
		}
	}

}
