/*
 * Lets the user write a paid mutual-help post and submit it. perSend checks the fields, joins
 * title, content, quote and phone into one text, shows a progress dialog and calls
 * CommRequest.sendAddHelp. The reply comes back as a broadcast with an "addHelp" int extra. The
 * receiver registered in onCreate closes the progress dialog and shows a result dialog, whose
 * button returns result 999 and closes the screen. The receiver is unregistered in onDestroy.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.UnsupportedEncodingException;

/**
 * 描述：发布有偿互助界面
 */
public class HelpReleaseActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private EditText et_content;
    private TextView et_phone;
    private TextView et_title;
    private TextView et_baoJia;
    private TextView tv_left;
    private TextView tv_right;
    private Button btn_send;
    private MyBroadcastReceiver receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_release);
        // Registered before the views are built and unregistered in onDestroy, so an addHelp reply
        // is handled only while this screen exists.
        receive=new MyBroadcastReceiver();
        regLB(receive);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_title = (TextView) findViewById(R.id.et_title);
        et_baoJia=(TextView)findViewById(R.id.et_baoJia);
        et_phone=(TextView)findViewById(R.id.et_phone);
    }

    private void initListener() {
        btn_send.setOnClickListener(this);
        tv_left.setOnClickListener(this);
    }


    private void initData() {
        // Prefills the contact phone from the logged-in user, so AM.user_t must be non-null by the
        // time this screen opens.
        et_phone.setText(AM.user_t.phone);
        tv_title.setText("发布有偿互助");
        tv_left.setText("取消");
        // The right-hand title button is hidden and gets no listener; only btn_send and the left
        // "取消" button react to clicks.
        tv_right.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                perSend();
                break;
            case R.id.T_L:
                finisAnimAct();
                break;
            default:
                break;
        }
    }

    /**
     * 描述：发布求助信息
     */
    private void perSend() {
        String title=et_title.getText().toString().trim();
        String baoJia=et_baoJia.getText().toString().trim();
        String content=et_content.getText().toString().trim();
        String phone=et_phone.getText().toString().trim();

        // The checks run in the order title, phone, content, and the first empty one shows its
        // toast and stops. The quote field is optional and is handled below.
        if (TextUtils.isEmpty(title)) {
           Utils.showToast("请输入标题",5000);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast("请输入联系电话",5000);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Utils.showToast("请输入内容",5000);
            return;
        }
        if (TextUtils.isEmpty(baoJia)) {
            // An empty quote becomes the fixed "私信或电话详谈" text; otherwise the unit is appended, so
            // "200" becomes "200元".
            baoJia="私信或电话详谈";
        }else {
            baoJia+="元";
        }
        // For title "A", content "B" and quote "200" this gives "标题：A\n\n内容：B\n\n报价：200元\n电话："
        // followed by the phone, with only one newline before the phone line.
        String content1="标题："+title+"\n\n内容："+content+"\n\n报价："+baoJia+"\n电话："+phone;
        // The progress dialog stays open until the receiver gets an addHelp reply and calls
        // closeProgressDialog.
        TipManager.showProgressDialog(HelpReleaseActivity.this, "提示", "正在发布，请稍后...", true, false);
        try {
            CommRequest.sendAddHelp(content1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：弹出消息提示框
     */
    private void showMyDialog(String title,String msg){
        CustomDialog.Builder maildia = new CustomDialog.Builder(HelpReleaseActivity.this)
                .setTitle(title). setMessage(msg)
                .setPosBgDraw(R.drawable.dia_sele_onedefbtn)
                .setPosBtn("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Result code 999 with no data is set for both success and failure,
                        // because the same dialog is used for both.
                        setResult(999, null);
                        finisAnimAct();
                    }
                });
        TipManager.showCustomDialog(maildia,false);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // 99 is the default for broadcasts without an "addHelp" extra; those are ignored so
            // they don't close the progress dialog. A value of 0 means success and any other value
            // means failure.
            int msg_case=intent.getIntExtra("addHelp", 99);
            if (msg_case==99){
                return;
            }
            TipManager.closeProgressDialog();
            if (msg_case==0){
                showMyDialog("提示", "发布成功");
            }else {
                showMyDialog("提示","发布失败(发布数量或已达到上限5条)");
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregLB(receive);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen through finisAnimAct, just like the cancel button, with no result
        // set.
        finisAnimAct();
    }
}
