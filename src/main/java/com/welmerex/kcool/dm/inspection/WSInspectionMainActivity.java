package com.welmerex.kcool.dm.inspection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WSXJPMActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXjlxTempleteListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindXjlxTempleteListEvent;
import com.welmerex.kcool.model.TemPlate;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;

/**
 * 巡检类型选择 巡检主页
 */
public class WSInspectionMainActivity extends MyBaseActivity2 {
    /** 跳转点检页面的参数 */
    public static final String INSPECTION_TYPE = "INSPECTION_TYPE";

    public static final String PMID = "PMID";

    private ListView mListView;

    /** 列表适配器 */
    private HodlerBaseAdapter adapterHolder;

    /** 查询返回的列表 */
    private ArrayList<TemPlate> mList = new ArrayList<TemPlate>();

    private Dialog mDialog = null;

    public static final String SWSINSPECTIONACTIVITY = "0";

    public static final String SWSDMINSPECTIONACTIVITY = "1";

    public static final String SWSEHSINSPECTIISPMBANK = "2";

    public static final String SWSEHSINSPECTIONACTIVITY = "3";

    public static final String SWSDATACENTERIONACTIVITY = "4";

    public static final String SWSASSETMANAGACTIVITY = "5";

    private boolean isUpdate = false;

    private boolean isInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcool_wsinspection_main_activity);
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        adapterHolder = new HodlerBaseAdapter();
        mListView.setAdapter(adapterHolder);
        setLeftBtnText("巡检类型");
        setIsbtFunVisibility(View.INVISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TemPlate info = (TemPlate) parent.getItemAtPosition(position);

                Intent intent = new Intent(WSInspectionMainActivity.this, WSXJPMActivity.class);
                intent.putExtra(INSPECTION_TYPE, info.ID);
                intent.putExtra(PMID, info.PMID);
                // The unread count is cleared locally before launch, so the red point disappears
                // at once.
                info.uNReadCount = "0";
                adapterHolder.notifyDataSetChanged();
                // Request code 6; the result is not read, because onActivityResult below is empty.
                startActivityForResult(intent, 6);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        isInit = false;
    }

    /**
     * 加载列表数据
     */
    private void loadData() {
        // isInit is true only until the first onResume finishes. Only then are the cached list
        // loaded and the loading dialog shown, but every resume requests fresh data.
        if (isInit) {
            // 获取本地存储的xj类型
            initLocalData();
            if (mDialog == null) {
                mDialog = ActivityUtil.ShowDialog(this);
            } else {
                mDialog.show();
            }
        }

        // 网络不可用
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            ReqFindXjlxTempleteListEvent req = new ReqFindXjlxTempleteListEvent();
            HttpThread thread = new HttpThread(mHandler, req, this);
            thread.start();
        }
    }

    /**
     * The cache key combines wsInspectionMain with the user id, so each user keeps a separate
     * copy. The cached reply is posted as message 1179 so it takes the same path as a network
     * reply.
     */
    private void initLocalData() {
        String xjMsgList = ActivityUtil.getPreference(this, Global.wsInspectionMain
                + Global.getGlobal(this).getUserId(), "");
        RspFindXjlxTempleteListEvent rsp = null;
        if (!TextUtils.isEmpty(xjMsgList)) {
            rsp = new RspFindXjlxTempleteListEvent();
            rsp.parserResponse(xjMsgList);
        }

        if (rsp != null) {
            // The message is handled after loadData returns, so a cached reply dismisses the
            // dialog shown just after this call.
            Message msg = new Message();
            msg.obj = rsp;
            msg.what = 1179;
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the dialog, whether it carries data, an empty list or a failure.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (msg.what == ReqKCoolEvent.REQ_FINDXJLXTEMPLETELIST_EVENT && msg.obj instanceof RspFindXjlxTempleteListEvent) {
                RspFindXjlxTempleteListEvent rsp = (RspFindXjlxTempleteListEvent) msg.obj;

                if (rsp != null && rsp.isValidResult()) {
                    // An empty reply keeps the current list and leaves the cache unchanged. Only a
                    // non-empty list replaces mList and is saved as the raw reply XML.
                    if (!rsp.getList().isEmpty()) {
                        // The adapter reads mList on each call, so replacing the reference plus
                        // notifyDataSetChanged is enough.
                        mList = rsp.getList();
                        adapterHolder.notifyDataSetChanged();
                        ActivityUtil.setPreference(WSInspectionMainActivity.this, Global.wsInspectionMain
                                + Global.getGlobal(WSInspectionMainActivity.this).getUserId(), rsp.getXmlMsg());
                    } else {
                        Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请求数据失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.putExtra("isupdate", isUpdate);
        setResult(RESULT_OK, intent);
    }

    /**
     * 列表适配器
     */
    class HodlerBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has item id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HodlerView hodlerView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(WSInspectionMainActivity.this).inflate(
                        R.layout.item_inspection_main_layout, null);
                hodlerView = new HodlerView();
                hodlerView.textView = (TextView) convertView.findViewById(R.id.ins_name);
                hodlerView.red_point = (ImageView) convertView.findViewById(R.id.red_point);
                convertView.setTag(hodlerView);
            } else {
                hodlerView = (HodlerView) convertView.getTag();
            }

            TemPlate info = (TemPlate) getItem(position);

            // The red point shows only when uNReadCount is present and above zero.
            if (!TextUtils.isEmpty(info.uNReadCount) && Integer.parseInt(info.uNReadCount) > 0) {
                hodlerView.red_point.setVisibility(View.VISIBLE);
            } else {
                hodlerView.red_point.setVisibility(View.INVISIBLE);
            }

            hodlerView.textView.setText(info.NAME);

            return convertView;
        }

        class HodlerView {
            /** 文本 */
            TextView textView;

            /** 消息提示 */
            ImageView red_point;
        }
    }

}
