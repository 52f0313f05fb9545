/*
 * Binds a list of SkyDriveFile entries to list rows. updates replaces every entry and triggers a
 * redraw. getView then inflates or reuses a row, keeps its children in a ViewHolder stored as the
 * row's tag, and shows an icon chosen from the file extension and the file name. Rows with
 * operation state 1 go through downloadLayout, which sets the header label, the finished or
 * in-progress indicator and the expansion panel, and attaches a download callback if the file has
 * none. Every other state only hides the header label.
 */
package com.welmerex.kcool.skydrive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadDownAdapter extends BaseAdapter{

    /**
     * The adapter's own copy of the rows: updates copies the caller's entries in, so later changes
     * to the caller's list show only after another updates call.
     */
    private List<com.welmerex.kcool.skydrive.SkyDriveFile> datas = new ArrayList<SkyDriveFile>();
    private Context context;

    public UploadDownAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * After this, datas holds exactly the entries of list, in order, and an empty list empties the
     * view. A null list makes addAll throw after the old rows are already cleared and before
     * notifyDataSetChanged runs.
     */
    public void updates(List<SkyDriveFile> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its children
        // are looked up once; reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_down_layout, null);
            holder.prompt_tv = (TextView) convertView.findViewById(R.id.prompt_tv);
            holder.file_image = (ImageView) convertView.findViewById(R.id.file_image);
            holder.state_imgs_layout = (FrameLayout) convertView.findViewById(R.id.state_imgs_layout);
            holder.file_down_img = (ImageView) convertView.findViewById(R.id.file_down_img);
            holder.round_progress_bar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
            holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
            holder.file_name_tv = (TextView) convertView.findViewById(R.id.file_name_tv);
            holder.file_date_tv = (TextView) convertView.findViewById(R.id.file_date_tv);
            holder.expansion_layout = (LinearLayout) convertView.findViewById(R.id.expansion_layout);
            holder.download_layout = (LinearLayout) convertView.findViewById(R.id.download_layout);
            holder.delete_layout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        SkyDriveFile info = (SkyDriveFile) getItem(position);
        Drawable draw = ActivityUtil.getFileExtFromKnoDetail(info.getFileExt(), context);
        holder.file_image.setImageDrawable(draw);
        // Values 2 and any other state take the same path, hiding only the header label.
        if (info.getOperationState() == 1) { // downloadLayout
            downloadLayout(holder, info);
        }else if (info.getOperationState() == 2) { // uploadLayout
            holder.prompt_tv.setVisibility(View.GONE);
        }else{ // out upload or download header

            holder.prompt_tv.setVisibility(View.GONE);
        }

        holder.file_name_tv.setText(info.getName());

        return convertView;
    }

    /**
     * Describe:下载栏目的布局情况,根据info的状态设置
     * @param holder
     * @param info
     */
    private void  downloadLayout(ViewHolder holder,final SkyDriveFile info){
        // Each view touched here is set in both branches of its check, because a recycled row
        // still carries the visibility left by the position it showed before.
        holder.state_imgs_layout.setVisibility(View.VISIBLE);
        if (info.isHeader()) {
            holder.prompt_tv.setVisibility(View.VISIBLE);
            holder.prompt_tv.setText(info.getHeaderStr());
        }else{
            holder.prompt_tv.setVisibility(View.GONE);
        }
        //没完成下载是进度条
        if (info.isDownload()) {
            holder.file_down_img.setVisibility(View.VISIBLE);
            holder.round_progress_bar.setVisibility(View.GONE);
        }else{
            holder.file_down_img.setVisibility(View.GONE);
            holder.round_progress_bar.setVisibility(View.VISIBLE);
            holder.round_progress_bar.setProgress(20);
        }
        //如果已完成下载并且展开
        if(info.isDownload()&&info.isExpansion()){
            // The panel stays collapsed for a file still downloading, even when isExpansion is
            // true.
            holder.expansion_layout.setVisibility(View.VISIBLE);
        }else{
            holder.expansion_layout.setVisibility(View.GONE);
        }

        // The callback is stored on the SkyDriveFile, not on the row, so it survives view
        // recycling. The null check means rebinding the same file while scrolling keeps the first
        // callback instead of making another.
        if (info.getCallback() == null) {
            // 为下载中的未完成设置回调
            RequestCallBack<File> cb = new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);

                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {


                }
            };

            // 设置回调
            info.setCallback(cb);
        }

    }

    /**
     * Child views of one row, found once at inflation and reused every time that row is recycled.
     */
    class ViewHolder{
        TextView prompt_tv;
        ImageView file_image;
        FrameLayout state_imgs_layout;
        ImageView file_down_img;
        RoundProgressBar round_progress_bar;
        TextView file_size;
        TextView file_name_tv;
        TextView file_date_tv;
        LinearLayout expansion_layout;
        LinearLayout download_layout;
        LinearLayout delete_layout;
    }
}
