/*
 * Dialog that reports a book receipt result with an image and one of two text lines, closed by its
 * confirm button, close icon or a touch outside. Its IDismissListener is called on the main thread
 * 200 ms after any dismissal, which lets callers finish their activity once the dialog has closed.
 */
package com.welmerex.ebookdrift;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class ReceiveBookDialog extends Dialog {

	private TextView text_one;
	private TextView text_two;
	private Button confirm_bt;
	private ImageView img_view;
	private ImageView close_img;

	private Handler handler = new Handler(Looper.getMainLooper());
	private IDismissListener listener;

	// 给外界提供接口
	public interface IDismissListener {
		void onDismiss();
	}

	public ReceiveBookDialog(Context context) {
		super(context, R.style.NotBagTitDialogTheme);

		setContentView(R.layout.receive_book_dialog);

		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		int w = ActivityUtil.getScreenWidth(context);
		// Width is 70% of the screen width, truncated to an int: on a 1080 px wide screen the
		// dialog is 756 px.
		lp.width = (int) (w * 0.7);
		win.setAttributes(lp);

		// A touch outside cancels the dialog, and cancelling goes through dismiss(), so the
		// listener also fires in that case.
		this.setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		text_one = (TextView) findViewById(R.id.text_one);
		text_two = (TextView) findViewById(R.id.text_two);
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		img_view = (ImageView) findViewById(R.id.img_view);
		close_img = (ImageView) findViewById(R.id.close_img);
		confirm_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

	public void setType(String type) {
		// "3" shows the received message and "NOT_RECEIVE" the wrong-receiver message; any other
		// type leaves the text as it was.
		if (type.equals("3")) {// 领书
			text_one.setText("您已成功领取图书");
			text_two.setVisibility(View.GONE);
		} else if (type.equals("6")) {// 传书

		} else if (type.equals("NOT_RECEIVE")) {// 出错
			text_one.setText("您不是该书的领取人，请核对");
			text_two.setVisibility(View.GONE);
		}

	}

	public void setListener(IDismissListener listener) {
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (listener != null) {
			// The listener is posted to the main looper 200 ms after the dialog closes rather than
			// called directly.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					listener.onDismiss();
				}
			}, 200);
		}

	}

	public void setText(String userName,boolean correctReceive) {
		// Only one line is shown: text_one for a correct receiver, text_two for a wrong one, each
		// prefixed with the user's name.
		if (correctReceive) {
			text_one.setText(userName+"已成功领取图书");
			text_two.setVisibility(View.GONE);
		} else {
			text_two.setText(userName+"不是该书领取人，请核对");
			text_one.setVisibility(View.GONE);
			
		}
	}
	
	public void setImageRes(int resId){
		img_view.setImageResource(resId);
	}

}
