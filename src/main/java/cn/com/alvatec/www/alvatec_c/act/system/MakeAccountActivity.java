/*
 * Builds a request from two 11-character inputs, an account and a phone number, and sends it under
 * event code 5591 once the user confirms. A tap on the commit button runs validation, then a
 * confirmation dialog, then a progress dialog and sendMakeAccount. sendMakeAccount writes a
 * message header and the two strings into a ByteBuffer and hands it to RSdata. A receiver,
 * registered in onCreate and released in onDestroy, closes the progress dialog when a makeAccount
 * byte arrives and reports success for 0 and failure for any other value.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;

/**
 *	 银牌生成 虚拟帐号
 */

public class MakeAccountActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_right,tv_left,tv_title;
    private MyBroadcastReceiver receiver;
    private EditText et_account,et_phone;
    private Button btn_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_account);
        // The receiver is registered before the views are bound and is paired with the unregLB
        // call in onDestroy.
        receiver = new MyBroadcastReceiver();
        regLB(receiver);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_title = (TextView) findViewById(R.id.TITLE);
        et_account = (EditText) findViewById(R.id.et_account);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_commit = (Button) findViewById(R.id.btn_commit);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    private void initData() {
        tv_right.setVisibility(View.GONE);
        tv_title.setText("生成银牌虚拟号");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.btn_commit:
                checkInputData();
                break;
        }
    }

    private void checkInputData() {
        final String account = et_account.getText().toString().trim();
        final String phone = et_phone.getText().toString().trim();
        // Both trimmed values must be exactly 11 characters; any other length, including empty,
        // shows a toast and sends nothing.
        if(account.length()!=11||phone.length()!=11) {
            Utils.showToast("输入有误",5000);
            return;
        }
        showTwoButtomDialog("提示", "确定生成虚拟号?", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog opened here stays up until the receiver reads a makeAccount
                // value other than 99.
                TipManager.showProgressDialog(MakeAccountActivity.this, "提示", "正在提交...", true, false);
                sendMakeAccount(account,phone);

            }
        }, null);
    }

    private void sendMakeAccount(String account, String phone) {
        MSG_H h = new MSG_H();
        h.ev = 5591;
        h.id = GV.MYPHONE;
        // Payload length is 6+4+4+4+4 = 22 bytes, which the two 11-character fields fill exactly
        // when each character encodes to one byte under the default charset.
        h.len = 6+4+4+4+4;
        // The buffer holds the header plus the payload, and the payload is appended from wherever
        // write_msghead leaves the position.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);

        byte[] by = account.getBytes();
        int mark = req.position();
        req.put(by,0,by.length);
        // Moves the position to just past the copied bytes, where put already left it, so the
        // phone bytes follow the account bytes with no separator or length prefix.
        req.position(by.length+mark);

        by = phone.getBytes();
        mark = req.position();
        req.put(by,0,by.length);
        req.position(by.length+mark);

        // The filled buffer is handed to RSdata and start() is called, and this method returns
        // without waiting for a result.
        RSdata rsData = new RSdata(req);
        rsData.start();
    }


    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 99 and the broadcast is ignored, which leaves any progress
            // dialog open; 0 means success and every other value means failure.
            byte makeBb = intent.getByteExtra("makeAccount", (byte) 99);
            if(makeBb==99)
                return;
            TipManager.closeProgressDialog();
            if(makeBb==0)
                showSimpeDialog("提示","生成虚拟账号成功");
            else
                showSimpeDialog("提示", "生成虚拟账号失败");
        }
    }
}
