package com.welmerex.kcool.homes;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.DriftMenuItem;
import com.welmerex.ebookdrift.DriftPopWindow;
import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.AssetManagActivity;
import com.welmerex.kcool.activity.InstitutionLibActivity;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.KMKnoNewMapListActivity;
import com.welmerex.kcool.activity.MainInfoListActivity;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.activity.newscenter.NewsCenterListActivity;
import com.welmerex.kcool.activity.newscenter.RecommendListActivity;
import com.welmerex.kcool.extend.view.HorizontalListView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.eventnew.ReqFindIndexMoudleList;
import com.welmerex.kcool.http.eventnew.RspFindIndexMoudleList;
import com.welmerex.kcool.model.AppPageAuth;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.welmerex.kcool.http.event.ReqKCoolEvent;

/**
 * Each page is a FrameLayout that lazily receives the window of a child activity. homes, views and
 * tab positions share one index.
 */
public class TwoGenerHomeActivity extends ActivityGroup
{
	private HorizontalListView hlv_simple_list;
	private ViewPager viewpager;

	private List<HomeInfo> homes = new ArrayList<HomeInfo>();

	/**
	 * Maps a server MODULECODE to the activity shown for that tab.
	 */
	private LinkedHashMap<String, Class<?>> configure = new LinkedHashMap<String, Class<?>>();
	
	private AppPageAuth appPageAuth;
	
	private ImageView messapge_red_point;
	
