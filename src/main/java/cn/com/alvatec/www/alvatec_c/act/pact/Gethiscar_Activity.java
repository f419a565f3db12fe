/*
 * Lists one seller's valid cars and, for buyers, turns a tapped car into an order draft for
 * CreateOrder_Activity. A load clears the list, shows the refresh spinner, arms a five-second
 * timeout on UpdateUIHandler and sends the request. MSG_HISCAR checks that the reply belongs to
 * this seller and calls fillData, which copies the valid entries out of the shared AM.mycar_t and
 * stops the spinner through the same handler. The right bar button reloads, or for customer
 * service (utype 2) opens Susercar_Activity, and onRestart reloads when that editor returns.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The cars one seller ("hisId") has for sale. They are asked with CommRequest.sendGetHisCar and
 * arrive in AM.mycar_t with the "getHisCarSuccess" broadcast. A buyer taps a car to order it:
 * the car is put in AM.teYueSale and CreateOrder_Activity opens with whereEnter 4. Customer
 * service can open the seller's showroom for editing from here.
 */
public class Gethiscar_Activity extends BaseActivity implements View.OnClickListener {

    /** CreateOrder_Activity reads the car from AM.teYueSale for this entry. */
    private static final int TEYUE_ENTER = 4;

    private TextView tv_title, tv_left, tv_right, tv_noData, tv_name, tv_shopName, tv_area;
    private ListView lv;
    private SwipeRefreshLayout refreshLayout;
    private HisCarAdapter adapter;
    private UpdateUIHandler uiHandler;
    private MSG_HISCAR msg_receive;
    private String hisId;
    /**
     * Pretime of the last accepted list, copied into every order draft; it stays 0 until a reply
     * arrives.
     */
    private short hisPretime;
    /**
     * The adapter always reads this field, so fillData can swap in a new list and
     * notifyDataSetChanged shows it; a tap position indexes the same list.
     */
    private List<T_PRICE> carList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gethiscar);
        msg_receive = new MSG_HISCAR();
        // Registered before initData sends the first request, so the reply always has a receiver;
        // onDestroy unregisters it.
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
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_shopName = (TextView) findViewById(R.id.tv_shopName);
        tv_area = (TextView) findViewById(R.id.tv_area);
        lv = (ListView) findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 车商点击不进入下单界面
                if (AM.user_t.utype != 0) {
                    orderCar(carList.get(position));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });
    }

    private void initData() {
        // Must exist before preGetData runs at the end of initData, which posts the timeout to it.
        uiHandler = new UpdateUIHandler(this);
        hisId = getIntent().getStringExtra("hisId");
        // The "teYueEnter" extra changes only the title text.
        boolean isTeYue = "yes".equals(getIntent().getStringExtra("teYueEnter"));

        tv_title.setText(isTeYue ? "特约展厅" : "TA的车源");
        tv_left.setText("返回");
        // Customer service may list cars for the seller, so it gets the showroom editor here.
        tv_right.setText(AM.user_t.utype == 2 ? "编辑" : "刷新");
        tv_noData.setText("该卖家暂无在售车源");
        tv_noData.setVisibility(View.GONE);
        // Seller details come from the cached user map; if the seller is not cached, the three
        // header views keep their layout text.
        USER_T seller = AM.user_map.get(hisId);
        if (seller != null) {
            tv_name.setText(seller.name);
            tv_shopName.setText("商户名：" + seller.shopname);
            tv_area.setText(CityUtils.getCityAreaNameForCityId(seller.cityid, ""));
        }

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull of 150 starts a refresh, which goes through preGetData like the button.
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        adapter = new HisCarAdapter();
        lv.setAdapter(adapter);
        preGetData();
    }

    private void preGetData() {
        // The old rows are cleared at once, so a slow or failed reply never leaves another load's
        // cars on screen.
        carList.clear();
        adapter.notifyDataSetChanged();
        tv_noData.setVisibility(View.GONE);
        // Disabled until UpdateUIHandler runs, so the button cannot fire a second request while
        // one is pending.
        tv_right.setClickable(false);
        // Posted to the view's queue rather than called directly, so the spinner is turned on in a
        // later pass of the UI loop and not during onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Any earlier timeout is dropped first, so only the newest request's 5000 ms timer can
        // stop the spinner; if no reply arrives in that time, the list stays empty and tv_noData
        // stays hidden.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.sendEmptyMessageDelayed(0, 5000);
        CommRequest.sendGetHisCar(hisId);
    }

    /** Only the cars the seller has marked valid are for sale. */
    private void fillData() {
        // Ends the wait at once; handleMessage also removes the pending timeout.
        uiHandler.sendEmptyMessage(0);
        carList = new ArrayList<>();
        // Kept so orderCar can put the list's pretime in the draft.
        hisPretime = AM.mycar_t.pretime;
        for (T_PRICE tp : AM.mycar_t.TP_map.values()) {
            // Only valid == 1 entries become rows: with three entries marked 1, 0 and 1, the list
            // shows two rows in TP_map's own order.
            if (tp.valid == 1) {
                carList.add(tp);
            }
        }
        adapter.notifyDataSetChanged();
        lv.setLayoutAnimation(getListViewAnim());
        // The empty message shows only after a reply with no valid car, never after a timeout.
        tv_noData.setVisibility(carList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void orderCar(T_PRICE tp) {
        // The seller's city goes into the draft, so no order draft is built without a cached
        // seller.
        USER_T seller = AM.user_map.get(hisId);
        if (seller == null) {
            Utils.showToast("卖家信息不存在", 3000);
            return;
        }
        // A seller's own list has no sale id, so the type id names the car.
        SALE_T st = new SALE_T();
        st.id = tp.typeid;
        st.carid = tp.typeid;
        st.cityid = seller.cityid;
        // The guide price string from the same NumberUtils call the adapter uses to work out the
        // price difference.
        st.price = NumberUtils.getGuanJiaForCarId(tp.typeid, false);
        st.salep = tp.salep;
        st.pretime = hisPretime;
        st.note = tp.note;
        st.noteText = tp.noteText;
        st.allowance = tp.allowance;
        // The draft and both selection ids are written to globals before the screen starts,
        // because CreateOrder_Activity reads them instead of intent extras.
        AM.teYueSale = st;
        GV.SELSALEID = st.id;
        GV.SELUSERID = hisId;
        startAnimAct(CreateOrder_Activity.class, false, "whereEnter", TEYUE_ENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.T_R:
                // Same utype check as the button label set in initData, so "编辑" opens the editor
                // and "刷新" reloads.
                if (AM.user_t.utype == 2) {
                    startAnimAct(Susercar_Activity.class, false, "hisId", hisId);
                } else {
                    preGetData();
                }
                break;
            default:
                break;
        }
    }

    /** Back from the showroom editor, which changed the listed cars in place: show what was saved, as a pull-down does. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (AM.user_t.utype == 2) {
            preGetData();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so a late reply cannot call fillData on a destroyed
        // screen.
        unregLB(msg_receive);
        if (uiHandler != null) {
            // Drops a pending timeout so it cannot touch the views after destroy.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Does not call super; finisAnimAct alone leaves the screen.
        finisAnimAct();
    }

    private class HisCarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carList.size();
        }

        @Override
        public Object getItem(int position) {
            return carList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so every branch below sets each view's text to
            // keep an old row's text from showing.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(Gethiscar_Activity.this, R.layout.gethiscar_lv_item, null);
                holder.tv_carName = (TextView) convertView.findViewById(R.id.tv_carName);
                holder.tv_guanJia = (TextView) convertView.findViewById(R.id.tv_guanJia);
                holder.tv_yikoujia = (TextView) convertView.findViewById(R.id.tv_yikoujia);
                holder.tv_zhijiang = (TextView) convertView.findViewById(R.id.tv_zhijiang);
                holder.tv_allowance = (TextView) convertView.findViewById(R.id.tv_allowance);
                holder.tv_bei = (TextView) convertView.findViewById(R.id.tv_bei);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            T_PRICE tp = carList.get(position);
            // This form of the guide price feeds only the difference calculation; the label uses
            // the form with true.
            String guanJia = NumberUtils.getGuanJiaForCarId(tp.typeid, false);
            holder.tv_carName.setText(CarUtils.getCarAllName(tp.typeid));
            holder.tv_guanJia.setText("官价：" + NumberUtils.getGuanJiaForCarId(tp.typeid, true) + "万");
            holder.tv_yikoujia.setText("现报价：" + NumberUtils.moneyFormat(tp.salep) + "万");
            // Only the sign of chajia picks the label and colour (positive red "直降", negative
            // green "仅加", zero gray "持平"); chaS gives the amount shown.
            int chajia = NumberUtils.moneyChaJia(guanJia, tp.salep);
            String chaS = NumberUtils.moneyChaJiaFormat(guanJia, tp.salep);
            if (chajia > 0) {
                holder.tv_zhijiang.setText("直降：" + chaS + "万元");
                holder.tv_zhijiang.setTextColor(getResources().getColor(R.color.colorRed));
            } else if (chajia < 0) {
                holder.tv_zhijiang.setText("仅加：" + chaS + "万元");
                holder.tv_zhijiang.setTextColor(getResources().getColor(R.color.colorGreen));
            } else {
                holder.tv_zhijiang.setText("持平");
                holder.tv_zhijiang.setTextColor(getResources().getColor(R.color.colorGray));
            }
            // As for the daily pick: the service fee shows for metal 2 or 3 sellers only.
            USER_T seller = AM.user_map.get(hisId);
            // Needs a cached seller, metal 2 or 3, and a nonzero allowance; for example, metal 1
            // or an allowance of 0 clears the line.
            if (seller != null && (seller.metal == 2 || seller.metal == 3) && tp.allowance != 0) {
                holder.tv_allowance.setText("+ 服务费：" + tp.allowance + " 元");
            } else {
                holder.tv_allowance.setText("");
            }
            // The note text shows only when note is 1; otherwise the recycled view is cleared.
            holder.tv_bei.setText(tp.note == 1 ? "备注：" + tp.noteText : "");
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_carName, tv_guanJia, tv_yikoujia, tv_zhijiang, tv_allowance, tv_bei;
    }

    public class MSG_HISCAR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply without the flag is ignored, and the spinner then stops only by the timeout.
            boolean getHisCarSuccess = intent.getBooleanExtra("getHisCarSuccess", false);
            // An empty reply carries no seller id; a reply for another seller is not ours.
            if (getHisCarSuccess && AM.mycar_t != null
                    && (AM.mycar_t.id.equals("") || AM.mycar_t.id.equals(hisId))) {
                fillData();
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so a delayed timeout message does not keep a
     * finished activity alive.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<Gethiscar_Activity> mActivity;

        UpdateUIHandler(Gethiscar_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then dropped.
            Gethiscar_Activity activity = mActivity.get();
            if (activity != null) {
                // Clears the queue, so a timeout still pending after a reply has no further
                // effect.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }
}
