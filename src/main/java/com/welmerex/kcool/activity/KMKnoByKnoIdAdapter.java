/*
 * Shows a paged list of knowledge items fetched for a zone id and keyword, one row per item with
 * an icon chosen by attachment extension. startRefresh requests page 1 and loadMoreData requests
 * the next page. Each starts an HttpThread with mHandler, whose reply either replaces mList (page
 * 1) or appends to it, shows toasts and ends the pull-to-refresh animations. setZoonId and
 * setKeyWord should be called before a request, since each request reads them when it is built.
 * The context must be a KMKnoByKnoIdActivity, because the handler and startRefresh cast it.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetMoreKnoListByKeywordEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMoreKnoListEvent;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.ZoneKnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class KMKnoByKnoIdAdapter extends BaseAdapter {
	private ArrayList<KnoInfo> mList = new ArrayList<KnoInfo>();
	private Context mContext;
	private PullToRefreshView mPullToRefreshView;
	private SimpleDateFormat sf;  
	/**
	 * Counts valid replies over the adapter's life and is never reset; a value of 1 marks the
	 * first reply, which picks the "no related data" toast instead of "no more data".
	 */
	private int loadCount = 0;
	private String mZoonId;
	private String keyWord;
	/**
	 * Static, so every instance of this adapter shares one page counter.
	 */
	private static int pageNo = 1;//加载项目分页下标
	
	@SuppressLint("HandlerLeak")
	public KMKnoByKnoIdAdapter(Context context, ArrayList<KnoInfo> list) {
		// A given list is kept by reference, so rows follow changes the caller makes to it; with
		// null the empty default list stays and paging restarts at 1.
		if(list != null) {
			mList = list;
		} else {
			pageNo = 1;
		}
		
		mContext = context;
		ImageLoader.getInstance();
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());  
		
		// Replies handed to this Handler are processed on the thread that built the adapter, so
		// mList and the views are changed there.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//获取数据
				if(ReqKCoolEvent.REQ_getMoreKnoListByKeyword_EVENT == msg.what ){
					((KMKnoByKnoIdActivity)mContext).hiddenLoadProgressBar();
					RspGetMoreKnoListEvent rspEvt = (RspGetMoreKnoListEvent)msg.obj;
					if(rspEvt != null && rspEvt.isValidResult()){
						loadCount++;
						ArrayList<ZoneKnoInfo> infos = rspEvt.getmZoneKnoinfoList();
						if(infos != null && infos.size() > 0){
							// Only the first zone in the reply is read; other zones are ignored.
							ArrayList<KnoInfo> knoinfos = infos.get(0).getmKnoInfoList();
							// Page 1 replaces the rows and later pages append: refresh sets pageNo
							// to 1 and clears, and a load-more that raises it to 2 adds to the
							// end.
							if(pageNo == 1) {
								mList.clear();
							}
							if(knoinfos != null &&  knoinfos.size() > 0){
								mList.addAll(knoinfos);
							}else{
								// An empty page still counts as a valid reply, so the old rows
								// stay and only a toast is shown.
								if(loadCount == 1){
									Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_LONG).show();
								}
								
							}
						}
						notifyDataSetChanged();
						
						if(mPullToRefreshView != null){
							// The header shows the current time, then both header and footer are
							// completed so whichever gesture started the load stops its animation.
							String latestTime = sf.format(Calendar.getInstance().getTime());
							mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+latestTime);
							mPullToRefreshView.onHeaderRefreshComplete();
	    					mPullToRefreshView.onFooterRefreshComplete();
						}
					}else{
						// Undoes the increment made by loadMoreData, so the same page is asked
						// again: a failed page 3 drops pageNo to 2, and the next load-more
						// requests 3.
						if(pageNo > 1){
							pageNo--;
						}
						Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_LONG).show();
						if(mPullToRefreshView != null){
							mPullToRefreshView.onHeaderRefreshComplete(mContext.getResources().getString(R.string.kcool_custlist_load_error));
							mPullToRefreshView.onHeaderRefreshComplete();
	    					mPullToRefreshView.onFooterRefreshComplete();
						}
					}
				}else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
					// Replies of any other type are dropped without a redraw.
					if(msg.obj == null || (!(msg.obj instanceof RspGetFileBase64Event))){
						return;
					}
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if(rsp != null && rsp.isValidResult()){
						notifyDataSetChanged();
					}
				}
			}
		};
		
		//下拉刷新
		mOnHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down always restarts from page 1.
				startRefresh(false);
			}
		};
		
		//上拉加载
		mOnFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				//加载更多
				loadMoreData();
			}
		};
	}
	
	public void startRefresh(boolean isShowWaitting) {
		// The reset happens before the network check, so pageNo is 1 even when the device is
		// offline.
		pageNo = 1;
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((KMKnoByKnoIdActivity)mContext).hiddenLoadProgressBar();
			if(mPullToRefreshView != null){
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			Toast.makeText(mContext, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}
		ReqGetMoreKnoListByKeywordEvent reqEvt = new ReqGetMoreKnoListByKeywordEvent(mZoonId, keyWord, pageNo);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}
	
	private void loadMoreData(){
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			if(mPullToRefreshView != null){
				mPullToRefreshView.onFooterRefreshComplete();
			}
			Toast.makeText(mContext, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Loading more needs rows already present; with an empty list the footer is only stopped
		// and pageNo is left unchanged.
		if(null != mList && mList.size() > 0){
			pageNo++;
			ReqGetMoreKnoListByKeywordEvent reqEvt = new ReqGetMoreKnoListByKeywordEvent(mZoonId, keyWord, pageNo);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}else if(mPullToRefreshView != null){
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	private Handler mHandler;
	
	//下拉刷新接口
	public PullToRefreshView.OnHeaderRefreshListener mOnHeaderRefreshListener;
	//加载更多接口
	public PullToRefreshView.OnFooterRefreshListener mOnFooterRefreshListener;
	
	public void setPullToRefreshView(PullToRefreshView mPullToRefreshView) {
		this.mPullToRefreshView = mPullToRefreshView;
	}
	
	//区域ID
	public void setZoonId(String id){
		mZoonId = id;
	}
	
	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	@Override
	public int getCount() {
		// Returns 0 instead of failing if the list is null.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public KnoInfo getItem(int position) {
		// Returns null for an index out of range, which getView treats as nothing to bind.
		return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView knotitle;
		public ImageView affiximgurl;
		public TextView knoauthor;
		public TextView knotime;
		public TextView knoline;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and the ViewHolder kept in the tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_recommendknohome_item, parent, false);
			holder = new ViewHolder();
			holder.knotitle = (TextView) convertView.findViewById(R.id.knotitle);
			holder.affiximgurl = (ImageView) convertView.findViewById(R.id.koniv);
			holder.knoauthor = (TextView) convertView.findViewById(R.id.knoauthor);
			holder.knotime = (TextView) convertView.findViewById(R.id.knotime);
			holder.knoline = (TextView) convertView.findViewById(R.id.knoLine);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KnoInfo knoInfo = getItem(position);
		// For a null item a recycled row keeps the text and icon of its earlier item.
		if(knoInfo != null){
			holder.knotitle.setText(knoInfo.mKnoTitle);
			holder.knoauthor.setText(knoInfo.mKnoCreaters);
			holder.knotime.setText(knoInfo.mPublishErpdate);
			int resID = R.drawable.kno_default;

			String mAffix = knoInfo.mAffixext;
			
			// The extension is matched with its leading dot and case ignored, so ".PDF" gives
			// kno_pdf; a null or unlisted value matches no branch and keeps kno_default.
			if (".doc".equalsIgnoreCase(mAffix) || ".docx".equalsIgnoreCase(mAffix)) {
	            resID = R.drawable.kno_doc;
	        } else if (".jpg".equalsIgnoreCase(mAffix) || ".jpeg".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_jpg;
	        }  else if (".pdf".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_pdf;
	        } else if (".png".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_png;
	        } else if (".ppt".equalsIgnoreCase(mAffix) || ".pptx".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_ppt;
	        } else if (".txt".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_txt;
	        } else if (".xls".equalsIgnoreCase(mAffix) || ".xlsx".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_xls;
	        } else if (".gif".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_gif;
	        } else if (".rar".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_rar;
	        } else if (".zip".equalsIgnoreCase(mAffix)) {
	        	resID = R.drawable.kno_zip;
	        }
			
			holder.affiximgurl.setImageResource(resID);
			holder.affiximgurl.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		return convertView;
	}
}
