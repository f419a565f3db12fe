/*
 * Lets the user view and edit a set of fee and rate values kept in the static fields of FINANCE.
 * Opening the screen sends a fetch request, an event with an empty body, to the server through
 * RSdata. A broadcast with "feilvSuccess" then copies FINANCE into the 22 edit fields and enables
 * the change button. Tapping change asks for confirmation, then validates every field through
 * checkAllValue. It writes the parsed values back into FINANCE and sends them as one binary
 * message of 20 ints and 2 shorts, with success reported by a "changeFeilvSuccess" broadcast.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Description：修改费率
 */
public class FeilvActivity extends BaseActivity {
    private TextView tv_title, tv_left, tv_right;
    private TextView tv_getfeilv, tv_changefeilv;
    /**
     * Twenty-two inputs. The first twenty hold int values and et_bankf and et_nianf hold values
     * sent as shorts. et_dk20 to et_dk110 map to FINANCE.zjflv[0] to zjflv[9].
     */
    private EditText et_bzj, et_cyj, et_dzflv, et_ylflv, et_fwflv, et_xcf, et_dyf, et_zjper,
            et_dbbli, et_dbflv, et_dk20, et_dk30, et_dk40, et_dk50, et_dk60, et_dk70, et_dk80,
            et_dk90, et_dk100, et_dk110, et_bankf, et_nianf;

    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feilv);

        receiver = new MyBroadcastReceiver();
        // Registered before initData sends the fetch, so the reply broadcast can be received.
        regLB(receiver);

        initView();
        initListenter();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);

        et_bzj = (EditText) findViewById(R.id.et_bzj);
        et_cyj = (EditText) findViewById(R.id.et_cyj);
        et_dzflv = (EditText) findViewById(R.id.et_wxflv);
        et_ylflv = (EditText) findViewById(R.id.et_ylflv);
        et_fwflv = (EditText) findViewById(R.id.et_fwflv);
        et_xcf = (EditText) findViewById(R.id.et_xcf);
        et_dyf = (EditText) findViewById(R.id.et_dyf);
        et_zjper = (EditText) findViewById(R.id.et_zjper);
        et_dbflv = (EditText) findViewById(R.id.et_dbflv);
        et_dbbli = (EditText) findViewById(R.id.et_dbbli);
        et_dk20 = (EditText) findViewById(R.id.et_dk20);
        et_dk30 = (EditText) findViewById(R.id.et_dk30);
        et_dk40 = (EditText) findViewById(R.id.et_dk40);
        et_dk50 = (EditText) findViewById(R.id.et_dk50);
        et_dk60 = (EditText) findViewById(R.id.et_dk60);
        et_dk70 = (EditText) findViewById(R.id.et_dk70);
        et_dk80 = (EditText) findViewById(R.id.et_dk80);
        et_dk90 = (EditText) findViewById(R.id.et_dk90);
        et_dk100 = (EditText) findViewById(R.id.et_dk100);
        et_dk110 = (EditText) findViewById(R.id.et_dk110);
        et_bankf = (EditText) findViewById(R.id.et_bankf);
        et_nianf = (EditText) findViewById(R.id.et_nianf);

        tv_getfeilv = (TextView) findViewById(R.id.tv_getfeilv);
        tv_changefeilv = (TextView) findViewById(R.id.tv_changefeilv);


    }

    private void initListenter() {
        tv_getfeilv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGetFeilv();
            }
        });
        tv_changefeilv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeFeilv();
            }
        });
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
    }

    private void initData() {
        tv_title.setText("修改费率");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);
        //获取到费率前禁用修改按钮
        tv_changefeilv.setClickable(false);
        // The change button stays disabled until a fetch reply has filled the fields, so values
        // that were never loaded cannot be submitted.
        tv_changefeilv.setEnabled(false);
        tv_changefeilv.setBackgroundColor(getResources().getColor(R.color.colorGray));

        sendGetFeilv();
    }

    /**
     * Called only when the receiver sees "feilvSuccess". It shows whatever FINANCE holds at that
     * moment, so FINANCE must already be populated when that broadcast is sent.
     */
    private void fillData() {
        tv_changefeilv.setClickable(true);
        tv_changefeilv.setEnabled(true);
        tv_changefeilv.setBackground(getResources().getDrawable(R.drawable.comm_sh_redbtn));

        et_bzj.setText(FINANCE.bzj + "");
        et_cyj.setText(FINANCE.cyj + "");
        et_dzflv.setText(FINANCE.dzflv + "");
        et_ylflv.setText(FINANCE.ylflv + "");
        et_fwflv.setText(FINANCE.fwflv + "");
        et_xcf.setText(FINANCE.xcf + "");
        et_dyf.setText(FINANCE.dyf + "");
        et_zjper.setText(FINANCE.zjper + "");
        et_dbbli.setText(FINANCE.dbbli + "");
        et_dbflv.setText(FINANCE.dbflv + "");

        // zjflv has ten slots in the order dk20, dk30 and so on up to dk110; the same order is
        // used in checkAllValue and in the outgoing message.
        et_dk20.setText(FINANCE.zjflv[0] + "");
        et_dk30.setText(FINANCE.zjflv[1] + "");
        et_dk40.setText(FINANCE.zjflv[2] + "");
        et_dk50.setText(FINANCE.zjflv[3] + "");
        et_dk60.setText(FINANCE.zjflv[4] + "");
        et_dk70.setText(FINANCE.zjflv[5] + "");
        et_dk80.setText(FINANCE.zjflv[6] + "");
        et_dk90.setText(FINANCE.zjflv[7] + "");
        et_dk100.setText(FINANCE.zjflv[8] + "");
        et_dk110.setText(FINANCE.zjflv[9] + "");

        et_bankf.setText(FINANCE.bankf + "");
        et_nianf.setText(FINANCE.nianf + "");
    }

    /**
     * The send happens only from the confirm button, which closes the dialog through TipManager
     * first. Cancel has no listener and only dismisses the dialog.
     */
    private void ChangeFeilv() {
        CustomDialog.Builder tipDialog = new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认修改？")
                .setNegBtn("取消", null)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TipManager.closeCustomDialog();
                        sendChangeFeilv();
                    }
                });
        TipManager.showCustomDialog(tipDialog, true);
    }

    private void sendChangeFeilv() {
        // checkAllValue has already confirmed that every field is a positive int and that the last
        // two fit in a short, so none of the parse calls below can throw. FINANCE is overwritten
        // here before the server confirms the change.
        if (checkAllValue()) {
            //解析 保存编辑框值
            FINANCE.bzj = Integer.parseInt(et_bzj.getText().toString().trim());
            FINANCE.cyj = Integer.parseInt(et_cyj.getText().toString().trim());
            FINANCE.dzflv = Integer.parseInt(et_dzflv.getText().toString().trim());
            FINANCE.ylflv = Integer.parseInt(et_ylflv.getText().toString().trim());
            FINANCE.fwflv = Integer.parseInt(et_fwflv.getText().toString().trim());
            FINANCE.xcf = Integer.parseInt(et_xcf.getText().toString().trim());
            FINANCE.dyf = Integer.parseInt(et_dyf.getText().toString().trim());
            FINANCE.zjper = Integer.parseInt(et_zjper.getText().toString().trim());
            FINANCE.dbbli = Integer.parseInt(et_dbbli.getText().toString().trim());
            FINANCE.dbflv = Integer.parseInt(et_dbflv.getText().toString().trim());

            FINANCE.zjflv[0] = Integer.parseInt(et_dk20.getText().toString().trim());
            FINANCE.zjflv[1] = Integer.parseInt(et_dk30.getText().toString().trim());
            FINANCE.zjflv[2] = Integer.parseInt(et_dk40.getText().toString().trim());
            FINANCE.zjflv[3] = Integer.parseInt(et_dk50.getText().toString().trim());
            FINANCE.zjflv[4] = Integer.parseInt(et_dk60.getText().toString().trim());
            FINANCE.zjflv[5] = Integer.parseInt(et_dk70.getText().toString().trim());
            FINANCE.zjflv[6] = Integer.parseInt(et_dk80.getText().toString().trim());
            FINANCE.zjflv[7] = Integer.parseInt(et_dk90.getText().toString().trim());
            FINANCE.zjflv[8] = Integer.parseInt(et_dk100.getText().toString().trim());
            FINANCE.zjflv[9] = Integer.parseInt(et_dk110.getText().toString().trim());

            // Safe to parse as short because checkAllValue rejected any value above
            // Short.MAX_VALUE (32767).
            FINANCE.bankf = Short.parseShort(et_bankf.getText().toString().trim());
            FINANCE.nianf = Short.parseShort(et_nianf.getText().toString().trim());

            //发送协议
            MSG_H h = new MSG_H();
            // Event code for the change request; sendGetFeilv uses its own code for the fetch.
            h.ev = 5537;
            h.id = GV.MYPHONE;
            //计算消息包长度：20个int + 2个short
            h.len = 84;

            // The buffer holds the header (GV.HEADLEN bytes) plus the 84-byte body, which is 20
            // ints * 4 bytes + 2 shorts * 2 bytes = 80 + 4. Adding or removing a field means
            // changing h.len to match.
            ByteBuffer bb = ByteBuffer.allocate(h.len + GV.HEADLEN);
            ((Buffer) bb).clear();
            // The header must be written first, because the body is appended at the buffer's
            // current position.
            RS.write_msghead(bb, h);

            // The order on the wire is fixed and differs from the field order on screen: bzj, cyj,
            // dzflv, ylflv, fwflv, zjflv[0..9], xcf, dyf, zjper, dbflv, dbbli, then the two
            // shorts.
            bb.putInt(FINANCE.bzj);
            bb.putInt(FINANCE.cyj);
            bb.putInt(FINANCE.dzflv);
            bb.putInt(FINANCE.ylflv);

            bb.putInt(FINANCE.fwflv);
            bb.putInt(FINANCE.zjflv[0]);
            bb.putInt(FINANCE.zjflv[1]);
            bb.putInt(FINANCE.zjflv[2]);
            bb.putInt(FINANCE.zjflv[3]);

            bb.putInt(FINANCE.zjflv[4]);
            bb.putInt(FINANCE.zjflv[5]);
            bb.putInt(FINANCE.zjflv[6]);
            bb.putInt(FINANCE.zjflv[7]);
            bb.putInt(FINANCE.zjflv[8]);

            bb.putInt(FINANCE.zjflv[9]);
            bb.putInt(FINANCE.xcf);
            bb.putInt(FINANCE.dyf);
            bb.putInt(FINANCE.zjper);

            // dbflv is sent before dbbli here, although the edit fields and checkAllValue list
            // dbbli first.
            bb.putInt(FINANCE.dbflv);
            bb.putInt(FINANCE.dbbli);

            bb.putShort(FINANCE.bankf);
            bb.putShort(FINANCE.nianf);

            //布置任务
            RSdata task = new RSdata(bb);
            // Runs the send as a started task; the outcome arrives later as a "changeFeilvSuccess"
            // broadcast, not as a return value.
            task.start();
        }
    }

    /**
     * 检查所有值：不可为空且为正数，银行手续费和会员年费最高32767
     */
    private boolean checkAllValue() {
        // Stays false, so every early return below reports failure after showing its own error
        // dialog; only the final statement returns true.
        boolean success = false;

        // Index order: 0 to 9 are the scalar fields, 10 to 19 are dk20 to dk110, 20 is bankf and
        // 21 is nianf. The short-range checks below rely on indices 20 and 21.
        String[] value = new String[22];
        value[0] = et_bzj.getText().toString().trim();
        value[1] = et_cyj.getText().toString().trim();
        value[2] = et_dzflv.getText().toString().trim();
        value[3] = et_ylflv.getText().toString().trim();
        value[4] = et_fwflv.getText().toString().trim();
        value[5] = et_xcf.getText().toString().trim();
        value[6] = et_dyf.getText().toString().trim();
        value[7] = et_zjper.getText().toString().trim();
        value[8] = et_dbbli.getText().toString().trim();
        value[9] = et_dbflv.getText().toString().trim();

        value[10] = et_dk20.getText().toString().trim();
        value[11] = et_dk30.getText().toString().trim();
        value[12] = et_dk40.getText().toString().trim();
        value[13] = et_dk50.getText().toString().trim();
        value[14] = et_dk60.getText().toString().trim();
        value[15] = et_dk70.getText().toString().trim();
        value[16] = et_dk80.getText().toString().trim();
        value[17] = et_dk90.getText().toString().trim();
        value[18] = et_dk100.getText().toString().trim();
        value[19] = et_dk110.getText().toString().trim();

        value[20] = et_bankf.getText().toString().trim();
        value[21] = et_nianf.getText().toString().trim();

        // The empty-field check runs first, so an empty field gets the "不可为空" message rather than
        // a parse error.
        for (String s : value) {
            if (s.equals("")) {
                showSimpeDialog("输入有误", "金额值不可为空，请检查");
                return success;
            }
        }
        int[] nValue = new int[22];
        // Any field that is not a whole number within int range throws here. This includes
        // decimals such as "1.5", and every such case gets the same "超出限额" message.
        try {
            for (int i = 0; i < value.length; i++) {
                nValue[i] = Integer.parseInt(value[i]);
            }
        } catch (NumberFormatException e) {
            showSimpeDialog("输入有误", "金额值超出限额，请检查");
            return success;
        }

        // Zero and negative numbers are both rejected, for example "0" or "-5".
        for (int i : nValue) {
            if (i <= 0) {
                showSimpeDialog("输入有误", "金额值不可≤0，请检查");
                return success;
            }
        }

        // For example, 40000 parses as an int and is positive, but it exceeds 32767 and is
        // rejected here. Without this check, Short.parseShort would throw in sendChangeFeilv.
        if (nValue[20] > Short.MAX_VALUE) {
            showSimpeDialog("输入有误", "银行手续费超出限额");
            return success;
        }

        if (nValue[21] > Short.MAX_VALUE) {
            showSimpeDialog("输入有误", "会员年费超出限额");
            return success;
        }

        return true;
    }


    /**
     * 获取费率
     */
    private void sendGetFeilv() {
        //发送协议
        MSG_H h = new MSG_H();
        // Fetch request: a header only (len = 0), so the buffer is exactly GV.HEADLEN bytes.
        h.ev = 5536;
        h.id = GV.MYPHONE;
        h.len = 0;
        ByteBuffer bb = ByteBuffer.allocate(h.len + GV.HEADLEN);
        ((Buffer) bb).clear();
        RS.write_msghead(bb, h);
        //布置任务
        RSdata task = new RSdata(bb);
        task.start();
    }


    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only through finisAnimAct; super.onBackPressed is not called.
        finisAnimAct();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both flags are read independently, so one intent carrying both would show both
            // toasts. An intent with neither flag changes nothing.
            boolean feilvSuccess = intent.getBooleanExtra("feilvSuccess", false);
            if (feilvSuccess) {
                Utils.showToast("获取费率成功", 3 * 1000);
                fillData();
            }
            boolean changeFeilvSuccess = intent.getBooleanExtra("changeFeilvSuccess", false);
            if (changeFeilvSuccess) {
                Utils.showToast("修改费率成功", 3 * 1000);
            }
        }
    }
}
