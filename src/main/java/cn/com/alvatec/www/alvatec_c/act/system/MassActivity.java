/*
 * Sends a group message. The user picks a message type and a recipient group from two spinners,
 * types text and confirms, and the request goes out under event code 5583. Spinner positions
 * become single bytes in the payload, so the order of msgTpyes and msgRecs defines the codes sent.
 * The receiver closes the progress dialog opened at confirm time and shows success only when a
 * true Mass flag arrives.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class MassActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title,tv_left,tv_right;
    private Spinner sp_msgType,sp_msgRec;
    private ArrayAdapter<String> msgTypesAdapter,msgRecsAdapter;
    /**
     * Position 0 sends type byte 0 and position 1 sends type byte 1, so reordering this array
     * changes what is sent.
     */
    private final String[] msgTpyes = {"私信","短信"}; // 消息类型
    /**
     * Indexes 0 to 4 become the recipient byte in this same order.
     */
    private final String[] msgRecs = {"卖家","买家","VIP","特约用户","勋章用户"}; // 消息接收对象
    private Button btn_send;
    private EditText et_content;
    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass);
        receiver = new MyBroadcastReceiver();
        regLB(receiver);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        sp_msgType = (Spinner) findViewById(R.id.sp_msgType);
        sp_msgRec = (Spinner) findViewById(R.id.sp_msgRec);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    private void initListener(){
        tv_left.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText("群发消息");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);
        msgTypesAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,msgTpyes);
        msgRecsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,msgRecs);
        sp_msgType.setAdapter(msgTypesAdapter);
        sp_msgRec.setAdapter(msgRecsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.btn_send:
                preSendMassMsg();
                break;
        }
    }

    /**
     * 发送群发消息前检查输入信息
     */
    private void preSendMassMsg(){
        final String content = et_content.getText().toString();
        // Only an empty string is rejected; the text is not trimmed, so content made only of
        // whitespace passes.
        if(content.length()==0)
            Utils.showToast("请输入内容", 5000);
        else{
            showTwoButtomDialog("提示", "确定群发？", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    TipManager.showProgressDialog(MassActivity.this, "提示", "正在发送...", true, false);
                    // Spinner positions are read when the dialog is confirmed, not when the send
                    // button was pressed.
                    byte msgType = (byte)sp_msgType.getSelectedItemPosition();
                    byte msgRec = (byte)sp_msgRec.getSelectedItemPosition();
                    try {
                        sendMassMsg(msgType,msgRec,content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            },null);
        }
    }

    /**
     * 发送群发消息
     */
    private void sendMassMsg(byte msgType,byte msgRec,String content) throws UnsupportedEncodingException {
        // Length is counted in GBK bytes, not characters; two Chinese characters take 4 bytes,
        // which gives h.len = 1+1+4+4 = 10.
        byte[] textLength = content.getBytes("GBK");
        MSG_H h = new MSG_H();
        h.ev = 5583;
        h.id = GV.MYPHONE;
        // The payload is a one-byte type, a one-byte recipient, a four-byte text length and the
        // text bytes.
        h.len = 1+1+4+textLength.length;

        ByteBuffer req = ByteBuffer.allocate(h.len+ GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);

        req.put(msgType);
        req.put(msgRec);
        // Writes the GBK byte count so that the text that follows has an explicit length.
        req.putInt(textLength.length);
        int mark = req.position();
        req.put(textLength,0,textLength.length);
        // Sets the position just past the text, where put already left it.
        req.position(mark+textLength.length);
        RSdata rsData = new RSdata(req);
        rsData.start();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or false Mass flag is ignored, so the progress dialog stays open until a
            // true flag arrives, and no failure message is ever shown.
            boolean mass = intent.getBooleanExtra("Mass",false);
            if(mass){
                TipManager.closeProgressDialog();
                showSimpeDialog("提示","群发消息成功");
            }
        }
    }
}
