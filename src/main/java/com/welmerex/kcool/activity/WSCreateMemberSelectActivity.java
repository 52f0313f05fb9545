/*
 * Lets the user pick a set of users, as space admins or as members depending on the isAdmins
 * extra, by searching, paging through results and tapping rows, then returns the picks to the
 * caller as comma-joined ids and names. selectedCheckBoxMap is the single record of the selection,
 * seeded from the incoming extras, and each change to it goes through showSelectedUsers, which
 * rebuilds selectedCheckBoxList for the chip grid and redraws both lists. Searches and refreshes
 * start an HttpThread whose reply arrives in mHandler, which fills mList, restores check marks
 * from the map and advances pageNum.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.RspSendAddFriendApplyEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One screen holds a search bar, a grid of chips for the current selection and a paged,
 * refreshable list of candidate users whose rows toggle selection.
 */
@SuppressLint("HandlerLeak")
public class WSCreateMemberSelectActivity extends MyBaseActivity2{
	
	
	/**
	 * Used for inflating rows, starting activities, showing the loading dialog and creating
	 * HttpThread.
	 */
	private Context mContext = this;
	private CTRefreshListView mListView;  
	private List<MemberInfo> mList;
	/**
	 * Next page to request. Search and header refresh reset it to 1, and it goes up only after a
	 * valid reply, so a footer refresh asks for the page after the last loaded one.
	 */
	private int pageNum = 1;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * The ids and names strings hold comma-separated lists that are matched by index, so the nth
	 * name belongs to the nth id.
	 */
	private String adminIds;
	private String adminNames;
	private String memberIds;
	private String memberNames;
	private boolean isAdmins;
	
	private EditText mEditText;//搜索栏
	private Button mButton;
	private GridView mGridView;
	private TextView mSelectedUsersTag;
	private AlertDialog mLoadingDialog;
	
