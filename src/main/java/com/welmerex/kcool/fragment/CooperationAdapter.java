package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneListEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspGetZoneListEvent;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;

/**
 * 协作列表：知识库、同事圈、公众号、协同创新、巡检、产品等入口（mPmLean_Project 分别为
 * -1、4、3、2、6、7），其后为协作空间和群聊
 */
public class CooperationAdapter extends BaseAdapter {

	// 各入口是否有更新 Y/N
	public String isDynamicUpdate = "N";
	public String ispubUpdate = "N";
	public String mXJPMUNREAD = "N";
	public String mXTPMUNREAD = "N";

	private static final String pageSize = "20";
	private int pageNum = 1;
	private FragmentActivity mContext;
	private CTRefreshListView mListView;
	private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
	private Handler mHandler;

	@SuppressLint("HandlerLeak")
	public CooperationAdapter(FragmentActivity context, ICallListener listener, CooperationFragment fragment) {
		mContext = context;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj instanceof RspGetZoneListEvent) {
					RspGetZoneListEvent rsp = (RspGetZoneListEvent) msg.obj;
					if (rsp.isValidResult()) {
						if (pageNum == 1) {
							CacheDataUtil.saveCacheRspCoolEvent(mContext, Global.imPmList,
									Global.getGlobal(mContext).getUserId(), rsp.getMsgXml());
							setData(rsp);
						} else {
							mZoneInfos.addAll(rsp.getZoneInfoList());
						}
						notifyDataSetChanged();
					} else if (pageNum > 1) {
						pageNum--;
					}
					if (mListView != null) {
						mListView.onHeaderRefreshComplete();
						mListView.onFooterRefreshComplete();
					}
				} else if (msg.obj instanceof RspSetDisReadedEvent) {
					RspSetDisReadedEvent rsp = (RspSetDisReadedEvent) msg.obj;
					if (rsp.isValidResult() && rsp.isSetReadedOK()) {
						for (ZoneInfo item : mZoneInfos) {
							if (item.mPmID != null && item.mPmID.equalsIgnoreCase(rsp.getPmID())) {
								item.mPmUnread = "1";
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		};
	}

	public void setListView(CTRefreshListView listView) {
		mListView = listView;
		listView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
			}
		});
		listView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				pageNum++;
				request();
			}
		});
	}

	/**
	 * 先显示缓存的列表，再刷新第一页
	 */
	public void initData() {
		RspGetZoneListEvent rsp = (RspGetZoneListEvent) CacheDataUtil.getCacheRspCoolEvent(mContext,
				Global.imPmList, Global.getGlobal(mContext).getUserId(), new RspGetZoneListEvent());
		if (rsp.isValidResult()) {
			setData(rsp);
			notifyDataSetChanged();
		}
		startRefresh(false);
	}

	public void startRefresh(boolean showDialog) {
		pageNum = 1;
		request();
	}

	private void request() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			if (mListView != null) {
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
			}
			if (pageNum > 1) {
				pageNum--;
			}
			return;
		}
		new HttpThread(mHandler, new ReqGetZoneListEvent(pageNum + "", pageSize), mContext).start();
	}

	private void setData(RspGetZoneListEvent rsp) {
		mZoneInfos.clear();
		if (!TextUtils.isEmpty(rsp.getZONEID())) {
			ZoneInfo km = addEntry("-1", rsp.getZONENAME(), null, null);
			km.ZONEID = rsp.getZONEID();
			km.ZONENAME = rsp.getZONENAME();
		}
		addEntry("4", "同事圈", rsp.getLastDynamicName(), rsp.getLastDynamicDate());
		addEntry("3", "公众号", rsp.getLastPmName(), null);
		if (rsp.mXTPMNAME != null) {
			addEntry("2", "协同创新", rsp.mXTPMNAME, rsp.mXTPMDATE);
		}
		if (rsp.mXJPMNAME != null) {
			addEntry("6", "巡检协作", rsp.mXJPMNAME, rsp.mXJPMDATE);
		}
		if (!TextUtils.isEmpty(rsp.getCPNAME())) {
			addEntry("7", "产品协作", rsp.getCPNAME(), rsp.getCPDATE());
		}
		isDynamicUpdate = rsp.getIsDynamicUpdate();
		ispubUpdate = rsp.getIsPubUpdate();
		mXTPMUNREAD = rsp.mXTPMUNREAD;
		mXJPMUNREAD = rsp.mXJPMUNREAD;
		mZoneInfos.addAll(rsp.getZoneInfoList());
	}

	private ZoneInfo addEntry(String type, String name, String subject, String date) {
		ZoneInfo info = new ZoneInfo();
		info.mPmLean_Project = type;
		info.mPmName = name;
		info.mLATESTSUBJECT = subject;
		info.mContentLastestUdpdate = date;
		mZoneInfos.add(info);
		return info;
	}

	/**
	 * 群聊返回后更新最后一条消息（mode 1 有新内容）并清除未读数
	 */
	public void setLastMsg(String zoneid, String groupid, String content, int mode) {
		ZoneInfo item = findZone(zoneid, groupid);
		if (item != null) {
			if (mode == 1) {
				item.mLATESTSUBJECT = content;
			}
			item.msg_unread_count = "0";
			notifyDataSetChanged();
		}
	}

	/**
	 * 协作空间已查看，去掉更新提示
	 */
	public void setUpdateTip(String pmid, String groupid) {
		ZoneInfo item = findZone(pmid, groupid);
		if (item != null) {
			item.mPmUnread = "1";
			item.msg_unread_count = "0";
			notifyDataSetChanged();
		}
	}

	private ZoneInfo findZone(String pmid, String groupid) {
		for (ZoneInfo item : mZoneInfos) {
			if (item.mPmID != null && item.mPmID.equals(pmid)
					&& (TextUtils.isEmpty(groupid) || groupid.equals(item.group_id))) {
				return item;
			}
		}
		return null;
	}

	public void setZoneReaded(int position) {
		Object ob = getItem(position);
		if (ob != null && "0".equals(((ZoneInfo) ob).mPmUnread) && ActivityUtil.isNetworkAvailable(mContext)) {
			new HttpThread(mHandler, new ReqSetDisReadedEvent(((ZoneInfo) ob).mPmID), mContext).start();
		}
	}

	@Override
	public int getCount() {
		return mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < mZoneInfos.size() ? mZoneInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_coopretionzone_unreaditem, null);
		}
		ZoneInfo item = mZoneInfos.get(position);
		((TextView) convertView.findViewById(R.id.kcool_adapter_content_text)).setText(item.mPmName);
		((TextView) convertView.findViewById(R.id.kcool_adapter_dic_text)).setText(item.mLATESTSUBJECT);
		((TextView) convertView.findViewById(R.id.kcool_adapter_time_text)).setText(item.mContentLastestUdpdate);
		convertView.findViewById(R.id.kcool_adapter_task_text).setVisibility(View.GONE);
		convertView.findViewById(R.id.kcool_adapter_file_text).setVisibility(View.GONE);
		ImageView logo = (ImageView) convertView.findViewById(R.id.cooperation_img);
		String type = item.mPmLean_Project == null ? "" : item.mPmLean_Project.trim();
		boolean update;
		if ("-1".equals(type)) {
			logo.setImageResource(R.drawable.kcool_knowledge);
			update = false;
		} else if ("4".equals(type)) {
			logo.setImageResource(R.drawable.kcool_friend);
			update = "Y".equalsIgnoreCase(isDynamicUpdate);
		} else if ("3".equals(type)) {
			logo.setImageResource(R.drawable.kcool_public_cooperation);
			update = "Y".equalsIgnoreCase(ispubUpdate);
		} else if ("2".equals(type)) {
			logo.setImageResource(R.drawable.kcool_xtpm_cooperation);
			update = "Y".equalsIgnoreCase(mXTPMUNREAD);
		} else if ("6".equals(type)) {
			logo.setImageResource(R.drawable.kcool_xjpm_cooperation);
			update = "Y".equalsIgnoreCase(mXJPMUNREAD);
		} else {
			ActivityUtil.setImageByUrl(logo, item.mLOGOPATH, R.drawable.kcool_normal_cooperation);
			update = "0".equals(item.mPmUnread)
					|| (!TextUtils.isEmpty(item.msg_unread_count) && !"0".equals(item.msg_unread_count));
		}
		convertView.findViewById(R.id.cooperation_update_tip_img).setVisibility(update ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
