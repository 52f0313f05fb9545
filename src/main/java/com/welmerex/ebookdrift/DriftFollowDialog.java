/*
 * Confirmation dialog with a message, a confirm button, an optional cancel button and a close
 * icon, sized to 70% of the screen width. Its views are found in the constructor, so the setters
 * work straight away. Confirm calls the listener, if one is set, and then closes; cancel, the
 * close icon and a touch outside only close it.
 */
package com.welmerex.ebookdrift;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class DriftFollowDialog extends Dialog {
    
    private ImageView close_img;
    private Button confirm_bt;
    private Button cancel_bt;
    private TextView text_one;
    private IClickListener listener;

    public DriftFollowDialog(Context context) {
        super(context, R.style.NotBagTitDialogTheme);
        this.setContentView(R.layout.drift_follow_dialog);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        int w = ActivityUtil.getScreenWidth(context);
        // For example, a 1080 px wide screen gives a 756 px wide dialog.
        lp.width = (int) (w*0.7);
        win.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);  
        initView();
    }
    
    private void initView() {
        text_one = (TextView)findViewById(R.id.text_one);
        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        close_img = (ImageView)findViewById(R.id.close_img);
        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        confirm_bt.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and the dialog closes even when no listener is
                // set.
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
            }
        });
        cancel_bt.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        close_img.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    public void setText(String text) {
        text_one.setText(text);
    }
    
    public void setBtText(String text) {
        confirm_bt.setText(text);
    }
    
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setCancelBtVisibility(int visibility) {
        cancel_bt.setVisibility(visibility);
    }
    
    public void setListener(IClickListener listener) {
        this.listener = listener;
    }
    
    public interface IClickListener {
        void onClick();
    }
    

}