	/**
	 * Null until showSelectedUsers first runs. Feeds both the chip grid and the result built on
	 * confirm.
	 */
	ArrayList<MemberInfo> selectedCheckBoxList;//当前CheckBox所关联的用户
	/**
	 * Caches each inflated row view by list position instead of relying on convertView. It is
	 * replaced with a new map on each new search, so old rows are not reused for new results.
	 */
	HashMap<Integer, View> checkBoxMap = new HashMap<Integer, View>();
	int position = 0;
	private int positionTag = -1000;
	/**
	 * Accumulate the result strings on confirm. They are not cleared between clicks.
	 */
	StringBuffer sb = new StringBuffer();
	StringBuffer sbName = new StringBuffer();
	/**
	 * Maps user id to name. Insertion order keeps the chips in the order they were picked, and a
	 * repeated id keeps its first position.
	 */
	LinkedHashMap<String,String> selectedCheckBoxMap = new LinkedHashMap<String,String>();
	Intent cIntent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_adminormemberselect);// 页面布局
		Intent intent = getIntent();
		// Decides both the title and which pair of id and name extras seeds the selection.
		isAdmins = intent.getBooleanExtra("isAdmins", false);
		this.adminIds = intent.getStringExtra("adminIds");
		this.memberIds = intent.getStringExtra("memberIds");
		this.adminNames = intent.getStringExtra("adminNames");
		this.memberNames = intent.getStringExtra("memberNames");
		
		setIsbtFunVisibility(View.GONE);
		if(isAdmins){
			this.setLeftBtnText("选择空间管理员");
		}else{
			this.setLeftBtnText("选择空间成员");
		}
		
		this.setImageViewSrc(R.drawable.selectuser_ok);
		this.setIsIvFunVisibility(View.VISIBLE);
		this.setIvFunClick(new View.OnClickListener() {
			public void onClick(View v) {
				// With two picks whose ids are a and b, sb becomes "a,b," and the trailing comma
				// is cut to give "a,b". With no picks, both extras are empty strings.
				if (selectedCheckBoxList != null && selectedCheckBoxList.size() > 0) {
					for (int i = 0; i < selectedCheckBoxList.size(); i++) {
						sb.append(selectedCheckBoxList.get(i).mUserID + ",");
						sbName.append(selectedCheckBoxList.get(i).mUserName + ",");
					}
					// The size check above ensures at least one entry was appended, so length
					// minus one is never negative here.
					sb = sb.delete(sb.length() - 1, sb.length());
					sbName = sbName.delete(sbName.length() - 1,sbName.length());
				}
				cIntent = new Intent();
				cIntent.putExtra("userIds", sb == null ? "" : sb.toString());
				cIntent.putExtra("userNames", sbName == null ? "" : sbName.toString());
				setResult(RESULT_OK, cIntent);
				finish();
			}
		});
		
		mEditText = (EditText) findViewById(R.id.kcool_edittext_search);
		mButton = (Button) findViewById(R.id.kcool_button_search);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Kept in a field so that later pages and header refreshes repeat the same search.
				// An empty query does nothing.
				keyWord = mEditText.getText().toString();
				if (keyWord.length() != 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);  //强制隐藏键盘  
					if (mLoadingDialog != null){
						mLoadingDialog.show();
					}
					else{
						mLoadingDialog = WMActivity.ShowDialog(mContext);
					}
					// A new search starts at page 1 and drops cached row views because positions
					// now refer to different users.
					pageNum = 1;
					checkBoxMap = new HashMap<Integer, View>();
					initData(pageNum + "");
				}
			}
		});
		/**
		 * 已选择成员展示
		 */
		mSelectedUsersTag = (TextView) findViewById(R.id.kcool_selected_users_tag);
		mGridView = (GridView) findViewById(R.id.kcool_selected_users_list);
		mGridView.setAdapter(MyAdapter);
		// Seeding requires adminNames to be present and to list at least as many entries as
		// adminIds, in the same order.
		if (adminIds != null && !adminIds.trim().equals("") && isAdmins) {
			String[] adminIds_array = adminIds.split(",");
			String[] adminNames_array = adminNames.split(",");
			selectedCheckBoxMap.clear();
			for (int i = 0; i < adminIds_array.length; i++) {
				selectedCheckBoxMap.put(adminIds_array[i], adminNames_array[i]);
			}
			showSelectedUsers();
		}
		
		if (memberIds != null && !memberIds.trim().equals("") && !isAdmins) {
			String[] memberIds_array = memberIds.split(",");
			String[] memberNames_array = memberNames.split(",");
			selectedCheckBoxMap.clear();
			for (int i = 0; i < memberIds_array.length; i++) {
				selectedCheckBoxMap.put(memberIds_array[i], memberNames_array[i]);
			}
			showSelectedUsers();
		}
		
		/**
		 * 可选择列表
		 */
		mListView = (CTRefreshListView) findViewById(R.id.mlist);// 获得ListView实例.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The offset of one accounts for the header row that the list places ahead of the
				// adapter's items.
				MemberInfo info = mList.get(position - 1);
				Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
				intent.putExtra("friendId", info.mUserID);
				startActivity(intent);
			}
		});

		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		
		mList = new ArrayList<MemberInfo>();
		mListView.setAdapter(friendAdapter);
	}

	/**
	 * Reloads from page 1 with the current keyWord. The handler then replaces mList instead of
	 * appending to it.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			pageNum = 1;
			initData(pageNum + "");
		}
	};
	
	/**
	 * Asks for pageNum as it stands, which already points past the last page loaded.
	 */
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {
			initData(pageNum + "");
		}
	};
	
	private String keyWord = "";
	
	//请求数据
	private void initData(String pageNum) {
		ReqGetUserListForAddFriendsEvent mEvent = new ReqGetUserListForAddFriendsEvent(keyWord, "", pageNum);
		// The request runs off the UI thread, and its response comes back as a Message to
		// mHandler.
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
	}
	
	private BaseAdapter friendAdapter = new BaseAdapter() {
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// The cached view for this exact position is used, so each position keeps its own view
			// and the cache grows with each distinct position shown.
			position = index;
			convertView = checkBoxMap.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_adminormemberselect_item, null);
				holder = new ViewHolder(convertView);
				checkBoxMap.put(position, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MemberInfo info = mList.get(index);
			// The check state is set on every bind from the model flag, not from the view, so row
			// views never carry a stale state.
			holder.mCheckBox.setChecked(info.mIsCheckdAbled);
			holder.mTitleTextView.setText(info.mUserName);
			holder.mContentTextView.setText(info.mOrgName);
			ActivityUtil.setImageByUrl(holder.mItemImageView, info.mUserFace);
			//查看好友
			holder.mItemImageView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.mUserID);
					startActivity(intent);
				}
			});
			
			// A tap anywhere on the row flips the model flag and adds the user to the selection
			// map or removes them, then rebuilds the chips.
			holder.mLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					info.mIsCheckdAbled = !info.mIsCheckdAbled;
					if (info.mIsCheckdAbled) {
						selectedCheckBoxMap.put(info.mUserID,info.mUserName);
					} else {
						selectedCheckBoxMap.remove(info.mUserID);
					}
					showSelectedUsers();
					friendAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public Object getItem(int index) {
			return mList.get(index);
		}
		@Override
		public int getCount() {
			return mList.size();
		}
	};
	 /**
	  * Caches the child views of a row so that rebinding skips findViewById.
	  */
	 private class ViewHolder {
	        public ImageView mItemImageView;
	        public TextView mTitleTextView;
	        public TextView mContentTextView;
	        public CheckBox mCheckBox;
	        public LinearLayout mLayout;

	        public ViewHolder(View view) {
	            mCheckBox = (CheckBox) view.findViewById(R.id.kcool_adapter_time_text);
	            mItemImageView = (ImageView) view.findViewById(R.id.kcool_adapter_item_image);
	            mTitleTextView = (TextView) view.findViewById(R.id.kcool_adapter_title_text);
	            mContentTextView = (TextView) view.findViewById(R.id.kcool_adapter_content_text);
	            mLayout = (LinearLayout) view.findViewById(R.id.kcool_adapter_time_text_layout);
	        }
	 }
	
	/**
	 * Created on the activity's main thread, so replies from HttpThread are handled where views
	 * may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetUserListForAddFriendsEvent) {
					RspGetUserListForAddFriendsEvent rsp = (RspGetUserListForAddFriendsEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<MemberInfo> list = rsp.getAllMemberInfos();
						// Page 1 replaces the list, and a null result there empties it and shows a
						// toast. Later pages append, and a null later page leaves the list
						// unchanged.
						if (pageNum == 1) {
							if (list == null) {
								mList = new ArrayList<MemberInfo>();
								Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_SHORT).show();
							} else {
								mList = list;
							}
						} else {
							if (list != null){
								mList.addAll(list);
							}
						}
						
						// Marks each loaded user whose id maps to a non-blank name in the
						// selection, so picks survive new searches and paging.
						if(mList != null && mList.size() > 0){
							for(int i = 0; i < mList.size(); i++){
								if(selectedCheckBoxMap != null && selectedCheckBoxMap.size() > 0 && selectedCheckBoxMap.get(mList.get(i).mUserID) != null && !selectedCheckBoxMap.get(mList.get(i).mUserID).trim().equals("")){
									mList.get(i).mIsCheckdAbled = true;
								}
							}
						}

						sf.format(Calendar.getInstance().getTime());
						mListView.onHeaderRefreshComplete();
						friendAdapter.notifyDataSetChanged();
						// Example: the first search loads page 1 and sets pageNum to 2, so the
						// next footer refresh requests "2".
						pageNum++;
					} else {
						mListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				// Both refresh indicators are ended whatever the outcome, so the list never stays
				// in a loading state.
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
				break;
			// Only redraws the list, so rows bind again once this response has arrived.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						friendAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ReqKCoolEvent.REQ_sendAddFriendApply_EVENT:
	    		if (msg.obj != null && msg.obj instanceof  RspSendAddFriendApplyEvent) {
	    			RspSendAddFriendApplyEvent rsp = (RspSendAddFriendApplyEvent) msg.obj;
	    			// On success the list is reloaded from page 1.
	    			if(rsp != null && rsp.getReturnCode().equals("success") ) {
	    				Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
	    				mHeaderRefreshListener.OnHeaderRefresh();
	    			} else {
	    				Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
	    			}
	    		}
			}
			// Runs after every message, including unmatched types. hide() keeps the dialog so the
			// search button can show it again.
			if (mLoadingDialog != null){
				mLoadingDialog.hide();
			}
		}
	};
	
	/**
	 * Backs the chip grid from selectedCheckBoxList. The count is zero while that list is null.
	 */
	private BaseAdapter MyAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return selectedCheckBoxList == null ? 0 : selectedCheckBoxList.size();
		}
		@Override
		public Object getItem(int index) {
			return selectedCheckBoxList == null ? null : selectedCheckBoxList.get(index);
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			MyTextView holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_group_item, null);
				holder = (MyTextView) convertView.findViewById(R.id.kcool_text_group);
				convertView.setTag(holder);
			} else {
				holder = (MyTextView) convertView.getTag();
			}
			final MemberInfo mi = selectedCheckBoxList.get(position);
			holder.setText(mi.mUserName);
			holder.setColor(Color.parseColor("#f4bb3a"));
			// Tapping a chip removes that user from the selection and clears the check on any
			// loaded row with the same id.
			holder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selectedCheckBoxMap.remove(mi.mUserID);
					showSelectedUsers();
					/**
					 * 处理左边列表
					 */
					if(mList != null && mList.size() > 0){
						for(int i = 0; i < mList.size(); i++){
							if(mList.get(i).mUserID.equals(mi.mUserID)){
								mList.get(i).mIsCheckdAbled = false;
								friendAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
			return convertView;
		}
	};
	
	private void showSelectedUsers() {
		// Builds a new list each time, holding fresh MemberInfo objects that carry only id and
		// name, in map order.
		selectedCheckBoxList = new ArrayList<MemberInfo>();
		Iterator<Map.Entry<String, String>> iter = selectedCheckBoxMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Logger.e("########:" + entry.getKey() + "=" + entry.getValue());
			MemberInfo mi = new MemberInfo();
			mi.mUserID = entry.getKey();
			mi.mUserName = entry.getValue();
			selectedCheckBoxList.add(mi);
		}
		MyAdapter.notifyDataSetChanged();
		// Waits 100 ms before scrolling the grid to its last chip, so the newest pick is shown
		// after the grid has taken the new count.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (selectedCheckBoxList != null && selectedCheckBoxList.size() != 0) {
					mGridView.setSelection(selectedCheckBoxList.size() - 1);
				}
			}
		}, 100L);
		// Redraws the candidate list so that its check boxes match the map after any change.
		friendAdapter.notifyDataSetChanged();
	}
}
