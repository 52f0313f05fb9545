/*
 * Lists the current user's drafts, one row per distinct zone, and opens the draft screen for the
 * zone that is tapped. initData reads every ReplyInfo row for the user ID through xUtils DbUtils
 * and folds it into mList as an id/name map. The anonymous adapter renders mList, and the click
 * listener reads the same list. A pull on the list header calls initData again. The refresh
 * spinner is closed at the end of each load, whether or not the query succeeded.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.view.CTRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MODraftBoxListActivity extends MyBaseActivity2
{

	private Context mContext = this;
	private CTRefreshListView mListView;
	/**
	 * Each entry maps "id" to the zone ID and "name" to the zone name; the adapter and the click
	 * listener both index into this list.
	 */
	private List<Map<String, String>> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityUtil.setNoTitle(MODraftBoxListActivity.this);
		super.setContentView(R.layout.kcool_layout_activity_friendrecommend);
		setLeftBtnText("草稿箱");
		setIsbtFunVisibility(View.INVISIBLE);

		// - 容器
		mListView = (CTRefreshListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		// The list is created before the adapter is attached, because getCount reads mList.size()
		// as soon as the list view asks for rows.
		mList = new ArrayList<Map<String, String>>();
		mListView.setAdapter(friendAdapter);

		initData();
	}

	private void initData()
	{
		try
		{
			DbUtils dbUtils = Util.getDBUtils(mContext);
			String userID = Global.getGlobal(mContext).getUserId();
			// Only drafts whose mUserID column equals the signed-in user's ID are loaded; a null
			// result leaves mList unchanged.
			List<ReplyInfo> mListData = dbUtils.findAll(Selector.from(ReplyInfo.class).where("mUserID", "=", userID));
			if (mListData != null)
			{
				for (ReplyInfo replyInfo : mListData)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", replyInfo.mZoneID);
					map.put("name", replyInfo.mZoneName);
					// HashMap equality compares contents, so two drafts in the same zone give
					// equal maps and produce one row. Entries already present from an earlier load
					// are not added twice on refresh.
					if (!mList.contains(map))
					{
						mList.add(map);
					}
					System.out.println(replyInfo.toString());
				}
			}
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		ActivityUtil.sf.format(Calendar.getInstance().getTime());
		// Runs after the try/catch, so a DbException still ends the header refresh animation.
		mListView.onHeaderRefreshComplete();
	}

	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener()
	{

		@Override
		public void OnHeaderRefresh()
		{
			initData();
		}
	};

	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener()
	{

		@Override
		public void OnFooterRefresh()
		{

		}
	};

	private BaseAdapter friendAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView mTextView;
			// A newly inflated row stores its title TextView as the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.kcool_layout_adapter_simple_item, null);
				mTextView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(mTextView);
			} else {
				mTextView = (TextView) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			if (!map.isEmpty()) {

				String name = map.get("name");
				mTextView.setText(name);

			}

			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The tapped position is shifted down by one before it indexes mList, so the row at
			// position 1 opens the first zone.
			Map<String, String> map = mList.get(position - 1);
			Intent intent = new Intent(mContext, MODraftBoxActivity.class);
			intent.putExtra("id", map.get("id").toString());
			startActivity(intent);
		}
	};

}
