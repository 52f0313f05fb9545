/*
 * Shows the members of one zone in a refreshable list and lets the user pick either one member
 * (type 0) or several (type 1), then returns the pick to the caller as the "data" extra of an OK
 * result. The member list comes from a cached response string stored under the user id and zone
 * id, or else from an HttpThread request whose reply arrives through mHandler. List taps go
 * through mItemClickListener, which shifts the position by one and hands it to setOneMember or
 * setMoreMember. Both toggle each MemberInfo's mIsCheckdAbled flag, which the list adapter draws
 * as the row checkbox. In multi-select mode a grid of chosen names mirrors mSelectList, and
 * tapping a name replays the list tap to deselect that member.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetMemberInfoEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMemberInfoEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class WSZoneMemberSelectActivity extends MyBaseActivity2 {

	private Context mContext = this;

	// 当前显示的列表
	private CTRefreshListView mListView;

	private AlertDialog mLoadingDialog;

	// 列表数据
	private List<MemberInfo> mList;

	/**
	 * Zone id from the "id" extra, used both as the request parameter and as part of the cache
	 * key.
	 */
	private String mZoneID;
	
	/**
	 * Preselected member from the "member_id" and "member_name" extras; a non-blank id seeds
	 * mSelectMap and marks the matching row as checked once the list is loaded.
	 */
	private String memberId;
	private String memberName;

	// selecttype == 1
	private RelativeLayout mLayout;
	private CheckBox mCheckBox;
	private GridView mGridView;

	/**
	 * Type 0 collects a single member into mSelectMap; type 1 sets up the grid and collects
	 * several members into mSelectList.
	 */
	private int mSelectType;
	/**
	 * Single-select result holding "id" and "name"; null means nothing is chosen, which the
	 * confirm button rejects.
	 */
	private HashMap<String, String> mSelectMap;
	/**
	 * Multi-select result in the order picked; each entry holds "index" (the zero-based list
	 * position), "id" and "name".
	 */
	private ArrayList<HashMap<String, String>> mSelectList;

	public static int ZONEMEMBERSELECTCODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friend_addgroupchat);

		setLeftBtnText("人员选择");
		setRightText("确定");
		// The confirm button shows a toast and stays on the page until at least one member is
		// chosen; finish() then builds the result.
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mSelectType == 0) {
					if (mSelectMap == null) {
						Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} else {
					if (mSelectList == null || mSelectList.size() == 0) {
						Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				finish();
			}
		});

		// 获取传对象的值，以决定页面具体显示的内容
		Intent intent = getIntent();
		memberId = intent.getStringExtra("member_id");
		memberName = intent.getStringExtra("member_name");
		
		// A blank or whitespace-only member_id counts as no preselection, so mSelectMap stays null
		// and the user must tap a row before confirming.
		if(memberId != null && !memberId.trim().equals("")){
			mSelectMap = new HashMap<String, String>();
			mSelectMap.put("id", memberId);
			mSelectMap.put("name", memberName);
		}
		

		mZoneID = intent.getStringExtra("id");
		mSelectType = intent.getIntExtra("type", 0);

		// 添加操作栏
		mLayout = (RelativeLayout)findViewById(R.id.kcool_layout_params);
		// The selection bar starts hidden; only setMoreMember shows it, once the multi-selection
		// is non-empty.
		mLayout.setVisibility(View.GONE);

		// The grid, the checkbox and mSelectList are set up only for type 1, so the single-select
		// path never touches them.
		if (mSelectType == 1) {
			mGridView = (GridView) findViewById(R.id.mgridview);
			mCheckBox = (CheckBox) findViewById(R.id.mcheckbox);
			mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking the box collapses the grid of chosen names and relabels the
							// box so it can expand the grid again; unchecking shows the grid.
							if (isChecked) {
								mCheckBox.setText("展开");
								mGridView.setVisibility(View.GONE);
							} else {
								mCheckBox.setText("隐藏");
								mGridView.setVisibility(View.VISIBLE);
							}
						}
					});
			mSelectList = new ArrayList<HashMap<String, String>>();
			mGridView.setAdapter(mGridAdapter);
		}

		mListView = (CTRefreshListView) findViewById(R.id.friendlist);
		mListView.setOnItemClickListener(mItemClickListener);
		mList = new ArrayList<MemberInfo>();
		mListView.setAdapter(mListAdapter);
		// Both refresh listeners have empty bodies, so pulling the list header or footer does not
		// reload anything.
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);

		// 加载显示数据
		loadData();
	}

	/**
	 * Every exit, including back navigation through the default finish(), returns RESULT_OK with
	 * "data" set to the current selection. That selection may still be null or empty when the user
	 * leaves without confirming.
	 */
	@Override
	public void finish() {

		Intent intent = new Intent();
		if (mSelectType == 0) {
			intent.putExtra("data", mSelectMap);
		} else {
			intent.putExtra("data", mSelectList);
		}
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	// 加载数据
	private void loadData() {
		// 先从配置中心读取离线缓存文件，如果没有，则从网络读取
		String data = ActivityUtil.getPreference(mContext,
				ActivityUtil.MEMBERLIST, Global.getGlobal(mContext)
						.getUserId() + "_" + mZoneID, "");
		// A cached response string is parsed the same way as a network reply, so no request is
		// sent and no loading dialog appears.
		if (!TextUtils.isEmpty(data)) {
			RspGetMemberInfoEvent rsp = new RspGetMemberInfoEvent(false);
			rsp.parserResponse(data);
			mList = rsp.getmMemberInfoList();
			mListAdapter.notifyDataSetChanged();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		} else {
			// When there is no cache and no network, the method returns early after a toast and
			// the list stays empty.
			boolean hasNetWork = ActivityUtil.isNetworkAvailable(mContext);
			if (hasNetWork) {
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
				ReqGetMemberInfoEvent reqEvt = new ReqGetMemberInfoEvent(mZoneID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
				httpThread.start();
			}
			if (!hasNetWork) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				mListView.onHeaderRefreshComplete();
				mListView.onHeaderRefreshComplete();
				return;
			}
		}
		
		// Flags every row whose trimmed user id equals the trimmed preselected id, so that row is
		// drawn as checked.
		if(memberId != null && !memberId.trim().equals("")){
			if(mList!=null && mList.size()>0){
				for (int i = 0; i < mList.size(); i++) {
					if(memberId.trim().equals(mList.get(i).mUserID.trim())){
						mList.get(i).mIsCheckdAbled = true;
					}
				}
			}
		}
	}

	// 刷新列表头回调
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
		}
	};

	// 刷新列表尾回调
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
		}
	};

	/**
	 * Runs on the main thread for HttpThread results and dismisses the loading dialog first,
	 * whatever the outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			// 具体处理各种业务结果
			switch (msg.what) {

			// A valid reply replaces mList and applies the preselection mark again. A reply that
			// is invalid or of the wrong type keeps the old list and shows a failure toast.
			case ReqKCoolEvent.REQ_GET_MEMBERINFO_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspGetMemberInfoEvent) {
					RspGetMemberInfoEvent rsp = (RspGetMemberInfoEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<MemberInfo> ziplist = rsp.getmMemberInfoList();
						if (ziplist != null) {
							mList = ziplist;
							
							if(memberId != null && !memberId.trim().equals("")){
								if(mList!=null && mList.size()>0){
									for (int i = 0; i < mList.size(); i++) {
										if(memberId.trim().equals(mList.get(i).mUserID.trim())){
											mList.get(i).mIsCheckdAbled = true;
										}
									}
								}
							}
							
							mListAdapter.notifyDataSetChanged();
						
						} else {
							Toast.makeText(mContext, "没有成员", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						mListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}

				ActivityUtil.sf.format(Calendar.getInstance().getTime());
				mListView.onHeaderRefreshComplete();
				mListView.onHeaderRefreshComplete();
				break;
			// A valid file reply only triggers a redraw of the list; the reply's content is not
			// read here.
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
	 * Draws one orange cell per entry of mSelectList. It is attached only in type 1 mode, where
	 * mSelectList has been created.
	 */
	private BaseAdapter mGridAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			TextView temp;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_select_item, null);
				temp = (TextView) convertView
						.findViewById(R.id.kcool_text_group);
				convertView.setTag(temp);
			} else {
				temp = (TextView) convertView.getTag();
			}
			// The click listener is bound again on every getView call, so a recycled cell always
			// acts on the entry now at this position.
			final Map<String, String> map = mSelectList.get(position);
			temp.setText(map.get("name"));
			temp.setBackgroundColor(Color.parseColor("#F99D31"));

			temp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Replays a list tap for the stored index. Because that member is selected,
					// setMoreMember toggles it off and removes this entry. For example, stored
					// index 3 is sent as position 4, which the item listener turns back into 3.
					int index = Integer.valueOf(map.get("index")).intValue();
					// 列表点击位置从1开始，保存的下标从0开始
					mItemClickListener.onItemClick(null, null, index + 1, 0);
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
			return mSelectList.size();
		}
	};

	/**
	 * Draws mList, taking the checkbox state only from mIsCheckdAbled, so selections survive view
	 * recycling and list replacement.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_common_listitem1, null);

				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MemberInfo item = mList.get(position);
			viewHolder.mGroupTextView.setVisibility(View.GONE);
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView,
					item.mUserFace);
			viewHolder.mTipsTextView.setVisibility(View.GONE);
			viewHolder.mTitleTextView.setText(item.mUserName);
			viewHolder.mContentTextView.setText(item.mOrgName);
			if (item.mIsCheckdAbled) {
				viewHolder.mStatusCheckBox.setChecked(true);
			} else {
				viewHolder.mStatusCheckBox.setChecked(false);
			}

			return convertView;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	};

	/**
	 * Holds the row's child views found on first inflation, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {

        public ImageView mItemImageView;

        public TextView mGroupTextView;

        public TextView mTipsTextView;

        public TextView mTitleTextView;

        public CheckBox mStatusCheckBox;

        public TextView mContentTextView;

        public ViewHolder(View convertView) {
            mItemImageView = (ImageView) convertView.findViewById(R.id.kcool_adapter_item_image);
            mGroupTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_group_text);
            mTipsTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_tips_text);
            mTitleTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_title_text);
            // The row checkbox is looked up under the kcool_adapter_time_text id of the item
            // layout.
            mStatusCheckBox = (CheckBox) convertView
                    .findViewById(R.id.kcool_adapter_time_text);
            mContentTextView = (TextView) convertView
                    .findViewById(R.id.kcool_adapter_content_text);
        }
    }

	/**
	 * The grid adapter also calls this listener with a null parent and view, so it must rely on
	 * position alone.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position 1开始－－－真实 0开始
			if (mSelectType == 0) {
				setOneMember(position - 1);
			} else {
				setMoreMember(position - 1);
			}

		}
	};

	// 选取人
	private void setOneMember(int position) {

		// The old state is read before all flags are cleared, so tapping the checked row unchecks
		// it and tapping another row moves the check. For example, with row 2 checked, a tap on
		// row 5 clears everything, sets row 5, and mSelectMap then holds row 5's id and name.
		MemberInfo memberInfo = mList.get(position);
		boolean selected = memberInfo.mIsCheckdAbled;
		if (mList != null) {
			for (MemberInfo item : mList) {
				item.mIsCheckdAbled = false;
			}
		}

		if (!selected) {
			memberInfo.mIsCheckdAbled = true;
		} else {
			memberInfo.mIsCheckdAbled = false;
		}
		mListAdapter.notifyDataSetChanged();

		// 保存或删除数据
		if (memberInfo.mIsCheckdAbled) {
			mSelectMap = new HashMap<String, String>();
			mSelectMap.put("id", memberInfo.mUserID);
			mSelectMap.put("name", memberInfo.mUserName);
		} else {
			mSelectMap = null;
		}
	}

	// 选取人
	private void setMoreMember(int position) {

		// Unlike single select, only this row's flag is toggled and the other rows keep their
		// state.
		MemberInfo memberInfo = mList.get(position);
		// 设置CHECKBOX 并更新列表
		boolean selected = memberInfo.mIsCheckdAbled;
		memberInfo.mIsCheckdAbled = !selected;
		mListAdapter.notifyDataSetChanged();

		// Removal works because HashMap equality compares contents: a newly built map with the
		// same index, id and name matches the stored entry.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("index", String.valueOf(position));
		map.put("id", memberInfo.mUserID);
		map.put("name", memberInfo.mUserName);

		// 保存或删除数据
		if (memberInfo.mIsCheckdAbled) {
			mSelectList.add(map);
		} else {
			mSelectList.remove(map);
		}

		// 添加或删除空间
		// 动态获取或设置控件的值
		if (mSelectList != null && mSelectList.size() != 0) {
			mLayout.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params;
			if (mSelectList != null) {
				// Beyond 12 names, the grid height is pinned to its current measured height so the
				// grid stops growing and scrolls instead. At 12 or fewer it wraps its content.
				if (mSelectList.size() > 12) {
					params = mGridView.getLayoutParams();
					params.height =  mGridView.getHeight();
					mGridView.setLayoutParams(params); 
				
				} else {
					params = mGridView.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mGridView.setLayoutParams(params); 
				}
			}

		} else {
			mLayout.setVisibility(View.GONE);
		}
		mGridAdapter.notifyDataSetChanged();

		// Scrolling to the newest cell is delayed by 100 ms so the grid has taken in the new entry
		// before setSelection runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mSelectList != null && mSelectList.size() != 0) {
					mGridView.setSelection(mSelectList.size() - 1);
				}
			}
		}, 100);

	}

}
