/*
 * Shows one of four order lists, chosen by the launching intent's extras. preGetData clears the
 * list, starts the refresh spinner with a 5-second timeout and sends the request that matches the
 * mode. The "myorder" broadcast makes fillData copy AM.order_map into the list, and the handler
 * then stops the spinner. Tapping a row opens the order detail, first fetching the other side's
 * user record if it is not cached. Long press deletes one of your own orders. After a state change
 * or a deletion, the receiver reloads the list.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.ORDER_S;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Order lists. With no extra: my own orders (buyer or seller). "isSearchMode": staff enter a
 * user's phone and see that user's orders. "kefuGetNoCloseOrder": the orders not yet closed.
 * "caiwuSearAllOrder": the orders finance has to handle. All of them arrive as the "myorder"
 * broadcast, with the orders in AM.order_map.
 */
public class Order_Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_left, tv_right, tv_noData;
    private View rl_search;
    private EditText et_phone;
    private ListView lv;
    private SwipeRefreshLayout refreshLayout;
    private OrderAdapter adapter;
    /**
     * Stops the refresh spinner and re-enables 刷新. It runs either 5 s after a request or at once
     * when the orders arrive.
     */
    private UpdateUIHandler uiHandler;
    private MSG_MYORDER msg_receive;
    /**
     * The rows the adapter serves. fillData swaps in a new list instead of filling this one, and
     * the adapter always reads the field, so the new list is what gets drawn.
     */
    private List<ORDER_T> orderList = new ArrayList<>();
    /**
     * Read once from the launching intent. initData and preGetData test isSearchMode first, then
     * kefuGetNoCloseOrder, then caiwuSearAllOrder, so if several are set the first one wins for
     * both the title and the request.
     */
    private boolean isSearchMode, caiwuSearAllOrder, kefuGetNoCloseOrder;
    /**
     * Stays null in search mode until a phone comes in the intent or passes the 11-character
     * check; while it is null no request is sent.
     */
    private String searchPhone;
    /** Set while the other side's user record is fetched; the "orderDetail" reply then opens the order. */
    private boolean isWaitDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        msg_receive = new MSG_MYORDER();
        // The receiver is registered before initData sends the first request, so it is already in
        // place when the reply comes.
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
        rl_search = findViewById(R.id.rl_search);
        et_phone = (EditText) findViewById(R.id.et_phone);
        lv = (ListView) findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        ((Button) findViewById(R.id.btn_search)).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter serves orderList itself, so a list position indexes it directly.
                openOrder(orderList.get(position));
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one's own orders can be deleted; the staff lists show other people's.
                if (isSearchMode || caiwuSearAllOrder || kefuGetNoCloseOrder) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
                deleteOrder(orderList.get(position));
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same path as the 刷新 button.
                preGetData();
            }
        });
    }

    private void initData() {
        // Created before preGetData, which uses it to schedule the timeout.
        uiHandler = new UpdateUIHandler(this);
        Intent intent = getIntent();
        isSearchMode = intent.getBooleanExtra("isSearchMode", false);
        caiwuSearAllOrder = intent.getBooleanExtra("caiwuSearAllOrder", false);
        kefuGetNoCloseOrder = intent.getBooleanExtra("kefuGetNoCloseOrder", false);
        searchPhone = intent.getStringExtra("searchPhone");

        tv_left.setText("返回");
        tv_right.setText("刷新");
        tv_noData.setText("暂无订单");
        tv_noData.setVisibility(View.GONE);
        if (isSearchMode) {
            tv_title.setText("查询订单");
        } else if (kefuGetNoCloseOrder) {
            tv_title.setText("未关闭订单");
        } else if (caiwuSearAllOrder) {
            tv_title.setText("待处理订单");
        } else {
            tv_title.setText("我的订单");
        }
        rl_search.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        adapter = new OrderAdapter();
        lv.setAdapter(adapter);

        // A phone passed in the intent is shown in the box and searched at once, because
        // preGetData below finds searchPhone set.
        if (isSearchMode && searchPhone != null) {
            et_phone.setText(searchPhone);
        }
        preGetData();
    }

    private void preGetData() {
        // In search mode nothing is asked for until a phone has been entered.
        if (isSearchMode && searchPhone == null) {
            // The pull gesture has already started the spinner, so it has to be stopped here,
            // since nothing else would stop it.
            refreshLayout.setRefreshing(false);
            return;
        }
        // Clears the old rows before asking again, so rows from an earlier request or another
        // phone do not stay on screen. The notify keeps the ListView's row count in step with the
        // emptied list.
        orderList.clear();
        adapter.notifyDataSetChanged();
        tv_noData.setVisibility(View.GONE);
        // 刷新 stays disabled until the handler runs, so repeated taps cannot stack up requests.
        tv_right.setClickable(false);
        // Posted so it runs after the view has been laid out. When called from onCreate,
        // setRefreshing(true) on a view that has not been laid out does not show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Drops any timeout left from an earlier request, so it cannot stop this request's spinner
        // early.
        uiHandler.removeCallbacksAndMessages(null);
        // If no reply comes within 5000 ms, the spinner stops and 刷新 works again. The list stays
        // empty and tv_noData stays hidden.
        uiHandler.sendEmptyMessageDelayed(0, 5000);

        if (isSearchMode) {
            CommRequest.sendGetOtherOrder(searchPhone);
        } else if (kefuGetNoCloseOrder) {
            CommRequest.sendGetNoCloseOrder();
        } else if (caiwuSearAllOrder) {
            CommRequest.sendGetHandleOrder();
        } else {
            CommRequest.sendGetMyOrder();
        }
    }

    private void fillData() {
        // An immediate message 0 stops the spinner. Because handleMessage clears every pending
        // message, the 5 s timeout is cancelled too.
        uiHandler.sendEmptyMessage(0);
        // Rows follow the iteration order of AM.order_map.
        orderList = new ArrayList<>(AM.order_map.values());
        adapter.notifyDataSetChanged();
        lv.setLayoutAnimation(getListViewAnim());
        // An empty map gives 0 rows, and "暂无订单" is shown.
        tv_noData.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.T_R:
                preGetData();
                break;
            case R.id.btn_search:
                String phone = et_phone.getText().toString().trim();
                // Only the length of the trimmed text is checked, which must be exactly 11
                // characters.
                if (phone.length() != 11) {
                    Utils.showToast("请输入11位电话", 3000);
                    return;
                }
                // searchPhone changes only after the check passes, so a rejected entry leaves the
                // previous search in place for 刷新 and pull-to-refresh.
                searchPhone = phone;
                preGetData();
                break;
            default:
                break;
        }
    }

    /**
     * OrderDetail_Activity shows the order GV.SELORDERID with the user GV.seleUserId, and closes
     * when either is missing. A buyer sees the seller, a seller the buyer and staff the seller. A
     * user not yet in AM.user_map is fetched first: with GV.WHO 3 the reply comes back as
     * "orderDetail".
     */
    private void openOrder(ORDER_T order) {
        GV.SELORDERID = order.id;
        GV.seleUserId = AM.user_t.utype == 0 ? order.pid : order.sid;
        if (AM.user_map.get(GV.seleUserId) != null) {
            startOrderDetail();
        } else {
            // Set before the fetch, so only the "orderDetail" reply that follows opens the detail
            // screen.
            isWaitDetail = true;
            // Stays up until the receiver gets "orderDetail" and closes it.
            TipManager.showProgressDialog(this, null, "正在获取订单详情,请稍候...", true, false);
            GV.WHO = 3;
            sendGetUserInfo(GV.seleUserId);
        }
    }

    private void startOrderDetail() {
        Intent intent = new Intent(this, OrderDetail_Activity.class);
        intent.putExtra("isSearchMode", isSearchMode);
        intent.putExtra("searchPhone", searchPhone);
        intent.putExtra("caiwuSearAllOrder", caiwuSearAllOrder);
        intent.putExtra("kefuGetNoCloseOrder", kefuGetNoCloseOrder);
        // The four mode values go along, so the detail screen is started in the same mode as this
        // list.
        startAnimAct(intent, false);
    }

    private void deleteOrder(final ORDER_T order) {
        // Nothing is sent until the user confirms. Success comes back as the "deleteOrder"
        // broadcast, which reloads the list.
        showTwoButtomDialog("提示", "您确定要删除该订单？", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommRequest.sendDeleteMyOrder(order.id);
            }
        }, null);
    }

    /** 按用户id获取用户信息 */
    private void sendGetUserInfo(String userId) {
        MSG_H h = new MSG_H();
        h.ev = 5503;
        h.id = GV.MYPHONE;
        // The payload is one fixed 15-byte field that holds the user id.
        h.len = 15;

        // Header plus payload. ByteBuffer.allocate zero-fills, so the bytes after a shorter id
        // stay zero.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        ((Buffer) req).clear();
        RS.write_msghead(req, h);
        byte[] by = userId.getBytes();
        // Marks where the payload starts, right after the header that write_msghead has just
        // written.
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 15);

        new RSdata(req).start();
    }

    /** The state text of a row, from the viewer's side; states outside the tables show nothing. */
    private String getStateDes(ORDER_T order) {
        // END is tested first, so it reads 交易结束 for every viewer whatever peva, seva and finansvr
        // hold.
        if (order.state == ORDER_S.END) {
            return "交易结束";
        }
        // Guards every table index below. The bound is taken from the length of fDes.
        if (order.state < 0 || order.state >= ORDER_S.fDes.length) {
            return "";
        }
        // Buyer example: peva 1 gives 交易结束. Otherwise finansvr 0 picks pDesOut, finansvr 3 picks
        // fpDesOut, and any other finansvr value picks fpwDesOut, each indexed by order.state.
        if (AM.user_t.utype == 1) {
            if (order.peva == 1) return "交易结束";
            if (order.finansvr == 0) return ORDER_S.pDesOut[order.state];
            if (order.finansvr == 3) return ORDER_S.fpDesOut[order.state];
            return ORDER_S.fpwDesOut[order.state];
        } else if (AM.user_t.utype == 0) {
            if (order.seva == 1) return "交易结束";
            if (order.finansvr == 0) return ORDER_S.sDesOut[order.state];
            if (order.finansvr == 3) return ORDER_S.fsDesOut[order.state];
            return ORDER_S.fswDesOut[order.state];
        }
        // Every utype other than 0 and 1 reads the fDes, ffDes and ffwDes tables, chosen by
        // finansvr in the same way.
        if (order.finansvr == 0) return ORDER_S.fDes[order.state];
        if (order.finansvr == 3) return ORDER_S.ffDes[order.state];
        return ORDER_S.ffwDes[order.state];
    }

    @Override
    protected void onDestroy() {
        unregLB(msg_receive);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows inflate the layout and look up their views. Recycled rows take their
            // lookups from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(Order_Activity.this, R.layout.order_lv_item, null);
                holder.tv_carName = (TextView) convertView.findViewById(R.id.tv_carName);
                holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_totalMoney = (TextView) convertView.findViewById(R.id.tv_totalMoney);
                holder.tv_stateDes = (TextView) convertView.findViewById(R.id.tv_stateDes);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ORDER_T order = orderList.get(position);
            holder.tv_carName.setText(CarUtils.getCarAllName(order.carid));
            holder.tv_id.setText("订单编号: " + order.id);
            // A seller sees the buyer, a buyer sees the seller, and every other utype sees both.
            if (AM.user_t.utype == 0) {
                holder.tv_name.setText("买家: " + UserUtils.getUserNameForMap(order.pid, order.pphone));
            } else if (AM.user_t.utype == 1) {
                holder.tv_name.setText("卖家: " + UserUtils.getUserNameForMap(order.sid, order.sphone));
            } else {
                holder.tv_name.setText("卖家: " + UserUtils.getUserNameForMap(order.sid, order.sphone)
                        + "    买家: " + UserUtils.getUserNameForMap(order.pid, order.pphone));
            }
            holder.tv_time.setText(order.ordertime);
            holder.tv_totalMoney.setText(order.num + " 辆    " + NumberUtils.moneyFormatInt(order.total) + " 万");
            holder.tv_stateDes.setText(getStateDes(order));
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_carName, tv_id, tv_name, tv_time, tv_totalMoney, tv_stateDes;
    }

    public class MSG_MYORDER extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String myorder = intent.getStringExtra("myorder");
            if (myorder != null) {
                // The extra's value is not read; the orders themselves are taken from
                // AM.order_map.
                fillData();
            }
            // An order changed in the detail screen, or one was deleted: the list is asked again.
            boolean isChangeState = intent.getBooleanExtra("isChangeState", false);
            String deleteOrder = intent.getStringExtra("deleteOrder");
            if (deleteOrder != null) {
                Utils.showToast("删除成功", 3000);
            }
            // preGetData empties the list and asks again, so a deleted or changed order shows its
            // new state once the server answers.
            if (isChangeState || deleteOrder != null) {
                preGetData();
            }
            boolean orderDetail = intent.getBooleanExtra("orderDetail", false);
            // An "orderDetail" broadcast that comes while no fetch from this list is pending does
            // not open anything.
            if (orderDetail && isWaitDetail) {
                isWaitDetail = false;
                TipManager.closeProgressDialog();
                startOrderDetail();
            }
        }
    }

    private static class UpdateUIHandler extends Handler {
        /**
         * A weak reference, so a delayed message still queued does not keep a finished activity
         * alive. Messages for a collected activity do nothing.
         */
        private WeakReference<Order_Activity> mActivity;

        UpdateUIHandler(Order_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Order_Activity activity = mActivity.get();
            if (activity != null) {
                // Whichever comes first, fillData's message or the 5 s timeout, cancels the other,
                // so the spinner is stopped once per request.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }
}