	private FrameLayout more;
	private FrameLayout message_layout;
	private DriftPopWindow popWindow;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_gener_home_activity);
		initView();
	}

	private void initView()
	{
		appPageAuth = (AppPageAuth) getIntent().getSerializableExtra("INFO");
		hlv_simple_list = (HorizontalListView) findViewById(R.id.hlv_simple_list);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		
		messapge_red_point = (ImageView) findViewById(R.id.messapge_red_point);
		
		more = (FrameLayout) findViewById(R.id.more);
		
		message_layout = (FrameLayout) findViewById(R.id.message_layout);
		
		
		navigAdapter = new NavigationAdapter();
		hlv_simple_list.setAdapter(navigAdapter);
		initPages();
		findIndexMoudleList();
		findUserCommand();
		
		more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				crearePopWindow();
			}
		});
		
		message_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(v.getContext(), NewsCenterListActivity.class);
				startActivity(intent);
			}
		});
		
	}

	private void initPages()
	{
		viewpager.setAdapter(mPagerAdapter);
		// Keeps up to two pages on each side of the current one attached to the pager.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Builds the page on first visit, then clears every tab's check and marks only the
				// selected one.
				HomeInfo homeInfo = homes.get(position);
				createView(homeInfo, position);
				changeUI();
				homeInfo.isChecked = true;
				navigAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	private void initActivitys(RspFindIndexMoudleList rsp)
	{	
		
		// An empty or "0" unread count hides the message red point.
		if (TextUtils.isEmpty(rsp.getMSGUNREAD()) || rsp.getMSGUNREAD().equals("0"))
		{
			messapge_red_point.setVisibility(View.INVISIBLE);
		}
		else
		{
			messapge_red_point.setVisibility(View.VISIBLE);
		}
		
		
		more.setVisibility(View.VISIBLE);		
		MyApplication.sAsseTauth = rsp.getASSETAUTH();
		
		if (TextUtils.isEmpty(rsp.getBOOKUNREAD()) || rsp.getBOOKUNREAD().equals("0"))
		{
		}
		else
		{
			Intent intent = new Intent("ACTION_BOOKUNREAD");
			intent.putExtra("IS_SHOW", true);
			sendBroadcast(intent);
		}

		configure.put("10", RecommendListActivity.class);
		configure.put("20", MainInfoListActivity.class);
		configure.put("30", InstitutionLibActivity.class);
		configure.put("40", KMKnoByKnoSearchActivity.class);
		configure.put("50", KMKnoNewMapListActivity.class);
		int index = 0;
		// Reads module entries by keys 1 through size, in that order.
		for (int i = 1; i <= rsp.getModulesMap().size(); i++)
		{
			Module module = rsp.getModulesMap().get(i);
			// An unknown code returns at once. Modules added before it stay in place, but the
			// first-tab selection and the pager refresh below are skipped.
			if (configure.get(module.MODULECODE) == null)
			{
				return;
			}
			HomeInfo homeInfo = new HomeInfo();
			homeInfo.name = (module.MODULENAME);
			homeInfo.isChecked = false;
			homeInfo.cls = configure.get(module.MODULECODE);
			// position must match this module's slot in views, which createView relies on.
			homeInfo.position = index;
			index += 1;
			isShowRedPoint(homeInfo, module, rsp);
			FrameLayout duizhantaiView = new FrameLayout(getParent());
			views.add(duizhantaiView);
			homes.add(homeInfo);

		}

		// On load, the first tab is checked and its activity is started.
		if (!ListUtil.isEmpty(homes))
		{
			homes.get(0).isChecked = true;
			createView(homes.get(0), 0);
			navigAdapter.notifyDataSetChanged();
		}
		mPagerAdapter.notifyDataSetChanged();
		
	}
	
	private void isShowRedPoint(HomeInfo homeInfo, Module module, RspFindIndexMoudleList rsp)
	{
		// Only module "20" sets isRead, from the comment unread count. Other modules leave it
		// untouched.
		if (module.MODULECODE.equals("20"))
		{
			if (TextUtils.isEmpty(rsp.getCOMMENTUNREAD()) || rsp.getCOMMENTUNREAD().equals("0"))
			{
				homeInfo.isRead = "false";
			}
			else
			{
				homeInfo.isRead = "true";
			}
		}
	}

	private void changeUI()
	{
		for (HomeInfo cell : homes)
		{
			cell.isChecked = false;
		}
	}
	
	private void createView(HomeInfo cell, final int position)
	{
		// sequence records which tabs already have a started activity, so each module activity is
		// started and attached only once.
		if (!sequence.contains(cell))
		{
			Intent intent = new Intent(getParent(), cell.cls);
			setData(intent, cell);
			View duizhantaiView = TwoGenerMainActivity.manger.startActivity(cell.cls.getName(), intent).getDecorView();
			views.get(position).addView(duizhantaiView);
			sequence.add(cell);
		}

		// After 200 ms, tab 2 scrolls the strip back to 0 and tab 3 scrolls it to 150. Other tabs
		// leave the strip where it is.
		hlv_simple_list.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (position == 2)
				{
					hlv_simple_list.scrollTo(0);
				}
				else if(position == 3)
				{
					hlv_simple_list.scrollTo(150);
				}
			}
		}, 200);
		
	}

	private void setData(Intent intent, HomeInfo cell)
	{
		intent.putExtra("IS_HIDE_TITLE", true);
		if (cell.cls.getName().equals(MainInfoListActivity.class.getName()))
		{
			intent.putExtra("type", 3);
		}
		else if (cell.cls.getName().equals(BookStoreActivity.class.getName()))
		{
			intent.putExtra("showRedInfo", "0,0");
		}
		else if (cell.cls.getName().equals(KMKnoByKnoSearchActivity.class.getName()))
		{
			// appPageAuth comes from the INFO extra, or from the server response when that
			// response arrives before initActivitys runs.
			intent.putExtra("zonename", appPageAuth.ZONENAME);
			intent.putExtra("zoneid", appPageAuth.ZONEID);
			intent.putExtra("type", 1);
		}
	}

	/****************************** NetWork *****************************/
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 1158 carries the module list response and 1140 the user command response. The
			// Handler was created with the activity, so this runs on the UI thread.
			if (msg.what == ReqKCoolEvent.REQ_FINDINDEXMOUDLELIST)
			{
				RspFindIndexMoudleList rsp = (RspFindIndexMoudleList) msg.obj;
				// A null or invalid response only shows a toast, and no tabs are built.
				if (rsp == null || !rsp.isValidResult())
				{
					Toast.makeText(getApplicationContext(), "\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
				else
				{
					appPageAuth = new AppPageAuth();
					appPageAuth.ZONEID = rsp.getZONEID();
					appPageAuth.ZONENAME = rsp.getZONENAME();
					
					initActivitys(rsp);
				}
			}
			else if(msg.what == ReqKCoolEvent.REQ_FINDUSERCOMMAND)
			{
				if (msg.obj instanceof RspFindUserCommand)
				{
					RspFindUserCommand rsp = (RspFindUserCommand) msg.obj;
					MyApplication.myApp.sDriftPassInfo = rsp.getInfo();
				}
			}
		}
	};

	private void findIndexMoudleList()
	{
		ReqFindIndexMoudleList req = new ReqFindIndexMoudleList();
		// Both requests post their results to mHandler.
		HttpThread t = new HttpThread(mHandler, req, this);
		t.start();
	}
	
	private void findUserCommand()
	{
		ReqFindUserCommand req = new ReqFindUserCommand();
		HttpThread httpThread = new HttpThread(mHandler, req, this);
		httpThread.start();
	}
	
	/*************************************************PopwindowsPopwindowsPopwindows***********************************************/

	public String[] drift_nas = { "扫一扫"};

	private void crearePopWindow()
	{
		// drift_nas is never null here, so this always opens the scanner.
		if (drift_nas != null)
		{
			switchItem(null);
		}
	}

	protected void switchItem(DriftMenuItem obj)
	{
		// obj is ignored, and every call opens the scanner AssetManagActivity.
		Intent intent = new Intent();
		intent.setClass(this, AssetManagActivity.class);
		startActivity(intent);
	}

	class NavigationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return homes.size();
		}

		@Override
		public Object getItem(int position)
		{
			return homes.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(TwoGenerHomeActivity.this).inflate(R.layout.gener_home_item, null);
				holder = new ViewHolder();
				holder.home_item_tv = (TextView) convertView.findViewById(R.id.home_item_tv);
				holder.red_point = (ImageView) convertView.findViewById(R.id.red_point);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final HomeInfo info = (HomeInfo) getItem(position);

			if (info.isChecked)
			{
				holder.line.setVisibility(View.VISIBLE);
				holder.home_item_tv.setTextColor(0xff000000);
			}
			else
			{
				holder.line.setVisibility(View.INVISIBLE);
				holder.home_item_tv.setTextColor(Color.parseColor("#8B8386"));
			}

			// The tab red point is always hidden, whatever isRead holds.
			holder.red_point.setVisibility(View.INVISIBLE);
			holder.home_item_tv.setText(info.name);
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the tab that is already checked does nothing. setCurrentItem then
					// fires onPageSelected, which repeats the check update, and sequence keeps
					// createView from starting the activity again.
					if (!info.isChecked)
					{
						changeUI();
						info.isChecked = true;
						notifyDataSetChanged();
						createView(info, position);
						viewpager.setCurrentItem(position);
					}
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			TextView home_item_tv;
			ImageView red_point;
			View line;
		}
	}
	
	private PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page object is its FrameLayout itself.
			return view == object;
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		// The frame is detached but kept in views, so re-instantiating the page reattaches the
		// same frame with its child content.
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	};

	private NavigationAdapter navigAdapter;
	private ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();
	private ArrayList<HomeInfo> sequence = new ArrayList<HomeInfo>();
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back clears Global.startDate and writes two gesture-lock preferences before the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Global.startDate = null;
			ActivityUtil.setPreference(TwoGenerHomeActivity.this, "gesture_lock_isset_type_time_isstart", "2");
			ActivityUtil.setPreference(TwoGenerHomeActivity.this, "gesture_lock_isset_type_isphoto", "1");
		}
		
		// The key is reported as handled only when super handled it.
		return super.onKeyDown(keyCode, event);
	}
}
