/*
 * Runs a one-time lottery draw screen. Tapping the start text hides it and plays a frame
 * animation, and a pool thread waits 2500 ms before sending a header-only request with event 5518.
 * A broadcast with a nonzero GOODLUCK short stops the animation, shows the outcome and leaves the
 * start text disabled. Codes 1 to 4 show fixed messages; any other value is added to
 * AM.mywallet.selfm as a cash amount.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.nio.ByteBuffer;

public class ChoujiangActivity extends BaseActivity {
    private TextView tv_kai;
    private ImageView iv_chouing;
    private TextView tv_result;
    private TextView tv_back;

    private AnimationDrawable ad;

    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choujiang);

        receiver = new MyBroadcastReceiver();
        regLB(receiver);

        tv_kai = (TextView) findViewById(R.id.tv_kai);
        iv_chouing = (ImageView) findViewById(R.id.iv_chouing);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_result = (TextView) findViewById(R.id.tv_result);

        // The background is set from the animation resource first so that getBackground returns it
        // and the cast to AnimationDrawable holds.
        iv_chouing.setBackgroundResource(R.drawable.anim_choujiang);
        ad = (AnimationDrawable) iv_chouing.getBackground();

        tv_kai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_kai.setVisibility(View.GONE);
                iv_chouing.setVisibility(View.VISIBLE);
                ad.start();
                // The sleep runs on a pool thread rather than the UI thread, so the animation
                // plays for at least 2.5 s before the request goes out.
                ThreadManager.getInstance().createLongPool().excute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2500);
                        sendgoodluckmsg();
                    }
                });
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisActYouAnim(R.anim.chou_finish_top_in, R.anim.chou_finish_top_out);
            }
        });

    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0 and is ignored, so broadcasts meant for other screens
            // don't change this one.
            short goodLuck = intent.getShortExtra("GOODLUCK", (short) 0);
            if (goodLuck != 0) {
                showCoujianResult(goodLuck);
            }
        }
    }

    // goodLuck：1 非VIP用户 2 非抽奖日 3 大奖已抽完 4 已抽过大奖，其他值为中奖金额
    public void showCoujianResult(short goodLuck) {
        tv_result.setVisibility(View.VISIBLE);
        ad.stop();
        iv_chouing.setVisibility(View.GONE);
        tv_kai.setVisibility(View.VISIBLE);
        // The start text stays disabled for the rest of this activity's life, allowing one draw
        // per visit.
        tv_kai.setEnabled(false);
        tv_kai.setClickable(false);
        tv_kai.setText("已抽奖");

        if (1 == goodLuck) {
            tv_result.setText("抱歉，您还不是悦途尊贵的VIP客户");
        } else if (2 == goodLuck) {
            tv_result.setText("抱歉，每月15日才能抽奖");
        } else if (3 == goodLuck) {
            tv_result.setText("您下手慢了0.01秒，大奖已被抽完");
        } else if (4 == goodLuck) {
            tv_result.setText("您已经抽过大奖了，快去钱包里看看吧");
        } else {
            // Every value other than 1 to 4 reaches this branch, including negative shorts; for
            // example, 8 adds 8 to selfm and shows an 8 yuan message.
            AM.mywallet.selfm += goodLuck;
            tv_result.setText("恭喜您抽中" + goodLuck + " 元现金，已存入您的钱包，快去看看吧!");
        }
    }

    private void sendgoodluckmsg() {
        MSG_H h = new MSG_H();
        h.ev = 5518;
        h.id = GV.MYPHONE;
        h.len = 0;
        // With len 0, the buffer is exactly GV.HEADLEN bytes and holds only the message header.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);

        req.clear();
        RS.write_msghead(req, h);
        new RSdata(req).start();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later GOODLUCK broadcasts from reaching a destroyed screen.
        unregLB(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisActYouAnim(R.anim.chou_finish_top_in, R.anim.chou_finish_top_out);
        super.onBackPressed();
    }
}
