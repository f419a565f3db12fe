/*
 * Shows the user's consumption records from the shared list AM.consum_list in a pull-to-refresh
 * list. Each refresh, whether started by pull, the right title button or onCreate, clears the list
 * and starts the spinner. It then sends a request through CommRequest and arms a 5000 ms timeout.
 * A received Intent with "myConsumInfo" set to true calls fillData, which stops the spinner and
 * shows either the record count or a no-data label. UpdateUIHandler stops the spinner and
 * re-enables the refresh button, whichever of the reply or the timeout comes first.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.Consum;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class Consumer_activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_right, tv_left, tv_title, tv_count, tv_noData;
    private MyBroadcastReceiver receiver;
    private SwipeRefreshLayout refreshLayout;
    private UpdateUIHandler uiHandler;
    private ListView lv;
    private ConsumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer);

        receiver = new MyBroadcastReceiver();
        // Registered before the first request is sent, so a reply cannot arrive unheard. onDestroy
        // removes it again with unregLB.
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
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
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
    }

    private void initData() {
        uiHandler = new UpdateUIHandler(this);

        tv_title.setText("我的消费");
        tv_noData.setText("暂无消费");

        tv_right.setText("刷新");

        tv_noData.setVisibility(View.GONE);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Sets how far the user must drag before a pull starts a refresh.
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);// 设定圆圈背景颜色
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        // Clears any records left from an earlier visit before the adapter is attached, so old
        // rows are never drawn.
        if (AM.consum_list != null) {
            AM.consum_list.clear();//消费记录列表数据
        }

        adapter = new ConsumAdapter();
        lv.setAdapter(adapter);

        preGetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_R:
                preGetData();
                break;
            case R.id.T_L:
                finisAnimAct();
                break;
        }
    }

    private void preGetData() {
        tv_count.setText("");
        // Posted to the view's queue rather than called directly, so the spinner is switched on
        // after the layout has been attached.
        refreshLayout.post(new Runnable() {//预设进入界面刷新
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Timeout: if no reply arrives within 5000 ms, the handler still stops the spinner and
        // re-enables the refresh button.
        uiHandler.sendEmptyMessageDelayed(0, 5000);
        // Blocks the right title button while a request is pending. Only UpdateUIHandler makes it
        // clickable again.
        tv_right.setClickable(false);
        tv_noData.setVisibility(View.GONE);

        if (AM.consum_list != null) {
            AM.consum_list.clear();//消费记录列表数据
        }
        if (adapter != null) {
            // Redraws the now-empty list, since ListView does not notice the clear on its own.
            adapter.notifyDataSetChanged();
        }

        CommRequest.sendGetMyConsumer();
    }

    private void fillData() {
        // Sends the same message as the timeout, but with no delay. The handler then removes the
        // still-pending timeout, so the UI is reset only once.
        uiHandler.sendEmptyMessage(0);
        if (AM.consum_list == null || AM.consum_list.size() == 0) {
            tv_count.setText("");
            tv_noData.setVisibility(View.VISIBLE);
        } else {
            tv_noData.setVisibility(View.GONE);
            tv_count.setText("共 " + AM.consum_list.size() + " 条消费记录");
            if (adapter != null) {
                // Reverses AM.consum_list in place, so the adapter, which reads by position, shows
                // the records in the opposite order. For example, [A, B, C] is displayed as C, B,
                // A.
                Collections.reverse(AM.consum_list);
                adapter.notifyDataSetChanged();
                // Replays the list's entry animation over the newly filled rows.
                lv.setLayoutAnimation(getListViewAnim());
            }
        }
    }

    /**
     * Static, holding the activity weakly. Every message it gets, timeout or reply, does the same
     * reset of the spinner and the refresh button.
     */
    private static class UpdateUIHandler extends Handler {

        private WeakReference<Consumer_activity> mActivity;

        UpdateUIHandler(Consumer_activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Consumer_activity activity = mActivity.get();
            if (activity != null) {
                // Removes whichever message is still queued, so the first one to arrive wins.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        unregLB(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    private static class ViewHolder {
        public TextView tv_money, tv_des, tv_time, tv_payDes;
    }

    private class ConsumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Treats a null shared list as empty, so the ListView can be bound before any data
            // exists.
            return AM.consum_list == null ? 0 : AM.consum_list.size();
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
            // The first time a row is built, the four text views are looked up and stored in the
            // row's tag. Recycled rows reuse them without another findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(Consumer_activity.this, R.layout.consum_lv_item, null);
                viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_payDes = (TextView) convertView.findViewById(R.id.tv_payDes);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reads the shared list directly by position, so notifyDataSetChanged must follow any
            // change to AM.consum_list.
            Consum consum = AM.consum_list.get(position);
            viewHolder.tv_payDes.setText("支付方式：" + consum.payTypeDes);
            viewHolder.tv_des.setText("描述：" + consum.getDes());
            viewHolder.tv_money.setText("金额：" + consum.zfMoney + "元");
            viewHolder.tv_time.setText("时间：" + consum.time);

            return convertView;
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores Intents without the "myConsumInfo" flag, so other messages on the same
            // channel do not reset the screen.
            boolean myConsumInfo = intent.getBooleanExtra("myConsumInfo", false);
            if (myConsumInfo) {
                fillData();
            }
        }
    }
}
