/*
 * Lists a book's annotations and notes grouped by page in an expandable list. The data comes from
 * a page-number-to-items map passed in the launching intent. AnnotationParentListAdapter holds
 * that same map and the sorted page list. Each context-menu delete first removes items from the
 * ApabiKitScene held by ApplicationUtil, then drops rows from the adapter, then refreshes or shows
 * the empty hint. Tapping an item returns it to the caller with
 * RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED. The Back key returns RESULTCODE_ANNOTATIONLIST_BACK,
 * while the on-screen back button only finishes.
 */
package com.welmerex.kcool.reading.view.annotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.util.ApplicationUtil;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnotationActivity extends Activity {
    /**
     * Menu item ids that onContextItemSelected switches on; the menu group id of each item carries
     * the pressed row's page number instead.
     */
    private final int DELETE_THIS_ITEM = 1;
    private final int DELETE_ALL_ITEMS = 2;
    private final int DELETE_ALL_ITEMS_ON_CORRELATED_PAGE = 3;
    private ExpandableListView mParentOfPageViews = null;
    private AnnotationParentListAdapter mParentAdapter = null;
    private View mContentView = null;
    private Button btnBack = null;
    /**
     * The same map instance is handed to the adapter, so page removals in the adapter also change
     * this map.
     */
    private HashMap<Integer, ArrayList<BaseData>> mData = null;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry extras holding a serializable "ReadingData" map; the cast is
        // unchecked.
        super.onCreate(savedInstanceState);
        // retrieve data to show
        mData = (HashMap<Integer, ArrayList<BaseData>>) getIntent()
                .getExtras().getSerializable("ReadingData");
        // init UI
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before setContentView, which this ordering keeps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContentView = LayoutInflater.from(this).inflate(
                R.layout.view_annotations, null);
        setContentView(mContentView);

        mParentOfPageViews = ((ExpandableListView) mContentView
                .findViewById(R.id.parent_list));
        // create a parent view and then initialize the views
        mParentAdapter = new AnnotationParentListAdapter(this, mData);
        mParentOfPageViews.setAdapter(mParentAdapter);
        mParentOfPageViews.setOnChildClickListener(mOnChildClickListener);
        // Long presses on both page headers and item rows now open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(mParentOfPageViews);
        // display a hint if the list is empty
        if (mParentAdapter.isEmpty()) {
            showHintForEmptyList();
        } else {
            expandAllViews();
        }

        btnBack = (Button) mContentView.findViewById(R.id.button_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Works for header and item rows alike, since it only reads the group part of the packed
        // position.
        int groupNo = getPageNo((ExpandableListContextMenuInfo) menuInfo);
        menu.setHeaderTitle(R.string.menu_annotationsList_title);
        menu.add(groupNo, DELETE_THIS_ITEM, 0,
                R.string.menu_annotationsList_deleteThis);
        menu.add(groupNo, DELETE_ALL_ITEMS, 0,
                R.string.menu_annotationsList_deleteAll);
        menu.add(groupNo, DELETE_ALL_ITEMS_ON_CORRELATED_PAGE, 0,
                R.string.menu_annotationsList_deleteAllOnPage);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every handled case ends at the final call to super, so its return value is what the
        // framework gets.
        switch (item.getItemId()) {
        case DELETE_THIS_ITEM:
            ExpandableListContextMenuInfo menuInfo = (ExpandableListContextMenuInfo) item
            .getMenuInfo();
            // "Delete this" applies only to item rows; on a page header it deletes nothing.
            if (null == menuInfo || ExpandableListView.getPackedPositionType(menuInfo.packedPosition)
                    != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                return super.onContextItemSelected(item);
            }
            {
                // The item is read from the adapter before any row is removed, because removal
                // would shift the child positions.
                BaseData clickedItem = getClickedItem(menuInfo);
                deleteItemInModel(clickedItem);
                int groupNo = getPageNo(menuInfo);
                // A page that holds one item is removed whole so no empty header stays. For
                // example, page 12 with two items loses one row, while page 12 with one item loses
                // its group.
                if (haveNoMoreThanOneItem(groupNo)) {
                    removePageView(groupNo);
                } else {
                    removeItemInPageView(menuInfo, groupNo);
                }
                refreshViewAfterDeletion();
            }
            break;

        case DELETE_ALL_ITEMS: {
            // delete all items from the model
            showHintForEmptyList();
            deleteAllShowingItemsInModel();
        }
            break;

        case DELETE_ALL_ITEMS_ON_CORRELATED_PAGE: {
            // -1 means the menu carried no position info.
            int tmpPageNo = this.getPageNoOfClicked(item);
            if (-1 == tmpPageNo) {
                return super.onContextItemSelected(item);
            }
            // delete all items from the model
            deleteItemsOnPageInModel(tmpPageNo);
            // remove the page
            removePageView(tmpPageNo);
            refreshViewAfterDeletion();
        }
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * isEmpty on an expandable adapter is true when no groups remain, so the hint replaces the
     * list after the last page goes.
     */
    private void refreshViewAfterDeletion() {
        // refresh the view
        if (mParentAdapter.isEmpty()) {
            showHintForEmptyList();
        } else {
            mParentAdapter.notifyDataSetChanged();
        }
    }

    private int getPageNoOfClicked(MenuItem item) {
        ExpandableListContextMenuInfo menuInfo = (ExpandableListContextMenuInfo) item
                .getMenuInfo();
        if (null == menuInfo) {
            return -1;
        }
        return getPageNo(menuInfo);
    }

    @SuppressWarnings("unused")
    private void removeItemInPageView(
            ExpandableListContextMenuInfo menuInfo, int groupNo) {
        // The groupNo argument is not read; the positions come from the packed position.
        int group = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
        mParentAdapter.removeItemInPage(group, child);
    }

    private void removePageView(int groupNo) {
        mParentAdapter.removePage(groupNo);
    }

    /**
     * Shows the empty-list message and hides the list by setting both visibilities, then sets the
     * same content view again.
     */
    private void showHintForEmptyList() {
        mContentView.findViewById(R.id.hint_for_empty_list).setVisibility(View.VISIBLE);
        // hide the body of this view
        ((ListView) mContentView.findViewById(R.id.parent_list)).setVisibility(View.GONE);
        setContentView(mContentView);
    }

    private void deleteAllShowingItemsInModel() {
        ApabiKitScene scene = ApplicationUtil.getInstance().getScene();
        if (null != scene) {
            scene.deleteAllDeletelines();
            scene.deleteAllHighlights();
            scene.deleteAllUnderlines();
            scene.deleteAllNotes();
        }
    }

    /**
     * The page's list is taken before removePage drops its map entry, and the loop runs over that
     * list. The later removePageView call for the same page then finds it gone and changes
     * nothing.
     */
    private void deleteItemsOnPageInModel(int pageNo) {
        ArrayList<BaseData> dataOnPage = mParentAdapter
                .getPageData(pageNo);
        mParentAdapter.removePage(pageNo);
        if (null == dataOnPage) {
            return;
        }
        for (BaseData item : dataOnPage) {
            deleteItemInModel(item);
        }
    }

    /**
     * Picks the scene delete call by the item's runtime type; an item of any other type is left in
     * the scene.
     */
    private void deleteItemInModel(BaseData clickedItem) {
        ApabiKitScene scene = ApplicationUtil.getInstance().getScene();
        if (clickedItem instanceof Note) {
            scene.deleteNote((Note) clickedItem);
        } else if (clickedItem instanceof Highlight) {
            scene.deleteHighlight((Highlight) clickedItem);
        } else if (clickedItem instanceof DeleteLine) {
            scene.deleteDeleteLine((DeleteLine) clickedItem);
        } else if (clickedItem instanceof UnderLine) {
            scene.deleteUnderLine((UnderLine) clickedItem);
        }
    }

    private BaseData getClickedItem(
            ExpandableListContextMenuInfo menuInfo) {
        int groupPos = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

        return (BaseData) mParentAdapter.getChild(groupPos, childPos);
    }

    private int getPageNo(ExpandableListContextMenuInfo menuInfo) {
        int groupPos = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
        return mParentAdapter.getPageNo(groupPos);
    }

    /**
     * True for a page with zero or one item.
     */
    private boolean haveNoMoreThanOneItem(int groupNo) {
        ArrayList<BaseData> pageData = mParentAdapter.getPageData(groupNo);
        return pageData.size() <= 1;
    }

    /**
     * The count is read once while every group is still collapsed, so it equals the number of
     * pages. Groups expanded inside the loop do not change the bound.
     */
    private void expandAllViews() {
        int size = mParentOfPageViews.getCount();
        for (int i = 0; i < size; i++) {
            mParentOfPageViews.expandGroup(i);
        }
    }

    private OnChildClickListener mOnChildClickListener = new OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // A tap on an item returns it to the caller and closes the screen. The listener always
            // reports the click as handled.
            Object child = mParentAdapter.getChild(groupPosition, childPosition);
            if (child instanceof BaseData) {
                BaseData data = (BaseData) child;
                Intent intent = new Intent();
                intent.putExtra("BaseData", data);
                AnnotationActivity.this.setResult(ActivityCode.RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED, intent);
                AnnotationActivity.this.finish();
            }
            return true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = false;
        switch (keyCode) {
        // Sets an explicit back result so the caller can tell this exit from an item choice.
        case KeyEvent.KEYCODE_BACK:
            Intent intent = new Intent();
            setResult(ActivityCode.RESULTCODE_ANNOTATIONLIST_BACK, intent);
            finish();
            bReturn = true;
            break;
        default:
            bReturn = super.onKeyDown(keyCode, event);
            break;
        }
        return bReturn;
    }
}
