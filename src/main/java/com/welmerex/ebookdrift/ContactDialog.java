/*
 * Shows one ShakeEBookInfo's contact name and phone, and offers to open the dialer on that number
 * or save the person to the device contacts, then closes. Every way out goes through the
 * overridden dismiss. If a listener has been set, dismiss calls it 200 ms later on the main
 * thread.
 */
package com.welmerex.ebookdrift;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class ContactDialog extends Dialog {
	private TextView contact_now, save_communication;
	private TextView contacts_tv, phone_tv;
	private Context mContext;
	private ShakeEBookInfo info;
	/**
	 * Bound to the main looper, so the delayed dismiss callback runs on the UI thread whatever
	 * thread calls dismiss.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ImageView close_img;
	public ContactDialog(Context context, ShakeEBookInfo info) {
		super(context, R.style.NotBagTitDialogTheme);
		setContentView(R.layout.contact_dialog_layout);
		mContext = context;
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		int width = ActivityUtil.getScreenWidth(context);
		lp.width = (int) (width * 0.7);
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		this.info = info;
		initView();
	}

	private void initView() {
		contact_now = (TextView) findViewById(R.id.contact_now);
		save_communication = (TextView) findViewById(R.id.save_communication);
		contacts_tv = (TextView) findViewById(R.id.contacts_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		close_img = (ImageView) findViewById(R.id.close_img);

		contacts_tv.setText("联系人：" + info.THEUSERANDORG);
		phone_tv.setText("联系方式：" + info.THEUSERPHONE);

		contact_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(info.THEUSERPHONE);
				dismiss();
			}
		});

		save_communication.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContacts();
				Toast.makeText(getContext(), "保存通讯录成功", Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
		
		close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	private void call(String name) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + name));
		// NEW_TASK lets mContext be a non-activity context when starting the dialer; ACTION_DIAL
		// only fills in the number and does not place the call.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Inserts an empty raw contact first, because the name and phone rows in the data table must
	 * point at its returned row id.
	 */
	private void addContacts() {
		// 创建一个空的ContentValues
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContext().getContentResolver();
		ContentValues values = new ContentValues();
		Long contact_id = ContentUris.parseId(resolver.insert(uri, values));
		// 向data表中插入姓名数据
		uri = Uri.parse("content://com.android.contacts/data");
		values.put("raw_contact_id", contact_id);// 这里要放入步骤1得到的raw_contact_id
		values.put("mimetype", "vnd.android.cursor.item/name");
		values.put("data2", info.THEUSERANDORG);
		resolver.insert(uri, values);
		// Cleared so the name's data2 value does not carry into the phone row; raw_contact_id and
		// mimetype are put again after.
		values.clear();
		// 向data表中插入电话号码数据
		values.put("raw_contact_id", contact_id);
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", info.THEUSERPHONE);
		resolver.insert(uri, values);
	}

	private ReceiveBookDialog.IDismissListener listener;
	public void setListener(ReceiveBookDialog.IDismissListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void dismiss() {
		// The window closes at once, while the listener hears about it only after the 200 ms post,
		// and not at all if none was set.
		super.dismiss();
		if(null != listener){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onDismiss();
				}
			}, 200);
		}
	}
}
