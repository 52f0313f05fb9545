/*
 * Collects a user's phone number, book handover place and liked book categories for book drifting,
 * and saves them to the server. The intent extra TYPE picks one of three modes. Mode 0 is
 * first-time entry and loads places and categories over the network. COUNTERSIGN_TYPE_UPDATE edits
 * saved details, read from the app-wide MyApplication cache or fetched from the server.
 * COUNTERSIGN_TYPE_SHARE only shows the rules text and a share button. Each request runs on an
 * HttpThread and reports back through mHandler, which updates the shared selection fields that the
 * dialogs and the submit step then read.
 */
package com.welmerex.ebookdrift;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindBookStart;
import com.welmerex.ebookdrift.event.ReqFindTran;
import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.ReqSaveUserCommand;
import com.welmerex.ebookdrift.event.RspFindBookStart;
import com.welmerex.ebookdrift.event.RspFindTran;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.ebookdrift.event.RspSaveUserCommand;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Screen for entering or editing a user's drift details, or for sharing the feature, depending on
 * the TYPE extra.
 */
public class EBookDriftCountersign extends EBookAnimBaseActivity {
	
	private TextView hand_book_tv, like_book_type_tv,countersign_tv,explain_tv,share_tv,drift_describe;
	private Button submit;
	/**
	 * Handover place that will be sent on submit; its TRANID goes into the save request and into
	 * the app-wide cache.
	 */
	private TranInfo currentTranInfo;
	private BookStartInfo currentBookStartInfo;
	/**
	 * Handover places offered by showChoise, filled from the server response or from the cached
	 * DriftPassInfo.
	 */
	private List<TranInfo> TRANLIST;
	/**
	 * Book categories offered by showBookType; the order of this list fixes the checkbox order in
	 * that dialog.
	 */
	private List<BookStartInfo> STARTLIST;
	/**
	 * Categories the user has ticked, in tick order; getIds and getNames build the comma-joined
	 * values sent and shown from this list.
	 */
	private List<BookStartInfo> selectBooks;
	/**
	 * Saved drift details in update mode; its COMID identifies the record that an update
	 * overwrites.
	 */
	private DriftPassInfo mDriftPassInfo;
	private EditText input_phone_et;
	public final static int COUNTERSIGN_TYPE_UPDATE = 1;
	public final static int COUNTERSIGN_TYPE_SHARE = 3;
	/**
	 * Mode read from the intent extra in init: 0, COUNTERSIGN_TYPE_UPDATE or
	 * COUNTERSIGN_TYPE_SHARE; it drives layout, requests and the save branch.
	 */
	private int TYPE = 0;
	private LinearLayout hand_book_layout, like_book_type_layout,explain_layout;
	/**
	 * Place picker used only in mode 0; it is built once, when the place list arrives.
	 */
	private DriftTranDialog dialog;
	/**
	 * Id and name of a not-yet-started place chosen in the place picker; they are sent with a mode
	 * 0 save and reset to "" when nothing is chosen.
	 */
	private String temId,temName;
	
	@Override
	public View inflate() {
		return LayoutInflater.from(this).inflate(R.layout.ebook_drift_countersign, null);
	}
	
	@Override
	public void init() {
		// TYPE must be read before initTitleBar and initView, because both of them branch on it.
		TYPE = getIntent().getIntExtra("TYPE", 0);
		initTitleBar();
		initView();
	}
	
	private void initTitleBar() {
		if (TYPE==COUNTERSIGN_TYPE_SHARE) {
			setLeftBtnText("纸质书漂流");
		}else {
			setLeftBtnText("完善信息");
		}
		setIsbtFunVisibility(View.INVISIBLE);
	}
	
