/*
 * Builds item rows for one page of annotations, and AnnotationParentListAdapter calls it once per
 * child row. Each row shows creation time, author, shortened content text and an icon chosen by
 * the shared SharedIcons. Content is shortened either by TextAutoFitter to a pixel width or by
 * TextCutter to 13 characters plus a suspension string. Because mUseFit stays false here, the
 * cutter path is the one taken. Rows are filled only in show mode.
 */
package com.welmerex.kcool.reading.view.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.TextAutoFitter;
import com.welmerex.kcool.reading.util.TextCutter;
import com.welmerex.kcool.reading.util.UIUtils;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.SharedIcons;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnotationListAdapter extends BaseAdapter {
    private LayoutInflater mInflator = null;
    /**
     * Holds the page's list that sits in the parent adapter's map, not a copy, so removeItem
     * changes that map too.
     */
    private ArrayList<BaseData> mItems = new ArrayList<BaseData>();
    private SharedIcons mSharedIcons = null;
    private boolean mShowMode = false;
    private int mRowWidth = 0;
    private int mImageBoxWidth = 0;
    private int mTextWidth = 0;
    private TextAutoFitter mTextFiter = null;
    private boolean mUseFit = false;
    /**
     * Added after cut text; empty until setSuspensionStr gives a value.
     */
    private String mSuspensionStr = "";
    
    /**
     * When fitting is on, texts this short skip measuring.
     */
    private final int NO_NEED_MEASURE_CONTENT_TEXT_LEN = 3;
    private final int MAX_SHOW_CONTENT_TEXT_LEN = 13; 
    private TextCutter mTextCutter = null;
    
    public AnnotationListAdapter(Context ctx) {
        super();
        mInflator = LayoutInflater.from(ctx);
        prepareTools();
    }
    
    /**
     * Only items and sharedIcons are kept; initialize does not read mData or pageNo.
     */
    public AnnotationListAdapter(
            Context ctx,
            HashMap<Integer, ArrayList<BaseData>> mData, 
            int pageNo, 
            ArrayList<BaseData> items, 
            SharedIcons sharedIcons) {
        super();
        mInflator = LayoutInflater.from(ctx);
        initialize(mData, pageNo, items, sharedIcons);
    }
    
    /**
     * The cutter is created only when fitting is off, and creating it again replaces any earlier
     * one.
     */
    private void prepareTools() {
        if (!mUseFit) {
            mTextCutter = new TextCutter();
        }
    }

    /**
     * A null argument keeps the current string.
     */
    public void setSuspensionStr(String point) {
        if (null != point) {
            mSuspensionStr = point;
        }
    }
    
    public void setShowMode(boolean mode) {
        mShowMode = mode;
    }
    
    public boolean isShowMode() {
        return mShowMode;
    }
    
    /**
     * @param items Items of the specified page number.
     */
    public boolean initialize(
            HashMap<Integer, ArrayList<BaseData>> mData, 
            int pageNo, 
            ArrayList<BaseData> items, 
            SharedIcons sharedIcons) {
        mItems = items;
        mSharedIcons = sharedIcons;
        prepareTools();
        return true;
    }
    
    /**
     * @return The remaining items, or null if the position is invalid.
     */
    public ArrayList<BaseData> removeItem(int position) {
        // An index outside the list gives null and leaves it unchanged. For example, a page of
        // size 2 with position 2 returns null.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }
        mItems.remove(position);
        return mItems;
    }
    
    @Override
    public boolean isEmpty() {
        return mItems == null || mItems.isEmpty();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder pattern: the view lookups run only for a newly inflated row. The parent adapter
     * always passes a null convertView, so each call inflates a new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder vh = null;
        if (convertView == null) {
            convertView =  mInflator.inflate(R.layout.view_annotations_list_row, null);
            vh =  new ViewHolder();
        	vh.mTime = (TextView)convertView.findViewById(R.id.time_text_id);
        	vh.mAuthor = (TextView)convertView.findViewById(R.id.author_text_id);
        	vh.mContent = (TextView)convertView.findViewById(R.id.content_text_id);
        	vh.mImageView = (ImageView)convertView.findViewById(R.id.image_id);
        	convertView.setTag(vh);
        } else {
        	vh = (ViewHolder)convertView.getTag();
        }
        // fill the row with data
        if (mShowMode) {
            BaseData data = mItems.get(position);
            initRowData(data, vh);
        }
        return convertView;
    }
    
    private void initRowData(BaseData data, ViewHolder vh) {
        // set time data of the current row
        vh.mTime.setText(UIUtils.getTimeForShow(data.creationTime));
        // set name of the author
        vh.mAuthor.setText(data.author);
        // Write the text content
        String text = data.getContent();
        if (mUseFit) {
            if (text.length() > NO_NEED_MEASURE_CONTENT_TEXT_LEN) {
                text = getFitText(text, vh.mContent);
            }
        } else {
            // Text longer than 13 characters is cut. The suspension string is added only if a cut
            // happened and the cutter neither trimmed a trailing blank nor cut at a delimiter, so
            // a text already ending cleanly gets no mark.
            text = mTextCutter.getTextAfterCut(text, MAX_SHOW_CONTENT_TEXT_LEN);
            if (mTextCutter.isCut() 
                    && !mTextCutter.isTailBlankDeleted()
                    && !mTextCutter.isDelimeterAtTailCutPoint()) {
                text += mSuspensionStr;
            }
        }
        vh.mContent.setText(text);
        // get icon from the SharedIcons
        Bitmap decoratedIcon = mSharedIcons.getIcon(data);
        vh.mImageView.setImageBitmap(decoratedIcon);
    }
    
    /**
     * Creates the fitter on first use and initialises it once with the text width and the view's
     * text size. The width is row width minus image box width, for example 480 - 80 = 400. If init
     * fails, the content shows as an empty string.
     */
    private String getFitText(String text, TextView inflator) {
        String retStr = null;
        if (null == mTextFiter) {
            mTextFiter = new TextAutoFitter();
        }
        
        if (!mTextFiter.isInitialized()) {
            if (mTextWidth <= 0) {
                mTextWidth = mRowWidth - mImageBoxWidth;
            }
            if (mTextFiter.init(mTextWidth, inflator.getTextSize()) == false) {
                return "";
            }
        }
        retStr = mTextFiter.getFitStr(text);
        return retStr;
    }
    
    /**
     * Caches a row's four views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
    	TextView mTime;
    	TextView mAuthor;
    	TextView mContent;
    	ImageView mImageView;
    }
}
