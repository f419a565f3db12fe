/*
 * Runs a password-change screen that checks the user by an SMS code. sendYZM2 makes a random
 * six-digit code and posts it with the phone number over HTTP on a pool thread. On success it
 * saves the phone, code and send time in preferences and starts a 181-second countdown on the
 * Handler; initData resumes that countdown if the screen reopens within the window. forgotPass
 * checks the inputs against the code held in yzmMap, copies phone and password into GV and hands a
 * built request buffer to RSdata. The outcome arrives through the receiver registered by regLB in
 * onCreate and removed in onDestroy.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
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

public class Chnpass_Activity2 extends BaseActivity implements View.OnClickListener {

    private Button btn_forgot;
    /**
     * Holds the phone-to-code pair of the current countdown. It is emptied when the countdown
     * reaches zero, so a code typed after expiry no longer matches.
     */
    private Map<String, String> yzmMap = new HashMap<String, String>();
    private EditText et_yzm, et_phone, et_newpass, et_cfpass;
    private TextView tv_getyzm, tv_back;
    /**
     * One more than 180 because the first tick decrements before displaying, so the label starts
     * at 180 seconds, the three minutes promised in the success dialog.
     */
    private final int YZM_OUT_TIME = 181;
    private int time = YZM_OUT_TIME;
    private MyBroadcastReceiver receiver;
    private ImageView chn_logo;
    private boolean isCenterEnter;
    private LinearLayout ll_box;

    /* 验证码倒计时，每秒刷新一次 */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (time != 0) {
                time--;
                TRACE.S(2, "" + time);
                tv_getyzm.setText(time + "秒");
                Message message = Message.obtain();
                handler.sendMessageDelayed(message, 1000);
            } else {
                yzmMap.clear();
                // When opened with isCenterEnter the phone came from GV.MYPHONE and must stay
                // locked.
                if (!isCenterEnter) {
                    et_phone.setEnabled(true);
                }
                tv_getyzm.setEnabled(true);
                tv_getyzm.setText("获取验证码");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initData touches views and the handler, so the views and listeners must be set up first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chnpass2);

        receiver = new MyBroadcastReceiver();
        regLB(receiver);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        btn_forgot = (Button) findViewById(R.id.btn_chnpass);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        tv_getyzm = (TextView) findViewById(R.id.tv_getyzm);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_newpass = (EditText) findViewById(R.id.et_newpass);
        et_cfpass = (EditText) findViewById(R.id.et_cfpass);
        chn_logo = (ImageView) findViewById(R.id.chnpass_logo);
        tv_back = (TextView) findViewById(R.id.tv_back);

        RelativeLayout h = (RelativeLayout) findViewById(R.id.h);
        h.setVisibility(View.GONE);
        ll_box = (LinearLayout) findViewById(R.id.ll_box);
    }

    private void initListener() {
        tv_getyzm.setOnClickListener(this);
        btn_forgot.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        et_yzm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Compares the untrimmed code text with the code stored for the trimmed phone. On
                // a match it stops the countdown and locks the code field. tv_getyzm stays enabled
                // but not clickable, so no new code can be requested. The null check covers a
                // handler cleared in onDestroy.
                String inputYzm = s.toString();
                String inputPhone = et_phone.getText().toString().trim();
                String trueYzm = yzmMap.get(inputPhone);
                if (trueYzm != null) {
                    if (trueYzm.equals(inputYzm)) {
                        if (null != handler) {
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keyboard visibility changes drive the logo and form animation below.
        AndroidBug5497Workaround.assistActivity(this, new AndroidBug5497Workaround.KeyboardChange() {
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

    private boolean KeyBoardStateIsShow = false;

    /**
     * The KeyBoardStateIsShow guard keeps repeated callbacks with the same state from replaying
     * the animation. On show, the logo scales from 1 to 0 and ll_box rises 120 dp over 500 ms; on
     * hide, the same moves run in reverse.
     */
    private void startImgAnim(boolean isShow) {
        if (isShow != KeyBoardStateIsShow) {
            KeyBoardStateIsShow = isShow;
            ObjectAnimator ox, oy, ot;
            if (isShow) { //键盘弹出
                ox = ObjectAnimator.ofFloat(chn_logo, "scaleX",
                        1f, 0f);
                oy = ObjectAnimator.ofFloat(chn_logo, "scaleY",
                        1f, 0f);
                ot = ObjectAnimator.ofFloat(
                        ll_box, "translationY",
                        0f, -Utils.dip2px(120));
            } else {
                ox = ObjectAnimator.ofFloat(chn_logo, "scaleX",
                        0f, 1f);
                oy = ObjectAnimator.ofFloat(chn_logo, "scaleY",
                        0f, 1f);
                ot = ObjectAnimator.ofFloat(
                        ll_box, "translationY",
                        -Utils.dip2px(120), 0f);
            }
            AnimatorSet set = new AnimatorSet();
            set.setDuration(500);
            set.playTogether(ox, oy, ot);
            set.start();
        }
    }

    /**
     * Preference keys that let a running countdown survive leaving the screen; all three are
     * written together on a successful send and blanked together.
     */
    private final String SP_YZM_PHONE = "chnYzmPhone";
    private final String SP_YZM = "chnYzm";
    private final String SP_YZM_START_TIME = "chnYzmStartTime";

    private void initData() {
        /* 第一次进入应用判断输压存储的进行倒计时 start */
        isCenterEnter = getIntent().getBooleanExtra("isCenterEnter", false);
        if (isCenterEnter) {
            et_phone.setText(GV.MYPHONE);
            et_phone.setEnabled(false);
        }
        // Resume example: a start time saved 60,000 ms ago gives yzmDTime 60 and onlyTime 121, so
        // the label continues from 120. After 181 s or more, onlyTime is zero or less and the
        // stored keys are blanked. The division truncates to whole seconds.
        String yzmStartTime = SpUtils.getString(SP_YZM_START_TIME, "");
        if (!TextUtils.isEmpty(yzmStartTime)) {
            long yzmStart = Long.parseLong(yzmStartTime);
            long yzmEnd = System.currentTimeMillis();
            int yzmDTime = (int) ((yzmEnd - yzmStart) / 1000);
            int onlyTime = YZM_OUT_TIME - yzmDTime;
            if (onlyTime > 0) {
                this.time = onlyTime;
                String yzmPhone = SpUtils.getString(SP_YZM_PHONE, "");
                String yzm = SpUtils.getString(SP_YZM, "");
                // With isCenterEnter, a stored code for a different phone is not restored. The
                // method returns with time set but no countdown running, and no code in yzmMap.
                if (isCenterEnter) {
                    String centerInputPhone = et_phone.getText().toString().toString();
                    if (!yzmPhone.equals(centerInputPhone)) {
                        return;
                    }
                }
                // Restores the pending code and locks phone and button exactly as after a fresh
                // send, then restarts the tick chain.
                yzmMap.put(yzmPhone, yzm);
                et_phone.setText(yzmPhone);
                tv_getyzm.setEnabled(false);
                et_phone.setEnabled(false);
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(0);
            } else {
                SpUtils.setString(SP_YZM_START_TIME, "");
                SpUtils.setString(SP_YZM, "");
                SpUtils.setString(SP_YZM_PHONE, "");
            }
        }
        /* 第一次进入应用判断输压存储的进行倒计时 end */
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finisAnimAct();
                break;
            case R.id.tv_getyzm:
            /*
             *获取验证码
			 */
                sendYZM2();
                break;
            case R.id.btn_chnpass:
                // The keyboard is hidden before validation so result dialogs are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_cfpass.getWindowToken(), 0); //强制隐藏键盘
                forgotPass();
                break;
            default:
        }
    }

    /*
     * 点击获取验证码
     * 发送验证码
     */
    private void sendYZM2() {
        // The countdown and the stored code are reset before the phone is validated, so even a
        // rejected phone number discards any earlier code.
        time = YZM_OUT_TIME;
        if (null != yzmMap) {
            yzmMap.clear();
        } else {
            yzmMap = new HashMap<String, String>();
        }
        final String phone = et_phone.getText().toString().trim();
        // Only the length is checked; any 11-character text passes.
        if (11 != phone.length()) {
            showSimpeDialog("提示", "请输入正确的手机号码");
            return;
        }
        // The phone field and the button are locked during the request to prevent a second send.
        // Every failure path below unlocks them again.
        et_phone.setEnabled(false);
        final String yzm = NumberUtils.getRandom6();
        TRACE.S(2, "验证码已生成");
        yzmMap.put(phone, yzm);
        tv_getyzm.setEnabled(false);
        // The network call must run off the main thread. All view changes go back through
        // runOnUiThread.
        ThreadManager.getInstance().createLongPool().excute(new Runnable() {
            @Override
            public void run() {
                String urlStr = "http://www.xinxinke.com/api/send";
                URL url;
                HttpURLConnection conn = null;
                try {
                    url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    // Three-second connect and read limits; a timeout throws into the catch below
                    // and is reported like a network failure.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // The body comes from Utils.getRegChnParam with the phone, the generated code
                    // and a fixed third argument.
                    dos.writeBytes(Utils.getRegChnParam(phone, yzm, "111111"));
                    dos.flush();
                    dos.close();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        // Only the first response line is read. A send counts as successful only
                        // if that line contains "25010".
                        final String line = br.readLine();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (line.contains("25010")) {
                                    // Persisting phone, code and send time is what lets initData
                                    // resume the countdown after the screen is reopened.
                                    SpUtils.setString(SP_YZM_PHONE, phone);
                                    SpUtils.setString(SP_YZM, yzm);
                                    SpUtils.setString(SP_YZM_START_TIME, "" + System.currentTimeMillis());
                                    showSimpeDialog("提示", "验证码发送成功,请在3分钟内完成验证");
                                    tv_getyzm.setEnabled(false);
                                    // The handler may already be null if the activity was
                                    // destroyed while the request ran.
                                    if (null != handler) {
                                        handler.removeCallbacksAndMessages(null);
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    // The phone field is unlocked again only outside
                                    // isCenterEnter, where the user may correct the number.
                                    showSimpeDialog("提示", "验证码发送失败，请检查手机号是否有误");
                                    tv_getyzm.setEnabled(true);
                                    if (!isCenterEnter) {
                                        et_phone.setEnabled(true);
                                    }
                                }
                            }
                        });
                        br.close();
                    } else {
                        // A non-200 status and an exception get the same handling: controls
                        // unlocked and a network toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCenterEnter) {
                                    et_phone.setEnabled(true);
                                }
                                tv_getyzm.setEnabled(true);
                                Utils.showToast("您的网络不顺畅......", 3000);
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCenterEnter) {
                                et_phone.setEnabled(true);
                            }
                            tv_getyzm.setEnabled(true);
                            Utils.showToast("您的网络不顺畅......", 3000);
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, releasing the connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages ends the self-posting countdown chain. Nulling the handler
        // makes the null checks in the background callbacks skip any work.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Matches regLB in onCreate so the receiver does not outlive the activity.
        unregLB(receiver);
        super.onDestroy();
    }

    private void forgotPass() {

        String phone = et_phone.getText().toString().trim();
        String inputYzm = et_yzm.getText().toString().trim();
        String pass1 = et_newpass.getText().toString().trim();
        String pass2 = et_cfpass.getText().toString().trim();
        // Both passwords must be 6 characters, and pass1 must also be 6 bytes in the default
        // encoding. This rejects multi-byte characters: a six-character password containing one
        // Chinese character encodes to more than 6 bytes in UTF-8. The phone must be 11 characters
        // and the code 6.
        if (11 != phone.length() || 6 != pass1.length() || 6 != pass1.getBytes().length || 6 != pass2.length() || inputYzm.length() != 6) {
            showSimpeDialog("提示", "您的输入有误，请正确输入手机号码和6位数字密码和6位验证码");
            return;
        }
        if (!pass1.equals(pass2)) {
            showSimpeDialog("提示", "您的输入有误，两次输入的密码不一致");
            return;
        }
        // An expired countdown leaves yzmMap empty, so the user is told to request a code rather
        // than that it is wrong.
        String sendYzm = yzmMap.get(phone);
        if (sendYzm == null || sendYzm.equals("")) {
            showSimpeDialog("提示", "请获取验证码");
        } else if (!sendYzm.equals(inputYzm)) {
            showSimpeDialog("提示", "验证码错误，请重新输入");
        } else if (sendYzm.equals(inputYzm)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_cfpass.getWindowToken(), 0); //强制隐藏键盘
            // The GV fields are set before sending because the receiver later reads GV.MYPHONE and
            // GV.MYPASS to rewrite the local user row.
            GV.MYPHONE = phone;
            GV.MYPASS = pass1;
            MSG_H h = new MSG_H();
            h.ev = 5004;
            h.id = GV.MYPHONE;
            h.len = 6;
            // The buffer is sized for the header plus the 6 password bytes. RS.write_msghead fills
            // the header, and the password is copied from the marked position. Setting the
            // position to mark + 6 leaves it just past the 6-byte field before the buffer goes to
            // RSdata.
            ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
            req.clear();
            RS.write_msghead(req, h);
            byte[] by = GV.MYPASS.getBytes();
            int mark = req.position();
            req.put(by, 0, by.length);
            req.position(mark + 6);
            new RSdata(req).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same closing animation as the back label before the default back handling.
        finisAnimAct();
        super.onBackPressed();
    }

    /**
     * Reports the outcome of the request sent by forgotPass, read from the "chnpass" extra; a null
     * extra is ignored. Any text other than the success message is shown as a toast. On success,
     * the stored code keys are blanked so no countdown resumes. With isCenterEnter, the local user
     * row is deleted and reinserted with the new password and the current time. Then the screen
     * closes.
     */
    protected class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String chnpass = intent.getStringExtra("chnpass");
            if (chnpass != null && !chnpass.equals("修改密码成功")) {
                Utils.showToast(chnpass, 3000);
            } else if (chnpass != null) {
                SpUtils.setString(SP_YZM_START_TIME, "");
                SpUtils.setString(SP_YZM, "");
                SpUtils.setString(SP_YZM_PHONE, "");
                if (isCenterEnter) {
                    AlvatecDAO dao = new AlvatecDAO(Chnpass_Activity2.this);
                    dao.deleteUser(GV.MYPHONE);
                    dao.insertUser(GV.MYPHONE,
                            GV.MYPASS, "" + System.currentTimeMillis());
                }
                Utils.showToast("修改密码成功，请牢记您的密码", 3000);
                finisAnimAct();
            }
        }

    }

}
