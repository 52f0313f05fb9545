/*
 * Presents one folder of a SkyFileInfo tree as list rows and lets the user browse the tree in
 * place: a row tap on a folder, or on the synthetic back row, calls update with a new current node
 * and the list is rebuilt. Each row can expand to show download, share, delete and more actions.
 * Download can play an icon-flight animation and always broadcasts MESSAGE_RED_POINT_ACTION, which
 * the host activity turns into a red dot on its transmission tab. The animation needs the owner to
 * supply the target coordinates and the container view through the setters first.
 */
package com.welmerex.kcool.skydrive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public  class SkyFileAdapter extends BaseAdapter{
    
    /**
     * Rows of the folder on screen. When the current node has a parent, the back row is first,
     * followed by the node's children in their own order.
     */
    private List<SkyFileInfo> list=new ArrayList<SkyFileInfo>();
    private Context context;
    private SkyFileInfo currentInfo;
    /**
     * Set by the owner. The download animation runs only when both this and locationDst are
     * non-null.
     */
    private int [] locationRelative;
    private int [] locationDst;
    /**
     * Container that receives the temporary flying icon, so setParentView must be called before
     * any animated download.
     */
    private ViewGroup parentView;
    
    /**
     * Stored in a row's file extension to mark the synthetic back row.
     */
    public static final String BACK="BACK";
    
    public SkyFileAdapter(Context c){
        this.context=c;
    }
    
    /**
     * A null argument is ignored and the current list is kept. Otherwise the list is rebuilt from
     * scratch. For example, a node with a parent and 3 children yields 4 rows: back, then the 3
     * children.
     */
    public void update(SkyFileInfo info){
        if(info!=null){
            this.currentInfo=info;
            list.clear();
            insertBack(info);
            if(!ListUtil.isEmpty(currentInfo.getChilds())){
                list.addAll(currentInfo.getChilds());
            }
            notifyDataSetChanged();
        }
    }
    /**
     * The back row carries the current node's parent, so tapping it later calls update with that
     * parent and moves up exactly one level.
     */
    private void insertBack(SkyFileInfo info){
        if(info.getParent()!=null){
            SkyFileInfo skyback=new SkyFileInfo();
            skyback.setName("返回上级目录..");
            skyback.setDirectory(true);
            skyback.setFileExt(BACK);
            skyback.setParent(info.getParent());
            list.add(skyback);
        }
    }
    @Override
    public int getCount() {
        
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.sky_file_item_adapter, null);
            holder=new ViewHolder();
            holder.file_image=(ImageView)convertView.findViewById(R.id.file_image);
            holder.file_down_img=(ImageView)convertView.findViewById(R.id.file_down_img);
            holder.file_name_tv=(TextView)convertView.findViewById(R.id.file_name_tv);
            holder.file_date_tv=(TextView)convertView.findViewById(R.id.file_date_tv);
            holder.expansion_layout=(LinearLayout)convertView.findViewById(R.id.expansion_layout);
            
            holder.download_layout=(LinearLayout)convertView.findViewById(R.id.download_layout);
            holder.share_layout=(LinearLayout)convertView.findViewById(R.id.share_layout);
            holder.delete_layout=(LinearLayout)convertView.findViewById(R.id.delete_layout);
            holder.more_layout=(LinearLayout)convertView.findViewById(R.id.more_layout);
            
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final SkyFileInfo info=list.get(position);
        holder.file_name_tv.setText(info.getName());
        holder.file_date_tv.setText(info.getDate());
        // Folders never show share or download. The back row additionally hides its date and makes
        // the expand arrow INVISIBLE, which keeps the arrow's space so names stay aligned.
        if(info.isDirectory()){
            holder.file_image.setImageResource(R.drawable.kcool_news_wenjian);
            if(!TextUtils.isEmpty(info.getFileExt()) && info.getFileExt().equals(BACK)){
                holder.file_down_img.setVisibility(View.INVISIBLE);
                holder.file_date_tv.setVisibility(View.GONE);
            }else{
                holder.file_down_img.setVisibility(View.VISIBLE);
                holder.file_date_tv.setVisibility(View.VISIBLE);
            }
            holder.share_layout.setVisibility(View.GONE);
            holder.download_layout.setVisibility(View.GONE);
        }else{
            Drawable drawable=ActivityUtil.getFileExtFromKnoDetail(info.getFileExt(),context);
            holder.file_image.setImageDrawable(drawable);
            holder.file_down_img.setVisibility(View.VISIBLE);
            holder.file_date_tv.setVisibility(View.VISIBLE);
            holder.share_layout.setVisibility(View.VISIBLE);
            holder.download_layout.setVisibility(View.VISIBLE);
        }
        // The expanded flag lives on the SkyFileInfo rather than the view, so it follows the data
        // when views are recycled.
        if(info.isExpansion()){
            holder.expansion_layout.setVisibility(View.VISIBLE);
        }else{
            holder.expansion_layout.setVisibility(View.GONE);
        }
        // Flips the row's expanded flag and redraws the whole list. Several rows can be expanded
        // at once.
        holder.file_down_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                info.setExpansion(!info.isExpansion());
                notifyDataSetChanged();
            }
        });
        // Listeners are reattached on every bind because a recycled view may now show a different
        // row.
        final ViewHolder clickHolder= holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFileClick(info,clickHolder);
            }
        });
        expansionLayoutEvent(info,holder);
        return convertView;
    }
    /**
     * For the back row the stored parent becomes current, and for any other folder that folder
     * becomes current. Taps on files do nothing here.
     */
    private void onFileClick(SkyFileInfo info,ViewHolder holder){
        if(info.isDirectory()){
            //文件夹点击事件
            if(!TextUtils.isEmpty(info.getFileExt()) && info.getFileExt().equals(BACK)){
                update(info.getParent());
            }else{
                update(info);
            }
        }
    }
    
    private void expansionLayoutEvent(final SkyFileInfo info,final ViewHolder holder){
        holder.download_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without both locations the animation is skipped, but the download broadcast
                // below is still sent.
                if(locationDst!=null && locationRelative!=null){
                    addDownQuqueAnimation(info,holder);
                }
                addDownQuque(info,holder);
            }
        });
        holder.share_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The tapped row's SkyFileInfo is passed to the share screen as the INFO extra.
                Intent intent=new Intent(context, ShareJumpActivity.class);
                intent.putExtra("INFO", info);
                context.startActivity(intent);
            }
        });
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showRemoveDialog(info);
            }
        });
        holder.more_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showMoreDialog(info);
            }
        });
    }
    
    public SkyFileInfo getCurrentInfo(){
        return currentInfo;
    }
    
    
    /**
     * The move action opens the folder chooser in MODE 2 without passing the selected item.
     */
    private void showMoreDialog(SkyFileInfo info){
        MoreDialog dialog= new MoreDialog(context,info);
        dialog.setMoreOperation(new MoreDialog.IMoreOperation() {
            
            @Override
            public void shear(SkyFileInfo info) {
                Intent intent=new Intent(context, SkyChoiceFolderActivity.class);
                intent.putExtra("MODE", 2);
                context.startActivity(intent);
            }
            
            @Override
            public void seeDetails(SkyFileInfo info) {
                
            }
            
            @Override
            public void reName(SkyFileInfo info) {
                showRenameDialog(info);
            }
        });
        dialog.show();
    }
    
    /**
     * Opens the name dialog prefilled with the current name. A null info opens nothing.
     */
    private void showRenameDialog(SkyFileInfo info){
        if(info!=null){
            CreateFileDialog dialog=new CreateFileDialog(context);
            dialog.setTextName(info.getName());
            dialog.setTitle("重命名");
            dialog.setOnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                }
            });
            dialog.show();
        }
    }
    
    /**
     * Reuses the name dialog with its text field hidden, so it acts as a confirmation dialog.
     */
    private void showRemoveDialog(SkyFileInfo info){
        if(info!=null){
            CreateFileDialog dialog=new CreateFileDialog(context);
            dialog.setTitle("确定要删除 "+info.getName()+" 吗?");
            dialog.setEditVisibility(View.GONE);
            dialog.setOnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {   
                }
            });
            dialog.show();
        }
    }
    
    /**
     * Copies the row icon into a new ImageView of the same size inside parentView and moves it
     * toward the target with a 600 ms translation. Margins come from the difference between the
     * icon's window position and locationRelative. For example, icon at (40, 600) and
     * locationRelative (300, 1200) give leftMargin 260 and topMargin -600.
     */
    private void addDownQuqueAnimation(final SkyFileInfo info, final ViewHolder holder){
        int [] location=new int[2];
        holder.file_image.getLocationInWindow(location);
        int w=holder.file_image.getWidth();
        int h=holder.file_image.getHeight();
        final ImageView mAnimationImageView=new ImageView(context);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(w,h);
        params.leftMargin=locationRelative[0]-location[0];
        params.topMargin=location[1]-locationRelative[1];
        ImageView iconImage=holder.file_image;
        mAnimationImageView.setImageDrawable(iconImage.getDrawable());
        parentView.addView(mAnimationImageView,params);
        
        int dx=locationDst[0]/2;
        int dy=locationDst[1]/2;
        int dstx=params.leftMargin;
        // dy is half the target height. Continuing the example with locationDst height 120 and
        // dip2px(20) taken as 40, dsty is -600 - 60 + 40 = -620.
        int dsty=params.topMargin-dy+ActivityUtil.dip2px(context, 20);
        // X runs from -leftMargin to 50 dp, and Y runs from 0 to -dsty. In the example that is
        // from -260 to 50 dp across, and from 0 to 620 down.
        TranslateAnimation translateAnimation=new TranslateAnimation(-dstx,ActivityUtil.dip2px(context, 50),0,-dsty);
        translateAnimation.setDuration(600);
        ScaleAnimation scaleAnimation2= new ScaleAnimation(1, 0.1f, 1, 0.1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation2.setDuration(800);
        
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator(2f));
        animationSet.addAnimation(translateAnimation);
        
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if(mAnimationImageView!=null){
                    // The tag holds the animation set started below, so the copy is removed and
                    // the button re-enabled only when that set ends.
                    if(mAnimationImageView.getTag()==animation){
                        parentView.removeView(mAnimationImageView);
                        holder.download_layout.setEnabled(true);
                    }
                }
            }
        });
        mAnimationImageView.startAnimation(animationSet);
        mAnimationImageView.setTag(animationSet);
        // Disabled while the icon is in flight, so repeated taps on the same row cannot start
        // overlapping animations.
        holder.download_layout.setEnabled(false);
    }
    
    private void addDownQuque(SkyFileInfo info,ViewHolder holder){
        // The CLASS_NAME extra must name the transmission list fragment, because that is the only
        // value SkyDriveMainActivity's receiver reacts to.
        Intent intent=new Intent(SkyDriveMainActivity.MESSAGE_RED_POINT_ACTION);
        intent.putExtra("CLASS_NAME", TransmissionQuqueFragment.class.getName());
        context.sendBroadcast(intent);
    }
    
    public void setLocationRelative(int[] locationRelative) {
        this.locationRelative = locationRelative;
    }
    public void setParentView(LinearLayout parentView) {
        this.parentView = parentView;
    }
    
    public void setLocationDst(int[] locationDst) {
        this.locationDst = locationDst;
    }

    /**
     * Caches a row's child views in the row's tag so recycled views skip the findViewById lookups.
     */
    class ViewHolder{
        ImageView file_image;
        TextView file_name_tv;
        TextView file_date_tv;
        ImageView file_down_img;
        LinearLayout expansion_layout;
        
        LinearLayout download_layout,share_layout,delete_layout,more_layout;
    }
    
}
