/*
 * Lists the bookmarks of the book named by the host activity's intent, lets the reader add the
 * current reading position as a bookmark, delete one or all bookmarks from a context menu, and
 * return a chosen bookmark as the activity result. The "BookmarkRecord" extra is required: without
 * it the layout is returned with nothing wired. The manager built from the "Path" and "CacheDir"
 * extras loads bookmarks on creation, the adapter shows its list directly, and onDestroy saves
 * whatever was added or deleted.
 */
package com.welmerex.kcool.reading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.common.FileTypeRecognizer;
import com.welmerex.kcool.reading.view.bookmark.BookmarkMgr;
import com.welmerex.kcool.reading.view.bookmark.BookmarkMgrCreator;
import com.welmerex.kcool.reading.view.bookmark.BookmarksAdapter;
import com.galvovex.apabikit.domain.BookmarkRecord;

public class Home2Fra extends BaseFragment  implements OnClickListener{

	  /**
	   * Key for the current-position record in the incoming extras and for the chosen bookmark in
	   * the result intent.
	   */
	  public static final String BOOKMARKRECORD = "BookmarkRecord";
	  public static final String CACHEDIR = "CacheDir";

	  public static  String FRAGMENT_TAG =Home2Fra.class.getSimpleName();
	  
	  private FrameLayout kcool_back_layout;
	  
	  /** 显示书签界面列表 */
	private ListView mBookmarksView = null;

	/** 书签界面适配器 */
	private BookmarksAdapter mAdapter = null;

	/** 书签管理 */
	private BookmarkMgr mBookmarksMgr = null;

	/** 当前书签对象 */
	private BookmarkRecord mBookmarkRec = null;

	/** 图书绝对路径 */
	private String filePath;

	/** 图书缓存路径 */
	private String cacheDirectory;

	/** 返回按钮 */
	private Button btnBack = null;

	/** 删除图书书签 */
	protected static final int DELETE_THIS_BOOKMARK = 0;

	/** 删除所有书签 */
	protected static final int DELETE_ALL_BOOKMARKS = 1;
	View v;
	
	public Home2Fra(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.index_2, null);
		// Without a current record the view is returned bare, with no listeners and no manager, so
		// onDestroy later saves nothing.
		if (!creatBookmarkFromBundle(getActivity().getIntent().getExtras())){		
			return v;
		}
		
	  kcool_back_layout = (FrameLayout)v.findViewById(R.id.kcool_back_layout);
		kcool_back_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	  
		Button btnAddBookmark = (Button) v.findViewById(R.id.btn_bookmarks_addmark);
		btnAddBookmark.setOnClickListener(mAddMarkListener);
		mBookmarksView = (ListView) v.findViewById(R.id.view_bookmarks_list);
		registerForContextMenu(mBookmarksView);
		setItemClickListenerForBookmarksView();
		// Must run before the manager is built, since it fills filePath and cacheDirectory.
		getExtra();
		mBookmarksMgr = BookmarkMgrCreator.create(filePath, cacheDirectory);
		// With no manager the add button and the menu actions do nothing, because each one first
		// checks mBookmarksMgr.
		if (mBookmarksMgr == null) {
			Log.e("error", "in BookmarksActivity.onCreate");
			return v;
		}
		mBookmarksMgr.loadBookmarksRecord();
		// Set through a static method, so the prefix is not tied to this instance.
		BookmarkMgr.setPrefixForNonamedBookmark(this.getString(R.string.nonamed_bookmark_prefix));
		
		FileTypeRecognizer ftr = new FileTypeRecognizer(); 
		final int type = ftr.getFileType(filePath);
		
		// The adapter wraps the manager's own list, so each add or delete shows up after
		// notifyDataSetChanged.
		mAdapter = new BookmarksAdapter(this.getActivity(), mBookmarksMgr.getBookmarkList(),type);

		mBookmarksView.setAdapter(mAdapter);
		
