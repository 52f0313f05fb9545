/*
 * Runs the login screen: it reads launch extras, restores remembered credentials, and sends login
 * requests on an HttpThread whose result comes back as a Message to mHandler. A successful login
 * starts TwoGenerMainActivity and passes on the link extras. Logins from other apps arrive as
 * token extras (see pointLogin), and a Token extra first goes through an HTTP identity lookup
 * whose email is encrypted and used as the user code. The shared flag Global.launchFromSelf
 * chooses how a result is shown: toasts on the visible form, or an overlay with dialogs. Update
 * download progress arrives by broadcast to mReceiver, and checkVersion opens the update dialogs
 * that start MyUpdateService.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqLogInEvent;
import com.welmerex.kcool.http.event.RspLogInEvent;
import com.welmerex.kcool.http.event.RspUpdateEvent;
import com.welmerex.kcool.model.ResponseDate;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.AesSecret;
import com.welmerex.kcool.util.Global;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登录页面
 * 
 */
@SuppressLint({"DefaultLocale","NewApi"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyLogInActivity extends MyBaseActivity {

    // Intent extra key. When the extra is true and remember-password is on, init sets
    // isFomrLogOut, and checkVersion then skips the automatic login.
    public static final String IS_FROM_LOGOUT = "is_from_logout"; // 是否从注销界面进入 是为
                                                                  // true
    private boolean isLoginClicked = false;
    /** 密码输入框 */
    private EditText mPassWordEdit;
    /** 帐号输入框 */
    private EditText mAccountEdit;
    /** 用户名 */
    private String mUserName;
    /** 密码 */
    private String mPassWord;
    // Clickable container for the login action. tvLogin is its label, which switches between the
    // idle text and the in-progress text.
    private RelativeLayout mSignInButton;
    private TextView tvLogin;

    // Read from the IS_FROM_LOGOUT extra only in the remember-password branch of init, so it stays
    // false otherwise.
    private boolean isFomrLogOut = false;

    // Set from Global.launchFromSelf each time a login result is handled. checkVersion reads it to
    // decide whether to go straight to the main screen.
    public boolean isOtherApp = false;

    // checkVersion sets this true only in its no-update, self-launched branch, just before testing
    // it. The failure paths and update paths clear it, so a later return to the screen does not
    // log in on its own.
    public boolean autoLogin = false;
    /** 密码记住 */
    private CheckBox mPasswordCheckBox;

    // Spinner shown only for self-launched requests in doLogin. The handler hides it on every
    // message it receives.
    private ProgressBar xlistview_load_progressbar;

    // Hint text, hidden while the soft keyboard is judged open by the layout listener in init.
    private TextView tv;
    // Scroll container that scrollToBottom scrolls; touching it hides the keyboard.
    private ScrollView mScrollView;
    // Root frame whose height is compared with the root view's height to detect the keyboard.
    private View mainFrame;
    // Main-thread handler that receives HttpThread results and runs the delayed focus and scroll
    // runnables. initHander must run before init, because the touch listeners set up in init post
    // to it.
    private Handler mHandler;
    // True until the first keyboard opening. Only that first opening forces focus onto the account
    // field in scrollToBottom.
    private boolean isFirst = true;
    private GestureDetector gestureDetector_;
    // The three link values start as empty strings. getDataFromUrl overwrites them with
    // getStringExtra, which gives null for missing extras.
    private String bookid = "";
    private String metaid = "";
    private String type = "";

    // Extras copied from the launch intent and forwarded unchanged to the main screen after a
    // successful login.
    private String bookDisid;
    private String typeName;
    private String datas;
    private String pmid, pmname, disid, kmType, kmId, kmTask;

    // Defaults to 1 and is re-read on every pointLogin call. It is forwarded only on the other-app
    // success path.
    int op_type = 1;

    // 自动更新
    View update_view;
    // Builder and view for the download progress dialog. The view is inflated once in onCreate so
    // mReceiver can update it before any dialog is shown.
    AlertDialog.Builder builder_update;
    // The shown progress dialog. It is created when the update is confirmed and dismissed by
    // mReceiver at 100%.
    AlertDialog dialog_update;
    ProgressBar progressBar_update;
    TextView progressBar_update_text;
    // Public popup field that nothing in this class assigns.
    public PopupWindow loadPopupWindow;

    // 单点登录token
    private String Token;

    // Set true once the email-based login request has been sent, and forwarded to the main screen
    // as ISDRIFT.
    private boolean isDrift = false;

    // 接收升级包下载进度
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when the update views exist. The null/empty check below skips parsing
            // for broadcasts without a percent, such as the one sent after an other-app login
            // succeeds.
            if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction()) && progressBar_update != null
                    && progressBar_update_text != null) {
                String percent = intent.getStringExtra("percent");
                progressBar_update_text.setText("正在下载升级包,请稍候 " + percent + "% ");
                progressBar_update.setMax(100);
                if (percent != null && !percent.equals("")) {
                    try {
                        // A non-numeric percent throws and is swallowed, which leaves the bar
                        // unchanged. For example, "100" fills the bar and closes the download
                        // dialog if it is showing.
                        progressBar_update.setProgress(Integer.parseInt(percent));
                        if (Integer.parseInt(percent) == 100 && dialog_update != null
                                && dialog_update.isShowing()) {
                            dialog_update.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    // The order matters here: the window flags come before the content view, the extras are read
    // before pointLogin uses Token, and the handler is created before init registers listeners
    // that post to it.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.setContentView(R.layout.kcool_layout_activity_login1);

        // 自动更新
        builder_update = new AlertDialog.Builder(this);
        update_view = LayoutInflater.from(MyLogInActivity.this).inflate(R.layout.update_show_process,
                null);
        progressBar_update = (ProgressBar) update_view.findViewById(R.id.progressBar_update);
        progressBar_update_text = (TextView) update_view.findViewById(R.id.progressBar_update_text);

        // Fills Token and the link fields. pointLogin below relies on Token having been read
        // already.
        getDataFromUrl();
        initHander();

        // Drops any previous session cookie, so the next request starts a new session.
        global.setCookie(null);
        this.init();
        // 点睛登录
        Intent intent = getIntent();
        // May start a token login immediately. init has already set the server URL by this point.
        pointLogin(intent);

        this.gestureDetector_ = new GestureDetector(MyLogInActivity.this, new MyLoginGestureDetector(
                this));

        // 首先判断登录的来源
        if (Global.launchFromSelf) {
            isOtherApp = false;
            findClientLatest();

        } else {
            isOtherApp = true;
            findViewById(R.id.other_app_background).setVisibility(View.VISIBLE);
            findViewById(R.id.other_app_load).setVisibility(View.VISIBLE);
            findViewById(R.id.login_page).setVisibility(View.INVISIBLE);
        }

    }

    // setIntent is needed so getDataFromUrl, which calls getIntent, reads the new intent instead
    // of the one that first created the activity.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getDataFromUrl();
        pointLogin(intent);

    }

    /**
     * 处理其他应用带token进入时的点睛登录
     * 
     * @param intent
     */
    private void pointLogin(Intent intent) {
        // Only the first non-empty token is used, in this order: access_token, rtp_token,
        // study_token, work_token, then the Token field. Each branch clears launchFromSelf, so
        // doLogin skips the spinner and the handler takes the other-app path.
        if (intent != null) {
            String access_token = intent.getStringExtra("access_token");
            String navType = intent.getStringExtra("navType");
            String rtp_token = intent.getStringExtra("rtp_token");
            String study_token = intent.getStringExtra("study_token");
            // Re-read on every call, defaulting to 1 when the extra is absent.
            op_type = intent.getIntExtra("op_type", 1);
            String work_token = intent.getStringExtra("work_token");
            System.out.println("navType：" + navType);
            if (!TextUtils.isEmpty(access_token)) {
                Global.launchFromSelf = false;
                Global.navType = navType;
                // The token goes in the user-name slot of the request, and a fixed string goes in
                // the password slot.
                doLogin(access_token, "*sso-a.example*");
            } else if (!TextUtils.isEmpty(rtp_token)) {
                Global.launchFromSelf = false;
                doLogin(rtp_token, "*sso-b.example*");
            } else if (!TextUtils.isEmpty(study_token)) {
                Global.launchFromSelf = false;
                doLogin(study_token, "*sso-c.example*");
            } else if (!TextUtils.isEmpty(work_token)) {
                Global.launchFromSelf = false;
                doLogin(work_token, "*sso-d.example*");
                Log.d("LoginTrace", "work_token received");
            } else if(!TextUtils.isEmpty(Token)){
                Global.launchFromSelf = false;
                Log.d("LoginTrace", "Token received");
                // Token is not sent to the login request directly. It is first exchanged for an
                // email through buyLandSinglepoint.
                buyLandSinglepoint(Token);
            }
        }
    }

    // Overwrites every link field on each call, so an extra missing from a later intent becomes
    // null rather than keeping its old value.
    private void getDataFromUrl() {
        Intent uri = getIntent();
        if (uri != null) {
            bookid = uri.getStringExtra("bookid");
            metaid = uri.getStringExtra("metaid");
            type = uri.getStringExtra("type");
            bookDisid = uri.getStringExtra("bookDisid");
            Token = uri.getStringExtra("Token");
            Log.d("LoginTrace", "login token present=" + !TextUtils.isEmpty(Token));
            typeName = uri.getStringExtra("typeName");
            datas = uri.getStringExtra("URI_DATA");
            pmid = uri.getStringExtra("pmid");
            pmname = uri.getStringExtra("pmname");
            disid = uri.getStringExtra("disid");
            kmType = uri.getStringExtra("kmType");
            kmId = uri.getStringExtra("kmId");
            kmTask = uri.getStringExtra("kmTask");
        }
    }

    /**
     * 把链接带来的消息、知识和任务参数交给主界面
     */
    private void putLinkExtras(Intent intent) {
        // Extras for message, knowledge and task links. Both success paths in the handler call
        // this.
        intent.putExtra("pmid", pmid);
        intent.putExtra("pmname", pmname);
        intent.putExtra("disid", disid);
        intent.putExtra("kmType", kmType);
        intent.putExtra("kmId", kmId);
        intent.putExtra("kmTask", kmTask);
    }

    // Static so code outside this activity can report download progress. The percent string is
    // parsed by mReceiver, and "100" closes the dialog.
    public static void sendNotify(Context context, String percent) {
        Intent i = new Intent("MESSAGE_RECEIVED_ACTION");
        i.putExtra("percent", percent);
        context.sendBroadcast(i);
    }

    private void findClientLatest() {

    }

    /*
     * 控件初始化
     */
    private void init() {
        // Binds the views and wires the keyboard, focus, click and checkbox listeners. It then
        // chooses the server address.
        tv = (TextView) findViewById(R.id.tv);
        mScrollView = (ScrollView) findViewById(R.id.scroll);

        mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        mainFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A large gap between the root view and the frame means the keyboard has resized
                // the window. For example, a root of 1920 and a frame of 1100 gives 820, which is
                // over 100, so the form scrolls and the hint is hidden.
                int heightDiff = mainFrame.getRootView().getHeight() - mainFrame.getHeight();
                if (heightDiff > 100) { // 高度差超过100，说明键盘弹出了
                    scrollToBottom();
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returns false so the scroll view still scrolls after the keyboard is hidden.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    System.out.println("down");
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        mAccountEdit = (EditText) findViewById(R.id.accoutEditText);
        mPassWordEdit = (EditText) findViewById(R.id.passWordEditText);
        // The 150 ms delay lets the touch finish first. On ACTION_UP the password field gets focus
        // and the account field is made unfocusable, so only one field accepts input at a time.
        mPassWordEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Stops the parent from taking over the touch sequence, so the field keeps
                        // the gesture.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mPassWordEdit.setFocusable(true);
                            mPassWordEdit.setFocusableInTouchMode(true);
                            mPassWordEdit.requestFocus();
                            mAccountEdit.clearFocus();
                            mAccountEdit.setFocusable(false);
                        }
                    }
                }, 150);
                return false;
            }
        });
        // Mirrors the password-field listener with the roles swapped.
        mAccountEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mAccountEdit.setFocusable(true);
                            mAccountEdit.setFocusableInTouchMode(true);
                            mAccountEdit.requestFocus();
                            mPassWordEdit.clearFocus();
                            mPassWordEdit.setFocusable(false);
                        }
                    }
                }, 150);
                return false;
            }
        });
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        mSignInButton = (RelativeLayout) findViewById(R.id.signInButton);
        xlistview_load_progressbar = (ProgressBar) findViewById(R.id.xlistview_load_progressbar);
        mPasswordCheckBox = (CheckBox) findViewById(R.id.rememberPasswordCheckBox);
        // 记住密码默认为true
        if (ActivityUtil.getPreference(this, "is_remember_password", "true").equalsIgnoreCase(
                "true")) {
            mPasswordCheckBox.setChecked(true);
            mAccountEdit.setText(ActivityUtil.getPreference(this, "USERCODE", ""));
            mPassWordEdit.setText(ActivityUtil.getPreference(this, "PASSWORD", ""));
            mUserName = mAccountEdit.getText().toString();
            mPassWord = mPassWordEdit.getText().toString();
            Intent data = this.getIntent();
            if (data != null) {
                isFomrLogOut = data.getBooleanExtra(IS_FROM_LOGOUT, false);
            }
            // 是否从注销进入
            if (isFomrLogOut) {
                // 此处不登录
                autoLogin = false;
            }
        } else {
            // Only the account is restored in this branch, and an explicit "false" is stored.
            ActivityUtil.setPreference(this, "is_remember_password", "false");
            mAccountEdit.setText(ActivityUtil.getPreference(this, "USERCODE", ""));
        }

        mSignInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A manual click counts as a self-launch, so the result is shown on the form and
                // not through the other-app dialogs.
                Global.launchFromSelf = true;
                tvLogin.setText("登录中...");
                login();
            }
        });

        // Keeps the stored preference in step with the checkbox, which init reads on the next
        // start.
        mPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPasswordCheckBox.isChecked()) {
                    ActivityUtil.setPreference(MyLogInActivity.this, "is_remember_password", "true");
                } else {
                    ActivityUtil.setPreference(MyLogInActivity.this, "is_remember_password", "false");
                }
            }
        });

        // Opens KMContentViewActivity with flag "1", a title and a page address to show.
        Button btn_tv_getpwd = (Button) findViewById(R.id.login_btn_getpwd);
        btn_tv_getpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent_cont = new Intent(MyLogInActivity.this, KMContentViewActivity.class);
                intent_cont.putExtra("flag", "1");
                intent_cont.putExtra("knoName", "获取LDAP账户名/密码");
                intent_cont.putExtra("content",
                        "https://password.example/OIMPWD/retrievePwdController/prepareInputName.do");
                MyLogInActivity.this.startActivity(intent_cont);
            }
        });

        Button btn_tv_register = (Button) findViewById(R.id.login_btn_register);
        btn_tv_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent_cont = new Intent(MyLogInActivity.this, KMContentViewActivity.class);
                intent_cont.putExtra("flag", "1");
                intent_cont.putExtra("knoName", "用户注册");
                intent_cont.putExtra("content", "http://portal.example/km/register.jsp");
                MyLogInActivity.this.startActivity(intent_cont);
            }
        });

        // Chooses the server base from the test-environment flag. This runs before any login in
        // onCreate, including the token logins in pointLogin.
        boolean bTestEvn = ActivityUtil.getTestEnv();
        global.setServerUrl(bTestEvn);
    }

    @SuppressLint("HandlerLeak")
    private void initHander() {
        // Handles results posted by HttpThread. "what" selects login or update handling, and obj
        // carries the response event.
        mHandler = new Handler() {

            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Results that arrive after the activity has started finishing are ignored.
                if (ActivityUtil.isActivityFinishing(MyLogInActivity.this)) {
                    return;
                }
                // Clears the in-flight guard so login() can send again.
                isLoginClicked = false;
                if(xlistview_load_progressbar!=null){
                    xlistview_load_progressbar.setVisibility(View.GONE);

                }
                // A what of -1 only clears the cookie. The spinner is already hidden above.
                if (msg.what == -1) {

                    global.setCookie(null);
                    if(xlistview_load_progressbar!=null){
                        xlistview_load_progressbar.setVisibility(View.GONE);
                    }

                } else if (msg.what == ReqKCoolEvent.REQ_LOGIN_EVENT) {
                    // An obj that is not an RspLogInEvent falls to the final else, which treats it
                    // as a failed request.
                    if (msg.obj != null && msg.obj instanceof RspLogInEvent) {
                        RspLogInEvent rspEvt = (RspLogInEvent) msg.obj;
                        // Success needs both a valid result and the success flag. The entered
                        // credentials are then stored, and isFirstLogin becomes "false".
                        if (rspEvt != null && rspEvt.isValidResult() && rspEvt.isSuccess()) {
                            ActivityUtil.setPreference(MyLogInActivity.this, "USERCODE",
                                    mUserName);
                            ActivityUtil.setPreference(MyLogInActivity.this, "PASSWORD",
                                    mPassWord);
                            ActivityUtil
                                    .setPreference(MyLogInActivity.this, "isFirstLogin", "false");
                            // Self-launch: the credentials are copied to Global, and the main
                            // screen opens with the link extras before this screen finishes.
                            if (Global.launchFromSelf) {
                                isOtherApp = false;
                                Global.userCode = mUserName;
                                Global.password = mPassWord;
                                Intent intent = new Intent(getApplicationContext(),
                                        TwoGenerMainActivity.class);
                                intent.putExtra("isFromLogin", true);
                                intent.putExtra("bookid", bookid);
                                intent.putExtra("metaid", metaid);
                                intent.putExtra("type", type);
                                intent.putExtra("bookDisid", bookDisid);
                                intent.putExtra("typeName", typeName);
                                intent.putExtra("URI_DATA", datas);
                                putLinkExtras(intent);
                                intent.putExtra("ISDRIFT", isDrift);
                                startActivity(intent);
                                finish();
                            } else {
                                // Other-app success also forwards op_type. It broadcasts
                                // MESSAGE_RECEIVED_ACTION with no percent, which mReceiver ignores
                                // apart from the label.
                                isOtherApp = true;

                                if (isOtherApp) {
                                    Intent intent = new Intent(getApplicationContext(),
                                            TwoGenerMainActivity.class);
                                    intent.putExtra("isFromLogin", true);
                                    intent.putExtra("bookid", bookid);
                                    intent.putExtra("metaid", metaid);
                                    intent.putExtra("type", type);
                                    intent.putExtra("bookDisid", bookDisid);
                                    intent.putExtra("op_type", op_type);
                                    intent.putExtra("typeName", typeName);
                                    intent.putExtra("URI_DATA", datas);
                                    putLinkExtras(intent);
                                    intent.putExtra("ISDRIFT", isDrift);
                                    startActivity(intent);
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction("MESSAGE_RECEIVED_ACTION");
                                    sendBroadcast(broadcastIntent);
                                    finish();
                                }
                                findClientLatest();
                            }
                        } else {
                            // Failure restores the button label before the error is shown.
                            tvLogin.setText("登录");
                            // 判断点睛来源，非点睛走原先流程
                            if (Global.launchFromSelf) {
                                isOtherApp = false;
                                // 直接进入手动保存用户信息
                                if (global.getUserId() != null
                                        && global.getUserId().trim().equals("1")) {// 判断是否使用的是本地用户
                                    Intent intent = new Intent(MyLogInActivity.this,
                                            MySaveUserContantInfoActivity.class);
                                    intent.putExtra("usercode", mUserName);
                                    startActivity(intent);
                                }
                                else {
                                    global.setCookie(null);
                                    // An invalid result is reported as a network problem. A valid
                                    // but unsuccessful result shows a toast and a dialog with the
                                    // entered values.
                                    if (!rspEvt.isValidResult()) {
                                        Toast.makeText(MyLogInActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(MyLogInActivity.this,
                                                R.string.kcool_login_error, Toast.LENGTH_SHORT).show();
                                        AlertDialog.Builder alert = new AlertDialog.Builder(MyLogInActivity.this);
                                        alert.setTitle("账号或密码错误");
                                        alert.setMessage("请检查输入的账号和密码:\n账号：" + mAccountEdit.getText().toString() + "\n密码："
                                                + mPassWordEdit.getText().toString());
                                        alert.setPositiveButton("返回",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                    }
                                                });
                                        alert.create().show();
                                    }

                                }
                            }

                            else {
                                // Other-app failure hides the loading indicator and asks for a
                                // first login on the form. The button clears the stored
                                // credentials, sets launchFromSelf back to true and reveals the
                                // form.
                                isOtherApp = true;
                                autoLogin = false;// 防止输入点睛的用户名错误之后，从点睛回来，自动登录
                                findViewById(R.id.other_app_load).setVisibility(View.INVISIBLE);
                                AlertDialog.Builder alert = new AlertDialog.Builder(MyLogInActivity.this);
                                alert.setTitle("登录失败");
                                alert.setMessage("您好，请前往登录页完成第一次登录验证");
                                alert.setPositiveButton("返回", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        ActivityUtil.setPreference(MyLogInActivity.this, "USERCODE",
                                                "");
                                        ActivityUtil.setPreference(MyLogInActivity.this, "PASSWORD",
                                                "");
                                        isOtherApp = false;
                                        Global.launchFromSelf = true;
                                        findViewById(R.id.other_app_load)
                                                .setVisibility(View.GONE);
                                        findViewById(R.id.other_app_background).setVisibility(
                                                View.GONE);
                                        findViewById(R.id.login_page).setVisibility(View.VISIBLE);
                                    }
                                });
                                alert.create().show();
                            }
                        }
                    } else {
                        // No usable response event: a self-launch gets a toast, while an other-app
                        // launch gets a dialog whose button ends the app through exit.
                        tvLogin.setText("登录");
                        if (Global.launchFromSelf) {
                            isOtherApp = false;
                            Toast.makeText(MyLogInActivity.this, R.string.kcool_request_fail,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            isOtherApp = true;
                            autoLogin = false;
                            // 防止输入点睛的用户名错误之后，从点睛回来，自动登录
                            findViewById(R.id.other_app_load).setVisibility(View.INVISIBLE);
                            AlertDialog.Builder alert = new AlertDialog.Builder(MyLogInActivity.this);
                            alert.setTitle("登录失败");
                            alert.setMessage(R.string.kcool_request_fail);
                            alert.setPositiveButton("返回", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    exit();
                                }
                            });
                            alert.create().show();
                        }
                    }
                } else if (msg.what == ReqKCoolEvent.REQ_UPDATE_EVENT && msg.obj != null && msg.obj instanceof RspUpdateEvent) {
                    global.setCookie(null);
                    RspUpdateEvent rspEvent = (RspUpdateEvent) msg.obj;
                    if (rspEvent != null && rspEvent.isValidResult()) {
                        if (rspEvent.getmResponseDate() != null) {
                            ResponseDate mResponseDate = rspEvent.getmResponseDate();
                            String serverVersion = mResponseDate.mAppversion;
                            String downUrl = mResponseDate.mUrl;
                            String ForceToUpdate = mResponseDate.mForceToUpdate;
                            if (!TextUtils.isEmpty(serverVersion) && !TextUtils.isEmpty(downUrl)) {
                                System.out.println("服务器版本信息:"+serverVersion+"\n"+downUrl+"\n"+ForceToUpdate);
                            }
                        }
                    }
                }
            }
        };
    }

    // Compares the installed versionName with serverVersion through isNewUpdate. Confirming an
    // update shows the progress dialog and starts MyUpdateService with the download address;
    // progress then comes back through sendNotify and mReceiver. With no update, an other-app
    // launch goes straight to the main screen, and a self-launch may auto-login.
    protected void checkVersion(final String serverVersion, final String downUrl,
            String ForceToUpdate) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = this.getApplicationContext().getPackageManager()
                .getPackageInfo(getPackageName(), 0);
        System.out.println("检查版本更新。。。。。。"+serverVersion+","+packageInfo.versionName);
        if (isNewUpdate(packageInfo.versionName, serverVersion)) {

            autoLogin = false;
            final AlertDialog.Builder alert = new AlertDialog.Builder(MyLogInActivity.this);
            // A ForceToUpdate of "1" builds a non-cancelable dialog with no cancel button. Any
            // other value, including null, adds a cancel button.
            if (ForceToUpdate != null && ForceToUpdate.equals("1")) {
                alert.setTitle(getResources().getString(R.string.client_latest))
                        .setCancelable(false)
                        .setMessage(getResources().getString(R.string.client_latest_tip1))
                        .setPositiveButton(getResources().getString(R.string.client_latest_upd),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same update_view is attached each time a new
                                        // progress dialog is built from builder_update.
                                        builder_update.setView(update_view);
                                        dialog_update = builder_update.show();
                                        dialog_update.setCanceledOnTouchOutside(false);
                                        Intent intent = new Intent("android.intent.action.RUN");
                                        intent.setClass(MyLogInActivity.this,
                                                MyUpdateService.class);
                                        intent.putExtra("data_tag_update_url",
                                                downUrl);
                                        startService(intent);
                                    }
                                });
                // Only other-app launches get a cancel listener, which goes to the main screen and
                // finishes this one.
                if (isOtherApp) {
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialoginterface) {
                            dialoginterface.dismiss();
                            Intent intent = new Intent(getApplicationContext(),
                                    TwoGenerMainActivity.class);
                            intent.putExtra("isFromLogin", true);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
            else {
                alert
                        .setTitle(getResources().getString(R.string.client_latest))
                        .setMessage(getResources().getString(R.string.client_latest_tip1))
                        .setPositiveButton(getResources().getString(R.string.client_latest_upd),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        builder_update.setView(update_view);
                                        dialog_update = builder_update.show();
                                        dialog_update.setCanceledOnTouchOutside(false);
                                        Intent intent = new Intent("android.intent.action.RUN");
                                        intent.setClass(MyLogInActivity.this,
                                                MyUpdateService.class);
                                        intent.putExtra("data_tag_update_url",
                                                downUrl);
                                        startService(intent);

                                    }
                                }).setNegativeButton(getResources().getString(R.string.sys_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                if (isOtherApp) {
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialoginterface) {
                            dialoginterface.dismiss();
                            Intent intent = new Intent(getApplicationContext(),
                                    TwoGenerMainActivity.class);
                            intent.putExtra("isFromLogin", true);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
            // Outside touches are disabled on the shown dialog, so the dialog's buttons decide
            // what happens next.
            AlertDialog alert_dialog = alert.show();
            alert_dialog.setCanceledOnTouchOutside(false);
        } // 不用更新，直接调用
        else if (isOtherApp) {
            // 防止再次从登录跳转
            autoLogin = false;
            // No update for an other-app launch opens the main screen without the link extras.
            Intent intent = new Intent(getApplicationContext(), TwoGenerMainActivity.class);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
            finish();
        } else {
            // Set just before the test below, so the auto-login depends only on the other
            // conditions in it.
            autoLogin = true;
            if (ActivityUtil.getPreference(this, "is_remember_password", "true").equalsIgnoreCase(
                    "true")) {
                // mUserName and mPassWord come from init's remember-password branch. Auto-login
                // needs both to be non-blank, no logout entry, and a self-launch.
                if (!isFomrLogOut && !mUserName.trim().equals("") && !mPassWord.trim().equals("")
                        && (Global.launchFromSelf) && autoLogin) {
                    tvLogin.setText(R.string.autologining);
                    login();
                }
            }
        }
    }

    // The guard blocks repeat sends only for self-launches, because only those set isLoginClicked.
    // The fields are re-read on every call; whitespace-only input passes, since only "" is
    // rejected.
    private void login() {
        if (!isLoginClicked) {
            if (!ActivityUtil.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            } else {
                mUserName = mAccountEdit.getText().toString();
                mPassWord = mPassWordEdit.getText().toString();

                if ("".equals(mUserName)) {
                    Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
                } else if ("".equals(mPassWord)) {
                    Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin(mUserName, mPassWord);
                }
            }
        }
    }

    /**
     * 登录请求
     * 
     * @param userName
     * @param passWord
     */
    public void doLogin(String userName, String passWord) {

        // When offline, no request is sent. Online, a self-launch shows the spinner and sets the
        // guard, and the result comes back to mHandler from the HttpThread.
        if (!ActivityUtil.isNetworkAvailable(this)) {
            if (xlistview_load_progressbar != null) {
                xlistview_load_progressbar.setVisibility(View.GONE);

            }
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
          
            if (Global.launchFromSelf) {
                if (xlistview_load_progressbar != null) {
                    xlistview_load_progressbar.setVisibility(View.VISIBLE);

                }
                isLoginClicked = true;
            }
            System.out.println("PUSHID:"+JPushInterface.getRegistrationID(this));
            ReqLogInEvent reqEvt = new ReqLogInEvent(userName, passWord);
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, MyLogInActivity.this);
            httpThread.start();

        }
    }

    // Removes the pending focus and scroll runnables and any queued results, so none of them runs
    // after the activity is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return this.gestureDetector_.onTouchEvent(event);
    }

    /*
     * 返回键弹出退出确认
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key code 4 opens the quit dialog and consumes the event. Other keys get the default
        // handling.
        boolean rst = true;
        if (4 == keyCode) {
            ActivityUtil.quitAppDialog(this);
        } else {
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }

    /**
     * 检测本地版本是否低于服务器版本
     * 
     * @param localVersion
     * @param serverVersion
     * @return
     */
    public boolean isNewUpdate(String localVersion, String serverVersion) {

        // Returns true only when both versions are non-empty and
        // MySettingActivity.compareVersion(local, server) is negative. An empty version returns
        // false without comparing.
        boolean isUpdate = false;

        if ("".equals(localVersion) || localVersion == null || "".equals(serverVersion)
                || serverVersion == null) {
            return isUpdate;
        }

        int compareValue = MySettingActivity.compareVersion(localVersion, serverVersion);

        if (compareValue < 0) {
            isUpdate = true;
        }

        return isUpdate;
    }

    public void intercept(View view) {}

    /**
     * 退出应用
     */
    public void exit() {
        try {
            finish();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Global.exit(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Log.e(getClass().getName(), "", e);
        } finally {
            System.exit(0);
        }
    }

    // The first keyboard opening moves focus to the account field. The 100 ms delay lets the
    // resized layout settle before scrolling to the bottom.
    protected void scrollToBottom() {
        if (isFirst) {
            mAccountEdit.setFocusable(true);
            mAccountEdit.setFocusableInTouchMode(true);
            mAccountEdit.requestFocus();
            mPassWordEdit.clearFocus();
            mPassWordEdit.setFocusable(false);
        }
        isFirst = false;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

            }
        }, 100);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


        // Sends a GET with the token as a bearer header. A success passes the body to
        // analysisEmail; a failure is only logged, so no login starts and nothing is shown.
        private void buyLandSinglepoint(String token) {
            if(!TextUtils.isEmpty(token)){
                String url = "https://identity.example/api/User/Me";
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams("UTF-8");
                params.addHeader("Authorization", "Bearer " + token);
                http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.d("LoginTrace", "arg1=" + arg1);
                    }
        
                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        Log.d("LoginTrace", "result=" + json.result);
                        analysisEmail(json.result);
                    }
                });
            }
        
        }
        
        // Logs in only when the JSON has an Email key. Bad JSON is printed and ends the flow.
        private void analysisEmail(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                if(obj.has("Email")){
                    String emial = obj.getString("Email");
                    Log.d("LoginTrace", "emial=" + emial);
                    buyLandLogin(emial);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // The email is encrypted with AesSecret and sent as the user code, with a fixed second
        // argument. isDrift is set after the request starts and is read when the result is
        // handled.
        private void buyLandLogin(String emial) {
            if(!TextUtils.isEmpty(emial)){
                AesSecret aesSecret = new AesSecret();
                String userCode = aesSecret.encrypt(emial);
                Log.d("LoginTrace", "userCode ready");
                doLogin(userCode, "*sso-e.example*");
                isDrift = true;
            }
        }

}
