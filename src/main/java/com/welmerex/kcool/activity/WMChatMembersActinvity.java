/*
 * Shows the members of one chat group in a grid, lets the user rename or leave the group, and
 * opens a separate screen to add or delete members. Group ID, type and name come from the
 * launching intent. The member list is first filled from a response cached in preferences, then
 * refreshed over the network at start, on pull-down and on a message broadcast. Every network
 * request runs on an HttpThread that reports back through mHandler, which dismisses the loading
 * dialog, updates mList, the cache and the header, and reacts to rename or exit replies. mLimit
 * and mGroupType decide which extra tiles the grid adapter appends after the members.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindIMGroupMembersEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.http.event.RspFindIMGroupMembersEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveOrUpdateIMGroupEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.PullToRefreshView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 群聊成员
 */
@SuppressLint("HandlerLeak")
public class WMChatMembersActinvity extends MyBaseActivity2 {
	private Context mContext = this;
	private GridView mGridView;
	private List<MemberInfo> mList;
	private PullToRefreshView mRefreshView;

	private RelativeLayout mLayout;
	private TextView mTextView;
	private Button mButton;
	private EditText nameText;
	/**
	 * Name typed into the rename dialog when its positive button is pressed; mHandler copies it
	 * into mGroupName only after the server confirms the rename.
	 */
	private String nameString;
	private String mGroupID; // 群组ID
	private String mGroupName; // 群组名字
	private String mGroupType; // 群组类型
	/**
	 * getCount adds the delete tile only when this is "Y" and the group type is not "T".
	 */
	private String mLimit; // 成员增删标识 Y 可以增删

	/**
	 * Loading dialog for requests that ask for one; mHandler dismisses it on any reply, so only
	 * the dialog last assigned here is closed.
	 */
	private AlertDialog mLoadingDialog;
	/**
	 * Rename dialog built by initDialog, with a handler that keeps it open after a button press;
	 * nameText points into it.
	 */
	private AlertDialog configDialog;

