/*
 * Lets the user pick people to create a group chat, add people to an existing group, or remove
 * members, depending on the "type" extra (0, 1 or 2). Candidates come from the cached friends
 * list, then the fetched one, grouped under letter headers, or from a paged keyword search.
 * Tapping a row's check area toggles that person in mSelectList, and the horizontal chip grid
 * mirrors that list. The confirm button joins mSelectList into comma-separated ids and names and
 * sends one save-or-update request. Every HttpThread reply returns through mHandler, which
 * dismisses the loading dialog, refreshes adapters and, after a successful save, opens the chat or
 * finishes.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.RspGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.RspSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 群聊添加成员和创建功能
 *
 */
@SuppressLint("HandlerLeak")
public class WSChatAddActivity extends MyBaseActivity2  {

	private Context mContext = this;
	/**
	 * 群组成员
	 */
	private List<MemberInfo> mCurrentList;
	/**
	 * 群组id
	 */
	private String mGroupID;
	/**
	 * 群组类型
	 */
	private String mGroupType;
	/**
	 * 搜索框架
	 */
	private RelativeLayout mSearchLayout;
	/**
	 * 群组名称框架
	 */
	private LinearLayout mNameLayout;
	private EditText mNameEdit;
	/**
	 * 搜索
	 */
	private EditText mSearchEdit;
	/**
	 * 搜索按钮
	 */
	private Button mSearchButton;
	/**
	 * Trimmed text from the last search-button press; loadData sends this value, not the live box
	 * text, so footer paging keeps the old keyword.
	 */
	private String keyWord;
	/**
	 * Next page to request. When it is 1 the search reply replaces mSearchList; higher values
	 * append. It is only incremented after a valid search reply, so a failed page is requested
	 * again.
	 */
	private int pageNum = 1;
	/**
	 * 搜索结果列表
	 */
	private CTRefreshListView mSearchListView;
	/**
	 * Rows behind mListAdapter. In delete mode this is the same list object as mCurrentList, and a
	 * first-page search reply replaces the reference entirely.
	 */
	private List<MemberInfo> mSearchList;
	/**
	 * 选择群组成员列表
	 */
	private GridView mSelectGridView;
	/**
	 * Each entry holds "id" and "name". HashMap equality compares entries, so contains and remove
	 * with a freshly built map find an equal existing entry.
	 */
	private List<Map<String, String>> mSelectList;
	/**
	 * 用来滚动到最后一个控件
	 */
	private HorizontalScrollView mSelectScrollView;
	/**
	 * 查询历史
	 */
	private LinearLayout mHistoryLayout;
	private GridView mHistoryGridView;
	/**
	 * Most recent keyword first. It is trimmed to 8 after each search and saved comma-joined under
	 * the "searchlist" preference.
	 */
	private ArrayList<String> mHistoryList;
	/**
	 * 加载对话框
	 */
	private AlertDialog mLoadingDialog;
	/**
	 * 成员编号字符串
	 */
	private String mUserIDs = "";
	/**
	 * 新群组名称字符串
	 */
	private String mGroupNames = "";

	/**
	 * 加载方式，
	 * 0：createType,1:增加人员，2：删除人员
	 */
	private int mType;

	// 用于好友列表按首字母分组
	public static String[] TYPES = new String[] { "☆", "A", "B", "C", "D", "E",
		"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
		"S", "T", "U", "V", "W", "X", "Y", "Z", "OTHERS", "#" };

