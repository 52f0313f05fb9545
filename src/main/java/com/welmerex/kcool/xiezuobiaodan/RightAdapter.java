/*
 * Shows each Project as one row of text cells, one cell per mProject up to maxlen. Each cell's
 * ITEMCONTENT is rendered as HTML after passing through Global.replaceSpecialHtmlTag. Row holders
 * cache their cells, and a recycled row is rebuilt when its cell count differs. The first row gets
 * a distinct background and single-line cells, while all other rows allow two lines.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.Global;

import java.util.List;

public class RightAdapter extends BaseAdapter {
	
	List<Project> objects;
	private Context context;
	private int mSelectedPosition = -1;
	/**
	 * Upper limit on cells per row, whatever the size of a Project's list.
	 */
	int maxlen = 0;
	
	public RightAdapter(Context context, int resource,
			List<Project> objects, int maxlen) {
		this.objects = objects;
		this.context = context;
		this.maxlen = maxlen;
	}
	
	public void setData(List<Project> objects) {
		this.objects = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder viewHolder;
		final Project product = objects.get(position);
		// The cell count is the smaller of the list size and maxlen: with maxlen 5, seven items
		// give five cells and three items give three.
		int len = product.getProjects().size();
		if (len > maxlen) {
			len = maxlen;
		}
		int lenght = len;
		
		if (convertView == null || ((ViewHolder) convertView.getTag()).views.length != lenght) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_right, null);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll);

			// Cells are created on inflate; a recycled row is reused only if its cell count matches.
			final View[] views = new View[lenght];
			for (int i = 0; i < lenght; i++) {
				View linearLay = View.inflate(context,
						R.layout.item_tv_right, null);
				TextView td = (TextView) linearLay
						.findViewById(R.id.tv_right_item);
				
				viewHolder.layout.addView(linearLay);
				views[i] = td;
			}
			viewHolder.views = views;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bound comes from the holder, which always has exactly as many cells as this row needs.
		lenght = viewHolder.views.length;
		for (int i = 0; i < lenght; i++) {
			((TextView)viewHolder.views[i]).setText(Html.fromHtml(Global.replaceSpecialHtmlTag(product.getProjects().get(i).getITEMCONTENT(), 1)));
			// Both styles are set on every bind, so a row recycled from position 0 loses its
			// focused look when reused further down, and the reverse holds too.
			if(position==0){
				((TextView)viewHolder.views[i]).setBackgroundResource(R.drawable.bg_edit_edittext_form_focused);
				((TextView)viewHolder.views[i]).setMaxLines(1);
			}else{
				((TextView)viewHolder.views[i]).setMaxLines(2);
				((TextView)viewHolder.views[i]).setBackgroundResource(R.drawable.bg_edittext_form_nosoid);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		private LinearLayout layout;
		View[] views;
	}

	@Override
	public int getCount() {
		// A null list reports no rows, so the list shows nothing until setData is called and the
		// list is refreshed.
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setmSelectedPosition(int mSelectedPosition) {
		this.mSelectedPosition = mSelectedPosition;
	}
}
