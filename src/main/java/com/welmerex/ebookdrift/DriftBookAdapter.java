/*
 * Binds a list of DriftInfo records to list rows, reusing each row's ViewHolder and showing a
 * cover image, a date and a status sentence chosen by BOOKTYPE. Tapping a row with a non-empty
 * BOOKTYPE opens DriftEBookDetails with that record as the INFO extra. The adapter keeps the
 * caller's list reference, so the item count and content follow whatever the caller holds in it.
 */
package com.welmerex.ebookdrift;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.List;

public class DriftBookAdapter extends BaseAdapter{
	private List<DriftInfo> datas;
	private Context ctx;
	public DriftBookAdapter(Context ctx, List<DriftInfo> datas){
		this.datas = datas;
		this.ctx = ctx;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three views are looked up once, then cached in the tag, so
		// recycled rows skip findViewById.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.drift_book_adapter_item, null);
			holder.book_img= (ImageView) convertView
					.findViewById(R.id.book_img);
			holder.book_org_name = (TextView) convertView
					.findViewById(R.id.book_org_name);
			holder.book_date = (TextView) convertView
					.findViewById(R.id.book_date);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DriftInfo info = (DriftInfo) getItem(position);
		// The image and date are overwritten on every call, so a recycled row keeps nothing from
		// its earlier item.
		ActivityUtil.setImageByUrlNotFillet(holder.book_img, info.BOOKPHOTO, R.drawable.bg_knowledge_main);
		holder.book_date.setText(info.DATE);
		viewState(info,holder,convertView);
		return convertView;
	}
	
	/**
	 * BOOKTYPE "1" to "4" each pick a label. For any other value, or an empty one, the label is
	 * left blank. An empty BOOKTYPE also leaves the row without a click listener.
	 */
	private void viewState(final DriftInfo info,ViewHolder holder,View convertView){
		// The label and listener are reset first because convertView may be a recycled row;
		// without this, an item with an empty BOOKTYPE would keep the previous item's text and
		// click target.
		holder.book_org_name.setText("");
		convertView.setOnClickListener(null);
		if(info != null&& !TextUtils.isEmpty(info.BOOKTYPE)){
			if (info.BOOKTYPE.equals("1")) { 				
				holder.book_org_name.setText("哇，"
						+ info.RECEIVEUSERANDORG + "又漂出了一本书，快来试试手气摇一摇");
			}
			else if (info.BOOKTYPE.equals("2")) {				
				holder.book_org_name.setText("真幸运，" + info.RECEIVEUSERANDORG
						+ "摇到了这本书");
			} 
			else if (info.BOOKTYPE.equals("3")) {				
				holder.book_org_name.setText("终于漂流到了"
						+ info.RECEIVEUSERANDORG + "手中");
			} 
			else if (info.BOOKTYPE.equals("4")) {				
				holder.book_org_name.setText("已抵达图书希望小镇");
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, DriftEBookDetails.class);
					// This putExtra overload requires DriftInfo to be Serializable or Parcelable;
					// info is final, so the listener captures this row's record.
					intent.putExtra("INFO", info);
					ctx.startActivity(intent);		
				}
			});
		}
	}
	
	class ViewHolder{
		ImageView book_img;
		TextView book_org_name,book_date;
	}
}
