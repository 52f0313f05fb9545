/*
 * Shows a popup menu half the screen wide, built from DriftMenuItem entries that each carry a name
 * and an optional red dot. Callers fill it with setList and then call notifyDataSetChanged so the
 * inner adapter redraws the rows. Tapping a row dismisses the popup first and then passes that
 * item to the registered listener, if one is set.
 */
package com.welmerex.ebookdrift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

public class DriftPopWindow extends PopupWindow {
  private ListView list_view;
  private View mainView;
  private Context context;
  private ArrayList<DriftMenuItem> list = new ArrayList<DriftMenuItem>();
  private MenuAdapter adapter;
  private IDriftOnItemListener listener;

  public DriftPopWindow(Context context) {
    super(context);
    this.context = context;
    mainView = LayoutInflater.from(context).inflate(R.layout.drift_popwindow_layout, null);
    setContentView(mainView);
    int w = ActivityUtil.getScreenWidth(context);
    // Width is half the screen width in pixels; for example, a 1080 px screen gives a 540 px
    // popup.
    setWidth(w / 2);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setAnimationStyle(R.style.AnimationPreview);
    // A transparent background is set together with setOutsideTouchable so that a tap outside the
    // popup can close it.
    setBackgroundDrawable(new ColorDrawable(0x00000000));
    setOutsideTouchable(true);
    init();
  }

  private void init() {
    list_view = (ListView) mainView.findViewById(R.id.list_view);
    adapter = new MenuAdapter();
    list_view.setAdapter(adapter);
  }

  /**
   * Copies the entries into the popup's own list instead of keeping the caller's list, and does
   * not redraw, so notifyDataSetChanged must follow. With exactly one entry the height is fixed at
   * 60 dp. Any other count leaves the height as it was, so a later call with several entries keeps
   * the 60 dp height.
   */
  public void setList(ArrayList<DriftMenuItem> list) {
    this.list.clear();
    this.list.addAll(list);
    if (list.size() == 1) {
      int height = ActivityUtil.dip2px(this.context, 60);
      setHeight(height);
    }
  }

  public void setListener(IDriftOnItemListener listener) {
    this.listener = listener;
  }

  /**
   * Returns the internal list itself, so the caller's edits show up after notifyDataSetChanged.
   */
  public ArrayList<DriftMenuItem> getList() {
    return list;
  }

  public void notifyDataSetChanged() {
    adapter.notifyDataSetChanged();
  }


  public interface IDriftOnItemListener {
    public void onClick(DriftMenuItem item);
  }

  class MenuAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.driftpop_list_item, null);
        holder = new ViewHolder();
        holder.pop_item_tv = (TextView) convertView.findViewById(R.id.pop_item_tv);
        holder.pop_item_point = (ImageView) convertView.findViewById(R.id.pop_item_point);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final DriftMenuItem item = (DriftMenuItem) getItem(position);
      holder.pop_item_tv.setText(item.menuName);
      if (item.redPoint) {
        holder.pop_item_point.setVisibility(View.VISIBLE);
      } else {
        holder.pop_item_point.setVisibility(View.GONE);
      }

      // A new listener is set on each bind so that a recycled row acts on the item it shows now,
      // not the item it was first built for.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
          if (listener != null) {
            listener.onClick(item);
          }
        }
      });
      return convertView;
    }

    class ViewHolder {
      TextView pop_item_tv;
      ImageView pop_item_point;
    }
  }
}
