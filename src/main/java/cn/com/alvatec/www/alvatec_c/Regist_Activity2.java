/*
 * Registration screen that checks a phone number with a six-digit code and then sends a binary
 * registration request. Tapping the code label runs sendYZM2, which stores the code in yzmMap and
 * posts it over HTTP on a pool thread. On a success reply it saves phone, code and start time
 * through SpUtils and starts the handler's one-second countdown, which initData resumes when the
 * activity is created again. The register button runs registerUser, which validates the inputs and
 * shows an identity dialog and then a terms dialog before sendUserRegData builds the request.
 * Replies arrive through MyBroadcastReceiver, registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.AndroidBug5497Workaround;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Regist_Activity2 extends BaseActivity implements View.OnClickListener {
    private WebView wv;
    private EditText et_phone, et_pass, et_yzm;
    private TextView tv_getyzm;
    private Button btn_newreg;
    private MyBroadcastReceiver receiver;
    /**
     * Maps the phone a code was sent to onto that code. It holds at most one entry, because
     * sendYZM2 clears it before each put and the countdown clears it on expiry, so a code typed
     * after changing the phone finds no entry.
     */
    private Map<String, String> yzmMap = new HashMap<>();
    /**
     * The handler decrements before it displays, so starting at 181 the first label is "180秒" and
     * the last "0秒". The reset then comes about 181 s after the first message.
     */
    private final int YZM_OUT_TIME = 181;
    private int time = YZM_OUT_TIME;
    private ImageView reg_logo;
    private LinearLayout ll_box;
    private TextView tv_back;

    /**
     * Each message decrements time, updates the label and posts itself again one second later. At
     * zero it drops the stored code and re-enables the phone field and the code label. Callers run
     * removeCallbacksAndMessages(null) before every restart so that two chains never run at once
     * and halve the tick.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (time != 0) {
                time--;
                tv_getyzm.setFocusable(false);
                tv_getyzm.setText(time + "秒");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Clearing the map here means a code typed after the countdown ends no longer
                // matches in the text watcher or in registerUser.
                yzmMap.clear();
                et_phone.setEnabled(true);
                tv_getyzm.setEnabled(true);
                tv_getyzm.setText("获取验证码");
            }
        }

        ;
    };
    /**
     * These preference keys are also written as literal strings in MyBroadcastReceiver, so both
     * places must keep the same values.
     */
    private final String SP_YZM_PHONE = "yzmPhone";
    private final String SP_YZM = "yzm";
    private final String SP_YZM_START_TIME = "yzmStartTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView, so the layout is first drawn fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_regist2);
        receiver = new MyBroadcastReceiver();
        regLB(receiver);
        // initData must run after initView, because it writes to et_phone and tv_getyzm when it
        // resumes a countdown.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        reg_logo = (ImageView) findViewById(R.id.reg_logo);
        btn_newreg = (Button) findViewById(R.id.btn_newreg);
        et_phone = (EditText) findViewById(R.id.reg_newphone);
        et_pass = (EditText) findViewById(R.id.reg_newpass);
        tv_getyzm = (TextView) findViewById(R.id.tv_getyzm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        ll_box = (LinearLayout) findViewById(R.id.ll_box);

        tv_back = (TextView) findViewById(R.id.tv_back);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.h);
        rl.setVisibility(View.GONE);
    }

    private void initListener() {
        btn_newreg.setOnClickListener(this);
        tv_getyzm.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // Every edit of the code field is compared with the code stored for the phone currently
        // typed. On a match the countdown stops and the code field locks. The label stays enabled
        // but not clickable, so no new code can be requested.
        et_yzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is compared untrimmed here, while registerUser trims it. A code
                // with a trailing space therefore does not auto-confirm here, but it can still
                // pass registerUser.
                String inputYzm = s.toString();
                String inputPhone = et_phone.getText().toString().trim();
                String trueYzm = yzmMap.get(inputPhone);
                if (trueYzm != null) {
                    if (trueYzm.equals(inputYzm)) {
                        // handler is null once onDestroy has run, and this check keeps late edits
                        // from touching it.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            tv_getyzm.setText("验证码正确");
                            tv_getyzm.setEnabled(true);
                            tv_getyzm.setClickable(false);
                            et_yzm.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard show and hide callbacks drive startImgAnim, which moves the form up so it
        // stays visible above the keyboard.
        AndroidBug5497Workaround.assistActivity(this,
                new AndroidBug5497Workaround.KeyboardChange() {
                    @Override
                    public void keyboardHide() {
                        startImgAnim(false);
                    }

                    @Override
                    public void keyboardShow() {
                        startImgAnim(true);
                    }
                });
    }

    /**
     * Holds the last animated keyboard state, so repeated show or hide callbacks do not replay the
     * same animation.
     */
    private boolean KeyBoardStateIsShow = false;

    /**
     * 开始执行动画
     *
     * @param isShow
     */
    private void startImgAnim(boolean isShow) {
        if (isShow == KeyBoardStateIsShow) {
            return;
        }
        KeyBoardStateIsShow = isShow;
        // On show, the logo scales from 1 to 0 while the logo and ll_box both slide up by 130 dp
        // converted to pixels. On hide the same four animations run in reverse. All four play
        // together over 500 ms.
        ObjectAnimator ox, oy, ot3, ot;
        if (isShow) {
            ox = ObjectAnimator.ofFloat(reg_logo, "scaleX", 1, 0f);
            oy = ObjectAnimator.ofFloat(reg_logo, "scaleY", 1, 0f);
            ot3 = ObjectAnimator.ofFloat(reg_logo, "translationY", 0,
                    -Utils.dip2px(130));
            ot = ObjectAnimator.ofFloat(ll_box, "translationY", 0,
                    -Utils.dip2px(130));
        } else {
            ox = ObjectAnimator.ofFloat(reg_logo, "scaleX", 0f, 1);
            oy = ObjectAnimator.ofFloat(reg_logo, "scaleY", 0f, 1);
            ot3 = ObjectAnimator.ofFloat(reg_logo, "translationY",
                    -Utils.dip2px(130), 0);
            ot = ObjectAnimator.ofFloat(ll_box, "translationY",
                    -Utils.dip2px(130), 0);
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(ox, oy, ot, ot3);
        set.start();
    }

    /**
     * Resumes a countdown left from an earlier visit. For example, a start time saved 100 s ago
     * gives yzmDTime 100 and onlyTime 81, so the countdown restarts with "80秒" and the saved phone
     * and code become valid again. After 181 s or more, onlyTime is 0 or less and the three keys
     * are emptied instead. The division truncates, so leftover milliseconds are dropped.
     */
    private void initData() {
        String yzmStart = SpUtils.getString(SP_YZM_START_TIME, "");
        if (!TextUtils.isEmpty(yzmStart)) {
            // The stored value is either empty, which the check above skips, or the
            // currentTimeMillis() string written after a successful send.
            long yzmStartTime = Long.parseLong(yzmStart);
            long yzmEndTime = System.currentTimeMillis();
            int yzmDTime = (int) ((yzmEndTime - yzmStartTime) / 1000);
            int onlyTime = YZM_OUT_TIME - yzmDTime;
            if (onlyTime > 0) {
                this.time = onlyTime;
                String yzmPhone = SpUtils.getString(SP_YZM_PHONE, "");
                String yzm = SpUtils.getString(SP_YZM, "");
                this.yzmMap.put(yzmPhone, yzm);
                this.et_phone.setText(yzmPhone);
                this.tv_getyzm.setEnabled(false);
                this.et_phone.setEnabled(false);
                // Any queued tick is removed first, so the resumed chain is the only one running.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(0);
            } else {
                SpUtils.setString(SP_YZM_START_TIME, "");
                SpUtils.setString(SP_YZM, "");
                SpUtils.setString(SP_YZM_PHONE, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finisAnimAct();
                break;
            case R.id.tv_getyzm:
                sendYZM2();
                break;
            case R.id.btn_newreg:
                registerUser();
                break;
            default:
                break;
        }
    }

    private void sendYZM2() {
        // The time is reset and the map cleared before the phone is checked, so a tap with a
        // malformed number also discards a code sent earlier.
        this.time = YZM_OUT_TIME;
        if (this.yzmMap != null) {
            this.yzmMap.clear();
        } else {
            this.yzmMap = new HashMap<>();
        }
        final String phone = et_phone.getText().toString().trim();
        // Only the length is checked here, so any 11 characters pass on to the request.
        if (phone.length() != 11) {
            showSimpeDialog("提示", "请正确输入手机号");
        } else {
            // The phone field and the code label are disabled while the request is in flight.
            // Every failure branch below enables both again.
            et_phone.setEnabled(false);
            final String yzm = NumberUtils.getRandom6();
            TRACE.S(2, "验证码已生成");
            this.yzmMap.put(phone, yzm);
            tv_getyzm.setEnabled(false);
            // Network work runs on a pool thread. Each view change is posted back with
            // runOnUiThread, because views may only be touched on the main thread.
            ThreadManager.getInstance().createLongPool().excute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(
                                "http://www.xinxinke.com/api/send");
                        conn = (HttpURLConnection) url.openConnection();
                        // Connect and read each time out after 3 s. A timeout throws and falls
                        // into the catch block, which enables the controls again.
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(3000);
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        conn.setUseCaches(false);
                        conn.connect();
                        DataOutputStream dos = new DataOutputStream(
                                conn.getOutputStream());
                        // The request body comes from Utils.getRegChnParam with the phone, the
                        // code and "000000", and it is written as raw bytes.
                        String p2 = Utils.getRegChnParam(phone, yzm,
                                "000000");
                        dos.writeBytes(p2);
                        dos.flush();
                        dos.close();
                        int resCode = conn.getResponseCode();
                        // Only an HTTP 200 reply is read, and only its first line is used.
                        if (resCode == 200) {
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(
                                            conn.getInputStream(),
                                            "UTF-8"));
                            final String line = br.readLine();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A send counts as successful when that first line contains
                                    // "25010". The phone, code and send time are then saved so
                                    // that initData can resume the countdown after a restart.
                                    if (line != null && line.contains("25010")) {
                                        SpUtils.setString(
                                                SP_YZM_PHONE,
                                                phone);
                                        SpUtils.setString(
                                                SP_YZM,
                                                yzm);
                                        SpUtils.setString(
                                                SP_YZM_START_TIME,
                                                System.currentTimeMillis()
                                                        + "");
                                        tv_getyzm
                                                .setEnabled(false);

                                        // Between the request and this reply the activity may have
                                        // been destroyed, which nulls handler.
                                        if (handler != null) {
                                            handler.removeCallbacksAndMessages(null);
                                            handler.sendEmptyMessage(0);
                                        }

                                        showSimpeDialog(
                                                "提示",
                                                "验证码发送成功,请在3分钟内完成验证");
                                    } else {
                                        showSimpeDialog(
                                                "提示",
                                                "验证码发送失败，请检查手机号是否有误");
                                        et_phone.setEnabled(true);
                                        tv_getyzm.setEnabled(true);
                                    }
                                }
                            });

                            // The reader is closed after the UI runnable is posted, which is fine
                            // because line was already read into a final local. The return still
                            // runs the finally block.
                            br.close();
                            return;
                        } else {
                            // A non-200 status gets the same recovery as an exception: both
                            // controls are enabled again and a network toast is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_getyzm.setEnabled(true);
                                    et_phone.setEnabled(true);
                                    Utils.showToast("您的网络不顺畅......",
                                            3000);
                                }
                            });
                        }

                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_getyzm.setEnabled(true);
                                et_phone.setEnabled(true);
                                Utils.showToast("您的网络不顺畅......",
                                        3000);
                            }
                        });

                        e.printStackTrace();
                    } finally {
                        // Disconnecting in finally covers every path, including the early return
                        // after a 200 reply.
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            });
        }

    }

    /**
     * The checks run in order: 11-character phone, password of exactly 6 characters and 6 bytes,
     * 6-character code, a chosen identity, then the code matching the one sent. The byte check
     * rejects a password such as "密码1234", which is 6 characters but more than 6 bytes in a
     * multibyte charset.
     */
    private void registerUser() {
        String phone = et_phone.getText().toString().trim();
        String password = et_pass.getText().toString().trim();
        // GV.MYPHONE and GV.MYPASS are assigned before validation, so they hold the latest input
        // even when a check below fails.
        GV.MYPHONE = phone;//要注册的手机号码
        GV.MYPASS = password;//要注册的密码
        if (11 != GV.MYPHONE.length()) {
            this.showSimpeDialog(Utils.getResString(R.string.dg_err_use_title), Utils.getResString(R.string.dg_err_use_content));
            return;
        }
        if (6 != GV.MYPASS.length() || 6 != GV.MYPASS.getBytes().length) {
            this.showSimpeDialog(Utils.getResString(R.string.dg_err_pass_title), Utils.getResString(R.string.dg_err_pass_content));
            return;
        }
        // This length check uses the untrimmed text, while the comparison below uses the trimmed
        // text.
        if (6 != et_yzm.getText().toString().length()) {
            this.showSimpeDialog(Utils.getResString(R.string.dg_err_pass_title), "验证码格式错误");
            return;
        }
        String typeStr = "";
        RadioButton rs = (RadioButton) findViewById(R.id.iamsuser);
        RadioButton rp = (RadioButton) findViewById(R.id.iampuser);
        // GV.UTYPE is later written as the type byte in sendUserRegData, and typeStr only feeds
        // the confirmation message.
        if (rs.isChecked()) {//如果是4s用户
            GV.UTYPE = 0;
            typeStr = "4S有车源";
        } else if (rp.isChecked()) {//如果是找车用户
            GV.UTYPE = 1;
            typeStr = "二级找车源";
        } else {//如果没有选择
            this.showSimpeDialog(Utils.getResString(R.string.dg_err_type_title), Utils.getResString(R.string.dg_err_type_content));
            return;
        }

        String inputYzm = et_yzm.getText().toString().trim();
        String sendYzm = yzmMap.get(phone);
        // A missing entry means no code was sent for this exact phone, or the countdown has
        // expired and cleared it.
        if (sendYzm == null || sendYzm.equals("")) {
            showSimpeDialog("提示", "请获取验证码");
            return;
        }
        if (!sendYzm.equals(inputYzm)) {
            showSimpeDialog("提示", "验证码错误，请重新输入");
            return;
        }
        CustomDialog.Builder builder;
        // Registration needs two confirmations. This dialog warns that the identity type is fixed,
        // and its positive button opens the terms dialog.
        builder = new CustomDialog.Builder(Regist_Activity2.this)
                .setTitle("提示").setMessage("您当前选择的身份类型是 '" + typeStr + "' ,注册后无法修改身份类型")
                .setNegBtn("考虑一下", null).setPosBtn("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LinearLayout proView = (LinearLayout) getLayoutInflater()
                                .inflate(R.layout.comm_dia_webview, null);
                        // The WebView is kept in a field so that MyBroadcastReceiver can load the
                        // terms page into it when the picture broadcast arrives.
                        wv = (WebView) proView.findViewById(R.id.wv);
                        TextView tv_title = (TextView) proView.findViewById(R.id.tv_title);
                        tv_title.setText("用户协议");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Regist_Activity2.this);
                        builder.setView(proView);
                        builder.setNegativeButton("不同意", null);
                        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Agreeing runs INIT.InitMyData before sendUserRegData, which
                                // reads INIT.dbDataIsEmpty() for its last byte.
                                INIT.InitMyData();
                                sendUserRegData();
                            }
                        });
                        builder.show();
                        String pic_pro = "pro.html";
                        // The terms page is requested after the dialog is shown. The receiver
                        // loads it into wv once a broadcast with picture "pro.html" arrives.
                        HandlerEvent.getpicturereq(pic_pro);
                    }
                });
        TipManager.showCustomDialog(builder, false);
    }

    @Override
    protected void onDestroy() {
        // Clearing and nulling the handler stops queued ticks from touching views after destroy.
        // The null checks in the text watcher and the HTTP callback rely on this.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unregLB(receiver);
        super.onDestroy();
    }

    //注册请求5001
    private void sendUserRegData() {
        // The body after the header is 18 bytes: 1 type byte, 6 password bytes, 10 version bytes
        // and 1 flag byte. That matches h.len, and the buffer also reserves GV.HEADLEN for the
        // header.
        MSG_H h = new MSG_H();
        h.ev = 5001;
        h.id = GV.MYPHONE;
        h.len = 16 + 2;
        //注册名称使用手机号
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        // On a freshly allocated buffer, clear() leaves position 0 and limit at capacity, so
        // writing starts at the front.
        req.clear();
        //1.socket消息头
        RS.write_msghead(req, h);
        //2.注册类型
        req.put(GV.UTYPE);
        //3.用户密码
        byte[] by = GV.MYPASS.getBytes();
        // The password is written and the position then jumps to exactly 6 bytes past its start,
        // so the next field always begins at a fixed offset. registerUser guarantees exactly 6
        // bytes here.
        int pos = req.position();
        req.put(by, 0, by.length);
        req.position(pos + 6);
        //4.当前版本
        by = "2016120118".getBytes();
        // The version field is fixed at 10 bytes, which is the length of this string.
        pos = req.position();
        req.put(by, 0, by.length);
        req.position(pos + 10);
        //5.是否需要初始化数据
        if (INIT.dbDataIsEmpty()) {
            // The last byte is 99 when INIT.dbDataIsEmpty() reports an empty database, and 0
            // otherwise.
            req.put((byte) 99);
        } else {
            req.put((byte) 0);
        }
        //6.发送请求
        new RSdata(req).start();
    }

    @Override
    public void onBackPressed() {
        // finisAnimAct runs before the default back handling.
        finisAnimAct();
        super.onBackPressed();
    }

    /*----------------------------------广播接收器-----------------------------------*/
    protected class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * One intent may carry several extras, and each is checked on its own: picture, regFail,
         * successReg and needUpdateApp.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String picName = intent.getStringExtra("picture");
            // Only "pro.html" is loaded, from the app directory in GV.APPPATH, and only once the
            // terms dialog has created wv.
            if (picName != null && !picName.equals("") && picName.equals("pro.html")) {
                if (wv != null)
                    wv.loadUrl("file://" + GV.APPPATH + "/" + picName);
            }
            boolean regFail = intent.getBooleanExtra("regFail", false);
            if (regFail) {
                // Clearing the saved code keys stops initData from resuming a countdown on the
                // next launch.
                SpUtils.setString("yzmPhone", "");
                SpUtils.setString("yzm", "");
                SpUtils.setString("yzmStartTime", "");
                Utils.showToast("注册失败，该用户已被注册", 3000);
            }
            // The value 100 marks that successReg is absent, so any other value is treated as a
            // registration result.
            final byte usertype = intent.getByteExtra("successReg", (byte) 100);
            if (usertype != 100) {//表示注册成功
                if (0 == usertype
                        || 1 == usertype) {//如果是4S或二级找车源用户
                    GV.isLogin = true;
                    SpUtils.setString("yzmPhone", "");
                    SpUtils.setString("yzm", "");
                    SpUtils.setString("yzmStartTime", "");
                    // The local user row for this phone is deleted and written again, so at most
                    // one row per phone remains with the new password and time.
                    AlvatecDAO dao = new AlvatecDAO(Regist_Activity2.this);
                    dao.deleteUser(GV.MYPHONE);
                    dao.insertUser(GV.MYPHONE, GV.MYPASS,
                            System.currentTimeMillis() + "");
                    Utils.showToast("注册成功", 3000);
                    // MainActivity is opened and Login_Activity2 is finished, so back navigation
                    // does not return to the login screen.
                    startActYouAnim(MainActivity.class, true, "", "", R.anim.index_in, R.anim.index_out);
                    AppManager.getAppManager().finishActivity(
                            Login_Activity2.class);
                } else {
                    TRACE.S(1, "未知用户类型" + usertype);
                    // An unknown type returns early, which also skips the update check below.
                    return;
                }
            }
            //是否需要更新应用
            String updateTip = intent.getStringExtra("needUpdateApp");
            // When an update tip arrives, the register button is enabled again and its label reset
            // before the update dialog is shown.
            if (updateTip != null) {
                btn_newreg.setEnabled(true);
                btn_newreg.setText("注 册");
                showNeedUpdateDialog(updateTip, null);
            }
        }
    }
}
