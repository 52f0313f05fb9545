/*
 * Shows the user's download records. It first lists the entries the DownloadManager already holds,
 * then asks the server for the record list page by page on an HttpThread, whose reply comes back
 * as a Message to mHandler. Each non-empty page is handed to the manager's refreshDbData, and the
 * visible list is rebuilt from the manager. An edit mode adds check boxes; checked rows collect in
 * operationDownloadInfoList and can then be deleted on the server and locally, or downloaded
 * again. The inner adapter renders the activity's own visible list object, so list changes only
 * need notifyDataSetChanged, and it ties each row's download callback to that row's view holder.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadItemViewHolder;
import com.welmerex.kcool.download.DownloadManager;
import com.welmerex.kcool.download.DownloadRequestCallBack;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqDeleteMobileDownloadLogEvent;
import com.welmerex.kcool.http.event.ReqFindMobileDownloadLogListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspDeleteMobileDownloadLogEvent;
import com.welmerex.kcool.http.event.RspFindMobileDownloadLogListEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ClearEditText;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener and its own header and footer pull listener, so onClick,
 * OnHeaderRefresh and OnFooterRefresh below are where taps and pulls from the views arrive.
 */
@SuppressLint("NewApi")
public class MODownloadListActivity extends MyBaseActivity2 implements View.OnClickListener,
		CTRefreshListView.OnFooterRefreshListener, CTRefreshListView.OnHeaderRefreshListener
{
	private TextView titleText;
	private TextView leftBtn;
	private TextView rightBtn;
	private TextView mDelete;
	private TextView knowTv;
	private LinearLayout mainLayout;
	private LinearLayout mOperationLayout;
	private LinearLayout notDataLalyout;
	private CTRefreshListView mListView;
	private ClearEditText ExtSearch;
	private TextView search;
	private AlertDialog mLoadingDialog;

	private DownloadManager downloadManager;
	private Context mAppContext;

	/**
	 * The rows on screen; the adapter holds this same list object, so it is cleared and refilled
	 * in place, never replaced.
	 */
	private List<DownloadInfo> downloadInfoList;
	/**
	 * Full list from the DownloadManager; search filters from it and cancelling a search restores
	 * from it.
	 */
	private List<DownloadInfo> allDownloadInfoList;
	/**
	 * Rows checked in edit mode; created the first time the kcool_title_image view is clicked with
	 * rows present, and filled by the check box listeners in getView.
	 */
	private List<DownloadInfo> operationDownloadInfoList;
	private DownloadListAdapter downloadListAdapter;

	private String searchKey = "";
	/**
	 * Page size, sent to the server as a string with each list request.
	 */
	private String size = "16";
	/**
	 * Page last requested; startRefresh resets it to 1 and getMore moves it forward.
	 */
	private int pageNum = 1;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private String ZONEID;
	private String ZONENAME;

	/**
	 * Created with the activity, so it is bound to the main thread's looper and results posted by
	 * HttpThread can touch views here; msg.what names the request and msg.obj carries the reply
	 * event.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The loading dialog is closed for every reply, before its type is checked.
			if (mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}
			if (ReqKCoolEvent.REQ_findMobileDownloadLogList_EVENT == msg.what)
			{
				if (msg.obj != null && msg.obj instanceof RspFindMobileDownloadLogListEvent)
				{
					RspFindMobileDownloadLogListEvent rsp = (RspFindMobileDownloadLogListEvent) msg.obj;
					if (rsp != null && rsp.isValidResult())
					{
						List<DownloadInfo> infos = rsp.getDownloadInfoList();
						// Three outcomes: rows arrive and are stored; page 1 is empty and the
						// empty view shows; a later page is empty and pageNum steps back, e.g.
						// page 3 empty leaves pageNum at 2 so the next footer pull asks for page 3
						// again.
						if (infos != null && infos.size() > 0)
						{
							refreshDBData(infos);
							isNotDataViewShow(false);
						}
						else if (pageNum == 1)
						{
							isNotDataViewShow(true);
						}
						else
						{
							pageNum--;
							isNotDataViewShow(false);
						}
					}
					else
					{
						// A failed page is asked for again on the next footer pull.
						if (pageNum > 1)
						{
							pageNum--;
						}
						Toast.makeText(mAppContext, "加载失败", Toast.LENGTH_LONG).show();
					}
					// Both pull animations end whether the request succeeded or not.
					if (mListView != null)
					{
						sf.format(Calendar.getInstance().getTime());
						mListView.onRefreshComplete();
					}
				}
			}
			else if (ReqKCoolEvent.REQ_deleteMobileDownloadLog_EVENT == msg.what && msg.obj != null && msg.obj instanceof RspDeleteMobileDownloadLogEvent)
			{
				RspDeleteMobileDownloadLogEvent rsp = (RspDeleteMobileDownloadLogEvent) msg.obj;
				// Local records change only when the server reports success; each selected record
				// then leaves the visible list, the full list and the manager, and a DbException
				// for one record is printed while the loop moves on.
				if (rsp != null && rsp.isValidResult() && rsp.isSuccess())
				{
					for (int i = 0; i < operationDownloadInfoList.size(); i++)
					{
						try
						{
							downloadInfoList.remove(operationDownloadInfoList.get(i));
							allDownloadInfoList.remove(operationDownloadInfoList.get(i));
							downloadManager.removeDownload(operationDownloadInfoList.get(i));
						}
						catch (DbException e)
						{
							e.printStackTrace();
						}
					}
					// When no row remains, edit mode is left and the edit button hidden, since
					// there is nothing left to select.
					if (downloadInfoList.size() == 0)
					{
						rightBtn.setText("编辑");
						rightBtn.setVisibility(View.INVISIBLE);
						leftBtn.setText("");
						downloadListAdapter.setShowCheckBox(false);
						mOperationLayout.setVisibility(View.GONE);
					}
					else
					{
						mDelete.setText("删除(" + operationDownloadInfoList.size() + ")");
					}
					operationDownloadInfoList.clear();
					downloadListAdapter.notifyDataSetChanged();
					Toast.makeText(mAppContext, "删除成功", Toast.LENGTH_LONG).show();
					// Returning here keeps the failure toast below from also showing.
					return;
				}
				Toast.makeText(mAppContext, "删除失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kcool_layout_activity_download_file_list);
		mAppContext = this;

		// initView runs first because initData attaches listeners to the views it finds.
		initView();
		initData();
	}

	private void initView()
	{
		mListView = (CTRefreshListView) findViewById(R.id.listView);
		mListView.setBackgroundColor(Color.WHITE);
		leftBtn = getTvBack();
		titleText = getTvTitle();
		titleText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Tapping the title closes the screen only while it reads 全部文件; in edit mode it
				// reads 请选择文件 and the tap does nothing.
				if("全部文件".equals(titleText.getText().toString())){
					finish();
				}
				
			}
		});
		rightBtn = getBtFun();
        ExtSearch = (ClearEditText) findViewById(R.id.kcool_layout_filesearchKey);
        search = (TextView)findViewById(R.id.searchHint);
		mOperationLayout = (LinearLayout) findViewById(R.id.edit_layout);
		mDelete = (TextView) findViewById(R.id.delete);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		notDataLalyout = (LinearLayout) findViewById(R.id.not_data_layout);
		knowTv = (TextView) findViewById(R.id.know_tv);
	}

	private void initData()
	{
		// The zone name and id are only passed on to the knowledge search screen opened from
		// knowTv.
		ZONENAME = getIntent().getStringExtra("ZONENAME");
		ZONEID = getIntent().getStringExtra("ZONEID");
		mDelete.setOnClickListener(this);
		mListView.setOnFooterRefreshListener(this);
		mListView.setOnHeaderRefreshListener(this);
		findViewById(R.id.download).setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		titleText.setText("全部文件");
		rightBtn.setText("编辑");
		search.setOnClickListener(this);
		ExtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			// Every change to non-empty text filters the list at once; emptying the field does not
			// restore the list, that is done by the 取消 branch of the searchHint click.
			@Override
			public void afterTextChanged(Editable s){
				String temp = ExtSearch.getText().toString().trim();
				if(temp.length() > 0){
					search.setText("取消");
					search(temp);
				}
			}
		});

		downloadManager = DownloadService
				.getDownloadManager(mAppContext);
		allDownloadInfoList = downloadManager.getDownloadInfos();
		downloadInfoList = new ArrayList<DownloadInfo>();
		downloadListAdapter = new DownloadListAdapter(mAppContext,
				downloadInfoList, downloadManager);
		mListView.setAdapter(downloadListAdapter);
		// When the manager already holds records they are shown straight away and the server
		// refresh runs without the loading dialog; with nothing to show, the dialog is used.
		if (allDownloadInfoList != null && allDownloadInfoList.size() > 0)
		{
			findViewById(R.id.kcool_title_image).setVisibility(View.VISIBLE);
			downloadInfoList.addAll(allDownloadInfoList);
			downloadListAdapter.notifyDataSetChanged();
			startRefresh(true);
		}
		else
		{
			startRefresh(false);
		}

		knowTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(
						MODownloadListActivity.this,
						KMKnoByKnoSearchActivity.class);
				intent.putExtra("zonename", ZONENAME);
				intent.putExtra("zoneid", ZONEID);
				intent.putExtra("type", 1);
				// Request code 1000 is matched in onActivityResult, which reloads page 1 when this
				// screen returns.
				startActivityForResult(intent, 1000);
			}
		});

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.kcool_title_back:
			// A left button reading 取消 means edit mode is on, so back leaves edit mode instead of
			// closing the screen.
			if (leftBtn.getText().toString().equals("取消"))
			{
				downloadListAdapter.setShowCheckBox(true);
				downloadListAdapter.setAllCheck(false);
				cancelOperation();
			}
			else
			{
				finish();
			}

			break;
		case R.id.kcool_title_image:
			// Nothing to select when no rows are shown, so edit mode is not entered.
			if (downloadInfoList == null || downloadInfoList.size() == 0)
			{
				return;
			}

			// The selection is reset on every pass through this branch, including when the right
			// button reads 全选.
			if (operationDownloadInfoList != null)
			{
				operationDownloadInfoList.clear();
			}
			else
			{
				operationDownloadInfoList = new ArrayList<DownloadInfo>();
			}
			// The right button's label doubles as the mode: 编辑 enters edit mode, any other label
			// marks every row checked; the check box listener in getView adds each bound row to
			// the selection as its box changes to checked.
			if (rightBtn.getText().toString().equals("编辑"))
			{
				downloadListAdapter.setAllCheck(false);
				downloadListAdapter.setShowCheckBox(true);
				downloadListAdapter.notifyDataSetChanged();
				rightBtn.setText("全选");
				titleText.setText("请选择文件");
				leftBtn.setText("取消");
				mOperationLayout.setVisibility(View.VISIBLE);
				downloadListAdapter.notifyDataSetChanged();
			}
			else
			{
				downloadListAdapter.setAllCheck(true);
				downloadListAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.searchHint:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden for both the search and the cancel action.
			imm.hideSoftInputFromWindow(ExtSearch.getWindowToken(), 0);
			
			// A 取消 label means a filter is on: the full list comes back and the field is emptied,
			// whose afterTextChanged call does not filter because the text is empty.
			if(search.getText().toString().equals("取消")){
				downloadInfoList.clear();
				downloadInfoList.addAll(allDownloadInfoList);
				downloadListAdapter.notifyDataSetChanged();
				search.setText("搜索");
				ExtSearch.setText("");
			}else{
				// Non-empty text has already been filtered while typing, so this branch only warns
				// when the field is empty.
				searchKey = ExtSearch.getEditableText().toString().trim();
				if (searchKey.equals(""))
				{
					Toast.makeText(
							mAppContext,
							getResources().getString(
									R.string.kcool_kno_search_key_tip),
							Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.delete:
			// Types and file ids are joined with commas in the same order, e.g. two rows with
			// types 1 and 2 and ids a and b give "1,2" and "a,b".
			if (operationDownloadInfoList.size() > 0)
			{
				StringBuffer sbType = new StringBuffer();
				StringBuffer sbFileId = new StringBuffer();
				for (int i = 0; i < operationDownloadInfoList.size(); i++)
				{
					sbType.append(operationDownloadInfoList.get(i).getType()
							+ ",");
					sbFileId.append(operationDownloadInfoList.get(i).getFileId()
							+ ",");
				}
				// The selection is non-empty here, so each buffer ends with one comma to drop.
				sbType.deleteCharAt(sbType.length() - 1);
				sbFileId.deleteCharAt(sbFileId.length() - 1);
				// The request event takes the file ids first and the types second.
				deleteDownloadLog(sbType.toString(), sbFileId.toString());
			}
			else
			{
				Toast.makeText(mAppContext, "请选择要删除的文件", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		case R.id.download:
			if (operationDownloadInfoList.size() > 0)
			{
				for (int i = 0; i < operationDownloadInfoList.size(); i++)
				{
					// Only rows marked SUCCESS whose file is gone, or rows that were CANCELLED,
					// are downloaded again; rows in other states are left alone.
					if ((operationDownloadInfoList.get(i).getState() == HttpHandler.State.SUCCESS && !ActivityUtil
							.fileExists(operationDownloadInfoList.get(i)
									.getFileSavePath()))
							|| operationDownloadInfoList.get(i).getState() == HttpHandler.State.CANCELLED)
					{
						// Whatever sits at the save path is removed first so the new download
						// starts from nothing.
						ActivityUtil
								.deleteFileRecursively(new File(
										operationDownloadInfoList.get(i)
												.getFileSavePath()));
						try
						{
							downloadManager
									.resumeDownload(
											operationDownloadInfoList.get(i),
											new DownloadRequestCallBack());
						}
						catch (DbException e)
						{
							e.printStackTrace();
						}
					}

				}

				// Edit mode ends after starting the downloads, whether or not any row qualified.
				rightBtn.setText("编辑");
				leftBtn.setText("");
				downloadListAdapter.setShowCheckBox(false);
				mOperationLayout.setVisibility(View.GONE);
				operationDownloadInfoList.clear();
				downloadListAdapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(mAppContext, "请选择要下载的文件", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * Case-sensitive substring match on file names; rows with a null name never match, and each
	 * search starts from the full list, not the last result.
	 */
	private void search(String key){
		
		downloadInfoList.clear();
		for(int i = 0;i<allDownloadInfoList.size();i++){
			if(allDownloadInfoList.get(i).getFileName()!= null
					&& allDownloadInfoList.get(i).getFileName().contains(key)){
				downloadInfoList.add(allDownloadInfoList.get(i));
			}
		}
		downloadListAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode and empties the selection; the all-check flag is not touched here.
	 */
	private void cancelOperation()
	{
		if (operationDownloadInfoList != null)
		{
			operationDownloadInfoList.clear();
		}
		downloadListAdapter.setShowCheckBox(false);
		rightBtn.setText("编辑");
		leftBtn.setText("");
		mOperationLayout.setVisibility(View.GONE);
		downloadListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The dialog is shown before the network check, so the offline branch dismisses it again and
	 * ends any pull in progress.
	 */
	private void deleteDownloadLog(String types,String fileIds)
	{
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			mLoadingDialog.show();
		}
		if (!ActivityUtil.isNetworkAvailable(mAppContext)) {
			mLoadingDialog.dismiss();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mAppContext, "网络异常，请检查网络",Toast.LENGTH_LONG).show();
		} else {
			ReqDeleteMobileDownloadLogEvent reqEvt = new ReqDeleteMobileDownloadLogEvent(
					fileIds, types);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt,
					mAppContext);
			httpThread.start();
		}
	}
	
	/**
	 * The visible list becomes whatever the manager holds after refreshDbData, not only the rows
	 * of this page, and edit mode is closed because the old selection may no longer match the
	 * rows.
	 */
	private void refreshDBData(List<DownloadInfo> infos){
		Log.i("info", "dfsf f= "+infos.size());
		downloadManager.refreshDbData(infos);
		allDownloadInfoList = downloadManager.getDownloadInfos();
		downloadInfoList.clear();
		downloadInfoList.addAll(allDownloadInfoList);
		cancelOperation();
	}

	/**
	 * 刷新下载列表(第一页)
	 */
	public void startRefresh(boolean hideLoading)
	{
		// Offline, the request is not sent, pageNum keeps its value and any open dialog and pull
		// animations are closed.
		if (!ActivityUtil.isNetworkAvailable(mAppContext)) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mAppContext, "网络异常，请检查网络",Toast.LENGTH_LONG).show();
		} else {
			// hideLoading skips the dialog, used when rows are already on screen or the pull
			// header shows progress.
			if (!hideLoading)
			{
				if (mLoadingDialog == null) {
					mLoadingDialog = ActivityUtil.ShowDialog(this);
				} else {
					mLoadingDialog.show();
				}
			}

			// Always page 1, so a header pull also resets footer paging.
			pageNum = 1;
			ReqFindMobileDownloadLogListEvent reqEvt = new ReqFindMobileDownloadLogListEvent(
					pageNum, size);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt,
					mAppContext);
			httpThread.start();
		}

	}

	/**
	 * 加载下一页下载列表
	 */
	public void getMore()
	{
		// Same offline handling as startRefresh; pageNum is not advanced when no request is sent.
		if (!ActivityUtil.isNetworkAvailable(mAppContext)) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mAppContext, "网络异常，请检查网络",Toast.LENGTH_LONG).show();
		} else {
			// Incremented before sending. The handler steps back if the page comes back empty or fails.
			pageNum++;

			ReqFindMobileDownloadLogListEvent reqEvt = new ReqFindMobileDownloadLogListEvent(
					pageNum, size);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt,
					mAppContext);
			httpThread.start();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		downloadListAdapter.notifyDataSetChanged(); // 自动刷新listview数据
	}

	private void isNotDataViewShow(boolean flag)
	{
		// true shows the empty view and hides the list and the title function button; false does
		// the reverse.
		if (flag)
		{
			mainLayout.setVisibility(View.GONE);
			setIsbtFunVisibility(View.GONE);
			notDataLalyout.setVisibility(View.VISIBLE);
		}
		else
		{
			mainLayout.setVisibility(View.VISIBLE);
			setIsbtFunVisibility(View.VISIBLE);
			notDataLalyout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// The manager's list is backed up before super.onDestroy, while the activity's fields
			// are still in place.
			if (downloadListAdapter != null && downloadManager != null)
			{

				downloadManager.backupDownloadInfoList();
			}
		}
		catch (DbException e)
		{
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		// In edit mode back is consumed: it leaves edit mode and returns true without calling
		// super, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mOperationLayout.getVisibility() == View.VISIBLE)
		{
			downloadListAdapter.setAllCheck(false);
			cancelOperation();
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void OnHeaderRefresh()
	{
		startRefresh(false);
	}

	@Override
	public void OnFooterRefresh()
	{
		getMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result code and data are ignored; any return from request 1000 reloads page 1.
		if (requestCode == 1000)
		{
			startRefresh(false);
		}
	}
	
	/**
	 * 下载列表适配器.
	 * <p>
	 * 每次getView时更新条目的状态; "正在加载"状态通过
	 * {@link com.lidroid.xutils.http.callback.RequestCallBack RequestCallBack}的userTag参数更新;
	 * 数据增删后调用adapter.notifyDataSetChanged()刷新.
	 */
	@SuppressLint("ResourceAsColor")
	class DownloadListAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * The same list object as the activity's downloadInfoList, so edits made there show after
		 * notifyDataSetChanged.
		 */
		private List<DownloadInfo> mDownloadInfoList;
		private DownloadManager mDwnloadManager;
		/**
		 * Whether rows show check boxes, i.e. edit mode is on.
		 */
		private boolean showCheckBox;
		/**
		 * When true, every row bound in edit mode is set checked.
		 */
		private boolean allChecked;

		public DownloadListAdapter(Context context,
				List<DownloadInfo> downloadInfoList,
				DownloadManager downloadManager)
		{
			mContext = context;
			mDwnloadManager = downloadManager;
			mDownloadInfoList = downloadInfoList;
		}

		public void setShowCheckBox(boolean showCheckBox)
		{
			this.showCheckBox = showCheckBox;
		}

		public void setAllCheck(boolean allCheck)
		{
			this.allChecked = allCheck;
		}

		@Override
		public int getCount()
		{
			return mDownloadInfoList == null ? 0 : mDownloadInfoList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mDownloadInfoList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		public void update()
		{
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			DownloadInfo item = (DownloadInfo) getItem(position);

			// The manager's record for this file id and affix path is preferred when found, so
			// state and handler come from the manager rather than from the list row.
			DownloadInfo info = mDwnloadManager.getDownloadInfoByUrl(
					item.getFileId(), item.getAffixPath(), "0");
			final DownloadInfo downloadInfo;
			if (info != null)
			{// has download before
				downloadInfo = info;
			}
			else
			{
				downloadInfo = item;
			}

			final DownloadItemViewHolder itemHolder;
			// A new view gets a holder made for this record; a recycled view reuses its holder and
			// points it at the new record through update.
			if (convertView == null)
			{
				itemHolder = new DownloadItemViewHolder(downloadInfo);
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_adapter_download_list_item, null);
				itemHolder.downloadLayout = convertView
						.findViewById(R.id.download_layout);
				itemHolder.affixname = (TextView) convertView
						.findViewById(R.id.kcool_affixname);
				itemHolder.progress = (TextView) convertView
						.findViewById(R.id.kcool_download_progress);
				itemHolder.time = (TextView) convertView
						.findViewById(R.id.kcool_create_time);
				itemHolder.fileSize = (TextView) convertView
						.findViewById(R.id.kcool_file_size);
				itemHolder.imgtype = (ImageView) convertView
						.findViewById(R.id.kcool_imgtype);
				itemHolder.download = (ImageView) convertView
						.findViewById(R.id.kcool_download);
				itemHolder.cb = (CheckBox) convertView
						.findViewById(R.id.kcool_file_checked);
				itemHolder.itemView = convertView;
				convertView.setTag(itemHolder);
				itemHolder.refresh();
			}
			else
			{
				itemHolder = (DownloadItemViewHolder) convertView.getTag();
				itemHolder.update(downloadInfo);
			}
			itemHolder.download.setVisibility(View.VISIBLE);
			itemHolder.affixname.setText(downloadInfo.getFileName());
			itemHolder.time.setText(ActivityUtil.sf.format(new Date(downloadInfo.getCreateTime()))+downloadInfo.getFileId());
			String fileExt = "pdf";
			Drawable draw = ActivityUtil.getFileExtFromKnoDetail(fileExt,
					mContext);
			itemHolder.imgtype.setBackgroundDrawable(draw);
			// Captured for the listeners below, so they act on the record this row was bound with.
			final DownloadInfo fileInfo = downloadInfo;
			itemHolder.cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
						{
							// The contains check keeps a record from being added twice when a box
							// is set checked again; the delete label shows the current count.
							if (isChecked)
							{
								if (!operationDownloadInfoList.contains(fileInfo))
								{
									operationDownloadInfoList.add(fileInfo);
								}
							}
							else
							{
								operationDownloadInfoList.remove(fileInfo);
							}
							mDelete.setText("删除("
									+ operationDownloadInfoList.size() + ")");
						}
					});
			itemHolder.fileSize.setVisibility(View.VISIBLE);
			// Zero or negative length shows no size rather than a formatted zero.
			if (downloadInfo.getFileLength() <= 0)
			{
				itemHolder.fileSize.setText("");
			}
			else
			{
				itemHolder.fileSize
						.setText(ActivityUtil.FormetFileSize(downloadInfo
								.getFileLength()));
			}

			// The status text depends first on whether the file exists at the save path, then on
			// the download state.
			if (ActivityUtil.fileExists(downloadInfo.getFileSavePath()))
			{
				if (downloadInfo.getState() == HttpHandler.State.SUCCESS)
				{
					itemHolder.download.setVisibility(View.GONE);
					itemHolder.progress.setVisibility(View.VISIBLE);
					itemHolder.progress.setText("已下载");
				}
				else
				{
					itemHolder.progress.setVisibility(View.VISIBLE);
					itemHolder.progress.setText("未下载");
				}

				itemHolder.time.setVisibility(View.VISIBLE);
			}
			else
			{
				itemHolder.time.setVisibility(View.GONE);
				itemHolder.download.setVisibility(View.INVISIBLE);
				itemHolder.progress.setVisibility(View.VISIBLE);
				if (downloadInfo.getState() == HttpHandler.State.WAITING)
				{
					itemHolder.progress.setText(mContext.getResources()
							.getString(R.string.waiting));
				}
				else if (downloadInfo.getState() == HttpHandler.State.FAILURE)
				{
					itemHolder.progress.setText(mContext.getResources()
							.getString(R.string.download_fail));
				}
				else
				{
					itemHolder.progress.setText("未下载");
				}
			}

			// The listener is attached above, so setChecked here also updates the selection
			// whenever it changes the box's state; in edit mode the box replaces the progress
			// text.
			if (showCheckBox)
			{
				itemHolder.cb.setVisibility(View.VISIBLE);
				itemHolder.progress.setVisibility(View.GONE);
				if (allChecked || operationDownloadInfoList.contains(fileInfo))
				{
					itemHolder.cb.setChecked(true);
				}
				else
				{
					itemHolder.cb.setChecked(false);
				}
			}
			else
			{
				itemHolder.cb.setChecked(false);
				itemHolder.progress.setVisibility(View.VISIBLE);
				itemHolder.cb.setVisibility(View.GONE);
			}

			itemHolder.downloadLayout
					.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The row flashes a highlight for 100 ms as tap feedback.
							itemHolder.downloadLayout.setBackgroundColor(Color
									.rgb(254, 188, 45));
							itemHolder.downloadLayout.postDelayed(
									new Runnable()
									{

										@Override
										public void run()
										{
											itemHolder.downloadLayout
													.setBackgroundColor(Color.WHITE);
										}
									}, 100);

							if (fileInfo != null)
							{
								// Waiting and running downloads only log; cancelled or failed ones
								// ask to download again; finished ones open the file, or ask again
								// if the file is gone.
								switch (fileInfo.getState())
								{
								case WAITING:
									Log.i("info", "WAITING");
									break;
								case STARTED:
								case LOADING:
									Log.i("info", "STARTED");
									break;
								case CANCELLED:
								case FAILURE:
									sureToResumeDownload(fileInfo);
									break;
								case SUCCESS:
									// open the file
									String fileName = fileInfo.getFileName();
									// The extension is the text after the last dot, e.g.
									// report.v2.pdf gives pdf; a name without a dot is taken
									// whole, as lastIndexOf returns -1.
									String extType = fileName.substring(
											fileName.lastIndexOf(".") + 1,
											fileName.length());
									if (!ActivityUtil.fileExists(fileInfo
											.getFileSavePath()))
									{
										sureToResumeDownload(fileInfo);
									}
									else
									{
										openFile(fileInfo, extType);
									}
									break;
								default:
									break;
								}
							}
						}
					});

			// A handler found through the manager is stored on the record so later binds do not
			// look it up again.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler == null)
			{
				handler = mDwnloadManager.getHttpHandler(downloadInfo
						.getFileId());
				if (handler != null)
				{
					downloadInfo.setHandler(handler);
				}
			}
			if (handler != null)
			{
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack)
				{
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					// The manager's callback forwards to a new DownloadRequestCallBack for this
					// bind.
					managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
				}
				// The holder is passed as a weak reference so progress updates can reach the row
				// without keeping a recycled view alive.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
						itemHolder));
			}
			// Applied last, so for every row the download icon is hidden and the time shows the
			// interval text, whatever the branches above set.
			itemHolder.download.setVisibility(View.GONE);
			itemHolder.progress.setEnabled(true);
			itemHolder.time.setVisibility(View.VISIBLE);
			itemHolder.time.setText(ActivityUtil.parseIntervalDate(mContext,
					downloadInfo.getCreateTime()));

			return convertView;
		}

		/**
		 * open an existing file with it's type
		 * 
		 * @param downloadInfo
		 *            the file information
		 * @param ext
		 *            the file type
		 */
		private void openFile(final DownloadInfo downloadInfo,
				final String ext)
		{
			// A file removed since the row was drawn leads to the re-download prompt instead of
			// opening.
			if (!ActivityUtil.fileExists(downloadInfo
					.getFileSavePath()))
			{
				sureToResumeDownload(downloadInfo);
				return;
			}
			// The 正在解密 text is set only when the dialog is created here; a dialog created
			// elsewhere keeps its own text.
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(mAppContext);
				TextView textView = (TextView)mLoadingDialog.findViewById(R.id.kcool_dialog_text);
				textView.setText("正在解密.....");
			} else {
				mLoadingDialog.show();
			}
			// Opening runs off the main thread; the dismiss is posted back through mHandler
			// because the dialog may only be touched on the main thread.
			new Thread(new Runnable() {
            		@Override
            		public void run() {
            			ActivityUtil.openFilePdf(
            			downloadInfo.getFileSavePath(),
            			downloadInfo.getFileName(), ext,
            			downloadInfo.getFileId());
            			mHandler.post(new Runnable() {
                    		@Override
                    		public void run() {
                    			if (mLoadingDialog != null) {
                    				mLoadingDialog.dismiss();
                                }
                    		}
                    	});
            		}
			}).start();
		}

		/**
		 * 让用户确认是否要重新下载
		 * 
		 * @param downloadInfo
		 *            文件信息实体类
		 */
		private void sureToResumeDownload(final DownloadInfo downloadInfo)
		{
			// One listener serves both buttons; only the positive button starts the download.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == AlertDialog.BUTTON_POSITIVE)
					{
						resumeDownload(downloadInfo);
					}
				}
			};

			AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(
					mContext);
			AlertDialog alert = mAlertBuilder.create();
			alert.setTitle(mContext.getResources().getString(
					R.string.operation_warnning));
			alert.setMessage(mContext.getResources().getString(
					R.string.sure_to_resume_download));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, mContext
					.getResources().getString(R.string.okay), listener);
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, mContext
					.getResources().getString(R.string.kcool_cancel),
					listener);
			alert.show();
		}

		/**
		 * 重新下载
		 * 
		 * @param downloadInfo
		 *            文件信息实体类
		 */
		private void resumeDownload(DownloadInfo downloadInfo)
		{
			// delete the old file recursively
			ActivityUtil
					.deleteFileRecursively(new File(
							downloadInfo.getFileSavePath()));

			// download
			try
			{
				// A DbException is printed and the list is refreshed anyway.
				mDwnloadManager.resumeDownload(downloadInfo,
						new DownloadRequestCallBack());
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}

			// Redraws the rows so the new state shows.
			update();
		}
	}

}
