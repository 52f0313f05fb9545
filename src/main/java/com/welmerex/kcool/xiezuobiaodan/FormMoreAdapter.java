/*
 * Paged list adapter for the time entries of a single form, tied to CollaborationFormMoreActivity
 * because it casts its context to that class to dismiss the loading dialog. startRefresh sends a
 * request for pmid, pwid, the current page and a page size of ten on an HttpThread. The reply is
 * delivered to mHandler, which replaces or extends formBean, reports the title through
 * getTileListener and redraws. The header and footer pull listeners set the page before
 * requesting, and each handled reply ends the list's refresh indicators.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindKmPmWorkPlanListMore;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindKmPmWorkPlanListMore;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

//项目最新表单详情更多
public class FormMoreAdapter extends BaseAdapter {
	private String pwid;
	private String pmid;
	private Context mContext;
	public FormBean formBean;
	private CTRefreshListView mListView;
	private Handler mHandler;
	private getTileListener listener;
	private static final String pageSize = "10";
	/**
	 * Static, so every instance shares one page counter; the constructor resets it to 1 so a new
	 * screen starts from the first page.
	 */
	private static int pageNum = 1;

	@SuppressLint("HandlerLeak")
	public FormMoreAdapter(Context me,String pmid,String pwid) {
		this.pmid = pmid;
		this.pwid = pwid;
		this.mContext = me;
		pageNum = 1;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				((CollaborationFormMoreActivity)mContext).mLoadingDialog
						.dismiss();
				// Only the list-more reply is handled here; any other message code returns early,
				// before the refresh indicators are cleared.
				switch (msg.what) {
				case ReqKCoolEvent.REQ_findKmPmWorkPlanListMore:
					if (msg.obj == null
							|| !(msg.obj instanceof RspFindKmPmWorkPlanListMore)) {
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
						break;
					}
					RspFindKmPmWorkPlanListMore rsp = (RspFindKmPmWorkPlanListMore) msg.obj;

					if (rsp == null || !rsp.isValidResult()) {
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// A reply for a later page adds its times to the bean; any other reply replaces it.
					FormBean newBean = rsp.getFormBeans();
					// Example: page 1 gives 10 entries, a footer pull sets pageNum to 2, and a
					// reply with 4 entries leaves 14 in formBean.times. A header pull resets
					// pageNum to 1, so the next reply replaces the bean.
					if (pageNum > 1 && formBean != null && formBean.times != null) {
						if (newBean.times != null)
							formBean.times.addAll(newBean.times);
					} else {
						formBean = newBean;
					}
					if (formBean!=null) {
						if (listener!=null) {
							listener.getTile(formBean.title);
						}
						notifyDataSetChanged();
					}else {
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					return;
				}

				// Reached after both the success path and the failure breaks, so the pull
				// indicators stop in either case.
				refreshComplete();
			}
		};
	}

	public void setListView(CTRefreshListView refresh) {
		mListView = refresh;
	}

	public void initData() {

	}

	public void startRefresh(boolean hideLoadingDialog) {
		// Requests the current page: the header listener resets it to 1, the footer one advances it.
		if (hideLoadingDialog)
			((CollaborationFormMoreActivity)mContext).mLoadingDialog.dismiss();
		if (!ActivityUtil.isNetworkAvailable(mContext))
		{
			((CollaborationFormMoreActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
		// The page number is turned into text when the request is built, so later changes to
		// pageNum do not affect a request already in flight.
		ReqFindKmPmWorkPlanListMore reqEvt = new ReqFindKmPmWorkPlanListMore(pmid, pwid,""+pageNum,pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	public int getCount() {
		// Before any reply arrives, formBean is null and the count is 1, which gives a single row
		// that getView leaves blank. A bean without times gives no rows.
		return formBean==null?1:(formBean.times==null?0:formBean.times.size());
	}

	public Object getItem(int position) {
		if (formBean != null && position >= 0 && position < formBean.times.size()) {
			return formBean.times.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private TextView time;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_form_more_item,
					null);
			convertView.setTag(holder);
			holder.time = (TextView) convertView.findViewById(R.id.time);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Leaves the row with no text and no click handling when there is no data, which covers
		// the placeholder row.
		if (formBean == null || formBean.times.size() == 0)
			return convertView;
		final FormBean.Time item = formBean.times.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CollaborationFormDetailActivity.class);
				intent.putExtra("pwid", item.PWID);
				intent.putExtra("pmid",pmid);
				intent.putExtra("time", item.time);
				intent.putExtra("endTime", item.endTime);
				mContext.startActivity(intent);
			}
		});
		holder.time.setText(item.time);
		return convertView;
	}

	public void refreshComplete() {
		// setListView must have been called before any reply arrives, since both calls go through
		// mListView.
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}
	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			pageNum = 1;
			startRefresh(false);
		}
	};
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {
			pageNum++;
			startRefresh(false);
		}
	};
	
	public interface getTileListener {
		void getTile(String title);
	}

	public void setListener(getTileListener listener) {
		this.listener = listener;
	}
	
	
}
