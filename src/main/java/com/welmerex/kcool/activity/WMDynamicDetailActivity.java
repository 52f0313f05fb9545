/*
 * Shows one discussion post as a list header with its comments below, first from a local cache and
 * then from the network. onCreate fills the header and comments from cache, then requests the post
 * detail; a successful detail reply is cached and triggers the first page of comments, which is
 * cached too. Every HTTP reply arrives on mHandler and is dispatched on msg.what. Praising flips
 * the local state at once through setPraised and flips it back if the request fails. finish()
 * hands the praise state and any data returned by the comment editor back to the caller.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentListByDiscussionIdEvent;
import com.welmerex.kcool.http.event.ReqGetDiscussionDetailEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSavePraiseForDiscussionEvent;
import com.welmerex.kcool.http.event.RspFindCommentListByDiscussionIdEvent;
import com.welmerex.kcool.http.event.RspGetDiscussionDetailEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSavePraiseForDiscussionEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak") 
public class WMDynamicDetailActivity extends MyBaseActivity2{
	private CTRefreshListView mReplyListView;
	private List<CommentInfo>mReplyList;
	private ListItem mListHeader;
	private FriendMsgInfo mListHeaderInfo;
	private AlertDialog mLoadingDialog;
	private Context mContext=this;
	private Intent mIntent;
	private String mDiscussionID="";
	private String REPLYTYPE="";
	/**
	 * When true, the first comment list to arrive, cached or fresh, scrolls the list down past the
	 * header; it is then cleared so later reloads do not scroll again.
	 */
	private boolean mISLookComment=false;
	/**
	 * Zero means the next comment reply replaces mReplyList and is cached; after that first page
	 * it is 1, and further replies are appended instead.
	 */
	private int pageNum=0;
	private View mHeaderView;
	private static int REQUESTCODE=0x03E9;
	private TextView mPraiseCountTextView,mCommentCountTextView;
	private ImageView mPraiseCountImageView;
	/**
	 * Pull-down refresh reloads only the post detail; the comments are reloaded from the detail
	 * handler once that reply succeeds.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener=new  CTRefreshListView.OnHeaderRefreshListener(){
		@Override
		public void OnHeaderRefresh() {
			refreshDisDetailData();
		}};
		private BaseAdapter mReplyAdapter=new BaseAdapter(){
			@Override
			public int getCount() {
				// mReplyList can become null when a reply carries no list, so a null list counts
				// as zero rows.
				return mReplyList==null?0:mReplyList.size();
			}

			@Override
			public Object getItem(int position) {
				// getView reads mReplyList by position itself, so these item lookups return
				// placeholders.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ListItem mListItem;
				// Row views are recycled: the ListItem holder is created once per inflated view
				// and kept in its tag, so findViewById runs only on inflation.
				if (convertView == null)	{
					convertView =LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_comment_item, null);
					mListItem = new ListItem(convertView,false);
					convertView.setTag(mListItem);
				}else{
					mListItem = (ListItem) convertView.getTag();
				}
				CommentInfo msgInfo=mReplyList.get(position);
				ActivityUtil.setImageByUrl(mListItem.mFaceImageView, msgInfo.mUserFace);
				mListItem.mNameTextView.setText(msgInfo.mCreatedBy);
				mListItem.mTimeTextView.setText(msgInfo.mCommentDate);
				// Rows with null or empty text hide the content view so they collapse instead of
				// showing a blank line.
				if(msgInfo.mCommentContent==null||msgInfo.mCommentContent.length()==0){
					mListItem.mContentTextView.setVisibility(View.GONE);
				}else{
					mListItem.mContentTextView.setVisibility(View.VISIBLE);
					mListItem.mContentTextView.setText(Html.fromHtml(msgInfo.mCommentContent));
				}
				if(msgInfo.mFileList==null||msgInfo.mFileList.size()==0){
					mListItem.mImageGridView.setVisibility(View.GONE);
				}else{
					mListItem.mImageGridView.setVisibility(View.VISIBLE);
					// Rows pass 3 here, while the header passes 4 for its image list.
					ActivityUtil.updateFileList(mContext, msgInfo.mFileList, mListItem.mImageGridView, 3);
				}
				return convertView;
			}
		
		};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply of any kind dismisses the loading dialog shown in onCreate, including
			// failures and unknown message codes.
			if(mLoadingDialog!=null)mLoadingDialog.hide();
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				// Rebinds both the comment rows and the header when a file reply is valid.
				if(msg.obj!=null&&msg.obj instanceof RspGetFileBase64Event){
					RspGetFileBase64Event rsp = (RspGetFileBase64Event)msg.obj;
					if(rsp!=null&&rsp.isValidResult()){
						mReplyAdapter.notifyDataSetChanged();
						mListHeader.initData(mListHeaderInfo);
					}
				}
				break;
			case ReqKCoolEvent.REQ_getDiscussionDetail_EVENT:
				Calendar currentTime = Calendar.getInstance();
				ActivityUtil.sf.format(currentTime.getTime());
				// Both refresh indicators are stopped before the result is checked, so a failed or
				// malformed reply still ends the spinner.
				mReplyListView.onHeaderRefreshComplete();
				mReplyListView.onFooterRefreshComplete();
				if(msg.obj!=null&&msg.obj instanceof RspGetDiscussionDetailEvent){
					RspGetDiscussionDetailEvent rsp = (RspGetDiscussionDetailEvent)msg.obj;
					if(rsp!=null&&rsp.isValidResult()){
						// The raw return data is stored under the user and discussion key so that
						// initLocalDisDetailData can show it on the next open.
						CacheDataUtil.saveCacheRspCoolEvent(mContext, getDisDetailCacheFile(), getDisDetailCacheKey(), rsp.getReturnData());
						FriendMsgInfo friendMsgInfo=rsp.getMsgInfo();
						if(friendMsgInfo!=null){
							mListHeaderInfo=friendMsgInfo;
							mListHeader.initData(mListHeaderInfo);
							// The adapter is attached only after the header has data; the cache
							// path in initLocalDisDetailData follows the same order.
							mReplyListView.setAdapter(mReplyAdapter);
							refreshReplyData();
						}
					}else{
						// The failure toast shows only for a reply of the right type that is
						// invalid; a null or foreign msg.obj is ignored silently.
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case ReqKCoolEvent.REQ_findCommentListByDiscussionId_EVENT:
				mReplyListView.onHeaderRefreshComplete();
				mReplyListView.onFooterRefreshComplete();
				if(msg.obj!=null&&msg.obj instanceof RspFindCommentListByDiscussionIdEvent){
					RspFindCommentListByDiscussionIdEvent rsp = (RspFindCommentListByDiscussionIdEvent)msg.obj;
					if(rsp!=null&&rsp.isValidResult()){
						List<CommentInfo>tempList=rsp.getMsgList();
						// Only the first page is cached, so the cache always holds the newest page
						// rather than an appended list.
						if(pageNum==0){
							CacheDataUtil.saveCacheRspCoolEvent(mContext, getReplyCacheFile(), getReplyCacheKey(), rsp.getReturnData());
							mReplyList=tempList;
							pageNum++;
						}else{
							if(tempList!=null&&tempList.size()>0){
								// Later pages are appended only when they are non-empty, so an
								// empty page leaves the current rows untouched.
								mReplyList.addAll(tempList);
							}
						}
						mReplyAdapter.notifyDataSetChanged();
						if(mISLookComment){
							// The distance is the header height minus the praise row height; for
							// example a 600 px header with an 80 px praise row scrolls 520 px in 1
							// ms.
							mReplyListView.smoothScrollBy(mHeaderView.getHeight()-mListHeader.mPraiseLayout.getHeight(),1);
							mISLookComment=false;
						}
					}else{
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case ReqKCoolEvent.REQ_savePraiseForDiscussion_EVENT:
				if(msg.obj!=null&&msg.obj instanceof RspSavePraiseForDiscussionEvent){
					RspSavePraiseForDiscussionEvent rsp = (RspSavePraiseForDiscussionEvent)msg.obj;
					if(rsp!=null&&rsp.isValidResult()){
						// mPRAISED was already flipped when the request was sent, so "Y" here
						// means the user has just praised.
						if(mListHeaderInfo.mPRAISED.equalsIgnoreCase("Y")){
							Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "取消点赞成功", Toast.LENGTH_SHORT).show();
						}
						// This break leaves the switch on success, so the undo below runs only for
						// invalid, null or foreign replies.
						break;
					}
				}
				// the request failed: undo the optimistic praise toggle
				setPraised();
				Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_frienddynamicdetail);
		Intent intent=getIntent();
		// The discussion id feeds both the requests and the cache keys; a missing extra gives
		// null, which then appears in the keys as "null".
		mDiscussionID=intent.getStringExtra("mDiscussionID");
		mISLookComment=intent.getBooleanExtra("isLookComment", false);
		REPLYTYPE=intent.getStringExtra("REPLYTYPE");
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText("动态详情");
		setIsIvFunVisibility(View.INVISIBLE);
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_dynamicdetail_item, null);
		// The header holder is built with isHeader true so that the share, praise and
		// comment-title views are bound; initData needs them.
		mListHeader = new ListItem(mHeaderView,true);
		mReplyListView=(CTRefreshListView)findViewById(R.id.mlist);
		// The header is added before any setAdapter call, which older ListView versions require.
		mReplyListView.addHeaderView(mHeaderView);
		mReplyListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mPraiseCountTextView=(TextView)findViewById(R.id.text1);
		mCommentCountTextView=(TextView)findViewById(R.id.text2);
		mPraiseCountImageView=(ImageView)findViewById(R.id.image1);
		((LinearLayout)findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mListHeaderInfo==null){
					Toast.makeText(mContext, "数据获取失败，请刷新后重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The request is built with the praise flag as it was before the click, and
				// setPraised then flips the local state without waiting for the reply.
				ReqSavePraiseForDiscussionEvent mEvent=new ReqSavePraiseForDiscussionEvent(mDiscussionID,mListHeaderInfo.mPRAISED);
				HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
				httpThread.start();
				setPraised();
			}});
		Log.i("REPLYTYPE", REPLYTYPE+"");
		// The comment button works only when REPLYTYPE equals "Y" ignoring case; a missing extra
		// (null) also leaves it disabled and grey.
		if(!"Y".equalsIgnoreCase(REPLYTYPE)){
			((LinearLayout)findViewById(R.id.button2)).setEnabled(false);
			((ImageView)findViewById(R.id.image2)).setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment_grey);
		}else{
			((LinearLayout)findViewById(R.id.button2)).setEnabled(true);
			((ImageView)findViewById(R.id.image2)).setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
			((LinearLayout)findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(WMDynamicDetailActivity.this,WMDynamicCreateActivity.class);
					intent.putExtra("mDiscussionID", mDiscussionID);
					// The editor's result comes back through onActivityResult, matched by
					// REQUESTCODE.
					startActivityForResult(intent, REQUESTCODE);
				}
			});
		}
		// The dialog stays up until mHandler gets its first message.
		mLoadingDialog = WMActivity.ShowDialog(mContext);
		mReplyList=new ArrayList<CommentInfo>();
		// Cache first, then network: cached content appears at once and the network reply
		// overwrites it when it arrives.
		initLocalDisDetailData();
		refreshDisDetailData();
	}
	
	/**
	 * Toggles praise locally. Example with username userA: names "userA,userB", count "2", praised
	 * "Y" becomes "userB", "1", "N"; undoing it prepends "userA," because the count is above zero,
	 * giving "userA,userB", "2", "Y". With count "0" the name is joined with no comma.
	 * mListHeaderInfo must be non-null and mPRAISEDCOUNT a decimal integer, or Integer.valueOf
	 * throws.
	 */
	private void setPraised() {
		String username=Global.getGlobal(mContext).getUserName();
		if("Y".equalsIgnoreCase(mListHeaderInfo.mPRAISED)){
			mListHeaderInfo.mPRAISEDNAMES=mListHeaderInfo.mPRAISEDNAMES.replaceFirst(username+",", "").replaceFirst(username, "");
			mListHeaderInfo.mPRAISEDCOUNT=(Integer.valueOf(mListHeaderInfo.mPRAISEDCOUNT)-1)+"";
			mListHeaderInfo.mPRAISED="N";
		}else{
			mListHeaderInfo.mPRAISEDNAMES=Integer.valueOf(mListHeaderInfo.mPRAISEDCOUNT)>0?username+","+mListHeaderInfo.mPRAISEDNAMES:username+mListHeaderInfo.mPRAISEDNAMES;
			mListHeaderInfo.mPRAISEDCOUNT=(Integer.valueOf(mListHeaderInfo.mPRAISEDCOUNT)+1)+"";
			mListHeaderInfo.mPRAISED="Y";
		}
		mListHeader.initData(mListHeaderInfo);
	}
	
	@Override
	public void finish() {
		// mIntent may already hold the editor's result data, so its extras go back to the caller
		// along with the praise flag.
		if(mIntent==null)mIntent=new Intent();
		if(mListHeaderInfo!=null)
			mIntent.putExtra("praised", mListHeaderInfo.mPRAISED);
		setResult(RESULT_OK, mIntent);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the comment editor started with REQUESTCODE are handled, and only when
		// it reported RESULT_OK.
		if(resultCode==RESULT_OK&&requestCode==REQUESTCODE){
			if(data!=null){
				List<CommentInfo> list=null;
				list=(List<CommentInfo>)data.getSerializableExtra("commentlist");
				if(list!=null){
					// The returned list replaces the current rows completely rather than being
					// merged.
					mReplyList=list;
					mReplyAdapter.notifyDataSetChanged();
				}
				String count=data.getStringExtra("commentcount");
				if(count!=null){
					if(mListHeaderInfo!=null)mListHeaderInfo.mCOMMENTCOUNT=count;
					mCommentCountTextView.setText(count);
				}
				// Kept so that finish() forwards the editor's extras to this activity's caller.
				mIntent=data;
			}
		}
	}
	
	/**
	 * Holds the views of either a comment row or the post header; the share and praise fields stay
	 * null for rows, since only the header binds them.
	 */
	private class ListItem{
		public ImageView mFaceImageView;
		public TextView mNameTextView,mTypeTextView,mTimeTextView,mContentTextView,mPraiseTextView,mCountTextView,mShareTextView,mCommentTitleTextView;
		public LinearLayout mImageGridView,mFileListView,mPraiseLayout,mShareLayout;
		public ImageView mShareImageView;
		public ListItem(View view,boolean isHeader){
			mFaceImageView=(ImageView)view.findViewById(R.id.kcool_adapter_item_image);
			mNameTextView=(TextView)view.findViewById(R.id.kcool_adapter_title_text);
			mTypeTextView=(TextView)view.findViewById(R.id.kcool_adapter_type_text);
			mTimeTextView=(TextView)view.findViewById(R.id.kcool_adapter_time_text);
			mContentTextView=(TextView)view.findViewById(R.id.kcool_adapter_content_text);
			mImageGridView=(LinearLayout)view.findViewById(R.id.mgridview);
			mFileListView=(LinearLayout)view.findViewById(R.id.mlistview);
			if(isHeader){
				mShareLayout=(LinearLayout)view.findViewById(R.id.kcool_dynamic_sharelink);
				mShareImageView=(ImageView)view.findViewById(R.id.kcool_dynamic_shareimage);
				mShareTextView=(TextView)view.findViewById(R.id.kcool_dynamic_sharetext);
				mPraiseLayout=(LinearLayout)view.findViewById(R.id.kcool_adapter_praise_layout);
				mPraiseLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(WMDynamicDetailActivity.this,WMDynamicPraisedListActivity.class);
						intent.putExtra("mDiscussionID", mDiscussionID);
						startActivity(intent);
					}});
				mPraiseTextView=(TextView)view.findViewById(R.id.kcool_adapter_praise_text);
				mCountTextView=(TextView)view.findViewById(R.id.kcool_adapter_praisecount_text);
				mCommentTitleTextView=(TextView)view.findViewById(R.id.kcool_adapter_comment_text);
			}
		}
		/**
		 * Binds the post to the header views and also updates the bottom bar counts and praise
		 * icon, which belong to the activity; every call here passes mListHeader, which has the
		 * header-only views it needs.
		 */
		public void initData(final FriendMsgInfo msgInfo){
			ActivityUtil.setImageByUrl(mFaceImageView, msgInfo.mUSERFACE);
			mNameTextView.setText(msgInfo.mUSERNAME);
			mTypeTextView.setText(msgInfo.mTYPE);
			mTimeTextView.setText(msgInfo.mTIME);
			if(msgInfo.mDISCUSSIONCONTENT==null||msgInfo.mDISCUSSIONCONTENT.length()==0){
				mContentTextView.setVisibility(View.GONE);
			}else{
				mContentTextView.setVisibility(View.VISIBLE);
				// Special tags are replaced in mode 1 before HTML parsing; setKeywordClickable
				// then works on the displayed text.
				mContentTextView.setText(Html.fromHtml(Global.replaceSpecialHtmlTag(msgInfo.mDISCUSSIONCONTENT, 1)));
				setKeywordClickable(mContentTextView);
			}
			// The share type picks the target screen and thumbnail: "G" and "D" load an image from
			// a URL, "K" uses a bundled icon chosen by the info value. Any other non-empty type
			// shows the share row but opening it does nothing.
			if(!TextUtils.isEmpty(msgInfo.mSHARETYPE)){
				mShareLayout.setVisibility(View.VISIBLE);
				mShareLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if("G".equals(msgInfo.mSHARETYPE)){
							Intent intent = new Intent(mContext, WPMsgDetailActivity.class);
							intent.putExtra("data_tag_item_id", msgInfo.mSHARESOUREID);
							intent.putExtra("data_tag_discuss_name", msgInfo.mSHARETITLE);
							startActivity(intent);
						}else if("K".equals(msgInfo.mSHARETYPE)){
							Intent intent = new Intent(mContext, KMKnoInfoDetailActivity.class);
							intent.putExtra("KnoId", msgInfo.mSHARESOUREID);
							startActivity(intent);
						}else if("D".equals(msgInfo.mSHARETYPE)){
							Intent intent = new Intent(mContext, KMKnoMapDetailActivity.class);
							intent.putExtra(mContext.getString(R.string.kcool_common_key_mapid), msgInfo.mSHARESOUREID);
							String mSHAREINFO = msgInfo.mSHAREINFO;
							try {
								// For "D", mSHAREINFO holds two parts split by ";": the second is
								// passed as the image path, for example "t.png;p.png" gives
								// "p.png". Without a second part the exception is caught and the
								// screen opens without that extra.
								mSHAREINFO = msgInfo.mSHAREINFO.split(";")[1];
								intent.putExtra(mContext.getString(R.string.kcool_common_key_imagepath), msgInfo.mSHAREINFO.split(";")[1]);
							} catch (Exception e) {
								e.printStackTrace();
							}
							intent.putExtra(mContext.getString(R.string.kcool_common_key_imagename), msgInfo.mSHARETITLE);
							startActivity(intent);
						}
						}});
				mShareTextView.setText(msgInfo.mSHARETITLE);
				if("G".equals(msgInfo.mSHARETYPE)){
					ActivityUtil.setImageByUrl(mShareImageView, msgInfo.mSHAREINFO);
				}else if("K".equals(msgInfo.mSHARETYPE)){
					mShareImageView.setImageResource(ActivityUtil.getResByType(msgInfo.mSHAREINFO));
				}else if("D".equals(msgInfo.mSHARETYPE)){
					String mSHAREINFO = msgInfo.mSHAREINFO;
					try {
						// The first ";" part is the thumbnail URL for "D" shares.
						mSHAREINFO = msgInfo.mSHAREINFO.split(";")[0];
						ActivityUtil.setImageByUrl(mShareImageView, mSHAREINFO);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}else{
				mShareLayout.setVisibility(View.GONE);
			}
			if(msgInfo.mIMAGELIST==null||msgInfo.mIMAGELIST.size()==0){
				mImageGridView.setVisibility(View.GONE);
			}else{
				mImageGridView.setVisibility(View.VISIBLE);
				ActivityUtil.updateFileList(mContext, msgInfo.mIMAGELIST, mImageGridView, 4);
			}
			if(msgInfo.mFILELIST==null||msgInfo.mFILELIST.size()==0){
				mFileListView.setVisibility(View.GONE);
			}else{
				String mFileName=msgInfo.mFILELIST.get(0).mFileName;
					mFileListView.setVisibility(View.VISIBLE);
					ActivityUtil.updateNoImgFileList(msgInfo.mFILELIST, mFileListView,
							mContext, mHandler,true);
			}
			// A count of 0 hides the praise row, 1 shows the name with a fixed suffix, and any
			// larger count puts the number in the suffix, for example "3". A non-numeric count
			// throws here.
			switch ((Integer.valueOf(msgInfo.mPRAISEDCOUNT))) {
			case 0:
				mPraiseLayout.setVisibility(View.GONE);
				break;
			case 1:
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraiseTextView.setText(msgInfo.mPRAISEDNAMES);
				mCountTextView.setText(" 赞过");
				break;
			default:
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraiseTextView.setText(msgInfo.mPRAISEDNAMES);
				mCountTextView.setText(" 等 "+msgInfo.mPRAISEDCOUNT+" 人赞过");
				break;
			}
			mCommentTitleTextView.setText("全部回复 ("+msgInfo.mCOMMENTCOUNT+")");
			mPraiseCountTextView.setText(msgInfo.mPRAISEDCOUNT);
			mCommentCountTextView.setText(msgInfo.mCOMMENTCOUNT);
			// Reads mListHeaderInfo rather than msgInfo; every call here passes that same object.
			if("Y".equalsIgnoreCase(mListHeaderInfo.mPRAISED)){
				mPraiseCountImageView.setImageResource(R.drawable.praise);
			}else{
				mPraiseCountImageView.setImageResource(R.drawable.nopraise);
			}
			
		}
	}
	
	/**
	 * Cached comments are loaded only when a valid cached detail exists, because the adapter is
	 * attached here.
	 */
	private void initLocalDisDetailData() {
		RspGetDiscussionDetailEvent rsp = (RspGetDiscussionDetailEvent)CacheDataUtil.getCacheRspCoolEvent(mContext, getDisDetailCacheFile(), getDisDetailCacheKey(), new RspGetDiscussionDetailEvent());
		if(rsp!=null&&rsp.isValidResult()){
			FriendMsgInfo friendMsgInfo=rsp.getMsgInfo();
			if(friendMsgInfo!=null){
				mListHeaderInfo=friendMsgInfo;
				mListHeader.initData(mListHeaderInfo);
				mReplyListView.setAdapter(mReplyAdapter);
				initLocalReplyData();
			}
		}
	}

	private String getDisDetailCacheFile() {
		return ActivityUtil.FRIENDDYNAMICLIST;
	}

	/**
	 * The detail and reply caches use the same userId_discussionId key but different cache files.
	 */
	private String getDisDetailCacheKey() {
		return Global.getGlobal(mContext).getUserId()+ "_"
				+ mDiscussionID;
	}

	private void refreshDisDetailData() {
		ReqGetDiscussionDetailEvent mEvent = new ReqGetDiscussionDetailEvent(mDiscussionID);
		// The request uses an explicit method name; the content it returns is later passed through
		// Html.fromHtml.
		mEvent.setMethodName("getDiscussionDetailWithHtml");
		new HttpThread(mHandler, mEvent, mContext).start();
	}
	
	private void initLocalReplyData() {
		RspFindCommentListByDiscussionIdEvent rsp = (RspFindCommentListByDiscussionIdEvent)CacheDataUtil.getCacheRspCoolEvent(mContext, getReplyCacheFile(), getReplyCacheKey(), new RspFindCommentListByDiscussionIdEvent());
		if(rsp!=null&&rsp.isValidResult()){
			List<CommentInfo>tempList=rsp.getMsgList();
			// An empty or missing cached list leaves the empty list set in onCreate.
			if(tempList!=null&&tempList.size()>0){
				mReplyList=tempList;
				mReplyAdapter.notifyDataSetChanged();
				if(mISLookComment){
					mReplyListView.smoothScrollBy(mHeaderView.getHeight()-mListHeader.mPraiseLayout.getHeight(),1);
					mISLookComment=false;
				}
			}
		}
	}

	private String getReplyCacheFile() {
		return ActivityUtil.FRIENDDYNAMIC_REPLYS;
	}

	private String getReplyCacheKey() {
		return Global.getGlobal(mContext).getUserId()+ "_"
				+ mDiscussionID;
	}

	private void refreshReplyData() {
		// Resetting pageNum makes the reply replace the list and refresh the cache instead of
		// appending.
		pageNum=0;
		ReqFindCommentListByDiscussionIdEvent mEvent=new ReqFindCommentListByDiscussionIdEvent(mDiscussionID,"","","20");
		new HttpThread(mHandler, mEvent, mContext).start();
	}
	
	/**
	 * Rebuilds the text from the plain string shown, after tag replacement in mode 2, and puts a
	 * click span on each URL the pattern finds. The text is only replaced inside the loop, so when
	 * no URL matches, the HTML styling from fromHtml stays; when one matches, that styling is
	 * replaced by the plain text with spans.
	 */
	private void setKeywordClickable(TextView textview) {
		final SpannableString spannable=new SpannableString(Global.replaceSpecialHtmlTag(textview.getText().toString(), 2));
		Pattern pattern=Pattern.compile("(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*");
		Matcher matcher=pattern.matcher(spannable.toString());
		int start_temp = 0;
		
		while (matcher.find()){
			final String key=matcher.group();
			if(key.equals(""))
				continue;
			//定义一个可点击的文字
			UrlClickSpan uc=new UrlClickSpan(new OnTextViewClickListener() {
				
				@Override
				public void setStyle(TextPaint tp) {
					tp.setColor(Color.BLUE);
					tp.setUnderlineText(true);
				}
				
				@Override
				public void clickTextView() {
					Intent intent = new Intent(WMDynamicDetailActivity.this, KMContentViewActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("knoName", "动态链接");
					intent.putExtra("content", key);
					startActivity(intent);
				}
			});
			
			int start;
			if (start_temp == 0) {
				start = spannable.toString().indexOf(key);
			} else {
				start = spannable.toString().indexOf(key, start_temp);
			}
			int end = start + key.length();
			start_temp = end;
			
			spannable.setSpan(uc, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textview.setText(spannable);
			// LinkMovementMethod is needed for the ClickableSpan to receive touches; setting text
			// and method on every match leaves the final text carrying all spans.
			textview.setMovementMethod( LinkMovementMethod.getInstance());
		}
		
	}
	
	
	/**
	 * A ClickableSpan that hands both the click and its drawing style to the listener, so the blue
	 * underline set there replaces the default link style.
	 */
	class UrlClickSpan extends ClickableSpan{
		//实现ClickableSpan
		private OnTextViewClickListener mListener;
		
		public UrlClickSpan(OnTextViewClickListener listener) {
			mListener=listener;
	}
	
		@Override
		public void onClick(View widget) {
			mListener.clickTextView();
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			mListener.setStyle(ds);
		}
	}
	
	
	
	/**
	 * Lets each span supply its own click action and text style.
	 */
	interface OnTextViewClickListener{
		//对点击事件的处理
		public void clickTextView();
		
		//把带有下划线的字设置成别的样式
		public void setStyle(TextPaint tp);
	}
}
