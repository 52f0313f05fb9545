/*
 * Shows a paged, multi-column feed of drifting e-books with like and dislike counts, and opens the
 * drift screens from a line menu. Once the activity is created, it registers a broadcast receiver,
 * builds the views and asks the server whether the user has been approved. That reply sets
 * isBookDriftPass and triggers the first page request, whose reply fills driftList, the menu red
 * points and the adapter. All network replies come back to mHandler, which switches on the request
 * code and only acts while the hosting activity is alive. driftList, pageNum and praisePosition
 * are shared between the handler, the adapter's click listeners and the broadcast receiver.
 */
package com.welmerex.ebookdrift;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindBookLogin;
import com.welmerex.ebookdrift.event.ReqJudgeUserCommand;
import com.welmerex.ebookdrift.event.ReqSaveGiveCom;
import com.welmerex.ebookdrift.event.RspFindBookLogin;
import com.welmerex.ebookdrift.event.RspJudgeUserCommand;
import com.welmerex.ebookdrift.event.RspSaveGiveCom;
import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.LineMenu;
import com.welmerex.kcool.view.waterfall.MultiColumnRefreshListView;
import com.welmerex.kcool.view.waterfall.PLA_AbsListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DriftMsgFragment extends Fragment{
	
	private MultiColumnRefreshListView list;
	private WaterFallAdapter adapter;
	private View baseView;
	
	private LineMenu mLineMenu;
	private HashMap<String, DriftMenuItem> items;
	private TextView shake_book_img,the_book,get_book,hand_book;
	
	/**
	 * Page 1 replaces this list and later pages append to it; the adapter reads it directly, so it
	 * must only change on the main thread before notifyDataSetChanged.
	 */
	private List<DriftInfo> driftList = new ArrayList<DriftInfo>();		//导航返回的内容
	/**
	 * Starts at 1. A header pull resets it to 1 and a footer pull increments it before the request
	 * is built, so the request always carries the page just chosen.
	 */
	private int pageNum = 1;												//当前页
	private int pageSize = 15;												//每页显示数量
	
	private AlertDialog mLoadingDialog;
	public static final String DRIFT_SHARE_TAG = "float";
	
	public static final String DRIFT_SHARE_CODE_RANKING  ="0"; // 排行榜
	public static final String DRIFT_SHARE_CODE_DETAILS  ="1";// 详情
	public static final String DRIFT_SHARE_CODE_SHAKEBOOK  ="2";// 摇一摇
	public static final String DRIFT_SHARE_CODE_HOME  ="3";// 首页
	
	/**
	 * -1 until a like or dislike icon is tapped; ChangePraisedState does nothing while it is -1,
	 * so a failed vote reply before any tap changes no row.
	 */
	private int praisePosition = -1;  				// 操作过的位置
	
	/**
	 * Written by the scroll listener but not read anywhere in the code shown; only the idle case
	 * has a side effect.
	 */
	private int scrollStauts = 0;					// 0:SCROLL_STATE_IDLE, 1:SCROLL_STATE_TOUCH_SCROLL, 2:SCROLL_STATE_FLING
	/**
	 * Set once the unclaimed-books dialog has been shown, so the dialog opens at most once per
	 * fragment instance.
	 */
	private boolean isShowDialog = false;
	/**
	 * Memory cache of cover bitmaps keyed by BOOKPHOTO URL, capped at 3 MB because sizeOf counts
	 * each entry by its byte count rather than as one item.
	 */
	private LruCache<String, Bitmap> lru = new LruCache<String, Bitmap>(3 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private UpdateCommReceiver mReceiver;
	/**
	 * Supplied from outside through setLocalHandler; it is told after setItems rebuilds the
	 * red-point map so the owner can read getItems.
	 */
	private Handler loaclHandler;

	private TextView not_msg_tv;
	
	private TextView describe_tv;
	
	/**
	 * Static, so every instance shares it; onCreateView resets it to false and the approval reply
	 * sets it before the first page request.
	 */
	public static boolean isBookDriftPass = false; //是否已经审批通过
	
	private String DATATIME_DRIFT = "DATATIME_DRIFT";
	
	public static final String UPDATE_COMM__NUMBER_ACTION = "UPDATE_COMM__NUMBER_ACTION";
	public static final String UPDATE_COMM_CANCEL_FOLLOW  = "UPDATE_COMM_CANCEL_FOLLOW";
	
	
	/**
	 * Runs on the thread that created the fragment, so the HttpThread replies can touch views and
	 * driftList here; the activity check drops replies that arrive after the screen has gone.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(getActivity() != null && !getActivity().isFinishing()) {
				switch(msg.what) {
				case ReqKCoolEvent.REQ_JUDGEUSERCOMMAND:
					if(msg.obj != null && msg.obj instanceof RspJudgeUserCommand) {
						RspJudgeUserCommand rsp = (RspJudgeUserCommand)msg.obj;
						// The approval result is stored before the feed is loaded, so menu taps
						// made after the first page arrives use the server's answer.
						isBookDriftPass = rsp.isFlag();
						findBookLogin();
					}
					break;
				case ReqKCoolEvent.REQ_FINDBOOKLOGIN:
					// The loading dialog opened by judgeUserCommand or by tapping describe_tv is
					// closed on every feed reply, including invalid ones.
					if(mLoadingDialog != null)
						mLoadingDialog.dismiss();
					if(msg.obj != null && msg.obj instanceof RspFindBookLogin) {
						RspFindBookLogin rsp = (RspFindBookLogin)msg.obj;
						if(rsp != null && rsp.isValidResult()) {
							if(pageNum == 1) {
								// An empty first page shows describe_tv instead of the list and
								// leaves the switch here, so driftList keeps whatever it held
								// before.
								if(ListUtil.isEmpty(rsp.getData())) {
									isShowMsg(true);
									break;
								} else {
									setItems(rsp);
									isShowUnclaimed(rsp);
									// Cleared only after a non-empty page 1 arrives, so a refresh
									// swaps old content for new in one notify rather than flashing
									// an empty list.
									driftList.clear();
								}
							} else {
								// An empty later page steps pageNum back, so the next footer pull
								// asks for the same page again: at page 3 with no data, pageNum
								// returns to 2 and the next pull requests 3.
								if(ListUtil.isEmpty(rsp.getData()))
									pageNum--;
							}
							isShowMsg(false);
							driftList.addAll(rsp.getData());
							adapter.notifyDataSetChanged();
						}
					}
					list.onRefreshComplete();
					break;
				case ReqKCoolEvent.REQ_SAVEGIVECOM:
					if(msg.obj != null && msg.obj instanceof RspSaveGiveCom) {
						String str;
						RspSaveGiveCom rsp = (RspSaveGiveCom)msg.obj;
						String type = rsp.getTypeName();
						str = rsp.getTypeStr();
						// The vote was already applied locally before the request was sent; on a
						// rejected reply the same toggle runs again to undo it, and the server's
						// message is shown.
						if(rsp == null || !rsp.isValidResult()) {
							Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
							ChangePraisedState(type);
						}
					} else {
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = LayoutInflater.from(getActivity()).inflate(R.layout.drift_msg_fragment,null);
		// Cleared on each view creation so menu taps go to the approval screen until the server
		// confirms otherwise.
		isBookDriftPass = false;
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy; the receiver patches driftList rows when
		// other screens change comment counts or follow state.
		mReceiver = new UpdateCommReceiver();
		IntentFilter filter = new IntentFilter(UPDATE_COMM__NUMBER_ACTION);
		filter.addAction(UPDATE_COMM_CANCEL_FOLLOW);
		getActivity().registerReceiver(mReceiver, filter);
		initView();
		judgeUserCommand();
	}
	
	/**
	 * Attached to each row's like/dislike strip; having a listener makes the strip clickable, so
	 * taps between the two icons are taken there instead of opening the book details.
	 */
	private View.OnClickListener layoutListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	private void initView() {
		list = (MultiColumnRefreshListView) baseView.findViewById(R.id.list);
		
		shake_book_img = (TextView) baseView.findViewById(R.id.shake_book_img);
		the_book = (TextView) baseView.findViewById(R.id.the_book);
		get_book = (TextView) baseView.findViewById(R.id.get_book);
		hand_book = (TextView) baseView.findViewById(R.id.hand_book);
		describe_tv = (TextView) baseView.findViewById(R.id.describe_tv);
        
		mLineMenu = (LineMenu) baseView.findViewById(R.id.linemenu);
		not_msg_tv = (TextView) baseView.findViewById(R.id.not_msg_tv);
		
		// 判断是否已经审批通过，通过以后才能开放其他操作权限
		mLineMenu.setOnMenuItemClickListener(new LineMenu.OnMenuItemClickListener() {
			
			@Override
			public void onClick(final View view, int pos) {
				// The 300 ms delay lets the menu's own click feedback play before the next
				// activity starts.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						onItemClicked(view);
					}
				}, 300);
			}
		});
		
		mLineMenu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the menu's normal handling, so item clicks
				// still fire.
				return false;
			}
		});
		
		adapter = new WaterFallAdapter();
		list.setAdapter(adapter);
		//实现头部刷新监听
		list.setOnHeaderRefreshListener(new MultiColumnRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				pageNum = 1;
				findBookLogin();
			}
		});
		//实现尾部加载更多监听
		list.setOnFooterRefreshListener(new MultiColumnRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				pageNum++;
				findBookLogin();
			}
		});
		
		describe_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses one dialog instance across retries, creating it only on the first tap.
				if (mLoadingDialog == null) {
					mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
				} else {
					mLoadingDialog.show();
				}
				findBookLogin();
			}
		});
		setList();
	}
	
	private void onItemClicked(View view) {
		Intent intent = new Intent();
		// Only approved users reach the four drift screens; everyone else is sent to
		// EBookDriftCountersign with the class name of DriftEBookActivity as an extra.
		if (isBookDriftPass) {
			if (view == the_book) {
				intent.setClass(view.getContext(), DriftEBookActivity.class);
			} else if (view == get_book) {
				//领取的书
				intent.setClass(view.getContext(), DriftRecordActivity.class);
				// DriftRecordActivity is shared by the received and handed-out lists, and this
				// TYPE extra selects which one it shows.
				intent.putExtra("TYPE", 1005);
			} else if (view == hand_book) {
				intent.setClass(view.getContext(), DriftRecordActivity.class);
				intent.putExtra("TYPE", 1004);
			} else if (view == shake_book_img) {
				intent.setClass(view.getContext(), DriftEBookShake.class);
			}
		} else {
			intent.setClass(view.getContext(), EBookDriftCountersign.class);
			intent.putExtra("CLASSNAME" ,DriftEBookActivity.class.getName());
		}
		// If the view matches none of the four menu entries, the intent has no target class when
		// it is started.
		startActivity(intent);
	}
	
	public static final String TYPE_NAME  ="typeName";
	public static final String TYPE_CODE  ="typeCode";
	
	
	//listview滑动停止时刷新列表
	private void setList() {
		list.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				switch (scrollState) {
				case 0:
					// When scrolling comes to rest, the adapter is redrawn so rows bound during
					// the fling pick up cached covers and any state patched by the receiver.
					scrollStauts = 0;
					if(adapter != null)
						adapter.notifyDataSetChanged();
					break;
				case 1:
					scrollStauts = 1;
					break;
				case 2:
					scrollStauts = 2;
					break;
				}
			}
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	//发送获取漂流推荐书的请求
	private void findBookLogin() {
		// Page number and page size are sent as strings; the reply is delivered to mHandler under
		// REQ_FINDBOOKLOGIN.
		ReqFindBookLogin req = new ReqFindBookLogin(String.valueOf(pageNum), String.valueOf(pageSize));
		HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
		httpThread.start();
	}
	
	//判断是否有推荐的书(描述是否显示当前页面信息)
	private void isShowMsg(boolean flag) {
		if(flag) {
			describe_tv.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		} else {
			// The swap back to the list only happens when the list is hidden, so repeated
			// non-empty replies do not touch visibility.
			if(list.getVisibility()!=View.VISIBLE) {
				describe_tv.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//改变点过赞以后的数量
	public void ChangePraisedState(String type) {
		if(praisePosition != -1) {
			DriftInfo info = driftList.get(praisePosition);
			if(type.equals("2")) {
				String flag = info.ISGOOD;
				if(flag.equals("false")) {
					info.ISGOOD = "true";
					info.GOODGIVE = (Integer.parseInt(info.GOODGIVE)+1) + "";
				} else if(flag.equals("true")) {
					info.ISGOOD = "false";
					info.GOODGIVE = (Integer.parseInt(info.GOODGIVE)-1) + "";
				}
			} else if(type.equals("3")) {
				String flag = info.ISBAD;
				if(flag.equals("false")) {
					info.ISBAD = "true";
					info.BADGIVE = (Integer.parseInt(info.BADGIVE)+1) + "";
				} else if(flag.equals("true")) {
					info.ISBAD = "false";
					info.BADGIVE = (Integer.parseInt(info.BADGIVE)-1) + "";
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	//瀑布流列表适配器
	class WaterFallAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return driftList.size();
		}

		@Override
		public Object getItem(int position) {
			return driftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A new row view is inflated once and its child views are kept in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.water_fall_adapter_item, null);
				holder = new ViewHolder();
				// 封面
				holder.img_view = (ImageView) convertView
						.findViewById(R.id.imageview);
				// 标签
				holder.book_type =  (TextView) convertView
						.findViewById(R.id.book_type);
				// 点赞
				holder.give_view = (ImageView) convertView
						.findViewById(R.id.give_view);
				holder.give_tv = (TextView) convertView
						.findViewById(R.id.give_tv);
				// 点踩
				holder.despise_view = (ImageView) convertView
						.findViewById(R.id.despise_view);
				holder.despise_tv = (TextView) convertView
						.findViewById(R.id.despise_tv);
				// 用户及机构
				holder.org_tv = (TextView) convertView
						.findViewById(R.id.org_tv);

				holder.give_despise_layout = (LinearLayout) convertView
						.findViewById(R.id.give_despise_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DriftInfo info = (DriftInfo) getItem(position);

			// A view with no URL tag yet is new, so it gets the placeholder before any cover is
			// loaded.
			if (holder.img_view.getTag() == null
					|| TextUtils.isEmpty(holder.img_view.getTag().toString())) {
				holder.img_view
						.setImageResource(R.drawable.kcool_file_download_error);
			}
			// The tag records which URL this view is now meant to show; the load callback compares
			// against it so a recycled view does not get a cover meant for an earlier row.
			holder.img_view.setTag(info.BOOKPHOTO);
			if (lru.get(info.BOOKPHOTO) != null) {
				holder.img_view.setImageBitmap(lru.get(info.BOOKPHOTO));
			} else {
				ActivityUtil.setImageByUrlNotFillet(holder.img_view, info.BOOKPHOTO, R.drawable.kcool_file_download_error,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								((ImageView) view).setImageResource(R.drawable.kcool_file_download_error);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;
								Log.d("DriftMsgFragment", "path="+imageUri);
								if (imageView.getTag().equals(info.BOOKPHOTO)) {
									imageView.setImageBitmap(loadedImage);
								}
								// The bitmap is cached even when the view has moved on to another
								// row, so the earlier row finds it in the cache when it is bound
								// again.
								lru.put(info.BOOKPHOTO, loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
			holder.book_type.setText(info.TYPENAME);
			holder.book_type.setBackgroundColor(Color.parseColor("#f89d32"));
			
			// Any non-empty flag other than "false" in any letter case counts as set; this is
			// looser than ChangePraisedState, which only toggles exact "true" or "false".
			if (!TextUtils.isEmpty(info.ISGOOD) && !info.ISGOOD.equalsIgnoreCase("false")) {
				holder.give_view.setImageResource(R.drawable.drift_praised_y);
			} else {
				holder.give_view.setImageResource(R.drawable.drift_praised_n);
			}
			
			holder.give_tv.setText(info.GOODGIVE);

			if (!TextUtils.isEmpty(info.ISBAD) && !info.ISBAD.equalsIgnoreCase("false")) {
				holder.despise_view.setImageResource(R.drawable.drift_tread_b);
			} else {
				holder.despise_view.setImageResource(R.drawable.drift_tread_n);
			}
			holder.despise_tv.setText(info.BADGIVE);
			String str = "";
			// TYPE "1", "2" and "3" add a suffix to the user and organisation label; any other
			// value leaves it blank.
			if (info.TYPE.equals("1")) {
				str = "漂出";
			} else if (info.TYPE.equals("2")) {
				str = "摇到";
			} else if (info.TYPE.equals("3")) {
				str = "领取";
			} 
			holder.org_tv.setText(info.RECEIVEUSERANDORG + "  " + str);
			setListener(holder, convertView, info, position);
			return convertView;
		}
		
		private void setListener(ViewHolder holder, View convertView,
				final DriftInfo info, final int position) {

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DriftEBookDetails.class);
					intent.putExtra("INFO", info);
					startActivity(intent);
				}
			});

			holder.give_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is stored before toggling, because ChangePraisedState and the
					// later reply handler both find the row through praisePosition, not through
					// the info object.
					praisePosition = position;
					ChangePraisedState("2");
					// The count changes on screen at once; the request only undoes it if the
					// server rejects the vote.
					SaveGiveCom(info.ID, "2");
				}
			});

			holder.despise_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					praisePosition = position;
					ChangePraisedState("3");
					SaveGiveCom(info.ID, "3");
				}
			});

			holder.give_despise_layout.setOnClickListener(layoutListener);
		}
		
		class ViewHolder {
			ImageView img_view;
			TextView org_tv, book_type,give_tv,despise_tv;
			ImageView give_view,despise_view;
			LinearLayout give_despise_layout;
		}
	}
	
	//请求点赞、踩
	private void SaveGiveCom(String BookId,String type) {
		// With no network the vote request is not sent, but the local toggle made by the caller
		// stays in place.
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The middle argument is always sent as an empty string from here.
			ReqSaveGiveCom req = new ReqSaveGiveCom(BookId,"",type);
			HttpThread thread = new HttpThread(mHandler, req, getActivity());
			thread.start();
		}
	}
	
	//判断审核通过
	private void judgeUserCommand() {
		// With no network the approval check is never sent, so no feed request follows and the
		// list stays empty until a pull-to-refresh.
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil
						.ShowDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}
			ReqJudgeUserCommand req = new ReqJudgeUserCommand();
			HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
			httpThread.start();
		}
	}
	
	//根据响应设置菜单项的红点
	public void setItems(RspFindBookLogin rsp) {
		// A new map is built on each non-empty page-1 reply, so getItems returns null before the
		// first one. Each menu name maps to a red point that is on unless the server value is
		// empty or "false".
		items = new HashMap<String,DriftMenuItem>();
		DriftMenuItem item = new DriftMenuItem();
		item.menuName = "排行榜";
		if(TextUtils.isEmpty(rsp.getRANKING()) || rsp.getRANKING().equalsIgnoreCase("false")) {
			item.redPoint = false;
		} else {
			item.redPoint = true;
		}
		items.put(item.menuName, item);
		
		item = new DriftMenuItem();
		item.menuName = "漂流说明";
		if(TextUtils.isEmpty(rsp.getEXPLAIN()) || rsp.getEXPLAIN().equalsIgnoreCase("false")) {
			item.redPoint = false;
		} else {
			item.redPoint = true;
		}
		items.put(item.menuName, item);
		
		item = new DriftMenuItem();
		item.menuName = "我的关注";
		if(TextUtils.isEmpty(rsp.getFOLLOW()) || rsp.getFOLLOW().equalsIgnoreCase("false")) {
			item.redPoint = false;
		} else {
			item.redPoint = true;
		}
		items.put(item.menuName, item);
		
		if(loaclHandler!=null)
			loaclHandler.sendEmptyMessageAtTime(100, 100);
	}
	
	public HashMap<String,DriftMenuItem> getItems() {
		return items;
	}
	
	public void setLocalHandler(Handler h) {
		loaclHandler = h;
	}
	
	public LineMenu getLineMenu() {
		return mLineMenu;
	}

	/**
	 * Switches to not_msg_tv; like isShowMsg, hiding it again only happens while the list itself
	 * is hidden.
	 */
	public void showNoMsg(boolean isShow) {
		if (isShow) {
			list.setVisibility(View.GONE);
			not_msg_tv.setVisibility(View.VISIBLE);
		} else {
			if (list.getVisibility() != View.VISIBLE) {
				list.setVisibility(View.VISIBLE);
				not_msg_tv.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onActivityCreated; skipped if the fragment was destroyed
		// before that ran.
		if(mReceiver!=null)
			getActivity().unregisterReceiver(mReceiver);
	}
	
	/**
	 * Resets the follow flag on every row with this ID without notifying the adapter, so the
	 * change appears when rows are next bound.
	 */
	private void setCommCancelInfo(String bookid) {
		for(int i=0;i<driftList.size();i++) {
			DriftInfo obj = driftList.get(i);
			if(obj.ID.equals(bookid)) {
				obj.ISFOLLOW = "0";
			}
		}
	}
	
	private void setCommNumber(DriftInfo info) {
		for(int i=0;i<driftList.size();i++) {
			DriftInfo obj = driftList.get(i);
			if(obj.ID.equals(info.ID)) {
				obj.BOOKCOMSIZE = info.BOOKCOMSIZE;
				// The comment count is copied for every matching ID, but receive and follow state
				// only when TYPE also matches, since the same book can appear in more than one row
				// with different types.
				if(obj.TYPE.equals(info.TYPE)) {
					obj.ISRECEIVE = info.ISRECEIVE ;
					obj.ISFOLLOW = info.ISFOLLOW ;
				}
			}
		}
	}

	protected void isShowUnclaimed(RspFindBookLogin rsp) {
		
		// Only the exact value "true", in any letter case, opens the reminder.
		if(rsp.getRECEIVE().equalsIgnoreCase("true")) {
			shwoUnclaimed();
		}
	}
	
	private void  shwoUnclaimed() {
		// isShowDialog is checked first, so once the dialog has been shown the short circuit skips
		// isSameDay and the stored date is no longer updated by this instance.
		if(!isShowDialog && isSameDay()) {
			DriftFollowDialog dialog = new DriftFollowDialog(getActivity());
			dialog.setListener(new DriftFollowDialog.IClickListener() {
				
				@Override
				public void onClick() {
					 Intent intent = new Intent();
					 intent.setClass(getActivity(), DriftRecordActivity.class);
					 intent.putExtra("TYPE", 1005);
					 startActivity(intent);
				}
			});
			dialog.show();
			isShowDialog = true;
		}
	}
	
	class UpdateCommReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			 if(intent.getAction().equals(UPDATE_COMM__NUMBER_ACTION)) {
				 DriftInfo info = (DriftInfo)intent.getSerializableExtra("INFO");
				 setCommNumber(info);
			 } else if(intent.getAction().equals(UPDATE_COMM_CANCEL_FOLLOW)) {
				 String bookid = intent.getStringExtra("BOOKID");
				 setCommCancelInfo(bookid);
			 }
		}
		
	}
	
	/**
	 * Returns true only when the date saved under DATATIME_DRIFT differs from today's date, and
	 * saves today's date in that case, so the caller sees true at most once per calendar day
	 * across app runs.
	 */
	private boolean isSameDay() {
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		String newData  = sim.format(new Date());
		String otherData = ActivityUtil.getPreference(getActivity(), DATATIME_DRIFT,"");
		boolean isNewDay = false;
		if(newData.equals(otherData)) {
			
		}else {
			ActivityUtil.setPreference(getActivity(), DATATIME_DRIFT, newData);
			isNewDay = true;
		}
		return isNewDay;
	}
}
