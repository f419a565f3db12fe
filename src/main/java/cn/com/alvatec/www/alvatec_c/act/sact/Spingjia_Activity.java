/*
 * Lets the user rate the buyer of one order, given by the orderId intent extra, and sends that
 * rating as a binary message. OkPingJia maps the checked radio button to a rating byte, asks for
 * confirmation only for 0x02, then calls sendPingJiaMsg and shows a progress dialog.
 * PingjiaReceiver waits for a pingJiaResult of success, and showPingSuccessDialog then closes the
 * progress dialog. Its single button broadcasts isChangeState and closes the screen.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;

public class Spingjia_Activity extends BaseActivity {

    private RadioGroup rg;
    private RadioButton rb_haoping;
    private TextView tv_l, tv_r, tv_title;
    private PingjiaReceiver pingjia_receive;

    /**
     * Set by OkPingJia before any send; the confirmation dialog's button reads this field when it
     * is clicked.
     */
    private byte type = 0;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suserpingjia);

        orderId = getIntent().getStringExtra("orderId");
        if (orderId == null || orderId.equals("")) {
            Utils.showToast("订单为空", 3000);
            finish();
        }

        initView();
        initListener();
        initData();

        pingjia_receive = new PingjiaReceiver();
        regLB(pingjia_receive);
    }

    private void showPingSuccessDialog() {

        // Closes the progress dialog that OkPingJia opened once the send was made.
        TipManager.closeProgressDialog();

        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("评价操作成功")
                .setPosBgDraw(R.drawable.dia_sele_onedefbtn)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TipManager.closeCustomDialog();

                        // 改变订单状态
                        Intent intent_order = new Intent();
                        // Broadcasts isChangeState true before closing, for any receiver that
                        // tracks the order's state.
                        intent_order.putExtra("isChangeState", true);
                        sendLB(intent_order);

                        finisAnimAct();
                    }
                });

        TipManager.showCustomDialog(builder, false);
    }

    @Override
    protected void onDestroy() {
        if (pingjia_receive != null) {
            unregLB(pingjia_receive);
            pingjia_receive = null;
        }
        super.onDestroy();
    }

    private void initView() {
        rg = (RadioGroup) findViewById(R.id.rg);
        tv_l = (TextView) findViewById(R.id.T_L);
        tv_r = (TextView) findViewById(R.id.T_R);
        tv_title = (TextView) findViewById(R.id.TITLE);

        rb_haoping = (RadioButton) findViewById(R.id.rb_haoping);
    }

    private void initListener() {
        tv_l.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
    }

    private void initData() {

        tv_l.setText("返回");
        tv_r.setVisibility(View.GONE);
        tv_title.setText("评价买家");

        // The first choice starts checked, so OkPingJia reaches its default branch only if the
        // group ends up with nothing checked.
        rb_haoping.setChecked(true);
    }

    public void OkPingJia(View v) {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default
        // branch and sends nothing.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb_haoping:
                type = 0x00;
                break;
            case R.id.rb_zhongping:
                type = 0x01;
                break;
            case R.id.rb_chaping:
                type = 0x02;
                break;
            default:
                Utils.showToast("您还未完成评价", 3000);
                return;
        }

        // Only the 0x02 choice needs confirmation; its send and progress dialog wait for the
        // positive button, and cancelling sends nothing.
        if (type == 0x02) {     // 差评
            CustomDialog.Builder builder = new CustomDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您的评价为[差评]，是否确认该评价?")
                    .setNegBtn("取消", null)
                    .setPosBtn("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendPingJiaMsg(type);
                            TipManager.closeCustomDialog();
                            TipManager.showProgressDialog(Spingjia_Activity.this, null, null, true, true);
                        }
                    });
            TipManager.showCustomDialog(builder, true);
        } else {
            sendPingJiaMsg(type);
            TipManager.showProgressDialog(this, null, null, true, true);
        }
    }

    // 发送评价信息
    public void sendPingJiaMsg(byte type) {
        MSG_H h = new MSG_H();
        h.ev = 5523;
        h.id = GV.MYPHONE;
        // 17 payload bytes: the order id in a fixed 16-byte field, then one rating byte.
        h.len = 17;

        // The buffer holds header plus payload; ByteBuffer.allocate starts it zero-filled, so an
        // id shorter than 16 bytes is padded with zeros.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();

        RS.write_msghead(req, h);

        byte[] by = orderId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        // Jumping to mark + 16 puts the rating byte at a fixed offset whatever the id length; the
        // id must encode to at most 16 bytes in the platform default charset.
        req.position(mark + 16);      // 订单占用了16个字节
        req.put(type);
        new RSdata(req).start();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    public class PingjiaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String pingJiaResult = intent.getStringExtra("pingJiaResult");
            // Any other value, or no extra, leaves the progress dialog open.
            if (pingJiaResult != null && pingJiaResult.equals("success")) {     // 评价成功
                showPingSuccessDialog();
            }
        }
    }
}
