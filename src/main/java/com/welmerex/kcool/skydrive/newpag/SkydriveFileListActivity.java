/*
 * Lists cloud-drive files for one of four categories read from the TYPE extra, and in a second
 * mode searches inside one folder. User actions call requestFileList, which picks a request by
 * type and runs it on an HttpThread. The reply comes back through mHandler, which passes the list
 * to setRstData to store it under the adapter's current folder, then to checkListNull to choose
 * between the list and the no-data text. Folder taps drill down through the same path, and the
 * search bar opens a new instance of this activity in search mode for the current folder.
 */
package com.welmerex.kcool.skydrive.newpag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.eventnew.ReqFindMyFile;
import com.welmerex.kcool.http.eventnew.ReqFindMyShare;
import com.welmerex.kcool.http.eventnew.ReqFindShareWithMyFile;
import com.welmerex.kcool.http.eventnew.RspFindMyFile;
import com.welmerex.kcool.http.eventnew.RspFindMyShare;
import com.welmerex.kcool.http.eventnew.RspFindShareWithMyFile;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.skydrive.SkyDriveFile;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.ClearEditText;

import java.util.List;
import com.welmerex.kcool.http.event.ReqKCoolEvent;

public class SkydriveFileListActivity extends MyBaseActivity2 {
	
	/**
	 * Values of the MODE extra: routine mode loads the root listing on start, while search mode
	 * waits for a query.
	 */
	public static final int MODE_ROUTINE = 0;
	public static final int MODE_SEARCH = 1;
	
	private ListView listview;  
	private SkyFileListAdapter adapter;
	private SkyDriveFile rootFile;
	private TextView not_data_txt;
	private TextView searchHint;
	private ClearEditText kcool_layout_knosearchKey;
	private LinearLayout search_layout;
	private RelativeLayout kcool_layout_rl;
	
