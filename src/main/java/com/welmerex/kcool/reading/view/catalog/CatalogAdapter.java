/*
 * Feeds a ListView with catalog rows built from a flattened list of CatalogData entries, where
 * setSource copies each given entry followed by its direct children. getView reuses or inflates a
 * row through placementHelper, which also sizes the shared TextAutoFitter to the display width
 * minus a margin. It then colours the highlighted row and fills in the title and a description
 * made from the prefix, the position index and the suffix. invalidateParent picks as highlight the
 * entry whose index is closest at or before the current number, scrolls to it and redraws. Row
 * clicks pass the entry's position to the CatalogDelegate.
 */
package com.welmerex.kcool.reading.view.catalog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.TextAutoFitter;
import com.galvovex.apabikit.def.CatalogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogAdapter extends BaseAdapter {
    private static String tag = CatalogAdapter.class.getName();

    private ListView listView;
    private LayoutInflater inflater;
    private TextAutoFitter titleShowHelper;
    private WindowManager winMgr; 

    /**
     * Pixels subtracted from the display width when sizing titles: this larger amount applies to
     * rows with an expand button, MaxMarginLen to the rest.
     */
    private static final int MaxWidthOfExpandBtn = 75;
    private static final int MaxMarginLen = 25;
    /**
     * Titles of at most this many characters skip fitting and are shown as they are.
     */
    private static final int MinCharCanBeHold = 5;

    private Context context;
    private ArrayList<CatalogData> items;

    private CatalogDelegate delegate;
    /**
     * Last number given to invalidateParent; reused when the highlight is recomputed after
     * descending into an entry.
     */
    private int currentNum;
    /**
     * -1 means no row is highlighted; getView compares it with each position.
     */
    private int highlightIndex;
    private int highlightColor;
    private String prefixContent;
    private String suffixContent;
    private int textHighlightColor;

    public CatalogAdapter(Context ctx, CatalogDelegate cd, WindowManager windowMgr, String prefixContent, String suffixContent, ListView listView) {
        this.currentNum = 0;
        this.highlightIndex = -1;
        this.highlightColor = 0xFFFFFFFF;
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.winMgr = windowMgr;
        this.prefixContent = prefixContent;
        this.suffixContent = suffixContent;
        this.delegate = cd;
        this.textHighlightColor = context.getResources().getColor(R.color.kcool_orange);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return (this.items == null || this.items.isEmpty() == true || position < 0 || position >= this.items.size())
               ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // hasChildren reads items directly, so getView relies on position being below getCount.
        boolean hasExpandBtn = hasChildren(position);
        Wrapper wr = new Wrapper();
        wr.convertView = convertView;
        wr.holder = null;
        if (this.titleShowHelper == null) {
            this.titleShowHelper = new TextAutoFitter();
        }
        boolean isHighlight = (this.highlightIndex == position) ? true : false;
        // placementHelper may replace both the view and the holder in wr; a false result means the
        // fitter could not be initialised, and the title is then not set.
        boolean paramReady = placementHelper(wr, hasExpandBtn, isHighlight);
        ViewHolder holder = wr.holder;
        View convertview = wr.convertView;
        convertview.setTag(holder);
        holder.position = position;
        if (isHighlight) {
            holder.titleV.setTextColor(this.textHighlightColor);
            holder.descriptionV.setTextColor(this.textHighlightColor);
            holder.isHighlighted = true;
        } else {
            holder.titleV.setTextColor(context.getResources().getColor(R.color.black));
            holder.descriptionV.setTextColor(context.getResources().getColor(R.color.black));
            holder.isHighlighted = false;
        }
        CatalogData elem = this.items.get(position);
        if (elem != null) {
            if (paramReady) {
                String fullTitle = elem.getTitle();
                String titleFit = "";
                if (fullTitle != null) {
                    // A 5-character title is used as is, while a 6-character one goes through
                    // getFitStr; the fitter keeps the width set by the last inflated row, because
                    // reused rows do not re-initialise it.
                    if (fullTitle.length() <= CatalogAdapter.MinCharCanBeHold) {
                        titleFit = fullTitle;
                    } else {
                        titleFit = this.titleShowHelper.getFitStr(fullTitle);
                    }
                }
                holder.titleV.setText(titleFit);
            }
            String text = "";
            // Both affixes and a positive index are needed: index 12 gives prefix + "12" + suffix;
            // otherwise the description is blank.
            if (prefixContent != null && suffixContent != null) {
                if (elem.getPosition() != null) {
                    if (elem.getPosition().index > 0) {
                        text = prefixContent + Integer.toString(elem.getPosition() == null ? -1 : elem.getPosition().index) + suffixContent;
                    }
                }
            }
            holder.descriptionV.setText(text);
        }
        // A new listener on each bind captures this row's position.
        convertview.setOnClickListener(new OnOpenCatalogListener(position));
        return convertview;
    }

    /**
     * Flattens one level, so [A(a1,a2), B] becomes [A, a1, a2, B] and grandchildren are not added;
     * null or empty input returns null, which getCount treats as 0.
     */
    private ArrayList<CatalogData> chongzuData(ArrayList<CatalogData> items) {
        ArrayList<CatalogData> newlist = null;
        if (items != null && items.size() > 0) {
            newlist = new ArrayList<CatalogData>();
            for (int i = 0; i < items.size(); i++) {
                newlist.add(items.get(i));
                if (items.get(i).hasChildren() && items.get(i).getChildren() != null && items.get(i).getChildren().size() > 0) {
                    for (int j = 0; j < items.get(i).getChildren().size(); j++) {
                        newlist.add(items.get(i).getChildren().get(j));
                    }
                }
            }
        }
        return newlist;
    }

    public void setSource(ArrayList<CatalogData> items) {
        this.items = this.chongzuData(items);
    }

    public String getParentTitle() {
        CatalogData itemFirst = (this.items == null) ? null : this.items.get(0);
        // Null when the list is absent or its first entry is the root; otherwise the title of the
        // first entry's parent.
        return ((itemFirst == null) || itemFirst.isRoot()) ? null : itemFirst.getParent().getTitle();
    }

    public boolean hasParent() {
        // True when the first entry's parent is not the root, meaning a nested level is shown.
        return ((this.items != null && this.items.get(0) != null && !this.items.get(0).getParent().isRoot()) ? true : false);
    }

    /**
     * Records the number and recomputes the highlight from the current items' indices, scrolling
     * the list there before redrawing.
     */
    public void invalidateParent(int currentNum) {
        this.currentNum = currentNum;
        this.updateHighlightInfo(currentNum, this.compare(this.items));
        this.notifyDataSetChanged();
    }


    /**
     * A recycled row is kept only if it matches both the expand-button state and the highlight
     * state; otherwise a fresh row is inflated. Only fresh rows re-initialise the fitter, so the
     * result is init's return value for them and true for reused rows.
     */
    private boolean placementHelper(Wrapper wr, boolean shouldHasExpandBtn, boolean isHighLight) {
        boolean sentencereturn = false;
        if (wr != null) {
            ViewHolder holder = null;
            boolean update = false;
            if (wr.convertView == null) {
                update = true;
                holder = null;
            } else {
                holder = (ViewHolder) wr.convertView.getTag();
                if (holder.hasExpandBtn != shouldHasExpandBtn || holder.isHighlighted != isHighLight) {
                    update = true;
                } else {
                    update = false;
                }
                if (update) {
                    holder = null;
                }
            }
            if (update) {
                wr.convertView = inflater.inflate(R.layout.custom_catalog_listitem_btn, null);
                wr.holder = new ViewHolder();
                wr.holder.titleV = (TextView) wr.convertView.findViewById(R.id.catalog_title);
                wr.holder.descriptionV = (TextView) wr.convertView.findViewById(R.id.catalog_description);
                wr.holder.hasExpandBtn = shouldHasExpandBtn;
                wr.convertView.setTag(wr.holder);

                // Title width is the display width minus 75 with an expand button or minus 25
                // without; a 1080-pixel display gives 1005 or 1055.
                sentencereturn = (shouldHasExpandBtn) ? 
                            (titleShowHelper.init(winMgr.getDefaultDisplay().getWidth() - MaxWidthOfExpandBtn, wr.holder.titleV.getTextSize()))
                            :
                            (titleShowHelper.init(winMgr.getDefaultDisplay().getWidth() - MaxMarginLen, wr.holder.titleV.getTextSize()));
            } else {
                assert (holder != null);
                wr.holder = holder;
                sentencereturn = true;
            }
        }
        return sentencereturn;
    }
    private boolean hasChildren(int position) {
        CatalogData item = this.items.get(position);
        return item.hasChildren();
    }

    /**
     * Chooses the list index whose value is at or below curentPageNum with the smallest gap,
     * skipping nulls and larger values. For values [1, null, 5, 9] and page 7, indices 0 (gap 6)
     * and 2 (gap 2) remain and 2 wins; for page 0 none remain and -1 is used. The result becomes
     * both the selection and highlightIndex.
     */
    public void updateHighlightInfo(int curentPageNum, List<Integer> list) {
        int position = -1;
        if (list != null && list.size() > 0) {
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i) - curentPageNum <= 0) {
                    map.put(i, Math.abs(list.get(i) - curentPageNum));
                }
            }
            List<Map.Entry<Integer, Integer>> resultlist = new ArrayList<Map.Entry<Integer, Integer>>(map.entrySet());
            Collections.sort(resultlist, new Comparator<Map.Entry<Integer, Integer>>() {
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            Log.i("reading", "" + resultlist);
            // No entry lies at or before the current page
            if (!resultlist.isEmpty()) {
                position = resultlist.get(0).getKey();
            }
        }
        if (this.listView != null) {
            this.listView.setSelection(position);
        }
        this.highlightIndex = position;
    }

    /**
     * Drops the highlight and resets the given row's colours to black.
     */
    private void clearViewHolder(ViewHolder holder) {
        highlightIndex = -1;
        holder.titleV.setTextColor(context.getResources().getColor(R.color.black));
        holder.descriptionV.setTextColor(context.getResources().getColor(R.color.black));
        holder.isHighlighted = false;
    }

    /**
     * Collects positive position indices in list order, with null for entries without one. Returns null
     * for null or empty input, and an empty list when the affixes are unset.
     */
    private List<Integer> compare(ArrayList<CatalogData> items) {
        List<Integer> integers = new ArrayList<Integer>();
        if (items == null || items.size() == 0) {
            integers = null;
        } else {
            for (CatalogData elem : items) {
                if (prefixContent != null && suffixContent != null) {
                    integers.add((elem.getPosition() != null && elem.getPosition().index > 0) ? Integer.valueOf(elem.getPosition().index) : null);
                }
            }
        }
        return integers;
    }
    /**
     * The activity's operate button uses this to choose between clearing the list and starting
     * extraction.
     */
    public boolean hasCatalogData() {
        boolean hasData = false;
        if (items != null && items.size() > 0) {
            hasData = true;
        }
        return hasData;
    }

    /**
     * Lets placementHelper hand back both a possibly new row view and its holder.
     */
    private static class Wrapper {
        public View convertView;
        public ViewHolder holder;
    }

    /**
     * Stored as the row's tag; hasExpandBtn and isHighlighted decide whether a row can be reused,
     * and position links click handlers back to items.
     */
    public static class ViewHolder {
        TextView titleV;
        TextView descriptionV;
        boolean hasExpandBtn;
        boolean isHighlighted;
        int position = -1;
    }

    /**
     * Descends into the clicked entry: the delegate receives its title and items becomes that
     * entry's children. The highlight is recomputed only when the clicked row was the highlighted
     * one with an expand button; otherwise it is cleared.
     */
    class OnExpandCatalogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                Object bundle = v.getTag();
                if (bundle instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) bundle;
                    int pos = holder.position;

                    if (pos >= 0 && pos < items.size()) {
                        if (CatalogAdapter.this.delegate != null) {
                            CatalogAdapter.this.delegate.updateTitle(items.get(pos).getTitle());
                        }
                        items = items.get(pos).getChildren();
                        if (pos == highlightIndex && holder.hasExpandBtn) {
                            updateHighlightInfo(currentNum, compare(items));
                            Log.i("reading", "highlightIndex:" + highlightIndex);
                        } else {
                            clearViewHolder(holder);
                        }
                        CatalogAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    class OnOpenCatalogListener implements View.OnClickListener {
        private int pos = -1;

        public OnOpenCatalogListener(int pos) {
            this.pos = pos;
        }
        @Override
        public void onClick(View v) {
            // The bounds check covers a position captured before items changed.
            if (pos >= 0 && pos < items.size()) {
                delegate.getReadyForCatalogOpen(items.get(pos).getPosition());
            }
        }
    }
}
