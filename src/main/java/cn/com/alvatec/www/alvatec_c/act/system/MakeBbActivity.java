/*
 * Requests a report under event code 5544, either for all data or for a single month chosen in a
 * date picker. The month is kept as yyyy-MM text in tv_time; it is set to the current month on
 * start and replaced by changeTime. Pressing make shows a warning dialog about server cost, and
 * only its confirm button calls sendMakeBb. sendMakeBb appends the month text after the header
 * when the date option is checked and sends an empty payload otherwise. The receiver reports
 * success or failure from a makeBb byte broadcast.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *	 生成报表
 */
public class MakeBbActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_right,tv_left,tv_title,tv_time;
    private Button btn_make;
    private MyBroadcastReceiver receiver;
    private RadioButton rb_all,rb_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makebb);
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
        btn_make = (Button) findViewById(R.id.btn_make);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_date = (RadioButton) findViewById(R.id.rb_date);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        btn_make.setOnClickListener(this);
        tv_time.setOnClickListener(this);
    }

    private void initData() {
        // The all-data option starts checked, so a request sent without changes carries no month.
        rb_all.setChecked(true);
        tv_right.setVisibility(View.GONE);
        tv_title.setText("生成报表");
        Date date = new Date(System.currentTimeMillis());
        // The yyyy-MM pattern always gives 7 characters, the payload size sendMakeBb reserves for
        // the date option.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String time = format.format(date);
        tv_time.setText(time);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_time:
                changeTime();
                break;
            case R.id.btn_make:
                TipManager.showCustomDialog(new CustomDialog.Builder(this).
                                setTitle("提示").
                                setMessage("生成excel报表比较耗费服务器资源，请勿频繁使用!").
                                setNegBtn("取消", null).
                                setPosBtn("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TipManager.closeCustomDialog();
                                        try {
                                            // The encoding exception is caught and only printed,
                                            // so the user sees no message if it occurs.
                                            sendMakeBb();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        , true);
                break;
            case R.id.T_L:
                finisAnimAct();
                break;

        }
    }

    private void changeTime(){
        // The picker opens on today's date, and only the year and month of the choice are used.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is shifted by one and zero-padded; picking
                // March gives monthOfYear 2 and the month string 03.
                String month = monthOfYear+1+"";
                String dayy = dayOfMonth+"";
                if(monthOfYear+1<10)
                    month = "0"+(monthOfYear+1);
                if(dayOfMonth<10)
                    dayy = "0"+dayOfMonth;
                tv_time.setText(year+"-"+month);
            }
            },c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)
        );
        dialog.show();
    }

    private void sendMakeBb() throws UnsupportedEncodingException {
        // The payload is empty for all data and 7 bytes for a month, matching yyyy-MM text in
        // UTF-8, where the digits and the hyphen take one byte each.
        int addLength = 0;
        if(rb_date.isChecked())
            addLength = 7;
        MSG_H h = new MSG_H();
        h.ev = 5544;
        h.id = GV.MYPHONE;
        h.len = 0+addLength;
        // The buffer size is the header length plus the payload, so with all data selected the
        // request is the header alone.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);

        // Month bytes are copied raw with no length prefix, and the buffer has room for exactly
        // the 7 reserved in h.len.
        if(rb_date.isChecked()){
            byte[] by = tv_time.getText().toString().getBytes("utf-8");
            int mark = req.position();
            req.put(by,0,by.length);
            req.position(by.length+mark);
        }

        // Hands the buffer to RSdata and starts it; the result is awaited through the receiver.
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
            // A missing extra reads as 99 and is ignored; 0 means the report was made and any
            // other value means it failed. No progress dialog is opened for this request, so none
            // is closed here.
            byte makeBb = intent.getByteExtra("makeBb",(byte)99);
            if(makeBb==99)
                return;
            if(makeBb==0)
                showSimpeDialog("提示","生成报表成功");
            else
                showSimpeDialog("提示","生成报表失败");
        }
    }
}
