/*
 * Shows the result of a shake: a drifting book from another user, taken from the intent extras
 * "INFO" and "NUMBER", with a button to claim it and one to ask for another. On init it gets the
 * user's drift pass info, either from the application-wide copy or from a network request, and
 * builds the views. After 150 ms it plays an animation on the pentacle image, which reveals the
 * detail layouts when it ends. Submit checks the remaining claim count RECSIZE: if it is empty or
 * "0", a guide dialog is shown; otherwise a save-record request is sent. All HTTP responses come
 * back to mHandler, where a successful save shows the success dialog, then the contact dialog, and
 * lowers the count.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.ReqSaveMyRec;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.ebookdrift.event.RspSaveMyRec;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CircleImageView;

public class DriftEBookShakeResult extends NewBaseActivity {

	private TextView hand_book_info;
	private ImageView book_img;
	private Button submit;
	private Button change_this_one;
	private TextView shake_number;
	private CircleImageView userface_img;
	private TextView hand_book_address;

	private ShakeEBookInfo info;
	private DriftPassInfo mDriftPassInfo;
	private DriftReceiveDialog mReceiveDialog;
	private DriftShowDialog mDriftShowDialog;
	private ContactDialog mContactDialog;

	@Override
	public View inflate() {
		return LayoutInflater.from(this).inflate(
				R.layout.diift_ebook_shake_result, null);
	}

	@Override
	public void init() {
		// The extra must be present, because initView reads info's fields without a null check.
		info = (ShakeEBookInfo) getIntent().getSerializableExtra("INFO");
		findUserCommand();
		initTitleBar();
		initView();
		// The animation distance uses the image's measured height, which is 0 until the view has
		// been laid out, so the animation starts 150 ms after init rather than at once.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startAnim();
			}
		}, 150);
	}

	private void initTitleBar() {
		setLeftBtnText("返回");
		setIsbtFunVisibility(View.INVISIBLE);

	}

	private void initView() {
		hand_book_info = (TextView) findViewById(R.id.hand_book_info);
		book_img = (ImageView) findViewById(R.id.book_img);
		submit = (Button) findViewById(R.id.submit);
		change_this_one = (Button) findViewById(R.id.change_this_one);
		shake_number = (TextView) findViewById(R.id.shake_number);
		userface_img = (CircleImageView) findViewById(R.id.userface_img);
		hand_book_address = (TextView) findViewById(R.id.hand_book_address);
		// The shake count is passed in by the caller as text and shown unchanged.
		String number = getIntent().getStringExtra("NUMBER");
		shake_number.setText(number);
		// The pentacle stays hidden until the animation's start callback makes it visible.
		shake_pentacle_img.setVisibility(View.INVISIBLE);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until mDriftPassInfo has been set, either from the shared copy
				// or from the find-user response.
				if (mDriftPassInfo != null) {
					// The shared application copy wins over the local one, so a count lowered
					// elsewhere is seen here. For example, local "3" and shared "2" gives "2".
					if (MyApplication.myApp.sDriftPassInfo != null) {
						mDriftPassInfo.RECSIZE = MyApplication.myApp.sDriftPassInfo.RECSIZE;
					}
					// An empty or "0" count means nothing can be claimed, so the user is guided to
					// DriftEBookActivity instead of a request being sent.
					if (TextUtils.isEmpty(mDriftPassInfo.RECSIZE)
							|| mDriftPassInfo.RECSIZE.equals("0")) {
						showReceiveDialog();
					} else {
						saveMyRec(info.ID);
					}
				}
			}
		});

		change_this_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 120 tells the caller the user wants a different book.
				setResult(120);
				finish();
			}
		});
		hand_book_info.setText(info.THEUSERANDORG);
		hand_book_address.setText(info.TRANSACTION);
		ActivityUtil.setImageByUrlNotFillet(userface_img, info.THEUSERIMG,
				R.drawable.kcool_userface_default_xj);
		ActivityUtil.setImageByUrlNotFillet(book_img, info.BOOKPHOTO,
				R.drawable.ebook_drift_bg);

		// The detail rows stay hidden until the reveal animation ends.
		animationIsShow(View.GONE);
		
		userface_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MyFindUserInfoActivity.class);
				intent.putExtra("friendId", info.THEUSER);
				startActivity(intent);
			}
		});
		hand_book_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the info text opens the same profile as tapping the avatar.
				userface_img.performClick();
			}
		});
	}

	/**
	 * 显示领取引导dialog
	 */
	private void showReceiveDialog() {
		// The dialog is built once, but its submit listener is set again on each show, replacing
		// the previous one.
		if (mReceiveDialog == null) {
			mReceiveDialog = new DriftReceiveDialog(this);
		}
		mReceiveDialog.setSubmitListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mReceiveDialog.dismiss();
				Intent intent = new Intent(v.getContext(),
						DriftEBookActivity.class);
				startActivity(intent);
			}
		});
		mReceiveDialog.show();
	}

	/**
	 * 显示联系方式dialog
	 */
	private void showContactDialog() {
		// Built once, with the current book. Dismissing it finishes this activity, so closing the
		// contact details ends the whole flow.
		if (mContactDialog == null) {
			mContactDialog = new ContactDialog(this, info);
			mContactDialog.setListener(new ReceiveBookDialog.IDismissListener() {

				@Override
				public void onDismiss() {
					DriftEBookShakeResult.this.finish();
				}
			});
		}
		mContactDialog.show();
	}

	/**
	 * 漂流成功弹出dialog
	 */
	private void showDriftShowDialog() {
		// A new success dialog is built on each successful save.
		mDriftShowDialog = new DriftShowDialog(this);
		mDriftShowDialog.setBookName(info.BOOKNAME);
		mDriftShowDialog.setConfirmBtListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDriftShowDialog.dismiss();
				showContactDialog();
			}
		});
		mDriftShowDialog.setGetBookListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						HandBookQRCode.class);
				startActivity(intent);
			}
		});
		mDriftShowDialog.show();
	}

	/**
	 * Receives HttpThread results, where `what` is the request code and `obj` is the response. The
	 * same Handler also runs the delayed animation Runnable posted in init.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed for every response, including the find-user one.
			dissLoadingDialog();
			if (msg.what == ReqKCoolEvent.REQ_SAVEMYREC) {
				if (msg.obj instanceof RspSaveMyRec) {
					RspSaveMyRec rsp = (RspSaveMyRec) msg.obj;
					if (rsp.getIsSuccess()) {
						if (mReceiveDialog != null) {
							mReceiveDialog.dismiss();
						}
						showDriftShowDialog();
						// Result code 1002 tells the caller a book was claimed.
						setResult(1002);
						// A successful claim lowers the count by one, for example "2" becomes "1",
						// and writes it back to the shared copy. A count of 0 or below is left as
						// it is.
						if (!TextUtils.isEmpty(mDriftPassInfo.RECSIZE)) {
							int recSize = Integer
									.parseInt(mDriftPassInfo.RECSIZE);
							if (recSize > 0) {
								mDriftPassInfo.RECSIZE = (recSize - 1) + "";
								if (MyApplication.myApp.sDriftPassInfo != null) {
									MyApplication.myApp.sDriftPassInfo.RECSIZE = mDriftPassInfo.RECSIZE;
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(),
								rsp.getRETUREDESC(), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == ReqKCoolEvent.REQ_FINDUSERCOMMAND) {
				if (msg.obj instanceof RspFindUserCommand) {
					RspFindUserCommand rsp = (RspFindUserCommand) msg.obj;

					// The server's pass info replaces the local one. It is not stored in the
					// shared application copy here.
					mDriftPassInfo = rsp.getInfo();
					if (!TextUtils.isEmpty(mDriftPassInfo.RECSIZE)) {
						mDriftPassInfo.RECSIZE.equals("0");
					}
				}
			}

		}
	};

	/**
	 * 保存领取记录
	 * 
	 * @param BookId
	 *            记录 id
	 */
	private void saveMyRec(String BookId) {
		// Without a network, only a toast is shown; no loading dialog appears and no request is
		// made.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		showLoadingDialog();
		ReqSaveMyRec req = new ReqSaveMyRec(BookId);
		HttpThread httpThread = new HttpThread(mHandler, req, this);
		httpThread.start();
	}

	private void findUserCommand() {
		if (MyApplication.myApp.sDriftPassInfo != null) {
			// The same object as the shared copy is used, so RECSIZE changes made here are also
			// seen through MyApplication.
			mDriftPassInfo = MyApplication.myApp.sDriftPassInfo;
		} else if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			// 查询用户是否可以领取
			ReqFindUserCommand req = new ReqFindUserCommand();
			HttpThread httpThread = new HttpThread(mHandler, req, this);
			httpThread.start();
		}
	};

	private void startAnim() {

		// The translation and the scale run together for 1000 ms. The image moves up 2.5 times its
		// height, for example 40 px tall gives -100 px, while it grows from nothing to full size
		// around its top-left corner.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0,
				-(shake_pentacle_img.getHeight() * 2.5f));
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);

		animationSet.setDuration(1000);// 动画持续时间 1000 毫秒
		animationSet.setRepeatCount(0);// 重复播放次数
		// Keeps the image at its final, raised position after the animation ends.
		animationSet.setFillAfter(true);// 若为false，动画执行完毕后，动画消失　
		animationSet.addAnimation(transAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				shake_pentacle_img.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				DriftEBookShakeResult.this.animationIsShow(View.VISIBLE);
			}
		});

		shake_pentacle_img.startAnimation(animationSet);
	}

	/**
	 * Shows or hides the five detail layouts as a group.
	 */
	private void animationIsShow(int visibility) {
		findViewById(R.id.book_update_layout).setVisibility(visibility);
		findViewById(R.id.hand_book_layout).setVisibility(visibility);
		findViewById(R.id.hand_address_layout).setVisibility(visibility);
		findViewById(R.id.buttons_layout).setVisibility(visibility);
		findViewById(R.id.shake_number_layout).setVisibility(visibility);
	}
}
