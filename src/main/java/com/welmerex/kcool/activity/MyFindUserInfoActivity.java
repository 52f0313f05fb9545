/*
 * Shows a person's profile page for the id passed in the "friendId" extra, first from the last
 * server reply kept in preferences and then from a fresh server query. Requests run on HttpThread
 * workers that post their replies to one Handler. The Handler closes the loading dialog and
 * dispatches on msg.what to fill the views, report a friend request, or redraw a newly uploaded
 * face. When friendId is the signed-in user, tapping the face picks a new image whose bytes are
 * uploaded as Base64. Otherwise tapping the face opens the full-size image, and the send-message
 * entry is shown.
 */
package com.welmerex.kcool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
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

public class MyFindUserInfoActivity extends MyBaseActivity2 {

	private LinearLayout send_message_layout;
	private LinearLayout add_friend_layout;

	private ImageView userface;
	private TextView username;
	private TextView position;
	private TextView orgName;
	private TextView emailText;
	private TextView phoneText;
	private TextView addressText;
	private Handler mHandler;
	/**
	 * Created only when no cached profile exists, so a page shown from cache refreshes without a
	 * blocking dialog; the handler dismisses it on every reply.
	 */
	private AlertDialog mLoadingDialog;
	private ImageView emailIcon;
	private ImageView phoneIcon;
	/**
	 * Assumed non-null: it is trimmed before each comparison with the signed-in user id, and it
	 * keys the cache, the queries and the chat intent.
	 */
	private String friendId;
	/**
	 * Set from the cache in onCreate and replaced on each valid server reply; the send-message
	 * listener reads its name and face path at click time, so it sees the newest data.
	 */
	private UserInfo userInfo;
	private Context context;

