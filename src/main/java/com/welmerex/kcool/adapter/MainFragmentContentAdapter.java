/*
 * Renders the main screen as a list of sections, where each ResponseModle's type chooses a grid
 * section (type 0) or a list section (type 1). getView inflates the matching layout once per
 * recycled view and caches the title, the change label and the inner GridView or ListView in a
 * holder tag. On each bind it sets the section title and attaches the grid_data_adapter or
 * list_data_adapter field to the inner view.
 */
package com.welmerex.kcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.ResponseModle;

import java.util.List;

public class MainFragmentContentAdapter extends BaseAdapter {
    /**
     * The number of row layouts reported to the ListView. Every value returned by getItemViewType
     * must lie in 0..MAX_TYPE-1, which covers types 0 and 1.
     */
    private final int MAX_TYPE = 2;

    private final int LAYOUTTYPE_ONE = 0;
    private final int LAYOUTTYPE_TWO = 1;

    private Context context;

    private List<ResponseModle> responseList;

    private LayoutInflater inflater;

    private Grid_data_adapter grid_data_adapter;
    private List_data_adapter list_data_adapter;

    class GridViewViewHolder {
	GridView kcool_grid_data;// 九宫格
	TextView change;
	TextView tilte;
    }

    class ListViewViewHolder {
	ListView kcool_list_data;// 列表格
	TextView change;
	TextView tilte;
    }

    public MainFragmentContentAdapter(Context context,
	    List<ResponseModle> responseList) {
	this.context = context;
	this.responseList = responseList;
	inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
	// A null or empty list gives 0 rows.
	return responseList == null || responseList.size() == 0 ? 0
		: responseList.size();
    }

    @Override
    public Object getItem(int position) {
	return responseList == null || responseList.size() == 0 ? null
		: responseList.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public int getItemViewType(int position) {
	// The type tells the ListView which recycle pool to take convertView from, so a grid row is
	// only ever reused as a grid row.
	return responseList == null ? 0 : responseList.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
	return MAX_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	GridViewViewHolder holder1 = null;
	ListViewViewHolder holder2 = null;
	ResponseModle respModle = responseList.get(position);
	int type = respModle.getType();

	if (convertView == null) {

	    switch (type) {
	    case LAYOUTTYPE_ONE:
		convertView = inflater.inflate(R.layout.main_fragment_lv1, null);
		holder1 = new GridViewViewHolder();
		holder1.kcool_grid_data = (GridView) convertView
			.findViewById(R.id.kcool_grid_data);
		holder1.change = (TextView) convertView.findViewById(R.id.change);
		holder1.tilte = (TextView) convertView.findViewById(R.id.tilte);
		convertView.setTag(holder1);
		break;
	    case LAYOUTTYPE_TWO:
		convertView = inflater.inflate(R.layout.main_fragment_lv2, null);
		holder2 = new ListViewViewHolder();
		holder2.kcool_list_data = (ListView) convertView
			.findViewById(R.id.kcool_list_data);
		holder2.change = (TextView) convertView.findViewById(R.id.change);
		holder2.tilte = (TextView) convertView.findViewById(R.id.title);
		convertView.setTag(holder2);
		break;
	    default:
		break;
	    }
	} else {
	    // These casts hold because, with separate view types declared, a recycled convertView
	    // always comes from a row of the same type and carries the matching holder.
	    switch (type) {
	    case LAYOUTTYPE_ONE:
		holder1 = (GridViewViewHolder) convertView.getTag();
		break;
	    case LAYOUTTYPE_TWO:
		holder2 = (ListViewViewHolder) convertView.getTag();
		break;
	    default:
		break;
	    }

	}

	switch (type) {
	case LAYOUTTYPE_ONE:
	    // A section is filled only when it has items. A section with no items gets no title or
	    // inner adapter set here.
	    if (responseList.get(position).getDataGridShowBeans() != null
		    && responseList.get(position).getDataGridShowBeans().size() > 0) {
		// The section with the fixed recently-viewed title gets its change label set to a fixed
		// "more" text.
		if ("最近浏览".equals(responseList.get(position).getTitle())) {
		    holder1.change.setText("更多");
		}
		holder1.tilte.setText(responseList.get(position).getTitle());
		// The inner grid and list get the adapter fields, not the section's own item lists.
		holder1.kcool_grid_data.setAdapter(grid_data_adapter);
	    }
	    break;
	case LAYOUTTYPE_TWO:
	    if (responseList.get(position).getDataListShowBeans() != null
		    && responseList.get(position).getDataListShowBeans().size() > 0) {
		holder2.tilte.setText(responseList.get(position).getTitle());
		holder2.kcool_list_data.setAdapter(list_data_adapter);
	    }
	    break;
	default:
	    break;
	}

	return convertView;
    }
}
