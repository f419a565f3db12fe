package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.fragment.BangDanFragment;
import cn.com.alvatec.www.alvatec_c.fragment.CaiWuHomeFragment;
import cn.com.alvatec.www.alvatec_c.fragment.CenterFragment2;
import cn.com.alvatec.www.alvatec_c.fragment.KefuHomeFragment;
import cn.com.alvatec.www.alvatec_c.fragment.KoubeiFragment;
import cn.com.alvatec.www.alvatec_c.fragment.MsgFragment;
import cn.com.alvatec.www.alvatec_c.fragment.PuserHomeFragment;
import cn.com.alvatec.www.alvatec_c.fragment.SuserHomeFragment;
import cn.com.alvatec.www.alvatec_c.fragment.SystemHomeFragment;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

/**
 * 主界面：标题栏 + 底部标签，标签页是碎片。
 * Lives under every other screen after login, so its receiver turns the server notices that no
 * other screen handles into dialog screens.
 */
public class MainActivity extends BaseActivity {

    private LinearLayout ll_title;
    private TextView tv_title, tv_left, tv_right;
    private RadioGroup rg_tab;
    /** Index of the tab on screen; -1 until the first fragment is shown. */
    private int currIndex = -1;
    private long lastBackTime;
    private static final int REQUEST_UPDATE_DATA = 1;
    /** A ProgressBarActivity for the base-data update is open. */
    private boolean isUpdating;
    private MainReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        receiver = new MainReceiver();
        regLB(receiver);

        ll_title = (LinearLayout) findViewById(R.id.ll_mainTitle);
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        rg_tab = (RadioGroup) findViewById(R.id.rg_mainTab);

        // 口碑 has content only for sellers (0) and buyers (1).
        if (AM.user_t.utype != 0 && AM.user_t.utype != 1) {
            findViewById(R.id.rb_mainKoubei).setVisibility(View.GONE);
        }
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ReplaceFragment(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        ReplaceFragment(0);
    }

    /** A login after a forced logout comes back to this one screen (singleTask): its home is made again for whoever logged in. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        findViewById(R.id.rb_mainKoubei).setVisibility(AM.user_t.utype == 0 || AM.user_t.utype == 1 ? View.VISIBLE : View.GONE);
        currIndex = -1;
        ReplaceFragment(0);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setLeft(String text, int visibility, View.OnClickListener listener) {
        tv_left.setText(text);
        tv_left.setVisibility(visibility);
        tv_left.setOnClickListener(listener);
    }

    public void setRight(String text, int visibility, View.OnClickListener listener) {
        tv_right.setText(text);
        tv_right.setVisibility(visibility);
        tv_right.setOnClickListener(listener);
    }

    public void setTitleLayoutVisible(int visibility) {
        ll_title.setVisibility(visibility);
    }

    /**
     * Shows tab index (0 home, 1 私信, 2 口碑, 3 榜单, 4 个人中心) and checks its tab button.
     */
    public void ReplaceFragment(int index) {
        if (index == currIndex) {
            return;
        }
        Fragment fragment = createFragment(index);
        if (fragment == null) {
            return;
        }
        currIndex = index;
        // Checking the button calls back here with the same index, which returns above.
        ((RadioButton) rg_tab.getChildAt(index)).setChecked(true);
        // The seller and buyer homes start with their own banner; the other pages show their
        // title bar themselves.
        if (index == 0 && (AM.user_t.utype == 0 || AM.user_t.utype == 1)) {
            setTitleLayoutVisible(View.GONE);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_mainContent, fragment).commit();
    }

    Fragment createFragment(int index) {
        switch (index) {
            case 0:
                switch (AM.user_t.utype) {
                    case 0:
                        return new SuserHomeFragment();
                    case 1:
                        return new PuserHomeFragment();
                    case 2:
                        return new KefuHomeFragment();
                    case 3:
                        return new SystemHomeFragment();
                    case 4:
                        return new CaiWuHomeFragment();
                    default:
                        return null;
                }
            case 1:
                return new MsgFragment();
            case 2:
                return new KoubeiFragment();
            case 3:
                return new BangDanFragment();
            case 4:
                return new CenterFragment2();
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        // A second back within 2 s closes every screen of the app.
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 2000) {
            AppManager.getAppManager().finishAllActivity();
        } else {
            lastBackTime = now;
            Utils.showToast("再按一次退出程序", 2000);
        }
    }

    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    /**
     * Server notices that open a screen of their own.
     */
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "其他终端登录" and "服务器重启" are the event names DialogActivity expects.
            String otherLogin = intent.getStringExtra("otherLogin");
            if (otherLogin != null) {
                startAnimAct(DialogActivity.class, false, "event", otherLogin);
            }
            String restarSever = intent.getStringExtra("restarSever");
            if (restarSever != null) {
                startAnimAct(DialogActivity.class, false, "event", restarSever);
            }
            String systemMessage = intent.getStringExtra("systemMessage");
            if (systemMessage != null) {
                startAnimAct(DialogActivity.class, false, new String[]{"event", "systemMessage"},
                        new String[]{"系统信息", systemMessage});
            }
            String congratulateMsg = intent.getStringExtra("congratulateMsg");
            if (congratulateMsg != null) {
                startAnimAct(CongratulateActivity.class, false, "congratulateMsg", congratulateMsg);
            }
            // Base data comes in several frames that each announce the start; one spinner covers
            // them all until the last frame sends finishUpdateData.
            if (intent.getBooleanExtra("startUpdateData", false) && !isUpdating) {
                isUpdating = true;
                statAnimActForResult(ProgressBarActivity.class, false, REQUEST_UPDATE_DATA, "tipMsg", "正在同步数据，请稍候...");
            }
            if (intent.getStringExtra("finishUpdateData") != null && isUpdating) {
                isUpdating = false;
                // Both broadcasts can come in one batch, before the spinner has been created and
                // joined AppManager; finishActivity(requestCode) closes it in that case too.
                finishActivity(REQUEST_UPDATE_DATA);
                AppManager.getAppManager().finishActivity(ProgressBarActivity.class);
            }
        }
    }
}
