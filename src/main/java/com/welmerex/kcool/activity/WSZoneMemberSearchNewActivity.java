/*
 * Lets the user find people by keyword search or by browsing the friends list, tick members, and
 * gather the ticked ones into a horizontal strip of chips. Confirming either returns the chosen
 * ids and names to the caller or sends an invite request. The selection lives in mSelectList as
 * id/name maps, and each row's mIsCheckdAbled flag mirrors it; the row, chip and search-result
 * paths each update both sides together. Network calls run on HttpThread instances that post their
 * responses to mHandler, which dismisses the loading dialog and then updates the list and paging
 * or closes the screen. The "type" extra read in onCreate picks invite, add or delete mode, and
 * the "RESULT" extra decides whether confirming returns data or contacts the server.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.ReqGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.ReqGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.ReqInviteMemberEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.RspGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.RspInviteMemberEvent;
import com.welmerex.kcool.http.event.RspSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WSZoneMemberSearchNewActivity extends MyBaseActivity2{
	private Context mContext = this;
	private EditText mSearchEdit;
	private String keyWord;
	private int pageNum = 1;	//当前搜索所得页
	/**
	 * Rows shown by mListAdapter: replaced by page-1 search results, rebuilt by initListData, or
	 * set to the passed member list in delete mode.
	 */
	private List<MemberInfo> mSearchList;
	/**
	 * Members passed in through the "memberlist" extra; in add mode they are merged into or
	 * removed from the selection on confirm.
	 */
	private List<MemberInfo> mCurrentList;
	private AlertDialog mLoadingDialog;
	private HorizontalScrollView mSelectScrollView;
	private GridView mSelectGridView, mHistoryGridView;
	private LinearLayout mHistoryLayout, mNameLayout;
	private RelativeLayout mSearchLayout;
	/**
	 * Selected members as maps with "id" and "name" keys. Maps compare by content, so contains and
	 * remove match freshly built maps with the same id and name.
	 */
	private List<Map<String,String>> mSelectList;
	/**
	 * Recent search keywords, newest first, capped at 8 and saved comma-joined under the
	 * "searchlist" preference.
	 */
	private ArrayList<String> mHistoryList;
	private EditText mNameEdit;	//群组名称
	private CTRefreshListView mSearchListView;
	/**
	 * Index letters for grouping friends; initListData walks indexes 1 to 27, which covers "A"
	 * through "Z" and then "OTHERS".
	 */
	public static String[] TYPES = new String[] { "☆","A","B","C","D","E","F",
		  "G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","OTHERS","#"};
	private Button mSearchButton;
	/**
	 * Comma-joined ids and names built on confirm, then sent as result extras, used in the invite
	 * request, or used as the group name when a chat opens.
	 */
	private String mUserIDs = "";
	private String mGroupNames = "";
	private String mPid;
	
	private int mType;	//0:邀请成员,1:添加成员,2:删除成员
	private String mGroupID;	//群组id
	private String mGroupType;	//群组类型
	
	/**
	 * Used as the result code when the chosen ids and names are handed back to the caller.
	 */
	public static final int REQUESTCODE = 10101;
	
	/**
	 * Wires the confirm button, search, one-time guide, list and grids, and then applies the mode
	 * from the intent. mSelectList must exist before setGridView and updateSelectNames run,
	 * because both read its size.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_addchat);
		mPid = getIntent().getStringExtra("data_tag_discuss_id");
		setRightText("确定");
		// Confirm: requires at least one selection, folds in current members in add mode, joins
		// ids and names, and then either returns them or sends an invite.
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelectList == null || mSelectList.size() == 0) {
					Toast.makeText(mContext, "请选择成员", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mCurrentList != null && mType == 1) {
					for (MemberInfo mi : mCurrentList) {
						Map<String,String> map = new HashMap<String,String>();
						map.put("id", mi.mUserID);
						map.put("name", mi.mUserName);
						// For a group of type "T", existing members are added to the selection and
						// the mode switches to invite, so the current user heads the strings
						// below. For other groups, existing members are removed so that only new
						// people remain.
						if("T".equals(mGroupType)) {
							if(!mSelectList.contains(map)) {
								mSelectList.add(map);
							}
							mType = 0;
						}else {
							if(mSelectList.contains(map)) {
								mSelectList.remove(map);
							}
						}
					}
				}

				Global global = Global.getGlobal(mContext);
				// In invite mode both strings start with the current user's own id and name.
				if(mType == 0) {
					mUserIDs = global.getUserId();
					mGroupNames = global.getUserName();
				}
				boolean isFirstIds = true;
				for (Map<String,String> map : mSelectList) {
					// The id is matched against the comma-split entries of the joined string. It keeps the current
					// user's id, already at the head in invite mode, from being added twice.
					if(Arrays.asList(mUserIDs.split(",")).contains(map.get("id"))) {
						continue;
					}
					// The comma is left out only while the string is still empty. Example: with
					// user u in invite mode and selections a and b, the ids become "u,a,b"; with
					// no leading user they become "a,b".
					String prefix = "";
					if(TextUtils.isEmpty(mUserIDs) && isFirstIds) {
						prefix = "";
						isFirstIds = false;
					}else {
						prefix = ",";
					}
					mUserIDs = mUserIDs+prefix+map.get("id");
					String prefix2 = prefix;
					if(TextUtils.isEmpty(mGroupNames)) {
						prefix2 = "";
					}else {
						prefix2 = ",";
					}
					mGroupNames= mGroupNames+prefix2+map.get("name");
				}
				
				// When the caller asked for a result, the joined strings go back under "IDS" and
				// "NAMES" with REQUESTCODE, and no request is made.
				boolean isResult = getIntent().getBooleanExtra("RESULT", false);
				if(isResult) {
					Intent data = new Intent();
					data.putExtra("IDS", mUserIDs);
					data.putExtra("NAMES", mGroupNames);
					WSZoneMemberSearchNewActivity.this.setResult(REQUESTCODE,data);
					finish();
					return;
				}
				
				// The invite goes to the discussion id read from "data_tag_discuss_id"; the reply
				// is handled in the REQ_INVITE_MEMBER_EVENT branch of mHandler.
				mLoadingDialog = WMActivity.ShowDialog(mContext);
				ReqInviteMemberEvent event = new ReqInviteMemberEvent(mPid,mUserIDs);//邀请成员信息
				HttpThread http = new HttpThread(mHandler, event, WSZoneMemberSearchNewActivity.this);
				http.start();
			}
		});
		mNameLayout = (LinearLayout) findViewById(R.id.kcool_layout_groupname);
		mNameEdit = (EditText) findViewById(R.id.kcool_edit_groupname);
		mSearchLayout = (RelativeLayout) findViewById(R.id.kcool_layout_search);
		mSearchEdit = (EditText) findViewById(R.id.kcool_edit_search);
		mSearchButton = (Button)findViewById(R.id.kcool_button_search);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The keyword is trimmed, so input made only of spaces counts as empty and only
				// shows a toast.
				keyWord = mSearchEdit.getText().toString().trim();
				if(keyWord.length() == 0){
					Toast.makeText(mContext, "请输入姓名/LDAP账号", Toast.LENGTH_SHORT).show();
					return;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				if(mLoadingDialog != null) {
					mLoadingDialog.show();
				}else
					mLoadingDialog = WMActivity.ShowDialog(mContext);
				// Resetting to page 1 makes mHandler replace the list instead of appending to it.
				pageNum = 1;
				loadData();
				// The keyword moves to the front without duplicates. Example: history [a,b,c] and
				// a search for b gives [b,a,c].
				if(mHistoryList.contains(keyWord)) {
					mHistoryList.remove(keyWord);
				}
				mHistoryList.add(0,keyWord);
				if(mHistoryList.size() == 0) {
					mHistoryLayout.setVisibility(View.GONE);
				}else {
					mHistoryLayout.setVisibility(View.GONE);
				}
				// Only the eight newest keywords are kept; older ones are dropped from the end.
				while(mHistoryList.size()>8) {
					mHistoryList.remove(mHistoryList.size()-1);
				}
				// The history is saved comma-joined, so onCreate can restore it by splitting on
				// commas.
				String searchlist = "";
				for (int i = 0; i < mHistoryList.size(); i++) {
					if(TextUtils.isEmpty(searchlist)) {
						searchlist= mHistoryList.get(i);
					}else {
						searchlist= searchlist+","+mHistoryList.get(i);
					}
				}
				ActivityUtil.setPreference(mContext, "searchlist", searchlist);
				mHistoryGridAdapter.notifyDataSetChanged();
				
			}
		});
		
		// The guide overlay appears only when this user's flag is still "0" and the intent does
		// not pass false for "is_show_chat_guide". The flag is set to "1" at once, so the guide
		// shows on the first visit only. Tapping the guide hides it and brings back the search
		// bar.
		String is_show_chat_guide = ActivityUtil.getPreference(this, "is_show_chat_guide_"+Global.getGlobal(mContext).getUserId(), "0");
		
		final FrameLayout guide =(FrameLayout)findViewById(R.id.kcool_add_chat_guide_layout);
		boolean isShow = getIntent().getBooleanExtra("is_show_chat_guide", true);
		if(is_show_chat_guide.equals("0") && isShow){
			mSearchLayout.setVisibility(View.GONE);
			guide.setVisibility(View.VISIBLE);
			ActivityUtil.setPreference(this, "is_show_chat_guide_"+Global.getGlobal(mContext).getUserId(), "1");
			guide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSearchLayout.setVisibility(View.VISIBLE);
					guide.setVisibility(View.GONE);
				}
			});
		}
		
		mSearchListView = (CTRefreshListView) findViewById(R.id.kcool_search_list);
		mSearchListView.setOnItemClickListener(mItemClickListener);
		mSearchListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mSearchListView.setOnFooterRefreshListener(mFooterRefreshListener);
		
		mSelectScrollView = (HorizontalScrollView) findViewById(R.id.kcool_scroll_groupuser);
		mSelectGridView = (GridView) findViewById(R.id.kcool_grid_groupuser);
		mSelectList = new ArrayList<Map<String,String>>();
		setGridView();
		mSelectGridView.setAdapter(mSelectGridAdapter);
		
		mHistoryLayout = (LinearLayout) findViewById(R.id.kcool_layout_history);
		mHistoryGridView = (GridView) findViewById(R.id.kcool_grid_history);
		//搜索历史
		String history = ActivityUtil.getPreference(mContext, "searchlist", "");
		if(TextUtils.isEmpty(history)) {
			mHistoryList = new ArrayList<String>();
			mHistoryLayout.setVisibility(View.GONE);
		}else {
			mHistoryLayout.setVisibility(View.GONE);
			String[] historys = history.split(",");
			mHistoryList = new ArrayList<String>(Arrays.asList(historys));
		}
		mHistoryGridView.setAdapter(mHistoryGridAdapter);
		Intent intent = getIntent();
		if (intent != null) {
			// Mode 0 is invite, 1 is add and 2 is delete; a missing "type" extra falls back to
			// invite.
			mType = intent.getIntExtra("type", 0);
			mGroupID= intent.getStringExtra("groupid");
			mGroupType= getIntent().getStringExtra("grouptype");
			mCurrentList = intent.getParcelableArrayListExtra("memberlist");
			if(mGroupID == null) {
				mGroupID = "";
			}
		}
		// Delete mode lists the passed members directly and hides search, naming and history, so
		// no fetch is needed.
		switch (mType) {
		case 0:
			mSearchList = new ArrayList<MemberInfo>();
			setLeftBtnText("邀请更多成员");
			break;
		case 1:
			mSearchList = new ArrayList<MemberInfo>();
			setLeftBtnText("添加成员");
			mNameLayout.setVisibility(View.GONE);
			break;
		case 2:
			// mSearchList is the same list object as mCurrentList here, so ticking rows changes
			// the flags on the passed MemberInfo objects.
			mSearchList = mCurrentList;
			setLeftBtnText("删除成员");
			mNameLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
			mHistoryLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mSearchListView.setAdapter(mListAdapter);
		// Runs after the adapters are set, so chips preloaded from the intent show straight away.
		updateSelectNames();
	};
	
	/**
	 * Builds member rows from mSearchList and reuses views through ViewHolder tags; row taps
	 * toggle selection and keep mSelectList in step.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_common_listitem1, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final MemberInfo info = mSearchList.get(position);
			// mIsSelected marks the first member of each letter group, set in initListData; that
			// row shows mPyName as a section header.
			if(info.mIsSelected) {
				viewHolder.mGroupTextView.setVisibility(View.VISIBLE);
				viewHolder.mGroupTextView.setText(info.mPyName);
			} else
				viewHolder.mGroupTextView.setVisibility(View.GONE);
			
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView, info.mUserFace);
			viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId",info.mUserID);
					startActivity(intent);
				}
			});
			viewHolder.mTipsTextView.setVisibility(View.GONE);
			viewHolder.mTitleTextView.setText(info.mUserName);
			viewHolder.mContentTextView.setText(info.mOrgName);
			if(info.mIsCheckdAbled) {
				mSearchEdit.setText("");
				viewHolder.mStatusCheckBox.setChecked(true);
			} else
				viewHolder.mStatusCheckBox.setChecked(false);
			viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The size cap applies only when returning a result, with a default of 5, and
					// it blocks only new ticks; unticking is always allowed. Example: with 5 chips
					// and the default cap, tapping an unticked row shows the toast.
					boolean isResult = getIntent().getBooleanExtra("RESULT", false);
					int maxSize = getIntent().getIntExtra("MAX_SIZE", 5);
					if(!info.mIsCheckdAbled && isResult && mSelectList.size() >= maxSize) {
						Toast.makeText(mContext, "选择人数不能超过"+maxSize+"个", Toast.LENGTH_SHORT).show();
						return;
					}
					// The flag is flipped first, and the flip is undone if the tick has to be
					// refused.
					info.mIsCheckdAbled = !info.mIsCheckdAbled;
					mListAdapter.notifyDataSetChanged();
					
					final Map<String,String> map = new HashMap<String,String>();
					map.put("id", info.mUserID);
					map.put("name", info.mUserName);
					if(info.mIsCheckdAbled){
						// In delete mode the user cannot tick their own id, and the row goes back
						// to unticked.
						if(info.mUserID.equals(global.getUserId()) && mType == 2) {
							Toast.makeText(mContext, "不能删除自己！", Toast.LENGTH_SHORT).show();
							info.mIsCheckdAbled = !info.mIsCheckdAbled;
							mListAdapter.notifyDataSetChanged();
							return;
						}
						// Removing before adding avoids a duplicate chip and moves the member to
						// the end of the strip.
						if(mSelectList.contains(map)) {
							mSelectList.remove(map);
						}
						mSelectList.add(map);
					}
					else {
						mSelectList.remove(map);
					}
					setGridView();
					mSelectGridAdapter.notifyDataSetChanged();
					// The 100 ms delay lets the resized grid lay out before scrolling to its right
					// edge, where the newest chip is.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mSelectScrollView.fullScroll(View.FOCUS_RIGHT);
						}
					}, 100);
				}
			});
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mSearchList == null ? 0 : mSearchList.size();
		}
	};

	/**
	 * Holds one row's child views, stored on the row view with setTag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		public ImageView mItemImageView;
		public TextView mGroupTextView;
		public TextView mTipsTextView;
		public TextView mTitleTextView;
		public CheckBox mStatusCheckBox;
		public TextView mContentTextView;
		public LinearLayout mLayout;
		
		public ViewHolder(View view) {
			mItemImageView = (ImageView) view.findViewById(R.id.kcool_adapter_item_image);
			mGroupTextView = (TextView) view.findViewById(R.id.kcool_adapter_group_text);
			mTipsTextView = (TextView) view.findViewById(R.id.kcool_adapter_tips_text);
			mTitleTextView = (TextView) view.findViewById(R.id.kcool_adapter_title_text);
			mStatusCheckBox = (CheckBox) view.findViewById(R.id.kcool_adapter_time_text);
			mContentTextView = (TextView) view.findViewById(R.id.kcool_adapter_content_text);
			mLayout = (LinearLayout)view.findViewById(R.id.kcool_adapter_time_text_layout);
		}
	}
	
	
	/**
	 * Builds one chip for each selected map. Tapping a chip removes it and flips the flag on the
	 * first row with the same id, so the checkbox updates.
	 */
	private BaseAdapter mSelectGridAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_select_item, null);
				textView = (TextView) convertView.findViewById(R.id.kcool_text_group);
				convertView.setTag(textView);
			}else {
				textView = (TextView) convertView.getTag();
			}
			final Map<String,String> map = mSelectList.get(position);
			textView.setText(map.get("name"));
			textView.setBackgroundColor(Color.parseColor("#F99D31"));
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The entry is removed before setGridView so the grid width, column count and
					// name hint match the shorter list.
					mSelectList.remove(map);
					mSelectGridAdapter.notifyDataSetChanged();
					setGridView();
					final String mID = map.get("id");
					if(mSearchList != null) {
						for (int i = 0; i < mSearchList.size(); i++) {
							MemberInfo info = mSearchList.get(i);
							if(mID.equals(info.mUserID)) {
								info.mIsCheckdAbled = !info.mIsCheckdAbled;
								mListAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			});
			return convertView;
		}
		
		@Override
		public long getItemId(int id) {
			return id;
		}
		
		@Override
		public Object getItem(int item) {
			return item;
		}
		
		@Override
		public int getCount() {
			return mSelectList == null ? 0 : mSelectList.size();
		}
	};
	
	/**
	 * Sizes the chip grid as a single row inside the horizontal scroll view, with each chip a
	 * quarter of the screen width minus 50 dp and a 10 dp gap between chips. Example: 1080 px wide
	 * at density 3 gives (1080-150)/4 = 232 px, so three chips take 3*232 + 2*30 = 756 px. It also
	 * sets the group-name hint to the joined names.
	 */
	private void setGridView() {
		int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		float density = Global.getGlobal(mContext).getScreenDensity_();
		int itemWidth = (int) ((width-50*density)/4f);
		int size = mSelectList.size();
		int gridviewWidth = (int) (size*itemWidth+(size-1)*10*density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mSelectGridView.setLayoutParams(params);
		mSelectGridView.setColumnWidth(itemWidth);
		mSelectGridView.setStretchMode(GridView.NO_STRETCH);
		mSelectGridView.setNumColumns(size);
		if(mSelectList.size() != 0) {
			// This local variable hides the field of the same name, so building the hint leaves
			// the confirm strings untouched; in invite mode the user's own name comes first.
			String mGroupNames = "";
			if(mType == 0) {
				mGroupNames = global.getUserName();
			}
			for (Map<String,String> map : mSelectList) {
				String  prefix = "";
				if(TextUtils.isEmpty(mGroupNames)) {
					prefix = "";
				}else {
					prefix = ",";
				}
				mGroupNames= mGroupNames+prefix+map.get("name");
			}
			mNameEdit.setHint(mGroupNames);
		}else {
			mNameEdit.setHint("群组名称");
		}
	}
	
	/**
	 * Shows saved keywords; tapping one fills the search box and clicks the search button, which
	 * also moves that keyword to the front.
	 */
	private BaseAdapter mHistoryGridAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_select_item, null);
				textView = (TextView) convertView.findViewById(R.id.kcool_text_group);
				convertView.setTag(textView);
			}else {
				textView = (TextView) convertView.getTag();
			}
			final String keyString = mHistoryList.get(position);
			textView.setText(keyString);
			textView.setTextColor(Color.parseColor("#565656"));
			textView.setBackgroundResource(R.drawable.bg_button_selector);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSearchEdit.setText(keyString);
					mSearchButton.performClick();
				}
			});
			return convertView;
		}
		
		@Override
		public long getItemId(int id) {
			return id;
		}
		
		@Override
		public Object getItem(int item) {
			return item;
		}
		
		@Override
		public int getCount() {
			return mHistoryList == null ? 0 : mHistoryList.size();
		}
	};
	
	
	/**
	 * Pull-down: delete mode only ends the refresh. An empty search box reloads the friends list,
	 * and otherwise page 1 of the keyword search is fetched again.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			if(mType == 2) {
				mSearchListView.onHeaderRefreshComplete();
				return;
			}
			if(TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
				loadAllData();
			}else {
				pageNum = 1;
				loadData();
			}
		};
	};
	/**
	 * Pull-up: with a keyword it fetches pageNum, which mHandler has already moved past the last
	 * page received; without one it reloads the whole friends list.
	 */
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		
		@Override
		public void OnFooterRefresh() {
			if(mType == 2) {
				mSearchListView.onFooterRefreshComplete();
				return;
			}
			if(TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
				loadAllData();
			}else {
				loadData();
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// list positions are offset by the refresh header
			MemberInfo info = mSearchList.get(position-1);
			Intent intent = new Intent();
			intent.setClass(mContext, MyFindUserInfoActivity.class);
			intent.putExtra("friendId",info.mUserID);
			startActivity(intent);
		}
	};
	
	  /**
	   * Rebuilds the grouped list from the friends-list response cached under FRIENDLIST for this
	   * user, without any network call.
	   */
	  private void initData() {
			String mData = ActivityUtil.getPreference(
					mContext, ActivityUtil.FRIENDLIST, Global.getGlobal(mContext).getUserId(), "");
			if (mData != null && mData.length() != 0) {
				RspGetMyFriendsListEvent event = new RspGetMyFriendsListEvent();
				event.parserResponse(mData);
				event.setisValid(true);
				List<MemberInfo> list = event.getUserList();
				if (list != null) {
					initListData(list);
					mListAdapter.notifyDataSetChanged();
				} 
			}
		}
	 /**
	  * Rebuilds mSearchList in letter order. Members whose mPyName matches "A" to "Z" or "OTHERS",
	  * ignoring case, are kept, and any other value is left out. Example: Bob(B), Amy(A), Ann(A)
	  * become Amy, Ann, Bob, with Amy and Bob flagged as group heads.
	  */
	 private void initListData(List<MemberInfo> list) {
			mSearchList.clear();
			for (int i = 1; i < 28; i++) {
				 boolean isFirst = true;
				 for (MemberInfo mInfo : list) {
					 if (mInfo.mPyName.equalsIgnoreCase(TYPES[i])) {
						 if (isFirst) {
							 mInfo.mIsSelected = true;
							 isFirst = false;
						 }
						 mSearchList.add(mInfo);
					 }
				 }
			 }
		}
	/**
	 * Starts two independent requests on mHandler. Only the friends-list reply has its own branch;
	 * the role-level reply reaches the default branch, which only dismisses the dialog.
	 */
	private void loadAllData() {
		ReqGetMyFriendsListEvent event = new ReqGetMyFriendsListEvent("");
		HttpThread his = new HttpThread(mHandler, event, mContext);
		his.start();
		
		ReqGetUserRoleLevelEvent mEvent1 = new ReqGetUserRoleLevelEvent();
		HttpThread uhttp = new HttpThread(mHandler, mEvent1, mContext);
		uhttp.start();
	}
	
	/**
	 * Requests one page of keyword results, passing the page number as a string; mHandler
	 * increments pageNum only after a valid reply.
	 */
	private void loadData() {
		ReqGetUserListForAddFriendsEvent mEvent = new ReqGetUserListForAddFriendsEvent(keyWord, "", pageNum+"");
		HttpThread mHttpThread = new HttpThread(mHandler, mEvent, mContext);
		mHttpThread.start();
	}
	
	/**
	 * Asks the member screen's shared adapter to refresh, if it exists, and reports RESULT_OK or
	 * RESULT_CANCELED to the caller.
	 */
	public void exit(boolean refresh){
		if(WSZoneMemberActivity.mZoneMemberAdapter != null)
			WSZoneMemberActivity.mZoneMemberAdapter.startRefresh();
		setResult(refresh?Activity.RESULT_OK:Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Runs on the main thread, where the activity and this Handler are created. Every reply
	 * dismisses the loading dialog before it is dispatched by request type.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null	&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event event = (RspGetFileBase64Event) msg.obj;
					if (event != null && event.isValidResult()) {
						mListAdapter.notifyDataSetChanged();
					}
				}
				mSearchListView.onRefreshComplete();
				break;
			case ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT://人员信息列表
				if(msg.obj != null && msg.obj instanceof RspGetUserListForAddFriendsEvent){
					RspGetUserListForAddFriendsEvent event = (RspGetUserListForAddFriendsEvent)msg.obj;
					if(event != null && event.isValidResult()) {
						List<MemberInfo> list = event.getAllMemberInfos();
						// Rows already in the selection are ticked before display, so checkboxes
						// stay correct across new searches and pages.
						updateCheckedList(list);
						// Page 1 replaces the list and shows a toast when the list is null; later
						// pages append. pageNum advances only after a valid reply, so a failed
						// page is requested again next time.
						if(pageNum == 1) {
							if(list == null) {
								mSearchList = new ArrayList<MemberInfo>();
								Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_SHORT).show();
							}else {
								mSearchList = list;
							}
						}else {
							if(list != null)
								mSearchList.addAll(list);
						}
						mListAdapter.notifyDataSetChanged();
						pageNum++;
					}else {
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				ActivityUtil.sf.format(Calendar.getInstance().getTime());
				mSearchListView.onRefreshComplete();
				break;
			case ReqKCoolEvent.REQ_INVITE_MEMBER_EVENT:
				if (msg.obj != null	&& msg.obj instanceof RspInviteMemberEvent) {
					RspInviteMemberEvent event = (RspInviteMemberEvent) msg.obj;
					// Both success and failure close the screen through exit, which sets RESULT_OK
					// or RESULT_CANCELED.
					if (event != null && event.isValidResult() && event.isInvteOK()) {//邀请成员信息
						Toast.makeText(WSZoneMemberSearchNewActivity.this, R.string.kcool_searchzonemember_invite_ok, Toast.LENGTH_LONG).show();
						exit(true);
					}else{
						Toast.makeText(WSZoneMemberSearchNewActivity.this, R.string.kcool_searchzonemember_invite_fail, Toast.LENGTH_LONG).show();
						exit(false);
					}
                }
				break;
			case ReqKCoolEvent.REQ_getMyFriendsList_EVENT:
				if(msg.obj != null && msg.obj instanceof RspGetMyFriendsListEvent){
					RspGetMyFriendsListEvent event = (RspGetMyFriendsListEvent)msg.obj;
					if(event != null && event.isValidResult()){
						List<MemberInfo> list = event.getUserList();
						event.getApplyCount();
						if (list != null) {
							// The raw reply is cached under this user's id, so initData can
							// rebuild the same grouped list later.
							ActivityUtil.setPreference(mContext,
									ActivityUtil.FRIENDLIST, Global.getGlobal(mContext).getUserId(),
									event.getReturnData());
							initListData(list);
						} else	
							 Toast.makeText(mContext, "没有好友", Toast.LENGTH_SHORT).show();
						
						mListAdapter.notifyDataSetChanged();
						ActivityUtil.sf.format(Calendar.getInstance().getTime());
						mSearchListView.onHeaderRefreshComplete();
					}else{
						mSearchListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					mSearchListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				mSearchListView.onRefreshComplete();
				break;
			// On success in invite mode, opens the chat for the returned group id, named with
			// mGroupNames. The type is "T" for a single selection and "G" for more than one.
			case ReqKCoolEvent.REQ_saveOrUpdateIMGroup_EVENT: {
					if (msg.obj != null	&& msg.obj instanceof RspSaveOrUpdateIMGroupEvent) {
						RspSaveOrUpdateIMGroupEvent event = (RspSaveOrUpdateIMGroupEvent) msg.obj;
						if (event != null && event.isValidResult()) {
							Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
							WMActivity.sendNotify(mContext, 1);
							if(mType == 0) {
								Intent intent = new Intent(mContext,WMChatActivity.class);
								intent.putExtra(mContext.getString(R.string.kcool_common_key_groupid),
										event.getmGroupID());
								intent.putExtra(mContext.getString(R.string.kcool_common_key_groupname),
										mGroupNames);
								String typeStr = "T";
								if(mSelectList.size() > 1)
									typeStr = "G";
								intent.putExtra(mContext.getString(R.string.kcool_common_key_grouptype),
										typeStr);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
								mContext.startActivity(intent);
							}
							finish();
						}else
							Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * In result mode, preloads chips from the comma-split "IDS" and "NAMES" extras, pairing them
	 * by index. Example: "1,2" and "Ann,Bob" give two chips. It returns early when either extra is
	 * empty.
	 */
	private void updateSelectNames() {
		boolean isResult = getIntent().getBooleanExtra("RESULT", false);
		if(!isResult)
			return;
		String allNames = getIntent().getStringExtra("NAMES");
		String allIDs = getIntent().getStringExtra("IDS");
		if(TextUtils.isEmpty(allNames) || TextUtils.isEmpty(allIDs)) {
			return;
		}
		String spilter = ",";
		String [] idList = allIDs.split(spilter);
		String [] nameList = allNames.split(spilter);
		if(idList == null || nameList == null) {
			return;
		}
		for (int i = 0; i < idList.length; i++) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("id", idList[i]);
			map.put("name", nameList[i]);
			mSelectList.add(map);
		}

		if(mSelectGridAdapter != null) {
			setGridView();
			mSelectGridAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Ticks each incoming member whose id and name both match a selected entry; an empty or null
	 * list is left alone.
	 */
	private void updateCheckedList(List<MemberInfo> tempList) {
		if(ListUtil.isEmpty(tempList))
			return;
		
		int sz = tempList.size();
		for (int i = 0; i < sz; i++) {
			MemberInfo info = tempList.get(i);
			Map<String,String> map = new HashMap<String,String>();
			map.put("id", info.mUserID);
			map.put("name", info.mUserName);
			
			if(mSelectList.contains(map)) 
				info.mIsCheckdAbled = true;
		}
	}
	
}