	/**
	 * Blocks a second friend request while one is in flight; set in addFriend and cleared when the
	 * reply message arrives.
	 */
	private boolean addFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_find_user_info);
		context = this;
		friendId = this.getIntent().getStringExtra("friendId");
		userface = (ImageView) findViewById(R.id.user_face);
		username = (TextView) findViewById(R.id.kcool_name_text);
		position = (TextView) findViewById(R.id.kcool_position_text);
		orgName = (TextView) findViewById(R.id.kcool_orgname_text);
		emailText = (TextView) findViewById(R.id.email);
		phoneText = (TextView) findViewById(R.id.phone);
		addressText = (TextView) findViewById(R.id.address);
		emailIcon = (ImageView) findViewById(R.id.usercontactemailicon);
		phoneIcon = (ImageView) findViewById(R.id.usercontactphoneicon);

		send_message_layout = (LinearLayout) findViewById(R.id.send_message_layout);
		add_friend_layout = (LinearLayout) findViewById(R.id.add_friend_layout);

		// Key is "user_info_<own id>_<friendId>", e.g. user 7 viewing 42 reads user_info_7_42; the
		// handler writes each valid raw reply under the same key.
		String oldUserInfo = ActivityUtil.getPreference(context,
				"user_info_" + Global.getGlobal(context).getUserId() + "_"
						+ friendId, "");

		// A cached reply is parsed and shown at once; with no cache, a loading dialog covers the
		// screen until the server answers.
		if (oldUserInfo != null && !oldUserInfo.equals("")) {
			// 显示本地数据
			RspFindUserInfoEvent rsp = new RspFindUserInfoEvent();
			rsp.parserResponse(oldUserInfo);
			if (rsp != null && rsp.isValidResult()) {
				final UserInfo ui = rsp.getUserInfo();
				userInfo = ui;
				setUserImage(userface, ui.facepath);
				username.setText(ui.username);
				position.setText(ui.position);
				orgName.setText(ui.orgname);
				emailText.setText(ui.email);
				phoneText.setText(ui.phone);
				addressText.setText(ui.address);
				// A null or blank address gives the icon its off image and no click listener, so
				// there is nothing to tap.
				if (ui.email != null && !ui.email.trim().equals("")) {
					emailIcon
							.setImageResource(R.drawable.kcool_userinfo_email_icon);
					emailIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Opens a chooser of mail apps for a mailto URI; copy list, subject
							// and body are left empty.
							Uri uri = Uri.parse("mailto:" + ui.email.trim());
							String[] email = {};
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									uri);
							intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
							intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
							intent.putExtra(Intent.EXTRA_TEXT, ""); // 正文
							startActivity(Intent.createChooser(intent, "请选择用来发送邮件的应用"));
						}
					});
				} else {
					emailIcon
							.setImageResource(R.drawable.kcool_userinfo_email_off_icon);
				}

				if (ui.phone != null && !ui.phone.trim().equals("")) {
					phoneIcon
							.setImageResource(R.drawable.kcool_userinfo_phone_icon);
					phoneIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// ACTION_DIAL only fills in the number in the dialer, and the call is
							// placed only if the user presses call there.
							new AlertDialog.Builder(context)
									.setTitle("系统提示")
									.setMessage(
											"是否拨打 " + ui.phone.trim() + " ？")
									.setNegativeButton(
											"拨号",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ ui.phone
																			.trim()));
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
												}
											})
									.setPositiveButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).setCancelable(false).show();
						}
					});
				} else {
					phoneIcon
							.setImageResource(R.drawable.kcool_userinfo_phone_off_icon);
				}

				// Only for someone else's profile: the message entry is shown and tapping the face
				// opens the image viewer; for one's own profile, init makes the face open the
				// picker instead.
				if (!friendId.trim()
						.equals(Global.getGlobal(context).getUserId())) {
					send_message_layout.setVisibility(View.VISIBLE);
					if (ui.isFriend != null
							&& ui.isFriend.trim().equals("Y")) {
						add_friend_layout.setVisibility(View.GONE);
					} else {
						add_friend_layout.setVisibility(View.VISIBLE);
					}
					add_friend_layout.setVisibility(View.GONE);

					// The viewer gets a one-item list pairing the small face path with the full
					// one, and it starts at index 0.
					final ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
					FileInfo info = new FileInfo();
					info.mFileCondensePath = ui.facepath;
					info.mFilePath = ui.fullFacePath;
					fileInfos.add(info);

					userface.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 查看用户头像大图
							Intent intent = new Intent();
							intent.setClass(MyFindUserInfoActivity.this,
									CMServerImgsLookActivity.class);
							intent.putExtra("position", 0);
							intent.putExtra("fileinfo", fileInfos);
							startActivity(intent);
						}
					});
				}
			}
		} else {
			mLoadingDialog = ActivityUtil.ShowDialog(context);
		}

		// The handler must exist before init, because init hands it to the HttpThread that runs
		// the query.
		initHander();

		init();

	}

	// 初始化
	void init() {
		setTitle("个人主页");
		titleClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setIsbtFunVisibility(View.INVISIBLE);
		// For one's own profile the face opens the image picker; its result comes back through
		// onActivityResult under request code 1001.
		if (friendId.trim().equals(Global.getGlobal(context).getUserId())) {
			userface.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MyFindUserInfoActivity.this, 
							CMImgsSelectActivity.class);
					intent.putExtra("com.welmerex.kcool.photouuid", "");
					// 1001：选择头像图片
					startActivityForResult(intent, 1001);
				}
			});
		}

		// Without network no query is sent, and the send-message and add-friend listeners are not
		// attached, so the page keeps whatever the cache showed.
		if (!ActivityUtil.isNetworkAvailable(context)) {
			// 网络不可用
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(context);
			}
			mLoadingDialog.dismiss();
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The reply comes back to mHandler as REQ_findUserInfo_EVENT.
			ReqFindUserInfoEvent reqEvt = new ReqFindUserInfoEvent(friendId);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, context);
			httpThread.start();
			send_message_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, 
							WMChatActivity.class);
					intent.putExtra("userid", friendId);
					intent.putExtra("username", userInfo.username);
					intent.putExtra("userface", userInfo.facepath);
					context.startActivity(intent);
				}
			});

			// The dialog's two buttons pass "N" (不发送) or "Y" (发送) as the isEmail flag of the
			// friend request.
			add_friend_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(context)
							.setTitle("系统提示")
							.setMessage("是否发送邮件给通知对方？")
							.setNegativeButton(
									"不发送",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											addFriend(friendId, "N");
										}
									})
							.setPositiveButton(
									"发送",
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
	 * Sends at most one friend request at a time: a call while addFlag is set does nothing.
	 */
	private void addFriend(String id, String isEmail) {
		if (!addFlag) {
			addFlag = true;
			// The dialog exists only if the page opened without cache, so from a cached page the
			// request is sent without it.
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
			ReqSendAddFriendApplyEvent mEvent;
			mEvent = new ReqSendAddFriendApplyEvent(id, isEmail);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, context);
			httpThread.start();
		}
	}

	// 初始化msg处理类
	private void initHander() {
		// Created on the main thread in onCreate, so it runs there and can touch views directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Replies that arrive after the activity began finishing are dropped, so no view
				// or dialog on a closing screen is touched.
				if (MyFindUserInfoActivity.this.isFinishing()) {
					return;
				}
				super.handleMessage(msg);

				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				switch (msg.what) {
				// 好友申请结果
				case ReqKCoolEvent.REQ_sendAddFriendApply_EVENT:
					// A reply of another type is ignored, but addFlag is still cleared below, so
					// the user can send again.
					if (msg.obj != null
							&& msg.obj instanceof RspSendAddFriendApplyEvent) {
						RspSendAddFriendApplyEvent rsp = (RspSendAddFriendApplyEvent) msg.obj;
						// Only a return code of exactly "success" counts as accepted.
						if (rsp != null && rsp.getReturnCode().equals("success")) {
							Toast.makeText(context, "已提交好友申请", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context, "提交好友申请失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
					addFlag = false;
					break;
				// 更新人员头像
				case ReqKCoolEvent.REQ_uploadUserFace_EVENT:
					if (msg.obj != null
							&& msg.obj instanceof RspUploadUserFaceEvent) {
						RspUploadUserFaceEvent rspEvent = (RspUploadUserFaceEvent) msg.obj;
						
						// On success the new face is stored in Global, redrawn here, and announced
						// with a REFRESHIMAGE broadcast for any screen listening for it.
						if (rspEvent.mIsSuccess) {
							Toast.makeText(context, "图像修改成功！", Toast.LENGTH_SHORT)
									.show();
							Global global = Global.getGlobal(context);
							global.setUserFace(rspEvent.mUserFace);
							setUserImage(userface, global.getUserFace());
							Intent intent = new Intent("REFRESHIMAGE");
							sendBroadcast(intent);
						} else {
							Toast.makeText(context, "图像修改失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				// 个人信息查询结果
				case ReqKCoolEvent.REQ_findUserInfo_EVENT:
					if (msg.obj != null
							&& msg.obj instanceof RspFindUserInfoEvent) {
						RspFindUserInfoEvent rsp = (RspFindUserInfoEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							// The raw reply XML is cached under the same key that onCreate reads,
							// so the next visit shows this data at once.
							ActivityUtil.setPreference(
									context,
									"user_info_"
											+ Global.getGlobal(context)
													.getUserId() + "_"
											+ friendId, rsp.getMsgXml());
							// Views and listeners are rebuilt as in onCreate, but these listeners
							// read the userInfo field at click time rather than a captured copy.
							userInfo = rsp.getUserInfo();
							setUserImage(userface, userInfo.facepath);
							username.setText(userInfo.username);
							position.setText(userInfo.position);
							orgName.setText(userInfo.orgname);
							emailText.setText(userInfo.email);
							phoneText.setText(userInfo.phone);
							addressText.setText(userInfo.address);
							if (userInfo.email != null
									&& !userInfo.email.trim().equals("")) {
								emailIcon
										.setImageResource(R.drawable.kcool_userinfo_email_icon);
								emailIcon
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												Uri uri = Uri
														.parse("mailto:"
																+ userInfo.email
																		.trim());
												String[] email = {};
												Intent intent = new Intent(
														Intent.ACTION_SENDTO,
														uri);
												intent.putExtra(
														Intent.EXTRA_CC, email); // 抄送人
												intent.putExtra(
														Intent.EXTRA_SUBJECT,
														""); // 主题
												intent.putExtra(
														Intent.EXTRA_TEXT, ""); // 正文
												startActivity(Intent
														.createChooser(intent,
																"请选择用来发送邮件的应用"));
											}
										});
							} else {
								emailIcon
										.setImageResource(R.drawable.kcool_userinfo_email_off_icon);
							}
							if (userInfo.phone != null
									&& !userInfo.phone.trim().equals("")) {
								phoneIcon
										.setImageResource(R.drawable.kcool_userinfo_phone_icon);
								phoneIcon
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												new AlertDialog.Builder(context)
														.setTitle("系统提示")
														.setMessage(
																"是否拨打 "
																		+ userInfo.phone
																				.trim()
																		+ " ？")
														.setNegativeButton(
																"拨号",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		Intent intent = new Intent(
																				Intent.ACTION_DIAL,
																				Uri.parse("tel:"
																						+ userInfo.phone
																								.trim()));
																		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		startActivity(intent);
																	}
																})
														.setPositiveButton(
																"取消",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																	}
																})
														.setCancelable(false)
														.show();
											}
										});
							} else {
								phoneIcon
										.setImageResource(R.drawable.kcool_userinfo_phone_off_icon);
							}

							if (!friendId
									.trim()
									.equals(Global.getGlobal(context)
											.getUserId())) {
								send_message_layout.setVisibility(View.VISIBLE);
								if (userInfo.isFriend != null
										&& userInfo.isFriend.trim().equals("Y")) {
									add_friend_layout.setVisibility(View.GONE);
								} else {
									add_friend_layout
											.setVisibility(View.VISIBLE);
								}

								add_friend_layout.setVisibility(View.GONE);
								final ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
								FileInfo info = new FileInfo();
								info.mFileCondensePath = userInfo.facepath;
								info.mFilePath = userInfo.fullFacePath;
								fileInfos.add(info);
								userface.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// 查看用户头像大图
										Intent intent = new Intent();
										intent.setClass(
												MyFindUserInfoActivity.this,
												CMServerImgsLookActivity.class);
										intent.putExtra("position", 0);
										intent.putExtra("fileinfo", fileInfos);
										startActivity(intent);
									}
								});
							}
						} else {
							Toast.makeText(MyFindUserInfoActivity.this, "获取个人主页失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			};
		};
	}
	
	// 选择完图片后的回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only picker results for request 1001 with RESULT_OK are handled. A missing data intent
		// shows a failure toast. A zero result code, empty path, undecodable bitmap, missing file
		// or failed read ends with no message.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1001) {
			if (data != null) {
				int actionType = data.getIntExtra(
						"com.welmerex.kcool.resultcode", 0);
				if (actionType != 0) {
					String imagePath = data
							.getStringExtra("com.welmerex.kcool.resultfilepath");
					if (!TextUtils.isEmpty(imagePath)) {
						// The bitmap only checks that the file decodes as an image; the upload
						// sends the file's original bytes, not this bitmap.
						Bitmap photo = ActivityUtil.getBitmap(imagePath);
						if (photo != null) {
							File upload = new File(imagePath);
							if (upload != null && upload.exists()) {
								byte[] convert = ActivityUtil
										.fileToByteArrays(upload);
								if (convert != null) {
									// The bytes go as Base64 text together with the file name; the
									// reply reaches the handler as REQ_uploadUserFace_EVENT.
									String fileBase64 = Base64
											.encodeToString(convert,
													Base64.DEFAULT);
									ReqUploadUserFaceEvent request = new ReqUploadUserFaceEvent(
											upload.getName(), fileBase64);
									HttpThread httpThread = new HttpThread(
											mHandler, request, context);
									httpThread.start();
								}
							}
						}
					}
				}
			} else {
				Toast.makeText(context, "图像获取失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Passes a different default drawable to ActivityUtil.setImageByUrlGrey:
	 * kcool_userface_default_person for one's own profile, kcool_userface_default_xj for anyone
	 * else.
	 */
	private void setUserImage(ImageView imageView, String url) {
		if (friendId.trim().equals(Global.getGlobal(context).getUserId())) {
			ActivityUtil.setImageByUrlGrey(imageView, url,
					R.drawable.kcool_userface_default_person);
		} else {
			ActivityUtil.setImageByUrlGrey(imageView, url,
					R.drawable.kcool_userface_default_xj);
		}
	}

}
