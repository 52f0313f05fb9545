/*
 * Hosts the main collaboration screen: a header with the user's name and avatar, a refreshable
 * list backed by CooperationAdapter, an add button and a three-option selector panel. A tap on a
 * list item is routed by the item's trimmed mPmLean_Project code to a matching activity, and most
 * of these are started for a result. onActivityResult then writes flags or the last message back
 * into the adapter and redraws it. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroy, lets other code reload the list, refresh it, open the search screen
 * or reload the avatar. onAttach requires the host activity to implement ICallListener, and that
 * listener is handed to the adapter built in onActivityCreated.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.KMProductManagementList;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.activity.MySettingActivity;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.WMChatActivity;
import com.welmerex.kcool.activity.WPActivity;
import com.welmerex.kcool.activity.WSActivity;
import com.welmerex.kcool.activity.WSChatAddActivity;
import com.welmerex.kcool.activity.WSCreateActivity;
import com.welmerex.kcool.activity.WSXTPMActivity;
import com.welmerex.kcool.dm.inspection.WSInspectionMainActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CircleImageView;
import com.welmerex.kcool.view.FunctionMenuPopWindow;
import com.welmerex.kcool.view.ShowHideOnScroll;

@SuppressLint("ValidFragment")
public class CooperationFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	private ImageView kcool_setting_image;
	private RelativeLayout kcool_title_back_layout;
	private CircleImageView kcool_title_image;
	private TextView kcool_title_image_text;
	/**
	 * Set only by the constructors; it decides whether onActivityCreated may request the user's
	 * role level.
	 */
	private boolean isFromLogin = false;
	/**
	 * Static, so it holds the popup from the latest add-button tap on any instance, and it is
	 * replaced on every tap.
	 */
	public static FunctionMenuPopWindow functionMenuPopWindow;
	public AlertDialog mLoadingDialog;

	/**********添加数据 提示*********/
	public static TextView newCooperationTip;
	private LinearLayout kcool_newcooperation_select;
	private TextView mSelectText1;
	private TextView mSelectText2;
	private TextView mSelectText3;
	
	
	/**
	 * Used as a broadcast action that the receiver handles by opening the search screen for the
	 * first list item.
	 */
	public static final String SKMKNOBYKNOSEARCH = "SKMKNOBYKNOSEARCH";
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them. The settings
	 * screen uses 1000, which matches none of them, so for it only the resultCode 999 check has
	 * any effect.
	 */
	public static final int RequestNewCooperation = 1;
	public static final int Request_WPActivity = 2;
	public static final int Request_WSXTPMActivity = 3;
	public static final int Request_WMMessage = 4;
	public static final int Request_WMDiscuss = 5;
	public static final int Request_WSXJPMActivity = 6;
	public static final int Request_PRODUCT =7;
	
    /**
     * Broadcast action that makes the receiver reload the header avatar from Global.
     */
    public static final String REFRESHIMAGE="REFRESHIMAGE";

	
	private CTRefreshListView mGridView;
	private CooperationAdapter mGridAdapter;
	private Button add;
	
	public CooperationFragment() {
		super();
		isFromLogin = false;
	}
	
	/**
	 * The no-argument constructor above leaves isFromLogin false, so an instance built that way
	 * never sends the role-level request.
	 */
	public CooperationFragment(boolean isFromLogin) {
		super();
		this.isFromLogin = isFromLogin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Global global = Global.getGlobal(getActivity());
		final View view = inflater.inflate(R.layout.kcool_layout_activity_cooperation, container, false);

		kcool_title_image = (CircleImageView)view.findViewById(R.id.kcool_title_image);
		kcool_title_image_text = (TextView) view.findViewById(R.id.kcool_title_image_text);
		kcool_setting_image = (ImageView) view.findViewById(R.id.kcool_setting_image);
		kcool_title_back_layout = (RelativeLayout) view.findViewById(R.id.kcool_title_back_layout);
		kcool_title_image_text.setText(Global.getGlobal(getActivity()).getUserName());
		
		/************ 添加协作数据 提示 按钮 ************/
		newCooperationTip = (TextView) view.findViewById(R.id.kcool_newcooperation_tip);
		kcool_newcooperation_select = (LinearLayout) view.findViewById(R.id.kcool_newcooperation_select_layout);
        mSelectText1 = (TextView) view.findViewById(R.id.kcool_newcooperation_select_1);
        mSelectText2 = (TextView) view.findViewById(R.id.kcool_newcooperation_select_2);
        mSelectText3 = (TextView) view.findViewById(R.id.kcool_newcooperation_select_3);
        add = (Button)view.findViewById(R.id.add);	
		
        // Each option's text is rendered from HTML, and its inline image is resolved through
        // ActivityUtil's image getter.
        mSelectText1.setText(Html.fromHtml("<img src='2130837816'/> 即时联系", ActivityUtil.getImageGetterInstance(getActivity()), null));
        mSelectText2.setText(Html.fromHtml("<img src='2130837814'/> 创建协作", ActivityUtil.getImageGetterInstance(getActivity()), null));
        mSelectText3.setText(Html.fromHtml("<img src='2130837814'/> 分享K-CooL", ActivityUtil.getImageGetterInstance(getActivity()), null));

		mGridView = (CTRefreshListView) view.findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		// The add button is visible only when global.isOTHORG() is true, and only then is the list
		// given a ShowHideOnScroll touch listener that wraps the button.
		if (global.isOTHORG()) {
			add.setVisibility(View.VISIBLE);
			mGridView.setOnTouchListener(new ShowHideOnScroll(add));	
		} else {
			add.setVisibility(View.INVISIBLE);
		}
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap and anchored to the main view; the listener
				// passed to it hides the popup if it is still showing.
				functionMenuPopWindow = new FunctionMenuPopWindow(getActivity());
				functionMenuPopWindow.showPopupWindow(view.findViewById(R.id.main));
				functionMenuPopWindow.setonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (functionMenuPopWindow.isShowing()) {
							functionMenuPopWindow.hidePopWindow();
						}
					}
				});
			}
		});
		
		
		// One filter covers all four actions handled by mReceiver. Registration is tied to the
		// activity, so it stays in place until onDestroy.
		IntentFilter intentFilter = new IntentFilter("MESSAGE_RECEIVED_ACTION");
		intentFilter.addAction(SKMKNOBYKNOSEARCH);
		intentFilter.addAction("REFRESH_READSTATE");
		intentFilter.addAction(REFRESHIMAGE);
		getActivity().registerReceiver(mReceiver, intentFilter);
		
		return  view;
	}
	
	/********* 添加数据 广播接收 ************/
	public static void sendNotify(Context mContext, int flag) {
		Intent msgIntent = new Intent("MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("flag", flag);
		mContext.sendBroadcast(msgIntent);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			// Broadcasts that arrive while the host activity is finishing are dropped without any
			// work.
			if (!getActivity().isFinishing()) {
				System.out.println("[Cooperation_MSG] 接收到推送下来的通知: " + data.getAction());
				if ("MESSAGE_RECEIVED_ACTION".equals(data.getAction())) {
					if (data == null) {
						return ;
					}
					// An intent with no flag extra defaults to 0, so it triggers a full initData
					// reload.
					int flag = data.getIntExtra("flag", 0);
					switch (flag) {
						case 0:
							if (mGridAdapter != null) {
								mGridAdapter.initData();
							}
							break;
						case 1:
							if (mGridAdapter!=null ) {
								mGridAdapter.startRefresh(false);
							}
							break;
					}
					
				}else if(data.getAction().equals(SKMKNOBYKNOSEARCH)){
					// Only the adapter's first item is checked, and the search screen opens only
					// if that item's project code trims to "-1".
					ZoneInfo model = mGridAdapter != null ? (ZoneInfo) mGridAdapter.getItem(0) : null;
					if(model != null && model.mPmLean_Project.trim().equals("-1"))
					{
						Intent mIntent = new Intent(context, KMKnoByKnoSearchActivity.class);
						mIntent.putExtra("zonename", model.ZONENAME);
						mIntent.putExtra("zoneid",model.ZONEID);
						mIntent.putExtra("type", 1);
						startActivity(mIntent);
					}
				}else if("REFRESH_READSTATE".equals(data.getAction())){
					if (mGridAdapter!=null) {
						mGridAdapter.initData();
					}
				} else if ( REFRESHIMAGE.equals(data.getAction()) ) {
					
					  //设置头像
		            ActivityUtil.setImageByUrlNotFillet(kcool_title_image,Global.getGlobal(getActivity()).getUserFace(),
		            		R.drawable.kcool_userface_default_xj);
				}
			}
		}
	};
	
	/**
	 * Handles only the role-level response that HttpThread posts with the request's event code;
	 * any other message is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == ReqKCoolEvent.REQ_getUserRoleLevel_EVENT && msg.obj!=null && msg.obj instanceof RspGetUserRoleLevelEvent){
				RspGetUserRoleLevelEvent rsp = (RspGetUserRoleLevelEvent) msg.obj;
				if(rsp != null){
					rsp.isValidResult();
				}
			}
		};
	};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	final FragmentActivity ac = getActivity();
    	
    	// Built here because it needs mListener, set in onAttach, and the list view inflated in
    	// onCreateView; initData runs only after the adapter is attached to the list.
    	mGridAdapter = new CooperationAdapter(ac,mListener, this);
    	
    	mGridAdapter.setListView(mGridView);
    	mGridView.setAdapter(mGridAdapter);
		mGridAdapter.initData();
		
	    //设置头像
        ActivityUtil.setImageByUrlNotFillet(kcool_title_image,Global.getGlobal(getActivity()).getUserFace(),
        		R.drawable.kcool_userface_default_xj);
        
		kcool_title_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyFindUserInfoActivity.class);
				intent.putExtra("friendId", Global.getGlobal(getActivity()).getUserId());
				startActivity(intent);
			}
		});
		
		kcool_setting_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ac, MySettingActivity.class);
				// Request code 1000 has no case in onActivityResult, so a settings result matters
				// only if it is 999.
				startActivityForResult(intent,1000);
			}
		});
		
		//设置事件
		mSelectText1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each selector option hides the panel before acting; the third option does
				// nothing else.
				kcool_newcooperation_select.setVisibility(View.GONE);
				Intent intent = new Intent(ac, WSChatAddActivity.class);
				startActivity(intent);
			}
		});
		mSelectText2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kcool_newcooperation_select.setVisibility(View.GONE);
				Intent intent = new Intent(ac, WSCreateActivity.class);
				startActivityForResult(intent,RequestNewCooperation);
			}
		});
		mSelectText3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kcool_newcooperation_select.setVisibility(View.GONE);
			}
		});		
		
		// If the app was not launched from itself and the navigation type is "publicNo",
		// WPActivity opens right away with the same request code used for list taps.
		if(!Global.launchFromSelf && "publicNo".equals(Global.navType))
		{
			Intent intent = new Intent(ac, WPActivity.class);
			startActivityForResult(intent, Request_WPActivity);
		}
		
		// The role-level request is sent at most once per user. The preference key includes the
		// user id, and it is set to "1" as soon as the thread starts, not when the response
		// arrives.
		if(isFromLogin && !"publicNo".equals(Global.navType) && ActivityUtil.getPreference(ac, "isShowUserRoleLevel_"+Global.getGlobal(ac).getUserId(), "0").equals("0")){
			//请求用户公客权限
			ReqGetUserRoleLevelEvent reqEvent = new ReqGetUserRoleLevelEvent();
			HttpThread thread = new HttpThread(mHandler, reqEvent, getActivity());
			thread.start();
			ActivityUtil.setPreference(ac, "isShowUserRoleLevel_"+Global.getGlobal(ac).getUserId(), "1");
		}
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Any item tap closes the selector panel before the item is handled.
		kcool_newcooperation_select.setVisibility(View.GONE);
		if(mGridAdapter!=null){
			// The clicked position is reduced by one before lookup, so row position 1 reads
			// adapter item 0.
			Object ob = mGridAdapter.getItem(position-1);
			if(ob!=null && ob instanceof ZoneInfo){
				ZoneInfo item = (ZoneInfo) ob; 
				// If the tapped row shows its update tip, every notification this app has posted
				// is cancelled, not only the one for this row.
				if(v.findViewById(R.id.cooperation_update_tip_img)!=null&&v.findViewById(R.id.cooperation_update_tip_img).isShown()){
					NotificationManager nf = (NotificationManager) v.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					nf.cancelAll();
				}
				 // Routing by trimmed code: "4" chat overview, "-1" search, "3" WPActivity, "2"
				 // WSXTPMActivity, "6" inspection, "1" group chat, "7" product list, and any other
				 // code opens WSActivity.
				 if(item.mPmLean_Project.trim().equals("4"))
				 {
					 Intent intent = new Intent(v.getContext(), WMActivity.class);
					 startActivity(intent);
					 // The dynamic-update flag is cleared right after launch and the list redrawn,
					 // without waiting for a result.
					 mGridAdapter.isDynamicUpdate = "N";
					 mGridAdapter.notifyDataSetChanged();
				 }else if(item.mPmLean_Project.trim().equals("-1"))
				 {
					 Intent  mIntent = new Intent(v.getContext(), KMKnoByKnoSearchActivity.class);
					 mIntent.putExtra("zonename", item.ZONENAME);
					 mIntent.putExtra("zoneid",item.ZONEID);
					 mIntent.putExtra("type", 1);
					 startActivity(mIntent);
				 }else if(item.mPmLean_Project.trim().equals("3"))
		         {
		        	 Intent intent = new Intent(v.getContext(), WPActivity.class);
		        	 startActivityForResult(intent,Request_WPActivity);
		         } else if(item.mPmLean_Project.trim().equals("2"))
				{
					Intent intent = new Intent(v.getContext(), WSXTPMActivity.class);
					startActivityForResult(intent,Request_WSXTPMActivity);
				} else if(item.mPmLean_Project.trim().equals("6"))
				{
					Intent intent = new Intent(v.getContext(), WSInspectionMainActivity.class);
					startActivityForResult(intent,Request_WSXJPMActivity);
				} else if(item.mPmLean_Project.trim().equals("1"))
				{
					Intent intent = new Intent(v.getContext(), WMChatActivity.class);
					intent.putExtra("data_tag_group_id", item.group_id);
					intent.putExtra("data_tag_discuss_name", item.mPmName);
					intent.putExtra("data_tag_group_type", item.group_type);
					intent.putExtra("data_tag_discuss_id", item.mPmID);
					startActivityForResult(intent,Request_WMMessage);
				}
                else if(item.mPmLean_Project.trim().equals("7"))
                {
                    Intent intent = new Intent(v.getContext(), KMProductManagementList.class);
                    intent.putExtra("data_tag_group_id", item.group_id);
                    intent.putExtra("data_tag_discuss_name", item.mPmName);
                    intent.putExtra("data_tag_group_type", item.group_type);
                    intent.putExtra("data_tag_discuss_id", item.mPmID);
                    startActivityForResult(intent,Request_PRODUCT);
                }
				 else
				 {
					 // Only this fallback branch marks the zone read in the adapter before opening
					 // it, using the same shifted position.
					 mGridAdapter.setZoneReaded(position-1);
					 Intent intent = new Intent(v.getContext(), WSActivity.class);
		  				intent.putExtra("data_tag_discuss_id",item.mPmID);
		  				intent.putExtra("data_tag_group_id",item.group_id);
		  				intent.putExtra("data_tag_discuss_name",item.mPmName);
		  				intent.putExtra("msgcount", item.msg_unread_count);
		  				intent.putExtra("data_tag_discuss_lean_project",item.mPmLean_Project);
		  			startActivityForResult(intent,Request_WMDiscuss);
				 }
			}
		}
	}
	
	private ICallListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// Any failure of the cast is rethrown as a ClassCastException, so a host without
			// ICallListener fails at attach time instead of later in the adapter.
			mListener = (ICallListener) activity;
		} catch(Exception e) {
			throw new ClassCastException(activity.toString() + "must implement mListener");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 999 from any child screen closes the host activity; since 999 is not RESULT_OK,
		// none of the cases below run for it.
		if (resultCode == 999) {
			getActivity().finish();				
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The success toast and list refresh happen only when the child returns success=true;
			// a missing or false extra leaves the list as it is.
			case RequestNewCooperation:
				boolean tag = false;
				if (data != null) {
					tag = data.getBooleanExtra("success", false);
					if (tag) {
						Toast.makeText(getActivity(), R.string.kcool_cooperation_prompt_success, Toast.LENGTH_LONG).show();
						mGridAdapter.startRefresh(false);
					}
				}
				break;
			// isupdate=true sets the adapter flag to "Y" and anything else sets "N"; a null data
			// intent leaves the flag and the list untouched.
			case Request_WPActivity:
				if(data != null)
				{
					tag = data.getBooleanExtra("isupdate", false);
					if(tag)
					{
						mGridAdapter.ispubUpdate = "Y";
						
					}else
					{
						mGridAdapter.ispubUpdate = "N";
					}
					mGridAdapter.notifyDataSetChanged();
				}
				break;
			case Request_WSXTPMActivity:
				if(data != null)
				{
					tag = data.getBooleanExtra("isupdate", false);
					if(tag)
					{
						mGridAdapter.mXTPMUNREAD = "Y";
						
					}else
					{
						mGridAdapter.mXTPMUNREAD = "N";
					}
					mGridAdapter.notifyDataSetChanged();
				}
				break;
			case Request_WMMessage:
				if(data != null)
				{
					String content = data.getStringExtra("content");
					String zoneid = data.getStringExtra("zoneid");
					String groupid = data.getStringExtra("groupid");
					// Mode 1 is used for non-blank content and mode 2 otherwise, so content "  "
					// or a missing extra goes through mode 2.
					if(content != null && !content.trim().equals(""))
					{
						mGridAdapter.setLastMsg(zoneid, groupid, content, 1);
					}else
					{
						mGridAdapter.setLastMsg(zoneid, groupid, content, 2);
					}
				}
				break;
			case Request_WMDiscuss:
				if(data != null)
				{
					boolean isClicked = data.getBooleanExtra("isClicked", false);
					String pmid = data.getStringExtra("pmid");
					String groupid = data.getStringExtra("groupid");
					// The update tip is changed only when the discussion screen reports it was
					// clicked.
					if(isClicked)
					{
						mGridAdapter.setUpdateTip(pmid,groupid);
					}
				}
				break;
			case Request_WSXJPMActivity:
				if(data != null)
				{
					tag = data.getBooleanExtra("isupdate", false);
					if(tag)
					{
						mGridAdapter.mXJPMUNREAD = "Y";
						
					}else
					{
						mGridAdapter.mXJPMUNREAD= "N";
					}
					mGridAdapter.notifyDataSetChanged();
				}
				break;
			}
	
		}	
	}

	@Override
	public void onDestroy() {
		// Exceptions from unregistering are ignored; for example, Android throws
		// IllegalArgumentException when the receiver was never registered because onCreateView did
		// not run.
		try{
			if(mReceiver!=null){
				getActivity().unregisterReceiver(mReceiver);
			}
		}catch (Exception ex) {
			
		}
		
		super.onDestroy();
	}

}
