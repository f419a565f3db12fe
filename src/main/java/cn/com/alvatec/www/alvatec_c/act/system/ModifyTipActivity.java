/*
 * Lets a user pick one of fifteen message-template types, fetch that type's current text from the
 * server and send back an edited version. Choosing a type in the spinner stores its position and
 * sends a fetch request. The reply comes back as a broadcast that fills the text box. Submitting
 * encodes the text in GBK and sends it with the same type byte, and a later broadcast confirms
 * success with a dialog. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 修改话术
 */
public class ModifyTipActivity extends BaseActivity {

    private TextView tv_title;
    private TextView tv_left;
    private TextView tv_right;
    private Spinner spinner;
    private Button btn_submit;
    private EditText et_content;

    private ArrayAdapter<String> adapter;
    private MyBroadcastReceiver receiver;
    /**
     * The array index is the type byte sent to the server, so reordering or inserting entries
     * changes which template each row fetches and updates; the 15 positions 0–14 fit in a byte.
     */
    private final String[] tipTypes = {"下单时车源保证金不足1(给卖家)",
            "下单时车源保证金不足2(给卖家)",
            "下单时车源保证金未能满足该订单数量(给卖家)",

            "订单支付期间卖家保证金不足(给买家)",
            "创建订单期间卖家车源可能已经下架或者无效(给买家)",
            "买方选择垫款服务时强插入的备注",
            "支付完成后请通知平台人员",
            "买家已付定金(给卖家)",
            "买家已完成处理(给卖家)",

            "平台已完成处理，请及时更新状态",
            "申诉裁决",
            "卖家修改了临时订单",
            "驳回提现申请1",
            "驳回提现申请2",
            "注册成功问候"};

    /**
     * The spinner listener sets this and the submit button reads it, so a submit always targets
     * the last type fetched; it starts at 0, the first type.
     */
    private int selectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tip);
        // The receiver is registered before initView runs, which is why onReceive checks
        // et_content for null.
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
        spinner = (Spinner) findViewById(R.id.spinner);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    private void initListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                // Blank or whitespace-only input sends nothing and gives no feedback.
                if(content!=null&&!content.equals("")){
                    try {
                        // If GBK is not supported, the exception is only printed and no request is
                        // sent.
                        sendCommitHuaShu((byte) selectPosition,content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android also reports the initial selection once the adapter is set, so the first
                // type's text is fetched when the screen opens.
                selectPosition = position;

                sendGetHuaShu((byte) selectPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initData() {
        tv_title.setText("修改话术");
        tv_right.setVisibility(View.GONE);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

    }

    /**
     * 请求获得话术
     */
    private void sendGetHuaShu(byte type) {

        MSG_H h = new MSG_H();
        h.ev = 5558;
        h.id = GV.MYPHONE;
        // The body is just the type byte, so the buffer is the header length plus 1.
        h.len = 1;

        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        // The header must be written first so the body bytes follow it in the buffer.
        RS.write_msghead(req, h);

        req.put(type);

        RSdata rsData = new RSdata(req);
        rsData.start();
    }

    /**
     * 请求修改话术
     */
    private void sendCommitHuaShu(byte type, String content) throws UnsupportedEncodingException {

        // The length is counted in GBK bytes, not characters: four Chinese characters give 8
        // bytes, so h.len = 1 + 4 + 8 = 13.
        byte[] contentByte = content.getBytes("GBK");
        MSG_H h = new MSG_H();
        h.ev = 5559;
        h.id = GV.MYPHONE;
        h.len = 1+4 + contentByte.length;

        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);

        req.put(type);
        // This 4-byte length prefix uses ByteBuffer's default big-endian order and tells the
        // receiver where the text ends.
        req.putInt(contentByte.length);
        int mark = req.position();
        req.put(contentByte, 0, contentByte.length);

        // This leaves the position just after the text, which is the end of the body.
        req.position(mark+contentByte.length);

        // RSdata sends the request; the reply arrives later through MyBroadcastReceiver, not as a
        // return value.
        RSdata rsData = new RSdata(req);
        rsData.start();
    }

    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two extras are checked independently, so one intent could both fill the text and
            // confirm a commit.
            String huaShuDetail = intent.getStringExtra("huaShuDetail");
            if (huaShuDetail != null) {
                if (et_content != null) {
                    et_content.setText(huaShuDetail);
                }
            }

            boolean commitHuaShu = intent.getBooleanExtra("commitHuaShu", false);
            if(commitHuaShu){
                showSimpeDialog("提示","更改成功");
            }
        }
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }
}
