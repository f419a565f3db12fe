/*
 * Shows consumption records for a chosen day, month or year. The date text and radio choice feed a
 * binary request built in sendGetALLConsumer and handed to RSdata. The rows come back later: the
 * result arrives through a broadcast, and MyBroadcastReceiver picks it up. The receiver and
 * ConsumAdapter both read the shared AM.consum_list rather than a list owned by this activity. The
 * receiver is registered with regLB before any view is set up and unregistered with unregLB in
 * onDestroy, so it only runs while the activity exists.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.Consum;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class AllLiushui_activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_left, tv_right, tv_title;

    private ListView lv;
    private Button btn_search;
    private RadioButton rb_day, rb_month, rb_year;
    private TextView tv_time, tv_noLiushui;

    private ConsumAdapter adapter;

    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allliushui);
        // Registered before the first search can be sent, so a reply cannot arrive while no
        // receiver is listening.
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
        lv = (ListView) findViewById(R.id.lv_consumer);
        btn_search = (Button) findViewById(R.id.btn_search);
        rb_day = (RadioButton) findViewById(R.id.rb_day);
        rb_month = (RadioButton) findViewById(R.id.rb_month);
        rb_year = (RadioButton) findViewById(R.id.rb_year);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_noLiushui = (TextView) findViewById(R.id.tv_noLiushui);

        tv_right.setVisibility(View.GONE);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        tv_time.setOnClickListener(this);
    }

    private void initData() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(date);
        tv_time.setText(time);
        adapter = new ConsumAdapter();
        lv.setAdapter(adapter);
        // The list stays hidden until a reply broadcast decides between rows and the empty
        // placeholder.
        lv.setVisibility(View.GONE);
        tv_title.setText("流水");

        // Day is preselected, so btnSearch always finds one radio button checked unless the layout
        // lets the user clear it.
        rb_day.setChecked(true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.tv_time://点击选择日期
                changeTime();
                break;
            case R.id.btn_search:
                btnSearch();
                break;
        }
    }

    /**
     * The picker always opens on today's date, not on the date already shown in tv_time.
     */
    private void changeTime() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so one is added. Both parts are zero-padded to keep
                // the yyyy-MM-dd shape that initData uses. For example, month index 2 and day 5
                // become "03" and "05".
                String month = "" + (monthOfYear + 1);
                String day = "" + dayOfMonth;
                if ((monthOfYear + 1) < 10) {
                    month = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }
                tv_time.setText(year + "-" + month + "-" + day);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void btnSearch() {
        // Both result views are hidden while a request is pending; the receiver shows exactly one
        // of them again.
        tv_noLiushui.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        String time = tv_time.getText().toString().trim();
        // Maps the radio choice to the type byte: day 0, month 1, year 2. The same date text is
        // sent in every case.
        if (rb_day.isChecked()) {
            sendGetALLConsumer((byte) 0, time);
        } else if (rb_month.isChecked()) {
            sendGetALLConsumer((byte) 1, time);
        } else if (rb_year.isChecked()) {
            sendGetALLConsumer((byte) 2, time);
        }
    }

    /**
     * @param type 0-day 1-month 2-year
     */
    private void sendGetALLConsumer(byte type, String time) {
        MSG_H h = new MSG_H();
        h.ev = 5540;
        h.id = GV.MYPHONE;
        // The body is 11 bytes: one type byte plus the 10 characters of a yyyy-MM-dd date string.
        h.len = 11;
        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        req.clear();
        RS.write_msghead(req, h);
        req.put(type);
        byte[] by = time.getBytes();
        // Remembers where the date starts so the position can be set to the end of the fixed
        // 10-byte date field.
        int mark = req.position();
        req.put(by, 0, by.length);
        // Advances to the end of the fixed-size date field regardless of how many bytes the date
        // actually wrote.
        req.position(mark + 10);
        new RSdata(req).start();
    }

    /**
     * Reads the shared AM.consum_list directly. getItem and getItemId are placeholders, and a null
     * list counts as zero rows.
     */
    private class ConsumAdapter extends BaseAdapter {

        public int getCount() {
            return AM.consum_list == null ? 0 : AM.consum_list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view-holder reuse: children are looked up only when a row is first
            // inflated, then fetched from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(AllLiushui_activity.this, R.layout.consum_lv_allitem, null);
                viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.tv_payDes = (TextView) convertView.findViewById(R.id.tv_payDes);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Consum consum = AM.consum_list.get(position);
            viewHolder.tv_phone.setText("用户：" + consum.phone);
            viewHolder.tv_payDes.setText("支付方式：" + consum.payTypeDes);
            viewHolder.tv_des.setText("描述：" + consum.getDes());
            viewHolder.tv_money.setText("金额：" + consum.zfMoney + "元");
            viewHolder.tv_time.setText("时间：" + consum.time);

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    private static class ViewHolder {

        public TextView tv_money;
        public TextView tv_time;
        public TextView tv_des;
        public TextView tv_phone;
        public TextView tv_payDes;
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    /**
     * Reacts only to intents whose allConsumInfo extra is true; other broadcasts reaching this
     * receiver are ignored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean allConsumInfo = intent.getBooleanExtra("allConsumInfo", false);
            if (allConsumInfo) {
                // Only a non-null empty list shows the "no records" text; a null list falls
                // through to the list branch.
                if (AM.consum_list != null && AM.consum_list.size() == 0) {
                    tv_noLiushui.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    tv_noLiushui.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        // Reverses the shared list in place before refreshing, so rows appear in
                        // the opposite order to the list as received.
                        Collections.reverse(AM.consum_list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