		btnBack = (Button) v.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});
		return v;
	}
	OnClickListener mAddMarkListener = new OnClickListener() {
		public void onClick(View v) {
			// A non-null manager means onCreateView got past the adapter's creation, so mAdapter
			// is set here.
			if (mBookmarksMgr == null) {
				return;
			}
			mBookmarksMgr.addBookMarkRecord(mBookmarkRec);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "已添加书签", Toast.LENGTH_LONG).show();
			// Scrolls to the last row, getCount() - 1, where the list ends after the add.
			mBookmarksView.setSelection(mAdapter.getCount() - 1);
		}
		
	};
	private void getExtra(){
		filePath = getActivity().getIntent().getExtras().getString("Path");
		cacheDirectory = getActivity().getIntent().getExtras().getString(CACHEDIR);
	}
	private void getBundleValue(){
		Bundle bundle = getArguments();
		if(bundle != null){
			mBookmarkRec = (BookmarkRecord) bundle.getSerializable(BOOKMARKRECORD);
			filePath = bundle.getString("Path");
			cacheDirectory = bundle.getString(CACHEDIR);
		}
	}

	/**
	 * 点击书签列表项时动作
	 * @param indexOfBookmark
	 */
	private void getReadyForBookmarkOpen(int indexOfBookmark)
	{
		// The row position is used as the manager's index, which matches because the adapter shows
		// the manager's list.
		if(filePath == null){
			Log.e("error", "program error, book path for book mark is empty !");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("Path", filePath);
		BookmarkRecord bookmarkRec = mBookmarksMgr.getBookmark(indexOfBookmark);
		if(bookmarkRec == null){
			Log.e("error", "program error, book mark cann't be retrieved!");
			return;
		}
	 	intent.putExtra(BOOKMARKRECORD, bookmarkRec);
	 	getActivity().setResult(ActivityCode.RESULTCODE_BOOKMARKATVSELECTED, intent);
	 	getActivity().finish();
	}
	
	/**
	 * 设置书签点击动作
	 */
	private void setItemClickListenerForBookmarksView(){
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getReadyForBookmarkOpen(position);
			}
		};
		mBookmarksView.setOnItemClickListener(listener);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu_bookmark_title);
		menu.add(0, DELETE_THIS_BOOKMARK, 0, R.string.menu_bookmark_deleteThis);
		menu.add(0, DELETE_ALL_BOOKMARKS, 0, R.string.menu_bookmark_deleteAll);
	}
    public boolean onContextItemSelected(MenuItem item) {
    	switch(item.getItemId() ){
    	case DELETE_THIS_BOOKMARK:{
	    	// info.position is the row that was long-pressed; the list is refreshed only when the
	    	// delete reports success.
	    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			if (info == null) {
				return super.onContextItemSelected(item);
			}
			if(mBookmarksMgr != null){
				if(mBookmarksMgr.delBookMarkRecord(info.position)){
					mAdapter.notifyDataSetChanged();
				}
			}
    	}
			break;
    	case DELETE_ALL_BOOKMARKS:
    		if(mBookmarksMgr != null){
				mBookmarksMgr.clearBookMarkRecord();
				mAdapter.notifyDataSetChanged();
    		}
    		break;
		default:
			
    	}
	
		// Handled items still end here, so the result is whatever the superclass returns.
		return super.onContextItemSelected(item);
    }
	@Override
	public void onDestroy() {
		if(mBookmarksMgr != null){
			// Saving here keeps the additions and deletions made while the screen was open.
			mBookmarksMgr.saveBookMarkRecord();
		}
		super.onDestroy();
	}
	public void onResume() {
		super.onResume();
		
	}
	public void onPause(){
		super.onPause();
	}
	private boolean creatBookmarkFromBundle(Bundle bundle){
        // The bundle must not be null; the call reads it without a check.
        mBookmarkRec = (BookmarkRecord) bundle.getSerializable(BOOKMARKRECORD);     
        if (mBookmarkRec != null) {
            Log.i(BOOKMARKRECORD, "getElemIndex:"+mBookmarkRec.getElemIndex()+"lastParaIndex:"+ mBookmarkRec.getParaIndex());
        }
        return mBookmarkRec != null;
	}
	
	
	@Override
	public void onClick(View v) {
		
		
	}
}
