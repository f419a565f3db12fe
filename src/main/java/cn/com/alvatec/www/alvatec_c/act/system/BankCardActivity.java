/*
 * Lists the user's bank cards and lets the user pick one to hand back to the caller. On creation
 * the activity sends a header-only request through RSdata. A broadcast carrying the bankInfo flag
 * then triggers notifyDataChange, which shows either the rows or a "no cards" message. BankAdapter
 * and the item click handler both index the shared AM.bankInfoList, so a row position maps
 * straight to a list entry.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.BankInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.nio.ByteBuffer;

/**
 * @Des:我的银行卡
 */
public class BankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_left, tv_right, tv_title;

    private ListView lv;
    private MyBroadcastReceiver receiver;
    private BankAdapter adapter;
    private TextView tv_noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        receiver = new MyBroadcastReceiver();
        // Registered before sendGetBankInfo runs in initData, so the reply broadcast has a
        // listener.
        regLB(receiver);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_title = (TextView) findViewById(R.id.TITLE);
        lv = (ListView) findViewById(R.id.lv);
        tv_noData = (TextView) findViewById(R.id.tv_noData);

    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes AM.bankInfoList directly, the same list the adapter draws. The
                // chosen card is returned under the extra key bankInfo with result code 999, and
                // the activity then closes.
                if (AM.bankInfoList != null) {
                    BankInfo bankInfo = AM.bankInfoList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("bankInfo", bankInfo);
                    setResult(999, intent);
                    finisAnimAct();
                }
            }
        });
    }

    private void initData() {
        tv_right.setVisibility(View.GONE);
        tv_noData.setText("暂无银行卡");
        tv_title.setText("我的银行卡");
        adapter = new BankAdapter();
        lv.setAdapter(adapter);
        sendGetBankInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
        }
    }

    private class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null shared list yields zero rows, so getView is never reached while the list is
            // absent.
            return AM.bankInfoList == null ? 0 : AM.bankInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(BankCardActivity.this, R.layout.bank_lv_item, null);
                viewHolder.tv_cardName = (TextView) convertView
                        .findViewById(R.id.tv_cardName);
                viewHolder.tv_account = (TextView) convertView
                        .findViewById(R.id.tv_account);
                viewHolder.tv_bankName = (TextView) convertView
                        .findViewById(R.id.tv_bankName);
                viewHolder.tv_cardPhone = (TextView) convertView
                        .findViewById(R.id.tv_cardPhone);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the last four characters of the account are shown after fixed masking stars.
            // For example, a 16-digit account ending in 1234 shows as "**** **** **** 1234". An
            // account of four characters or fewer is appended whole, such as "12" giving "****
            // **** **** 12".
            BankInfo bankInfo = AM.bankInfoList.get(position);
            if (bankInfo != null) {
                String account;
                if (bankInfo.account.length() > 4) {
                    String splitAccount = bankInfo.account.substring(bankInfo.account.length() - 4, bankInfo.account.length());
                    account = "**** **** **** " + splitAccount;
                } else {
                    account = "**** **** **** " + bankInfo.account;
                }
                viewHolder.tv_cardName.setText(bankInfo.cardName);
                viewHolder.tv_account.setText(account);
                viewHolder.tv_bankName.setText(bankInfo.bankName);
                viewHolder.tv_cardPhone.setText(bankInfo.cardPhone);
            }
            return convertView;
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a true bankInfo extra triggers a refresh; the default false ignores unrelated
            // intents.
            boolean hasBankInfo = intent.getBooleanExtra("bankInfo", false);
            if (hasBankInfo) {
                notifyDataChange();
            }
        }
    }

    private void notifyDataChange() {
        // A null or empty list shows the "暂无银行卡" text set in initData; otherwise the list is shown
        // and redrawn from AM.bankInfoList.
        if (AM.bankInfoList == null
                || AM.bankInfoList.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            tv_noData.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView tv_cardName, tv_account, tv_bankName,
                tv_cardPhone;
    }

    /**
     * @Des:发送请求我的银行卡信息
     */
    private void sendGetBankInfo() {
        // Both views stay hidden until the reply broadcast lets notifyDataChange choose one.
        lv.setVisibility(View.GONE);
        tv_noData.setVisibility(View.GONE);

        MSG_H h = new MSG_H();
        h.ev = 5551;
        h.id = GV.MYPHONE;
        // The request carries only the message header; the body length is zero.
        h.len = 0;
        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        req.clear();
        RS.write_msghead(req, h);
        new RSdata(req).start();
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

}
