/*
 * Shows the annotations passed in the launching activity's intent as an expandable list grouped by
 * page, and lets the user open or delete them. onCreateView reads the "ReadingData" map, hands it
 * to the adapter, and then either expands every group or shows the empty-list hint. Tapping a
 * child returns it to the caller as the activity result and finishes. The long-press menu deletes
 * one item, every item on a page, or everything: items are removed from the scene held by
 * ApplicationUtil and then from the adapter.
 */
package com.welmerex.kcool.reading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.util.ApplicationUtil;
import com.welmerex.kcool.reading.view.annotation.AnnotationParentListAdapter;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;

import java.util.ArrayList;
import java.util.HashMap;

public class Home3Fra extends BaseFragment implements OnClickListener{

	public static String FRAGMENT_TAG = Home3Fra.class.getSimpleName();

	View v;
	/**
	 * Item ids of the long-press menu; onContextItemSelected switches on these values.
	 */
	private final int DELETE_THIS_ITEM = 1;
	private final int DELETE_ALL_ITEMS = 2;
	private final int DELETE_ALL_ITEMS_ON_CORRELATED_PAGE = 3;
	private ExpandableListView mParentOfPageViews = null;
	private AnnotationParentListAdapter mParentAdapter = null;
	private FrameLayout kcool_back_layout;
	private Button btnBack = null;
	/**
	 * Read once from the intent in onCreateView and handed to the adapter, which serves the list
	 * from it.
	 */
	private HashMap<Integer, ArrayList<BaseData>> mData = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(com.welmerex.kcool.R.layout.index_3, null);
		super.onCreate(savedInstanceState);
		kcool_back_layout = (FrameLayout) v.findViewById(R.id.kcool_back_layout);
		kcool_back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Requires the launching intent to carry a "ReadingData" extra of this map type.
		mData  = (HashMap<Integer, ArrayList<BaseData> >)this.getActivity().getIntent().getExtras().getSerializable("ReadingData");
		mParentOfPageViews = (ExpandableListView) v.findViewById(R.id.parent_list);
		
