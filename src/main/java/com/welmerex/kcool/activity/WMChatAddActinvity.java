/*
 * Lets the user pick friends for a group chat and sends one create, add-members or remove-members
 * request, chosen by the "type" extra (0, 1 or 2). For types 0 and 1 the friend list comes from
 * the per-user preference cache, or from the network when the cache is empty; fetched data is
 * cached, and members already in the group are left out. For type 2 the list is the current member
 * list passed in the intent. Tapping a row toggles its check mark and mirrors the choice into
 * mSelectList, which feeds the chip grid above; tapping a chip replays the row click. The confirm
 * button joins the chosen ids and names and starts an HttpThread, and mHandler handles the reply
 * on the main thread.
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
import com.welmerex.kcool.http.event.ReqGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.RspSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.SideBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class WMChatAddActinvity extends MyBaseActivity2{
	/**
	 * Index 0 is the star entry, which the side bar treats as "jump to top"; initListData groups
	 * members only by entries 1 to 27, A–Z and "OTHERS".
	 */
	public static String[] TYPES={"\u2606","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","OTHERS","#"};
	private Context mContext = this;
	private RelativeLayout mLayout;
	private GridView mGridView;
	private CheckBox mCheckBox;
	private CTRefreshListView mListView;
	private SideBar mSideBar;
	private TextView mDilaog;
	private SimpleDateFormat sf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Each entry holds "index" (position in mList), "id" and "name" for one checked row.
	 */
	private List<Map<String,String>> mSelectList;	//列表选择的list
	private List<MemberInfo> mList;		//用来展示的列表
	private List<MemberInfo> mCurrentList;	//群聊中已有的列表（进行增加群聊用户时使用）
	private AlertDialog mLoadingDialog;
	private String mGroupID;	//要添加的群id
	private int mType;	//显示类型、0为创建群聊、1为添加成员、2为删除人员
	private TextView mTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friend_addgroupchat);
		setRightText("确定");
		setbtnOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent until at least one member is checked; otherwise only a toast
				// appears.
				if (mSelectList!=null && mSelectList.size()!=0) {
					Global global = Global.getGlobal(mContext);
					String memberIds = "";
					String name = "";
					// Only when creating is the current user put first, so the new group includes
					// its creator.
					if (mType == 0) {
						memberIds = global.getUserId();
						name = global.getUserName();
					}
					// Each pass adds a comma only if the string is not empty, so with creator "u1"
					// and picks "a" and "b" memberIds becomes "u1,a,b"; in modes 1 and 2 it starts
					// empty and becomes "a,b".
					for(Map<String,String> select:mSelectList){
						memberIds = memberIds+(TextUtils.isEmpty(memberIds)?"":",")
								+select.get("id");
						name = name + (TextUtils.isEmpty(name)?"":",")+select.get("name");
					}
					mLoadingDialog = WMActivity.ShowDialog(mContext);
					ReqSaveOrUpdateIMGroupEvent event = null;
					// Create and add both pass the ids in the second argument, and only create
					// also sends the joined names as the last argument; delete passes them in the
					// third argument instead.
					switch (mType) {
					case 0:
							event = new ReqSaveOrUpdateIMGroupEvent(mGroupID,
								memberIds, "", name);
				
						break;
					case 1:
							event = new ReqSaveOrUpdateIMGroupEvent(	mGroupID,
									memberIds, "", "");
					
							break;
				case 2:
					event = new ReqSaveOrUpdateIMGroupEvent(	mGroupID,
							"", memberIds, "");
		
					break;
					}
					// The reply comes back to mHandler as REQ_saveOrUpdateIMGroup_EVENT, which
					// closes the activity on success.
					HttpThread httpThread = new HttpThread(mHandler, event,
							mContext);
					httpThread.start();
				}else {
					Toast.makeText(mContext, "请选择成员", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mLayout = (RelativeLayout) findViewById(R.id.kcool_layout_params);
		mGridView = (GridView)findViewById(R.id.mgridview);
		mCheckBox = (CheckBox)findViewById(R.id.mcheckbox);
		// Checked means collapsed: the grid of chosen members is hidden and the label switches to
		// offer expanding it again.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mCheckBox.setText("展开");
					mGridView.setVisibility(View.GONE);
				}else {
					mCheckBox.setText("隐藏");
					mGridView.setVisibility(View.VISIBLE);
				}
				
			}
		});
		mListView = (CTRefreshListView) findViewById(R.id.friendlist);
		mListView.setShowFooterView(false);//去掉分页动态加载
		mListView.setOnItemClickListener(mItemClickListener);//子条目监听事件
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);//下拉刷新
		mSideBar = (SideBar) findViewById(R.id.msidebar);//右侧快速查找条
		mDilaog = (TextView) findViewById(R.id.mdialog);
		mSideBar.setTextView(mDilaog);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Every other letter scrolls to the first row flagged as the head of that letter's
				// group; a letter with no members leaves the list where it is.
				if (!s.equalsIgnoreCase("\u2606")) {
					for (int i = 0; i < mList.size(); i++) {
						MemberInfo info = mList.get(i);
						if(info.mIsSelected){//标签
							if(info.mPyName.equalsIgnoreCase(s)){
								mListView.setSelection(i);//跳到该位置（标签）
								break;
							}
						}
					}
				}else {
					mListView.setSelection(0);
				}
				
			}
		});
		//Click事件的实现在BaseAdapter内部
		mSelectList = new ArrayList<Map<String,String>>();
		mGridView.setAdapter(mGridAdapter);
		// "memberlist" holds the group's current members; it is used to exclude them when adding
		// and is the whole list when deleting.
		Intent intent = getIntent();
		if (intent!=null) {
			mType = intent.getIntExtra("type", 0);
			mGroupID = intent.getStringExtra("groupid");//群组的id
			mCurrentList = intent.getParcelableArrayListExtra("memberlist");
		}
		// An empty id goes with a create request.
		if (mGroupID == null) {
			mGroupID = "";
		}
		//群聊的三种区别
		switch (mType) {
		case 0:
			mList = new ArrayList<MemberInfo>();
			setLeftBtnText("发起群聊");
			initData();
			break;
		case 1:
			mList = new ArrayList<MemberInfo>();
			setLeftBtnText("添加成员");
			initData();
			break;
		case 2:
			// Delete mode shows the group's own members and never calls initData, so
			// pull-to-refresh is the only thing that reaches the friend-list request here.
			mList = mCurrentList;
			setLeftBtnText("删除成员");
			break;
		}
		
		
		
		mListView.setAdapter(mListAdapter);

	}
	//查找好友列表
	private void initData(){
		String data = ActivityUtil.getPreference(mContext, ActivityUtil.FRIENDLIST,
				Global.getGlobal(mContext).getUserId(), "");
		if (data==null||data.length()==0) {
			loadData();
		} else {
			RspGetMyFriendsListEvent rsp = new RspGetMyFriendsListEvent();
			rsp.parserResponse(data);
			rsp.setisValid(true);
			List<MemberInfo> list = rsp.getUserList();
			if (list != null) {
				// With a current member list, the filtered friends replace mList as they are,
				// without the letter grouping of initListData, so no row gets a group head.
				if (mCurrentList!=null) {
					List<MemberInfo> templist = new ArrayList<MemberInfo>(list);
					for(MemberInfo info1:list){
						for(MemberInfo info2:mCurrentList){
							if (info2.mUserID.equals(info1.mUserID)) {
								templist.remove(info1);
							}
						}
					}
					mList = templist;
				}else {
					initListData(list);
				}
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	//网络
	private void loadData() {
		ReqGetMyFriendsListEvent mEvent = new ReqGetMyFriendsListEvent("");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
	}

	/**
	 * Every message first dismisses the loading dialog, whether or not it is the reply that showed
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog!=null) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getMyFriendsList_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspGetMyFriendsListEvent) {
					RspGetMyFriendsListEvent rsp = (RspGetMyFriendsListEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<MemberInfo> list = rsp.getUserList();
						if (list != null) {
							// The raw response text is what initData parses on later visits.
							ActivityUtil.setPreference(mContext, ActivityUtil.FRIENDLIST,
									Global.getGlobal(mContext).getUserId(), rsp.getReturnData());							
							// In delete mode the list stays the group's members; only the refresh
							// indicator is updated.
							if (mType != 2) {
								initListData(excludeCurrent(list));
							}
							mListAdapter.notifyDataSetChanged();
							
							// The formatted time is not stored.
							sf.format(Calendar.getInstance().getTime());
							mListView.onHeaderRefreshComplete();
						} else {
							Toast.makeText(mContext, "没有好友", Toast.LENGTH_SHORT).show();
						}
					} else {
						mListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				mListView.onHeaderRefreshComplete();
				break;
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						mListAdapter.notifyDataSetChanged();
					}
				}
				break;
			// On success it shows a toast, sends a notify with flag 1 and closes; an invalid
			// result shows a failure toast and the screen stays open.
			case ReqKCoolEvent.REQ_saveOrUpdateIMGroup_EVENT:   //操作群组
				if (msg.obj != null
						&& msg.obj instanceof RspSaveOrUpdateIMGroupEvent) {
					RspSaveOrUpdateIMGroupEvent rsp = (RspSaveOrUpdateIMGroupEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
						WMActivity.sendNotify(mContext, 1);//刷新
						finish();
					}else {
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Returns the list as given when there are no current members; otherwise a copy without anyone
	 * whose mUserID matches a current member.
	 */
	private List<MemberInfo> excludeCurrent(List<MemberInfo> list) {
		if (mCurrentList == null) {
			return list;
		}
		List<MemberInfo> templist = new ArrayList<MemberInfo>(list);
		for(MemberInfo info1:list){
			for(MemberInfo info2:mCurrentList){
				if (info2.mUserID.equals(info1.mUserID)) {
					templist.remove(info1);
				}
			}
		}
		return templist;
	}
	//获取好友列表，按照A-Z 开头字符分类
	private void initListData(List<MemberInfo> list) {
		// mList is cleared and refilled in place, so the adapter keeps the same list object.
		mList.clear();
		
		// Goes letter by letter, so members come out grouped in A–Z then "OTHERS" order, keeping
		// input order within a group; a member whose mPyName matches none of these is left out.
		for (int i = 1; i < 28; i++) {
			boolean isFirst = true;
			for(MemberInfo Info:list){
				if(Info.mPyName.equalsIgnoreCase(TYPES[i])){
					if(isFirst){//首个生效
						// The flag marks the first member of each letter group, so the adapter
						// draws a letter header above it and the side bar can find it.
						Info.mIsSelected = true;
						isFirst = false;
					}
					
					mList.add(Info);
				}
			}
		}		
	}
	//下拉刷新，上拉不开放
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			// 发送刷新数据请求
			loadData();
		}
	};
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
			
		}
	};
	//点击列表子项，item数据保存，更新Adapter
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            Map<String, String> map = new HashMap<String, String>();
			// Row positions are one more than mList indexes, as the chip click below also assumes.
			MemberInfo info = mList.get(position-1);
			info.mIsCheckdAbled = !info.mIsCheckdAbled;
			mListAdapter.notifyDataSetChanged();
			map.put("index", position-1+"");
			map.put("id", info.mUserID);
			map.put("name", info.mUserName);
			if (info.mIsCheckdAbled) {
				mSelectList.add(map);
			} else {
				// The removal finds the earlier entry because HashMap equality compares content,
				// and the new map has the same index, id and name as the one added.
				mSelectList.remove(map);
			}
			mGridAdapter.notifyDataSetChanged();
			// The short delay lets the grid pick up the changed count before scrolling to the
			// newest chip.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mSelectList!=null&&mSelectList.size()!=0) {
						mGridView.setSelection(mSelectList.size()-1);//移动到指定位置
					}
					
				}
			}, 100);
		}
	};
	//已选成员列表，点击子项取消选择
	private BaseAdapter mGridAdapter = new BaseAdapter() {

		// One chip per selected member, in the order they were checked.
		@Override
		public int getCount() {
			return mSelectList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			TextView textView = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_select_item, null);
				textView = (TextView) view.findViewById(R.id.kcool_text_group);
				view.setTag(textView);
			}
			else {
				textView = (TextView) view.getTag();
				
			}
			final Map<String, String> map = mSelectList.get(position);
			textView.setText(map.get("name"));
			textView.setBackgroundColor(Color.parseColor("#F99D31"));
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A chip click goes through the same toggle as a row click, so the row is
					// unchecked and the chip is dropped together.
					int index = Integer.valueOf(map.get("index"));
					// 列表点击位置比数据下标多1
					mItemClickListener.onItemClick(null, null, index + 1, 0);
				}
			});
			return view;
		}
	};

	// 好友列表
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_common_listitem1, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) view.getTag();
			}
			MemberInfo info = mList.get(position);
			// The letter header shows only on rows flagged as the first of their group.
			if (info.mIsSelected) {
				viewHolder.mGroupTextView.setVisibility(View.VISIBLE);
				viewHolder.mGroupTextView.setText(info.mPyName);
			}else {
				viewHolder.mGroupTextView.setVisibility(View.GONE);
			}
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView, info.mUserFace);
			viewHolder.mTipsTextView.setVisibility(View.GONE);
			viewHolder.mTitleTextView.setText(info.mUserName);
			viewHolder.mContentTextView.setText(info.mOrgName);
			// The check box is set on every bind because recycled rows keep the previous row's
			// state.
			if (info.mIsCheckdAbled) {
				viewHolder.mStatusCheckBox.setChecked(true);
			}else {
				viewHolder.mStatusCheckBox.setChecked(false);
			}
			return view;
		}
	};

	private class ViewHolder {
		public ImageView mItemImageView;
		public TextView mGroupTextView;
		public TextView mTipsTextView;
		public TextView mTitleTextView;
		public CheckBox mStatusCheckBox;
		public TextView mContentTextView;

		public ViewHolder(View view) {
			this.mItemImageView = (ImageView) view
					.findViewById(R.id.kcool_adapter_item_image);
			this.mGroupTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_group_text);
			this.mTipsTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_tips_text);
			this.mTitleTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_title_text);
			// The check box lives under the view id named "time_text" in the row layout.
			this.mStatusCheckBox = (CheckBox) view
					.findViewById(R.id.kcool_adapter_time_text);
			this.mContentTextView = (TextView) view
					.findViewById(R.id.kcool_adapter_content_text);

		}
	}

}
