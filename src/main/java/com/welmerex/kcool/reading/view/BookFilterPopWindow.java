/*
 * Full-screen popup that lists e-book categories fetched from the server and reports the chosen
 * one back. The constructor builds the list over an initially empty list and schedules startLoad
 * one second later on a Handler. startLoad starts an HttpThread whose reply arrives in mHandler,
 * which prepends a catch-all entry and pushes the new list into the adapter. Tapping a row hands
 * its title and id to the registered GetReSultOnClickListener and closes the window, while tapping
 * the back layout only closes it. Each show method toggles, so calling it while the window is
 * visible dismisses the window instead.
 */
package com.welmerex.kcool.reading.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqfindEbookType;
import com.welmerex.kcool.http.event.RspfindEbookType;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.bookshelf.BookTypeAdapter;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class BookFilterPopWindow extends PopupWindow {

	private View conentView;
	private ListView layout_tree;
	private FrameLayout kcool_back_layout;
	/**
	 * Starts empty so the adapter has a list before any data arrives; mHandler later replaces this
	 * reference with the server's list.
	 */
	private List<KnoInfo> mTaskInfos = new ArrayList<KnoInfo>();
	BookTypeAdapter bookTypeAdapter;

	/**
	 * Created on the constructing thread, so the delayed load runs on that thread's looper, and it
	 * is posted whether or not the window is ever shown.
	 */
	Handler handler = new Handler();
	private Context mContext;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			startLoad();
		}
	};

	@SuppressLint("NewApi")
	public BookFilterPopWindow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		conentView = inflater.inflate(R.layout.book_filter_popup_dialog, null);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽

		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);

		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// A zero ARGB value, so the background drawable draws nothing visible.
		ColorDrawable dw = new ColorDrawable(0x000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.setAnimationStyle(R.style.AnimationFilterPop);
		layout_tree = (ListView) conentView.findViewById(R.id.layout_tree);

		bookTypeAdapter = new BookTypeAdapter(context, mTaskInfos);

		layout_tree.setAdapter(bookTypeAdapter);

		layout_tree.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Before the server list arrives, or if the reply left it null or empty, clicks
				// are ignored and the window stays open.
				if (mTaskInfos == null || mTaskInfos.size() == 0) {
					return;
				}
				if (getReSultOnClickListener != null) {
					getReSultOnClickListener.onClick(
							mTaskInfos.get(position).mKnoTitle, mTaskInfos.get(position).mKnoId);
				}
				dismiss();
			}
		});

		// The first request starts 1000 ms after construction; startLoad can also be called
		// directly.
		handler.postDelayed(runnable, 1000);

		kcool_back_layout = (FrameLayout) conentView
				.findViewById(R.id.kcool_back_layout);

		kcool_back_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void initView() {
	}

	public void setonClickListener(View.OnClickListener onClickListener) {
		conentView.setOnClickListener(onClickListener);
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// The same call both opens the window as a drop-down, shifted up by 44 dp converted to
		// pixels, and closes it when it is already showing.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, -ActivityUtil.dip2px(mContext, 44));
		} else {
			this.dismiss();
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param view
	 */
	public void showPopupWindowBook(View view) {
		if (!this.isShowing()) {
			// 居中显示popupwindow
			this.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public void startLoad() {
		// Without a network the user only sees a toast, and nothing here schedules another
		// attempt.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		} else {
			ReqfindEbookType reqEvt = new ReqfindEbookType();
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_findEbookType:
				if (null != msg.obj && msg.obj instanceof RspfindEbookType) {
					RspfindEbookType rsp = (RspfindEbookType) msg.obj;
					// Only a valid RspfindEbookType reply changes anything; any other reply leaves
					// the list and the adapter untouched.
					if (rsp != null && rsp.isValidResult()) {
						// The field is reassigned before the size check, so an empty or null
						// result still replaces the list that the click handler reads, while the
						// adapter keeps its previous data.
						mTaskInfos = rsp.getKnoInfos();

						if (mTaskInfos != null && mTaskInfos.size() > 0) {
							KnoInfo knoInfo = new KnoInfo();
							if (TextUtils.isEmpty(rsp.getTotalText())) {
								knoInfo.mKnoTitle = "全部";
							} else {
								knoInfo.mKnoTitle = rsp.getTotalText();
							}
							knoInfo.mKnoId = "";
							// Inserted at index 0 with an empty id, so position 0 reports that id
							// to the listener and the server rows shift down by one; for example,
							// three categories become four rows.
							mTaskInfos.add(0, knoInfo);
							// Needed because mTaskInfos now points at a new list that the adapter
							// was not constructed with.
							bookTypeAdapter.setData(mTaskInfos);
							bookTypeAdapter.notifyDataSetChanged();
						}

					}
				}
				break;

			}
		}
	};

	public interface GetReSultOnClickListener {
		public void onClick(String title, String id);
	}

	private GetReSultOnClickListener getReSultOnClickListener;

	public void setGetReSultOnClickListener(
			GetReSultOnClickListener getReSultOnClickListener) {
		this.getReSultOnClickListener = getReSultOnClickListener;
	}

}
