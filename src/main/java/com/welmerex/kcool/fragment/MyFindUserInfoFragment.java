/*
 * Shows a user's profile card (face, name, position, organisation, email, phone and address) and
 * lets the viewer message or befriend that user, or change their own face picture when the profile
 * is their own. onActivityCreated first draws any profile XML cached in preferences. It then
 * builds the Handler and calls init, which starts a profile request on an HttpThread; the reply
 * comes back to that Handler, which redraws the card and rewrites the cache. The same Handler
 * receives replies to friend applications and to face uploads, which onActivityResult starts after
 * the picker returns a file. A MESSAGE_RECEIVED_ACTION broadcast triggers a fresh profile request
 * through the same path.
 */
package com.welmerex.kcool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsSelectActivity;
import com.welmerex.kcool.activity.CMServerImgsLookActivity;
import com.welmerex.kcool.activity.MySettingActivity;
import com.welmerex.kcool.activity.WMChatActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindUserInfoEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSendAddFriendApplyEvent;
import com.welmerex.kcool.http.event.ReqUploadUserFaceEvent;
import com.welmerex.kcool.http.event.RspFindUserInfoEvent;
import com.welmerex.kcool.http.event.RspSendAddFriendApplyEvent;
import com.welmerex.kcool.http.event.RspUploadUserFaceEvent;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.UserInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.io.File;
import java.util.ArrayList;

public class MyFindUserInfoFragment extends Fragment {

	private Context context;

	private Handler mHandler;

	private AlertDialog mLoadingDialog;

	private ImageView userface;
	private TextView username, position;
	private TextView orgName;
	private TextView emailText;
	private TextView phoneText;
	private TextView addressText;
	private RelativeLayout kcool_setting;
	private LinearLayout send_message_layout;
	private LinearLayout add_friend_layout;

