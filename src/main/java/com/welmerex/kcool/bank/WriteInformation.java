/*
 * Loads the user's work plan entries for today and for the project id passed as the PMID extra,
 * fills six text fields with the returned values, and submits the edited values back. onCreate
 * binds the fields, then initDate starts a background HttpThread. Its reply reaches mHandler,
 * which stores the response in rspEdit through assignment. The title bar's right button calls
 * click, which reads the fields in map-key order, wraps them as JSON and sends a save request; a
 * valid reply to that request closes the screen.
 */
package com.welmerex.kcool.bank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindPmWorkPlanByUserDayListByEdit;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveWorkPlanItemContent;
import com.welmerex.kcool.http.event.RspFindPmWorkPlanByUserDayListByEdit;
import com.welmerex.kcool.http.event.RspSaveWorkPlanItemContent;
import com.welmerex.kcool.util.ActivityUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述:资料填写
 * */
public class WriteInformation extends MyBaseActivity2 {
	private EditText new_card;
	private EditText public_customer;
	private EditText vip;
	private EditText add_assets;
	private EditText payment;
	private EditText report_person;
	/**
	 * Year, month and day pieces of today's date, as produced in initDate.
	 */
	private String[] dates; // 返回日期
	/**
	 * Index i here matches map key String.valueOf(i) in the plan response, so assignment and click
	 * pair each field with the entry at the same position.
	 */
	private EditText[] views = new EditText[6];
	private String mPmId;
	private Button input_business;
	/**
	 * Set only by assignment after a valid fetch; click returns early while it is null, so
	 * saveWorkPlanItemContent can read it.
	 */
	private RspFindPmWorkPlanByUserDayListByEdit rspEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_information_layou);
		initView();
		// initView runs first so the fields and the views array exist before the fetched plan is
		// written into them.
		initDate();
	}

	/*
	 * new_card;//新增贷记卡 public_customer;//新增对公客户 vip;//新增VIP客户 add_assets;
	 * //新增中间业务资产 payment;//支银行加电子账务费 report_person
	 */
	private void initView() {
		setLeftBtnText("网点业绩录入");
		setIsbtFunVisibility(View.VISIBLE);
		new_card = (EditText) findViewById(R.id.new_card);
		public_customer = (EditText) findViewById(R.id.public_customer);
		vip = (EditText) findViewById(R.id.vip);
		add_assets = (EditText) findViewById(R.id.add_assets);
		payment = (EditText) findViewById(R.id.payment);
		report_person = (EditText) findViewById(R.id.report_person);
		input_business = (Button) findViewById(R.id.input_business);
		views[0] = new_card;
		views[1] = public_customer;
		views[2] = vip;
		views[3] = add_assets;
		views[4] = payment;
		views[5] = report_person;
		input_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		setRightText("提交");
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click();
			}
		});
	}

	/**
	 * Builds one Data per plan entry, pairing the entry's ID with the text of views[i], then one
	 * more item for the reporter keyed by the EDITID; the first empty field stops submission with
	 * a toast and nothing is sent.
	 */
	private void click() {
		// 提交
		if (rspEdit == null) {
			return;
		}
		HashMap<String, AchievementValueBen> maps = rspEdit.getMaps();
		PlanItem item = new PlanItem();
		item.wpItems = new ArrayList<Data>();
		Data data;
		// Keys are "0", "1", ... so with three entries views[0] to views[2] are read; the entry
		// count must not exceed the six fields in views.
		for (int i = 0; i < maps.size(); i++) {
			AchievementValueBen ben = maps.get(i + "");
			data = new Data();
			data.id = ben.ID;
			data.content = views[i].getText().toString();
			if (TextUtils.isEmpty(data.content)) {
				Toast.makeText(this, ben.NAME + "不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			item.wpItems.add(data);
		}

		// The reporter field is sent again as its own item under the edit id, after the per-entry
		// items.
		data = new Data();
		data.id = rspEdit.getEDITID();
		data.content = report_person.getText().toString();
		if (TextUtils.isEmpty(data.content)) {
			Toast.makeText(this, "上报人不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		item.wpItems.add(data);

		// Gson writes the inner class fields by name, giving
		// {"wpItems":[{"id":...,"content":...},...]}.
		String myData = new Gson().toJson(item);
		saveWorkPlanItemContent(mPmId, rspEdit.getWPID(), rspEdit.getAUTHID(),
				myData, rspEdit.getEDITID());
	}

	class PlanItem {
		List<Data> wpItems;
	}

	class Data {
		String id;
		String content;
	}

	private void initDate() {
		mPmId = this.getIntent().getStringExtra("PMID");
		// 日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting, splitting on hyphens and rejoining yields the same yyyy-MM-dd string, while
		// dates keeps the three parts.
		dates = formatter.format(new Date()).split("-");
		String date = dates[0] + "-" + dates[1] + "-" + dates[2];
		findPmWorkPlanByUserDayListByEdit(mPmId, "", date);
	}

	/**
	 * <p>
	 * 获取用户工作计划
	 * <p>
	 * 
	 * @param pmid
	 *            项目id
	 * @param wpid
	 *            用户工作计划id
	 * @param date
	 *            日期
	 */
	private void findPmWorkPlanByUserDayListByEdit(String pmid, String wpid,
			String date) {

		// Without a network only a toast is shown, so no reply arrives, rspEdit stays null and
		// submission does nothing.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			ReqFindPmWorkPlanByUserDayListByEdit event = new ReqFindPmWorkPlanByUserDayListByEdit(
					pmid, wpid, date);
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}

	/**
	 * 业绩填写
	 * 
	 * @param pmid
	 *            项目id
	 */
	private void saveWorkPlanItemContent(String pmid, String pwid,
			String authId, String myData, String editid) {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			ReqSaveWorkPlanItemContent event = new ReqSaveWorkPlanItemContent(
					pmid, pwid, authId, myData, editid, rspEdit.getISEDIT());
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}

	/**
	 * Receives HttpThread replies on the thread that created the activity and dispatches on
	 * msg.what: a plan fetch fills the form, a save closes the screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed for every reply, including failed and unmatched ones.
			dissLoadingDialog();
			if (msg.what == ReqKCoolEvent.EQ_findPmWorkPlanByUserDayListByEdit) {
				if (msg.obj != null
						&& msg.obj instanceof RspFindPmWorkPlanByUserDayListByEdit) {
					RspFindPmWorkPlanByUserDayListByEdit rsp = (RspFindPmWorkPlanByUserDayListByEdit) msg.obj;
					if (rsp.isValidResult()) {
						assignment(rsp);
					} else {
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == ReqKCoolEvent.REQ_saveWorkPlanItemContent) {
				if (msg.obj != null
						&& msg.obj instanceof RspSaveWorkPlanItemContent) {
					RspSaveWorkPlanItemContent rsp = (RspSaveWorkPlanItemContent) msg.obj;
					if (rsp.isValidResult()) {
						// Result code 110 is set only after a valid save reply, then the screen
						// closes.
						setResult(110);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	};

	/**
	 * 数据赋值
	 * */
	private void assignment(RspFindPmWorkPlanByUserDayListByEdit rsp) {
		rspEdit = rsp;
		// ISEDIT "Y" enables input_business with the active drawable; any other value disables it
		// with the inactive one.
		if (rsp.getISEDIT().equals("Y")) {
			input_business.setEnabled(true);
			input_business.setBackground(getResources().getDrawable(
					R.drawable.common_button_score_sub));
		} else {
			input_business.setEnabled(false);
			input_business.setBackground(getResources().getDrawable(
					R.drawable.common_no_button_sub));
		}
		HashMap<String, AchievementValueBen> maps = rsp.getMaps();
		for (int i = 0; i < maps.size(); i++) {
			AchievementValueBen ben = maps.get(i + "");
			// Missing entries and empty VALUEs leave the field as it was, so a partial response
			// does not clear typed text.
			if (ben != null) {
				if (!TextUtils.isEmpty(ben.VALUE)) {
					views[i].setText(ben.VALUE);
				}
			}
		}

		// The cursor goes to the end of the first field's text before input is requested for it.
		new_card.setSelection(new_card.getText().length());
		ActivityUtil.requestInput(this, new_card);
	}

}
