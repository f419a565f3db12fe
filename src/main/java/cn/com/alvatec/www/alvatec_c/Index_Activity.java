/*
 * Splash screen that plays an opening animation while it decides where the app goes next. onCreate
 * registers a broadcast receiver, sets up global data and starts CoreService. A background pool
 * task then deletes cached images, loads base data and calls startTime. startTime picks a starting
 * action from preferences and the stored account, and may send a network login. A Timer then posts
 * the current action to the Handler. The receiver overwrites action when login-fail, login-success
 * or update broadcasts arrive. The Handler turns each action into the next activity, and the end
 * of the split animation can trigger that navigation early.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.dao.BaseDataDAO;
import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;
import cn.com.alvatec.www.alvatec_c.domain.SaveUserInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.MyUserInfoManager;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.service.CoreService;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：APP首页
 */
public class Index_Activity extends BaseActivity {

    private ImageView iv_top;
    private ImageView iv_bottom;
    private View view_line_top;
    private View view_line_bottom;
    private Timer timer;
    /**
     * Each constant is used both as a value of action and as the Handler message's what field.
     */
    private final int ACTION_FIRST = 0;
    private final int ACTION_ENTER_LOGINACT = 1;
    private final int ACTION_LOGING = 2;
    private final int ACTION_SYNDATA = 3;
    private final int ACTION_LOGIN_FAIL = 4;
    private final int ACTION_LOGIN_SUCC = 5;
    private final int ACTION_DOWN_APP = 6;
    private final int ACTION_LOGIN_TIME_OUT = 7;
    private final int ACTION_FREE_LOGIN = 8;
    /**
     * Shared state: startTime, the Timer thread and the broadcast receiver write it, while the
     * timer, the animation listener and the Handler act on it.
     */
    private int action = ACTION_FIRST;
    /**
     * Counts timer ticks; it only matters while action is ACTION_LOGING, where it limits the retry
     * to one resend.
     */
    private int timeCount;
    private String updateTipStr = "";
    /**
     * Failure code from the "loginFail" extra, passed to loginFailTip when ACTION_LOGIN_FAIL is
     * handled.
     */
    private byte loginFailResult;
    private MSG_MYMSG msg_receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        msg_receive = new MSG_MYMSG();
        regLB(msg_receive);
        // Login state is reset before any login attempt starts.
        GV.isLogin = false;
        INIT.initDbData();
        INIT.InitMyData();
        Intent service = new Intent(this, CoreService.class);
        startService(service);
        MyApplication.getBitmapUtils().clearDiskCache();
        initView();
        // File deletion, database reads and the preference checks run off the main thread. The
        // timer is therefore scheduled only after the images are deleted and the base data is
        // loaded.
        ThreadManager.getInstance().createLongPool().excute(new Runnable() {
            @Override
            public void run() {
                initDbDataAndClearPic();
                startTime();
            }
        });
    }

    private void initView() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final int windowWidth = wm.getDefaultDisplay().getWidth();
        int windowHeight = wm.getDefaultDisplay().getHeight();
        view_line_top = findViewById(R.id.view_line_top);
        view_line_bottom = findViewById(R.id.view_line_bottom);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        // Start-to-end animators of 0 to 0 alpha hide both lines right away. set_view_in then
        // makes them opaque after 300 ms and slides them in from one screen width to the left over
        // 800 ms.
        ObjectAnimator view_alpha_out1 = ObjectAnimator.ofFloat(view_line_bottom, "alpha", 0f, 0f);
        ObjectAnimator view_alpha_out2 = ObjectAnimator.ofFloat(view_line_top, "alpha", 0f, 0f);
        view_alpha_out1.start();
        view_alpha_out2.start();
        ObjectAnimator view_alpha_in1 = ObjectAnimator.ofFloat(view_line_bottom, "alpha", 1f, 1f);
        ObjectAnimator view_alpha_in2 = ObjectAnimator.ofFloat(view_line_top, "alpha", 1f, 1f);
        ObjectAnimator view_play1 = ObjectAnimator.ofFloat(view_line_bottom, "translationX", -windowWidth, 0);
        ObjectAnimator view_play2 = ObjectAnimator.ofFloat(view_line_top, "translationX", -windowWidth, 0);
        AnimatorSet set_view_in = new AnimatorSet();
        set_view_in.playTogether(view_alpha_in1, view_alpha_in2, view_play1, view_play2);
        set_view_in.setDuration(800);
        set_view_in.setStartDelay(300);
        set_view_in.start();
        // After 1100 ms the top image and line move up by half the screen height, and the bottom
        // ones move down, over 900 ms. The split therefore finishes about 2000 ms after start.
        ObjectAnimator line_down1 = ObjectAnimator.ofFloat(iv_top, "translationY", 0, -windowHeight / 2f);
        ObjectAnimator line_down2 = ObjectAnimator.ofFloat(view_line_top, "translationY", 0, -windowHeight / 2f);
        ObjectAnimator line_up1 = ObjectAnimator.ofFloat(iv_bottom, "translationY", 0, windowHeight / 2f);
        ObjectAnimator line_up2 = ObjectAnimator.ofFloat(view_line_bottom, "translationY", 0, windowHeight / 2f);
        AnimatorSet set_line_out = new AnimatorSet();
        set_line_out.playTogether(line_up1, line_down1, line_down2, line_up2);
        set_line_out.setDuration(900);
        set_line_out.setStartDelay(1100);
        set_line_out.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Navigation happens here only if login has already succeeded or a free login was
                // chosen. The timer is cancelled so it can't post again; in every other case the
                // timer ticks drive navigation.
                if (action == ACTION_LOGIN_SUCC || action == ACTION_FREE_LOGIN) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (handler != null) {
                        // Pending timer messages are cleared first, so only this action is
                        // delivered.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(action);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set_line_out.start();
    }

    private void startTime() {
        // firstEnter defaults to true, so a launch with no stored value goes to Second_Activity.
        Boolean firstEnter = SpUtils.getBoolean("firstEnter", true);
        if (firstEnter) {
            action = ACTION_FIRST;
        } else {
            Boolean isAutoLogin = SpUtils.getBoolean("isAutoLogin", false);
            if (isAutoLogin) {
                AlvatecDAO helper = new AlvatecDAO(Utils.getContext());
                // Only the first saved account is used, and its phone and password become
                // GV.MYPHONE and GV.MYPASS.
                List<SaveUserInfo> info = helper.findAllUser();
                String myInfoJson = MyUserInfoManager.readMyInfoFromLocal();
                TRACE.S(2, "存储的用户信息Json:" + myInfoJson);
                if (!TextUtils.isEmpty(myInfoJson)) {
                    Gson gson = new Gson();
                    // The locally saved profile JSON is restored into AM.user_t before it is
                    // compared with the stored account.
                    AM.user_t = gson.fromJson(myInfoJson, USER_T.class);
                }
                if (info != null && info.size() > 0) {
                    SaveUserInfo userInfo = info.get(0);
                    GV.MYPHONE = userInfo.phone;
                    GV.MYPASS = userInfo.password;
                    // If the saved profile belongs to the stored account, local finance data is
                    // read and no network login is sent. Otherwise the profile is dropped and a
                    // login request goes out.
                    if (AM.user_t != null && AM.user_t.phone.equals(GV.MYPHONE)) {
                        TRACE.S(2, "进去再登录");
                        FINANCE.readLocal();
                        action = ACTION_FREE_LOGIN;
                    } else {
                        AM.user_t = null;
                        action = ACTION_LOGING;
                        CommRequest.sendLogin(GV.MYPHONE, GV.MYPASS);
                    }
                } else {
                    action = ACTION_ENTER_LOGINACT;
                }
            } else {
                action = ACTION_ENTER_LOGINACT;
            }
        }
        timer = new Timer();
        // The first tick fires at 2600 ms, then one every 2000 ms. In ACTION_LOGING, tick 1
        // (timeCount 1) resends the login and returns without navigating. Tick 2 at 4600 ms
        // switches to ACTION_LOGIN_TIME_OUT unless a broadcast has changed action by then.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount++;
                if (action == ACTION_LOGING) {
                    if (timeCount <= 1) {
                        CommRequest.sendLogin(GV.MYPHONE, GV.MYPASS);
                        return;
                    } else {
                        action = ACTION_LOGIN_TIME_OUT;
                    }
                }
                // On every tick that gets this far, the current action is posted and any earlier
                // unhandled one is replaced.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(action);
                // The timer is stopped here only for ACTION_DOWN_APP, so the update dialog is
                // posted once. For other actions it is stopped by the animation listener or in
                // onDestroy.
                if (action == ACTION_DOWN_APP) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 2600, 2000);
    }

    /**
     * 初始化db数据和清除图片文件
     */
    private void initDbDataAndClearPic() {
        // These cached image files under GV.APPPATH are deleted if present.
        String[] ad_image = {"er.png", "logo.jpg", "adv1.jpg", "adv2.jpg", "adv3.jpg", "adv4.jpg"};
        for (int i = 0; i < ad_image.length; i++) {
            File f = new File(GV.APPPATH + "/" + ad_image[i]);
            if (f.exists()) {
                f.delete();
            }
        }
        BaseDataDAO dao = new BaseDataDAO(Utils.getContext());
        // Loads the base data from the database through BaseDataDAO.
        dao.readAllDataFromDb();
    }

    @Override
    protected void onDestroy() {
        unregLB(msg_receive);
        // Cancelling the timer and pending messages keeps this screen from starting another
        // activity after it is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes every activity tracked by AppManager, then this one.
        AppManager.getAppManager().finishAllActivity();
        super.onBackPressed();
    }


    public class MSG_MYMSG extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 99 is the default for a missing "loginFail" extra; any other byte means failure, and
            // its code is kept.
            byte loginFailRet = intent.getByteExtra("loginFail", (byte) 99);
            if (loginFailRet != 99) {
                action = ACTION_LOGIN_FAIL;
                loginFailResult = loginFailRet;
            }
            // 100 is the default for a missing "successLogin" extra. Only types 0 to 4 count as
            // success; any other value leaves action unchanged.
            byte type = intent.getByteExtra("successLogin", (byte) 100);
            if (type != 100) {
                if (type == 0
                        || 2 == type
                        || 3 == type
                        || 1 == type
                        || 4 == type) {
                    action = ACTION_LOGIN_SUCC;
                }
            }
            String needUpdateApp = intent.getStringExtra("needUpdateApp");
            // The update check runs last, so if one intent carries several of these extras,
            // ACTION_DOWN_APP wins.
            if (needUpdateApp != null) {
                updateTipStr = needUpdateApp;
                action = ACTION_DOWN_APP;
            }
        }

    }

    /**
     * The Handler is created with the activity on the main thread, so navigation runs on the UI
     * thread. msg.what is the action constant.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_FIRST:
                    goActivity(Second_Activity.class);
                    break;
                case ACTION_ENTER_LOGINACT:
                    goActivity(Login_Activity2.class);
                    break;
                case ACTION_LOGIN_SUCC:
                // Both a confirmed login and a free login are routed through loginSuccess, which
                // checks the user type.
                case ACTION_FREE_LOGIN:
                    loginSuccess();
                    break;
                case ACTION_LOGIN_TIME_OUT:
                    Utils.showToast("登录超时", 3000);
                    goActivity(Login_Activity2.class);
                    break;
                case ACTION_LOGIN_FAIL:
                    // The failure tip is shown from the stored code, then the login screen opens.
                    loginFailTip(loginFailResult);
                    goActivity(Login_Activity2.class);
                    break;
                case ACTION_DOWN_APP:
                    // After the update notice is acknowledged, the login screen opens.
                    showNeedUpdateDialog(updateTipStr, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goActivity(Login_Activity2.class);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };

    private void loginSuccess() {
        // Accepts user types 0 to 4, the same set the receiver treats as a successful login. Any
        // other type is treated as unknown and sent back to the login screen.
        if (AM.user_t.utype == 0
                || 2 == AM.user_t.utype
                || 3 == AM.user_t.utype
                || 1 == AM.user_t.utype
                || 4 == AM.user_t.utype) {
            goActivity(MainActivity.class);
        } else {
            Utils.showToast("未知用户", 3000);
            TRACE.S(1, "未知用户类型");
            goActivity(Login_Activity2.class);
        }
    }

    private void goActivity(Class c) {
        // Every transition from this screen goes through startActYouAnim with the index_in and
        // index_out animations.
        startActYouAnim(c, true, "", "", R.anim.index_in, R.anim.index_out);
    }
}