	/**
	 * Builds the screen, restores search history and the first-visit guide flag, reads the mode
	 * extras, and in modes other than delete shows cached friends before refreshing them from the
	 * server.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_addchat);

		// 右侧确认按钮
		this.setIsbtFunVisibility(View.VISIBLE);
		this.setRightText("确定");
		this.setIsIvFunVisibility(View.GONE);

		setbtnOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(mSelectList == null || mSelectList.size() == 0){
					Toast.makeText(mContext, "请选择成员", Toast.LENGTH_SHORT).show();
					return;
				}

				/*************************************************************************
				 * 通过原有群成员列表和选择成员列表添加群成员
				 * *************************************************************************
				 */
				if (mCurrentList != null) {
					// Only add mode reconciles with the existing members; create and delete modes
					// send exactly what was ticked.
					if (mType == 1) {
						Iterator<MemberInfo> iter = mCurrentList.iterator();
						while (iter.hasNext()) {
							MemberInfo member = iter.next();
							Map<String, String> memberMap = new HashMap<String, String>();
							memberMap.put("id", member.mUserID);
							memberMap.put("name", member.mUserName);
							// 类型"T"时加入原成员并改为建群，否则移除已在群中的成员
							if ("T".equals(mGroupType)) {
								if (!mSelectList.contains(memberMap))
									mSelectList.add(memberMap);
								// Switching to create mode makes the code below seed the ids with
								// the current user and send an empty group id, so a new group is
								// built from the old members plus the new picks.
								mType = 0;
							}  else {
								if (mSelectList.contains(memberMap))
									mSelectList.remove(memberMap);
							}
						}
					}
				}

				/*************************************************************************
				 * 拼接成员编号和群组名称，建群时以当前用户开头
				 * *************************************************************************
				 */
				Global global = Global.getGlobal(mContext);
				// Example: current user "u1" ticks u2 and u3 in create mode, giving mUserIDs
				// "u1,u2,u3" and mGroupNames "me,B,C". In add or delete mode the strings start
				// empty.
				if (mType == 0) {
					mUserIDs = global.getUserId();
					mGroupNames = global.getUserName();
				} else {
					mUserIDs = "";
					mGroupNames = "";
				}
				for (Map<String, String> map : mSelectList) {
					// Wrapping both sides in commas matches whole ids only. With mUserIDs "12,3",
					// ",1," is not found in ",12,3,", whereas a plain contains("1") would match.
					if (!("," + mUserIDs + ",").contains("," + map.get("id") + ",")) {
						mUserIDs = mUserIDs + (TextUtils.isEmpty(mUserIDs) ? ""
								: ",") + map.get("id");
						mGroupNames = mGroupNames
								+ (TextUtils.isEmpty(mGroupNames) ? "" : ",")
								+ map.get("name");
					}
				}


				// The handler dismisses this dialog when the save reply arrives.
				mLoadingDialog = WMActivity.ShowDialog(mContext);
				ReqSaveOrUpdateIMGroupEvent mEvent = null;
				switch (mType) {
				case 0:// 选择联系人,建群
					// A typed group name replaces the joined member names. Those names stay only
					// as the default, and setGridView also shows them as the hint.
					String groupname = mNameEdit.getText().toString();
					if (!TextUtils.isEmpty(groupname)) {
						mGroupNames = groupname;
					}
					mEvent = new ReqSaveOrUpdateIMGroupEvent("", mUserIDs, "",
							mGroupNames);
					break;
				case 1:// 添加人员
					mEvent = new ReqSaveOrUpdateIMGroupEvent(mGroupID,
							mUserIDs, "", "");
					break;
				case 2:// 删除人员
					mEvent = new ReqSaveOrUpdateIMGroupEvent(mGroupID, "",
							mUserIDs, "");
					break;
				default:
					break;
				}