	private PullToRefreshView.OnHeaderRefreshListener mHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(final PullToRefreshView view) {
			// Pull-down reloads without the loading dialog; mHandler ends the header refresh when
			// the reply arrives.
			loadData(false);
		}
	};

	private PullToRefreshView.OnFooterRefreshListener mFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(final PullToRefreshView view) {
			// There is no paging: the footer is hidden in onCreate and any footer pull is finished
			// at once.
			view.onFooterRefreshComplete();
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action triggers a silent reload of the member list.
			if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				loadData(false);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friend_chatmembers);
		
		// These extras must be read before initData runs, since the cache key, the request and
		// limitSet all use them.
		mGroupID = getIntent().getStringExtra("groupid");
		mGroupType = getIntent().getStringExtra("grouptype");
		mGroupName = getIntent().getStringExtra("groupname");
		setLeftBtnText("群聊成员");
		this.setIsbtFunVisibility(View.INVISIBLE);
		mRefreshView = (PullToRefreshView) findViewById(R.id.mrefreshview);
		mRefreshView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mRefreshView.setOnFooterRefreshListener(mFooterRefreshListener);
		mRefreshView.hideFooterView();
		
		mLayout = (RelativeLayout) findViewById(R.id.mlayout);
		mTextView = (TextView) findViewById(R.id.mtext);
		mTextView.setText(mGroupName);
		mButton = (Button) findViewById(R.id.mbutton);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is set after show so the field always starts from the current group
				// name.
				if (configDialog == null) {
					initDialog();
				} 
				configDialog.show();
				nameText.setText(mGroupName);
			}
		});
		
		findViewById(R.id.btn_chat_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitGroup();
			}
		});
		
		initDialog();
		
		mGridView = (GridView) findViewById(R.id.mgridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the member count are the extra tiles: the first is add
				// (type 1), any later one is delete (type 2). With 3 members, position 3 opens add
				// and position 4 opens delete; member tiles do nothing here, only their avatar
				// handles clicks.
				if(position >= mList.size()){
					//进入添加成员界面
					Intent intent = new Intent(mContext, WSChatAddActivity.class);
					if(position == mList.size()){
						intent.putExtra("type", 1);
						Toast.makeText(mContext, "添加成员", Toast.LENGTH_SHORT).show();
					}else{
						intent.putExtra("type", 2);
						Toast.makeText(mContext, "删除成员", Toast.LENGTH_SHORT).show();
					}
					intent.putExtra("groupid", mGroupID);
					intent.putExtra("grouptype", mGroupType);
					// The current members are passed as a parcelable list, which needs mList to be
					// an ArrayList at runtime.
					intent.putParcelableArrayListExtra("memberlist", (ArrayList<MemberInfo>)mList);
					startActivity(intent);
				}
			}
		});

		// mList must be non-null before the adapter is attached, because getView reads its size.
		mList = new ArrayList<MemberInfo>();
		mGridView.setAdapter(mListAdapter);
		initData();

		//注册接收消息广播
		IntentFilter intentFilter = new IntentFilter("MESSAGE_RECEIVED_ACTION");
		// Registered on the activity itself and unregistered in onDestroy.
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Asks for confirmation, then sends a save-or-update request with the current user ID and an
	 * empty name; the rename path sends a name and an empty user ID instead, and mHandler tells
	 * the two replies apart by hasName.
	 */
	private void exitGroup() {
		new AlertDialog.Builder(mContext).setTitle("系统提示")
				.setMessage("确认退出群聊？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mLoadingDialog = ActivityUtil.ShowDialog(mContext);
						String userid = Global.getGlobal(mContext).getUserId();
						ReqSaveOrUpdateIMGroupEvent mEvent = new ReqSaveOrUpdateIMGroupEvent(
								mGroupID, "", userid, "");
						HttpThread httpThread = new HttpThread(mHandler, mEvent,
								mContext);
						httpThread.start();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		// The unregister is wrapped so a failure here still lets super.onDestroy run.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * Builds the rename dialog. The positive button rejects an empty name with a toast and leaves
	 * the dialog open; otherwise it shows the loading dialog, starts the update request and hides
	 * the dialog. Because ButtonHandler never dismisses, both buttons hide the dialog themselves,
	 * and setCancelable(false) keeps back from closing it.
	 */
	private void initDialog() {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null);
		nameText = (EditText) view.findViewById(R.id.nameedit);
		configDialog  = new AlertDialog.Builder(mContext)
		.setTitle("修改名称").setView(view)
		.setPositiveButton("修改", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				nameString = nameText.getText().toString();
				if (TextUtils.isEmpty(nameString)) {
					Toast.makeText(mContext, "群组名称不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else {
					mLoadingDialog = ActivityUtil.ShowDialog(mContext);
					ReqSaveOrUpdateIMGroupEvent mEvent = new ReqSaveOrUpdateIMGroupEvent(
							mGroupID, "", "", nameString);
					HttpThread httpThread = new HttpThread(mHandler, mEvent,
							mContext);
					httpThread.start();
					configDialog.hide();
				}
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				configDialog.hide();
			}
		})
		.setCancelable(false).create();
		
		// Reaches into private fields of the platform dialog; if any lookup fails the stack trace
		// is printed and the dialog keeps its own handler.
		try {
			// 替换对话框的按钮处理器，点击按钮后对话框不会自动关闭
			Field field = configDialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(configDialog);
			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(obj, new ButtonHandler(configDialog));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the cached member list for this user and group at once, then refreshes silently; with
	 * no cache, or no list in it, it loads with the loading dialog. The cache holds the raw
	 * response text mHandler saves under userId_groupId, so it is parsed like a live reply.
	 */
	private void initData() {
		String mData = ActivityUtil.getPreference(mContext,
				ActivityUtil.FRIENDCHATMEMBERS,
				Global.getGlobal(mContext).getUserId() + "_" + mGroupID, "");
		if (mData != null && mData.length() != 0) {
			RspFindIMGroupMembersEvent event = new RspFindIMGroupMembersEvent();
			event.parserResponse(mData);
			// Marked valid by hand because mHandler caches a response only after isValidResult
			// accepted it.
			event.setisValid(true);
			limitSet(event.getLimit());
			List<MemberInfo> mList = event.getZoneMemberList();
			if (mList != null) {
				this.mList = mList;
				mListAdapter.notifyDataSetChanged();
				loadData(false);
			} else {
				loadData(true);
			}
		} else {
			loadData(true);
		}
	}

	/**
	 * Stores the limit flag and shows mLayout; a group of type "T" hides both mLayout and the exit
	 * button.
	 */
	private void limitSet (String limit) {
		mLimit = limit;
		mLayout.setVisibility(View.VISIBLE);
		if ("T".equals(mGroupType)) {
			mLayout.setVisibility(View.GONE);
			findViewById(R.id.btn_chat_exit).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(boolean b) {
		// b chooses whether to show the loading dialog; background refreshes pass false.
		if (b) {
			mLoadingDialog = ActivityUtil.ShowDialog(mContext);
		}
		ReqFindIMGroupMembersEvent mEvent = new ReqFindIMGroupMembersEvent(mGroupID);
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
	}

	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
		// One extra cell for the add tile, plus one for the delete tile when mLimit is "Y" and the
		// type is not "T". Example: 4 members with "Y" give 6 cells, positions 4 and 5 being add
		// and delete.
		int count = 0;
			if ("Y".equals(mLimit) && !"T".equals(mGroupType)) {
				count  = mList != null ? mList.size() + 2 : 0;
			}else {
				count = mList != null ? mList.size() + 1 : 0;
			}
			return count;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new view is inflated for every position, so convertView is not reused and each
			// cell gets a fresh ViewHolder.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_common_gridtem_chatmembers, null);
			
			final ViewHolder viewHolder = new ViewHolder(convertView);
			
				if (position < mList.size()) {
					MemberInfo memberInfo = mList.get(position);
					ActivityUtil.setImageByUrl(viewHolder.mItemImageView, memberInfo.mUserFace);
					viewHolder.mItemTextView.setText(memberInfo.mUserName);
					viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,MyFindUserInfoActivity.class);
							// The member is read from mList at click time, so after a refresh
							// replaces the list this opens whoever is now at that position.
							intent.putExtra("friendId", mList.get(position).mUserID);
							mContext.startActivity(intent);
						}
					});
				}else if (position == mList.size()) {
					viewHolder.mItemImageView.setImageResource(R.drawable.member_add);
					viewHolder.mItemTextView.setText("添加成员");
				}else {
					viewHolder.mItemImageView.setImageResource(R.drawable.member_del);
					viewHolder.mItemTextView.setText("删除成员");
				}
			return convertView;
		}
	};

	/**
	 * Replaces the dialog's button handler: it runs the clicked listener but never dismisses,
	 * which lets the rename dialog stay open on invalid input. The dialog is held weakly so this
	 * handler does not keep it alive.
	 */
	private final class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private final WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog.get(), msg.what);
				break;
			}
		}
	}
	/**
	 * Created on the main thread and receives every HttpThread reply of this screen; the loading
	 * dialog is dismissed first, whatever the outcome.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// On a valid reply the raw response is cached under the key initData reads, the grid
			// is updated and the header shows the update time; a valid reply with no list only
			// shows a toast and keeps the old members.
			case ReqKCoolEvent.REQ_findIMGroupMembers_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspFindIMGroupMembersEvent) {
					RspFindIMGroupMembersEvent event = (RspFindIMGroupMembersEvent) msg.obj;
					if (event != null && event.isValidResult()) {
						List<MemberInfo> mList = event.getZoneMemberList();
						limitSet(event.getLimit());
						if (mList != null) {
							ActivityUtil.setPreference(
									mContext,
									ActivityUtil.FRIENDCHATMEMBERS,
									Global.getGlobal(mContext).getUserId()
											+ "_" + mGroupID, event.getReturnData());
							WMChatMembersActinvity.this.mList = mList;
							mListAdapter.notifyDataSetChanged();
							String latestTime = ActivityUtil.sf.format(Calendar
									.getInstance().getTime());
							mRefreshView.onHeaderRefreshComplete("最近更新:"
									+ latestTime);
						} else {
							Toast.makeText(mContext, "没有成员",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						mRefreshView
								.onHeaderRefreshComplete(mContext
										.getResources()
										.getString(
												R.string.kcool_custlist_load_error));
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mRefreshView
							.onHeaderRefreshComplete(mContext
									.getResources()
									.getString(
											R.string.kcool_custlist_load_error));
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}
				mRefreshView.onHeaderRefreshComplete();
				break;
				
			// hasName separates a rename reply from an exit reply. A successful rename commits
			// nameString to the title; a successful exit returns isexit=true to the caller and
			// closes this screen.
			case ReqKCoolEvent.REQ_saveOrUpdateIMGroup_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspSaveOrUpdateIMGroupEvent) {
					RspSaveOrUpdateIMGroupEvent event = (RspSaveOrUpdateIMGroupEvent) msg.obj;
					if (event != null && event.isValidResult()) {
						if (event.hasName) {
							Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT)
									.show();
							mGroupName = nameString;
							mTextView.setText(mGroupName);
						}else {
							Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT)
							.show();
							Intent intent = new Intent();
							intent.putExtra("isexit", true);
							setResult(RESULT_OK, intent);
							finish();
						}
					} 
					else {
						if (event.hasName) {
							Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT)
									.show();
						}else {
							Toast.makeText(mContext, "退出失败", Toast.LENGTH_SHORT)
							.show();
							}
					}
				}
				break;
			// A valid file reply only redraws the grid.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event mRspGetFileBase64Event = (RspGetFileBase64Event) msg.obj;
					if (mRspGetFileBase64Event != null
							&& mRspGetFileBase64Event.isValidResult()) {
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
	 * Holds the avatar and caption of one grid cell; built fresh on each getView call.
	 */
	private class ViewHolder {
		
		public ImageView mItemImageView;
		public TextView mItemTextView;
		
		
		public ViewHolder(View convertView){
			mItemImageView = (ImageView)convertView.findViewById(R.id.kcool_adapter_item_image);
			mItemTextView = (TextView)convertView.findViewById(R.id.kcool_adapter_item_text);
		}
	}

}
