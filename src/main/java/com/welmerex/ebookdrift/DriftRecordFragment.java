/*
 * Shows a paged list of book-drift records for one mode, loaded through HttpThread, with every
 * reply handled on mHandler. Each row's text and tap action depend on the record's BOOKTYPE. A tap
 * can start a scan or QR screen, open a dialog to return a reading book early, or open a detail
 * screen. Results of those flows come back through onActivityResult or server replies into
 * handleData and updateType. These retype or move the record inside the static manageDatas lists,
 * so every registered mode list refreshes together. setCuuentMode must be called before
 * onActivityCreated, or nothing is loaded or registered.
 */
package com.welmerex.ebookdrift;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindBookAll;
import com.welmerex.ebookdrift.event.ReqFindBookById;
import com.welmerex.ebookdrift.event.ReqSaveMyRec;
import com.welmerex.ebookdrift.event.ReqUpdatBookType;
import com.welmerex.ebookdrift.event.RspFindBookAll;
import com.welmerex.ebookdrift.event.RspFindBookById;
import com.welmerex.ebookdrift.event.RspSaveMyRec;
import com.welmerex.ebookdrift.event.RspUpdatwBookType;
import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DriftRecordFragment extends Fragment {

	public static final String CAST_ACTION_BOOK_HAND = "CAST_ACTION_BOOK_HAND";

	public static final int ONCLICK_TYPE_RECEIVE = 102;
	public static final int ONCLICE_TYPE_QR_CODE = 101;
	public static final int ONCLICK_TYPE_SEA_BOOKS = 100;

	/**
	 * Action codes for handleData. ACTION_BOOK_HAND is also the request code for the scan and QR
	 * screens, and onActivityResult acts only when the result code equals it.
	 */
	public static final int ACTION_BACK_BOOKS = 1000;
	public static final int ACTION_BOOK_RECEIVE = 1001;
	public static final int ACTION_BOOK_HAND = 1002;
	// "1"漂流中
	public static final String MODE_DIRFT_FLOATING = "1";
	// "2"待领取
	public static final String MODE_DIRFT_ROW_TO = "2";
	// "3"阅读中
	public static final String MODE_DIRFT_RECEIVE = "3";
	/**
	 * Codes 4 to 6 are rendered by seaOfBooks, alreadyReceived and alreadyHavepay. Code 7 is used
	 * only as a list mode key and as a target list in handleData.
	 */
	public static final String MODE_DIRFT_TOPAY = "4";
	public static final String MODE_DIRFT_HAVE_TO = "5";
	public static final String MODE_DIRFT_RECEIVE_NO = "6";
	public static final String MODE_DIRFT_RECEIVE_GET = "7";

	private View baseView;
	private CTRefreshListView list_view;
	private LinearLayout load_view;
	private TextView not_msg_tv;
	private AlertDialog mLoadingDialog;

	/**
	 * The mode sent to the server and the key into manageDatas; it is restored from saved state
	 * when the fragment is recreated.
	 */
	private String currentMode;
	/**
	 * When true, getView replaces the status title with BOOKNAME after viewState has filled the
	 * row.
	 */
	private boolean isShowBookName = false;
	private DriftRecordAdapter adapter = null;
	/**
	 * The adapter's backing list. The same object is stored in this mode's DataAggregate, so edits
	 * made through manageDatas change these rows.
	 */
	private List<DriftInfo> datas = new ArrayList<DriftInfo>();

	/**
	 * A 1-based page number, sent with a page size of 20. It is raised before a footer request and
	 * lowered again when that request fails offline or returns nothing.
	 */
	private int page = 1;

	private BackSeaBookDialog mBackSeaDialog;

	private DriftReceiveDialog mReceiveDialog;

	private ContactDialog mContactDialog;

	/**
	 * A registry shared by all instances, keyed by mode. Only the first instance that loads a mode
	 * registers its list and adapter.
	 */
	public static HashMap<String, DataAggregate> manageDatas;

	/**
	 * The record last tapped in a state that starts a follow-up flow. updateType matches list
	 * entries against its ID, and the ACTION_BOOK_HAND branch of handleData reads its BOOKTYPE.
	 */
	private DriftInfo mCurrntInfo = null;

	private DriftPassInfo mInfo;

	/**
	 * These are filled from the scan result extras in handleData and read by share when the
	 * receive dialog is dismissed.
	 */
	private String shareBookPhoto;

	private String shareBookName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = LayoutInflater.from(getActivity()).inflate(
				R.layout.drift_record_fragment, null);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved values are used only when no mode was set through setCuuentMode, so a mode set by
		// the setter wins.
		if (savedInstanceState != null && currentMode == null) {
			currentMode = savedInstanceState.getString("currentMode");
			isShowBookName = savedInstanceState.getBoolean("isShowBookName");
		}
		initView();

		if (currentMode != null) {
			findBookAll(true);
			
			// containsKey keeps an earlier registration for the same mode. In that case updateType
			// edits the earlier instance's list, not this one.
			if (!manageDatas.containsKey(currentMode)) {
				DataAggregate da = new DataAggregate();
				da.datas = datas;
				da.adapter = adapter;
				manageDatas.put(currentMode, da);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentMode", currentMode);
		outState.putBoolean("isShowBookName", isShowBookName);
	}

	private void initView() {
		list_view = (CTRefreshListView) baseView.findViewById(R.id.list_view);
		load_view = (LinearLayout) baseView.findViewById(R.id.load_view);
		not_msg_tv = (TextView) baseView.findViewById(R.id.not_msg_tv);
		adapter = new DriftRecordAdapter();
		list_view.setAdapter(adapter);

		// The footer pull asks for the next page without the full loading view; findBookAll rolls
		// the page back if it is offline.
		list_view
				.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {

					@Override
					public void OnFooterRefresh() {
						page++;
						findBookAll(false);
					}
				});
		// Resetting to page 1 makes the handler clear the list before adding the reply.
		list_view
				.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

					@Override
					public void OnHeaderRefresh() {
						page = 1;
						findBookAll(false);
					}
				});
	}

	public void setCuuentMode(String cuuentMode) {
		currentMode = cuuentMode;
	}

	/**
	 * After showing the dialog, this builds a ContactDialog from the record's contact fields. The
	 * REQ_SAVEMYREC success branch later shows it through showContactDialog.
	 */
	private void showReceiveDialog(DriftInfo info) {
		if (mReceiveDialog == null)
			mReceiveDialog = new DriftReceiveDialog(getActivity());
		mReceiveDialog.setSubmitListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mReceiveDialog.dismiss();

				Intent intent = new Intent(v.getContext(),
						DriftEBookActivity.class);
				startActivity(intent);
			}
		});
		mReceiveDialog.show();

		ShakeEBookInfo obj = new ShakeEBookInfo();
		obj.THEUSERANDORG = info.THEUSERANDORG;
		obj.THEUSERPHONE = info.THEUSERPHONE;
		mContactDialog = new ContactDialog(getActivity(), obj);
	}

	private void showContactDialog() {

		if (mContactDialog != null)
			mContactDialog.show();
	}

	/**
	 * A new dialog is built on every call. Its submit sends updateBookType for this record, and
	 * the dialog is closed only by the success branch of the reply.
	 */
	private void showBackSeaBookDialog(final DriftInfo info) {
		mBackSeaDialog = new BackSeaBookDialog(getActivity());
		mBackSeaDialog.setSubmitListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateBookType(info.ID);
			}
		});
		mBackSeaDialog.show();
	}

	/**
	 * Receives the replies that HttpThread posts and dispatches on msg.what, the request code.
	 * load_view is hidden for every reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			load_view.setVisibility(View.GONE);

			if (msg.what == ReqKCoolEvent.REQ_FINDBOOKALL) {
				if (msg.obj instanceof RspFindBookAll) {
					RspFindBookAll rsp = (RspFindBookAll) msg.obj;

					// A first-page reply replaces the list. For example, after a header pull, page
					// is 1, so the old rows are cleared before the new ones are added.
					if (page == 1) {
						datas.clear();
					}

					// The empty notice appears only when the first page has no rows. An empty
					// later page keeps the rows already shown.
					if (ListUtil.isEmpty(rsp.getBOOKLIST()) && page == 1) {
						showNoMsg(true);
					} else {
						showNoMsg(false);
					}

					// The page counter goes back one step only when a later page was requested and
					// the reply is empty.
					if (page > 1 && ListUtil.isEmpty(rsp.getBOOKLIST())) {
						// Example: pulling past the last page raises page from 2 to 3. The empty
						// reply brings it back to 2, so the next pull asks for page 3 again.
						page--;
					}

					datas.addAll(rsp.getBOOKLIST());
					adapter.notifyDataSetChanged();

				}

				// This runs for any find-all reply, even one that is not an RspFindBookAll, so the
				// header or footer indicator always stops.
				list_view.onRefreshComplete();

			} else if (msg.what == ReqKCoolEvent.REQ_SAVEMYREC) {
				// saveMyRec creates or shows mLoadingDialog before sending this request.
				mLoadingDialog.dismiss();
				// When the fragment has been detached while the request was running, it returns
				// before any toast or dialog that needs a context.
				if (getActivity() == null) {
					return;
				}
				if (msg.obj instanceof RspSaveMyRec) {
					RspSaveMyRec rsp = (RspSaveMyRec) msg.obj;

					// On success, the receive dialog closes, the contact dialog prepared in
					// showReceiveDialog appears, and the lists are updated as for a returned book.
					if (rsp.isValidResult()) {
						if (mReceiveDialog != null) {
							mReceiveDialog.dismiss();
						}

						showContactDialog();
						handleData(ACTION_BACK_BOOKS, null);
					} else {
						Toast.makeText(getActivity(), "领取失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == ReqKCoolEvent.REQ_UPDATEBOOKTYPE) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}

				if (getActivity() == null) {
					return;
				}
				if (msg.obj instanceof RspUpdatwBookType) {
					RspUpdatwBookType rsp = (RspUpdatwBookType) msg.obj;

					// On success, the return dialog closes and handleData updates the mode 7 and
					// mode 3 lists for mCurrntInfo.
					if (rsp.isValidResult()) {

						if (mBackSeaDialog != null) {
							mBackSeaDialog.dismiss();
						}
						Toast.makeText(getActivity(), "放归书海成功", Toast.LENGTH_SHORT).show();
						handleData(ACTION_BACK_BOOKS, null);

					} else {
						Toast.makeText(getActivity(), "放归书海失败", Toast.LENGTH_SHORT).show();
					}
				}

			} else if (msg.what == ReqKCoolEvent.REQ_FINDBOOKBYID) {
				if (msg.obj instanceof RspFindBookById) {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}

					if (getActivity() == null) {
						return;
					}
					RspFindBookById rsp = (RspFindBookById) msg.obj;
					DriftInfo info = rsp.getInfo();
					// A reply with no record shows a failure toast; otherwise the full record
					// opens in the detail screen.
					if (info == null) {
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(),
								DriftEBookDetails.class);
						intent.putExtra("INFO", info);
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * isShowLoad is true only for the first load. When offline, the first load only shows a toast,
	 * while a pull also undoes the footer's page increment and stops the refresh indicator.
	 */
	private void findBookAll(boolean isShowLoad) {
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			if (!isShowLoad) {
				if (page > 1) {
					page--;
				}
				list_view.onRefreshComplete();
			}
		} else {
			if (isShowLoad)
				showLoadingDialog();

			ReqFindBookAll req = new ReqFindBookAll(currentMode,
					String.valueOf(page), "20");
			HttpThread thread = new HttpThread(mHandler, req, getActivity());
			thread.start();
		}
	}

	/**
	 * This follows the same pattern as updateBookType: one loading dialog is created on first use
	 * and re-shown later, and the reply arrives as REQ_SAVEMYREC.
	 */
	private void saveMyRec(String BookId) {
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}

			ReqSaveMyRec req = new ReqSaveMyRec(BookId);
			HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
			httpThread.start();
		}
	}

	private void updateBookType(String BookId) {
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {

			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}

			ReqUpdatBookType req = new ReqUpdatBookType(BookId);
			HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
			httpThread.start();
		}
	}

	public void showLoadingDialog() {
		load_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the result code is checked, not the request code, so both the scan screen and the QR
	 * screen reach handleData by returning ACTION_BOOK_HAND.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == ACTION_BOOK_HAND) {
			handleData(ACTION_BOOK_HAND, data);
		}
	}

	/**
	 * ACTION_BACK_BOOKS checks mCurrntInfo for null, but the ACTION_BOOK_HAND branch reads
	 * mCurrntInfo.BOOKTYPE directly, so it needs a tapped record.
	 */
	public void handleData(int action, Intent data) {

		if (action == ACTION_BACK_BOOKS) {

			if (mCurrntInfo != null) {
				// The mode 7 list and then the mode 3 list are searched. A copy found with
				// BOOKTYPE 3 becomes 1 in place.
				updateType(DriftRecordFragment.MODE_DIRFT_RECEIVE_GET);
				updateType(DriftRecordFragment.MODE_DIRFT_RECEIVE);
			}

		} else if (action == ACTION_BOOK_HAND) {

			// For a record waiting to be received, a NOT_RECEIVE result only shows the dialog. Any
			// other result keeps the share name and photo, shows dialog type "3" and updates the
			// mode 6 and mode 3 lists. When data is null, nothing happens.
			if (mCurrntInfo.BOOKTYPE.equals(MODE_DIRFT_ROW_TO)) {
				if (data != null) {
					String str = data.getStringExtra("TYPE");
					if (!TextUtils.isEmpty(str)
							&& str.equals("NOT_RECEIVE")) {
						showBookDialog(str);
					} else {
						shareBookName = data.getStringExtra("BOOKNAME");
						shareBookPhoto = data.getStringExtra("BOOKPHOTO");
						showBookDialog("3");

						updateType(MODE_DIRFT_RECEIVE_NO);
						updateType(MODE_DIRFT_RECEIVE);
					}
				}

			} else if (mCurrntInfo.BOOKTYPE.equals(MODE_DIRFT_HAVE_TO)) {
				updateType(MODE_DIRFT_TOPAY);
				updateType(MODE_DIRFT_FLOATING);
			}
		}
	}

	/**
	 * Finds the first entry in the given mode's list whose ID matches mCurrntInfo and changes it
	 * according to its own BOOKTYPE. A mode with no registered list is skipped.
	 */
	private void updateType(String mode) {
		if (manageDatas.get(mode) == null) {
			return;
		}

		int size = manageDatas.get(mode).datas.size();
		for (int i = 0; i < size; i++) {
			DriftInfo info = manageDatas.get(mode).datas.get(i);
			if (mCurrntInfo.ID.equals(info.ID)) {

				// Type 2 becomes type 3 with DAY "15". It is removed from this list and placed at
				// the top of the mode 7 list.
				if (info.BOOKTYPE.equals(MODE_DIRFT_ROW_TO)) {
					info.BOOKTYPE = MODE_DIRFT_RECEIVE;
					info.DAY = "15";
					removeDriftInfo(info, mode);
					addDriftInfo(info, MODE_DIRFT_RECEIVE_GET);
				} else if (info.BOOKTYPE.equals(MODE_DIRFT_RECEIVE)) {
					info.BOOKTYPE = MODE_DIRFT_FLOATING;
				} else if (info.BOOKTYPE.equals(MODE_DIRFT_HAVE_TO)) {
					// Type 5 becomes type 6. It stays in the list only when this fragment shows
					// mode 1, and it is added to the mode 5 list. It returns early because the
					// remove and add calls have already notified their adapters.
					info.BOOKTYPE = MODE_DIRFT_RECEIVE_NO;

					if (!(currentMode.equals(MODE_DIRFT_FLOATING))) {
						removeDriftInfo(info, mode);
					}
					addDriftInfo(info, MODE_DIRFT_HAVE_TO);
					return;
				}

				// The loop breaks right after a match, so a list shortened by removeDriftInfo is
				// never read with the stale size.
				manageDatas.get(mode).adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	public void setDriftPassInfo(DriftPassInfo info) {
		mInfo = info;
	}

	/**
	 * Inserting at index 0 makes the moved record the first row of that mode's list. An
	 * unregistered mode is ignored.
	 */
	public void addDriftInfo(DriftInfo info, String modeDirft) {
		if (manageDatas.get(modeDirft) != null) {
			manageDatas.get(modeDirft).datas.add(0, info);
			manageDatas.get(modeDirft).adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first entry with the same ID and refreshes that list's adapter.
	 */
	public void removeDriftInfo(DriftInfo info, String modeDirft) {

		if (manageDatas.get(modeDirft) != null) {
			for (int i = 0; i < manageDatas.get(modeDirft).datas.size(); i++) {
				if (manageDatas.get(modeDirft).datas.get(i).ID.equals(info.ID)) {
					manageDatas.get(modeDirft).datas.remove(i);
					manageDatas.get(modeDirft).adapter.notifyDataSetChanged();
					break;
				}
			}
		}

	}

	/**
	 * Reads from the enclosing fragment's datas, which is also the list registered in manageDatas
	 * for this mode.
	 */
	class DriftRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled. A fresh view is inflated once and its child views are cached in a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.drift_record_item, null);
				holder.book_img = (ImageView) convertView
						.findViewById(R.id.book_img);
				holder.record_text_one = (TextView) convertView
						.findViewById(R.id.record_text_one);
				holder.record_text_two = (TextView) convertView
						.findViewById(R.id.record_text_two);
				holder.record_text_three = (TextView) convertView
						.findViewById(R.id.record_text_three);
				holder.record_text_four = (TextView) convertView
						.findViewById(R.id.record_text_four);
				holder.record_text_five = (TextView) convertView
						.findViewById(R.id.record_text_five);
				holder.record_text_comment = (LinearLayout) convertView
						.findViewById(R.id.record_text_comment);

				holder.drift_footprint = (LinearLayout) convertView
						.findViewById(R.id.drift_footprint);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DriftInfo info = (DriftInfo) getItem(position);
			// viewState runs first so that, when isShowBookName is true, the book name overwrites
			// the status title it set.
			viewState(info, holder, convertView);
			if (isShowBookName)
				holder.record_text_one.setText(info.BOOKNAME);

			ActivityUtil.setImageByUrlNotFillet(holder.book_img, info.BOOKPHOTO,
					R.drawable.ebook_drift_bg);

			return convertView;
		}

		private void viewState(final DriftInfo info, ViewHolder holder,
				View convertView) {

			// A missing or empty BOOKTYPE returns before any reset, so a recycled row keeps its
			// previous contents and listeners.
			if (info == null || TextUtils.isEmpty(info.BOOKTYPE))
				return;

			// These two views are shown only by some states, so they are hidden on every bind to
			// keep a recycled row from showing stale text.
			holder.record_text_five.setVisibility(View.GONE);
			holder.record_text_four.setVisibility(View.GONE);

			// 漂流中
			if (info.BOOKTYPE.equals(MODE_DIRFT_FLOATING)) {
				drifting(info, holder, convertView);
			} else if (info.BOOKTYPE.equals(MODE_DIRFT_ROW_TO)) {// 待领取
				receipt(info, holder, convertView);
			} else if (info.BOOKTYPE.equals(MODE_DIRFT_RECEIVE)) {// 阅读中
				readBook(info, holder, convertView);
			} else if (info.BOOKTYPE.equals(MODE_DIRFT_TOPAY)) {// 已到达希望小镇
				seaOfBooks(info, holder, convertView);
			} else if (info.BOOKTYPE.equals(MODE_DIRFT_HAVE_TO)) {// 已被摇到，待对方扫码领取
				alreadyReceived(info, holder, convertView);
			} else if (info.BOOKTYPE.equals(MODE_DIRFT_RECEIVE_NO)) {// 已被领取
				alreadyHavepay(info, holder, convertView);
			}

			holder.record_text_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DriftEBookDetails.class);
					intent.putExtra("INFO", info);
					intent.putExtra("TYPE", "COMMENT");
					startActivity(intent);
				}
			});

			holder.drift_footprint.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DriftEBookDetails.class);
					intent.putExtra("INFO", info);
					intent.putExtra("TYPE", "FOOTPRINT");
					startActivity(intent);
				}
			});
			
			// Both entry points are hidden right after their listeners are set, so they stay out
			// of sight in this list.
			holder.record_text_comment.setVisibility(View.GONE);
			holder.drift_footprint.setVisibility(View.GONE);

			// Tapping the cover fetches the full record by ID, and the handler opens the detail
			// screen with it.
			holder.book_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					findBookById(info.ID);
				}

			});
		}

		/**
		 * (1)漂流中
		 * 
		 * @param info
		 * @param holder
		 */
		private void drifting(final DriftInfo info, ViewHolder holder,
				View convertView) {
			holder.record_text_one.setText("漂流中");
			holder.record_text_two.setText("被" + info.RECEIVESIZE + "个人摇到过");
			// The receive date appears only in the mode 7 list.
			if (currentMode.equals(MODE_DIRFT_RECEIVE_GET)) {
				holder.record_text_three.setVisibility(View.VISIBLE);
				holder.record_text_three.setText("领取时间："
						+ info.THE_RECEIVE_DATE);
			} else {
				holder.record_text_three.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (currentMode != MODE_DIRFT_ROW_TO) {
					}
				}
			});
		}

		/**
		 * (2)待领取
		 * 
		 * @param info
		 * @param holder
		 */
		private void receipt(final DriftInfo info, ViewHolder holder,
				View convertView) {
			holder.record_text_one.setText("已摇到,待扫码领取书籍");
			holder.record_text_two.setText("联络人：" + info.THEUSERANDORG);
			holder.record_text_three.setVisibility(View.VISIBLE);
			holder.record_text_three.setText("联络方式：" + info.THEUSERPHONE);
			holder.record_text_four.setVisibility(View.VISIBLE);

			// Example: DAY "12" gives "12天". A null, empty or "0" DAY gives "0天".
			String day = "0天";
			if (!TextUtils.isEmpty(info.DAY) && !info.DAY.equals("0")) {
				day = info.DAY + "天";
			}

			String str = "领书有效期还有";

			// The span indices split at the prefix length. The prefix is drawn in grey and the day
			// count, from str.length() to the end, in red.
			SpannableStringBuilder style = new SpannableStringBuilder(str + day);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
					0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			int color = Color.RED;
			style.setSpan(new ForegroundColorSpan(color), str.length(),
					(str + day).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.record_text_four.setText(style);

			holder.record_text_five.setVisibility(View.VISIBLE);
			holder.record_text_five.setText("点击，扫描领书二维码");

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The record is stored before scanning so that handleData knows which entry to
					// update when the result returns.
					mCurrntInfo = info;
					startScanCode();
				}
			});
		}

		private void startScanCode() {
			Intent intent = new Intent(getActivity(), EBookScanCode.class);
			intent.putExtra("INFO", mCurrntInfo);
			intent.putExtra("CODE", 1);
			// The request code ACTION_BOOK_HAND pairs with the result code that onActivityResult
			// expects.
			startActivityForResult(intent, ACTION_BOOK_HAND);
		}

		/**
		 * (3)阅读中
		 * 
		 * @param info
		 * @param holder
		 */
		private void readBook(final DriftInfo info, ViewHolder holder,
				View convertView) {
			holder.record_text_one.setText("看书中");
			String day = "0天";

			if (!TextUtils.isEmpty(info.DAY) && !info.DAY.equals("0")) {
				day = info.DAY + "天";
			}

			String str = "距离放归书海还有";
			SpannableStringBuilder style = new SpannableStringBuilder(str + day);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
					0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.RED), str.length(),
					(str + day).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.record_text_two.setText(style);
			holder.record_text_three.setVisibility(View.GONE);
			holder.record_text_five.setVisibility(View.VISIBLE);
			holder.record_text_five.setText("点击，提前放回书海");

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mCurrntInfo is set so that a successful return reply can update this
					// record's entries through handleData.
					mCurrntInfo = info;
					showBackSeaBookDialog(info);
				}
			});
		}

		/**
		 * (4)已到达希望小镇
		 * 
		 * @param info
		 * @param holder
		 */
		private void seaOfBooks(final DriftInfo info, ViewHolder holder,
				View convertView) {

			holder.record_text_one.setText("已到达希望小镇");
			holder.record_text_two.setText("漂流过" + info.RECEIVESIZE + "个人");
			// INVISIBLE keeps the third line's space, unlike GONE in the other states.
			holder.record_text_three.setVisibility(View.INVISIBLE);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (currentMode == MODE_DIRFT_ROW_TO) {
						mCurrntInfo = info;
					}
				}
			});
		}

		/**
		 * (5)已被摇到，待对方扫码领取
		 * 
		 * @param info
		 * @param holder
		 */
		private void alreadyReceived(final DriftInfo info, ViewHolder holder,
				View convertView) {
			holder.record_text_one.setText("已被摇到，待对方扫码领取");
			holder.record_text_two.setText("领取人：" + info.RECEIVEUSERANDORG);
			holder.record_text_three.setVisibility(View.GONE);
			holder.record_text_four.setVisibility(View.GONE);
			holder.record_text_five.setVisibility(View.VISIBLE);
			holder.record_text_five.setText("点击，让领取人扫描二维码");

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The QR screen's result reaches handleData with a type 5 record, which takes
					// the mode 4 and mode 1 branch.
					mCurrntInfo = info;
					Intent intent = new Intent(v.getContext(),
							HandBookQRCode.class);
					intent.putExtra("INFO", info);
					startActivityForResult(intent, ACTION_BOOK_HAND);
				}
			});
		}

		/**
		 * (6)已被领取
		 * 
		 * @param info
		 * @param holder
		 */
		private void alreadyHavepay(final DriftInfo info, ViewHolder holder,
				View convertView) {
			holder.record_text_one.setText("已被领取");
			holder.record_text_two.setText("领取人：" + info.RECEIVEUSERANDORG);
			holder.record_text_three.setVisibility(View.INVISIBLE);

			// An empty listener replaces any action left on a recycled row, so tapping a received
			// record does nothing.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		class ViewHolder {
			ImageView book_img;
			TextView record_text_one, record_text_two, record_text_three,
					record_text_four, record_text_five;

			LinearLayout record_text_comment, drift_footprint;
		}
	}

	public void setShowBookName(boolean isShowBookName) {
		this.isShowBookName = isShowBookName;
	}

	/**
	 * Pairs a mode's backing list with its adapter, so a change made from any instance redraws the
	 * matching list.
	 */
	class DataAggregate {
		List<DriftInfo> datas;
		BaseAdapter adapter;
	}

	/**
	 * Hiding is unconditional. Showing changes visibility only when the list is currently hidden.
	 */
	public void showNoMsg(boolean isShow) {
		if (isShow) {
			list_view.setVisibility(View.GONE);
			not_msg_tv.setVisibility(View.VISIBLE);
		} else {
			if (list_view.getVisibility() != View.VISIBLE) {
				list_view.setVisibility(View.VISIBLE);
				not_msg_tv.setVisibility(View.GONE);
			}
		}
	}

	private void showBookDialog(String type) {
		ReceiveBookDialog dialog = new ReceiveBookDialog(getActivity());
		dialog.setType(type);
		dialog.show();
		// Sharing is hooked to the dialog's dismissal only for successful receives, not for the
		// NOT_RECEIVE type.
		if (TextUtils.isEmpty(type) || !type.equals("NOT_RECEIVE")) {
			dialog.setListener(new ReceiveBookDialog.IDismissListener() {
				
				@Override
				public void onDismiss() {
					share();
				}
			});
		}
	}

	/**
	 * Builds the share text from the book name and photo captured in handleData from the scan
	 * result.
	 */
	private void share() {
		RspGetUserRoleLevelEvent shareEvent = new RspGetUserRoleLevelEvent();
		shareEvent.shareTitle = "K-Cool图书漂流功能火热上线";
		shareEvent.shareImage = shareBookPhoto;
		shareEvent.shareContent = "我摇到了《"
				+ shareBookName + "》，大家快来摇吧。";
		shareEvent.shareViewTitle = "K-Cool图书漂流功能火热上线";
		postShare(shareEvent);
	}

	private void postShare(RspGetUserRoleLevelEvent rsp) {
		Global global = Global.getGlobal(getActivity());
		rsp.shareType = 1;
		// LinkedHashMap keeps typeName before typeCode in insertion order when the share URL is
		// built.
		LinkedHashMap<String, String> parames = new LinkedHashMap<String, String>();
		parames.put("typeName", "float");
		parames.put("typeCode", "2");
		rsp.shareUrl = ActivityUtil.getDriftShareURL(parames, global);
		CustomShareBoard shareBoard = new CustomShareBoard(getActivity(), rsp);
		shareBoard.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reuses the shared loading dialog; the reply is handled in the REQ_FINDBOOKBYID branch of
	 * mHandler.
	 */
	private void findBookById(String bookId) {
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
		} else {
			mLoadingDialog.show();
		}

		ReqFindBookById req = new ReqFindBookById(bookId);
		HttpThread thread = new HttpThread(mHandler, req, getActivity());
		thread.start();
	}
}
