/*
 * Shows a coupon list held in the shared AM.quanList, with pull-to-refresh, and lets the user
 * claim new coupons; when AM.user_t.utype is 4 the right button opens QuanForCaiwuActivity
 * instead. A refresh empties the list, starts the spinner, arms a five-second timeout on
 * UpdateUIHandler and calls CommRequest.sendGetMyQuan. A broadcast carrying myQuanList=true makes
 * MSG_MYMSG redraw the list through fillData. A claim goes through CommRequest.sendGetQuan, and
 * its count comes back on the same receiver as the getQuan extra; the receiver registered in
 * onCreate is unregistered in onDestroy.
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
import cn.com.alvatec.www.alvatec_c.act.system.QuanForCaiwuActivity;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuanActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_left, tv_right, tv_noData;
    private ListView lv;
    private SwipeRefreshLayout refreshLayout;
    private UpdateUIHandler uiHandler;
    private MSG_MYMSG msg_receive;
    private QuanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan);
        // The receiver is registered before initData, so it is already listening when initData
        // issues the first request.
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

            }
        });
    }

    private void initData() {
        uiHandler = new UpdateUIHandler(this);
        // A utype of 4 gets an issuing view: the title reads as all coupons, and the right button
        // issues coupons instead of claiming them.
        if (AM.user_t.utype == 4) {
            tv_title.setText("所有优惠券");
            tv_right.setText("发放优惠券");
        } else {
            tv_title.setText("优惠券");
            tv_right.setText("领取优惠券");
        }
        tv_left.setText("返回");
        tv_noData.setText("暂无优惠券");

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(150);//设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite); //设定下拉圆圈的背景
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);//设置圆圈的大小

        // A fresh empty list must be in place before the adapter is attached, because getCount and
        // getView read AM.quanList directly on every draw.
        AM.quanList = new ArrayList<>();
        adapter = new QuanAdapter();
        lv.setAdapter(adapter);

        preGetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.T_R:
                // This is the same utype 4 split as in initData. That user opens
                // QuanForCaiwuActivity; others claim coupons behind a progress dialog, which
                // MSG_MYMSG closes when a getQuan result arrives.
                if (AM.user_t.utype == 4) {
                    startAnimAct(QuanForCaiwuActivity.class, false);
                } else {
                    TipManager.showProgressDialog(this, "提示", "正在领取优惠券...", true, false);
                    CommRequest.sendGetQuan();
                }
                break;
        }
    }

    /**
     * Starts a refresh; it is called on create, on pull-down and after a successful claim.
     */
    private void preGetData() {
        // Replacing the list and notifying the adapter clears the rows at once, so old coupons are
        // not shown while waiting.
        AM.quanList = new ArrayList<>();
        tv_noData.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // The spinner is started through post, so it runs later on the UI thread's queue instead
        // of immediately.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Cancels any earlier timeout so each refresh gets a full five seconds. If no list
        // broadcast arrives by then, the delayed message stops the spinner anyway.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        CommRequest.sendGetMyQuan();
    }

    private void fillData() {
        // Message 0 makes the handler cancel the pending five-second timeout and stop the spinner
        // right away.
        uiHandler.sendEmptyMessage(0);
        adapter.notifyDataSetChanged();
        // The empty hint shows only when the list is null or empty; preGetData hid it at the start
        // of the refresh.
        if (AM.quanList == null || AM.quanList.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
        }
        lv.setLayoutAnimation(getListViewAnim());
    }

    @Override
    protected void onDestroy() {
        unregLB(msg_receive);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    /**
     * Static, with a weak reference, so queued messages (including the delayed timeout) do not
     * keep a finished activity alive. Once the activity is collected, a message is simply ignored.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<QuanActivity> mActivity;

        UpdateUIHandler(QuanActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuanActivity activity = mActivity.get();
            if (activity != null) {
                // Any message, immediate or timed out, ends the wait. Dropping the rest of the
                // queue stops the pending timeout from firing after an immediate stop.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Caches a row's child views on the row itself, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        ImageView iv_timeOut;
        TextView tv_name, tv_timeOut, tv_quanZhi, tv_des;
    }

    private class QuanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is null-safe, so the list can be drawn even when AM.quanList is null.
            return AM.quanList == null ? 0 : AM.quanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the Quan; getView reads the coupon from AM.quanList by
            // position instead.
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
                convertView = View.inflate(QuanActivity.this, R.layout.quan_lv_item, null);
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
            // Type 3 values are shown as a discount, e.g. quanZhi 8 gives "8 折". Any other type is
            // shown as an amount, e.g. 20 gives "¥ 20 元".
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
            // Both extras are checked on every broadcast, so one intent can carry a list result, a
            // claim result, or both.
            boolean myQuanListResult = intent.getBooleanExtra("myQuanList", false);
            if (myQuanListResult) {
                fillData();
            }

            // 999 marks the extra as absent. 0 means nothing to claim; a positive count reloads
            // the list and reports the count; a negative value only closes the progress dialog.
            int getQuan = intent.getIntExtra("getQuan", 999);
            if (getQuan != 999) {
                TipManager.closeProgressDialog();
                if (getQuan == 0) {
                    showSimpeDialog("提示", "没有优惠券可领啦");
                } else if (getQuan > 0) {
                    // Reloads so newly claimed coupons appear behind the dialog.
                    preGetData();
                    showSimpeDialog("提示", "恭喜您领取了" +
                            getQuan + "张优惠券", false, new DialogInterface.OnClickListener() {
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
