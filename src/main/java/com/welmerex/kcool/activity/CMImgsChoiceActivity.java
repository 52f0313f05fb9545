/*
 * Lets the user pick images from local image folders: a folder list and a checkbox grid of the
 * chosen folder's images, fed by CMImgsChoiceAdapter. Folders come from Util, and any folder named
 * in PRIOR_FILES is moved to the front. Each checkbox change arrives through onItemClickClass,
 * which updates filelist and the count on the right button. Confirming, or a send result from the
 * preview activity, fills the static lists exposed by getmImageFiles and getmImages and then
 * finishes, so the caller reads the choice after this activity returns. onCreate clears both lists
 * first.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FileTraversal;
import com.welmerex.kcool.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CMImgsChoiceActivity extends MyBaseActivity2 {
	
	ListView mListView;  //显示所有图片的数量，文件夹名称。
	GridView imgGridView; //一个文件夹里面所有图片的显示
	/**
	 * Maps each selected path to its position in the folder that was shown when it was checked.
	 * Insertion order is kept, so the confirmed output follows the order of checking, and paths
	 * from several folders can coexist.
	 */
	LinkedHashMap<String, Integer> filelist;
	ArrayList<Bitmap> bitmaps;
	TextView mFileChoice;
	FileTraversal fileTraversal;
	CMImgsChoiceAdapter imgsAdapter;
	CMImgsChoiceFileListAdapter listAdapter;
	List<HashMap<String, String>> listdata;
	List<FileTraversal> locallist;
	Util util;
	int index = 0;
	/**
	 * Static so the caller can read the result after this activity finishes. Each entry maps one
	 * selected path to its thumbnail, or to null when none is at hand.
	 */
	private static List<HashMap<String,Bitmap>> mImageFiles = new ArrayList<HashMap<String,Bitmap>>();
	private static ArrayList<FileInfo> images = new ArrayList<FileInfo>();
	private int mPicsSize;
	
	/**
	 * Folder names compared case-insensitively in onCreate; matching folders are listed first.
	 */
	public static final String[] PRIOR_FILES = { "Kcool", "Screenshots" };
	/**
	 * Compared against the resultCode, not the request code, that the preview activity returns to
	 * onActivityResult.
	 */
	public static final int SEND_SELECT_IMAGES_CODE = 200;
	public static final int SHOW_IMAGES_CODE = 300;
	public static final int UPDTE_SELECT_IMAGES_CODE = 100;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.imgs_choices_photogrally);
	    imgGridView = (GridView) findViewById(R.id.gridView1);
	    mListView = (ListView)findViewById(R.id.listView1);
	    mFileChoice = (TextView) findViewById(R.id.file_choice);
	    
	    // Back returns RESULT_OK with no data and does not fill the static lists.
	    backClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				CMImgsChoiceActivity.this.finish();
			}
		});
		setTitle("");
		setRightText("确定(0)");
		
		setbtnOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (filelist != null) {
					String[] files = new String[filelist.size()];
					Bitmap[] bitmaps = imgsAdapter.getBitmaps();
					List<HashMap<String,Bitmap>> list = new ArrayList<HashMap<String,Bitmap>>();
					int i = 0;
					Iterator<Map.Entry<String, Integer>> iter = filelist.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Integer> entry = iter.next();
						files[i] = entry.getKey();
						HashMap<String,Bitmap> map = new HashMap<String,Bitmap>();
						// pos is the index within whichever folder was shown when the path was
						// checked, not necessarily the folder shown now.
						int pos = entry.getValue();
						// The bitmap is taken only when pos still points to the same path in the
						// folder now shown. For example, a file checked at position 3 of one
						// folder gets null rather than another file's image after the user
						// switches to a folder whose position 3 holds a different file.
						boolean inShownFolder = bitmaps != null && pos < bitmaps.length
								&& fileTraversal.filecontent != null && pos < fileTraversal.filecontent.size()
								&& entry.getKey().equals(fileTraversal.filecontent.get(pos));
						map.put(entry.getKey(), inShownFolder ? bitmaps[pos] : null);
						list.add(map);
						FileInfo fileInfo = new FileInfo();
						fileInfo.mFilePath = entry.getKey();
						images.add(fileInfo);
						i++;
					}
					// Replaces the static list as a whole, whereas images keeps growing from the
					// clear done in onCreate.
					mImageFiles = list;
				}
				setResult(RESULT_OK, intent);
				CMImgsChoiceActivity.this.finish();
			}
		});
		
		long otherTime = System.currentTimeMillis();
		Log.d("tester", "time="+otherTime);
	    util = new Util(CMImgsChoiceActivity.this);
	    locallist = util.LocalImgFileList();
		String name = util.getParentName(locallist);
		Log.d("tester", "-------name="+name);
		// Move the prioritized folders to the front of the list
		List<FileTraversal> tempList = new ArrayList<FileTraversal>();
		Iterator<FileTraversal> fileIterators = locallist.iterator();
		while(fileIterators.hasNext()) {
			FileTraversal tempFile = fileIterators.next();
			for (String fileName : PRIOR_FILES) {
				if (tempFile.filename.equalsIgnoreCase(fileName)) {
					tempList.add(tempFile);
					fileIterators.remove();
				}
			}
		}
		
		// Prioritized folders keep their original relative order, not the order of PRIOR_FILES:
		// [Camera, Screenshots, Kcool] becomes [Screenshots, Kcool, Camera].
		tempList.addAll(locallist);
		locallist = tempList;
		listdata = new ArrayList<HashMap<String, String>>();
		if (locallist != null) {
			for (int i=0;i<locallist.size();i++) {
				// The folder whose name matches getParentName's result becomes the folder shown
				// first; if several match, the last one wins.
				if (locallist.get(i).filename.equalsIgnoreCase(name))fileTraversal = locallist.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("filecount", "("+locallist.get(i).filecontent.size()+")");
				// The first file of each folder serves as the thumbnail path for its list row.
				map.put("imgpath", (locallist.get(i).filecontent.get(0)) == null ? null :locallist.get(i).filecontent.get(0));
				map.put("filename", locallist.get(i).filename);
				listdata.add(map);
			}
		}
		
		Log.d("tester", "sssssss time="+(System.currentTimeMillis()-otherTime));
		listAdapter = new CMImgsChoiceFileListAdapter(CMImgsChoiceActivity.this, listdata);
		mListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes locallist directly because listdata was built in the same order.
				udpateImage(locallist.get(position));
				// Hides the folder list once a folder is picked; tapping mFileChoice toggles it
				// back.
				findViewById(R.id.choice_layout).setVisibility(View.GONE);
			}
		});
		
		// These lists are static and outlive the activity, so a new picking session starts by
		// discarding the previous result.
		if (mImageFiles != null) {
			mImageFiles.clear();
		}
		
		if (images != null) {
			images.clear();
		}
		
		mFileChoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (findViewById(R.id.choice_layout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.choice_layout).setVisibility(View.GONE);
				}else{
					findViewById(R.id.choice_layout).setVisibility(View.VISIBLE);
				}
			}
		});
		
		// No folder matched the parent name, so the grid starts with an empty traversal; if its
		// content list is null, the adapter's setData substitutes an empty one.
		if (fileTraversal == null) {
			fileTraversal = new FileTraversal();
		}
		mFileChoice.setText(fileTraversal.filename);
		imgsAdapter = new CMImgsChoiceAdapter(CMImgsChoiceActivity.this, fileTraversal.filecontent, onItemClickClass,R.layout.imgs_choices_item);
		imgGridView.setAdapter(imgsAdapter);
		// Created after the grid adapter, before any checkbox can fire onItemClickClass.
		filelist = new LinkedHashMap<String, Integer>();
	}
	
	/**
	 * Switches the grid to another folder without clearing filelist, so selections made in other
	 * folders remain and count toward the total.
	 */
	private void udpateImage(FileTraversal mFileTraversal) {
		fileTraversal = mFileTraversal;
		mFileChoice.setText(mFileTraversal.filename);
		imgsAdapter.setData(mFileTraversal.filecontent);
		
	}
	
	
	
	CMImgsChoiceAdapter.OnItemClickClass onItemClickClass = new CMImgsChoiceAdapter.OnItemClickClass() {
		
		@Override
		public void OnItemClick(int Position, boolean isChecked) {
			// Position indexes the folder shown now, which is why filelist records it for the
			// bitmap lookup at confirm time.
			String filapath = fileTraversal.filecontent.get(Position);
			if (isChecked) {
				filelist.put(filapath, Position);
			}else {
				filelist.remove(filapath);
			}
			imgsAdapter.notifyDataSetChanged();
			setRightText("确定("+filelist.size()+")");
		}
	};
	
	class ImgOnclick implements View.OnClickListener {

		    String filepath;
		    CheckBox checkBox;
			public ImgOnclick(String str,CheckBox checkBox) {			
				this.filepath = str;
				this.checkBox = checkBox;
			} 
			
			@Override
			public void onClick(View v) {
				// Unchecking may also fire the checkbox's own listener; the remove that follows
				// then finds nothing left to remove.
				checkBox.setChecked(false);
				filelist.remove(filepath);
				setRightText("确定("+filelist.size()+")");
			}	
		
	}

	/**
	 * Filled by the confirm button or by a send result in onActivityResult, and cleared by the
	 * next onCreate.
	 */
	public static List<HashMap<String,Bitmap>> getmImageFiles() {
		return mImageFiles;
	}

	public static ArrayList<FileInfo> getmImages() {
		return images;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode; the request code 100 used when the adapter launches the preview
		// is not checked.
		if (data != null) {
			ArrayList<FileInfo> files = (ArrayList<FileInfo>) data.getSerializableExtra("fileinfo");
			if (files != null) {
				if (resultCode == UPDTE_SELECT_IMAGES_CODE) {
					// Copies the preview's check state for each path into the grid.
					imgsAdapter.updateAll(files);	
				}else if (resultCode == SEND_SELECT_IMAGES_CODE) {
					// Rebuilds images from only the files checked in the preview and appends a
					// path-to-null entry to mImageFiles for each one, then finishes as the confirm
					// button does.
					images.clear();
					for (FileInfo fileInfo : files) {
						if (fileInfo.isChecked) {
							images.add(fileInfo);
							HashMap<String,Bitmap> map = new HashMap<String,Bitmap>();
							map.put(fileInfo.mFilePath, null);
							mImageFiles.add(map);
						}
					}
					setResult(RESULT_OK, new Intent());
					finish();
				}
				
			}
		}
	}

}
