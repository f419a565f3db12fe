/*
 * Lets a finance user build a list of coupons on the device and then issue them all to the server
 * in one request. Each add reads the type spinner, the value and the number of valid days, checks
 * them, and appends a Quan that starts today and has a random id. The list view reads that same
 * list through QuanAdapter. Sending asks for confirmation, shows a progress dialog and packs every
 * coupon into a fixed-size record. A broadcast carrying the result closes the dialog and then
 * either reopens QuanActivity or reports failure.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.QuanActivity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.TimeUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class QuanForCaiwuActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_left;
    private TextView tv_right;
    private Button btn_sendQuan;
    private Button btn_stopQuan;
    private Button btn_add;

    private Spinner sp_type;

    private TextView tv_danwei;

    private EditText et_time;
    private EditText et_quanZhi;

    private ListView lv;

    private QuanAdapter adapter;

    private ArrayAdapter<String> quanTypeAdapter;

    /**
     * Created in the constructor, so it is never null. This file only ever adds entries, so each
     * send includes every coupon added since the screen opened.
     */
    private List<Quan> addQuanList;

    /**
     * Receives the issue result and is unregistered in onDestroy.
     */
    private MSG_MYMSG msg_receive;

    /**
     * The spinner position is stored as the coupon type byte, so this order fixes the type codes
     * 0–6 (the names Quan.setQuanType gives them).
     */
    private final String[] quanTypes = {"特卖券", "点赞券", "订阅券", "折扣券", "担保费券", "资金费券", "服务费券"};

    public QuanForCaiwuActivity() {
        addQuanList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_forcaiwu);

        msg_receive = new MSG_MYMSG();
        regLB(msg_receive);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);

        sp_type = (Spinner) findViewById(R.id.sp_type);
        tv_danwei = (TextView) findViewById(R.id.tv_danwei);
        et_time = (EditText) findViewById(R.id.et_time);
        et_quanZhi = (EditText) findViewById(R.id.et_quanZhi);

        btn_sendQuan = (Button) findViewById(R.id.btn_sendQuan);
        btn_stopQuan = (Button) findViewById(R.id.btn_stopQuan);
        btn_add = (Button) findViewById(R.id.btn_add);

        lv = (ListView) findViewById(R.id.lv);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_sendQuan.setOnClickListener(this);
        btn_stopQuan.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 is the discount coupon, whose value is a discount rate (折); all the
                // other types are amounts in yuan (元).
                if (position == 3) {
                    tv_danwei.setText("折");
                } else {
                    tv_danwei.setText("元");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initData() {
        adapter = new QuanAdapter();
        lv.setAdapter(adapter);

        tv_title.setText("优惠券");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);

        quanTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, quanTypes);
        quanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_type.setAdapter(quanTypeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.btn_sendQuan:
                sendQuan();
                break;
            case R.id.btn_add:
                addQuan();
                break;
            // Clicks on any other registered view fall through here and do nothing.
            default:
                break;
        }
    }

    /**
     * 添加券
     */
    private void addQuan() {
        String quanZhi = et_quanZhi.getText().toString();
        String validTime = et_time.getText().toString();
        // The validity period is checked before the value, so if both are empty only the validity
        // message is shown.
        if (TextUtils.isEmpty(validTime)) {
            Utils.showToast("请输入有效期", 5000);
            return;
        }
        if (TextUtils.isEmpty(quanZhi)) {
            Utils.showToast("请输入券值", 5000);
            return;
        }

        int quanZhiValue;
        int validDays;
        // Both fields are parsed together, so one shared message covers a bad value in either
        // field.
        try {
            quanZhiValue = Integer.parseInt(quanZhi);
            validDays = Integer.parseInt(validTime);
        } catch (NumberFormatException e) {
            Utils.showToast("券值或有效期有误，请重新输入", 5000);
            return;
        }

        int selectedItemPosition = sp_type.getSelectedItemPosition();
        // A discount value must be below 10: for example 8 means 8折 and is accepted, while 10 is
        // rejected.
        if (selectedItemPosition == 3 && quanZhiValue >= 10) {
            Utils.showToast("折扣券面值有误，请重新输入", 5000);
            return;
        }

        String startTime = TimeUtils.getNowTime("yyyy-MM-dd");
        // The end date is validDays after today; for example, 30 gives the date 30 days from now.
        String endTime = TimeUtils.getAfterDayTime(validDays, "yyyy-MM-dd");

        Quan quan = new Quan();
        quan.id = NumberUtils.getRandom10();
        quan.setQuanType((byte) selectedItemPosition);
        quan.startTime = startTime;
        quan.endTime = endTime;
        quan.quanZhi = quanZhiValue;
        // Every coupon added here is marked valid (1).
        quan.valid = (byte) 1;
        addQuanList.add(quan);

        // The list is redrawn at once because QuanAdapter reads addQuanList directly.
        adapter.notifyDataSetChanged();

        Utils.showToast("添加成功", 5000);
    }

    /**
     * 发放卷
     */
    private void sendQuan() {

        // Nothing is sent if no coupon has been added yet.
        if (addQuanList == null || addQuanList.size() == 0) {
            Utils.showToast("请先添加券", 5000);
            return;
        }

        showTwoButtomDialog("提示", "确认发放优惠券？", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The progress dialog stays open until MSG_MYMSG receives an addQuan result.
                TipManager.showProgressDialog(QuanForCaiwuActivity.this, "提示", "正在发放优惠券...", true, false);
                int count = addQuanList.size();
                MSG_H h = new MSG_H();
                h.ev = 5567;
                h.id = GV.MYPHONE;
                // Each record is 36 bytes: type 1 + value 4 + valid flag 1 + three 10-byte text
                // fields. After the 4-byte count, two coupons give h.len = 4 + 72 = 76.
                h.len = 4 + count * 36;

                ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
                req.clear();
                RS.write_msghead(req, h);
                req.putInt(count);

                for (int i = 0; i <addQuanList.size(); i++) {
                    Quan quan = addQuanList.get(i);
                    req.put(quan.getQuanType());
                    req.putInt(quan.quanZhi);
                    req.put(quan.valid);

                    // getBytes uses the platform default charset; a yyyy-MM-dd date is 10 ASCII
                    // characters, so it fills its field exactly.
                    byte[] by = quan.startTime.getBytes();
                    int mark = req.position();
                    req.put(by,0, by.length);

                    // Each text field is a fixed 10 bytes, so the next field starts at mark + 10
                    // whatever the string's length. Bytes that are not written stay zero from
                    // allocate.
                    req.position(mark + 10);

                    by = quan.endTime.getBytes();
                    mark = req.position();
                    req.put(by,0, by.length);

                    req.position(mark + 10);

                    by = quan.id.getBytes();
                    mark = req.position();
                    req.put(by, 0, by.length);

                    req.position(mark + 10);
                }

                // RSdata sends the request; the outcome arrives later as a broadcast, not as a
                // return value.
                RSdata rsData = new RSdata(req);
                rsData.start();
            }
        }, null);
    }


    /**
     * The ViewHolder is stored in each row's tag so that recycled rows skip the findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView tv_name;
        TextView tv_quanZhi;
        TextView tv_startTime;
        TextView tv_endTime;

    }

    private class QuanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getCount reads the live list, so notifyDataSetChanged after an add is enough to show
            // the new row.
            return addQuanList == null ? 0 : addQuanList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when none can be recycled; otherwise the cached holder is
            // reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(QuanForCaiwuActivity.this, R.layout.quan_forcaiwu_lv_item, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
                viewHolder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
                viewHolder.tv_quanZhi = (TextView) convertView.findViewById(R.id.tv_quanZhi);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Quan quan = addQuanList.get(position);
            viewHolder.tv_name.setText(quan.quanName);
            viewHolder.tv_startTime.setText(quan.startTime);
            viewHolder.tv_endTime.setText(quan.endTime);
            // The unit follows the same rule as the spinner: type 3 shows 折, every other type
            // shows 元.
            if (quan.getQuanType() == 3) {
                viewHolder.tv_quanZhi.setText(quan.quanZhi + " 折");
            } else {
                viewHolder.tv_quanZhi.setText(quan.quanZhi + " 元");
            }

            return convertView;
        }
    }

    public class MSG_MYMSG extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 99 is the default returned when the extra is absent, so broadcasts without an
            // addQuan result are ignored and leave the progress dialog open.
            int addQuan = intent.getIntExtra("addQuan", 99);
            if (addQuan != 99) {
                TipManager.closeProgressDialog();
                // 0 means success; any other value is reported as a failure.
                if (addQuan == 0) {
                    // Any open QuanActivity is finished first, so the one started after the dialog
                    // is a fresh instance that can show the new coupons.
                    AppManager.getAppManager().finishActivity(QuanActivity.class);

                    showSimpeDialog("提示", "发放优惠券成功", false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startAnimAct(QuanActivity.class,true);
                        }
                    });
                }else{
                    showSimpeDialog("提示","发放优惠券失败");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        unregLB(msg_receive);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }
}