		mParentAdapter = new AnnotationParentListAdapter(getActivity(), mData);
		mParentOfPageViews.setAdapter(mParentAdapter);
		mParentOfPageViews.setOnChildClickListener(mOnChildClickListener);
		// Registering the list makes a long press on any row, page header or item, call
		// onCreateContextMenu.
		registerForContextMenu(mParentOfPageViews);	
		// An empty adapter hides the list behind the hint; otherwise every page group is opened so
		// all items show at once.
		if (mParentAdapter.isEmpty()) {
			showHintForEmptyList();
		} else {
			expandAllViews();
		}
		btnBack = (Button) v.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();		
			}
		});
		return v;
	}
	
	/**
	 * Only BaseData children act: the item goes back under the "BaseData" key with
	 * RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED, and finishing hands it to the caller. True is
	 * returned in every case, so the list does not handle the click any further.
	 */
	private OnChildClickListener mOnChildClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Object obj = mParentAdapter.getChild(groupPosition,
					childPosition);
			if (obj instanceof BaseData) {
				BaseData baseData = (BaseData)obj;
				Intent intent = new Intent();
				intent.putExtra("BaseData", baseData);
				Home3Fra.this.getActivity().setResult(ActivityCode.RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED, intent);
				Home3Fra.this.getActivity().finish();
			}
			return true;
		}
	};
    
    /**
     * Builds the same three options for group and child rows. The page number comes from the
     * pressed row's group, which works for both row types, and is passed as the menu group id of
     * each option.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        int pageNo = getPageNo((ExpandableListView.ExpandableListContextMenuInfo)menuInfo);
        menu.setHeaderTitle(R.string.menu_annotationsList_title);
        menu.add(pageNo, DELETE_THIS_ITEM, 0, R.string.menu_annotationsList_deleteThis);
        menu.add(pageNo, DELETE_ALL_ITEMS, 0, R.string.menu_annotationsList_deleteAll);
        menu.add(pageNo, DELETE_ALL_ITEMS_ON_CORRELATED_PAGE, 0, R.string.menu_annotationsList_deleteAllOnPage);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Only an item row can be deleted on its own; a long press on a page header falls through
        // to the superclass. The item is looked up by position and deleted from the scene first.
        // Then a page holding at most this one item is dropped whole, and otherwise only that
        // child row is removed.
        case DELETE_THIS_ITEM:
        	ExpandableListView.ExpandableListContextMenuInfo info = 
        	(ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
        	if (info == null || ExpandableListView.getPackedPositionType(info.packedPosition)
        	        != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				return super.onContextItemSelected(item);
			}
            deleteItemInModel(getClickedItem(info));
            int pageNo = getPageNo(info);
            if (haveNoMoreThanOneItem(pageNo)) {
                removePageView(pageNo);
            } else {
                removeItemInPageView(info, pageNo);
            }
            refreshViewAfterDeletion();
            break;
        // Hides the list at once and clears all four annotation kinds from the scene; the adapter
        // itself is not changed.
        case DELETE_ALL_ITEMS:
            showHintForEmptyList();
            deleteAllShowingItemsInModel();
            break;
            
        // -1 means the menu carried no position info, so nothing is deleted.
        case DELETE_ALL_ITEMS_ON_CORRELATED_PAGE:
            int tmpPageNo = getPageNoOfClicked(item);
            if (tmpPageNo == -1) {
                return super.onContextItemSelected(item);
            }
            deleteItemsOnPageInModel(tmpPageNo);
            removePageView(tmpPageNo);
            refreshViewAfterDeletion();
            break;
        default:
            break;
        }
        // Every path ends by returning the superclass result.
        return super.onContextItemSelected(item);
    }

    /**
     * Once the last page is gone the hint replaces the list, so the adapter is only told to
     * refresh while data remains.
     */
    private void refreshViewAfterDeletion() {
        if (mParentAdapter.isEmpty()) {
            showHintForEmptyList();
        } else {
        	mParentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Get the page no. of the clicked menu.
     * @param item <code>MenuItem</code>
     * @return <code>int</code>, the page no., or -1 if not applicable. 
     */
    private int getPageNoOfClicked(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = 
                (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
        return info == null ? -1 : getPageNo(info);
    }
    
    /**
     * Remove no. of <code>itemNo.</code> item in the page.
     * @param info <code>ExpandableListContextMenuInfo</code>
     * @param pageNo <code>int</code>
     */
    private void removeItemInPageView(
            ExpandableListView.ExpandableListContextMenuInfo  info,
            int pageNo) {
        // Both positions are decoded from the packed position of the pressed row.
        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        mParentAdapter.removeItemInPage(groupPos, childPos);
    }
    
    private void removePageView(int pageNo) {
        mParentAdapter.removePage(pageNo);
    }
    
    private void showHintForEmptyList() {
        // Swaps the list for the hint; the list view is hidden with GONE so it takes no space.
        v.findViewById(R.id.hint_for_empty_list).setVisibility(View.VISIBLE);
        ((ListView)v.findViewById(R.id.parent_list)).setVisibility(View.GONE);
    }
    
    /**
     * Delete all items in <em>Data Model</em>. 
     */
    private void deleteAllShowingItemsInModel() {
 	   // With no scene, nothing is deleted.
 	   ApabiKitScene ss = ApplicationUtil.getInstance().getScene();
 	   if(ss != null){
 		   ss.deleteAllDeletelines();
 		   ss.deleteAllHighlights();
 		   ss.deleteAllUnderlines();
 		   ss.deleteAllNotes();
 	   }
    }
    
    /**
     * Delete data items on the page in <em>Data Model</em>;
     * @param tmpPageNo <code>int</code>
     */
    private void deleteItemsOnPageInModel(int tmpPageNo) {
        // Takes the page's list before the page is removed from the adapter, then deletes each of
        // its items from the scene; a null list deletes nothing.
        ArrayList<BaseData> dataOnPage = mParentAdapter.getPageData(tmpPageNo);
        mParentAdapter.removePage(tmpPageNo);
        if (dataOnPage != null) {
            for (BaseData item : dataOnPage) {
                deleteItemInModel(item);
            }
        }
    }
    
    /**
     * Delete data item in <em>Data Model</em>.
     * @param clickedItem <code>BaseData</code>
     */
    private void deleteItemInModel(BaseData clickedItem) {
    	// Dispatches on runtime type to the matching scene delete; items of any other BaseData
    	// type are left alone.
    	ApabiKitScene scene= ApplicationUtil.getInstance().getScene();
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
    
    private BaseData getClickedItem(ExpandableListContextMenuInfo info) {
        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        // The child at this position is expected to be a BaseData.
        return (BaseData) mParentAdapter.getChild(groupPos, childPos);
    }
    
    private int getPageNo(ExpandableListContextMenuInfo info) {
        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        // Maps the row's group position to its page number through the adapter.
        return mParentAdapter.getPageNo(groupPos);
    }
    
    /**
     * True when deleting the pressed item would leave its page empty.
     */
    private boolean haveNoMoreThanOneItem(int pageNo) {
       return mParentAdapter.getPageData(pageNo).size() <= 1;
    }
    
    private void expandAllViews() {
        // Read once before expanding, while every visible row is a collapsed page group.
        int count = mParentOfPageViews.getCount();
        for (int i = 0; i < count; i++){
        	mParentOfPageViews.expandGroup(i);
        }
    }

	@Override
	public void onClick(View v) {
	}

}
