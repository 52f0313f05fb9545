/*
 * Shows a paged, pull-to-refresh list of a drifting e-book's footprint records, plus one button
 * that either toggles following the book or opens the shake screen. The book's DriftInfo is read
 * from the fragment arguments, and initView wires up the list, its refresh listeners and the
 * button, then requests page 1. Each request runs on an HttpThread that reports back through
 * mHandler, which merges list pages into RECLIST or applies the new follow state. The page counter
 * is shared by the refresh listeners, findBookRec and the handler, and it is rolled back when a
 * page cannot be loaded.
 */
package com.welmerex.ebookdrift;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindBookRec;
import com.welmerex.ebookdrift.event.ReqSetFollow;
import com.welmerex.ebookdrift.event.RspFindBookRec;
import com.welmerex.ebookdrift.event.RspSetFollow;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 漂流足迹
 */

public class DriftFootprintFragment extends Fragment {

    private View baseView;
    private CTRefreshListView list_view;
    private TextView publish_comm_tv;
    private FootprintAdapter adapter;
    /**
     * Backing list for FootprintAdapter; a page-1 reply replaces its contents and later pages
     * append to it.
     */
    private List<RecInfo> RECLIST = new ArrayList<>();
    /**
     * 1-based number of the page last requested; the footer refresh advances it before sending,
     * and a failed or empty load moves it back.
     */
    private int page = 1;
    /**
     * Page size sent with every list request, kept as a string because the request object takes
     * strings.
     */
    private String Size = "20";
    private LinearLayout load_view;
    private DriftInfo info;
    /**
     * Created by the first follow request and reused for later ones; it is dismissed when a follow
     * reply arrives.
     */
    protected AlertDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = LayoutInflater.from(getActivity()).inflate(R.layout.drift_ebook_comm_layout, null);
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments holding "INFO", which setDriftInfo stores; without them info is null
        // and initView fails when it reads info.ID.
        info = (DriftInfo) getArguments().getSerializable("INFO");
        initView();
    }

    private void initView() {
        list_view = (CTRefreshListView) baseView.findViewById(R.id.list_view);
        publish_comm_tv = (TextView) baseView.findViewById(R.id.publish_comm_tv);
        adapter = new FootprintAdapter();
        list_view.setAdapter(adapter);
        publish_comm_tv.setVisibility(View.VISIBLE);
        setCommTv();
        // load_view must be looked up before the first findBookRec call below, because that call
        // passes forceShow true and so shows this layout.
        load_view = (LinearLayout) baseView.findViewById(R.id.load_view);
        // 初始时加载数据
        findBookRec(info.ID, String.valueOf(page), Size,true);

        list_view.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

            @Override
            public void OnHeaderRefresh() {
                // A pull-down restarts at page 1, so the handler clears RECLIST before adding the
                // reply.
                page = 1;
                findBookRec(info.ID, String.valueOf(page), Size,false);
            }
        });

        list_view.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {

            @Override
            public void OnFooterRefresh() {
                // The page is advanced before the request is sent; findBookRec and the handler
                // step it back when nothing comes of it. For example, if page 3 comes back empty,
                // page returns to 2, so the next pull asks for 3 again.
                page = page + 1;
                findBookRec(info.ID, String.valueOf(page), Size,false);

            }
        });

        // 关注or摇这本书
        publish_comm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When ISRECEIVE is "1" the button is a follow toggle: it sends "1" when ISFOLLOW
                // is "0" or the text "null", and "0" otherwise.
                if (info.ISRECEIVE.equals("1")) {
                    //关注or取消关注
                    if (info.ISFOLLOW.equals("null") || info.ISFOLLOW.equals("0")) {
                        // 未关注
                        setFollow(info.ID, "1");
                    } else {
                        setFollow(info.ID, "0");
                    }
                } else {
                    // 跳转到摇书界面，未通过验证时先进入会签界面
                    Intent intent = new Intent();
                    intent.putExtra("DRIFTINFO", info);
                    // When DriftMsgFragment.isBookDriftPass is false, the countersign activity
                    // opens instead, carrying the book and the shake activity's class name in
                    // CLASSNAME.
                    if (!DriftMsgFragment.isBookDriftPass){
                        intent.setClass(getActivity(), EBookDriftCountersign.class);
                        intent.putExtra("CLASSNAME", DriftEBookShake.class.getName());
                    }else {
                        intent.setClass(getActivity(), DriftEBookShake.class);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 分页请求足迹列表，forceShow为true时显示加载界面
     */
    private void findBookRec(String BOOKID, String PAGE, String SIZE, boolean forceShow) {
        // With no network nothing is sent. For refresh calls the advanced page is undone (never
        // below 1) and the list's refresh indicator is stopped; the initial load only shows the
        // toast.
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            if (!forceShow) {
                if (page > 1) {
                    page--;
                }
                list_view.onRefreshComplete();
            }
        } else {
            if (forceShow) {
                showLoadingLayout(true);
            }

            ReqFindBookRec req = new ReqFindBookRec(BOOKID, PAGE, SIZE);
            // The reply comes back as a message to mHandler, which handles it on the thread that
            // created the handler.
            HttpThread thread = new HttpThread(mHandler, req, getActivity());
            thread.start();
        }
    }

    private void setFollow(String bookId, String state) {
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            if (mLoadingDialog == null) {
                mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
            } else {
                mLoadingDialog.show();
            }

            ReqSetFollow req = new ReqSetFollow(bookId, state);
            HttpThread thread = new HttpThread(mHandler, req, getActivity());
            thread.start();
        }
    }

    /**
     * handler进行数据交互
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This runs for every reply, so the loading layout shown by the initial load is hidden
            // whichever request finished.
            showLoadingLayout(false);

            switch (msg.what) {
                case ReqKCoolEvent.REQ_FINDBOOKREC:
                    // 足迹列表数据
                    if (msg.obj instanceof RspFindBookRec) {
                        RspFindBookRec rsp = (RspFindBookRec) msg.obj;
                        // page is read when the reply arrives; at 1 the old rows are dropped so
                        // that a header refresh replaces the list.
                        if (page == 1) {
                            RECLIST.clear();
                        }
                        // An empty first page shows a no-data toast; an empty later page rolls
                        // page back so the same page is retried on the next pull.
                        if (ListUtil.isEmpty(rsp.getRECLIST())) {
                            if (page == 1) {
                                Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                            } else {
                                page = page - 1;
                            }
                        }
                        RECLIST.addAll(rsp.getRECLIST());
                        adapter.notifyDataSetChanged();
                        // Stops the pull indicator for both header and footer refreshes.
                        list_view.onRefreshComplete();
                    }
                    break;
                case ReqKCoolEvent.REQ_SETFOLLOW:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // 关注or取消关注
                    RspSetFollow rsp = (RspSetFollow) msg.obj;
                    if (rsp.isSuccess()) {
                        // The follow state returned by the server, not the one requested, decides
                        // the stored flag and the button label.
                        updateState(rsp.getFollowState());
                    } else {
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Switches between the loading layout and the list so that only one of them is visible.
     */
    public void showLoadingLayout(boolean isShow) {
        if (isShow) {
            load_view.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        } else {
            load_view.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any state other than "1" is stored as "0", and then the button label is refreshed.
     */
    public void updateState(String state) {
        if (state.equals("1")) {
            // 从未关注到关注
            info.ISFOLLOW = "1";
        } else {
            // 从关注到未关注
            info.ISFOLLOW = "0";
        }
        setCommTv();
    }

    /**
     * Chooses the button text with the same ISRECEIVE and ISFOLLOW tests as the button's click
     * handler, so the label always matches what a click will do.
     */
    private void setCommTv() {
        if (info.ISRECEIVE.equals("1")) {
            if (info.ISFOLLOW.equals("null") || info.ISFOLLOW.equals("0")) {
                // 未关注 显示关注
                publish_comm_tv.setText("关注");
            } else {
                // 已关注
                publish_comm_tv.setText("取消关注");
            }
        } else {
            // 未接收
            publish_comm_tv.setText("摇这本书");
        }
    }

    /**
     * Renders RECLIST; each row keeps its looked-up views in a ViewHolder stored as the view's
     * tag, so recycled rows skip inflation.
     */
    class FootprintAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return RECLIST.size();
        }

        @Override
        public Object getItem(int position) {
            return RECLIST.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.drift_footprint_layout, null);
                holder = new ViewHolder();
                holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.user_img = (CircleImageView) convertView.findViewById(R.id.user_img);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                holder.user_department = (TextView) convertView.findViewById(R.id.user_department);
                holder.war_point_layout = (LinearLayout) convertView.findViewById(R.id.war_point_layout);
                holder.war_point_img = (ImageView) convertView.findViewById(R.id.war_point_img);
                holder.user_place = (TextView) convertView.findViewById(R.id.user_place);
                holder.blank_view = convertView.findViewById(R.id.blank_view);
                holder.user_img_layout = (FrameLayout) convertView.findViewById(R.id.user_img_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RecInfo info = (RecInfo) getItem(position);
            // The first record gets the large avatar, an orange site name, the user name in
            // parentheses and an empty title. Every other row shows the site name as its title, a
            // small avatar that opens the user's profile, and the TRANSATION value after the dock
            // label. Because rows are recycled, both branches set the visibility of every part
            // they change.
            if (position == 0) {
                holder.user_img_layout.setVisibility(View.VISIBLE);
                holder.user_img.setVisibility(View.VISIBLE);
                holder.title_tv.setText("");
                ActivityUtil.setImageByUrlNotFillet(holder.user_img, info.USERIMG, R.drawable.kcool_userface_default_xj);
                holder.user_name.setText(info.SITENAME);
                Log.d("drift_dev", "info.SITENAME="+ info.SITENAME);
                holder.user_name.setTextColor(Color.parseColor("#f99d32"));
                holder.user_place.setTextColor(Color.parseColor("#333333"));
                holder.user_place.setText("(" + info.USERNAME + ")");
                holder.war_point_layout.setVisibility(View.GONE);
                holder.blank_view.setVisibility(View.VISIBLE);
            } else {
                holder.blank_view.setVisibility(View.GONE);
                holder.war_point_layout.setVisibility(View.VISIBLE);
                holder.user_img.setVisibility(View.GONE);
                holder.user_img_layout.setVisibility(View.GONE);
                holder.title_tv.setText(info.SITENAME);
                holder.user_name.setText(info.USERNAME);
                holder.user_name.setTextColor(Color.parseColor("#333333"));
                holder.user_place.setTextColor(Color.parseColor("#999999"));
                holder.user_place.setText("(交书码头" + info.TRANSATION + ")");
                ActivityUtil.setImageByUrlNotFillet(holder.war_point_img, info.USERIMG, R.drawable.kcool_userface_default_xj);
                holder.war_point_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), MyFindUserInfoActivity.class);
                        intent.putExtra("friendId", info.USERID);
                        startActivity(intent);
                    }
                });
            }
            // Every row, including the first, opens MyFindUserInfoActivity with the record's
            // USERID passed as friendId.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MyFindUserInfoActivity.class);
                    intent.putExtra("friendId", info.USERID);
                    startActivity(intent);
                }
            });
            holder.user_department.setText(info.USERORG);

            return convertView;
        }

        class ViewHolder {
            FrameLayout user_img_layout;
            TextView title_tv;
            TextView user_name;
            CircleImageView user_img;
            TextView user_department;
            TextView user_place;
            LinearLayout war_point_layout;
            ImageView war_point_img;
            View blank_view;
        }

    }

    /**
     * Must be called before the fragment's activity is created, because onActivityCreated reads
     * the book back from these arguments.
     */
    public void setDriftInfo(DriftInfo info) {
        this.info = info;
        // Kept in the arguments too, so that a page the system recreates through the empty
        // constructor (after a rotation or a restore) still shows this book's footprints.
        Bundle args = new Bundle();
        args.putSerializable("INFO", info);
        setArguments(args);
    }

    /**
     * Marks the book as received so the button becomes the follow toggle; later clicks follow or
     * unfollow instead of opening the shake screen.
     */
    public void updateReceiveState() {
        info.ISRECEIVE = "1";
        setCommTv();
    }
}
