/*
 * Shows a list of project members with checkboxes in a dialog three quarters of the screen tall,
 * and reports the ticked members to a listener as comma-joined ids and names. The list first
 * appears from a per-user, per-project cache in preferences, then a network request runs, and
 * mHandler replaces the list and rewrites the cache when the reply holds members. syncAssignUser
 * pre-ticks members, and getIsMail reads the mail switch and also clears every tick. All of these
 * share mMemberInfos, which the adapter renders.
 */
package com.welmerex.kcool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetMemberInfoEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetMemberInfoEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class RectificationPeopleDialog extends Dialog {

	private ListView mListViewPeople;
	private PeopleAdapter mAdapter;
	private List<MemberInfo> mMemberInfos;
	private Context mContext;
	private Button mPopleOk;
	private Button mPopleCancle;
	private OnSelectItemClickListener mListener;
	private LinearLayout mMailLayout;
	private ToggleButton mMailSwitch;
	private String isPmbank;
	private String mPMID;
	private View mLine;

	/**
	 * The height is a fraction of the screen, e.g. a 1920 px screen gives 1440. The view setup
	 * must come before startRefresh, because startRefresh fills mMemberInfos and notifies
	 * mAdapter.
	 */
	public RectificationPeopleDialog(Context context, String pmId, String isPmbank) {
		super(context, R.style.NotBagTitDialogTheme);
		this.mContext = context;
		this.mPMID = pmId;
		this.isPmbank = isPmbank;
		this.setContentView(R.layout.rectification_people_layout);
		int h = ActivityUtil.getScreenHeight(mContext);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.height = (int) (h * 0.75);
		win.setAttributes(lp);
		this.setCanceledOnTouchOutside(true);
		initView();
		startRefresh();
	}

	private void initView() {
		mListViewPeople = (ListView) findViewById(R.id.listview_people);
		mPopleOk = (Button) findViewById(R.id.pople_ok);
		mPopleCancle = (Button) findViewById(R.id.pople_cancle);
		mMailLayout = (LinearLayout) findViewById(R.id.mail_layout);
		mMailSwitch = (ToggleButton) findViewById(R.id.mail_switch);
		mLine = findViewById(R.id.line);
		mAdapter = new PeopleAdapter();
		mMemberInfos = new ArrayList<MemberInfo>();
		mListViewPeople.setAdapter(mAdapter);
		// Joins the ticked members in list order. Ids "u1,u2," lose their final comma to become
		// "u1,u2". Names "A , B , " lose the comma at length minus two. With nothing ticked, both
		// strings are empty.
		mPopleOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				StringBuffer str = new StringBuffer("");
				StringBuffer names = new StringBuffer();
				for (MemberInfo info : mMemberInfos) {
					if (info.mIsSelected) {
						str.append(info.mUserID).append(",");
						names.append(info.mUserName).append(" , ");
					}
				}
				if(str.length() > 0){
					str.deleteCharAt(str.length() - 1);
				}
				if(names.length() > 0){
					names.deleteCharAt(names.length() - 2);
				}
				String userIDs = str.toString();
				if (mListener != null) {
					mListener.onSelect(userIDs, names.toString());
				}
				dismiss();
			}
		});
		mPopleCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The mail row and its divider are shown only when isPmbank is non-empty and is not "1" in
		// any case; null, empty or "1" hide them.
		if (!TextUtils.isEmpty(isPmbank) && !isPmbank.equalsIgnoreCase("1")) {
			mMailLayout.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
		} else {
			mMailLayout.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
	}

	/**
	 * The cache key is the current user id plus "_" plus the project id. Cached members appear at
	 * once, so the list has content even offline. With no network, the request is skipped and only
	 * cached data stays.
	 */
	public void startRefresh() {
		String list = ActivityUtil.getPreference(mContext,
				ActivityUtil.MEMBERLIST, Global.getGlobal(mContext)
						.getUserId()
						+ "_" + mPMID, "");
		if (list != null && !list.equals("")) {
			RspGetMemberInfoEvent rsp = new RspGetMemberInfoEvent(false);
			rsp.parserResponse(list);
			ArrayList<MemberInfo> infos = rsp.getmMemberInfoList();
			if (infos != null && infos.size() > 0) {
				if (mMemberInfos != null) {
					mMemberInfos.clear();
				} else {
					mMemberInfos = new ArrayList<MemberInfo>();
				}
				mMemberInfos.addAll(infos);
			} else if (WSActivity.showWSViewId == 3) {
				Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
			}
			mAdapter.notifyDataSetChanged();
		}
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		ReqGetMemberInfoEvent reqEvt = new ReqGetMemberInfoEvent(mPMID);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	/**
	 * Bound to the main looper, so list and adapter changes from the request reply run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_MEMBERINFO_EVENT:
				RspGetMemberInfoEvent rsp = (RspGetMemberInfoEvent) msg.obj;
				// An invalid or empty reply leaves the shown list and the cache untouched. Only a
				// non-empty list replaces both.
				if (rsp != null && rsp.isValidResult()) {
					if (rsp.getmMemberInfoList() != null
							&& rsp.getmMemberInfoList().size() > 0) {
						// The new MemberInfo objects replace the old ones, so ticks set before the
						// reply arrives are not carried over.
						mMemberInfos.clear();
						ActivityUtil.setPreference(mContext,
								ActivityUtil.MEMBERLIST,
								Global.getGlobal(mContext).getUserId() + "_"
										+ mPMID, rsp.getReturnData());
						mMemberInfos.addAll(rsp.getmMemberInfoList());
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	public interface OnSelectItemClickListener {
		void onSelect(String userIds, String names);
	}

	public void setListener(OnSelectItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Returns "Y" only when the mail row is visible and switched on. It resets the switch and
	 * clears all member ticks either way, so a second call returns "N".
	 */
	public String getIsMail() {
		for (MemberInfo info : mMemberInfos) {
			info.mIsSelected = false;
		}
		if (mMailLayout.getVisibility() == View.VISIBLE) {
			if (mMailSwitch.isChecked()) {
				mMailSwitch.setChecked(false);
				return "Y";
			}
		}
		return "N";
	}

	/**
	 * Only ticks members, never unticks them. Ids missing from the loaded list are ignored, so
	 * calling this before members load marks nothing. E.g. "u2,u9" ticks u2 only.
	 */
	public void syncAssignUser(String assignUserId) {
		if (TextUtils.isEmpty(assignUserId)) {
			return;
		}
		String[] ids = assignUserId.split(",");
		if (ids == null || ids.length == 0) {
			return;
		}
		for (int i = 0, count = ids.length; i < count; i++) {
			for (MemberInfo info : mMemberInfos) {
				if (info.mUserID.equals(ids[i])) {
					info.mIsSelected = true;
					break;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	class PeopleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMemberInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mMemberInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder, so the checkbox state and click listener are
			// set again on every bind to match the current position's member.
			ViewHolder hodler = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.rectification_item_layout, null);
				hodler = new ViewHolder();
				hodler.imgView = (RoundAngleImageView) convertView
						.findViewById(R.id.people_img);
				hodler.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				hodler.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			final MemberInfo info = (MemberInfo) getItem(position);
			ActivityUtil.setImageByUrl(hodler.imgView, info.mUserFace, R.drawable.kcool_userface_default);
			hodler.tvName.setText(info.mUserName);
			hodler.cbCheck.setChecked(info.mIsSelected);
			hodler.cbCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// Writes the tick back into the model so that recycling and the OK button see
					// it.
					info.mIsSelected = cb.isChecked();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			RoundAngleImageView imgView;
			TextView tvName;
			CheckBox cbCheck;
		}

	}
}
