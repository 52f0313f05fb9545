/*
 * Binds a list of BookmarkRecord objects to list rows showing each record's title, record time and
 * position. The list is held by reference, so edits made elsewhere or through remove show after
 * notifyDataSetChanged; a null list is replaced by an empty one. The file type given at
 * construction decides whether the position reads as a page, as a chapter or as nothing.
 */
package com.welmerex.kcool.reading.view.bookmark;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.FileTypeRecognizer;
import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.LinkedList;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter {

	/**
	 * Only the CEBX, PDF and EPUB values produce position text in getPosForShow.
	 */
	private int fileType = FileTypeRecognizer.TYPE_UNSUPPORTED;
	
    private static final String TAG="BookmarksAdapter";

    // Specialize ViewHolder
    private class ViewHolder {
        TextView mTitle;
        TextView mTime;
        TextView mPageNum;
    }

    private Context context;
    private List<BookmarkRecord> mItems;
    private LayoutInflater mInflater;

    public BookmarksAdapter(Context context, List<BookmarkRecord> items, int fileType) {
        this.context = context;
        mItems = items;
        if (mItems == null) {
            Log.w(TAG, "null list of book mark records!");
            mItems = new LinkedList<BookmarkRecord>();
        }
        mInflater = LayoutInflater.from(context);
        this.fileType = fileType;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of an exception.
        return (mItems != null && position >= 0 && 
        		position < mItems.size()) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated and their three text views looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_bookmark_listitem, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.bookmark_title);
            holder.mTime = (TextView) convertView.findViewById(R.id.bookmark_description_time);
            holder.mPageNum = (TextView) convertView.findViewById(R.id.bookmark_description_pagenum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        BookmarkRecord record = mItems.get(position);
        if(record != null){
        	holder.mTitle.setText(record.getTitle());
        	holder.mTime.setText(record.getRecordTime4Show());
        	String posForShow = getPosForShow(record);
        	holder.mPageNum.setText(posForShow);
        }

        return convertView;
    }

    private String getPosForShow(BookmarkRecord record) {
    	String ret = "";
    	// Example: a PDF record with index 12 becomes front_page_number_text + "12" + symbol_page,
    	// and an EPUB record with index 3 becomes front_chapter_number_text + "3" +
    	// symbol_chapter.
    	switch (fileType){
    	case FileTypeRecognizer.TYPE_CEBX:
    	case FileTypeRecognizer.TYPE_PDF:
    		// page based documents
    		ret = Integer.toString(record.getIndex());
    		ret = context.getString(R.string.front_page_number_text) +
    			ret + context.getString(R.string.symbol_page);break;
    	case FileTypeRecognizer.TYPE_EPUB:
    		// chapter based documents
    		ret = Integer.toString(record.getIndex());
    		ret = context.getString(R.string.front_chapter_number_text) +
			ret + context.getString(R.string.symbol_chapter);break;
    	default : break;
    	}
    	return ret;
    }
    
    /**
     * Removes the item from the shared list, so the owner's list loses it too, then refreshes the
     * rows.
     */
    public void remove(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }

}
