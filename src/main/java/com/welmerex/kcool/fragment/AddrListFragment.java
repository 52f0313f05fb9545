/*
 * Shows the signed-in user's friends grouped under letter headings, with a side letter bar for
 * jumping and pull-down refresh. On start it shows the list cached in preferences, then loadData
 * starts two HttpThread requests (friend list and share data), each given mHandler, whose
 * handleMessage switches on the matching request codes. A valid friend-list reply updates
 * applyCount, recaches the raw reply, rebuilds mList through initListData and refreshes
 * friendAdapter. A broadcast receiver reloads on incoming message notifications, and updateListner
 * is told whether pending friend applications exist. mList is the single list read by the adapter,
 * item clicks and the letter bar.
 */
package com.welmerex.kcool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.activity.WMFriendAddActivity;
import com.welmerex.kcool.activity.WMFriendApplyActivity;
import com.welmerex.kcool.activity.WMFriendApplyMeActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.ReqGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.listener.UpdateListner;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddrListFragment extends Fragment {

    private Context mContext;
    private SideBar mSideBar;
    private TextView mDilaog;
    private CTRefreshListView mListView;
    /**
     * Rows in display order: fixed entries built from TITLES, then members grouped by letter;
     * within each group the first member has mIsSelected set, marking where the group begins.
     */
    private List<MemberInfo> mList;
    private RelativeLayout serchFriend;
    private TextView mShareText;
    /**
     * Latest valid share reply; it stays null until one arrives, and the share click checks for
     * that.
     */
    private RspGetUserRoleLevelEvent mRsp;
    private UpdateListner updateListner;
    
    
    private int pageNum = 1;
    /**
     * Pending application count from the last friend-list reply; initList marks row 1 with it and
     * getView shows it as a badge.
     */
    private int applyCount;

    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            // Reloads only while the hosting activity is not finishing.
            if(!getActivity().isFinishing())
            {
                System.out.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
                if("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())){
                    if(intent != null)
                    {
                        loadData();
                        
                    }
                }
            }
        } 
    }; 
    
    
    /**
     * Pull-down refresh refetches both requests; the friend-list branch of mHandler ends the
     * refresh with onRefreshComplete.
     */
    private CTRefreshListView.OnHeaderRefreshListener  mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener()
    {
        @Override
        public void OnHeaderRefresh() {
            loadData();
        }
    };
    
    /**
     * Left empty; footer refresh is switched off in onActivityCreated.
     */
    private CTRefreshListView.OnFooterRefreshListener  mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener()
    {
        @Override
        public void OnFooterRefresh() {
            
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.kcool_layout_fragment_addrlist, null);
        initView(view);
        
        // Registered here and unregistered in onDestroy, so message broadcasts reload the list
        // until the fragment is destroyed.
        IntentFilter filter = new IntentFilter("MESSAGE_RECEIVED_ACTION");
        getActivity().registerReceiver(mReceiver, filter);
        
        return view;
    }
    
    private void initView(View view)
    {
        serchFriend = (RelativeLayout)view.findViewById(R.id.serchFriend);
        mShareText = (TextView)view.findViewById(R.id.tv_content);
        mListView = (CTRefreshListView)view.findViewById(R.id.friendlist);
        
        // Pauses image loading while the user drags the list (true) but not during a fling
        // (false).
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        mSideBar = (SideBar)view.findViewById(R.id.msidebar);
        mDilaog = (TextView)view.findViewById(R.id.mdialog);
        
        serchFriend.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(),WMFriendAddActivity.class));
                
            }
        });
        
        
        // The share row is hidden, though its click handler is still set.
        view.findViewById(R.id.layout_share).setVisibility(View.GONE);
        view.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if(mRsp != null)
                    postShare(mRsp);
                else{
                    Toast.makeText(mContext, "无法获取分享数据！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
        mListView.setOnFooterRefreshListener(null);
        mListView.setFooterRefreshEnable(false);
        mSideBar.setTextView(mDilaog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() 
        {
            @Override
            public void onTouchingLetterChanged(String s) 
            {
                // "☆" jumps to the top; any other letter jumps to the row that begins that
                // letter's group.
                if(!s.equalsIgnoreCase("☆"))
                {
                    for(int i=0;i<mList.size();i++)
                    {
                        MemberInfo temp = mList.get(i);
                        if(temp.mIsSelected)
                        {
                            // Only group-start rows are compared, so the match is the first member
                            // of the group, and the loop stops there.
                            if(temp.mPyName.equalsIgnoreCase(s))
                            {
                                //位置
                                mListView.setSelection(i);
                                break;
                            }
                        }
                        
                    }
                }
                else
                {
                    mListView.setSelection(0);
                }
                
            }
        });
        // initList must run before initData, because it creates mList and attaches friendAdapter,
        // which initData then notifies; loadData afterwards replaces the cached list with server
        // data.
        initList();
        initData();
        loadData();
    }

    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the side bar's letter overlay when the page is swiped away; mSideBar is still null
        // before the view exists.
        if(!isVisibleToUser&&mSideBar!=null){
            mSideBar.setTvVisibility(View.INVISIBLE);
        }
    }
    private void postShare(RspGetUserRoleLevelEvent rsp){
        CustomShareBoard shareBoard = new CustomShareBoard(this.getActivity(),rsp);
        shareBoard.showAtLocation(this.getActivity().getWindow().getDecorView(), 
                Gravity.BOTTOM, 0, 0);
    }
    private void initData(){
        //初始化数据
        String mData = ActivityUtil.getPreference(mContext, ActivityUtil.FRIENDLIST, Global.getGlobal(mContext).getUserId(), "");
        // An empty string means nothing is cached, and the list stays as initList left it.
        if(mData != null && mData.length()!=0)
        {
            RspGetMyFriendsListEvent mRspEvent  = new RspGetMyFriendsListEvent();
            mRspEvent.parserResponse(mData);
            // The cached text is marked valid after parsing so getUserList can be read from it.
            mRspEvent.setisValid(true);
            List<MemberInfo> list = mRspEvent.getUserList();
            if(list != null)
            {
                initListData(list);
                friendAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private void initList()
    {
       // Rebuilds mList from scratch on every call; the loop runs TITLES.length times, and TITLES
       // is empty, so mList starts empty.
       mList = new ArrayList<MemberInfo>();
       for(int i=0;i<TITLES.length;++i)
       {
           MemberInfo temp = new MemberInfo();
           temp.mUserFace = IMAGES[i]+"";
           temp.mOrgName = CONTENTS[i];
           temp.mUserName = TITLES[i];
           
           // Row 1 carries the pending-application badge only when applyCount is above zero, read
           // at the time of the rebuild.
           if(i==1 && applyCount>0)
               temp.mIsCheckdAbled =true;
           mList.add(temp);
       }
       // The adapter is set again on every rebuild, which also scrolls the list back to its start.
       mListView.setAdapter(friendAdapter);
    }
    
    @Override
    public void onDestroy() {
        try{
            // Any exception from unregistering is ignored so super.onDestroy still runs.
            if(mReceiver != null)
                getActivity().unregisterReceiver(mReceiver);
        }catch(Exception e){}
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
                // With TITLES empty the bound is 1, so only position 0 enters the switch, as case
                // -1, which hits default; positions from 1 map to mList[position-1], e.g. position
                // 3 opens the member at index 2.
                if (position < TITLES.length+1) {
                    switch (position-1) {
                        case 0:
                            Intent idFriendAdd = new Intent(mContext,WMFriendAddActivity.class);
                            idFriendAdd.putExtra("only", true);
                            startActivity(idFriendAdd);
                            break;
                        case 1:
                            mContext.startActivity(new Intent(mContext,WMFriendApplyActivity.class));
                            break;
                        case 2:
                            mContext.startActivity(new Intent(mContext,WMFriendApplyMeActivity.class));
                            break;

                        default:
                            break;
                    }

                } else {
                    // The one-position offset between list positions and mList indices must be
                    // kept if rows are added above.
                    MemberInfo mMemberInfo = mList.get(position - 1);
                    Intent idPersonInfo = new Intent(mContext,MyFindUserInfoActivity.class);
                    idPersonInfo.putExtra("friendId", mMemberInfo.mUserID);
                    mContext.startActivity(idPersonInfo);
                }
        }

    };

    private BaseAdapter friendAdapter = new BaseAdapter() {
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.kcool_layout_common_listitem, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            
            final MemberInfo info = mList.get(position);
            
            // Only a group's first member shows the letter heading; the others hide it, since
            // recycled rows may still show it.
            if(info.mIsSelected)
            {
                viewHolder.mGroupTextView.setVisibility(View.VISIBLE);
                viewHolder.mGroupTextView.setText(info.mPyName);
            }
            else
            {
                viewHolder.mGroupTextView.setVisibility(View.GONE);
            }
            if(info.mIsCheckdAbled)
            {
                viewHolder.mTipsTextView.setVisibility(View.VISIBLE);
                viewHolder.mTipsTextView.setText(applyCount+"");
            }
            else
            {
                viewHolder.mTipsTextView.setVisibility(View.GONE);
            }
            // Rows before TITLES.length hold a drawable resource id as text in mUserFace (set by
            // initList from IMAGES), so Integer.valueOf parses it; later rows hold an image
            // address, and their avatar also opens the member's profile.
            if(position < TITLES.length)
            {
                ActivityUtil.displayFromDrawable(Integer.valueOf(info.mUserFace),viewHolder.mItemImageView);
            }
            else
            {
                ActivityUtil.setImageByUrl(viewHolder.mItemImageView, info.mUserFace);
                viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        Intent idPersonInfo = new Intent(mContext,MyFindUserInfoActivity.class);
                        idPersonInfo.putExtra("friendId", info.mUserID);
                        mContext.startActivity(idPersonInfo);
                    }
                });
            }
            viewHolder.mTitleTextView.setText(info.mUserName);
            viewHolder.mContentTextView.setText(info.mOrgName);
            // Time is hidden but keeps its space in the row (INVISIBLE, not GONE).
            viewHolder.mTimeTextView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }
    };

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, and views
     * are updated directly in these branches.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ReqKCoolEvent.REQ_getMyFriendsList_EVENT:
                    // instanceof is false for null, so this check alone rejects a missing or
                    // wrongly typed reply.
                    if(msg.obj!= null && msg.obj instanceof RspGetMyFriendsListEvent)
                    {
                        RspGetMyFriendsListEvent rsp = (RspGetMyFriendsListEvent)msg.obj;
                        if(rsp!=null && rsp.isValidResult())
                        {
                            List<MemberInfo> list = rsp.getUserList();
                            // An empty count resets applyCount to 0 and tells the listener false;
                            // a count above zero tells it true.
                            String count = rsp.getApplyCount();
                            if(!TextUtils.isEmpty(count)){
                                applyCount = Integer.valueOf(count);
                                if(applyCount>0){
                                    if(updateListner != null)
                                        updateListner.Refresh(true);
                                }else{
                                    if(updateListner != null)
                                        updateListner.Refresh(false);
                                    
                                }
                            }
                            else{
                                if(updateListner != null)
                                    updateListner.Refresh(false);
                                applyCount=0;
                            }
                                
                            // The raw reply is cached only when it holds a list; applyCount is set
                            // first, so the rebuilt row 1 shows the new count.
                            if(list!= null)
                            {
                                ActivityUtil.setPreference(mContext, 
                                        ActivityUtil.FRIENDLIST, 
                                        Global.getGlobal(mContext).getUserId(), 
                                        rsp.getReturnData());
                                initListData(list);
                            }else{
                                Toast.makeText(mContext, "没有好友", Toast.LENGTH_SHORT).show();
                            }
                            
                            // Notified even when the list is null, so the previous rows stay on
                            // screen.
                            friendAdapter.notifyDataSetChanged();
                            sf.format(Calendar.getInstance().getTime());
                        }else{
                            Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every friend-list reply, valid or not, so the header refresh always
                    // ends.
                    mListView.onRefreshComplete();
                    break;

                case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: {
                    // A valid file reply only redraws the rows; nothing else is stored.
                    if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
                        RspGetFileBase64Event mRsp = (RspGetFileBase64Event) msg.obj;
                        if (mRsp != null && mRsp.isValidResult()) {
                            friendAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case ReqKCoolEvent.REQ_getUserRoleLevel_EVENT:{
                    if(msg.obj!=null && msg.obj instanceof RspGetUserRoleLevelEvent){
                        RspGetUserRoleLevelEvent Rsp = (RspGetUserRoleLevelEvent)msg.obj;
                        if(Rsp != null && Rsp.isValidResult()){
                            // Kept for the share click; shareinside is HTML, so it is rendered
                            // through Html.fromHtml.
                            mRsp = Rsp;
                            mShareText.setText(Html.fromHtml(mRsp.shareinside));
                        }else{
                            mShareText.setText("无法获分享数据");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Caches the six row views of kcool_layout_common_listitem so getView does not look them up
     * again.
     */
    private class ViewHolder {
        public  TextView mGroupTextView, mTipsTextView,  mTimeTextView,mTitleTextView,mContentTextView;
        public  ImageView mItemImageView;
        
        public ViewHolder(View view) {
            mItemImageView = (ImageView) view.findViewById(R.id.kcool_adapter_item_image);
            mGroupTextView = (TextView) view.findViewById(R.id.kcool_adapter_group_text);
            mTipsTextView = (TextView) view.findViewById(R.id.kcool_adapter_tips_text);
            mTitleTextView = (TextView) view.findViewById(R.id.kcool_adapter_title_text);
            mTimeTextView = (TextView) view.findViewById(R.id.kcool_adapter_time_text);
            mContentTextView = (TextView) view.findViewById(R.id.kcool_adapter_content_text);
        }
    }
    
    /**
     * Parallel to TITLES and CONTENTS by index; initList reads only as many entries as TITLES has.
     */
    public static int[] IMAGES = new int[] { R.drawable.kcool_friend_recomend, R.drawable.kcool_friend_add,
        R.drawable.kcool_friend_apply, R.drawable.kcool_friend_addlog };

    public static String[] TITLES = {};

    public static String[] CONTENTS = { "通过姓名搜索添加好友", "看看哪些同事想添加您为好友吧", "等待对方验证的申请" };

    /**
     * initListData groups by indices 1 to length-2 ("A" to "OTHERS"); "☆" is handled by the side
     * bar listener, and "#" is not grouped.
     */
    public static String[] TYPES = { "☆", "A", "B", "C", "D", "E", "F",
        "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q","R", "S", "T", "U", "V", "W", "X", "Y", "Z","OTHERS","#" };
    
    
    /**
     * Starts two independent threads, whose replies may arrive in either order; each reply is
     * handled on its own in mHandler.
     */
    public void loadData(){
        ReqGetMyFriendsListEvent mEvent = new ReqGetMyFriendsListEvent("");
        HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
        httpThread.start();
        ReqGetUserRoleLevelEvent mEvent1 = new ReqGetUserRoleLevelEvent();
        HttpThread httpThread1 = new HttpThread(mHandler, mEvent1, mContext);
        httpThread1.start();
    }
    
    /**
     * Walks the letters in TYPES order and appends each member whose mPyName matches, keeping
     * input order within a letter; members matching no letter are left out. Example: [Bo(B),
     * Ann(A), Ben(B)] gives Ann flagged under A, then Bo flagged and Ben under B.
     */
    private void initListData(List<MemberInfo> list)
    {
        initList();
        for(int i=1;i<TYPES.length-1;++i)
        {
            boolean isFirst = true;
            for(MemberInfo temp :list)
            {
                if(temp.mPyName.equalsIgnoreCase(TYPES[i]))
                {
                    if(isFirst)
                    {
                        // The flag is set on the passed objects themselves, and this method never
                        // clears it.
                        temp.mIsSelected = true;
                        isFirst = false;
                    }
                    mList.add(temp);
                }
            }
        }
    }
    
    
    /**
     * The listener gets Refresh(true) after a friend-list reply with applyCount above zero,
     * otherwise Refresh(false).
     */
    public void setUpdate(UpdateListner updateListner) {
        this.updateListner = updateListner;
    }
    
}