	private int type;
	/**
	 * Query of the request in flight; setRstData treats a non-empty value as a search result and
	 * clears it after use.
	 */
	private String search = "";
	private int MODE = MODE_ROUTINE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skydrive_file_list_activity);
		init();
	}

	private void init() {
		// MODE defaults to routine, so callers such as the main screen need not send it.
		MODE = getIntent().getIntExtra("MODE", MODE_ROUTINE);
        String title = getIntent().getStringExtra("TITLE");
		setLeftBtnText(title);
		setIsbtFunVisibility(View.INVISIBLE);
		
		listview = (ListView)findViewById(R.id.listview);
		not_data_txt = (TextView)findViewById(R.id.not_data_txt);
		searchHint = (TextView)findViewById(R.id.searchHint);
		kcool_layout_knosearchKey = (ClearEditText)findViewById(R.id.kcool_layout_knosearchKey);
		
		search_layout = (LinearLayout)findViewById(R.id.search_layout);
		kcool_layout_rl = (RelativeLayout)findViewById(R.id.kcool_layout_rl);
		
		adapter = new SkyFileListAdapter(SkydriveFileListActivity.this);
		listview.setAdapter(adapter);
		
		// The empty-id root must be bound before any request, because every response is stored
		// under the adapter's current folder.
		initData();
		
		adapter.setFolderListener(new SkyFileListAdapter.IFolderClicked() {
			@Override
			public void onFolderClicked(SkyDriveFile info) {
				requestFileList(info.getFileId(),"");
			}
		});
		searchHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search = kcool_layout_knosearchKey.getText().toString();
				requestFileList(adapter.getCurrentInfo().getFileId(), search);
				
                // Hiding the keyboard is posted 100 ms later through mHandler, which already
                // exists because it is a field initializer that runs before onCreate.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                    	ActivityUtil.hideSoftInputFromWindow(searchHint.getContext(), kcool_layout_knosearchKey);
                    }
                },100);
			}
		});
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen receives only the current folder's id, wrapped in a fresh
				// file, plus this screen's TYPE, so the search runs in the folder being viewed.
				Intent intent = new Intent(v.getContext(),SkydriveFileListActivity.class);
				SkyDriveFile info = new SkyDriveFile();
				info.setFileId(adapter.getCurrentInfo().getFileId());
				intent.putExtra("INFO", info);
				intent.putExtra("TYPE", getIntent().getIntExtra("TYPE",0));
				intent.putExtra("MODE", MODE_SEARCH);
				startActivity(intent);
			}
		});
		
		if(MODE == MODE_ROUTINE){
			search_layout.setVisibility(View.VISIBLE);
			kcool_layout_rl.setVisibility(View.GONE);
			requestFileList("", "");
		}else{
			setLeftBtnText("搜索文件");
			search_layout.setVisibility(View.GONE);
			kcool_layout_rl.setVisibility(View.VISIBLE);
			SkyDriveFile info = (SkyDriveFile) getIntent().getSerializableExtra("INFO");
			adapter.bindFile(info);
			not_data_txt.setText("没有与搜索条件匹配的项");
		}
	}
	
	/**
	 * Types 0 and 1 both call findMyFile, differing only in the folder-type string, and both use
	 * fileID. Types 2 and 3 send only the name, so folder taps there do not narrow the query. Any
	 * other type sends nothing.
	 */
	public void requestFileList(String fileID,String name){
		type = getIntent().getIntExtra("TYPE",0);
		if(type==0){
			findMyFile("0",fileID,name,"");
		}else if(type==1){
			findMyFile("1",fileID,name,"");
		}else if(type==2){
			findMyShare(name);
		}else if(type==3){
			findShareWithMyFile(name);
		}
	}
	
	private void initData(){
		rootFile = new SkyDriveFile();
		rootFile.setDirectory(true);
		rootFile.setFileId("");
		adapter.bindFile(rootFile);
	}
	
	/**
	 * Each find method shows a toast and returns when offline, before the loading dialog opens;
	 * otherwise the dialog stays up until mHandler receives the reply.
	 */
	private void findMyFile(String folderType,String folderIdStr,String annexName,String authCode) {
		if (!ActivityUtil.isNetworkAvailable(SkydriveFileListActivity.this)) {
			Toast.makeText(SkydriveFileListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			return;
		}
		showLoadingDialog();
		ReqFindMyFile req = new ReqFindMyFile(folderType, folderIdStr, annexName, authCode);
		HttpThread thread = new HttpThread(mHandler, req, SkydriveFileListActivity.this);
		thread.start();
	}
	
	private void findMyShare(String name){
		if (!ActivityUtil.isNetworkAvailable(SkydriveFileListActivity.this)) {
			Toast.makeText(SkydriveFileListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			return;
		}
		showLoadingDialog();
		ReqFindMyShare req = new ReqFindMyShare(name);
		HttpThread thread = new HttpThread(mHandler, req, SkydriveFileListActivity.this);
		thread.start();
	}
	
	private void findShareWithMyFile(String name){
		if (!ActivityUtil.isNetworkAvailable(SkydriveFileListActivity.this)) {
			Toast.makeText(SkydriveFileListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			return;
		}
		showLoadingDialog();
		ReqFindShareWithMyFile req = new ReqFindShareWithMyFile(name);
		HttpThread thread = new HttpThread(mHandler, req, SkydriveFileListActivity.this);
		thread.start();
	}

	/**
	 * Created on the activity's thread, so its view updates run there. msg.what selects the
	 * response class that msg.obj is cast to; an unmatched code only closes the dialog.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			dissLoadingDialog();
			if (msg.what == ReqKCoolEvent.REQ_FINDMYFILE) {
				RspFindMyFile rsp = (RspFindMyFile)msg.obj;
				if(rsp.isRstCode()){
					setRstData(rsp.getList());
					checkListNull(rsp.getList());
				}else{
					Toast.makeText(SkydriveFileListActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == ReqKCoolEvent.REQ_FINDMYSHARE){
				RspFindMyShare rsp = (RspFindMyShare)msg.obj;
				if(rsp.isRstCode()){
					setRstData(rsp.getList());
					checkListNull(rsp.getList());
				}else{
					Toast.makeText(SkydriveFileListActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == ReqKCoolEvent.REQ_FINDSHAREWITHMYFILE){
				RspFindShareWithMyFile rsp = (RspFindShareWithMyFile)msg.obj;
				if(rsp.isRstCode()){
					setRstData(rsp.getList());
					checkListNull(rsp.getList());
				}else{
					Toast.makeText(SkydriveFileListActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * With no query, the children replace the current folder's list and the adapter redraws. For a
	 * search, the adapter first saves its data and is then updated with the result list, and
	 * search is reset so that later loads take the plain path.
	 */
	private void setRstData(List<SkyDriveFile> list) {
		if(TextUtils.isEmpty(search)){
			adapter.getCurrentInfo().setChilds(list);
			adapter.update();
		}else{
			adapter.saveOriginalData();
			adapter.getCurrentInfo().setChilds(list);
			adapter.update(list);
			search = "";
		}
	}
	
	/**
	 * Search mode with an empty result shows the no-data text, and any non-empty list shows the
	 * list. An empty list shows the text only at the root (compared by identity) or while search
	 * is non-empty. For example, an empty subfolder in routine mode keeps the empty list visible.
	 */
	private void checkListNull(List<SkyDriveFile> list){
		if(MODE==MODE_SEARCH && ListUtil.isEmpty(list)){
			isShowNotMsg(true);
		}else if(!ListUtil.isEmpty(list)){
			isShowNotMsg(false);
		}else{
			if(adapter.getCurrentInfo() == rootFile || !TextUtils.isEmpty(search)){
				isShowNotMsg(true);
			}else{
				isShowNotMsg(false);
			}
		}
	}
	
	private void isShowNotMsg(boolean flag){
		if(flag){
			not_data_txt.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}else{
			not_data_txt.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	
}
