/*
 * Screen that lists every time entry of one form, paged ten at a time by FormMoreAdapter. It reads
 * the pwid and pmid extras, shows a loading dialog, and puts the form title the adapter reports
 * into the title view. The adapter owns the pull-to-refresh listeners, and it needs the list view
 * handed over before startRefresh is called.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

//项目最新表单更多
public class CollaborationFormMoreActivity extends MyBaseActivity2
{
    private String pwid;

    private String pmid;

    private FormMoreAdapter mAdapter;

    private CTRefreshListView gridview;

    /**
     * Public because FormMoreAdapter casts its context to this activity and dismisses this dialog
     * after each reply.
     */
    public AlertDialog mLoadingDialog;
    
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collaborationformmoreactivity);

        setLeftBtnText("最近项目表单更多");
        setIsbtFunVisibility(View.GONE);
        // getExtras() must be non-null here; DoneAdapter supplies both keys when it opens this
        // screen.
        pwid = getIntent().getExtras().getString("pwid");
        pmid = getIntent().getExtras().getString("pmid");
        mLoadingDialog = ActivityUtil.ShowDialog(this);
        tv_title = (TextView)this.findViewById(R.id.title);
        initViews();
    }

    private void initViews()
    {
        gridview = (CTRefreshListView)findViewById(R.id.gridview);
        mAdapter = new FormMoreAdapter(this, pmid, pwid);
        mAdapter.setListener(new FormMoreAdapter.getTileListener() {
			@Override
			public void getTile(String title) {
				tv_title.setText(title);
			}
		});
        gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
        gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
        
        mAdapter.setListView(gridview);
        gridview.setAdapter(mAdapter);
        
        mAdapter.startRefresh(true);
    }
}
