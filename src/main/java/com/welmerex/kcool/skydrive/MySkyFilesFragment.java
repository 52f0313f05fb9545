/*
 * Fragment listing cloud files in a CTRefreshListView through SkyFileAdapter, with a create button
 * and a search bar. The "IS_SEARCH_MODE" argument picks one of two modes. Normal mode fills the
 * adapter with a directory tree built in testData. Search mode hides the list, shows the inline
 * search field and opens the keyboard. The host passes screen coordinates through
 * setLocationRelative and setLocationDst, which store them and pass them on to the adapter; both
 * do nothing in search mode.
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class MySkyFilesFragment extends Fragment{

	private LinearLayout jump_search_layout,serch_ll;
	private ClearEditText knosearchkey_edit;
	private CTRefreshListView listview;
	private SkyFileAdapter adapter;
	private ImageView crate_files;
	private CreateFileDialog dialog;
	private SkyFileInfo rootFile;
	private View baseView;
	private TextView searchhint;
	private TextView remind_tv;
	private boolean isSearchMode;//true 为搜索模式
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.my_files_sky, null);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With no arguments the fragment uses normal mode.
		if(getArguments() != null)
			isSearchMode = getArguments().getBoolean("IS_SEARCH_MODE", false);
		else 
			isSearchMode = false;
		
		initView();
	}
	
	private void initView(){
		listview = (CTRefreshListView)baseView.findViewById(R.id.listview);
		crate_files = (ImageView)baseView.findViewById(R.id.crate_files);
		remind_tv = (TextView)baseView.findViewById(R.id.remind_tv);
		
		jump_search_layout = (LinearLayout)baseView.findViewById(R.id.jump_search_layout);
		serch_ll = (LinearLayout)baseView.findViewById(R.id.serch_ll);
		knosearchkey_edit = (ClearEditText)baseView.findViewById(R.id.knosearchkey_edit);
		searchhint = (TextView)baseView.findViewById(R.id.searchhint);
		
		// Pull-to-refresh is turned off at both the top and the bottom.
		listview.setHeaderRefreshEnable(false);
		listview.setFooterRefreshEnable(false);
		
		adapter = new SkyFileAdapter(getActivity());
		listview.setAdapter(adapter);
		 
		crate_files.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createFiles();
			}
		});
		jump_search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In normal mode the search bar opens a separate SkySearchActivity and does not
				// filter this list.
				Intent intent = new Intent(getActivity(),SkySearchActivity.class);
				startActivity(intent);
			}
		});
		searchhint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtil.hideSoftInputFromWindow(getActivity(), knosearchkey_edit);
			}
		});
		
		// The mode is set here once per activity creation, and this class only ever calls
		// searchMode with true.
		if(isSearchMode){
			searchMode(true);
			ActivityUtil.requestInput(getActivity(), knosearchkey_edit);
		}else{
			testData();
		}
		
	}
	
	/**
	 * Whatever the flag, the tap-to-search bar is hidden and the inline search row is shown; the
	 * flag only switches between the list and the reminder text.
	 */
	private void searchMode(boolean flag){
		if(flag){
			listview.setVisibility(View.GONE);
			remind_tv.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			remind_tv.setVisibility(View.GONE);
		}
		jump_search_layout.setVisibility(View.GONE);
		serch_ll.setVisibility(View.VISIBLE);
	}
	
	private void createFiles(){
		// A new dialog is built on every tap and replaces the earlier reference.
		dialog = new CreateFileDialog(getActivity());
		dialog.setOnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapter.getCurrentInfo()==null)return;
			}
		});
		dialog.show();
	}
	
	private void testData() {
		SkyFileInfo info = new SkyFileInfo();
		info.setDate("2017-06-05 18:16");
		info.setName("我的应用数据");
		info.setDirectory(true);

		SkyFileInfo info2 = new SkyFileInfo();
		info2.setDate("2017-06-05 18:16");
		info2.setName("我的应用数据2");
		info2.setDirectory(true);

		List<SkyFileInfo> list = new ArrayList<SkyFileInfo>();
		// Ten PDF entries named by index, plus the folder added after the loop, give eleven
		// children.
		for (int i = 0; i < 10; i++) {
			SkyFileInfo mInfo = new SkyFileInfo();
			mInfo.setDate("2017-06-05 18:16");
			mInfo.setName("文档"+i+".pdf");
			mInfo.setFileExt("pdf");
			mInfo.setDirectory(false);
			list.add(mInfo);
		}
		
		SkyFileInfo info3 = new SkyFileInfo();
		info3.setDate("2017-06-05 18:16");
		info3.setName("我的应用数据3");
		info3.setDirectory(true);
		list.add(info3);
		
		// Both top-level folders share the same child list object, so a change made through one
		// also shows in the other.
		info.setChilds(list);
		info2.setChilds(list);

		List<SkyFileInfo> datas = new ArrayList<SkyFileInfo>();
		datas.add(info);
		datas.add(info2);

		// rootFile is an unnamed directory whose children are the two folders, and the adapter
		// receives this root rather than a flat list.
		rootFile = new SkyFileInfo();
		rootFile.setDirectory(true);

		rootFile.setChilds(datas);
		
		adapter.update(rootFile);
	}
	
	/**
	 * Keeps a copy of the host's coordinates; the adapter, however, gets the caller's own array.
	 */
	private int[] locationRelative = new int[2];
	
	
	public void setLocationRelative(int[] locationRelative) {
		// The incoming array must hold at least two ints.
		if(isSearchMode)return;
		
		this.locationRelative[0] = locationRelative[0];
		this.locationRelative[1] = locationRelative[1];
		
		// Before onActivityCreated the adapter is still null, so the values are only stored; this
		// class does not push them to the adapter later.
		if(adapter != null){
			adapter.setLocationRelative(locationRelative);
			LinearLayout main_view = (LinearLayout)baseView.findViewById(R.id.main_view);
			adapter.setParentView(main_view);
		}
		
	}
	
	/**
	 * The same array is reused on every call and passed to the adapter each time.
	 */
	private int[] locationDst =new int[2];
	
	public void setLocationDst(int w, int h) {
		if(isSearchMode)return;
		
		locationDst[0] = w;
		locationDst[1] = h;
		
		if(adapter != null){
			adapter.setLocationDst(locationDst);
		}
	}
}