				// The reply comes back to mHandler under the save event code, where success opens
				// the chat or finishes.
				HttpThread httpThread = new HttpThread(mHandler, mEvent,
						mContext);
				httpThread.start();
			}
		});

		mNameLayout = (LinearLayout) findViewById(R.id.kcool_layout_groupname);
		mNameEdit = (EditText) findViewById(R.id.kcool_edit_groupname);

		mSearchLayout = (RelativeLayout) findViewById(R.id.kcool_layout_search);
		mSearchEdit = (EditText) findViewById(R.id.kcool_edit_search);
		mSearchButton = (Button) findViewById(R.id.kcool_button_search);
		mSearchButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				keyWord = mSearchEdit.getText().toString().trim();
				if (keyWord.length() != 0) {
					// Hides the keyboard so the result list is not covered.
					InputMethodManager imm =
							(InputMethodManager)
							getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);

					if (mLoadingDialog != null) {
						mLoadingDialog.show();
					} else {
						mLoadingDialog = WMActivity.ShowDialog(mContext);
					}
					// Resetting to page 1 makes the reply replace the current rows instead of
					// appending to them.
					pageNum = 1;
					loadData();
					
					// Moves a repeated keyword to the front. Example: history [a, b], searching b
					// gives [b, a].
					if(mHistoryList.contains(keyWord)){
						mHistoryList.remove(keyWord);
					}
					mHistoryList.add(0, keyWord);

					if (mHistoryList.size() == 0) {
						mHistoryLayout.setVisibility(View.GONE);
					} else {
						mHistoryLayout.setVisibility(View.GONE);
					}
					// Keeps only the 8 newest keywords.
					while (mHistoryList.size() > 8) {
						mHistoryList.remove(mHistoryList.size() - 1);
					}
					// Joined with commas for storage and split on commas when loaded in onCreate.
					// A keyword containing a comma therefore comes back as separate entries.
					String searchlist = "";
					for (int i = 0; i < mHistoryList.size(); i++) {
						if (TextUtils.isEmpty(searchlist)) {
							searchlist = mHistoryList.get(i);
						} else {
							searchlist = searchlist + "," + mHistoryList.get(i);
						}
					}
					ActivityUtil.setPreference(mContext, "searchlist",
							searchlist);
					mHistoryGridAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, "请输入姓名/LDAP账号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		/*************************************************************************
		 * 通过sp来保存是否第一次进入该页面
		 * *************************************************************************
		 */
		String is_show_chat_guide = ActivityUtil.getPreference(this,
				"is_show_chat_guide_" + Global.getGlobal(mContext).getUserId(),
				"0");
		final FrameLayout guide = (FrameLayout) findViewById(R.id.kcool_add_chat_guide_layout);
		// "0" is the default when the per-user key has never been written, so the guide covers the
		// search bar on the first visit.
		if (is_show_chat_guide.equals("0")) {
			mSearchLayout.setVisibility(View.GONE);
			guide.setVisibility(View.VISIBLE);
			// The flag is stored as soon as the guide is shown, so it appears once per user even
			// if it is never tapped.
			ActivityUtil.setPreference(this, "is_show_chat_guide_" + Global.getGlobal(mContext).getUserId(),
					"1");
			guide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchLayout.setVisibility(View.VISIBLE);
					guide.setVisibility(View.GONE);
				}
			});
		}
		mSearchListView = (CTRefreshListView) findViewById(R.id.kcool_search_list);
		mSearchListView.setOnItemClickListener(mItemClickListener);
		// 设置下拉刷新
		mSearchListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mSearchListView.setOnFooterRefreshListener(mFooterRefreshListener);

		mSelectScrollView = (HorizontalScrollView) findViewById(R.id.kcool_scroll_groupuser);
		mSelectGridView = (GridView) findViewById(R.id.kcool_grid_groupuser);
		// Must exist before setGridView, which reads its size to size the chip grid.
		mSelectList = new ArrayList<Map<String, String>>();
		setGridView();
		mSelectGridView.setAdapter(mSelectGridAdapter);

		mHistoryLayout = (LinearLayout) findViewById(R.id.kcool_layout_history);
		mHistoryGridView = (GridView) findViewById(R.id.kcool_grid_history);
		// An empty preference starts an empty history; otherwise the stored comma-joined keywords
		// are split back into the list.
		String history = ActivityUtil.getPreference(mContext, "searchlist", "");
		if (TextUtils.isEmpty(history)) {
			mHistoryList = new ArrayList<String>();
			mHistoryLayout.setVisibility(View.GONE);
		} else {
			mHistoryLayout.setVisibility(View.GONE);
			String[] historys = history.split(",");
			mHistoryList = new ArrayList<String>(Arrays.asList(historys));
		}
		mHistoryGridView.setAdapter(mHistoryGridAdapter);

		Intent intent = getIntent();
		if (intent != null) {
			// Missing "type" defaults to create mode. A null group id becomes "" so the add and
			// delete requests never pass null.
			mType = intent.getIntExtra("type", 0);
			mGroupID = intent.getStringExtra("groupid");
			mGroupType = getIntent().getStringExtra("grouptype");
			mCurrentList = intent.getParcelableArrayListExtra("memberlist");
			if (mGroupID == null)
				mGroupID = "";
		}
		switch (mType) {
		case 0:
			mSearchList = new ArrayList<MemberInfo>();
			setLeftBtnText("选择联系人");
			break;
		case 1:
			mSearchList = new ArrayList<MemberInfo>();
			setLeftBtnText("添加成员");
			mNameLayout.setVisibility(View.GONE);
			break;
		case 2:
			// Delete mode lists the current members directly and hides search, the name field and
			// history, so only existing members can be ticked.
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
		// This must run after mSearchList is assigned in the switch above, because initListData
		// clears that list and refills it with friends; in delete mode the rows stay the members.
		if (mType != 2) {
			initData();
			loadAllData();
		}

	}

	/**
	 * Sends keyWord and pageNum as a string. The reply is handled under the search event code in
	 * mHandler, which decides between replacing and appending.
	 */
	private void loadData() {

		ReqGetUserListForAddFriendsEvent mEvent = new ReqGetUserListForAddFriendsEvent(
				keyWord, "", pageNum + "");

		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
	}

	/**
	 * With an empty search box a pull-down reloads the friends list; otherwise it restarts the
	 * search at page 1.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {

			if (TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
				loadAllData();
			} else {
				pageNum = 1;
				loadData();
			}

		}
	};

	/**
	 * Unlike the header refresh, pageNum is not reset, so a pull-up with a keyword fetches the
	 * following page.
	 */
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {

			if (TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
				loadAllData();
			} else {
				loadData();
			}

		}
	};

	/**
	 * Sizes the chip grid as one row with one column per selection, so the enclosing
	 * HorizontalScrollView can scroll it. Four chips fit across the screen after a 50dp margin.
	 * Example: width 1080 and density 3 give itemWidth (1080-150)/4 = 232; two chips give 2*232 +
	 * 1*30 = 494 px.
	 */
	private void setGridView() {
		int width = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		float density = Global.getGlobal(mContext).getScreenDensity_();
		int itemWidth = (int) ((width - 50 * density) / 4);
		int size = mSelectList.size();
		int gridviewWidth = (int) (size * itemWidth + (size - 1) * 10 * density);
		mSelectGridView.setLayoutParams(new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		mSelectGridView.setColumnWidth(itemWidth);
		mSelectGridView.setStretchMode(GridView.NO_STRETCH);
		mSelectGridView.setNumColumns(size);
		// The name hint previews the default name, which in create mode starts with the current
		// user's name and matches what the confirm button would send.
		if (mSelectList.size() != 0) {
			String mGroupNames = "";
			if (mType == 0) {
				mGroupNames = global.getUserName();
			}
			for (Map<String, String> map : mSelectList) {
				mGroupNames = mGroupNames
						+ (TextUtils.isEmpty(mGroupNames) ? "" : ",")
						+ map.get("name");
			}

			mNameEdit.setHint(mGroupNames);
		} else {
			mNameEdit.setHint("群组名称");
		}

	}

	/**
	 * 查询到的结果，增加选择跳转事件
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		// Opens the profile of the tapped person. The position is read one back, so position 1
		// maps to the first entry of mSearchList.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MemberInfo info = mSearchList.get(position - 1);
			Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
			intent.putExtra("friendId", info.mUserID);
			startActivity(intent);
		}
	};

	/**
	 * Shows the friends list cached by the friends-list reply handler, parsed the same way as a
	 * server reply, so rows appear before the network request from loadAllData returns. With no
	 * cache it does nothing.
	 */
	private void initData() {
		String mData = ActivityUtil.getPreference(mContext,
				ActivityUtil.FRIENDLIST, Global.getGlobal(mContext).getUserId(),
				"");
		if (mData == null || mData.length() == 0) {
			return;
		}
		RspGetMyFriendsListEvent rsp = new RspGetMyFriendsListEvent();
		rsp.parserResponse(mData);
		rsp.setisValid(true);
		List<MemberInfo> list = rsp.getUserList();
		if (list != null) {
			initListData(list);
			mListAdapter.notifyDataSetChanged();
		} else {
			return;
		}
	}
	
	/**
	 * 对关注按拼音顺序显示
	 * @param list
	 */
	private void initListData(List<MemberInfo> list) {
		// Rebuilds mSearchList letter by letter for TYPES indexes 1 to 27, so members whose
		// mPyName is "☆", "#" or anything else outside those entries are not listed. The first
		// member of each letter gets mIsSelected, which getView uses to show the letter header.
		// Example: Ann, Bob, Amy gives Ann (header A), Amy, Bob (header B).
		mSearchList.clear();
		// 检索名字显示
		for (int i = 1; i < 28; i++) {
			boolean isFirst = true;
			for (MemberInfo Info : list) {
				if (Info.mPyName.equalsIgnoreCase(TYPES[i])) {
					if (isFirst) {
						Info.mIsSelected = true;
						isFirst = false;
					}
					mSearchList.add(Info);
				}
			}
		}
	}

	/**
	 * Renders friend or search rows. mIsSelected controls the letter header and mIsCheckdAbled
	 * controls the tick, so row state lives on the MemberInfo objects.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public int getCount() {
			return mSearchList == null ? 0 : mSearchList.size();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup prent) {
			ViewHolder viewHolder = null;
			// Reuses recycled rows through the ViewHolder stored in the tag, avoiding repeated
			// view lookups while scrolling.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_common_listitem1, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MemberInfo info = mSearchList.get(pos);
			if (info.mIsSelected) {
				viewHolder.mGroupTextView.setVisibility(View.VISIBLE);
				viewHolder.mGroupTextView.setText(info.mPyName);
			} else {
				viewHolder.mGroupTextView.setVisibility(View.GONE);
			}
			
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView,info.mUserFace);

			viewHolder.mItemImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.mUserID);
					startActivity(intent);
				}
			});
			viewHolder.mTipsTextView.setVisibility(View.GONE);
			viewHolder.mTitleTextView.setText(info.mUserName);
			viewHolder.mContentTextView.setText(info.mOrgName);
			// The checkbox reflects the member's flag, not its own click state, so recycled rows
			// show the right tick.
			if (info.mIsCheckdAbled) {
				mSearchEdit.setText("");//查询到人选中之后清除搜索栏的搜索词
				viewHolder.mStatusCheckBox.setChecked(true);
			} else {
				viewHolder.mStatusCheckBox.setChecked(false);
			}
			viewHolder.mLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the flag before the checks. When the delete-mode self check below
					// rejects the pick, it flips it back and leaves mSelectList unchanged.
					info.mIsCheckdAbled = !info.mIsCheckdAbled;
					mListAdapter.notifyDataSetChanged();

					Map<String, String> map = new HashMap<String, String>();
					map.put("id", info.mUserID);
					map.put("name", info.mUserName);
					if (info.mIsCheckdAbled) {
						// 判断是否选择自己
						if (info.mUserID.equals((global.getUserId()))
								&& mType == 2) {
							Toast.makeText(mContext, "不能删除自己！",
									Toast.LENGTH_SHORT).show();
							info.mIsCheckdAbled = !info.mIsCheckdAbled;
							mListAdapter.notifyDataSetChanged();
							return;
						}
						// Removing and re-adding moves an existing entry to the end, so the newest
						// pick is the rightmost chip, which the delayed scroll brings into view.
						if (mSelectList.contains(map))
							mSelectList.remove(map);
						mSelectList.add(map);
					} else {
						mSelectList.remove(map);
					}
					setGridView();
					mSelectGridAdapter.notifyDataSetChanged();

					// The 100 ms delay lets the resized grid lay out before scrolling to its right
					// edge.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSelectScrollView
									.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
						}
					}, 100);

				}
			});
			return convertView;
		}
	};

	/**
	 * Caches the row's child views. The tick is the checkbox with id kcool_adapter_time_text, and
	 * the click target is its surrounding layout.
	 */
	private class ViewHolder {
		public LinearLayout mLayout;
		public TextView mGroupTextView;
		public ImageView mItemImageView;
		public CheckBox mStatusCheckBox;
		public TextView mTipsTextView, mTitleTextView, mContentTextView;

		public ViewHolder(View view) {
			mItemImageView = (ImageView) view
					.findViewById(R.id.kcool_adapter_item_image);
			mGroupTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_group_text);
			mTipsTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_tips_text);
			mTitleTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_title_text);
			mStatusCheckBox = (CheckBox) view
					.findViewById(R.id.kcool_adapter_time_text);
			mContentTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_content_text);
			mLayout = (LinearLayout) view
					.findViewById(R.id.kcool_adapter_time_text_layout);
		}
	}

	/**
	 * Renders the selected people as orange name chips; tapping a chip deselects that person.
	 */
	private BaseAdapter mSelectGridAdapter = new BaseAdapter() {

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

		@Override
		public View getView(int pos, View convertView, ViewGroup prent) {
			TextView textView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_select_item, null);
				textView = (TextView) convertView
						.findViewById(R.id.kcool_text_group);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			final Map<String, String> map = mSelectList.get(pos);
			textView.setText(map.get("name"));
			textView.setBackgroundColor(Color.parseColor("#F99D31"));
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the chip, resizes the grid, then clears the tick on the first row
					// with the same id. If the person is not in the current rows, only the chip
					// goes away.
					mSelectList.remove(map);
					mSelectGridAdapter.notifyDataSetChanged();
					setGridView();
					String mID = map.get("id");
					if (mSearchList != null) {
						for (int i = 0; i < mSearchList.size(); i++) {
							MemberInfo info = mSearchList.get(i);
							if (mID.equals(info.mUserID)) {
								info.mIsCheckdAbled = !info.mIsCheckdAbled;
								mListAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
			});
			return convertView;
		}
	};

	/**
	 * Renders saved keywords. Tapping one fills the search box and clicks the search button, so it
	 * runs the same search and history reordering.
	 */
	private BaseAdapter mHistoryGridAdapter = new BaseAdapter() {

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

		@Override
		public View getView(int pos, View convertView, ViewGroup prent) {
			TextView textView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_select_item, null);
				textView = (TextView) convertView
						.findViewById(R.id.kcool_text_group);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			final String keyString = mHistoryList.get(pos);
			textView.setText(keyString);
			textView.setTextColor(Color.parseColor("#565656"));
			textView.setBackgroundResource(R.drawable.bg_button_selector);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchEdit.setText(keyString);
					mSearchButton.performClick();
				}
			});
			return convertView;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the loading dialog, whichever request it answers.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getMyFriendsList_EVENT: {// 好友列表
				if (msg.obj != null
						&& msg.obj instanceof RspGetMyFriendsListEvent) {
					RspGetMyFriendsListEvent rsp = (RspGetMyFriendsListEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<MemberInfo> list = rsp.getUserList();
						rsp.getApplyCount();
						if (list != null) {
							// Caches the raw reply under the current user's id; initData reads it
							// on the next visit.
							ActivityUtil.setPreference(WSChatAddActivity.this.mContext,ActivityUtil.FRIENDLIST,Global.getGlobal(WSChatAddActivity.this.mContext).getUserId(), rsp.getReturnData());
							initListData(list);
						} else {
							Toast.makeText(mContext, "没有好友", Toast.LENGTH_SHORT)
									.show();
						}

						mListAdapter.notifyDataSetChanged();
						ActivityUtil.sf.format(Calendar.getInstance().getTime());
						mSearchListView.onHeaderRefreshComplete();
					} else {
						mSearchListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mSearchListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}
				// Ends the list's refresh state on every path through this case, success or
				// failure.
				mSearchListView.onRefreshComplete();
				break;
			}

			case ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT:// 搜索结果
			
				if (msg.obj != null
						&& msg.obj instanceof RspGetUserListForAddFriendsEvent) {
					RspGetUserListForAddFriendsEvent rsp = (RspGetUserListForAddFriendsEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<MemberInfo> list = rsp.getAllMemberInfos();
						// Page 1 replaces the reference, and null gives an empty list. Later pages
						// append, and a null page adds nothing.
						if (pageNum == 1) {
							if (list == null) {
								mSearchList = new ArrayList<MemberInfo>();
								Toast.makeText(mContext, "没有相关数据",
										Toast.LENGTH_SHORT).show();
							} else {
								mSearchList = list;
							}
						} else {
							if (list != null) {
								mSearchList.addAll(list);
							}
						}
						mListAdapter.notifyDataSetChanged();
						// Moves to the next page only after a valid reply, so a following footer
						// refresh fetches the page after this one.
						pageNum++;
					} else {
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				
				}
				ActivityUtil.sf.format(Calendar.getInstance().getTime());
				// Both refresh indicators are reset because a search can come from either a header
				// or a footer pull.
				mSearchListView.onHeaderRefreshComplete();
				mSearchListView.onFooterRefreshComplete();
				break;
			case ReqKCoolEvent.REQ_saveOrUpdateIMGroup_EVENT:// 保存群组
				if (msg.obj != null
						&& msg.obj instanceof RspSaveOrUpdateIMGroupEvent) {
					RspSaveOrUpdateIMGroupEvent rsp = (RspSaveOrUpdateIMGroupEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT)
								.show();
						// 通知更新群聊列表
						WMActivity.sendNotify(mContext, 1);
						if (mType == 0) {
							Intent intent = new Intent(mContext,
									WMChatActivity.class);
							intent.putExtra(
									mContext.getString(R.string.kcool_common_key_groupid),rsp.getmGroupID());
							intent.putExtra(
									mContext.getString(R.string.kcool_common_key_groupname),mGroupNames);
							// Chat type sent to the chat screen: "T" when one person is selected,
							// otherwise "G".
							String type = "T";
							if (mSelectList.size() > 1) {
								type = "G";
							}
							intent.putExtra(
									mContext.getString(R.string.kcool_common_key_grouptype), type);
							// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
							// chat screen in the task, so the new group opens at the top.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
						// After a successful save the screen closes in every mode. On failure it
						// stays open with the selection intact.
						finish();
					} else {
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			// A file reply only triggers a redraw of the rows.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						mListAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 跟新数据
	 */
	private void loadAllData() {

		ReqGetMyFriendsListEvent mEvent = new ReqGetMyFriendsListEvent("");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
		ReqGetUserRoleLevelEvent mEvent1 = new ReqGetUserRoleLevelEvent();
		HttpThread httpThread1 = new HttpThread(mHandler, mEvent1, mContext);
		httpThread1.start();
	}
	

}
