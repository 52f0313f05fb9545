package com.welmerex.kcool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmerex.ebookdrift.DriftOrShakBook;
import com.welmerex.ebookdrift.EBookDriftCountersign;
import com.welmerex.ebookdrift.event.ReqJudgeUserCommand;
import com.welmerex.ebookdrift.event.RspJudgeUserCommand;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.KMKnoNewMapListActivity;
import com.welmerex.kcool.activity.KMProductManagementList;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.WMChatListActivity;
import com.welmerex.kcool.activity.WPActivity;
import com.welmerex.kcool.activity.WSMTPMActivity;
import com.welmerex.kcool.activity.WSXTNormalPmActivity;
import com.welmerex.kcool.activity.WSXTPMActivity;
import com.welmerex.kcool.bank.BanlActivity;
import com.welmerex.kcool.dm.inspection.WSInspectionMainActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindAppPageAuth;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindAppPageAuth;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.listener.UpdateListner;
import com.welmerex.kcool.model.AppPageAuth;
import com.welmerex.kcool.model.ApplicationModel;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.skydrive.SkyDriveMainActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.NetErrorView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private boolean isFromLogin=false;
	AppPageAuth appPageAuth;
	public static final String REFRESHIMAGE = "REFRESHIMAGE";
	public static final String SKMKNOBYKNOSEARCH = "SKMKNOBYKNOSEARCH";
	public static final int BOOK = 10;
	public static final int KNOW = 11;
	public static final int CACHE = 12;
	public static final int MESSAGE = 9;
	public static final int FRIEND = 8;
	public static final int PUBLIC = 7;
	public static final int MEETING = 6;
	public static final int XIETONG = 5;
	public static final int PROJECT = 4;
	public static final int PRODUCT = 3;
	public static final int XIEZUO = 2;
	public static final int XUNJIAN = 1;
	public static final int BANK = 0;
	public static final int MAPINFO = 13;
	public static final int EBBODRIFT = 14;
	public static boolean isBookDriftPass = false;
	
	public static final int Request_WSXTPMActivity = 3;
	public static final int Request_WPActivity = 2;
	public static final int RequestNewCooperation = 1;
	public static final int Request_WMMessage = 4;
	public static final int Request_WMDiscuss = 5;
	public static final int Request_WSXJPMActivity = 6;
	public static final int Request_PRODUCT = 7;
	private String SHOWREDINFO = "0,O";
	public static String ZONENAME = "";
	public static String ZONEID = "";
	private String BANKPMID = "";
	NetErrorView netErrorView;
	private boolean hasCatche = false;
	private List<ApplicationModel> applicationModels  = new ArrayList<ApplicationModel>();
	private ListView gridview;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(getActivity().isFinishing()
					){
				return;
			}
			System.out.println("[Cooperation_MSG] 接收到推送下来的通知: "+ intent.getAction());
			if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())&&intent!=null) {
				getAppPageAuth(false);
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog != null&&getActivity() != null&&!getActivity().isFinishing()) {
				mLoadingDialog.dismiss();
			}
			if (msg.what == ReqKCoolEvent.REQ_getUserRoleLevel_EVENT) {
				if (msg.obj != null
						&& msg.obj instanceof RspGetUserRoleLevelEvent) {
					RspGetUserRoleLevelEvent rsp = (RspGetUserRoleLevelEvent) msg.obj;
					if (rsp != null) {
						rsp.isValidResult();
					}
				}
			} else if (msg.what == ReqKCoolEvent.REQ_findAppPageAuth) {
				if (getActivity() == null) {
					return;
				}
				if (msg.obj != null
						&& msg.obj instanceof RspFindAppPageAuth) {
					RspFindAppPageAuth rsp = (RspFindAppPageAuth) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						hasCatche = true;
						ActivityUtil.setPreference(getActivity(), Global.findAppPageAuth+Global.getGlobal(getActivity()).getUserId(), rsp.getXmlString());
						appPageAuth = rsp.getAppPageAuth();
						ZONENAME = appPageAuth.ZONENAME;
						ZONEID = appPageAuth.ZONEID;
						ActivityUtil.setPreference(getActivity(),"ZONENAME",ZONENAME);
						ActivityUtil.setPreference(getActivity(), "ZONEID", ZONEID);
						if (gridview != null) {
							gridview.setVisibility(View.VISIBLE);
						}
						hideErrorDialog();
						reFresh(appPageAuth);
					}else{
						showErrorDialog();
					}
				}else{
					showErrorDialog();
				}
			}else if(msg.what == ReqKCoolEvent.REQ_JUDGEUSERCOMMAND){
				if (msg.obj != null&&msg.obj instanceof RspJudgeUserCommand) {
					RspJudgeUserCommand rsp = (RspJudgeUserCommand)msg.obj;
					isBookDriftPass=rsp.isFlag();
				}
			}
		}
	};

	private ApplicationListAdapter applicationListAdapter;
	
	private AlertDialog mLoadingDialog;

	private UpdateListner updateListner;

	public ApplicationListFragment(){
		this.isFromLogin=false;
	}
	public ApplicationListFragment(boolean isFromLogin){
		this.isFromLogin=isFromLogin;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.kcool_layout_activity_applicaition, container, false);

		initView(view);
		initLocalData();
		IntentFilter filter = new IntentFilter("MESSAGE_RECEIVED_ACTION");
		getActivity().registerReceiver(mReceiver, filter);
		judgeUserCommand();
		return view;
	}
	public static void sendNotify(Context context, int flag) {
		Intent i=new Intent("MESSAGE_RECEIVED_ACTION");
		i.putExtra("flag", flag);
		context.sendBroadcast(i);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 999 ) {
			getActivity().finish();
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Request_WPActivity:
				if (data != null) {
					data.getBooleanExtra("isupdate", false);
				}
				break;
			case Request_WSXTPMActivity:
				if (data != null) {
					data.getBooleanExtra("isupdate", false);
				}
				break;
			default:
				break;
			}	
		} 
	}
	@Override
	public void onDestroy() {
		try {
			if (mReceiver != null) {
				getActivity().unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	private void initApplicaitionModels(){
		ApplicationModel applicationBANK = new ApplicationModel("网点协作",R.drawable.bank,false,false,false,BANK);
		ApplicationModel applicationXUNJIAN = new ApplicationModel("巡检协作",R.drawable.kcool_xjpm_cooperation,false,false,false,XUNJIAN);
		ApplicationModel applicationXIEZUO = new ApplicationModel("协作空间", R.drawable.kcool_normal_cooperation,false,false,true,XIEZUO);
		ApplicationModel applicationPRODUCT = new ApplicationModel("产品协作",R.drawable.product_management,false,false,false,PRODUCT);
		ApplicationModel applicationPROJECT = new ApplicationModel("项目协作",R.drawable.xiangmuxiezuo,false,false,false,PROJECT);
		ApplicationModel applicationXIETONG = new ApplicationModel("协同创新",R.drawable.kcool_xtpm_cooperation, false,false,false,XIETONG);
		ApplicationModel applicationMETTING = new ApplicationModel("会议空间",R.drawable.kcool_meeting_icon, false,false,false,MEETING);
		ApplicationModel applicationPUBLIC = new ApplicationModel("公众号",R.drawable.kcool_public_cooperation, false,false,true,PUBLIC);
		ApplicationModel applicationFRIEND = new ApplicationModel("同事圈",R.drawable.kcool_friend, false,false,true,FRIEND);
		ApplicationModel applicationMESSAGE = new ApplicationModel("消息",R.drawable.kcool_im_cooperation,false,false,true,MESSAGE);
		ApplicationModel applicationBOOK = new ApplicationModel("电子书",R.drawable.ebook_list,false,false,true,BOOK);
		ApplicationModel applicationKNOW = new ApplicationModel("知识库",R.drawable.kcool_knowledge,false,false,true,KNOW);
		ApplicationModel applicationCACHE = new ApplicationModel("我的文件",R.drawable.my_filei_con,false,false,true,CACHE);
		ApplicationModel applicationMAPINFO = new ApplicationModel("知识地图",R.drawable.knowledgemap,false,false,false,MAPINFO);
		ApplicationModel ebookDrift = new ApplicationModel("电子书漂流",R.drawable.knowledgemap,false,false,true,EBBODRIFT);
		applicationKNOW.setHasHead(true);
		applicationModels.add(applicationKNOW);
		applicationModels.add(applicationBOOK);
		applicationModels.add(applicationCACHE);
		applicationModels.add(applicationMAPINFO);
		applicationModels.add(ebookDrift);
		applicationBANK.setHasHead(true);
		applicationModels.add(applicationBANK);
		applicationModels.add(applicationXUNJIAN);
		applicationModels.add(applicationPRODUCT);
		applicationModels.add(applicationPROJECT);
		applicationModels.add(applicationXIETONG);
		applicationModels.add(applicationMETTING);
		applicationModels.add(applicationPUBLIC);
		applicationModels.add(applicationXIEZUO);
		applicationFRIEND.setHasHead(true);
		applicationModels.add(applicationFRIEND);
		applicationModels.add(applicationMESSAGE);
		if (applicationListAdapter != null) {
			applicationListAdapter.notifyDataSetChanged();
		}
	}
	
	private void initView(View view){
		gridview = (ListView) view.findViewById(R.id.gridview);
		applicationListAdapter = new ApplicationListAdapter(getActivity(), applicationModels);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(applicationListAdapter);
		initApplicaitionModels();
	}
	private void reFresh(AppPageAuth appPageAuth){
		if(appPageAuth!=null){
			if ("1".equals(appPageAuth.CPAUTH)) {
				findModelByType(PRODUCT).setShow(true);
			} else{
				findModelByType(PRODUCT).setShow(false);
			}
			if ("1".equals(appPageAuth.XJAUTH)) {
				findModelByType(XUNJIAN).setShow(true);
			}else{
				findModelByType(XUNJIAN).setShow(false);
			}
			if("1".equals(appPageAuth.XTAUTH)){
				findModelByType(XIETONG).setShow(true);
			}else{
				findModelByType(XIETONG).setShow(false);
			}
			if("1".equals(appPageAuth.XMAUTH)){
				findModelByType(PROJECT).setShow(true);
			}else{
				findModelByType(PROJECT).setShow(false);
			}
			if("1".equals(appPageAuth.BANKAUTH)){
				findModelByType(BANK).setShow(true);
				BANKPMID=appPageAuth.BANKPMID;
			}else{
				findModelByType(BANK).setShow(false);
			}
			if("1".equals(appPageAuth.EBOOKAUTH)){
				findModelByType(BOOK).setShow(true);
			}else{
				findModelByType(BOOK).setShow(false);
			}
			if ("1".equals(appPageAuth.HYAUTH)) {
				findModelByType(MEETING).setShow(true);
			} else{
				findModelByType(MEETING).setShow(false);
			}
			Log.d("devuser", "appPageAuth.MAPINFO="+appPageAuth.MAPINFO);
			if ("1".equals(appPageAuth.MAPINFO)) {
				findModelByType(MAPINFO).setShow(true);
			} else{
				findModelByType(MAPINFO).setShow(false);
			}
			if(updateListner!=null){
				updateListner.Refresh(false);
			}
			SHOWREDINFO = appPageAuth.EBOOKREAD;	
			if(!TextUtils.isEmpty(appPageAuth.EBOOKREAD)){
				if(appPageAuth.EBOOKREAD.contains("1")){
					findModelByType(BOOK).setHasNewNotify(true);
					if(updateListner!=null){
						updateListner.Refresh(true);
					}
				}else{
					findModelByType(BOOK).setHasNewNotify(false);
				}
			}else{
				findModelByType(BOOK).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.PMUNREAD)){
				findModelByType(XIEZUO).setHasNewNotify(true);
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
			}else{
				findModelByType(XIEZUO).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.XMUNREAD)){//协作项目
				findModelByType(PROJECT).setHasNewNotify(true);
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
			}else{
				findModelByType(PROJECT).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.XJUNREAD)){//巡检
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
				findModelByType(XUNJIAN).setHasNewNotify(true);
			}else{
				findModelByType(XUNJIAN).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.CPUNREAD)){//产品协作
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
				findModelByType(PRODUCT).setHasNewNotify(true);
			}else{
				findModelByType(PRODUCT).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.XTUNREAD)){//协同创新
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
				findModelByType(XIETONG).setHasNewNotify(true);
			}else{
				findModelByType(XIETONG).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.GZHUNREAD)){//公众号
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
				findModelByType(PUBLIC).setHasNewNotify(true);
			}else{
				findModelByType(PUBLIC).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.TSQUNREAD)){//同事圈
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
				findModelByType(FRIEND).setHasNewNotify(true);
			}else{
				findModelByType(FRIEND).setHasNewNotify(false);
			}
			if("1".equals(appPageAuth.MSGUNREAD)){//消息
				if(updateListner!=null){
					updateListner.Refresh(true);
				}
				findModelByType(MESSAGE).setHasNewNotify(true);
			}else{
				findModelByType(MESSAGE).setHasNewNotify(false);
			}
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
		}
	}
	private ApplicationModel findModelByType(int type){
		if(applicationModels==null||applicationModels.size()==0){
			return null;
		}
		for(ApplicationModel model:applicationModels){
			if(type == model.getType()){
				return model;
			}
		}
		return null;
	}
	private void getAppPageAuth(boolean showDialog) {
		if(showDialog){
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(getActivity());
			} else{
				mLoadingDialog.show();
			}			
		}
		ReqFindAppPageAuth reqEvt = new ReqFindAppPageAuth();	
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
		httpThread.start();
	}
	
	public void initLocalData() {
		String xjMsgList = ActivityUtil.getPreference(getActivity(), Global.findAppPageAuth+Global.getGlobal(getActivity()).getUserId(),
				"");
		if (!TextUtils.isEmpty(xjMsgList)) {
			hasCatche = true;
			RspFindAppPageAuth rsp =new RspFindAppPageAuth();
			rsp.parserResponse(xjMsgList);
			if (rsp != null && rsp.isValidResult()) {
				AppPageAuth appPageAuth = rsp.getAppPageAuth();
				reFresh(appPageAuth);
			}
		}else{
			hasCatche= false;
		}
	}
	
	private void showErrorDialog(){
		if(!hasCatche){
			if(netErrorView!=null){
				netErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gridview.setVisibility(View.GONE);
					hideErrorDialog();
					getAppPageAuth(true);
				}
				});
				netErrorView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	private void hideErrorDialog(){
		if(netErrorView!=null){
			netErrorView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onResume() {
		getAppPageAuth(false);
		super.onResume();
	}

	/**
	 * 判断fragment是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void setUpdate(UpdateListner updateListner) {
		this.updateListner = updateListner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApplicationModel applicationModel = (ApplicationModel) parent.getAdapter().getItem(position);
		switch (applicationModel.getType()) {
		case BANK:
			findModelByType(BANK).setHasNewNotify(false);
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent11 = new Intent(getActivity(), BanlActivity.class);
			intent11.putExtra("data_tag_discuss_id", BANKPMID);
			startActivity(intent11);
			break;
		case XUNJIAN:
			findModelByType(XUNJIAN).setHasNewNotify(false);
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent2 = new Intent(getActivity(), WSInspectionMainActivity.class);
			startActivityForResult(intent2, Request_WSXJPMActivity);
			break;
		case XIEZUO:
			findModelByType(XIEZUO).setHasNewNotify(false);
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent1 = new Intent(getActivity(), WSXTNormalPmActivity.class);
			intent1.putExtra("title", "协作空间");
			
			startActivity(intent1);
			break;
		case PROJECT:
			Intent intent10 = new Intent(getActivity(), WSXTNormalPmActivity.class);
			intent10.putExtra("title", "项目协作");
			intent10.putExtra("type", 1);
			startActivity(intent10);
			break;
		case PRODUCT:  
			findModelByType(PRODUCT).setHasNewNotify(false);
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent3 = new Intent(getActivity(), KMProductManagementList.class);
			startActivityForResult(intent3, Request_PRODUCT);
			break;
		case XIETONG:
			findModelByType(XIETONG).setHasNewNotify(false);
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent7 = new Intent(getActivity(), WSXTPMActivity.class);
			startActivityForResult(intent7, Request_WSXTPMActivity);
			break;
		case MEETING:
			
			findModelByType(MEETING).setHasNewNotify(false);
			if (applicationListAdapter != null) {
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent8 = new Intent(getActivity(), WSMTPMActivity.class); 
			startActivity(intent8);
			break;
		case PUBLIC:
			findModelByType(PUBLIC).setHasNewNotify(false);
			if(applicationListAdapter!=null){
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent4 = new Intent(getActivity(), WPActivity.class);
			startActivityForResult(intent4, Request_WPActivity);
			break;
		case FRIEND:
			findModelByType(FRIEND).setHasNewNotify(false);
			if(applicationListAdapter!=null){
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent5 = new Intent(getActivity(), WMActivity.class);
			startActivity(intent5);
			break;
		case MESSAGE:
			findModelByType(MESSAGE).setHasNewNotify(false);
			if(applicationListAdapter!=null){
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent6 = new Intent(getActivity(), WMChatListActivity.class);
			startActivity(intent6);
			break;
		case BOOK:
			findModelByType(BOOK).setHasNewNotify(false);
			if(applicationListAdapter!=null){
				applicationListAdapter.notifyDataSetChanged();
			}
			Intent intent9 = new Intent(getActivity(), BookStoreActivity.class);
			intent9.putExtra("showRedInfo", SHOWREDINFO);
			startActivity(intent9);
			break;
		case KNOW:
			Intent intent = new Intent(getActivity(), KMKnoByKnoSearchActivity.class);
			intent.putExtra("zonename", ZONENAME);
			intent.putExtra("zoneid", ZONEID);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case CACHE:
			Intent intentfiles = new Intent(getActivity(),SkyDriveMainActivity.class);
			startActivity(intentfiles);
			break;
		case MAPINFO:
			Intent intentMap = new Intent(getActivity(),KMKnoNewMapListActivity.class);
			startActivity(intentMap);
			break;
		case EBBODRIFT:
			if(isBookDriftPass){
				Intent intentEbookDrift = new Intent(getActivity(),DriftOrShakBook.class);
				startActivity(intentEbookDrift);
			}else{
				Intent intentEbookDrift = new Intent(getActivity(),EBookDriftCountersign.class);
				startActivity(intentEbookDrift);
			}
			break;
		default:
			break;
		}
	}
	
	private void judgeUserCommand(){
		ReqJudgeUserCommand req =new ReqJudgeUserCommand();
		HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
		httpThread.start();
	}

}
