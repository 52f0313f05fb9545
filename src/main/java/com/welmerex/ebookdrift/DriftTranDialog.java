/*
 * Lets the user choose one place from an open list, optionally one from a not-yet-open list, and
 * optionally a typed wished place, then reports the choice to a listener. Each list has its own
 * TranSelectAdapter, which keeps at most one TranInfo checked by flipping the isChecked flags on
 * the objects it holds. Confirming requires a pick in the open list; the dialog then calls the
 * listener and dismisses itself.
 */
package com.welmerex.ebookdrift;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点
 */
public class DriftTranDialog extends Dialog{
	private NoScrollListView already_started_list;//已开通的交通程度
	private NoScrollListView not_started_list;//还未开通的交通程度
	private CheckBox expect_rb;//期待地点
	private TextView confirm_tv;
	private EditText expect_et;
	private ImageView close_img;
	
	private IOnClickedListener listener;
	
	private TranSelectAdapter already_started_adapter;
	private TranSelectAdapter not_started_adapter;

	public DriftTranDialog(Context context) {
		super(context,R.style.NotBagTitDialogTheme);
		setContentView(R.layout.drift_tran_dialog_layout);
		Window win=getWindow();
		WindowManager.LayoutParams lp=win.getAttributes();
	    int w=ActivityUtil.getScreenWidth(context);
		// The dialog is 70% of the screen width, truncated. Unlike the received-book dialog, a tap
		// outside closes it.
		lp.width=(int)(w*0.7);
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		init();
	}

	private void init(){
		already_started_list = (NoScrollListView)findViewById(R.id.already_started_list);
		not_started_list = (NoScrollListView)findViewById(R.id.not_started_list);
		expect_rb = (CheckBox)findViewById(R.id.expect_rb);
		confirm_tv = (TextView)findViewById(R.id.confirm_tv);
		expect_et = (EditText)findViewById(R.id.expect_et);
		close_img = (ImageView)findViewById(R.id.close_img);
		already_started_adapter = new TranSelectAdapter();
		not_started_adapter = new TranSelectAdapter();
		already_started_list.setAdapter(already_started_adapter);
		not_started_list.setAdapter(not_started_adapter);
		
		confirm_tv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TranInfo already = already_started_adapter.getSelectInfo();
				TranInfo noStart = not_started_adapter.getSelectInfo();
				// The pick from the open list is required. The not-yet-open pick may be null and
				// is passed on as is.
				if(already == null){
					Toast.makeText(getContext(), "请选择交书地点", Toast.LENGTH_SHORT).show();
				}else{
					// The typed place is sent only when the checkbox is ticked. Otherwise an empty
					// string is sent, even if text was entered.
					String place = "";
					if(expect_rb.isChecked()){
						place = expect_et.getText().toString();
						
					}
					// With no listener set, the dialog still closes and the choice is not
					// delivered anywhere.
					if(listener!=null){
						listener.onClick(already,noStart,place);
					}
					DriftTranDialog.this.dismiss();
				}
				
			}
		});
		
		close_img.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DriftTranDialog.this.dismiss();
			}
		});
		
	}
	
	
	
	/**
	 * @param datas 已开通状态时的listview数据
	 */
	public void setAlreadyDatas(List<TranInfo> datas){
		already_started_adapter.setDatas(datas);
	}
	/**
	 * @param datas 将要开通状态时的listview数据
	 */
	public void setNotStartedDatas(List<TranInfo> datas){
		not_started_adapter.setDatas(datas);
	}
	/**
	 * @param listener 点击的回调
	 */
	public void setListener(IOnClickedListener listener){
		this.listener = listener;
	}
	
	public interface IOnClickedListener{
		public void onClick(TranInfo already,TranInfo nostart,String place);
	}
	
	class TranSelectAdapter extends BaseAdapter{
		/**
		 * setDatas copies the element references into this list. Later changes to the caller's
		 * list do not show here, but isChecked changes do reach the caller's TranInfo objects. A
		 * null argument throws from addAll.
		 */
		private List<TranInfo> datas = new ArrayList<TranInfo>();
		public void setDatas(List<TranInfo> datas){
			this.datas.clear();
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tran_select_adapter_layout, null);
				holder = new ViewHolder();
				holder.tran_radio_button = (CheckBox)convertView.findViewById(R.id.tran_radio_button);
				holder.tran_tv = (TextView)convertView.findViewById(R.id.tran_tv);
				holder.tran_number = (TextView) convertView.findViewById(R.id.tran_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final TranInfo info = (TranInfo) getItem(position);
			holder.tran_radio_button.setChecked(info.isChecked);
			if(info.TRANNAME.indexOf("(")>0){
				holder.tran_number.setVisibility(View.VISIBLE);
			String name = 	info.TRANNAME.substring(0, info.TRANNAME.indexOf("("));
			String number = info.TRANNAME.substring(info.TRANNAME.indexOf("("), info.TRANNAME.length());
			holder.tran_tv.setText(name);
			holder.tran_number.setText(number);
			}else{
				holder.tran_tv.setText(info.TRANNAME);
				holder.tran_number.setVisibility(View.GONE);
			}
			
			// A new listener is bound on every getView call, so a recycled row acts on the item it
			// now shows. Tapping a checked row clears all rows; tapping an unchecked one clears
			// all and then checks it, so at most one row stays checked.
			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(info.isChecked){
						setAllFalse();
					}else{
						setAllFalse();
						info.isChecked = true;
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		/**
		 * Returns the first checked item, or null when none is checked or the list is empty.
		 */
		public TranInfo  getSelectInfo(){
			for(int i = 0;i<datas.size();i++){
				TranInfo info  = datas.get(i);
				if(info.isChecked)return info;
			}
			return null;
		}
		
		public void setAllFalse(){
			for(int i = 0;i<datas.size();i++){
				TranInfo info  = datas.get(i);
				info.isChecked = false;
			}
		}
		
		class ViewHolder{
			CheckBox tran_radio_button;
			TextView tran_tv;
			TextView tran_number;
		}
		
	}

}