	/**
	 * Id of the profile being shown; the cache key, every request and each own-profile check read
	 * it, and the broadcast receiver can reset it.
	 */
	private String friendId;
	/**
	 * Latest profile, filled from the cache or from a valid server reply; the send-message
	 * listener reads its name and face path when tapped.
	 */
	private UserInfo userInfo;
	// 广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MESSAGE_RECEIVED_ACTION".equals(action)) {
				if (intent != null) {
					// Refetches with the current user's id as the profile id; the reply takes the
					// usual Handler path, so the card and cache are refreshed together.
					friendId = Global.getGlobal(context).getUserId();
					ReqFindUserInfoEvent reqEvt = new ReqFindUserInfoEvent(
							friendId);
					HttpThread httpThread = new HttpThread(mHandler, reqEvt,
							context);
					httpThread.start();
				}
			}
		}
	};
	/**
	 * Set while a friend application is in flight so repeated taps send only one request; only the
	 * REQ_sendAddFriendApply_EVENT reply clears it, so it stays set until that message arrives.
	 */
	private boolean addFlag =false; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		friendId = Global.getGlobal(context).getUserId();
		// Inflated with no parent, so the root layout params from the XML are not applied against
		// the container.
		View view = inflater.inflate(R.layout.kcool_find_user_info_fragment,
				null);

		// Registered from onCreateView and unregistered in onDestroy, so the receiver lives for
		// the fragment's whole lifetime, not just while its view exists.
		registerBoradcastReceiver();
		initView(view);

		return view;
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	/**
	 * Unregisters once and nulls the field, so a second pass through this method skips the
	 * unregister call.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	private void initView(View view) {
		kcool_setting = (RelativeLayout) view.findViewById(R.id.kcool_setting);
		userface = (ImageView) view.findViewById(R.id.user_face);
		username = (TextView) view.findViewById(R.id.kcool_name_text);
		position = (TextView) view.findViewById(R.id.kcool_position_text);
		orgName = (TextView) view.findViewById(R.id.kcool_orgname_text);
		emailText = (TextView) view.findViewById(R.id.email);
		phoneText = (TextView) view.findViewById(R.id.phone);
		addressText = (TextView) view.findViewById(R.id.address);

		send_message_layout = (LinearLayout) view
				.findViewById(R.id.send_message_layout);
		add_friend_layout = (LinearLayout) view
				.findViewById(R.id.add_friend_layout);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		kcool_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, MySettingActivity.class);
				startActivityForResult(intent, 1000);

			}
		});
		// Cache key joins the signed-in user id and friendId; for example, user 42 viewing profile
		// 7 reads "user_info_42_7", the same key the Handler writes on a valid reply.
		String oldUserInfo = ActivityUtil.getPreference(
				context,
				"user_info_" + Global.getGlobal(context).getUserId() + "_"
						+ friendId, "");
		// With no cached profile, a loading dialog covers the empty card until the first reply
		// dismisses it; with a cache, no dialog is created, so later show and dismiss calls are
		// skipped.
		if ((oldUserInfo == null) || (oldUserInfo.equals(""))) {
			mLoadingDialog = ActivityUtil.ShowDialog(context);
		} else {
			RspFindUserInfoEvent rsp = new RspFindUserInfoEvent();
			rsp.parserResponse(oldUserInfo);
			if (rsp != null && rsp.isValidResult()) {
				UserInfo ui = rsp.getUserInfo();
				userInfo = ui;
				setUserImage(userface, ui.facepath);
				username.setText(ui.username);
				position.setText(ui.position);
				orgName.setText(ui.orgname);
				emailText.setText(ui.email);
				phoneText.setText(ui.phone);
				addressText.setText(ui.address);
				// Only another user's profile gets the send-message and add-friend actions and a
				// face that opens the full-size viewer.
				if (!friendId.trim().equals(
						Global.getGlobal(context).getUserId())) {
					send_message_layout.setVisibility(View.VISIBLE);
					// isFriend is trimmed before the comparison, so " Y" also hides the add-friend
					// button; null or any other value shows it.
					if ((ui.isFriend != null)
							&& (ui.isFriend.trim().equals("Y"))) {
						add_friend_layout.setVisibility(View.GONE);
					} else {
						add_friend_layout.setVisibility(View.VISIBLE);
					}
					// The viewer gets a one-item list holding both the thumbnail path and the
					// full-size path, opened at position 0.
					final ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
					FileInfo info = new FileInfo();
					info.mFileCondensePath = ui.facepath;
					info.mFilePath = ui.fullFacePath;
					fileInfos.add(info);
					userface.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context,
									CMServerImgsLookActivity.class);
							intent.putExtra("position", 0);
							intent.putExtra("fileinfo", fileInfos);
							context.startActivity(intent);
						}
					});
				}
			}
		}
		// The Handler must exist before init, because init hands mHandler to the HttpThread it
		// starts.
		initHander();
		init();
	}

	/**
	 * On the own profile, tapping the face opens the image picker with request code 1001, whose
	 * result onActivityResult turns into an upload.
	 */
	void init() {
		// 修改图像
		if (friendId.trim().equals(Global.getGlobal(context).getUserId())) {
			userface.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CMImgsSelectActivity.class);
					intent.putExtra("com.welmerex.kcool.photouuid", "");
					startActivityForResult(intent, 1001);

				}
			});
		}

		// 检测网络环境状态
		boolean netWorkState = ActivityUtil.isNetworkAvailable(context);
		// Offline, no request is sent and no send-message or add-friend listeners are attached, so
		// the card shows only cached data and those buttons do nothing.
		if (!netWorkState) {
			// 关闭对话框
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

		} else {
			ReqFindUserInfoEvent reqEvt = new ReqFindUserInfoEvent(friendId);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, context);
			httpThread.start();

			send_message_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, WMChatActivity.class);
					intent.putExtra("userid", friendId);
					intent.putExtra("username", userInfo.username);
					intent.putExtra("userface", userInfo.facepath);
					context.startActivity(intent);
				}
			});

			add_friend_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The dialog cannot be cancelled, so the user must choose: "N" sends the
					// application without an email notice, "Y" asks the server to email the other
					// user.
					new android.app.AlertDialog.Builder(context)
							.setTitle("系统提示")
							.setMessage("是否发送邮件给通知对方？")
							.setNegativeButton("不发送",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											addFriend(friendId, "N");
										}
									})
							.setPositiveButton("发送",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											addFriend(friendId, "Y");
										}
									}).setCancelable(false).show();

				}
			});
		}
	}

	/**
	 * The request goes through the shared Handler; addFlag blocks another send until its reply is
	 * handled.
	 */
	private void addFriend(String id, String flag) {
		if (!addFlag){
			addFlag = true;
			// 打开对话框
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
			ReqSendAddFriendApplyEvent mEvent = new ReqSendAddFriendApplyEvent(
					id, flag);
			HttpThread httpThread = new HttpThread(mHandler, mEvent,
					context);
			httpThread.start();
		}
	}

	private void initHander() {
		// Handles replies from every HttpThread this fragment starts, keyed by msg.what to the
		// request event type.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// return directly if the activity is released.
				if (ActivityUtil.isActivityFinishing(context)) {
					// Drops replies that arrive after the hosting activity is finishing, so no
					// views or toasts are touched then.
					return;
				}

				super.handleMessage(msg);

				// 关闭对话框
				if (mLoadingDialog != null) {
					// Dismisses on every reply kind, including the loading dialog shown by
					// addFriend.
					mLoadingDialog.dismiss();
				}
				switch (msg.what) {
		
				case ReqKCoolEvent.REQ_findUserInfo_EVENT: {
					if ((msg.obj != null)
							&& (msg.obj instanceof RspFindUserInfoEvent)) {
						RspFindUserInfoEvent rsp = (RspFindUserInfoEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							// Only a valid reply overwrites the cache, storing the raw response
							// XML so onActivityCreated can parse it next time.
							ActivityUtil.setPreference(
									context,
									"user_info_"
											+ Global.getGlobal(context)
													.getUserId() + "_"
											+ friendId, rsp.getMsgXml());

							userInfo = rsp.getUserInfo();
							setUserImage(userface,userInfo.facepath);
							username.setText(userInfo.username);
							position.setText(userInfo.position);
							orgName.setText(userInfo.orgname);
							emailText.setText(userInfo.email);
							phoneText.setText(userInfo.phone);
							addressText.setText(userInfo.address);
							// Repeats the cached-data branch of onActivityCreated, so the buttons
							// and the face listener match the fresh isFriend value.
							if (!friendId.trim().equals(
									Global.getGlobal(context).getUserId())) {
								send_message_layout.setVisibility(View.VISIBLE);
								if ((userInfo.isFriend != null)
										&& (userInfo.isFriend.trim().equals("Y"))) {

									add_friend_layout.setVisibility(View.GONE);
								} else {
									add_friend_layout
											.setVisibility(View.VISIBLE);
								}
								final ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
								FileInfo info = new FileInfo();
								info.mFileCondensePath = userInfo.facepath;
								info.mFilePath = userInfo.fullFacePath;
								fileInfos.add(info);
								userface.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(context,
												CMServerImgsLookActivity.class);
										intent.putExtra("position", 0);
										intent.putExtra("fileinfo", fileInfos);
										context.startActivity(intent);
									}
								});
							}
						} else {
							Toast.makeText(context, "获取个人主页失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				case ReqKCoolEvent.REQ_sendAddFriendApply_EVENT: {
					if ((msg.obj != null)
							&& (msg.obj instanceof RspSendAddFriendApplyEvent)) {
						RspSendAddFriendApplyEvent rsp = (RspSendAddFriendApplyEvent) msg.obj;
						if ((rsp != null)
								&& (rsp.getReturnCode()
										.equals("success"))) {
							Toast.makeText(context, "已提交好友申请",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "提交好友申请失败",
									Toast.LENGTH_SHORT).show();
						}

					}
					// Cleared for any reply of this type, even one whose object is missing or of
					// another class, so the user can try again.
					addFlag =  false;
					break;
				}
				case ReqKCoolEvent.REQ_uploadUserFace_EVENT:

					if (msg.obj != null
							&& msg.obj instanceof RspUploadUserFaceEvent) {
						RspUploadUserFaceEvent rspEvent = (RspUploadUserFaceEvent) msg.obj;
						if (rspEvent.mIsSuccess) {
							Toast.makeText(context, "图像修改成功！",
									Toast.LENGTH_SHORT).show();
							Global global = Global.getGlobal(context);
							// Stores the new face in Global before redrawing, since the image is
							// loaded from global.getUserFace() and not from the reply directly.
							global.setUserFace(rspEvent.mUserFace);
							// 给通讯录或联系人的头像设置广播 设置成功后头像变化
							setUserImage(userface, global.getUserFace());
							// Broadcasts REFRESHIMAGE so other screens showing this face can
							// reload it.
							Intent intent = new Intent(
									"REFRESHIMAGE");
							context.sendBroadcast(intent);
						} else {
							Toast.makeText(context, "图像修改失败！",
									Toast.LENGTH_SHORT).show();
						}
					}

					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and within it only request 1001; the 1000 result from the
		// settings screen is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1001) {
				// 获取保存的图片地址
				if (data != null) {
					int actionType = data.getIntExtra(
							"com.welmerex.kcool.resultcode", 0);
					// An action code of 0, the default when the extra is missing, means no image
					// was chosen, so nothing is uploaded.
					if (actionType != 0) {
						String imagePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
						if (TextUtils.isEmpty(imagePath)) {
							break;
						}
						// The file must decode as a bitmap before it is read, so a file that is
						// not an image is never uploaded.
						Bitmap photo =ActivityUtil.getBitmap(imagePath);
						if (photo != null) {
							// 获取转化后的文件
							File upload = new File(imagePath);
							if (upload != null && upload.exists()) {
								// 修改获取文件内容
								byte[] convert = ActivityUtil.fileToByteArrays(upload);
								// 检查读取是否正确
								if (convert != null) {
									// Base64.DEFAULT inserts line breaks in the encoded text; the
									// string is sent with the file's base name, and the reply
									// reaches the REQ_uploadUserFace_EVENT case.
									String fileBase64 = Base64.encodeToString(
											convert, Base64.DEFAULT);
									ReqUploadUserFaceEvent request = new ReqUploadUserFaceEvent(
											upload.getName(), fileBase64);
									HttpThread httpThread = new HttpThread(
											mHandler, request, context);
									httpThread.start();
								}
							}
						}
					}
				} else {
					Toast.makeText(context, "图像获取失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	/**
	 * Picks the placeholder by whose profile is shown: the personal default on the own profile and
	 * the other default for anyone else, while the URL loads.
	 */
	public void setUserImage(ImageView imageView, String url) {
		if (friendId
				.trim()
				.equals(Global.getGlobal(context)
						.getUserId())) {
			ActivityUtil.setImageByUrlGrey(imageView, url,
					R.drawable.kcool_userface_default_person);
		} else {
			ActivityUtil.setImageByUrlGrey(imageView, url,
					R.drawable.kcool_userface_default_xj);
		}
	}
	/**
	 * Same placeholder rule as setUserImage, but always draws into the fragment's own face view.
	 */
	public void setUserImageWithImageView(String url) {
		if (friendId.trim().equals(Global.getGlobal(context).getUserId())) {
			ActivityUtil.setImageByUrlGrey(userface, url,
					R.drawable.kcool_userface_default_person);
		} else {
			ActivityUtil.setImageByUrlGrey(userface, url,
					R.drawable.kcool_userface_default_xj);
		}
	}
}
