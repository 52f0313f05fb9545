/*
 * Builds the settings page. onCreateView swaps mContext for the application context and inflates
 * the layout. initView then fills in the user's name, avatar, version and cache size, and wires a
 * click or toggle handler onto each row. Toggle states persist as the strings "true" and "false"
 * in preferences through ActivityUtil. Tapping the version row runs findClientLatest, which starts
 * an HttpThread that replies to mHandler; the handler passes the server version, download URL and
 * force flag to checkVersion, which uses isNewUpdate to choose between an update dialog and an
 * up-to-date notice.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MODownloadListActivity;
import com.welmerex.kcool.activity.MODraftBoxListActivity;
import com.welmerex.kcool.activity.MOFeedbackActivity;
import com.welmerex.kcool.activity.MOGestureLockActivity;
import com.welmerex.kcool.activity.MOQuickCodeActivity;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.activity.MyRemindActivity;
import com.welmerex.kcool.activity.MySettingActivity;
import com.welmerex.kcool.activity.MyUpdateService;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqUpdateEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspUpdateEvent;
import com.welmerex.kcool.model.ResponseDate;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheFileUtil;
import com.welmerex.kcool.util.Global;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingFragment extends Fragment
{

	/**
	 * Preference key whose value is the string "true" or "false". initView reads it with the
	 * default "true", so with nothing stored the remember-password switch starts on.
	 */
	public static final String IS_REMEMBER_PASSWORD = "is_remember_password";

	public static final String IS_AUTO_LOGIN = "is_auto_login";

	private RelativeLayout kcool_remind_layout;

	private ImageView mClearImageView;

	private TextView mClearTextView;

	/**
	 * Replaced in onCreateView by the application context before initView or any handler below
	 * uses it.
	 */
	private Context mContext = getActivity();

	private ImageView mUserFaceView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Set before initView runs; every click handler, preference call and request thread in
		// this fragment uses this value.
		mContext = getActivity().getApplicationContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_fragment_setting, null);
		initView(view);
		return view;
	}
	

	private ToggleButton password_start_switch;

	private void initView(View view)
	{
		final Global global=Global.getGlobal(mContext);
		
		TextView Username=(TextView) view.findViewById(R.id.kcool_settingfragment_username);
		Username.setText(global.getUserName());
		
		RelativeLayout setting_userinfo=(RelativeLayout) view.findViewById(R.id.kcool_setting_userinfo);
		mUserFaceView = (ImageView) view.findViewById(R.id.kcool_publishdiscuss_pick_attachment_head);
		ActivityUtil.setImageByUrl(mUserFaceView, global.getUserFace());
		setting_userinfo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent=new Intent(mContext,MyFindUserInfoActivity.class);
				// Opens the profile screen for the current user's own id, passed as the friendId
				// extra.
				intent.putExtra("friendId", global.getUserId());
				startActivity(intent);
				
			}
		});
		password_start_switch = (ToggleButton) view.findViewById(R.id.password_start_switch);
		// When the app was not launched from itself, the switch is hidden but keeps its space,
		// since INVISIBLE is used rather than GONE.
		if(!Global.launchFromSelf)
			password_start_switch.setVisibility(View.INVISIBLE);
		String isRemember = ActivityUtil.getPreference(mContext, IS_REMEMBER_PASSWORD, "true");
		// The state is set before the listener is attached, so this initial setChecked does not
		// rewrite the stored credentials.
		password_start_switch.setChecked(isRemember.equalsIgnoreCase("true"));

		password_start_switch.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// Turning the switch on copies the in-memory user code and password from
					// Global into preferences and records the flag as "true".
					ActivityUtil.setPreference(mContext, "USERCODE", Global.userCode);
					ActivityUtil.setPreference(mContext, "PASSWORD", Global.password);
					ActivityUtil.setPreference(mContext, IS_REMEMBER_PASSWORD, "true");
				} else
				{
					// Turning the switch off blanks only the stored password and records "false";
					// USERCODE is left as it was.
					ActivityUtil.setPreference(mContext, "PASSWORD", "");
					ActivityUtil.setPreference(mContext, IS_REMEMBER_PASSWORD, "false");
				}
			}
		});

		mClearImageView = (ImageView) view.findViewById(R.id.kcool_setting_clearcache_image);
		mClearTextView = (TextView) view.findViewById(R.id.kcool_setting_clearcache_text);
		CacheFileUtil cacheFileUtil = new CacheFileUtil();		
		// Shows the current cache size in MB, formatted into the description string.
		mClearTextView.setText(getString(R.string.kcool_setting_clearcache_desc, cacheFileUtil.getgetCacheFileSizeMB()));
		RelativeLayout setting_clearcache_layout = (RelativeLayout) view.findViewById(R.id.kcool_setting_clearcache_layout);
		setting_clearcache_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.kcool_cycle_anim);
				mClearImageView.startAnimation(anim);
				// Clears the app's photo, attachment and XML caches plus both ImageLoader caches.
				// The label is then set to "0.0" directly rather than measured again.
				ActivityUtil.clearUserPhotoCache();
				ActivityUtil.clearAttachmentCache();
				ActivityUtil.clearXmlCache(mContext);
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				mClearTextView.setText(getString(R.string.kcool_setting_clearcache_desc, "0.0"));
			}
		});

		RelativeLayout download_files_layout = (RelativeLayout) view.findViewById(R.id.kcool_download_files_layout);
		download_files_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					startActivity(new Intent(mContext, MODownloadListActivity.class));
			}
		});
		RelativeLayout draftbox_layout = (RelativeLayout) view.findViewById(R.id.kcool_draftbox_layout);
		draftbox_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					startActivity(new Intent(mContext, MODraftBoxListActivity.class));
			}
		});
		TextView mVersion = (TextView) view.findViewById(R.id.kcool_setting_version_text);
		mVersion.setText(ActivityUtil.getSoftwareVersion(mContext));
		RelativeLayout version_layout = (RelativeLayout) view.findViewById(R.id.kcool_setting_version_layout);
		version_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkUpdate();
			}

			// Only forwards to findClientLatest. The result comes back later through mHandler as
			// REQ_UPDATE_EVENT.
			private void checkUpdate()
			{
				findClientLatest();
			}
		});

		RelativeLayout feedback_layout = (RelativeLayout) view.findViewById(R.id.kcool_setting_feedback_layout);
		feedback_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mContext, MOFeedbackActivity.class));
			}
		});

		RelativeLayout download_app_layout = (RelativeLayout) view.findViewById(R.id.kcool_download_app_layout);
		download_app_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mContext, MOQuickCodeActivity.class));
			}
		});
		
		RelativeLayout gesture_lock_layout  = (RelativeLayout) view.findViewById(R.id.kcool_gesture_lock_layout);
		gesture_lock_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mContext, MOGestureLockActivity.class));
			}
		});

		TextView kcool_setting_logout=(TextView) view.findViewById(R.id.kcool_setting_logout);
		kcool_setting_logout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// Built on the activity rather than mContext, because a dialog needs an activity
				// window.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   
				
				String[] name = {"注销", "关闭K-CooL"};
				
				builder.setItems(name,new DialogInterface.OnClickListener() 
				{   
					@Override   
					public void onClick(DialogInterface dialog, int which)
					{   
						// Item 0 ends the session through Global.exit and then sends the broadcast
						// action with type 1. Any other item finishes the host activity and then
						// calls quitAppDialog.
						if(which==0)
						{
							Global.exit(mContext);
							Intent mIntent =new Intent("broastcast_time_out_event");
							mIntent.putExtra("type",1);
							Global.context.sendBroadcast(mIntent);
						}else
						{
							getActivity().finish();
							ActivityUtil.quitAppDialog(mContext);
						}
					}   
				}).show(); 
				
			}
		});
		
		kcool_remind_layout = (RelativeLayout) view.findViewById(R.id.kcool_remind_layout);
		kcool_remind_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mContext, MyRemindActivity.class));
			}
		});
		
		// The reminder row is shown only when the global's isXJMEM check is true.
		if(global.isXJMEM())
			kcool_remind_layout.setVisibility(View.VISIBLE);
		else
			kcool_remind_layout.setVisibility(View.GONE);
		
		// Outside a self launch, the gesture lock and logout rows are removed entirely.
		if(!Global.launchFromSelf)
		{
			gesture_lock_layout.setVisibility(View.GONE);
			kcool_setting_logout.setVisibility(View.GONE);
		}
		
		startset = (ToggleButton) view.findViewById(R.id.gesturelock_start_switch);
		// A missing value counts as on; only a case-insensitive "false" turns push off. The JPush
		// state is applied each time the view is created, and, as with the password switch, before
		// the listener is attached.
		String isopen=ActivityUtil.getPreference(getActivity(), "isOpenPush", "true");
		if(isopen.equalsIgnoreCase("false"))
		{
			closePush();
			startset.setChecked(false);
		}else
		{
			openPush();
			startset.setChecked(true);
		}
		startset.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Saves the choice first, then starts or stops JPush to match it.
				if(isChecked)
				{
					ActivityUtil.setPreference(getActivity(), "isOpenPush", "true");
					openPush();
				}else
				{
					ActivityUtil.setPreference(getActivity(), "isOpenPush", "false");
					closePush();
				}
			}
		});
	}

	private ToggleButton startset;
	
	private void openPush()
	{
		// Acts only when push is stopped or has no connection; a running, connected push service
		// is left alone. After init and resumePush, it enables debug mode and limits recent
		// notifications to 1.
		if (JPushInterface.isPushStopped(getActivity().getApplicationContext()) || !JPushInterface.getConnectionState(getActivity().getApplicationContext())) {
			JPushInterface.init(getActivity().getApplicationContext());
			JPushInterface.resumePush(getActivity().getApplicationContext());
			JPushInterface.setDebugMode(true);
			JPushInterface.setLatestNotificationNumber(getActivity().getApplicationContext(), 1);
		}
	}
	
	private void closePush()
	{
		JPushInterface.stopPush(getActivity().getApplicationContext());
	}

	/**
	 * Compares the installed versionName with serverVersion. When the server version is newer, the
	 * dialog's confirm button starts MyUpdateService with downUrl under data_tag_update_url.
	 * Otherwise a notice shows the local version. Returns at once if the activity is finishing,
	 * because both dialogs are built on it.
	 */
	public void checkVersion(String serverVersion, final String downUrl,String ForceToUpdate) throws NameNotFoundException
	{

		if (ActivityUtil.isActivityFinishing(getActivity())) return;
		// 获取本地的客户端版本信息
		PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

		String localVersion = packageInfo.versionName;
		boolean mIsNewUpdate = isNewUpdate(localVersion, serverVersion);
		if (mIsNewUpdate)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			// Only the exact value "1" gives the form without a cancel button; null or any other
			// value gets the form with one.
			if(ForceToUpdate!=null&&ForceToUpdate.equals("1"))
			{
				alert.setTitle(getResources().getString(R.string.client_latest))
		         .setMessage(getResources().getString(R.string.client_latest_tip1))
		         .setPositiveButton(getResources().getString(R.string.client_latest_upd), new DialogInterface.OnClickListener()
		         {
		             public void onClick(DialogInterface dialog, int which)
		             {
		                 //确定的业务逻辑
		            	 Intent intent = new Intent(Intent.ACTION_RUN);
		                 intent.setClass(mContext, MyUpdateService.class);
		                 intent.putExtra("data_tag_update_url", downUrl);
		                 mContext.startService(intent);
		             }
		         });
			}else
			{
				alert.setTitle(getResources().getString(R.string.client_latest))
		         .setMessage(getResources().getString(R.string.client_latest_tip1))
		         .setPositiveButton(getResources().getString(R.string.client_latest_upd), new DialogInterface.OnClickListener()
		         {
		             public void onClick(DialogInterface dialog, int which)
		             {
		                 //确定的业务逻辑
		            	 Intent intent = new Intent(Intent.ACTION_RUN);
		                 intent.setClass(mContext, MyUpdateService.class);
		                 intent.putExtra("data_tag_update_url", downUrl);
		                 mContext.startService(intent);
		             }
		         })
		         .setNegativeButton(getResources().getString(R.string.sys_cancel), new DialogInterface.OnClickListener()
		         {
		             public void onClick(DialogInterface dialog, int which)
		             {
		                 //取消的业务逻辑
		                 dialog.dismiss();
		             }
		         });
			}
			alert.create().show();
			
		} else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			// The message is client_latest_tip2, a space, the local version and a closing
			// parenthesis, for example tip text followed by " 2.3.1)".
			alert.setTitle(getResources().getString(R.string.sys_tip))
			.setMessage(getResources().getString(R.string.client_latest_tip2) + " " + localVersion + ")")
			.setPositiveButton(getResources().getString(R.string.sys_sure), null)
			.show();

		}
	}

	/**
	 * Returns true only when compareVersion gives a negative result. An empty or null argument
	 * gives false. "".equals(null) is false, so a null value reaches the == null test without
	 * throwing.
	 */
	public boolean isNewUpdate(String localVersion, String serverVersion)
	{
		boolean isUpdate = false;
		if ("".equals(localVersion) || localVersion == null || "".equals(serverVersion) || serverVersion == null)
		{
			return isUpdate;
		}
		// Compared part by part as numbers: "1.9" against "1.10" is negative, so an update is
		// offered.
		int result = MySettingActivity.compareVersion(localVersion, serverVersion);

		if (result < 0)
		{
			isUpdate = true;
		}
		return isUpdate;
	}


	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * replies posted by HttpThread are handled there. Messages are ignored once the activity is
	 * finishing.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (ActivityUtil.isActivityFinishing(getActivity())) return;
			if (msg.what == ReqKCoolEvent.REQ_UPDATE_EVENT)
			{
				RspUpdateEvent rspEvent;
				// A missing, wrongly typed or invalid response ends handling without any message,
				// so no dialog appears.
				if ((msg.obj == null) || !(msg.obj instanceof RspUpdateEvent) || (rspEvent = (RspUpdateEvent) msg.obj) == null || !rspEvent.isValidResult()) { return; }
				ResponseDate mResponseDate = rspEvent.getmResponseDate();
				String serverVersion = mResponseDate.mAppversion;
				String downUrl = mResponseDate.mUrl;
				String ForceToUpdate = mResponseDate.mForceToUpdate;
				// If the app's own package info cannot be found, the error is only printed and no
				// dialog is shown.
				try
				{
					// 检查版本
					checkVersion(serverVersion, downUrl,ForceToUpdate);
				} catch (NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}else if(msg.what == ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT)
			{
				RspGetFileBase64Event rsp;
				if ((msg.obj == null) || !(msg.obj instanceof RspGetFileBase64Event) || (rsp = (RspGetFileBase64Event) msg.obj) == null || !rsp.isValidResult()) { return; }
				// For a valid file response, the stored face image is set to null, fetched again
				// from the global with the context, and shown in the avatar view.
				Global global=Global.getGlobal(mContext);
				global.setUserFaceImage(null);
				Bitmap Bitheadphoto=global.getUserFaceImage(mContext);
				mUserFaceView.setImageBitmap(Bitheadphoto);
			}

			

		}
	};

	private void findClientLatest()
	{
		// Without a network, only a toast appears and no request is sent. Otherwise a new
		// HttpThread carries a ReqUpdateEvent and reports to mHandler.
		if (!ActivityUtil.isNetworkAvailable(mContext))
		{
			Toast errorToast = Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG);
			errorToast.show();
		} else
		{
			ReqUpdateEvent reqEvt = new ReqUpdateEvent();
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

}
