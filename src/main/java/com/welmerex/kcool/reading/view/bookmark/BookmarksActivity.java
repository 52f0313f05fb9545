/*
 * Full-screen list of one document's bookmarks, where the user can add the bookmark passed in by
 * the caller, delete one or all, or open one. onCreate reads a "BookmarkRecord" extra plus "Path"
 * and "CacheDir", builds a manager through BookmarkMgrCreator, loads it and binds its live list to
 * a BookmarksAdapter. Selecting a row returns the path and the chosen record with
 * RESULTCODE_BOOKMARKATVSELECTED. The back button finishes without setting a result. The list is
 * written through saveBookMarkRecord in onDestroy.
 */
package com.welmerex.kcool.reading.view.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.common.FileTypeRecognizer;
import com.galvovex.apabikit.domain.BookmarkRecord;

public class BookmarksActivity extends Activity {
	
    protected static final int DELETE_THIS_BOOKMARK = 0;
    protected static final int DELETE_ALL_BOOKMARKS = 1;
	private ListView mBookmarksView = null;
	private BookmarksAdapter mAdapter = null;
	private BookmarkMgr mBookmarksMgr = null;
	/**
	 * The record handed in by the caller; the add button inserts this object into the list.
	 */
	private BookmarkRecord mBookmarkRec = null;
	private String filePath;
	private String cacheDirectory;
	
	public static final String BOOKMARKRECORD = "BookmarkRecord";
	public static final String CACHEDIR = "CacheDir";
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Without a "BookmarkRecord" extra, onCreate stops here and no layout is set.
        boolean bStatus = creatBookmarkFromBundle(getIntent().getExtras());
        if(!bStatus){
        	return;
        }
        		
    	//layout
		RelativeLayout view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_bookmarks, null);
		setContentView(view);
		
		Button btnAddBookmark = (Button)this.findViewById(R.id.btn_bookmarks_addmark);
		btnAddBookmark.setOnClickListener(mAddMarkListener);
		
        mBookmarksView = (ListView) findViewById(R.id.view_bookmarks_list);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mBookmarksView);
    	setItemClickListenerForBookmarksView();
    	
    	filePath = getIntent().getExtras().getString("Path");
    	cacheDirectory = getIntent().getExtras().getString("CacheDir");
    	// Null comes back for an empty path or directory or an unsupported file type, and that
    	// case is handled below.
    	mBookmarksMgr = BookmarkMgrCreator.create(filePath, cacheDirectory);
    	
        if(mBookmarksMgr == null){
        	Log.e("error", "in BookmarksActivity.onCreate");
            return;
        }
        
        // This must run before getBookmarkList below, because the CEBX manager's load swaps in a
        // new list object and the adapter keeps whichever list it is given.
        mBookmarksMgr.loadBookmarksRecord();
        // The prefix is static and is set before any add, so unnamed bookmarks get this string
        // plus a number.
        BookmarkMgr.setPrefixForNonamedBookmark(getString(R.string.nonamed_bookmark_prefix));
        
        // add to bookmark list view
        FileTypeRecognizer ftr = new FileTypeRecognizer();
        int type = ftr.getFileType(filePath);
        // The adapter and the manager share one list, so manager changes appear after
        // notifyDataSetChanged.
        mAdapter = new BookmarksAdapter(this, mBookmarksMgr.getBookmarkList(), type);
        mBookmarksView.setAdapter(mAdapter);
        
    	btnBack = (Button) view.findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    private void getReadyForBookmarkOpen(int indexOfBookmark) {
    	if (filePath == null) {
    		Log.e("error", "program error, book path for book mark is empty !");
    		return;
    	}
    	Intent intent = new Intent();
    	intent.putExtra("Path", filePath);
    	// The row position is used directly as the list index; getBookmark returns null when it is
    	// out of range.
    	BookmarkRecord bookmarkRec = mBookmarksMgr.getBookmark(indexOfBookmark);
    	if (bookmarkRec == null) {
    		Log.e("error", "program error, book mark cann't be retrieved!");
    		return;
    	}
    	intent.putExtra("BookmarkRecord", bookmarkRec);
    	setResult(ActivityCode.RESULTCODE_BOOKMARKATVSELECTED, intent); // jump to the bookmark
    	finish();
    }
	
    private void setItemClickListenerForBookmarksView(){
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {              
            	getReadyForBookmarkOpen(position);
                
            }
        };
        
        mBookmarksView.setOnItemClickListener(listener);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.menu_bookmark_title);          
        menu.add(0, DELETE_THIS_BOOKMARK, 0, R.string.menu_bookmark_deleteThis);
        menu.add(0, DELETE_ALL_BOOKMARKS, 0, R.string.menu_bookmark_deleteAll);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE_THIS_BOOKMARK:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info == null) return super.onContextItemSelected(item);
                // delBookMarkRecord(int) returns false for a bad position, and in that case the
                // list is not refreshed.
                if (mBookmarksMgr != null && mBookmarksMgr.delBookMarkRecord(info.position)) {
                    mAdapter.notifyDataSetChanged();
                }          
                break;
            case DELETE_ALL_BOOKMARKS:
                if (mBookmarksMgr != null) {
                    mBookmarksMgr.clearBookMarkRecord();
                    mAdapter.notifyDataSetChanged();
                }
                break;    
        }
        // Every item, handled or not, also goes to the base implementation.
        return super.onContextItemSelected(item);
    }
    
    
    @Override
    public void onDestroy()
    {
    	if (mBookmarksMgr != null) {
    		// Persists the current list once, when the activity is destroyed.
    		mBookmarksMgr.saveBookMarkRecord();
    	} 
    	
    	super.onDestroy();
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onPause(){
        super.onPause();
    }

    private boolean creatBookmarkFromBundle(Bundle bundle) {
        boolean ret = true;
        
        mBookmarkRec = (BookmarkRecord)bundle.getSerializable(BOOKMARKRECORD);

        if(mBookmarkRec == null)
            ret = false;
        
        return ret;
    }
    
  View.OnClickListener mAddMarkListener = new View.OnClickListener(){
		
		public void onClick(View v) {
			if (mBookmarksMgr == null) {
				return;
			}
			mBookmarksMgr.addBookMarkRecord(mBookmarkRec);
            mAdapter.notifyDataSetChanged();
            // Scrolls to the last row, where the add placed the new record.
            mBookmarksView.setSelection(mAdapter.getCount() - 1);
		}};
    private Button btnBack = null;
}
