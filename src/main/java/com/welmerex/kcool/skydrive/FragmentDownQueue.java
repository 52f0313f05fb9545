/*
 * Fragment showing a transfer queue in a list backed by UploadDownAdapter. onCreateView inflates
 * the layout into baseView, and initView later looks its widgets up there, so the view must exist
 * before onActivityCreated runs. testData fills the list with ten generated PDF entries, and the
 * first one is flagged as a section header.
 */
package com.welmerex.kcool.skydrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDownQueue extends Fragment{
	
	private ListView list_view;
	private TextView remind_tv;
	private UploadDownAdapter adapter;
	private List<SkyDriveFile> downLoadList = new ArrayList<SkyDriveFile>();
	private List<SkyDriveFile> uploadList = new ArrayList<SkyDriveFile>();
	private View baseView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.down_queue_fragment, null);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		list_view = (ListView)baseView.findViewById(R.id.list_view);
		remind_tv = (TextView)baseView.findViewById(R.id.remind_tv);
		
		initData();
	}
	
	private void initData(){
		adapter = new UploadDownAdapter(getActivity());
		list_view.setAdapter(adapter);
		
		testData();
	}
	
	private void testData(){
		// Entries are named with indexes 0 to 9, marked as not downloaded and given operation
		// state 1.
		for (int i = 0; i < 10; i++) {
			SkyDriveFile info = new SkyDriveFile();
			info.setName("文件"+i);
			info.setFileExt("pdf");
			info.setDownload(false);
			info.setOperationState(1);
			downLoadList.add(info);
		}
		
		// Only the first item carries the header flag and text; the loop above ensures the list is
		// not empty at this point.
		downLoadList.get(0).setHeader(true);
		downLoadList.get(0).setHeaderStr("正在下载");
		
		adapter.updates(downLoadList);
	}
}
