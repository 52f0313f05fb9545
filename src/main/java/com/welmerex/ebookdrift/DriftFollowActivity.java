/*
 * Lists the books the user follows, ten per page, with pull-down reload and pull-up loading of
 * more. The page counter is shared by the refresh listeners, the request and the response handler,
 * and is rolled back whenever a fetch for a later page fails. Tapping a row asks for confirmation
 * in DriftFollowDialog and then sends ReqSetFollow with state "0". A success removes the row
 * locally and broadcasts "UPDATE_COMM_CANCEL_FOLLOW" with the book id, so other screens can
 * update. All responses arrive on mHandler on the main looper, which branches on the request code.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindFollowList;
import com.welmerex.ebookdrift.event.ReqSetFollow;
import com.welmerex.ebookdrift.event.RspFindFollowList;
import com.welmerex.ebookdrift.event.RspSetFollow;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

public class DriftFollowActivity extends MyBaseActivity2{
    
    private CTRefreshListView list_view;
    private LinearLayout load_view;
    /**
     * Backing data for the adapter. It is only changed from mHandler and removeInfo, both on the
     * main thread.
     */
    private ArrayList<FollowInfo> list = new ArrayList<>();
    private FollowListAdapter adapter;
    /**
     * The page number starts at 1. The footer raises it before requesting and failures lower it
     * again, so it always names the last page fetched or being fetched.
     */
    private int page = 1;
    private TextView not_msg_tv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.drift_record_fragment);
        setLeftBtnText("我的关注");
        setIsbtFunVisibility(View.INVISIBLE);
        initView();
        // First load. load_view is hidden when the response arrives.
        findFollowList();
    }
    
    private void initView() {
        list_view = (CTRefreshListView)findViewById(R.id.list_view);
        load_view = (LinearLayout)findViewById(R.id.load_view);
        not_msg_tv = (TextView)findViewById(R.id.not_msg_tv);
        adapter = new FollowListAdapter();
        list_view.setAdapter(adapter);
        
        list_view.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

            @Override
            public void OnHeaderRefresh() {
                page = 1;
                findFollowList();
            }
        });
        
        list_view.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
            
            @Override
            public void OnFooterRefresh() {
                page++;
                findFollowList();
            }
        });
        
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long arg3) {
                // The item is captured as final so the dialog's callback can use its bookId later.
                final FollowInfo info = (FollowInfo)adapter.getAdapter().getItem(position);
                showDialog(info);
            }
        });
    }
    
    private void showDialog(final FollowInfo info) {
        DriftFollowDialog dialog = new DriftFollowDialog(DriftFollowActivity.this);
        dialog.setText("您确定要取消关注吗？");
        dialog.setBtText("确定");
        dialog.setCancelBtVisibility(View.VISIBLE);
        dialog.setListener(new DriftFollowDialog.IClickListener() {
            
            @Override
            public void onClick() {
                // Follow state "0" asks the server to drop the follow for the tapped book.
                setFollow(info.bookId, "0");
            }
        });
        dialog.show();
    }
    
    private void setFollow(String bookId, String followState) {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        showLoadingDialog();
        ReqSetFollow req = new ReqSetFollow(bookId, followState);
        HttpThread thread = new HttpThread(mHandler, req, this);
        thread.start();
    }

    /**
     * Hiding the empty message only touches the views when the list is not already visible.
     */
    public void showNoMsg(boolean isShow) {
        if (isShow) {
            list_view.setVisibility(View.GONE);
            not_msg_tv.setVisibility(View.VISIBLE);
        } else {
            if (list_view.getVisibility()!=View.VISIBLE) {
                list_view.setVisibility(View.VISIBLE);
                not_msg_tv.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Removes the first entry with a matching id. Then it refreshes the list and sends the
     * broadcast, even if no entry matched.
     */
    private void removeInfo(String bookId) {
        Iterator<FollowInfo> iter = list.iterator();
        while(iter.hasNext()) {
            FollowInfo info = iter.next();
            if (info.bookId.equals(bookId)) {
                // The loop breaks right after removing, so the iterator is never advanced once the
                // list has changed.
                list.remove(info);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        
        // Removing the last followed book switches to the empty message.
        if (ListUtil.isEmpty(list)) {
            showNoMsg(true);
        }
        
        Intent intent = new Intent("UPDATE_COMM_CANCEL_FOLLOW");
        intent.putExtra("BOOKID", bookId);
        sendBroadcast(intent);
    }

    private void findFollowList() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            // With no network, a loaded page number is rolled back. For example, the footer raised
            // page to 3, it drops back to 2, and the next pull asks for 3 again. Page 1 is never
            // lowered.
            if (page > 1) {
                page--;
            }
            list_view.onRefreshComplete();
            return;
        }
        // Page number and page size are sent as strings; every request asks for 10 items.
        ReqFindFollowList req = new ReqFindFollowList(String.valueOf(page), "10");
        HttpThread thread = new HttpThread(mHandler, req, this);
        thread.start();
    }
    
    /**
     * Bound to the main looper, so the list and views can be changed here whatever thread built
     * the Handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == ReqKCoolEvent.REQ_FINDFOLLOWLIST) {
                load_view.setVisibility(View.GONE);
                RspFindFollowList rsp = (RspFindFollowList)msg.obj;
                if (rsp.isValidResult()) {
                    // An empty first page shows the empty message and returns at once.
                    if (page==1 && ListUtil.isEmpty(rsp.getList())) {
                        showNoMsg(true);
                        return;
                    }
                    // Page 1 replaces the list contents; later pages are added to the end. For
                    // example, page 2 adds rows 11 to 20.
                    if (page==1) {
                        showNoMsg(false);
                        list.clear();
                    }
                    list.addAll(rsp.getList());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(DriftFollowActivity.this, "请求接口失败，请检查网络", Toast.LENGTH_SHORT).show();
                    // A failed fetch rolls the page back the same way the no-network path does.
                    if (page > 1) {
                        page--;
                    }
                }
                list_view.onRefreshComplete();
            } else if (msg.what == ReqKCoolEvent.REQ_SETFOLLOW) {
                // Only unfollow requests show the loading dialog, so it is closed only here.
                dissLoadingDialog();
                RspSetFollow rsp = (RspSetFollow)msg.obj;
                if (rsp.isSuccess()) {
                    // The removed entry is chosen by the book id in the response, not by the
                    // tapped row.
                    removeInfo(rsp.getBookId());
                } else {
                    Toast.makeText(DriftFollowActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };
    
    class FollowListAdapter extends BaseAdapter {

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
            // Every row reports id 0; rows are looked up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each inflated row keeps its looked-up child views in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(DriftFollowActivity.this).inflate(R.layout.follow_list_adapter_item, null);
                holder.book_img = (ImageView)convertView.findViewById(R.id.book_img);
                holder.record_text_one = (TextView)convertView.findViewById(R.id.record_text_one);
                holder.record_text_two = (TextView)convertView.findViewById(R.id.record_text_two);
                holder.record_name = (TextView)convertView.findViewById(R.id.record_name);
                holder.record_text_three = (TextView)convertView.findViewById(R.id.record_text_three);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            FollowInfo info = (FollowInfo)getItem(position);
            holder.record_text_one.setText(info.bookName);
            // The receiver label and name are hidden together when there is no receiver name. Both
            // are set to visible again otherwise, because rows are reused.
            if (TextUtils.isEmpty(info.receiveName)) {
                holder.record_text_two.setVisibility(View.GONE);
                holder.record_name.setVisibility(View.GONE);
            } else {
                holder.record_text_two.setVisibility(View.VISIBLE);
                holder.record_name.setVisibility(View.VISIBLE);
                holder.record_name.setText(info.receiveName);
            }
            ActivityUtil.setImageByUrlNotFillet(holder.book_img,
                    info.bookPhoto, R.drawable.ebook_drift_bg);
            return convertView;
        }
        
        class ViewHolder {
            ImageView book_img;
            TextView record_text_one;
            TextView record_text_two;
            TextView record_name;
            TextView record_text_three;
        }
        
    }
}
