/*
 * Binds a list of KnoInfo to grid cells that show the title, authors, publish date and an icon
 * chosen from the file extension. The adapter keeps the list reference it is given.
 * KnohomePageAdapter builds one adapter per zone from that zone's mKnoInfoList, so each grid shows
 * one zone's items.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpConfig;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.KnoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class KnowhomeGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<KnoInfo> list;

    @SuppressLint("HandlerLeak")
    public KnowhomeGridAdapter(Context context, ArrayList<KnoInfo> list) {
        super();
        this.mContext = context;
        this.list = list;
        ImageLoader.getInstance();
        new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
                    RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
                    if (rsp != null) {
                        HttpConfig.removeHttp(rsp.getEventRul());
                        if (rsp.isValidResult()) {
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        };

    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public KnoInfo getItem(int position) {
        // Returns null when the list is null or the position is out of range. getView dereferences
        // the result, so positions must come from getCount.
        return list != null && position >= 0 && position < list.size() ? list
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        final KnoInfo oneItem = getItem(position);
        final ViewHolder holder;
        // A fresh cell inflates its layout and caches the four views in the holder, while a
        // recycled cell reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kcool_layout_adapter_recommendknohome_item, null);
            convertView.setTag(holder);
            holder.knotitle = (TextView) convertView.findViewById(R.id.knotitle);
            holder.koniv = (ImageView) convertView.findViewById(R.id.koniv);
            holder.knoauthor = (TextView) convertView.findViewById(R.id.knoauthor);
            holder.knotime = (TextView) convertView.findViewById(R.id.knotime);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.knotitle.setText(oneItem.mKnoTitle);
        holder.knoauthor.setText(oneItem.mKnoCreaters);
        holder.knotime.setText(oneItem.mPublishErpdate);
        String mAffix = oneItem.mAffixext;
        int resID = -1;
        // Extensions are matched with their leading dot and without regard to case. Example:
        // ".PDF" maps to kno_pdf, while "pdf" without a dot, or a null value, falls through to
        // kno_default.
        if (".doc".equalsIgnoreCase(mAffix) || ".docx".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_doc;
        } else if (".jpg".equalsIgnoreCase(mAffix) || ".jpeg".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_jpg;
        } else if (".pdf".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_pdf;
        } else if (".png".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_png;
        } else if (".ppt".equalsIgnoreCase(mAffix) || ".pptx".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_ppt;
        } else if (".txt".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_txt;
        } else if (".xls".equalsIgnoreCase(mAffix) || ".xlsx".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_xls;
        } else if (".gif".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_gif;
        } else if (".rar".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_rar;
        } else if (".zip".equalsIgnoreCase(mAffix)) {
            resID = R.drawable.kno_zip;
        } else {
            resID = R.drawable.kno_default;
        }
        // The icon is set on every bind, so a recycled cell never keeps the previous item's icon.
        holder.koniv.setImageResource(resID);
        // CENTER_CROP fills the image view and crops any overflow, so icons of different sizes
        // occupy the same area.
        holder.koniv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }

    /**
     * Caches the view lookups so that a recycled cell skips findViewById.
     */
    private class ViewHolder {
        public TextView knotitle;
        public ImageView koniv;
        public TextView knoauthor;
        public TextView knotime;
    }

}
