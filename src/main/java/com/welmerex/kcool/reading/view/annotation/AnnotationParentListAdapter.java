/*
 * Backs an expandable list whose groups are page numbers, sorted ascending from the keys of a
 * page-to-items map, and whose children are that page's items. mPages fixes the group order and
 * mData holds the content; removePage updates both together. An AnnotationListAdapter for each
 * page builds its child rows. These adapters are cached in a map behind a SoftReference, so the
 * cache can be cleared under memory pressure and rebuilt on demand. Group ids are page numbers and
 * child ids are item mIDs, declared stable.
 */
package com.welmerex.kcool.reading.view.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.StringUtil;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.SharedIcons;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AnnotationParentListAdapter extends BaseExpandableListAdapter {
    private Context mContext = null;
    private LayoutInflater mInflator = null;
    private ArrayList<Integer> mPages = null;
    private SharedIcons mSharedIcons = null;
    private HashMap<Integer, ArrayList<BaseData>> mData = null;
    /**
     * Caches one child adapter per page number; the referent can be cleared at any time, so every
     * read checks for null.
     */
    private SoftReference<HashMap<Integer, 
        AnnotationListAdapter>> mSoftViewMapping = null;
    
    private String mSuspensionPoints = "..."; 
    
    public AnnotationParentListAdapter(
            Context context, 
            HashMap<Integer, ArrayList<BaseData>> data) {
        super();
        mContext = context;
        // Always null at this point, so each parent adapter builds one icon set shared by all its
        // page adapters.
        if (null == mSharedIcons) {
            mSharedIcons = new SharedIcons(
                    context.getResources(),
                    R.drawable.annotation_icon,
                    R.drawable.reader_reading_mode_note_icon);
        }
        mInflator = LayoutInflater.from(context);
        mSuspensionPoints = context.getResources().getString(
                R.string.suspention_points);
        mData = data;
        initData();
    }
    
    /**
     * With a null map, mPages stays null and getGroupCount reports 0.
     */
    private void initData() {
        if (mData != null) {
            Set<Integer> keySet = mData.keySet();
            mPages = toSortedArrayList(keySet);
            if (null == mPages) {
                mPages = new ArrayList<Integer>();
            }
        }
    }
    
    private ArrayList<Integer> toSortedArrayList(Set<Integer> set) {
        ArrayList<Integer> list = null;
        if (null == set) {
            return list;
        }
        list = new ArrayList<Integer>();
        list.addAll(set);
        // Ascending order fixes group positions; for example keys {12, 3, 7} give groups 3, 7, 12.
        Collections.sort(list);
        return list;
    }
    
    /**
     * Inflates a new 60-pixel-high title each call, with '%' in the paged_x string replaced by the
     * page number; the items argument is not used.
     */
    private View inflateGroupView (
            LayoutInflater inflator, int pageNo, ArrayList<BaseData> items) {
        TextView itemText = 
            (TextView) inflator.inflate(R.layout.view_text_view, null);
        itemText.setHeight(60);
        
        String textBuilder = mContext.getString(R.string.paged_x);
        String title = 
            StringUtil.replace(textBuilder, '%', String.valueOf(pageNo));
        if (null != title) {
            itemText.setText(title);
        }
        return itemText;
    }
    
    /**
     * The Integer parameter makes mPages.remove remove by value, not by index. For example, pages
     * [3, 7, 12] with removePage(7) leave [3, 12], while remove(int 7) would index past the end.
     */
    public void removePage(Integer pageNo) {
        mData.remove(pageNo);
        if (mPages.indexOf(pageNo) != -1) {
            mPages.remove(pageNo);
            if (null != mSoftViewMapping) {
                HashMap<Integer, AnnotationListAdapter> 
                childViews = mSoftViewMapping.get();
                if (null != childViews) {
                    childViews.remove(pageNo);
                }
            }
            // Listeners are notified only when the page was in the group list.
            notifyDataSetChanged();
        }
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList pageData = getPageDataAt(groupPosition);
        return pageData.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        ArrayList<BaseData> pageData = getPageDataAt(groupPosition);
        return pageData.get(childPosition).mID;
    }

    @Override
    public View getChildView(
            int groupPosition, 
            int childPosition,
            boolean isLastChild, 
            View convetView, 
            ViewGroup parent) {
        // Finds the child adapter for this page in the soft cache, or creates it.
        Integer pageNo = getPageNo(groupPosition);
        // controller of the child view
        HashMap<Integer, AnnotationListAdapter> 
        childViews = null;
        if (null != mSoftViewMapping) {
            childViews = mSoftViewMapping.get();
        }
        // Rebuilds the cache if it was never made or the soft referent was cleared.
        if (null == childViews) {
            childViews = new HashMap<Integer, AnnotationListAdapter>();
            mSoftViewMapping = 
                new SoftReference<HashMap<Integer,AnnotationListAdapter>>
            (childViews);
        }
        AnnotationListAdapter childViewCreator = childViews.get(pageNo);
        // if there is no controller for this page yet, 
        // put a new controller into the map.
        if (null == childViewCreator) {
            childViewCreator = new AnnotationListAdapter(
                    mContext, mData, pageNo, getPageData(pageNo), 
                    mSharedIcons);
            childViews.put(pageNo, childViewCreator);
            childViewCreator.setShowMode(true);
            childViewCreator.setSuspensionStr(mSuspensionPoints);
        }
        // A null convertView makes the page adapter inflate a new row each time, so the list's
        // recycled view is ignored.
        return childViewCreator.getView(childPosition, null, null);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<BaseData> pageData = getPageDataAt(groupPosition);
        return pageData.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getPageDataAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Page numbers serve as ids, so a group keeps its id when earlier pages are removed.
        return mPages.get(groupPosition);
    }

    @Override
    public View getGroupView(
            int groupPosition, 
            boolean isExpanded, 
            View convertView,
            ViewGroup parent) {
        Integer pageNo = getPageNo(groupPosition);
        return  
        inflateGroupView(mInflator, pageNo, getPageData(pageNo));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    public Integer getPageNo(int groupPositon) {
        return mPages.get(groupPositon);
    }
    
    private ArrayList<BaseData> getPageDataAt(int groupPositon) {
        Integer pageKey = getPageNo(groupPositon);
        return getPageData(pageKey);
    }
    
    /**
     * @param pageNo Page number key with which you can get the data
     * @return An ArrayList of BaseData objects on that page
     */
    public ArrayList<BaseData> getPageData(int pageNo) {
        // The int key is boxed; a page not in the map gives null.
        return mData.get(pageNo);
    }
    
    /**
     * 
     * @param groupPos Group position
     * @param childPos Child position in group
     * @return If the specified child is valid, the item deleted will be 
     * returned; otherwise null will be returned.
     */
    public BaseData removeItemInPage(int groupPos, int childPos) {
        // Out-of-range group or child positions return null and change nothing.
        if (null == mPages || groupPos < 0 || groupPos >= mPages.size()) {
            return null;
        }
        BaseData deletedItem = null;
        ArrayList<BaseData> pageData = getPageDataAt(groupPos);
        if (null != pageData && childPos >= 0 && childPos < pageData.size()) {
            // This list is the one the cached page adapter holds, so its rows follow the removal.
            deletedItem = pageData.remove(childPos);
            notifyDataSetChanged();
        }
        return deletedItem;
    }
}