	private void initView() {
		input_phone_et = (EditText) findViewById(R.id.input_phone_et);
		hand_book_layout= (LinearLayout) findViewById(R.id.hand_book_layout);
		hand_book_tv= (TextView) findViewById(R.id.hand_book_tv);
		like_book_type_layout= (LinearLayout) findViewById(R.id.like_book_type_layout);
		like_book_type_tv= (TextView) findViewById(R.id.like_book_type_tv);
		countersign_tv= (TextView) findViewById(R.id.countersign_tv);
		explain_tv= (TextView) findViewById(R.id.explain_tv);
		submit = (Button) findViewById(R.id.submit);
		share_tv = (TextView) findViewById(R.id.share_tv);
		drift_describe=(TextView)findViewById(R.id.drift_describe);
		explain_layout=(LinearLayout)findViewById(R.id.explain_layout);
		
		hand_book_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mode 0 opens the two-section place picker, which may still be null if the place
				// list has not arrived yet. Other modes use the plain single-choice list.
				if (TYPE==0) {
					if (dialog!=null) {
						dialog.show();
					}
				}else {
					showChoise();
				}
			}
		});
		
		like_book_type_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showBookType();
			}
		});
		
		share_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				share();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = input_phone_et.getText().toString();
				String transaction = hand_book_tv.getText().toString();
				String likeType = like_book_type_tv.getText().toString();
				// temId and temName are passed as they stand; they stay null until the user
				// confirms something in the mode 0 place picker.
				SaveOrUpdateUserCommand(phone, transaction,likeType,temId,temName);
			}
		});
		
		if (TYPE== COUNTERSIGN_TYPE_UPDATE) {
			explain_tv.setVisibility(View.GONE);
			countersign_tv.setText("完善信息，开始漂流吧");
			submit.setText("确定");
			share_tv.setVisibility(View.INVISIBLE);
			drift_describe.setVisibility(View.GONE);
			// Update mode fills the form from saved details instead of loading the place and
			// category lists separately.
			findUserCommand();
		}else if (TYPE== COUNTERSIGN_TYPE_SHARE) {
			explain_tv.setVisibility(View.VISIBLE);
			input_phone_et.setVisibility(View.GONE);
			hand_book_layout.setVisibility(View.GONE);
			like_book_type_layout.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			countersign_tv.setVisibility(View.GONE);
			book_font_img.setVisibility(View.GONE);
			drift_top_img.setVisibility(View.GONE);
			cloud_layout.setVisibility(View.VISIBLE);
			explain_layout.setVisibility(View.VISIBLE);
		}else {
			// Two requests are started here. Only findTran shows the loading dialog, and
			// loaddissLoad hides it after both responses have come back.
			findTran();
			findBookStart();
			share_tv.setVisibility(View.INVISIBLE);
			explain_tv.setVisibility(View.GONE);
			drift_describe.setVisibility(View.GONE);
			// Gives focus to the phone field, so the user can start typing right away.
			ActivityUtil.requestInput(this, input_phone_et);
		}
		
		// The rules text is set in every mode, though it is made visible only in share mode.
		setExplainTv();
	}

	private void setExplainTv() {
		// HTML text of the drift rules: daily shake limit, default one borrowing chance, the
		// ten-day reading period and how a QR handover works. Key words and numbers are shown in
		// bold orange.
		String value="<font color='#f99d32'><b>摇一摇：</b></font>每人每天可以摇书<font color='#f99d32'><b>10</b></font>次<br/><font color='#f99d32'><b>领取图书：</b></font>每人默认有<font color='#f99d32'><b>1</b></font>次领取图书的机会，如果想要多领取<font color='#f99d32'><b>1</b></font>本，需要您漂出<font color='#f99d32'><b>1</b></font>本自己的书<br/><font color='#f99d32'><b>读书时长：</b></font>领取的图书，<font color='#f99d32'><b>10</b></font>天后，会自动回归书海继续其漂流之路<br/><font color='#f99d32'><b>图书交接：</b></font>交书人打开待交图书二维码，由领书人扫描，完成图书交接";
		explain_tv.setText(Html.fromHtml(value));
	}
	
	
	@SuppressLint("InlinedApi")
	private void showChoise(){
		// With no places loaded, a toast tells the user to contact the administrator instead of
		// showing an empty dialog.
		if (!ListUtil.isEmpty(TRANLIST)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog);  
			builder.setTitle("选择一个交书地点");  

			final String[] cities = new String[TRANLIST.size()];  
			for (int i = 0; i < TRANLIST.size(); i++) {
				cities[i] = TRANLIST.get(i).TRANNAME;
			}

			builder.setItems(cities,new DialogInterface.OnClickListener() {        
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					// which is the tapped row index; the row labels were built in TRANLIST order,
					// so the same index finds the matching TranInfo.
					currentTranInfo = TRANLIST.get(which);
					hand_book_tv.setText(currentTranInfo.TRANNAME);
				}  
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			Dialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
		}else {
			Toast.makeText(getApplicationContext(), "没有可选择的交书地点,请联系后台管理员", Toast.LENGTH_SHORT).show();
		}
	}
	
	private AlertDialog ranlistDialog;
	@SuppressLint("InlinedApi")
	private void showBookType(){
		if (ListUtil.isEmpty(STARTLIST)) {
			Toast.makeText(getApplicationContext(), "没有可选择的图书类型,请联系后台管理员", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The dialog is built once and then reused, so its checkboxes keep the user's earlier
		// ticks between openings.
		if (ranlistDialog == null) {
			// A null checked array makes the dialog start with nothing ticked. It stays null when
			// selectBooks is new or empty.
			boolean[] selectBooleans = null;
			if (selectBooks==null) {
				selectBooks = new ArrayList<BookStartInfo>();
			}else {
				selectBooleans = getSelectBooleans();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog);  
			builder.setTitle("喜欢图书的类型");  

			final String[] cities = new String[STARTLIST.size()];  
			for (int i = 0; i < STARTLIST.size(); i++) {
				cities[i] = STARTLIST.get(i).STARTNAME;
			}

			builder.setMultiChoiceItems(cities, selectBooleans, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which,  
						boolean isChecked) {

					// On untick, the first entry with the same STARTID is removed. Matching is by
					// id, so entries rebuilt from saved details are also found.
					if (!isChecked) {//移除
						for (int i = 0; i < selectBooks.size() ; i++) {
							if (STARTLIST.get(which).STARTID.equals(selectBooks.get(i).STARTID)) {
								selectBooks.remove(i);
								break;
							}
						}
					}else {
						selectBooks.add(STARTLIST.get(which));
					}

				}  
			}); 

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					// The label is updated only on confirm. Ticks made before a cancel still stay
					// in selectBooks and count on submit.
					like_book_type_tv.setText(getNames());
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			ranlistDialog = builder.show();
			ranlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}else {
			ranlistDialog.show();
		}
	}

	/**
	 * Joins the STARTIDs of the ticked categories with commas, in tick order. For ids 3 then 7 the
	 * result is "3,7". Returns null when nothing is ticked, and the submit check treats that as
	 * empty.
	 */
	private String getIds(){
		
		if (!ListUtil.isEmpty(selectBooks)) {
			StringBuffer buff = new StringBuffer();
			for (int i = 0 ; i < selectBooks.size(); i++) {
				buff.append(selectBooks.get(i).STARTID);
				if (i<selectBooks.size() - 1) {
					buff.append(",");
				}
			}

			return buff.toString();
		}

		return null;
	}
	
	/**
	 * Same join as getIds but with STARTNAME, so the label and the saved name list line up with
	 * the ids.
	 */
	private String getNames(){
		
		if (!ListUtil.isEmpty(selectBooks)) {
			StringBuffer buff = new StringBuffer();
			for (int i = 0 ; i < selectBooks.size(); i++) {
				buff.append(selectBooks.get(i).STARTNAME);
				if (i<selectBooks.size() - 1) {
					buff.append(",");
				}
			}

			return buff.toString();
		}

		return null;
	}
	
	/**
	 * Returns one flag per STARTLIST entry, true when its STARTID is in selectBooks. For STARTLIST
	 * ids [1,2,3] and ticked [3] the result is [false,false,true]. Returns null when nothing is
	 * ticked.
	 */
	public boolean[] getSelectBooleans() {
		boolean[] selectBooleans = null;
		if (!ListUtil.isEmpty(selectBooks)) {
			selectBooleans = new boolean[STARTLIST.size()];
			for (int i = 0; i < STARTLIST.size(); i++) {
				selectBooleans[i] = false;
				for (int j = 0; j < selectBooks.size(); j++) {
					if (STARTLIST.get(i).STARTID.equals(selectBooks.get(j).STARTID)) {
						selectBooleans[i] = true;
					}
				}
			}
		}

		return selectBooleans;
	}
	
	/**
	 * Checks run in order: network, then phone present, then phone format, then place label, then
	 * at least one category. The first failing check shows a toast and stops.
	 */
	private void SaveOrUpdateUserCommand(String phone, String transaction, String likeType,String temId,String temName){
		if (!ActivityUtil.isNetworkAvailable(EBookDriftCountersign.this)) {
			Toast.makeText(EBookDriftCountersign.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!Util.isMobileNO(phone)) {
			Toast.makeText(this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only the place label text is checked here; the request reads the place id from
		// currentTranInfo.
		if (TextUtils.isEmpty(transaction)) {
			Toast.makeText(this, "请选择交书地点", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(getIds())) {
			Toast.makeText(this, "请选择图书类型", Toast.LENGTH_SHORT).show();
			return;
		}
		
		showLoadingDialog();
		
		// Update mode sends the saved COMID and empty not-started fields. Mode 0 sends an empty
		// COMID plus the place-picker values.
		if (TYPE==1) {
			ReqSaveUserCommand rep = new ReqSaveUserCommand(phone, currentTranInfo.TRANID, getIds(), mDriftPassInfo.COMID,"","");
			HttpThread httpThread = new HttpThread(mHandler, rep, this);
			httpThread.start();
		}else {
			ReqSaveUserCommand req = new ReqSaveUserCommand(phone, currentTranInfo.TRANID, getIds(),"",temId,temName);
			HttpThread httpThread = new HttpThread(mHandler, req, this);
			httpThread.start();
		}
	}
	
	/**
	 * Uses the app-wide cached details when they exist, so no request is needed. Otherwise it
	 * fetches them, and the REQ_FINDUSERCOMMAND handler then calls initInfo.
	 */
	private void findUserCommand(){
		if (MyApplication.myApp.sDriftPassInfo!=null) {
			mDriftPassInfo = MyApplication.myApp.sDriftPassInfo;
			initInfo();
		}else {
			if (!ActivityUtil.isNetworkAvailable(EBookDriftCountersign.this)) {
				Toast.makeText(EBookDriftCountersign.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				return;
			}

			showLoadingDialog();

			ReqFindUserCommand req =new ReqFindUserCommand();
			HttpThread httpThread = new HttpThread(mHandler, req, this);
			httpThread.start();
		}
	}
	
	private void findTran(){
		if (!ActivityUtil.isNetworkAvailable(EBookDriftCountersign.this)) {
			Toast.makeText(EBookDriftCountersign.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}

		showLoadingDialog();

		ReqFindTran req = new ReqFindTran();
		HttpThread httpThread = new HttpThread(mHandler, req, this);
		httpThread.start();
	}
	
	private void findBookStart(){
		if (!ActivityUtil.isNetworkAvailable(EBookDriftCountersign.this)) {
			Toast.makeText(EBookDriftCountersign.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}

		// No loading dialog is shown here, because findTran has already shown one for both
		// requests.
		ReqFindBookStart req = new ReqFindBookStart();
		HttpThread httpThread = new HttpThread(mHandler, req, this);
		httpThread.start();
	}
	
	private int loadIndex=0;
	
	/**
	 * Counts finished list requests. The loading dialog is hidden and the count reset only when
	 * the count reaches 2, so a third response starts a new count.
	 */
	private void loaddissLoad() {
		loadIndex++ ;//只有两个接口都加载完毕才去掉对话框
		if (loadIndex>=2) {
			dissLoadingDialog();
			loadIndex = 0;
		}
	}
	
	/**
	 * Copies the place and category lists from mDriftPassInfo into the fields and sets the shown
	 * selection. It does nothing when no details are loaded.
	 */
	private void initInfo(){
		if (mDriftPassInfo!=null) {

			TRANLIST = mDriftPassInfo.TRANLIST;
			STARTLIST = mDriftPassInfo.STARTLIST;
			if (TYPE==COUNTERSIGN_TYPE_UPDATE) {

				input_phone_et.setText(mDriftPassInfo.PHONE);
				input_phone_et.setSelection(input_phone_et.getText().length());

				currentTranInfo = new TranInfo();
				currentTranInfo.TRANNAME = mDriftPassInfo.TRANSACTIONSNAME;
				currentTranInfo.TRANID = mDriftPassInfo.TRANSACTIONS;

				currentBookStartInfo = new BookStartInfo();
				currentBookStartInfo.STARTNAME = mDriftPassInfo.LIKETYPENAME;
				currentBookStartInfo.STARTID = mDriftPassInfo.LIKETYPE;

				// Rebuilds the ticked list from the saved comma-separated values, pairing the i-th
				// id with the i-th name. For ids "2,5" and names "Novel,History" it creates two
				// entries.
				if (selectBooks==null) {
					selectBooks = new ArrayList<BookStartInfo>();
					String names[] = currentBookStartInfo.STARTNAME.split(",");
					String ids[] = currentBookStartInfo.STARTID.split(",");
					for (int i = 0; i < ids.length; i++) {
						BookStartInfo obj = new BookStartInfo();
						obj.STARTID = ids[i];
						obj.STARTNAME = names[i];
						selectBooks.add(obj);
					}
				}
				ActivityUtil.requestInput(this, input_phone_et);

			}else {
				// Outside update mode, the first place and the first category are chosen by
				// default.
				if (!ListUtil.isEmpty(TRANLIST)) {
					currentTranInfo = TRANLIST.get(0);
				}

				if (!ListUtil.isEmpty(STARTLIST)) {
					currentBookStartInfo = STARTLIST.get(0);
				}

				if (selectBooks==null) {
					selectBooks = new ArrayList<BookStartInfo>();
				}
				selectBooks.add(currentBookStartInfo);
			}

			if (currentBookStartInfo!=null) {
				like_book_type_tv.setText(currentBookStartInfo.STARTNAME);
			}

			if (currentTranInfo!=null) {
				hand_book_tv.setText(currentTranInfo.TRANNAME);
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Save result: on success the app-wide cache is updated first, so screens opened next
			// see the new details.
			if (msg.what==ReqKCoolEvent.REQ_SAVEUSERCOMMAND) {//完善信息保存
				dissLoadingDialog();
				if (msg.obj instanceof RspSaveUserCommand) {
					RspSaveUserCommand rsp = (RspSaveUserCommand) msg.obj;
					if (rsp.isValidResult()) {
						syncCommand(rsp);
						if (TYPE==1) {
							// Update mode returns result code 110 to the screen that started it.
							setResult(110);
						}else {
							// The incoming intent is reused, extras included, to open the screen
							// whose class name was passed in CLASSNAME. If no name was passed,
							// this screen just closes.
							Intent intent = getIntent();
							String className = intent.getStringExtra("CLASSNAME");
							if (!TextUtils.isEmpty(className)) {
								try {
									Class<?> cls = Class.forName(className);
									intent.setClass(EBookDriftCountersign.this, cls);
									startActivity(intent);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
							// Raises a static flag on DriftMsgFragment telling it that the drift
							// details are now filled in.
							DriftMsgFragment.isBookDriftPass=true;
						}
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "保存口令失败", Toast.LENGTH_SHORT).show();
					}
				}
			}else if (msg.what==ReqKCoolEvent.REQ_FINDUSERCOMMAND) {
				dissLoadingDialog();
				if (msg.obj instanceof RspFindUserCommand) {
					RspFindUserCommand rsp = (RspFindUserCommand) msg.obj;
					mDriftPassInfo = rsp.getInfo();
					initInfo();
				}
			}else if (msg.what==ReqKCoolEvent.REQ_FINDBOOKSTART) {
				// Counted before the result is checked, so a failed response still helps close the
				// shared loading dialog.
				loaddissLoad();
				RspFindBookStart rsp = (RspFindBookStart) msg.obj;
				if (rsp.isValidResult()) {
					STARTLIST = rsp.getSTARTLIST();
					if (!ListUtil.isEmpty(STARTLIST)) {
						currentBookStartInfo = STARTLIST.get(0);
						if (selectBooks==null) {
							selectBooks = new ArrayList<BookStartInfo>();
						}
						// The first category is ticked by default; it is added to the ticked list
						// as well as shown.
						selectBooks.add(currentBookStartInfo);
					}
					if (currentBookStartInfo!=null) {
						like_book_type_tv.setText(currentBookStartInfo.STARTNAME);
					}
				}else {
					Toast.makeText(getApplicationContext(), "查询图书类型失败", Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what==ReqKCoolEvent.REQ_FINDTRAN) {
				loaddissLoad();
				RspFindTran rsp = (RspFindTran) msg.obj;
				if (rsp!=null) {
					if (rsp.isValidResult()) {
						TRANLIST = rsp.getTRANLIST();
						if (!ListUtil.isEmpty(TRANLIST)) {
							currentTranInfo = TRANLIST.get(0);
						}
						// Only mode 0 builds the two-section place picker, from both the started
						// and the not-started place lists.
						if (TYPE==0) {
							createTranDialog(rsp);
						}
						if (currentTranInfo!=null) {
							hand_book_tv.setText(currentTranInfo.TRANNAME);
						}
					}else {
						Toast.makeText(getApplicationContext(), "查询交书地点失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};
	
	private void createTranDialog(RspFindTran rsp) {
		// Built only once; later place responses do not rebuild the picker or refresh its data.
		if (dialog==null) {
			dialog = new DriftTranDialog(this);
			dialog.setAlreadyDatas(rsp.getTRANLIST());
			dialog.setNotStartedDatas(rsp.getTEMTRANLIST());
			dialog.setListener(new DriftTranDialog.IOnClickedListener() {
				public void onClick(TranInfo already, TranInfo noStart, String place) {
					// The started place may be null, and then the label is left as it was.
					currentTranInfo = already;
					if (currentTranInfo!=null) {
						hand_book_tv.setText(currentTranInfo.TRANNAME);
					}
					if(noStart!=null){
					    // Not-started place id and free-text place name fall back to "", so a
					    // later submit sends empty strings and not the old values.
					    temId = noStart.TRANID;
					}else{
						temId = "";
					}
					if (TextUtils.isEmpty(place)) {
						temName = "";
					} else {
						temName = place;
					}
					
					Log.d("EBookDrift", "temName="+temName+"     place="+place);
				}
			});
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sharing SDK's resources held for this activity.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to the sharing SDK, which needs them to finish login or share callbacks
		// started from the share board.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	private void share(){
		// A share event object carries the title, icon, body text and view title used by the share
		// board.
		RspGetUserRoleLevelEvent shareEvent = new RspGetUserRoleLevelEvent();
		shareEvent.shareTitle = "K-Cool图书漂流功能火热上线";
		shareEvent.imgResId = R.drawable.drift_share_icon;
		shareEvent.shareContent = "忙碌工作之余，你还读书吗？茫茫书海在前，你读什么书？四十二万远航人，谁在和你同读一本书？图书漂流，让一本好书在远航人中间流转传递见识、思索和温暖加入进来吧，用一本可以漂流的好书与同事携手，改变学习历程！";
		shareEvent.shareViewTitle = "K-Cool图书漂流功能火热上线";
		postShare(shareEvent);
	}
	
	private void postShare(RspGetUserRoleLevelEvent rsp) {
		// Share type 1 plus the typeName and typeCode parameters are turned into the share URL by
		// ActivityUtil.getDriftShareURL.
		rsp.shareType = 1;
		LinkedHashMap<String, String> parames = new LinkedHashMap<String, String>();
		parames.put("typeName", "float");
		parames.put("typeCode", "3");
		rsp.shareUrl = ActivityUtil.getDriftShareURL(parames, global);

		CustomShareBoard shareBoard = new CustomShareBoard(this, rsp);
		// The board is anchored to the window's decor view at the bottom, with zero offsets.
		shareBoard.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Writes the just-saved selection and the server-returned counts and command id into the
	 * app-wide DriftPassInfo, creating it on first save. A later update-mode visit reads it there
	 * without a request.
	 */
	private void syncCommand(RspSaveUserCommand rsp){
		if (MyApplication.myApp.sDriftPassInfo==null) {
			MyApplication.myApp.sDriftPassInfo = new DriftPassInfo();
		}
		MyApplication.myApp.sDriftPassInfo.LIKETYPE = getIds();
		MyApplication.myApp.sDriftPassInfo.LIKETYPENAME = getNames();
		MyApplication.myApp.sDriftPassInfo.TRANSACTIONS = currentTranInfo.TRANID;
		MyApplication.myApp.sDriftPassInfo.TRANSACTIONSNAME = currentTranInfo.TRANNAME;
		MyApplication.myApp.sDriftPassInfo.PHONE = input_phone_et.getText().toString();
		MyApplication.myApp.sDriftPassInfo.TRANLIST = TRANLIST;
		MyApplication.myApp.sDriftPassInfo.STARTLIST = STARTLIST;
		
		MyApplication.myApp.sDriftPassInfo.RECSIZE = rsp.getRECSIZE();
		MyApplication.myApp.sDriftPassInfo.CHANCESIZE = rsp.getCHANCESIZE();
		MyApplication.myApp.sDriftPassInfo.COMID = rsp.getCOMMANDID();
	}
	
	/**
	 * Closes the screen when it receives a broadcast with the action "SHARE_CUSTOM_ACTIO".
	 */
	class ShareCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SHARE_CUSTOM_ACTIO")) {
				finish();
			} 
		}
	}
}
