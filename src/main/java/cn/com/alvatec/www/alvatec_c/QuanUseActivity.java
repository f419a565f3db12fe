/*
 * Lets the user pick a coupon for the payment in progress. GV.PAYTYPE fixes the one coupon type
 * that may be chosen, and a tapped coupon of that type is handed back through sendLB under the key
 * selectQuanObj before the screen closes. The list comes from the shared AM.quanList. A refresh
 * clears it, shows a spinner, arms a five-second timeout on UpdateUIHandler and calls
 * CommRequest.sendGetMyQuan, and MSG_MYMSG redraws the rows on a myQuanList broadcast. Users can
 * also claim coupons here; a positive getQuan result triggers a reload.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuanUseActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_left, tv_right, tv_noData;
    private ListView lv;
    private SwipeRefreshLayout refreshLayout;
    private UpdateUIHandler uiHandler;
    private MSG_MYMSG msg_receive;
    private QuanAdapter adapter;
    /**
     * The coupon type this screen accepts, set from GV.PAYTYPE in initData. It stays 99 when the
     * payment type matches none of the switch cases.
     */
    private byte canSelectQuan = 99; //本页面可选择的优惠券优惠类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan);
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
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        lv = (ListView) findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the coupon by position from the same shared list the adapter draws from,
                // so the tapped row and the list entry stay in step.
                Quan quan = AM.quanList.get(position);
                if (quan != null) {
                    // Only an exact type match is accepted. Anything else gets a five-second
                    // mismatch toast, and the screen stays open.
                    if (quan.getQuanType() == canSelectQuan) {
                        Intent intent = new Intent();
                        // Passing an object through putExtra requires Quan to be Serializable or
                        // Parcelable.
                        intent.putExtra("selectQuanObj", quan);
                        sendLB(intent);
                        finisAnimAct();
                    } else {
                        Utils.showToast("优惠券不匹配", 5 * 1000);
                    }
                }
            }
        });
    }

    private void initData() {
        // With no payment type there is nothing to match, so the screen closes. The handler, the
        // adapter and the first refresh below are set up only on the other branch.
        if (GV.PAYTYPE == GV.PAYNULL) {
            finisAnimAct();
        } else {
            // 根据支付方式确定可选的优惠券类型
            switch (GV.PAYTYPE) {
                case GV.PAYYUE:
                    canSelectQuan = GV.QUAN_YUE;
                    break;
                case GV.PAYSHOW:
                    canSelectQuan = GV.QUAN_TE_MAI;
                    break;
                case GV.PAYZAN:
                    canSelectQuan = GV.QUAN_ZAN;
                    break;
            }

            // Created before preGetData, which arms the timeout on it.
            uiHandler = new UpdateUIHandler(this);
            tv_title.setText("选择优惠券");
            tv_right.setText("领取优惠券");
            tv_left.setText("返回");
            tv_noData.setText("暂无优惠券");
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            refreshLayout.setDistanceToTriggerSync(150);//设置手指在屏幕下拉多少距离会触发下拉刷新
            refreshLayout.setProgressBackgroundColor(R.color.colorWhite); //设定下拉圆圈的背景
            refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);//设置圆圈的大小

            // An empty list is put in place before setAdapter, since the adapter reads AM.quanList
            // on every draw.
            AM.quanList = new ArrayList<>();
            adapter = new QuanAdapter();
            lv.setAdapter(adapter);

            preGetData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.T_R:
                // Claiming does not depend on the payment type. The result comes back as the
                // getQuan extra, which closes this dialog.
                TipManager.showProgressDialog(this, "提示", "正在领取优惠券...", true, false);
                CommRequest.sendGetQuan();
                break;
        }
    }

    /**
     * Clears the rows and hides the empty hint, then starts the spinner and a five-second timeout.
     * The first load, pull-downs and successful claims all come through here.
     */
    private void preGetData() {
        AM.quanList = new ArrayList<>();
        tv_noData.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Dropping old messages first restarts the timeout window on each refresh.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        CommRequest.sendGetMyQuan();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity goes away.
        unregLB(msg_receive);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    /**
     * Holds the activity weakly, so the delayed timeout does not keep a closed screen in memory.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<QuanUseActivity> mActivity;

        UpdateUIHandler(QuanUseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuanUseActivity activity = mActivity.get();
            if (activity != null) {
                // Whether the timeout or the list broadcast sent it, the first message stops the
                // spinner and discards any message still pending.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Row view cache, stored as the row's tag.
     */
    private static class ViewHolder {
        ImageView iv_timeOut;
        TextView tv_name, tv_timeOut, tv_quanZhi, tv_des;
    }

    private class QuanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the list is null.
            return AM.quanList == null ? 0 : AM.quanList.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned; getView and the click listener look the coupon up
            // in AM.quanList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(QuanUseActivity.this, R.layout.quan_lv_item, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_timeOut = (TextView) convertView.findViewById(R.id.tv_timeOut);
                viewHolder.tv_quanZhi = (TextView) convertView.findViewById(R.id.tv_quanZhi);
                viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                viewHolder.iv_timeOut = (ImageView) convertView.findViewById(R.id.iv_timeOut);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Quan quan = AM.quanList.get(position);
            viewHolder.tv_name.setText(quan.quanName);
            viewHolder.tv_timeOut.setText("有效期至" + quan.endTime);
            viewHolder.tv_des.setText(quan.des);
            // Type 3 renders as a discount, e.g. 9 shows "9 折"; other types render as a yuan
            // amount, e.g. 50 shows "¥ 50 元".
            if (quan.getQuanType() == 3) {
                viewHolder.tv_quanZhi.setText(quan.quanZhi + " 折");
            } else {
                viewHolder.tv_quanZhi.setText("\u00a5 " + quan.quanZhi + " 元");
            }
            return convertView;
        }
    }

    public class MSG_MYMSG extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean myQuanListResult = intent.getBooleanExtra("myQuanList", false);
            if (myQuanListResult) {
                // Message 0 ends the wait at once and cancels the pending timeout before the rows
                // are redrawn.
                uiHandler.sendEmptyMessage(0);
                adapter.notifyDataSetChanged();
                if (AM.quanList == null || AM.quanList.size() == 0) { //列表为空时显示暂无数据
                    tv_noData.setVisibility(View.VISIBLE);
                }
                lv.setLayoutAnimation(getListViewAnim());
            }

            // A missing getQuan extra reads as 999 and is ignored. 0 reports none left to claim; a
            // positive count reloads and shows how many were claimed; a negative value just closes
            // the progress dialog.
            int getQuan = intent.getIntExtra("getQuan", 999);
            if (getQuan != 999) {
                TipManager.closeProgressDialog();
                if (getQuan == 0) {
                    showSimpeDialog("提示", "没有优惠券可领啦");
                } else if (getQuan > 0) {
                    // The reload starts before the dialog is shown, so the list refreshes behind
                    // it.
                    preGetData();
                    showSimpeDialog("提示", "恭喜您领取了" + getQuan + "张优惠券", false, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }
}
